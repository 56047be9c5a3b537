/*
 * Stand-in for the kitchen's order-display server, which is another program and not part of this
 * project. It listens on the port it is given, accepts connections one after another and prints
 * each line it receives, as it receives it. It answers nothing.
 *
 * Run without a build: java stubs/KitchenServer.java 5000
 */
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;

public class KitchenServer {

    public static void main(String[] args) throws IOException {
        try (ServerSocket server = new ServerSocket(Integer.parseInt(args[0]))) {
            System.out.println("listening on port " + server.getLocalPort());
            while (true) {
                try (Socket client = server.accept();
                        BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream()))) {
                    String line;
                    while ((line = in.readLine()) != null) {
                        System.out.println(line);
                    }
                } catch (IOException e) {
                    System.out.println("connection lost: " + e);
                }
            }
        }
    }
}
