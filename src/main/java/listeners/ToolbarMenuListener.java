/*
 * Casts target to TalkScreenEdit and acts on the chosen toolbar item; items not listed are only
 * logged. It always returns false.
 */
package listeners;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.MenuItem;

import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import app.talk.PhotoUtils;
import app.talk.StoragePermissionClickListener;

import com.evrivio.talking.photos.R;
import com.evrivio.talking.photos.TalkScreenEdit;
import com.evrivio.talking.photos.TalkScreenSetDialog;

/**
 * Toolbar menu handler of TalkScreenEdit (type 8, target the screen). Every selection is logged
 * first. Generate talk opens TalkScreenSetDialog for the current photo, Re-talk builds new phrases
 * for the bubbles, Save writes the picture as a JPEG, and Pick photo opens the photo picker.
 */
public final class ToolbarMenuListener implements Toolbar.OnMenuItemClickListener {
    public final int type;
    public final Object target;

    public ToolbarMenuListener(int type, Object target) {
        this.type = type;
        this.target = target;
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        TalkScreenEdit s = (TalkScreenEdit) target;

        // The log comes before the switch, so unlisted items are logged too.
        PhotoUtils.logMenuSelection(s.simpleName, menuItem, s.getApplication());

        switch (menuItem.getItemId()) {
            case R.id.tbrGenerateTalk:
                // The set dialog gets the current photo as the intent's data.
                s.startActivity(new Intent(s, TalkScreenSetDialog.class).setData(s.photoUri));
                break;
            case R.id.tbrReTalk:
                // The new phrases keep the screen's current talk type.
                s.regenerateTalk(s.talkType);
                break;
            case R.id.tbrSave:
                // Below Android 10 the picture is written as a file, which needs the storage
                // permission: without it the user is asked first, and a grant saves the picture.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && ContextCompat.checkSelfPermission(s,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    PhotoUtils.showOkCancelDialog(false, s.getString(R.string.dial_request_write_permission_title),
                            s.getString(R.string.dial_request_write_permission_text), new StoragePermissionClickListener(s), s);
                } else {
                    s.saveToStorage();
                }
                break;
            case R.id.tbrPickPhoto:
                // The picker offers images only; the picked photo goes to the callback the
                // screen's launcher was registered with.
                s.photoPickerLauncher.launch(new PickVisualMediaRequest.Builder()
                        .setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE).build());
                break;
        }

        // false reports the click to the toolbar as not consumed.
        return false;
    }
}
