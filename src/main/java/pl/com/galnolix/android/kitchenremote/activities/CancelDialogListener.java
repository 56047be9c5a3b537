/*
 * Negative button handler for the exit question: it only closes the dialog and leaves the app
 * running.
 */
package pl.com.galnolix.android.kitchenremote.activities;

import android.content.DialogInterface;

class CancelDialogListener implements DialogInterface.OnClickListener {

    final ActivityMain activity;
    
    CancelDialogListener(ActivityMain activity) {
        this.activity = activity;
    }   
    
    @Override
    public void onClick(DialogInterface dlg, int which) {
        dlg.dismiss();
    }
}
