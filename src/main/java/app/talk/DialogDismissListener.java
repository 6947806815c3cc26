/*
 * When a dialog it is attached to is dismissed, this also dismisses PhotoUtils.secondaryDialog and
 * clears that static reference. A null reference is skipped.
 */
package app.talk;

import android.app.Dialog;
import android.content.DialogInterface;

public final class DialogDismissListener implements DialogInterface.OnDismissListener {
    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        Dialog secondaryDialog = PhotoUtils.secondaryDialog;
        if (secondaryDialog != null) {
            secondaryDialog.dismiss();
            PhotoUtils.secondaryDialog = null;
        }
    }
}
