/*
 * Overlay item that draws nothing, ignores touches and resets and edits to nothing. Its size is
 * set from a 0 to 1 value and read back the same way. setScale maps the value between 0.05 and 0.5
 * of the page and stores a rectangle with a 0.667 aspect factor; getWidth undoes both.
 */
package app.talk;

import android.content.Context;
import android.graphics.Canvas;

public final class FrameLayer extends OverlayItem {
    @Override
    public final void draw(Canvas pCanvas, Context context) {
    }

    @Override
    public final float getWidth() {
        FloatRect parentBounds = page.bounds;

        // Multiplying by 0.667 undoes the division by 0.667 in setScale; a negative width is
        // clamped to 0.
        float paperWidth = Math.max(bounds.getWidth() * 0.667f, 0f);
        float pageMinSize = Math.min(parentBounds.getWidth(), parentBounds.getHeight());
        // A page with no area would divide by zero, so the value becomes 0 instead.
        if (pageMinSize > 0) {
            paperWidth /= pageMinSize;
        } else {
            paperWidth = 0;
        }

        //Mirror bounds from setScale to retrieve intensity value from given width.
        paperWidth = paperWidth - 0.5f * 0.1f;
        // Maps back from the 0.05 to 0.5 range: a 300-wide frame on a 600 by 800 page gives
        // 300*0.667/600 = 0.3335, then (0.3335-0.05)/0.45 is about 0.63.
        paperWidth = paperWidth / (0.5f - 0.05f);

        return paperWidth;
    }

    @Override
    public final float getHeight() {
        // Same upper limit that setScale passes to lerpToShapeSize.
        return 0.5f;
    }

    @Override
    public final float getDepth() {
        // Same lower limit that setScale passes to lerpToShapeSize.
        return 0.05f;
    }

    @Override
    public final void reset() {
    }

    @Override
    public final boolean containsPoint(float pNX, float pNY) {
        return false;
    }

    @Override
    public final void edit(Context context) {
    }

    @Override
    public final void setScale(float p) {
        float lerpScale = PhotoUtils.lerpToShapeSize(p, 0.05f, 0.5f, page.bounds);
        // The width and height are cast to int, so fractions are lost and getWidth returns only an
        // approximation of p.
        bounds = new FloatRect(bounds.getCenterX(), bounds.getCenterY(), (int) (lerpScale / 0.667f), (int) (lerpScale * 0.667f), 0);
    }

    public FrameLayer(ShapeHost parent, FloatRect absoluteBounds) {
        super(parent, absoluteBounds);
    }
}
