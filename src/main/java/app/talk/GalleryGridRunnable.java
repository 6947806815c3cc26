/*
 * target is the start screen for the photo load and a ThumbnailHolder for the placeholder case.
 * arg is the list the load began with, or the uri the cell was loading. The load reads only image
 * ids from MediaStore and builds content uris from them. It touches the screen's list, adapter and
 * loading flag only inside the block posted to the main thread.
 */
package app.talk;

import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.evrivio.talking.photos.TalkScreenStartGallery;

import java.util.ArrayList;

/**
 * Runnables picked by kind. Kind 7 runs on the start screen's
 * executor: it lists the device's photos, newest first, and hands the list to the main thread,
 * which fills the grid when it differs from the list the load began with. Kind 6 runs on the main
 * thread after a thumbnail failed to load: the cell shows a placeholder, if it still shows uri.
 */
public final class GalleryGridRunnable implements Runnable {
    public final Object target;
    public final int kind;
    public final Object arg;

    public GalleryGridRunnable(Object target, int kind, Object arg) {
        this.target = target;
        this.kind = kind;
        this.arg = arg;
    }

    @Override
    public final void run() {
        if (kind == 6) {
            ThumbnailHolder holder = (ThumbnailHolder) target;
            // The tag check skips cells recycled for another photo while the thumbnail loaded, so
            // a late failure never marks the wrong picture.
            if (arg.equals(holder.itemView.getTag())) {
                holder.imageView.setImageResource(android.R.drawable.ic_menu_report_image);
            }
            return;
        }
        TalkScreenStartGallery gallery = (TalkScreenStartGallery) target;
        ArrayList<Uri> photos = new ArrayList<>();
        Uri collection = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        // Only the _ID column is read. Each uri is the collection uri with the id appended, and
        // DATE_ADDED descending puts the newest first.
        try (Cursor cursor = gallery.getContentResolver().query(collection,
                new String[]{MediaStore.Images.Media._ID}, null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC")) {
            // query may return null, which yields an empty list; try-with-resources skips close
            // for a null resource.
            while (cursor != null && cursor.moveToNext()) {
                photos.add(ContentUris.withAppendedId(collection, cursor.getLong(0)));
            }
        } catch (RuntimeException e) {
            // An unreadable store leaves the grid empty.
        }
        gallery.mainHandler.post(() -> {
            // ArrayList equality compares the uris in order, so an unchanged store leaves the
            // adapter alone. An empty result still replaces a non-empty grid.
            if (!photos.equals(arg)) {
                gallery.photoList.clear();
                gallery.photoList.addAll(photos);
                gallery.adapter.notifyDataSetChanged();
            }
            // Cleared whether or not the list changed.
            gallery.loading = false;
        });
    }
}
