/*
 * Dismisses the PhotoUtils dialog whenever its attached view is clicked.
 */
package app.talk;

import android.view.View;

public final class ActionClickListener implements View.OnClickListener {
    @Override public final void onClick(View view) {
        PhotoUtils.dismissDialog();
    }
}
