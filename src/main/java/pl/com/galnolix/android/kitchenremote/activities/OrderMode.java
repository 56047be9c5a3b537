/*
 * Which state OK reports for the entered order number.
 */
package pl.com.galnolix.android.kitchenremote.activities;

enum OrderMode {
    SEND,
    DONE
}
