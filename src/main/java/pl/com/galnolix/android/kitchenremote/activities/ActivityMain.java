/*
 * Keypad screen for a kitchen remote: digit buttons build an order number in a text view, two mode
 * buttons pick whether OK reports it as sent or done, and OK hands it to the application, which
 * queues it for a server. On creation it reads the server address and port from shared preferences
 * and opens the application's connection, so each recreation replaces the previous connection.
 * Hardware keys are handled separately, and the Back key asks before exiting the process.
 */
package pl.com.galnolix.android.kitchenremote.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import pl.com.galnolix.android.kitchenremote.R;
import pl.com.galnolix.android.kitchenremote.main.OrderState;
import pl.com.galnolix.android.kitchenremote.main.TAppKitchenRemote;

public class ActivityMain extends Activity {

    TextView numberView;
    /**
     * Digits typed on a hardware keypad, kept apart from numberView; Enter or any key other than a
     * digit or Back clears them.
     */
    private String digits = "";
    private String serverIp;
    private int serverPort;
    /**
     * Starts as DONE; only the two mode buttons change it.
     */
    private OrderMode mode = OrderMode.DONE;
    private Button sendButton, doneButton;

    public void sendOrder(OrderState state, String orderNo) {
        TAppKitchenRemote.getInstance().sendOrder(state, orderNo);
    }

    public void onBtnClickCancel(View target) {
        numberView.setText("");
    }

    public void onBtnClickConfig(View target) {
        Intent i = new Intent(getApplicationContext(),
                ActivityPreferences.class);
        startActivity(i);
    }

    public void onBtnClickDigit(View target) {
        TextView button = (TextView) target;

        // Appends the pressed button's label, e.g. "12" and then button "3" gives "123".
        numberView.setText((String) numberView.getText() + button.getText());
    }

    public void onBtnClickModeDone(View target) {
        mode = OrderMode.DONE;
        sendButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.blank, 0);
        // The checked icon marks the active mode and the other button gets the blank icon.
        doneButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.checked, 0);
    }

    public void onBtnClickModeSend(View target) {
        mode = OrderMode.SEND;
        sendButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.checked, 0);
        doneButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.blank, 0);
    }

    public void onBtnClickOk(View target) {
        String orderNo = (String) numberView.getText ();
        // An empty number sends nothing, but the view is cleared either way.
        if (orderNo.length () > 0) {
            if (mode == OrderMode.DONE) {
                sendOrder(OrderState.DONE, orderNo);
            } else if (mode == OrderMode.SEND)
                sendOrder(OrderState.SEND, orderNo);
        }
        numberView.setText("");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        // Keeps the screen on while this activity is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(this.getApplicationContext());

        // The port is stored as text. A non-numeric value falls back to the default 5000.
        try {
            serverPort = Integer.parseInt(prefs.getString("prefServerPort", "5000"));
        } catch (NumberFormatException e) {
            serverPort = 5000;
        }
        serverIp = prefs.getString("prefServerIP", "127.0.0.1");

        // Replaces any previous connection with one to the configured host and port.
        TAppKitchenRemote.getInstance().connect(serverIp, serverPort);

        numberView = this.findViewById(R.id.tv_number);

        sendButton = findViewById(R.id.btn_order_send);
        doneButton = findViewById(R.id.btn_order_done);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_ENTER) {
            if (digits.length() != 0) {
                digits = "";
            }
        } else if (keyCode == KeyEvent.KEYCODE_0) {
            digits += "0";
        } else if (keyCode == KeyEvent.KEYCODE_1) {
            digits += "1";
        } else if (keyCode == KeyEvent.KEYCODE_2) {
            digits += "2";
        } else if (keyCode == KeyEvent.KEYCODE_3) {
            digits += "3";
        } else if (keyCode == KeyEvent.KEYCODE_4) {
            digits += "4";
        } else if (keyCode == KeyEvent.KEYCODE_5) {
            digits += "5";
        } else if (keyCode == KeyEvent.KEYCODE_6) {
            digits += "6";
        } else if (keyCode == KeyEvent.KEYCODE_7) {
            digits += "7";
        } else if (keyCode == KeyEvent.KEYCODE_8) {
            digits += "8";
        } else if (keyCode == KeyEvent.KEYCODE_9) {
            digits += "9";
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.app_closeQuestion_title);
            builder.setMessage(R.string.app_closeQuestion);
            // The positive choice ends the process; the negative one only dismisses the dialog.
            builder.setPositiveButton(R.string.app_closeQuestion_yes, new ExitDialogListener(this));
            builder.setNegativeButton(R.string.app_closeQuestion_no, new CancelDialogListener(this));
            AlertDialog alert = builder.create();
            alert.show();

        } else {
            // Zgub starszy numer
            digits = "";
        }
        // Every key counts as handled, so Back shows the dialog instead of closing the screen.
        return true;
    }
}
