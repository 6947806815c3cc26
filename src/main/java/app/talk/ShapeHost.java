/*
 * Holds the overlay items placed on the photo and forwards container-level events to each of them
 * in list order: draw, release (reset) and resume (edit). List order is the drawing order, so
 * later items appear on top; moveToFront and sortByDistance reorder the list for that reason.
 * setBounds and rotate carry every item's center, rotation angles and Sticker anchor along when
 * the container is resized, rotated or flipped.
 */
package app.talk;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PointF;

import com.evrivio.talking.photos.TalkScreenEdit;

import java.util.ArrayList;
import java.util.Iterator;

// Manages a collection of sprites contained within a parent container (the photo).
public final class ShapeHost extends Layer {
	/**
	 * This is a raw list, and every element is cast to OverlayItem when iterated.
	 */
	public ArrayList items;

	public ShapeHost(float width, float height)
	{
		super(new FloatRect(0.0F, 0.0F, width, height));
		this.items = new ArrayList();
	}

	// Draws the sprite collection, clipped to the container bounds.
	@Override
	public final void draw(Canvas canvas, Context context)
	{
		// The clip keeps any part of a sprite that extends past the photo from being drawn outside
		// it.
		canvas.clipRect(this.bounds.toRect());
		Iterator iterator = this.items.iterator();

		while(iterator.hasNext()) {
			OverlayItem item =  (OverlayItem)iterator.next();
			item.draw(canvas, context);
		}
	}

	// Resets every sprite in the collection.
	@Override
	public final void release()
	{
		Iterator iterator = this.items.iterator();

		while(iterator.hasNext()) {
			OverlayItem item = (OverlayItem)iterator.next();
			item.reset();
		}

	}

	// Attaches an editor reference to every sprite in the collection.
	@Override
	public final void resume(TalkScreenEdit editor)
	{
		Iterator iterator = this.items.iterator();

		while(iterator.hasNext()) {
			OverlayItem item = (OverlayItem)iterator.next();
			item.edit(editor);
		}

	}

	// Scales and moves the sprites so they follow the new container bounds.
	@Override
	public final void setBounds(FloatRect fr)
	{
		ArrayList items = this.items;
		FloatRect old = this.bounds;
		this.bounds = fr;
		// The zoom stays 0 unless both the old and new rects have positive width and height.
		float zoomWidth = 0.0F;
		if(old.getHeight() > 0 && old.getWidth() > 0 && fr.getHeight() > 0 && fr.getWidth() > 0) {
			zoomWidth = fr.getWidth() / old.getWidth();
			float zoomHeight = fr.getHeight() / old.getHeight();
			float screenAspect = fr.getWidth() / fr.getHeight();
			float oldAspect = old.getWidth() / old.getHeight();
			// If the new rect's inverse aspect is closer to the old aspect than its own aspect is,
			// the container is treated as turned a quarter. Width is then paired with the old
			// height. For example, 400x300 to 300x400 gives |0.75-1.333| > |1.333-1.333|, so the
			// zoom is 300/300 = 1 instead of 0.75.
			if(Math.abs(screenAspect - oldAspect) > Math.abs(fr.getHeight() / fr.getWidth() - old.getWidth() / old.getHeight())) {
				zoomWidth = fr.getWidth() / old.getHeight();
				zoomHeight = fr.getHeight() / old.getWidth();
			}

			// The smaller factor is used for a uniform scale. For example, 400x300 to 800x450
			// gives zoomWidth 2 and zoomHeight 1.5, so 1.5 is used.
			if(!(zoomWidth < zoomHeight)) {
				zoomWidth = zoomHeight;
			}
		}

		// The offset is the new center minus the old center times the zoom. Each item's center and
		// each Sticker anchor are shifted by it after rescale.
		float xOff = fr.getCenterX() - old.getCenterX() * zoomWidth;
		float yOff = fr.getCenterY() - old.getCenterY() * zoomWidth;
		if(items.size() != 0) {
			Iterator iterator = items.iterator();

			while(iterator.hasNext()) {
				OverlayItem obj = (OverlayItem) iterator.next();
				obj.rescale(zoomWidth);
				obj.moveTo(obj.bounds.getCenterX() + xOff, obj.bounds.getCenterY() + yOff);
				if(obj instanceof Sticker) {
					Sticker shape = (Sticker)obj;
					shape.anchorX += xOff;
					shape.anchorY += yOff;
				}
			}

		}
	}

	/**
	 * The items after the target shift down one slot and the target goes last, so draw paints it
	 * on top. For example, [A,B,C] with A becomes [B,C,A]. Nothing happens if the item is absent
	 * or already last.
	 */
	public final void moveToFront(OverlayItem item) 	{
		ArrayList items = this.items;
		int last = items.size() - 1;
		int index = items.indexOf(item);
		if(last >= 0 && index >= 0 && last > index) {
			OverlayItem value = (OverlayItem)items.get(index);

			int next;
			for(int i = index ; i < last; i = next) {
				next = i + 1;
				items.set(i, (OverlayItem)items.get(next));
			}

			items.set(last, value);
		}

	}

