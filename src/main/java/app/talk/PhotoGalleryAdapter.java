/*
 * Feeds a grid of photo thumbnails to a RecyclerView. Each bind builds a cache key from the URI
 * and the cell width. A cached bitmap is shown at once; otherwise the view is cleared and a
 * ThumbnailLoader runs on a pool of three threads. decodeSampledBitmap reads an image at a
 * power-of-two reduced size. The cache is sized from the device's memory class.
 */
package app.talk;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.evrivio.talking.photos.TalkScreenStartGallery;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class PhotoGalleryAdapter extends RecyclerView.Adapter {
    public final List<Uri> photos;
    public final BitmapCache cache;
    public final int columns;
    public final TalkScreenStartGallery screen;
    /**
     * At most three thumbnails decode at the same time; further loaders wait in the executor's
     * queue.
     */
    public final ExecutorService executor = Executors.newFixedThreadPool(3); // Limit to 3 threads

    public PhotoGalleryAdapter(ArrayList<Uri> photos, TalkScreenStartGallery screen, int columns, TalkScreenStartGallery activity)
    {
        this.photos = photos;
        this.screen = screen;
        this.columns = columns;
        // Cache gets an eighth of the app's memory class
        ActivityManager activityManager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        // Falls back to 128 when the service is unavailable.
        int memoryClass = activityManager != null ? activityManager.getMemoryClass() : 128;
        // A memory class of 256 gives 256*1024*1024/8 = 33554432 as the cache limit.
        cache = new BitmapCache(memoryClass * 1024 * 1024 / 8);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view forces its height to equal its width, so each cell is square.
        SquareImageView imageView = new SquareImageView(parent.getContext());
        imageView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return new ThumbnailHolder(imageView);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ThumbnailHolder thumbHolder = (ThumbnailHolder) holder;
        Uri uri = photos.get(position);
        final SquareImageView imageView = thumbHolder.imageView;

        // Set accessibility content description
        imageView.setContentDescription("Photo " + (position + 1));

        // Load or retrieve scaled-down bitmap from cache
        Context context = imageView.getContext();
        // Cell width is the screen width split evenly across columns, such as 1080/3 = 360 pixels.
        int viewWidth = context.getResources().getDisplayMetrics().widthPixels / this.columns;
        float limit = 0.5f;
        // Width and limit are part of the key, so a change in column count or screen width does
        // not reuse thumbnails of the wrong size.
        String key = (uri.toString() + "_" + viewWidth + "_" + limit);
        String str = "photo_" + position;
        // The same string goes to the click listener, so the shared-element transition can match
        // this view.
        ViewCompat.setTransitionName(imageView, str);
        // Assign URI to ImageView for reference in click listener
        imageView.setTag(uri);

        Bitmap bitmap = (Bitmap) cache.get(key);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        } else {
            imageView.setImageDrawable(null); // Clear previous image
            ThumbnailLoader loader = new ThumbnailLoader(viewWidth, uri, thumbHolder, this, key);
            // The task runs off the main thread, and the holder may have been rebound to another
            // position by the time it finishes.
            executor.execute(loader);
        }
        // Set click listener
        imageView.setOnClickListener(new ImageClickListener(position, uri, thumbHolder, this, str));
    }

    @Override
    public final int getItemCount() {
        return photos.size();
    }

    /**
     * Decodes in two passes: first only the dimensions, then the pixels at a reduced sample size.
     * The stream is opened again for the second pass because the first one has been read.
     */
    public static Bitmap decodeSampledBitmap(Context context, Uri uri, int reqWidth, int reqHeight) throws IOException {
        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try (InputStream is = context.getContentResolver().openInputStream(uri)) {
            BitmapFactory.decodeStream(is, null, options);
        }

        // Calculate inSampleSize
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;

        // Images that already fit keep inSampleSize 1 and are decoded at full size.
        if (height > reqHeight || width > reqWidth) {

            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // half height and half width at least half of the requested height and width.
            while ((halfHeight / (float) inSampleSize) >= reqHeight * 0.5f
                    && (halfWidth / (float) inSampleSize) >= reqWidth * 0.5f) {
                // For a 4000 by 3000 image and a 360 by 360 request, halves are 2000 and 1500, so
                // the size doubles while 1500/s >= 180: s = 1, 2, 4, 8, then 16, where 93.75
                // fails. The result is about 250 by 188.
                inSampleSize *= 2;
            }
        }

        // Decode bitmap with inSampleSize set
        options.inSampleSize = inSampleSize;
        options.inJustDecodeBounds = false;
        try (InputStream is = context.getContentResolver().openInputStream(uri)) {
            // BitmapFactory returns null if the data cannot be decoded.
            return BitmapFactory.decodeStream(is, null, options);
        }
    }
}
