/*
 * Debounces MediaStore changes for the start screen, using its shared pendingRunnable and
 * mainHandler.
 */
package app.talk;

import android.database.ContentObserver;
import android.os.Handler;

import com.evrivio.talking.photos.TalkScreenStartGallery;

/**
 * The start screen's observer of the device's photos. A burst of
 * changes reloads the grid once, half a second after the last one.
 */
public final class PhotoStoreObserver extends ContentObserver {
    public final TalkScreenStartGallery gallery;

    public PhotoStoreObserver(TalkScreenStartGallery gallery, Handler handler) {
        super(handler);
        this.gallery = gallery;
    }

    @Override
    public final void onChange(boolean selfChange) {
        // The runnable is made once and reused, so removeCallbacks finds the earlier posting.
        // Changes at 0, 200 and 400 ms give a single reload at 900 ms.
        if (gallery.pendingRunnable == null) {
            gallery.pendingRunnable = new ScreenRefreshRunnable(0, gallery);
        }
        gallery.mainHandler.removeCallbacks(gallery.pendingRunnable);
        gallery.mainHandler.postDelayed(gallery.pendingRunnable, 500L);
    }
}
