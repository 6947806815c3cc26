package app.talk;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PointF;

import java.io.Serializable;

/**
 * Base for items drawn on a ShapeHost. The rotation setters keep angles within 0..360.
 * Constructing an item adds it to the parent's list, so parent must not be null.
 */
public abstract class OverlayItem implements Serializable {
    public int alpha;
    public FloatRect bounds;
    public ShapeHost page;
    public float rotationX;
    public float rotationY;
    public float rotationZ;
    public boolean selected;

    public OverlayItem(final ShapeHost parent, final FloatRect bounds) {
        this.page = parent;
        this.bounds = bounds;
        this.alpha = 255;
        this.setRotationX(0.0f);
        this.setRotationY(0.0f);
        this.setRotationZ(0.0f);
        this.selected = false;
        // Registered before any subclass constructor body runs, so the host list can hold a partly
        // built item.
        parent.items.add(this);
    }

    /**
     * Euclidean distance from the bounds centre to (n, n2). For example, offsets of 3 and 4 give
     * 5.
     */
    public final double distanceTo(final float n, final float n2) {
        return Math.sqrt(Math.pow(this.bounds.getCenterX() - n, 2.0) + Math.pow(this.bounds.getCenterY() - n2, 2.0));
    }

    /**
     * Keeps the rotated item's bounding box inside the host bounds. The box may overhang each side
     * by fraction n of its own size; width 100 with n 0.04 allows 4 units.
     */
    public void clampToBounds(final float n) {
        final ShapeHost page = this.page;
        final FloatRect bounds = page.bounds;
        final FloatRect bounds2 = this.bounds;
        final float n2 = this.rotationX;
        final float left = bounds2.left;
        final float top = bounds2.top;
        // All four corners are rotated by rotationX, and their axis-aligned extent is then taken
        // below.
        final PointF[] corners = { PhotoUtils.rotatePointAround(left, top, n2, bounds2), PhotoUtils.rotatePointAround(bounds2.right, top, n2, bounds2), PhotoUtils.rotatePointAround(left, bounds2.bottom, n2, bounds2), PhotoUtils.rotatePointAround(bounds2.right, bounds2.bottom, n2, bounds2) };
        float min = corners[0].x;
        float min2 = corners[0].y;
        float max = min;
        float max2 = min2;
        for (int i = 1; i < 4; ++i) {
            final PointF pointF = corners[i];
            if (pointF.x < min) {
                min = pointF.x;
            }
            if (pointF.y < min2) {
                min2 = pointF.y;
            }
            if (pointF.x > max) {
                max = pointF.x;
            }
            if (pointF.y > max2) {
                max2 = pointF.y;
            }
        }
        // n5 and n8 are the rotated box centre, and n4 and n7 are its half extents.
        float n3 = max - min;
        final float n4 = n3 / 2.0f;
        float n5 = min + n4;
        float n6 = max2 - min2;
        final float n7 = n6 / 2.0f;
        float n9;
        final float n8 = n9 = min2 + n7;
        final float n10 = n3 * n;
        final float n11 = n6 * n;
        final float left2 = bounds.left;
        final float bottom = bounds.bottom;
        final float top2 = bounds.top;
        final float right = bounds.right;
        if (n5 < left2 + n4 - n10) {
            n5 = left2 + n4 - n10;
        }
        float n12;
        // Applied after the left clamp. When the box exceeds the host width plus overhang, the
        // right limit wins; the same holds for bottom over top.
        if ((n12 = n5) > right - n4 + n10) {
            n12 = right - n4 + n10;
        }
        if (n8 < top2 + n7 - n11) {
            n9 = top2 + n7 - n11;
        }
        float n13;
        if ((n13 = n9) > bottom - n7 + n11) {
            n13 = bottom - n7 + n11;
        }
        // Passes the clamped centre but keeps the item's unrotated width and height.
        this.bounds = new FloatRect(n12, n13, this.bounds.getWidth(), this.bounds.getHeight(), 0);
    }

    /**
     * Undoes the rotation by turning the point through -rotationX, then tests the unrotated box.
     * Points on an edge do not count.
     */
    public boolean containsPoint(final float n, final float n2) {
        final FloatRect bounds = this.bounds;
        final PointF rotatePointAround = PhotoUtils.rotatePointAround(n, n2, -this.rotationX, bounds);
        final float x = rotatePointAround.x;
        final float y = rotatePointAround.y;
        return bounds.left < x && bounds.right > x && bounds.top < y && bounds.bottom > y;
    }

    public abstract void draw(final Canvas p0, final Context p1);

    public abstract void edit(final Context p0);

    public abstract float getDepth();

    public abstract float getHeight();

    public abstract float getWidth();

    public boolean hitTest(final float n, final float n2, final float n3) {
        return false;
    }

