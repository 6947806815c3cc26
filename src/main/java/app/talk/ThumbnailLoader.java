/*
 * Loads one gallery thumbnail on a worker. It stops early if the cell's tag no longer matches this
 * uri or the size is not positive. It then tries the system thumbnail first and falls back to
 * decoding the image with downsampling. A result is stored in the adapter's cache under thumbKey
 * and shown through ThumbnailShowRunnable posted to the cell's view. Any exception posts
 * GalleryGridRunnable instead.
 */
package app.talk;

import android.content.ContentUris;
import android.graphics.Bitmap;
import android.graphics.ImageDecoder;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Size;
import android.view.View;

// Loads thumbnail images for the gallery.
public final class ThumbnailLoader implements Runnable {
	public final PhotoGalleryAdapter cache;
	public final Uri uri;
	public final ThumbnailHolder holder;
	public final int thumbSize;
	public final String thumbKey;

	public ThumbnailLoader(int thumbSize, Uri uri, ThumbnailHolder holder, PhotoGalleryAdapter cache, String thumbKey) {
		this.cache = cache;
		this.uri = uri;
		this.holder = holder;
		this.thumbSize = thumbSize;
		this.thumbKey = thumbKey;
	}

	// Loads thumbnail images for the gallery.
	@Override
	public final void run() {
		PhotoGalleryAdapter cache = this.cache;
		Uri imageUri = this.uri;
		ThumbnailHolder holder = this.holder;
		View holderView = holder.itemView;
		String key = this.thumbKey;
		try {
			// A tag that differs from this uri means the cell now shows another image, so the
			// result would land in the wrong cell.
			if(!imageUri.equals(holderView.getTag())) {
				return;
			}

			int maxSize = this.thumbSize;
			if(maxSize <= 0) {
				return;
			}

			Bitmap bitmap = null;
			// Failures of the system thumbnail lookup fall through to decoding the image.
			try {
				// Below API 29 the MINI_KIND thumbnail is looked up by the id parsed from the uri.
				// From 29 on, ContentResolver.loadThumbnail is asked for a maxSize square.
				if(Build.VERSION.SDK_INT < 29) {
					long imageID = ContentUris.parseId(imageUri);
					@SuppressWarnings("deprecation")
					Bitmap btm = MediaStore.Images.Thumbnails.getThumbnail(holderView.getContext().getContentResolver(), imageID, MediaStore.Images.Thumbnails.MINI_KIND, null);
					if(btm != null) {
						bitmap = btm;
					}
				} else {
					Bitmap btm = holderView.getContext().getContentResolver().loadThumbnail(imageUri, new Size(maxSize, maxSize), null);
					if(btm != null) {
						bitmap = btm;
					}
				}
			} catch (Exception ignored) {
			}

			if(bitmap == null){
				// The fallback uses ImageDecoder with HeaderSampleListener from API 28 on, and
				// decodeSampledBitmap on older releases, both bounded by maxSize.
				if(Build.VERSION.SDK_INT >= 28) {
					android.graphics.ImageDecoder.OnHeaderDecodedListener listener = new HeaderSampleListener(maxSize);
					android.graphics.ImageDecoder.Source source = android.graphics.ImageDecoder.createSource(holderView.getContext().getContentResolver(), imageUri);
					Bitmap btm = android.graphics.ImageDecoder.decodeBitmap(source, listener);
					if(btm != null) {
						bitmap = btm;
					}
				}
				else{
					Bitmap btm = PhotoGalleryAdapter.decodeSampledBitmap(holderView.getContext(), imageUri, maxSize, maxSize);
					if(btm != null) {
						bitmap = btm;
					}
				}
			}

			// The bitmap is cached before the post, so the cache already holds it when the cell is
			// updated.
			if(bitmap != null) {
				cache.cache.put(key, bitmap);
				holderView.post(new ThumbnailShowRunnable(holder, imageUri, bitmap));
			}
		} catch (Exception e) {
			e.printStackTrace();
			holderView.post(new GalleryGridRunnable(holder, 6, imageUri));
		}

	}
}
