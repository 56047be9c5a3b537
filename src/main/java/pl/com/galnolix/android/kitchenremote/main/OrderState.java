/*
 * Order state, sent to the server as its constant name.
 */
package pl.com.galnolix.android.kitchenremote.main;

public enum OrderState {
    DONE,
    SEND
}
