package app.talk;

import android.net.Uri;
import android.view.View;

// Event listener - thumbnail clicked.
public final class ImageClickListener implements View.OnClickListener {
	public final PhotoGalleryAdapter adapter;
	public final Uri uri;
	public final String key;
	public final ThumbnailHolder holder;

	/**
	 * The index is not stored.
	 */
	public ImageClickListener(int index, Uri uri, ThumbnailHolder holder, PhotoGalleryAdapter adapter, String key) {
		this.adapter = adapter;
		this.uri = uri;
		this.key = key;
		this.holder = holder;
	}

	// Event listener - passes the clicked image to the adapter's screen.
	@Override
	public final void onClick(View view) {
		// Hands the URI, cache key and holder to the adapter's screen.
		adapter.screen.openEditScreen(uri, key, holder);
	}
}
