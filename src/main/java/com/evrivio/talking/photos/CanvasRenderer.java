/*
 * Wraps one PhotoEffectLayer so the talk screen can change the filter and frame without tracking
 * render state. setFrame and setFilter only store values and clear the matching done flag. draw
 * calls render whenever the photo is unloaded or a flag is cleared. render decodes the photo and
 * applies the effect and then the border, reporting progress to a listener that ignores it.
 */
package com.evrivio.talking.photos;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;

import app.talk.FloatRect;
import app.talk.PhotoEffectLayer;
import app.talk.ProgressTask;
import app.talk.Rotation;

/**
 * The photo of the first version's talk screen: this version's PhotoEffectLayer, which holds the
 * photo with its filter and frame. A change of either is rendered on the next draw.
 */
final class CanvasRenderer {
	final PhotoEffectLayer photo;
	private final Context context;
	/** Takes the progress that the filter and frame report; nothing shows it. */
	private final ProgressTask progress = new ProgressTask(null) {
		@Override
		public void onStart() {
		}

		@Override
		public void onComplete() {
		}

		@Override
		public void onPrepare() {
		}
	};

	/** The photo, turned by orientation degrees and fitted into size by size pixels. */
	CanvasRenderer(Context context, Uri uri, float orientation, int size) {
		// Uses the application context, so the layer, which MyApplication may keep over a pause,
		// holds no activity.
		this.context = context.getApplicationContext();
		photo = new PhotoEffectLayer(new FloatRect(size, size));
		photo.sourceUri = uri;
		photo.settings = new Rotation(orientation, false);
		photo.sampleSize = MyApplication.deviceLevel;
		photo.bitmapConfig = Bitmap.Config.ARGB_8888;
		photo.alpha = 255;
		photo.strength = 50;
	}

	/** Frame widths of 10 to 70 px become this version's 0.03 to 0.25 of the shorter side. */
	void setFrame(int type, int thickness, int transparency, int color) {
		photo.borderType = type;
		// For example, a thickness of 30 px gives a scale of 0.1.
		photo.scale = thickness / 300f;
		photo.borderAlpha = transparency;
		photo.borderColor = color;
		photo.borderDone = false;
	}

	void setFilter(int type) {
		photo.effectType = type;
		photo.effectDone = false;
	}

	/** Decodes the photo again and applies its filter and frame; false when it cannot be read. */
	boolean render() {
		try {
			photo.decodeBitmap(context);
		} catch (Exception e) {
			return false;
		}
		photo.applyEffect(progress);
		photo.applyBorder(progress);
		return true;
	}

	void draw(Canvas canvas) {
		if (!photo.loaded || !photo.effectDone || !photo.borderDone) render();
		photo.draw(canvas, context);
	}
}
