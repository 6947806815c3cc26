/*
 * Receives the outcome of the read-permission request for the gallery screen. On grant it hides
 * the no-access layout, shows the gallery layout and loads photos. On denial it shows an
 * explanation dialog only when the system reports that a rationale should be shown. That dialog's
 * button re-runs the host's permission check through GalleryButtonsListener mode 0.
 */
package app.talk;

import android.os.Build;
import android.view.View;
import android.widget.LinearLayout;

import androidx.activity.result.ActivityResultCallback;
import androidx.core.app.ActivityCompat;

import com.evrivio.talking.photos.R;
import com.evrivio.talking.photos.TalkScreenStartGallery;

public final class PermissionResultListener implements ActivityResultCallback {
    public final TalkScreenStartGallery activity; public final LinearLayout hideLayout, showLayout;
    public PermissionResultListener(TalkScreenStartGallery host, LinearLayout hide, LinearLayout show) {
        this.activity = host; this.hideLayout = hide; this.showLayout = show;
    }
    @Override public final void onActivityResult(Object result) {
        Boolean granted = (Boolean) result;
        if (granted) {
            hideLayout.setVisibility(View.GONE);
            showLayout.setVisibility(View.VISIBLE);
            activity.loadPhotos();
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Build.VERSION.SDK_INT >= 33 ? "android.permission.READ_MEDIA_IMAGES" : "android.permission.READ_EXTERNAL_STORAGE")) {
            // With no rationale due, a denial ends here with no further message.
            PhotoUtils.showOkCancelDialog(Boolean.FALSE,
                    activity.getResources().getString(R.string.dial_request_read_permission_title),
                    activity.getResources().getString(R.string.dial_request_read_permission_text),
                    new GalleryButtonsListener(activity, /*mode*/0), activity);
        }
    }
}
