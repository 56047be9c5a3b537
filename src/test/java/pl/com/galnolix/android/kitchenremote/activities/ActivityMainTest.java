/*
 * Drives ActivityMain under Robolectric by clicking its buttons by label, and checks the orders it
 * sends over TCP to a loopback server socket that the test opens. A test that expects an order
 * stores that socket's port in the default shared preferences before starting the activity, which
 * reads the server address from there. Orders are read as one JSON object per line from the first
 * accepted connection. The socket is closed after every test so that no port stays held.
 */
package pl.com.galnolix.android.kitchenremote.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import pl.com.galnolix.android.kitchenremote.R;
import pl.com.galnolix.android.kitchenremote.main.TAppKitchenRemote;

@RunWith(RobolectricTestRunner.class)
public class ActivityMainTest {

    private ServerSocket kitchen;
    /**
     * Opened lazily by assertOrder on the first accepted connection, so every later order in the
     * same test is expected on that same connection.
     */
    private BufferedReader orders;

    @After
    public void closeKitchen() throws IOException {
        if (kitchen != null) {
            kitchen.close();
        }
    }

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    private int openKitchen(int port) throws IOException {
        // Passing port 0 makes the system pick a free port, and that port is returned. The backlog
        // of 1 and the loopback-only bind keep the socket local to this test.
        kitchen = new ServerSocket(port, 1, InetAddress.getLoopbackAddress());
        // Bounds accept so that a test whose order never arrives fails after ten seconds instead
        // of hanging.
        kitchen.setSoTimeout(10000);
        return kitchen.getLocalPort();
    }

    private static ActivityMain start() {
        return Robolectric.buildActivity(ActivityMain.class).setup().get();
    }

