/*
 * Models movable, rotatable items drawn on a ShapeHost page, with placement kept as a FloatRect
 * plus three angles and an alpha. Subclasses supply drawing, editing, sizing and scaling. The base
 * class adds geometry: hit testing against the rotated box, clamping the rotated box inside the
 * host, and pushing two overlapping items apart. separateFrom calls clampToBounds afterwards so a
 * push stays near the host. A constructed item registers itself in its host's items list.
 */
package app.talk;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PointF;

import java.io.Serializable;

public abstract class OverlayItem implements Serializable {
    public int alpha;
    public FloatRect bounds;
    public ShapeHost page;
    public float rotationX;
    public float rotationY;
    public float rotationZ;
    public boolean selected;

    /**
     * Construction has a side effect: the new item is appended to parent.items, so parent must be
     * non-null and creating an item puts it on the page. Alpha starts fully opaque at 255.
     */
    public OverlayItem(final ShapeHost parent, final FloatRect bounds) {
        this.page = parent;
        this.bounds = bounds;
        this.alpha = 255;
        this.setRotationX(0.0f);
        this.setRotationY(0.0f);
        this.setRotationZ(0.0f);
        this.selected = false;
        parent.items.add(this);
    }

    /**
     * Euclidean distance from the bounds centre to (x, y). For example, offsets of 3 and 4 give
     * 5.
     */
    public final double distanceTo(final float x, final float y) {
        return Math.sqrt(Math.pow(this.bounds.getCenterX() - x, 2.0) + Math.pow(this.bounds.getCenterY() - y, 2.0));
    }

    /**
     * Keeps the rotated item's bounding box inside the host bounds. The box may overhang each side
     * by fraction overhang of its own size; width 100 with overhang 0.04 allows 4 units.
     */
    public void clampToBounds(final float overhang) {
        final ShapeHost page = this.page;
        final FloatRect bounds = page.bounds;
        final FloatRect bounds2 = this.bounds;
        // Only rotationX serves as the in-plane angle here. Each corner of the unrotated box is
        // rotated, and the axis-aligned box around the four results is measured.
        final float angle = this.rotationX;
        final float left = bounds2.left;
        final float top = bounds2.top;
        final PointF[] corners = { PhotoUtils.rotatePointAround(left, top, angle, bounds2), PhotoUtils.rotatePointAround(bounds2.right, top, angle, bounds2), PhotoUtils.rotatePointAround(left, bounds2.bottom, angle, bounds2), PhotoUtils.rotatePointAround(bounds2.right, bounds2.bottom, angle, bounds2) };
        float minX = corners[0].x;
        float minY = corners[0].y;
        float maxX = minX;
        float maxY = minY;
        for (int i = 1; i < 4; ++i) {
            final PointF pointF = corners[i];
            if (pointF.x < minX) {
                minX = pointF.x;
            }
            if (pointF.y < minY) {
                minY = pointF.y;
            }
            if (pointF.x > maxX) {
                maxX = pointF.x;
            }
            if (pointF.y > maxY) {
                maxY = pointF.y;
            }
        }
        // centerX and centerY are the rotated box centre, and halfWidth and halfHeight are its half
        // extents.
        float boxWidth = maxX - minX;
        final float halfWidth = boxWidth / 2.0f;
        float centerX = minX + halfWidth;
        float boxHeight = maxY - minY;
        final float halfHeight = boxHeight / 2.0f;
        float clampedY;
        final float centerY = clampedY = minY + halfHeight;
        final float overhangX = boxWidth * overhang;
        final float overhangY = boxHeight * overhang;
        final float left2 = bounds.left;
        final float bottom = bounds.bottom;
        final float top2 = bounds.top;
        final float right = bounds.right;
        // Each axis is clamped at the low edge first, then the high edge. If the box is wider than
        // the host plus both overhangs, the high-edge clamp wins. For example, host 0..500, box
        // width 100 and overhang 0.04 give a centre range of 46 to 454.
        if (centerX < left2 + halfWidth - overhangX) {
            centerX = left2 + halfWidth - overhangX;
        }
        float newCenterX;
        if ((newCenterX = centerX) > right - halfWidth + overhangX) {
            newCenterX = right - halfWidth + overhangX;
        }
        if (centerY < top2 + halfHeight - overhangY) {
            clampedY = top2 + halfHeight - overhangY;
        }
        float newCenterY;
        if ((newCenterY = clampedY) > bottom - halfHeight + overhangY) {
            newCenterY = bottom - halfHeight + overhangY;
        }
        this.bounds = new FloatRect(newCenterX, newCenterY, this.bounds.getWidth(), this.bounds.getHeight(), 0);
    }

    public boolean containsPoint(final float pointX, final float pointY) {
        final FloatRect bounds = this.bounds;
        // The point is rotated by the opposite angle into the item's unrotated frame and tested
        // against the plain bounds. The inequalities are strict, so a point exactly on an edge
        // counts as outside.
        final PointF rotatePointAround = PhotoUtils.rotatePointAround(pointX, pointY, -this.rotationX, bounds);
        final float x = rotatePointAround.x;
        final float y = rotatePointAround.y;
        return bounds.left < x && bounds.right > x && bounds.top < y && bounds.bottom > y;
    }

    public abstract void draw(final Canvas canvas, final Context context);

    public abstract void edit(final Context context);

    public abstract float getDepth();

