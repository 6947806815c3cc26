package app.talk;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;

import com.evrivio.talking.photos.R;
import com.evrivio.talking.photos.TalkScreenStartGallery;

/**
 * Receives activity results for the gallery screen. kind selects how the result is read: 0 is a
 * picked-content result, 1 a camera boolean, and any other value re-checks the read permission.
 */
public final class GalleryResultListener implements d.b_2 {
    public final int kind;
    public final TalkScreenStartGallery gallery;
    public GalleryResultListener(TalkScreenStartGallery host, int kind) {
        this.kind = kind; this.gallery = host;
    }
    @Override public final void f(Object result) {
        switch (kind) {
            case 0: {
                d.a_2 r = (d.a_2) result;
                // A cancelled pick or a missing Intent is dropped silently. Only an OK result with
                // no Uri shows the toast.
                if (Activity.RESULT_OK == r.q) {
                    Intent data = r.r;
                    if (null != data) {
                        Uri uri = data.getData();
                        if (null != uri) { gallery.openEditScreen(uri, null, null); }
                        else { PhotoUtils.showToast(R.string.msg_gallery_request_not_succesful, gallery); }
                    }
                }
                break;
            }
            case 1: {
                Boolean ok = (Boolean) result;
                if (ok) {
                    // The camera result is only a boolean, so the image Uri comes from cameraUri,
                    // which is stored before launch.
                    Uri uri = gallery.cameraUri;
                    if (null != uri) { gallery.openEditScreen(uri, null, null); }
                    else { PhotoUtils.showToast(R.string.msg_camera_request_not_succesful, gallery); }
                }
                break;
            }
            default: {
                // The gallery layout is swapped in only if the permission is now granted.
                // Otherwise the screen stays unchanged.
                if (PackageManager.PERMISSION_GRANTED == w.c_2.a(gallery, "android.permission.READ_EXTERNAL_STORAGE")) {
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
