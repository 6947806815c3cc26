/*
 * Closes the current activity after dismissing the shared secondary dialog and saving preferences.
 * Mode 0 only closes. Any other mode also turns off the evaluation prompt and resets the start
 * count to 1 first.
 */
package app.talk;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

public final class DialogCloseListener implements View.OnClickListener {
    public final int mode;
    public final Activity activity;

    public DialogCloseListener(final int n, final Activity activity) {
        this.mode = n;
        this.activity = activity;
    }

    @Override
    public final void onClick(final View view) {
        switch (this.mode) {
            case 0: {
                final Dialog secondaryDialog = PhotoUtils.secondaryDialog;
                if (secondaryDialog != null) {
                    secondaryDialog.dismiss();
                    PhotoUtils.secondaryDialog = null;
                }
                PhotoUtils.savePrefs(this.activity);
                this.activity.finish();
                return;
            }
            default: {
                // Both fields are changed before savePrefs is called, so the save sees the prompt
                // off and the count at 1.
                PhotoUtils.showEvalPrompt = false;
                PhotoUtils.appStartCount = 1;
                PhotoUtils.savePrefs(this.activity);
                final Dialog secondaryDialog2 = PhotoUtils.secondaryDialog;
                if (secondaryDialog2 != null) {
                    secondaryDialog2.dismiss();
                    PhotoUtils.secondaryDialog = null;
                }
                this.activity.finish();
                return;
            }
        }
    }
}
