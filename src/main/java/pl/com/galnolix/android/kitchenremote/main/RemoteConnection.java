/*
 * Sends order updates to a server over TCP as one JSON object per line. Requests are built into
 * JSON and queued on a dispatcher with no capacity limit; delivery calls back onMessage, which
 * writes each one on a socket opened lazily and kept open between messages. On a failed write it
 * closes the socket, waits, reconnects once and resends, and if that also fails it shows a toast
 * on the main thread naming the order.
 */
package pl.com.galnolix.android.kitchenremote.main;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;

import org.json.JSONException;
import org.json.JSONObject;

import pl.com.galnolix.a.a.MessageDispatcher;
import pl.com.galnolix.a.a.MessageListener;
import pl.com.galnolix.a.a.ThreadPause;
import pl.com.galnolix.android.kitchenremote.R;

public class RemoteConnection implements MessageListener {

        private String host;
        private int port;
        private Socket socket = null;
	private DataOutputStream output = null;

	final MessageDispatcher dispatcher;

	public RemoteConnection(String host, int port) {
            this.host = host;
            this.port = port;
            // Capacity 0 turns off the queue limit, so enqueue never rejects for size.
            dispatcher = new MessageDispatcher(0);
            dispatcher.addListener(this);
        }
        
        public void stop() {
            // Drains queued messages first, then closes the socket, so pending orders still go
            // out.
            dispatcher.stop();
            try {
                if (socket != null) {
                    socket.close();
                }
            } catch (IOException e) {}
        }

	@Override
	public void onMessage(Object message) {
            // Messages here are the JSONObjects queued by sendRemoteControl.
            send((JSONObject) message);
        }

	public void send(JSONObject deliveryMessage) {

		try {
                    System.out.println("deliveryMessage send");
                    // Opens a connection only when none exists or the last one was closed.
                    if (socket == null || socket.isClosed()) {
                        socket = new Socket(host, port);
                        output = new DataOutputStream(socket.getOutputStream());
                    }
                    System.out.println("deliveryMessage " + deliveryMessage.toString());
                    // Each message ends with a newline, e.g. {"type":"remoteControl",...} followed
                    // by '\n'.
                    output.writeBytes(deliveryMessage.toString() + '\n');
                    output.flush();
		} catch (Exception e) {
                    System.out.println("deliveryMessage " + e.toString());
                    // Reconnect once after a short pause and resend
                    try {
                        if (socket != null) {
                            socket.close();
                        }
                        if (output != null) {
                            output.close();
                        }
                        socket = null;
                        output = null;
                        // Blocks the dispatcher for 2.5 s, which delays queued messages. If the
                        // retry also fails, the message is dropped and the user is told.
                        ThreadPause.sleep(2500);                    
                        socket = new Socket(host, port);
                        output = new DataOutputStream(socket.getOutputStream());
                        output.writeBytes(deliveryMessage.toString() + '\n');
                        output.flush();
                    } catch (Exception ex) {
                        final String text = TAppKitchenRemote.getInstance()
                                .getString(R.string.order_not_sent, deliveryMessage.optString("orderNo"));
                        // Toasts must be shown from the main thread, and this may run on the
                        // dispatcher's thread.
                        new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(
                                TAppKitchenRemote.getInstance(), text, Toast.LENGTH_LONG).show());
                    }
                }
	}
        
        public void sendRemoteControl(OrderState state, String orderNo) {
            JSONObject msg = new JSONObject();
            try {
                msg.put("type", "remoteControl");
                msg.put("state", state.toString());
                msg.put("orderNo", orderNo);
            } catch (JSONException e) {}
            try {
                dispatcher.enqueue(msg);
            } catch (Exception e) {}
        }	
}
