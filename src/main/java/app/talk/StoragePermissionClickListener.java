/*
 * On click, asks for the write external storage permission through the screen's launcher, then
 * closes the current PhotoUtils dialog.
 */
package app.talk;

import android.view.View;

import com.evrivio.talking.photos.TalkScreenEdit;

public final class StoragePermissionClickListener implements View.OnClickListener {
    public final TalkScreenEdit screen;

    public StoragePermissionClickListener(TalkScreenEdit screen) {
        this.screen = screen;
    }

    @Override
    public final void onClick(View v) {
        screen.permissionLauncher.launch("android.permission.WRITE_EXTERNAL_STORAGE");
        PhotoUtils.dismissDialog();
    }
}