    /**
     * Pushes this item and overlayItem apart when their boxes overlap by more than a margin. n 0
     * moves both by half, 1 moves only this, and 2 moves only the other. Any other n moves
     * neither, but both are still reclamped.
     */
    public final void separateFrom(final OverlayItem overlayItem, final int n) {
        final float n2 = PhotoUtils.scaleByMinSide(this.page.bounds, 0.0f);
        // Overlap on x is half the summed widths minus the centre distance. Widths 100 and 60 with
        // centres 50 apart give 30.
        float n3 = (overlayItem.bounds.getWidth() + this.bounds.getWidth()) / 2.0f - Math.abs(overlayItem.bounds.getCenterX() - this.bounds.getCenterX());
        if (n3 < 0.0f) {
            n3 = 0.0f;
        }
        // The margin is subtracted after the zero clamp, so small overlaps end at or below zero
        // and are ignored.
        n3 -= n2;
        float n4 = (overlayItem.bounds.getHeight() + this.bounds.getHeight()) / 2.0f - Math.abs(overlayItem.bounds.getCenterY() - this.bounds.getCenterY());
        if (n4 < 0.0f) {
            n4 = 0.0f;
        }
        n4 -= n2;
        // Acts only when the boxes overlap on both axes.
        if (n3 > 0.0f && n4 > 0.0f) {
            float n5;
            float n6;
            // The full push goes along the smaller overlap, and the other axis gets overlap
            // squared over the larger one. Overlaps 10 and 40 give 10 on x and 2.5 on y.
            if (n3 < n4) {
                // The sign follows other minus this. Equal centres give signum 0, so nothing moves
                // on that axis.
                n5 = Math.signum(overlayItem.bounds.getCenterX() - this.bounds.getCenterX()) * n3;
                n6 = Math.signum(overlayItem.bounds.getCenterY() - this.bounds.getCenterY()) * n3 * n3 / n4;
            }
            else {
                n5 = Math.signum(overlayItem.bounds.getCenterX() - this.bounds.getCenterX()) * n4 * n4 / n3;
                n6 = Math.signum(overlayItem.bounds.getCenterY() - this.bounds.getCenterY()) * n4;
            }
            float centerX = this.bounds.getCenterX();
            float centerY = this.bounds.getCenterY();
            float n7 = overlayItem.bounds.getCenterX();
            float n8 = overlayItem.bounds.getCenterY();
            if (n == 0) {
                // Moves are rounded to whole units, and Math.round rounds halves up. A push of 5
                // moves each item by 3, while -5 gives -2.
                centerX -= Math.round(n5 / 2.0f);
                centerY -= Math.round(n6 / 2.0f);
                n7 += Math.round(n5 / 2.0f);
                n8 += Math.round(n6 / 2.0f);
            }
            else if (n == 1) {
                centerX -= Math.round(n5);
                centerY -= Math.round(n6);
            }
            else if (n == 2) {
                n7 += Math.round(n5);
                n8 += Math.round(n6);
            }
            this.bounds = new FloatRect(centerX, centerY, this.bounds.getWidth(), this.bounds.getHeight(), 0);
            // Both items are reclamped with 4% overhang, which can bring back some overlap.
            this.clampToBounds(0.04f);
            overlayItem.bounds = new FloatRect(n7, n8, overlayItem.bounds.getWidth(), overlayItem.bounds.getHeight(), 0);
            overlayItem.clampToBounds(0.04f);
        }
    }

    public abstract void reset();

    public abstract void setScale(final float p0);

    /**
     * Each edge is scaled and rounded. Left 10.4 at n 2 gives 20.8, stored as 21.
     */
    public void rescale(final float n) {
        this.bounds = new FloatRect(Math.round(this.bounds.left * n), Math.round(this.bounds.top * n), Math.round(this.bounds.right * n), Math.round(this.bounds.bottom * n));
    }

    /**
     * Java % keeps the dividend's sign, hence the +360 for negatives. -80 gives 280 and 370 gives
     * 10, while an exact negative multiple of 360 gives 360.
     */
    public final void setRotationY(final float rotationY) {
        final float n = rotationY % 360.0f;
        float n2;
        if (rotationY >= 0.0f) {
            n2 = n;
        }
        else {
            n2 = n + 360.0f;
        }
        this.rotationY = n2;
    }

    public final void setRotationZ(final float rotationZ) {
        final float n = rotationZ % 360.0f;
        float n2;
        if (rotationZ >= 0.0f) {
            n2 = n;
        }
        else {
            n2 = n + 360.0f;
        }
        this.rotationZ = n2;
    }

    /**
     * Same wrapping as Y and Z. rotationX is the angle clampToBounds and containsPoint use.
     */
    public final void setRotationX(final float rotationX) {
        this.rotationX = rotationX % 360.0f;
        if (rotationX < 0.0f) {
            this.rotationX += 360.0f;
        }
    }

    /**
     * Same Bounds constructor form that separateFrom fills with centre coordinates, keeping the
     * current width and height.
     */
    public final void moveTo(final float n, final float n2) {
        this.bounds = new FloatRect(n, n2, this.bounds.getWidth(), this.bounds.getHeight(), 0);
    }
}
