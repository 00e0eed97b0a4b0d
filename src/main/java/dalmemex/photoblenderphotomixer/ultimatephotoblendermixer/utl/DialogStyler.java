package dalmemex.photoblenderphotomixer.ultimatephotoblendermixer.utl;

import android.app.Dialog;
import android.view.Window;

import dalmemex.photoblenderphotomixer.ultimatephotoblendermixer.R;

/**
 * Shows a dialog as the untitled, not cancelable please-wait progress.
 */
public class DialogStyler {
    public void show(Dialog dialog) {
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_progress);
        dialog.setCancelable(false);
        dialog.show();
    }
}
