package app.talk;

import android.net.Uri;
import android.view.View;

// Event listener - thumbnail clicked.
public final class ImageClickListener implements View.OnClickListener {
	public final PhotoGalleryAdapter cache;
	public final Uri uri;
	public final String key;
	public final ThumbnailHolder holder;

	/**
	 * The index is not stored.
	 */
	public ImageClickListener(int index, Uri u, ThumbnailHolder h, PhotoGalleryAdapter c, String k) {
		this.cache = c;
		this.uri = u;
		this.key = k;
		this.holder = h;
	}

	// Event listener - passes the clicked image to the adapter's screen.
	@Override
	public final void onClick(View view) {
		// Hands the URI, cache key and holder to the adapter's screen.
		cache.screen.openEditScreen(uri, key, holder);
	}
}
