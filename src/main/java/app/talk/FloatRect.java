/*
 * Immutable float rectangle stored as its four edges; width, height and centre are derived from
 * them, and it converts to Android Rect and RectF.
 */
package app.talk;

import android.graphics.Rect;
import android.graphics.RectF;

import java.io.Serializable;

public final class FloatRect implements Serializable {
    public final float left;
    public final float top;
    public final float right;
    public final float bottom;

    public final float getCenterX() {
        // Adds half the width to left, so left 10 and right 30 give a centre of 20.
        return (right - left) / 2f + left;
    }
    public final float getCenterY() {
        return (bottom - top) / 2f + top;
    }
    public final float getWidth() {
        return right - left;
    }
    public final float getHeight() {
        return bottom - top;
    }

    public final Rect toRect() {
        // The casts truncate toward zero, so 2.7 becomes 2 and -2.7 becomes -2.
        return new Rect((int) left, (int) top, (int) right, (int) bottom);
    }

    public final RectF toRectF() {
        return new RectF(left, top, right, bottom);
    }

    @Override
    public final String toString() {
        return "Width: " + (right - left) + "; Height:" + (bottom - top) +
                "; Left: " + left + "; Top:" + top + "; Right: " + right + "; Bottom:" + bottom;
    }

    public FloatRect(float left, float top, float right, float bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    public FloatRect(float width, float height) {
        this(0f, 0f, width, height);
    }

    public FloatRect(float x, float y, float width, float height, int centerSign) {
        // Centred form: x 10, y 20, width 4 and height 6 give edges 8, 17, 12 and 23.
        this(x - width / 2f, y - height / 2f, x + width / 2f, y + height / 2f);
    }

    public FloatRect(RectF r) {
        // Each edge is rounded to the nearest whole number, so 1.5 becomes 2.
        this(Math.round(r.left), Math.round(r.top), Math.round(r.right), Math.round(r.bottom));
    }
}
