/*
 * Immutable holder for four padding values, a gravity, and a width and height. The constructor
 * sets all of them once, and they are read through public final fields.
 */
package app.drawing;

public final class PaintAttributes {
    public final int paddingLeft;
    public final int paddingTop;
    public final int paddingRight;
    public final int paddingBottom;

    public final int gravity;

    public final int width;
    public final int height;

    public PaintAttributes(int paddingLeft, int paddingTop,
            int paddingRight, int paddingBottom, int gravity, int width, int height) {
        this.paddingLeft = paddingLeft;
        this.paddingTop = paddingTop;
        this.paddingRight = paddingRight;
        this.paddingBottom = paddingBottom;
        this.gravity = gravity;
        this.width = width;
        this.height = height;

    }
}
