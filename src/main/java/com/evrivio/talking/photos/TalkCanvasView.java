/*
 * Draws the talk scene scaled and centred in the view, and lets touches select and move clouds.
 * onDraw stores the scale and offsets in the screen's CloudSceneState, and onTouchEvent uses that
 * same state to turn touch points into picture coordinates, so touches follow the last draw. The
 * selection is shared with the screen through selectedCloud and selectionActive, and with the
 * scene through its selected field.
 */
package com.evrivio.talking.photos;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import app.talk.PhotoUtils;
import app.talk.Sticker;

/**
 * The picture of the first version's talk screen, fitted into the view: the photo and its clouds,
 * the selected cloud marked. A touch selects the cloud under it and a drag moves that cloud, or
 * its mouth when the drag starts at the mouth; a long press opens the screen's context menu.
 */
final class TalkCanvasView extends View {
	private final TalkInPicGenerateDialog screen;
	private final Paint mark = new Paint(Paint.ANTI_ALIAS_FLAG);
	private boolean movesMouth, dragged;
	private float downX, downY, lastX, lastY;

	TalkCanvasView(TalkInPicGenerateDialog screen) {
		super(screen);
		this.screen = screen;
		mark.setStyle(Paint.Style.STROKE);
		mark.setColor(Color.rgb(255, 152, 0));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		CloudSceneState state = screen.sceneState;
		state.scale = (float) screen.computeScale();
		// Centres the scaled scene: a 1080 px view with a 640 px scene at scale 1.5 gives left =
		// (1080 - 960) / 2 = 60.
		state.left = (getWidth() - screen.talkScene.getWidth() * state.scale) / 2;
		state.top = (getHeight() - screen.talkScene.getHeight() * state.scale) / 2;
		canvas.save();
		// The translation comes before the scale, so the offsets are in view pixels and everything
		// drawn after them is in picture pixels.
		canvas.translate(state.left, state.top);
		canvas.scale(state.scale, state.scale);
		screen.renderer.draw(canvas);
		screen.talkScene.draw(canvas, screen);
		TalkCloud selected = screen.selectedCloud;
		if (selected != null && selected.sticker != null) {
			// The width and dash lengths are divided by the scale, so after the canvas scale the
			// mark stays 2 px wide on screen, with 8 px dashes and 4 px gaps.
			mark.setStrokeWidth(2 / state.scale);
			mark.setPathEffect(new DashPathEffect(new float[] {8 / state.scale, 4 / state.scale}, 0));
			canvas.drawRect(selected.sticker.bounds.toRectF(), mark);
			// The circle marks the mouth with the same radius the touch code uses to catch it.
			canvas.drawCircle(selected.sticker.anchorX, selected.sticker.anchorY, mouthRadius(), mark);
		}
		canvas.restore();
	}

	/** The mouth is caught within 24 dp of it. */
	private float mouthRadius() {
		// Dividing by the scale gives picture pixels, the coordinates onTouchEvent compares this
		// radius with.
		return PhotoUtils.dpToPx(24, getContext()) / screen.sceneState.scale;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		CloudSceneState state = screen.sceneState;
		CloudScene scene = screen.talkScene;
		float x = state.toPictureX(event.getX()), y = state.toPictureY(event.getY());
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				TalkCloud hit = screen.selectedCloud;
				// A press near the selected cloud's mouth keeps that cloud and drags its mouth;
				// the mouth is tested first, so it wins over another cloud under the same point.
				movesMouth = hit != null && hit.sticker != null
						&& PhotoUtils.distance(x, y, hit.sticker.anchorX, hit.sticker.anchorY) < mouthRadius();
				// Otherwise the cloud under the finger becomes the selection, or null when the
				// press is on empty picture.
				if (!movesMouth) hit = scene.cloudAt(x, y);
				scene.selected = hit;
				screen.selectedCloud = hit;
				screen.selectionActive = hit != null;
				dragged = false;
				// The down and last positions stay in view pixels; only the difference between two
				// moves is later turned into picture pixels.
				downX = lastX = event.getX();
				downY = lastY = event.getY();
				invalidate();
				break;
			case MotionEvent.ACTION_MOVE:
				if (scene.selected == null) break;
				// A move counts as a drag only past the system touch slop, so a small jitter
				// neither moves the cloud nor stops a long press.
				if (!dragged && PhotoUtils.distance(downX, downY, event.getX(), event.getY())
						> ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
					dragged = true;
					// Once a drag starts, the pending long press is cancelled, so the context menu
					// does not open at the end of a drag.
					cancelLongPress();
				}
				if (dragged) {
					Sticker sticker = scene.selected.sticker;
					// Screen movement is divided by the scale: 30 px at scale 1.5 moves the cloud
					// 20 picture pixels. Each move is measured from the last event, not from the
					// down point.
					float dx = (event.getX() - lastX) / state.scale, dy = (event.getY() - lastY) / state.scale;
					if (movesMouth) {
						sticker.anchorX += dx;
						sticker.anchorY += dy;
					} else {
						// The body is moved by its centre, so the sticker keeps its size.
						sticker.moveTo(sticker.bounds.getCenterX() + dx, sticker.bounds.getCenterY() + dy);
					}
					scene.updateCloud(scene.selected);
					lastX = event.getX();
					lastY = event.getY();
					invalidate();
				}
				break;
			// Lifting or cancelling clears the scene's selection but leaves screen.selectedCloud,
			// so onDraw keeps the mark and the next press can still catch that cloud's mouth.
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				scene.resetSelection();
				screen.selectionActive = false;
				break;
		}
		// The base class still sees every event, which is where the long press is detected;
		// returning true keeps the rest of the gesture coming to this view.
		super.onTouchEvent(event);
		return true;
	}
}