    public abstract float getHeight();

    public abstract float getWidth();

    /**
     * The base version reports no hit for every input.
     */
    public boolean hitTest(final float n, final float n2, final float n3) {
        return false;
    }

    /**
     * Pushes this item and overlayItem apart when their boxes overlap by more than a margin. mode 0
     * moves both by half, 1 moves only this, and 2 moves only the other. Any other mode moves
     * neither, but both are still reclamped.
     */
    public final void separateFrom(final OverlayItem overlayItem, final int mode) {
        // The margin is subtracted from each overlap, so items must overlap by more than it on
        // both axes before anything moves.
        final float margin = PhotoUtils.scaleByMinSide(this.page.bounds, 0.0f);
        // Overlap on each axis is the sum of the half sizes minus the centre distance. Widths 100
        // and 60 with centres 50 apart overlap by 30.
        float overlapX = (overlayItem.bounds.getWidth() + this.bounds.getWidth()) / 2.0f - Math.abs(overlayItem.bounds.getCenterX() - this.bounds.getCenterX());
        if (overlapX < 0.0f) {
            overlapX = 0.0f;
        }
        overlapX -= margin;
        float overlapY = (overlayItem.bounds.getHeight() + this.bounds.getHeight()) / 2.0f - Math.abs(overlayItem.bounds.getCenterY() - this.bounds.getCenterY());
        if (overlapY < 0.0f) {
            overlapY = 0.0f;
        }
        overlapY -= margin;
        if (overlapX > 0.0f && overlapY > 0.0f) {
            float shiftX;
            float shiftY;
            // The smaller overlap is resolved fully, and the other axis moves by small squared
            // over large. With overlapX 4 and overlapY 8, shiftX is 4 and shiftY is 2. signum
            // gives the direction toward the other item, and equal centres on an axis give no
            // movement there.
            if (overlapX < overlapY) {
                shiftX = Math.signum(overlayItem.bounds.getCenterX() - this.bounds.getCenterX()) * overlapX;
                shiftY = Math.signum(overlayItem.bounds.getCenterY() - this.bounds.getCenterY()) * overlapX * overlapX / overlapY;
            }
            else {
                shiftX = Math.signum(overlayItem.bounds.getCenterX() - this.bounds.getCenterX()) * overlapY * overlapY / overlapX;
                shiftY = Math.signum(overlayItem.bounds.getCenterY() - this.bounds.getCenterY()) * overlapY;
            }
            float centerX = this.bounds.getCenterX();
            float centerY = this.bounds.getCenterY();
            float otherX = overlayItem.bounds.getCenterX();
            float otherY = overlayItem.bounds.getCenterY();
            // The shift points toward the other item, so this item subtracts it and the other adds
            // it. Mode 0 rounds each half: a shift of 5 moves each item by 3.
            if (mode == 0) {
                centerX -= Math.round(shiftX / 2.0f);
                centerY -= Math.round(shiftY / 2.0f);
                otherX += Math.round(shiftX / 2.0f);
                otherY += Math.round(shiftY / 2.0f);
            }
            else if (mode == 1) {
                centerX -= Math.round(shiftX);
                centerY -= Math.round(shiftY);
            }
            else if (mode == 2) {
                otherX += Math.round(shiftX);
                otherY += Math.round(shiftY);
            }
            // Both items are rebuilt and clamped with a 4% overhang, even when the mode moved only
            // one of them.
            this.bounds = new FloatRect(centerX, centerY, this.bounds.getWidth(), this.bounds.getHeight(), 0);
            this.clampToBounds(0.04f);
            overlayItem.bounds = new FloatRect(otherX, otherY, overlayItem.bounds.getWidth(), overlayItem.bounds.getHeight(), 0);
            overlayItem.clampToBounds(0.04f);
        }
    }

    public abstract void reset();

    public abstract void setScale(final float scale);

    /**
     * Each edge is scaled and rounded. Left 10.4 at factor 2 gives 20.8, stored as 21.
     */
    public void rescale(final float factor) {
        this.bounds = new FloatRect(Math.round(this.bounds.left * factor), Math.round(this.bounds.top * factor), Math.round(this.bounds.right * factor), Math.round(this.bounds.bottom * factor));
    }

    public final void setRotationY(final float rotationY) {
        // Java's % keeps the sign of the dividend, so 360 is added to negative inputs: -30 gives
        // 330 and 400 gives 40. Exact negative multiples of 360 give 360.
        final float wrapped = rotationY % 360.0f;
        float normalized;
        if (rotationY >= 0.0f) {
            normalized = wrapped;
        }
        else {
            normalized = wrapped + 360.0f;
        }
        this.rotationY = normalized;
    }

    public final void setRotationZ(final float rotationZ) {
        final float wrapped = rotationZ % 360.0f;
        float normalized;
        if (rotationZ >= 0.0f) {
            normalized = wrapped;
        }
        else {
            normalized = wrapped + 360.0f;
        }
        this.rotationZ = normalized;
    }

    public final void setRotationX(final float rotationX) {
        this.rotationX = rotationX % 360.0f;
        if (rotationX < 0.0f) {
            this.rotationX += 360.0f;
        }
    }

    public final void moveTo(final float x, final float y) {
        this.bounds = new FloatRect(x, y, this.bounds.getWidth(), this.bounds.getHeight(), 0);
    }
}
