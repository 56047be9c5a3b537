/*
 * Receives each message the dispatcher delivers, in queue order.
 */
package pl.com.galnolix.a.a;

public interface MessageListener {
	
	public void onMessage(Object message);

}
