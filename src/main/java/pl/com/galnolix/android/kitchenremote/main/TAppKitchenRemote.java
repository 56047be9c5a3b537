/*
 * Application singleton that holds the single server connection; getInstance returns null until
 * onCreate has run, and sendOrder does nothing before connect has been called.
 */
package pl.com.galnolix.android.kitchenremote.main;

import android.app.Application;

public class TAppKitchenRemote extends Application {

	private static TAppKitchenRemote instance = null;
        
        private RemoteConnection connection = null;

	public TAppKitchenRemote() {
	}

	public static TAppKitchenRemote getInstance() {
		return instance;
	}
        
        public void connect(String host, int port) {
            if (connection != null) {
                // Stopping first delivers the old connection's queued orders and closes its socket
                // before a new one is made.
                connection.stop();
                connection = null;
            }
            connection = new RemoteConnection (host, port);            
        }
        
        public void sendOrder(OrderState state, String orderNo) {
            if (connection != null) {
                connection.sendRemoteControl(state, orderNo);
            }
        }
	
	@Override
	public void onCreate() {

		super.onCreate();

		instance = this;
	}
}
