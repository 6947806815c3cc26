/*
 * Receives activity results for the gallery screen, with the result type fixed by the kind passed
 * at construction. Kind 0 takes a gallery pick result and opens the editor on the returned image
 * URI. Kind 1 takes the camera's success flag and opens the editor on the URI the host stored
 * before launching. Other kinds run on return from settings: if read permission is now granted,
 * they swap the no-access layout for the gallery and load photos.
 */
package app.talk;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.widget.LinearLayout;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.core.content.ContextCompat;

import com.evrivio.talking.photos.R;
import com.evrivio.talking.photos.TalkScreenStartGallery;

public final class GalleryResultListener implements ActivityResultCallback {
    public final int kind;
    public final TalkScreenStartGallery gallery;
    public GalleryResultListener(TalkScreenStartGallery host, int kind) {
        this.kind = kind; this.gallery = host;
    }
    @Override public final void onActivityResult(Object result) {
        switch (kind) {
            case 0: {
                ActivityResult r = (ActivityResult) result;
                if (Activity.RESULT_OK == r.getResultCode()) {
                    Intent data = r.getData();
                    if (null != data) {
                        Uri uri = data.getData();
                        // A successful result without a URI shows a failure toast, while a
                        // cancelled result or a missing intent does nothing.
                        if (null != uri) { gallery.openEditScreen(uri, null, null); }
                        else { PhotoUtils.showToast(R.string.msg_gallery_request_not_succesful, gallery); }
                    }
                }
                break;
            }
            case 1: {
                Boolean ok = (Boolean) result;
                if (ok) {
                    Uri uri = gallery.cameraUri;
                    if (null != uri) { gallery.openEditScreen(uri, null, null); }
                    else { PhotoUtils.showToast(R.string.msg_camera_request_not_succesful, gallery); }
                }
                break;
            }
            default: {
                // API 33 and above check the media-images permission, and older releases the
                // storage permission.
                if (PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(gallery, Build.VERSION.SDK_INT >= 33 ? "android.permission.READ_MEDIA_IMAGES" : "android.permission.READ_EXTERNAL_STORAGE")) {
                    LinearLayout showLayout = gallery.findViewById(R.id.llGallery);
                    LinearLayout hideLayout = gallery.findViewById(R.id.llNoGallery);
                    hideLayout.setVisibility(View.GONE);
                    showLayout.setVisibility(View.VISIBLE);
                    gallery.loadPhotos();
                }
                break;
            }
        }
    }
}
