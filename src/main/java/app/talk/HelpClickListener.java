/*
 * Click listener that closes the dialog currently shown through PhotoUtils; the clicked view plays
 * no part.
 */
package app.talk;

import android.view.View;

import com.evrivio.talking.photos.TalkScreenEdit;

public final class HelpClickListener implements View.OnClickListener {
    @Override
    public final void onClick(View v) {
        final float originalLineThickness = TalkScreenEdit.cloudLineThickness;
        PhotoUtils.dismissDialog();
    }
}