	public final void rotate(Rotation rotateTo)
	{
		ArrayList items = this.items;
		Rotation rotateFrom = this.rotation;
		this.rotation = rotateTo;
		double currentAngle = rotateTo.degrees;
		double previousAngle = rotateFrom.degrees;
		boolean flipTo = rotateTo.flip;
		// The difference is normalized into 0 to 360. For example, going from 270 to 0 gives -270
		// + 360 = 90.
		float diff = (float)(currentAngle - previousAngle);
		if(diff < 0.0F) {
			diff += 360.0F;
		}

		if(items.size() != 0) {
			float centerX = this.bounds.getCenterX();
			float centerY = this.bounds.getCenterY();
			Iterator iterator = items.iterator();

			while(iterator.hasNext()) {
				OverlayItem obj = (OverlayItem) iterator.next();
				// When the flip flag changes, each item is mirrored. Its angles become 360 minus
				// the angle, and its center x and any Sticker anchor x become the container width
				// minus x.
				if(flipTo != rotateFrom.flip) {
					obj.setRotationZ(360.0F - obj.rotationZ);
					obj.setRotationX(360.0F - obj.rotationX);
					// Image items take the new flip state as their selected flag.
					if(obj instanceof ImageSticker || obj instanceof ImageOverlayItem) {
						obj.selected = flipTo;
					}

					obj.moveTo(this.bounds.getWidth() - obj.bounds.getCenterX(), obj.bounds.getCenterY());
					if(obj instanceof Sticker) {
						Sticker shape = (Sticker)obj;
						shape.anchorX = this.bounds.getWidth() - shape.anchorX;
					}
				}

				float degrees;
				// A quarter turn swaps rotationY and rotationZ with a sign change. At 90, Y takes
				// -Z and Z takes the old Y; at 270 it is the reverse. Other differences leave both
				// unchanged.
				if(diff == 90.0F) {
					degrees = obj.rotationY;
					obj.setRotationY(-obj.rotationZ);
					obj.setRotationZ(degrees);
				}

				if(diff == 270.0F) {
					degrees = obj.rotationY;
					obj.setRotationY(obj.rotationZ);
					obj.setRotationZ(-degrees);
				}

				// The center, and below it any Sticker anchor, is rotated by diff about the
				// container center, and diff is added to rotationX.
				PointF pf = PhotoUtils.rotatePoint(obj.bounds.getCenterX(), obj.bounds.getCenterY(), centerX, centerY, diff);
				obj.moveTo(pf.x, pf.y);
				obj.setRotationX(obj.rotationX + diff);
				if(obj instanceof Sticker) {
					Sticker shape = (Sticker)obj;
					pf = PhotoUtils.rotatePoint(shape.anchorX, shape.anchorY, centerX, centerY, diff);
					shape.anchorX = pf.x;
					shape.anchorY = pf.y;
				}
			}
		}

	}

	// Counts the items that are instances of the given class.
	public final int countInstances(Class instance)
	{
		ArrayList items = this.items;
		int instances = 0;
		Iterator iterator = items.iterator();

		while(iterator.hasNext()) {
			OverlayItem obj = (OverlayItem) iterator.next();
			// isInstance also counts subclasses of the given class.
			if(instance.isInstance(obj)) {
				++instances;
			}
		}

		return instances;
	}

	// Sorts text stickers among themselves, and frame layers among themselves, by distance.
	public final void sortByDistance()
	{
		ArrayList items = this.items;
		if(items.size() > 1) {
			for (int j = 0; j < (items.size() - 1); ++j) {
				for (int i = j + 1; i < items.size(); ++i) {
					OverlayItem item1 = (OverlayItem) items.get(j);
					OverlayItem item2 = (OverlayItem) items.get(i);
					// Only pairs of the same kind are compared and swapped, so items of other
					// types never move. Stickers and frames each end up nearest-first by their
					// distance to the container's top-left corner.
					if ((item1 instanceof TextSticker && item2 instanceof TextSticker) ||
							(item1 instanceof FrameLayer && item2 instanceof FrameLayer)) {
						double distance1 = item1.distanceTo(this.bounds.left, this.bounds.top);
						double distance2 = item2.distanceTo(this.bounds.left, this.bounds.top);
						if (distance2 < distance1) {
							items.set(i, item1);
							items.set(j, item2);
						}
					}
				}
			}

		}
	}

	public ShapeHost(FloatRect rect)
	{
		super(rect);
	}
}
