/*
 * LRU cache of thumbnails keyed by string, limited by a total byte budget.
 */
package app.talk;

import android.graphics.Bitmap;
import android.util.LruCache;

/** Thumbnails by key, the least recently used dropped first; the size is counted in bytes. */
public final class BitmapCache extends LruCache<String, Bitmap> {
    public BitmapCache(int maxBytes) {
        super(maxBytes);
    }

    @Override
    protected int sizeOf(String key, Bitmap bitmap) {
        // maxBytes is counted in the same unit, e.g. a 100 x 100 ARGB_8888 bitmap uses 40000 of
        // it.
        return bitmap.getByteCount();
    }
}
