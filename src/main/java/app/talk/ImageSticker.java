/*
 * A sticker drawn from the SVG icon picked by frameIndex. edit loads the drawable lazily and keeps
 * it until frameIndex changes, and reset drops it so the next draw reloads it. Sizes come from the
 * shared scale mapping, split into width and height by the icon's aspect ratio.
 */
package app.talk;

import android.content.Context;
import android.graphics.Canvas;

import app.drawing.SvgDrawable;

public final class ImageSticker extends Sticker {
    public int frameIndex, cachedFrame;
    public transient SvgDrawable drawable;
    public ImageSticker(ShapeHost host, int id, float xOffset, float yOffset, FloatRect size) {
        super(host, id, xOffset, yOffset, size);
    }
    @Override public final void draw(Canvas canvas, Context context) {
        super.draw(canvas, context);
        edit(context);

        // icons carry no offset
        int svgLeftOffset = Math.round(0.0F);
        int svgTopOffset = Math.round(0.0F);

        drawable.setBounds((int)(getBounds().left + svgLeftOffset), (int)(getBounds().top + svgTopOffset),
                (int)(getBounds().right + svgLeftOffset), (int)(getBounds().bottom + svgTopOffset));

        drawable.renderToCanvas(canvas, rotationX, selected);
    }
    @Override public final float getHeight() { return 0.8f; }
    @Override public final float getDepth() { return 0.05f; }
    @Override public final void reset() {
        if (null != drawable) { drawable = null; }
    }

    @Override public final void edit(Context context) {
        // cachedFrame records which icon the drawable holds, and a mismatch with frameIndex forces
        // a reload.
        if (null != drawable && cachedFrame == frameIndex) { return; }
        drawable = PhotoUtils.loadSvgDrawable(context, frameIndex);
        cachedFrame = frameIndex;
    }

    @Override public final void setScale(float scale) {
        float width = PhotoUtils.lerpToShapeSize(scale, getDepth(), getHeight(), page.bounds);
        // With ratio 2 and a width of 100, w is 200 and h is 50.
        int w = (int) (PhotoUtils.svgIcons[frameIndex].ratio * width), h = (int) (width / PhotoUtils.svgIcons[frameIndex].ratio);
        bounds = new FloatRect(bounds.getCenterX(), bounds.getCenterY(), w, h, 0);
    }

    /**
     * Undoes the ratio applied in setScale, giving back the unscaled size up to int truncation.
     */
    @Override public final float getValue() { return bounds.getWidth() / PhotoUtils.svgIcons[frameIndex].ratio; }
}
