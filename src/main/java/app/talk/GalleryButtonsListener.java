/*
 * Handles clicks on the gallery screen, with the behaviour picked by the mode given at
 * construction. Mode 0 acts as a dialog button: it asks the host to check permission and show its
 * content, then closes the dialog. Other modes branch on the clicked view's id. They start a
 * gallery pick, a camera capture into a new file, or this app's system settings page, each through
 * a launcher owned by the host.
 */
package app.talk;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;

import androidx.core.content.FileProvider;

import com.evrivio.talking.photos.R;
import com.evrivio.talking.photos.TalkScreenStartGallery;

import java.io.File;

public final class GalleryButtonsListener implements View.OnClickListener {
    public final int mode; public final TalkScreenStartGallery activity;
    public GalleryButtonsListener(TalkScreenStartGallery host, int modeType) { this.mode = modeType; this.activity = host; }
    @Override public final void onClick(View view) {
        switch (mode) {
            case 0:
                activity.checkPermissionAndShow();
                PhotoUtils.dismissDialog();
                break;
            default:
                String screenName = activity.simpleName;
                if (view.getId() == R.id.btnLoadFromGallery) {
                    PhotoUtils.logViewSelection(screenName, view, activity.getApplication());
                    // Any exception while launching the pick is caught and reported with a
                    // snackbar.
                    try {
                        Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
                        galleryIntent.setType("image/*");
                        activity.pickPhotoLauncher.launch(galleryIntent);
                    } catch (Exception e) { PhotoUtils.showSnackbar(activity, activity.getString(R.string.msg_gallery_request_not_succesful), -1); }
                } else if (view.getId() == R.id.btnTakePictureFromCamera) {
                    PhotoUtils.logViewSelection(screenName, view, activity.getApplication());
                    // A millisecond timestamp keeps each capture's file name distinct.
                    File photoFile = new File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "photo_" + System.currentTimeMillis() + ".jpg");
                    Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", photoFile);
                    // Stored before launching because the camera result carries only a success
                    // flag, so the result callback reads the image location back from this field.
                    activity.cameraUri = uri;
                    activity.takePhotoLauncher.launch(uri);
                } else if (view.getId() == R.id.btnSetPermission) {
                    Intent settings = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
                    settings.setData(uri);
                    activity.pickMediaLauncher.launch(settings);
                }
                break;
        }
    }
}
