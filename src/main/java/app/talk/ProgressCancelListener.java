/*
 * Cancelling the dialog it is attached to hands off to PhotoUtils.dismissDialog.
 */
package app.talk;

import android.content.DialogInterface;

public final class ProgressCancelListener implements DialogInterface.OnCancelListener {
    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        PhotoUtils.dismissDialog();
    }
}
