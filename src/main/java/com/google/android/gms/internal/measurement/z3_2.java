package com.google.android.gms.internal.measurement;

import android.database.ContentObserver;
import android.os.Handler;

import androidx.activity.k_2;

import com.evrivio.talking.photos.TalkScreenStartGallery;

/**
 * App code under a library name: the start screen's observer of the device's photos. A burst of
 * changes reloads the grid once, half a second after the last one.
 */
public final class z3_2 extends ContentObserver {
    public final TalkScreenStartGallery gallery;

    public z3_2(TalkScreenStartGallery gallery, Handler handler) {
        super(handler);
        this.gallery = gallery;
    }

    @Override
    public final void onChange(boolean selfChange) {
        if (gallery.pendingRunnable == null) {
            gallery.pendingRunnable = new k_2(0, gallery);
        }
        gallery.mainHandler.removeCallbacks(gallery.pendingRunnable);
        gallery.mainHandler.postDelayed(gallery.pendingRunnable, 500L);
    }
}
