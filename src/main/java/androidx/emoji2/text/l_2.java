package androidx.emoji2.text;

import android.graphics.Bitmap;
import android.net.Uri;

import app.talk.ThumbnailHolder;

/**
 * App code under a library name (kind 1): shows a loaded thumbnail, if the cell still shows uri.
 */
public final class l_2 implements Runnable {
    public final ThumbnailHolder holder;
    public final Uri uri;
    public final Bitmap bitmap;
    public final int kind;

    public l_2(ThumbnailHolder holder, Uri uri, Bitmap bitmap, int kind) {
        this.holder = holder;
        this.uri = uri;
        this.bitmap = bitmap;
        this.kind = kind;
    }

    @Override
    public final void run() {
        if (uri.equals(holder.itemView.getTag())) {
            holder.imageView.setImageBitmap(bitmap);
        }
    }
}
