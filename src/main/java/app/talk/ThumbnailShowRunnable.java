/*
 * Hands a loaded thumbnail to a grid cell, but only if the cell is still bound to that photo.
 */
package app.talk;

import android.graphics.Bitmap;
import android.net.Uri;

/**
 * Shows a loaded thumbnail, if the cell still shows uri.
 */
public final class ThumbnailShowRunnable implements Runnable {
    public final ThumbnailHolder holder;
    public final Uri uri;
    public final Bitmap bitmap;

    public ThumbnailShowRunnable(ThumbnailHolder holder, Uri uri, Bitmap bitmap) {
        this.holder = holder;
        this.uri = uri;
        this.bitmap = bitmap;
    }

    @Override
    public final void run() {
        // A recycled holder may have been bound to another photo while this bitmap loaded;
        // comparing with the item view's tag drops a bitmap for a uri the cell no longer carries.
        if (uri.equals(holder.itemView.getTag())) {
            holder.imageView.setImageBitmap(bitmap);
        }
    }
}