    /**
     * Depth-first search for the first Button whose text equals label. contentEquals compares
     * against any CharSequence, so text that is not a String still matches.
     */
    private static View find(View view, String label) {
        if (view instanceof Button && label.contentEquals(((Button) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), label);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void press(ActivityMain activity, String... labels) {
        for (String label : labels) {
            // performClick returns true only if a click listener ran, so a button with no handler
            // fails with its label as the message. A label that matches no button gives a
            // NullPointerException.
            assertTrue(label, find(activity.findViewById(android.R.id.content), label).performClick());
        }
    }

    private static String number(ActivityMain activity) {
        return ((TextView) activity.findViewById(R.id.tv_number)).getText().toString();
    }

    private void assertOrder(String state, String orderNo) throws Exception {
        if (orders == null) {
            // Accepted only here, after the activity has started and a button was pressed, because
            // accept blocks this thread until the activity connects.
            Socket socket = kitchen.accept();
            socket.setSoTimeout(10000);
            orders = new BufferedReader(new InputStreamReader(socket.getInputStream()));
        }
        JSONObject order = new JSONObject(orders.readLine());
        // Exactly three keys are allowed, so any extra field in an order fails the test.
        assertEquals(3, order.length());
        assertEquals("remoteControl", order.getString("type"));
        assertEquals(state, order.getString("state"));
        assertEquals(orderNo, order.getString("orderNo"));
    }

    private static int rightDrawable(ActivityMain activity, int id) {
        Button button = activity.findViewById(id);
        // Index 2 of getCompoundDrawables is the right-hand drawable, in the order left, top,
        // right, bottom.
        return shadowOf(button.getCompoundDrawables()[2]).getCreatedFromResId();
    }

    @Test
    public void startMakesTheApplicationAndKeepsTheScreenOn() {
        ActivityMain activity = start();

        assertSame(activity.getApplication(), TAppKitchenRemote.getInstance());
        assertTrue((activity.getWindow().getAttributes().flags
                & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
    }

    @Test
    public void digitsAppendAndCancelClears() {
        ActivityMain activity = start();

        press(activity, "1", "2", "0");
        assertEquals("120", number(activity));
        press(activity, "Cancel");
        assertEquals("", number(activity));
    }

    @Test
    public void modeButtonsMoveTheCheckMark() {
        ActivityMain activity = start();
        // Done is the checked mode right after start.
        assertEquals(R.drawable.checked, rightDrawable(activity, R.id.btn_order_done));
        assertEquals(R.drawable.blank, rightDrawable(activity, R.id.btn_order_send));

        press(activity, "Send");
        assertEquals(R.drawable.blank, rightDrawable(activity, R.id.btn_order_done));
        assertEquals(R.drawable.checked, rightDrawable(activity, R.id.btn_order_send));

        press(activity, "Done");
        assertEquals(R.drawable.checked, rightDrawable(activity, R.id.btn_order_done));
        assertEquals(R.drawable.blank, rightDrawable(activity, R.id.btn_order_send));
    }

    @Test
    public void okSendsEachOrderAsOneLineInTheChosenMode() throws Exception {
        prefs().edit().putString("prefServerPort", String.valueOf(openKitchen(0))).commit();
        ActivityMain activity = start();

        // The first OK comes with no digits entered and must send nothing, since the first order
        // read is 12. The second OK sends 12 and clears the number.
        press(activity, "OK", "1", "2", "OK");
        assertEquals("", number(activity));
        press(activity, "Send", "7", "OK");

        assertOrder("DONE", "12");
        assertOrder("SEND", "7");
    }

    @Test
    public void failedSendIsRetriedOnceAfterAPauseAndTheUserIsToldWhenTheRetryFails() throws Exception {
        int port = openKitchen(0);
        // Closing at once leaves a known port with nothing listening, so every attempt to send
        // order 4 is refused.
        kitchen.close();
        prefs().edit().putString("prefServerPort", String.valueOf(port)).commit();
        ActivityMain activity = start();

        press(activity, "4", "OK");
        // Polls for up to about ten seconds, sleeping and idling the main looper, because the
        // toast appears only after the pause and the failed retry.
        for (int i = 0; i < 100 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(activity.getString(R.string.order_not_sent, "4"), ShadowToast.getTextOfLatestToast());

        press(activity, "5", "OK");
        // The first attempt at order 5 fails on the closed port. Reopening the port a second later
        // means the retry after the pause is what delivers the order.
        Thread.sleep(1000);
        openKitchen(port);
        assertOrder("DONE", "5");
    }

    @Test
    public void nonNumericPortStillStartsAndOpensTheSettings() {
        // A port that is not a number must not stop the activity from starting.
        prefs().edit().putString("prefServerPort", "abc").commit();
        ActivityMain activity = start();

        press(activity, "Config");
        assertEquals(ActivityPreferences.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void configOpensTheSettingsThatTheNextStartUses() throws Exception {
        ActivityMain activity = start();
        press(activity, "Config");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityPreferences.class.getName(), intent.getComponent().getClassName());

        ActivityPreferences settings =
                Robolectric.buildActivity(ActivityPreferences.class, intent).setup().get();
        EditTextPreference ip = (EditTextPreference) settings.findPreference("prefServerIP");
        EditTextPreference port = (EditTextPreference) settings.findPreference("prefServerPort");
        // Nothing was stored in this test, so the screen shows these default values.
        assertEquals("127.0.0.1", ip.getText());
        assertEquals("5000", port.getText());
        // setText saves the value at once, so the next start uses this port. The IP stays at the
        // loopback default that the kitchen socket is bound to.
        port.setText(String.valueOf(openKitchen(0)));

        press(start(), "3", "OK");
        assertOrder("DONE", "3");
    }

    @Test
    public void backAsksBeforeClosingAndNoKeepsTheAppRunning() {
        ActivityMain activity = start();

        // A true result means the activity took Back itself instead of finishing.
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.app_closeQuestion_title),
                shadowOf(dialog).getTitle().toString());

        // No dismisses the dialog, and idling the looper runs the posted dismissal before the
        // checks.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());
        // An ordinary key is still handled after the dialog closes.
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
    }
}
