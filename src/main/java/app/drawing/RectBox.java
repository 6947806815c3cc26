/*
 * Mutable x and y position paired with a RectF of bounds.
 */
package app.drawing;

import android.graphics.RectF;

public final class RectBox {
    public float posX;
    public float posY;
    public RectF bounds;
}
