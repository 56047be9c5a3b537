/*
 * Positive button handler for the exit question: closes the dialog, then ends the whole process
 * with status 0.
 */
package pl.com.galnolix.android.kitchenremote.activities;

import android.content.DialogInterface;

class ExitDialogListener implements DialogInterface.OnClickListener {
    
    final ActivityMain activity;
    
    ExitDialogListener(ActivityMain activity) {
        this.activity = activity;
    }   
    
    @Override
    public void onClick(DialogInterface dlg, int which) {
        dlg.dismiss();
        System.exit(0);
    }
}
