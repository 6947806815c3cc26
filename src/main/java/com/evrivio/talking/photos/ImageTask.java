/*
 * Rotates a bitmap off the main thread with PhotoUtils.applyExifRotation and sets the result on
 * the view when done; the caller passes the shown bitmap to execute.
 */
package com.evrivio.talking.photos;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import app.talk.PhotoUtils;
import app.talk.Rotation;

/** Turns the picture an image view shows, in the background, and shows the turned one. */
final class ImageTask extends AsyncTask<Bitmap, Void, Bitmap> {
	private final ImageView view;
	private final float degrees;

	ImageTask(ImageView view, float degrees) {
		this.view = view;
		this.degrees = degrees;
	}

	@Override
	protected Bitmap doInBackground(Bitmap... shown) {
		return PhotoUtils.applyExifRotation(shown[0], new Rotation(degrees, false), view.getContext());
	}

	@Override
	protected void onPostExecute(Bitmap turned) {
		view.setImageBitmap(turned);
	}

	/**
	 * Cancels with interruption; onPostExecute then never runs, and the view keeps its old
	 * picture.
	 */
	void cancel() {
		cancel(true);
	}
}
