/*
 * Keeps the clouds in a list next to the ShapeHost page that draws their stickers, so the two must
 * change together. addCloud appends the cloud and attaches it to the page. removeCloud takes it
 * out of both and clears the selection if it was selected. cloudAt walks the list from the end, so
 * of overlapping clouds the one added last is found.
 */
package com.evrivio.talking.photos;

import android.content.Context;
import android.graphics.Canvas;

import java.util.ArrayList;

import app.talk.ShapeHost;

/**
 * The talk clouds on the picture of the first version's talk screen: this version's page of
 * stickers (ShapeHost), with the clouds that own them in the order they were added.
 */
final class CloudScene {
	final ShapeHost page;
	private final ArrayList<TalkCloud> clouds = new ArrayList<>();
	private final Context context;
	/** The cloud that the touch on the picture moves. */
	TalkCloud selected;

	CloudScene(int width, int height, Context context) {
		page = new ShapeHost(width, height);
		this.context = context.getApplicationContext();
	}

	int getWidth() {
		// The bounds are floats, and rounding gives whole pixels; for example, 799.6 becomes 800.
		return Math.round(page.bounds.getWidth());
	}

	int getHeight() {
		return Math.round(page.bounds.getHeight());
	}

	void addCloud(TalkCloud cloud) {
		clouds.add(cloud);
		cloud.attach(page, context);
	}

	/** Keeps a changed cloud, and its mouth, on the picture. */
	void updateCloud(TalkCloud cloud) {
		cloud.sticker.clampToBounds(0.04f);
	}

	void removeCloud(TalkCloud cloud) {
		clouds.remove(cloud);
		page.items.remove(cloud.sticker);
		if (selected == cloud) selected = null;
	}

	TalkCloud getCloud(int index) {
		return clouds.get(index);
	}

	int getCloudCount() {
		return clouds.size();
	}

	void resetSelection() {
		selected = null;
	}

	/** The topmost cloud under a point of the picture, or null. */
	TalkCloud cloudAt(float x, float y) {
		for (int i = clouds.size() - 1; i >= 0; i--) {
			if (clouds.get(i).sticker.containsPoint(x, y)) return clouds.get(i);
		}
		return null;
	}

	void draw(Canvas canvas, Context context) {
		// Save and restore stop any matrix or clip the page sets from affecting later drawing on
		// the canvas.
		canvas.save();
		page.draw(canvas, context);
		canvas.restore();
	}

	/** Lets the stickers drop their drawables while the screen is paused. */
	void release() {
		page.release();
	}
}
