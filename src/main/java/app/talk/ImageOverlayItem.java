/*
 * Overlay item that draws one SVG icon chosen by index. The drawable is loaded lazily in edit and
 * reloaded whenever index differs from the index last loaded. draw tilts the item in 3D around its
 * centre before rendering, while getWidth and setScale convert between the item's size and a scale
 * value using the icon's aspect ratio and the page's shorter side.
 */
package app.talk;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;

import app.drawing.SvgDrawable;

public final class ImageOverlayItem extends BaseOverlayItem {
    public int index;
    /**
     * Transient, so it is not serialized; edit rebuilds it after reset or deserialization leaves
     * it null.
     */
    public transient SvgDrawable drawable;
    public int cachedIndex;

    @Override
    public final void reset() {
        if (drawable != null) {
            drawable = null;
        }
    }

    @Override
    public final void draw(Canvas canvas, Context context) {
        // Makes the drawable match the current index before bounds are set on it.
        edit(context);
        final int ox = Math.round(0f);
        final int oy = Math.round(0f);
        drawable.setBounds((int) bounds.left + ox, (int) bounds.top + oy, (int) bounds.right + ox, (int) bounds.bottom + oy);
        drawable.alpha = alpha;
        final Matrix mat = new Matrix();
        final float x = bounds.getCenterX();
        final float y = bounds.getCenterY();
        final Camera c = new Camera();
        // Camera turns rotationY about the x axis and rotationZ about the y axis; translating to
        // the centre and back makes the tilt pivot there.
        c.rotateX(rotationY);
        c.rotateY(rotationZ);
        c.getMatrix(mat);
        canvas.save();
        canvas.translate(x, y);
        canvas.concat(mat);
        canvas.translate(-x, -y);
        drawable.renderToCanvas(canvas, rotationX, selected);
        canvas.restore();
    }

    @Override
    public final float getWidth() {
        final FloatRect globalBounds = page.bounds;
        // Example: width 340, ratio 1 and an 800 by 1000 page give sv 0.425 and a result of 0.5;
        // an empty page leaves sv at 0 and returns about -0.067.
        final float pw = Math.max(bounds.getWidth() / PhotoUtils.svgIcons[index].ratio, 0f);
        final float gw = Math.min(globalBounds.getWidth(), globalBounds.getHeight());
        float sv = 0f;
        if (gw > 0) {
            sv = pw / gw;
        }
        return (sv - .05f) / .75f;
    }

    @Override
    public final float getHeight() {
        return .8f;
    }

    @Override
    public final float getDepth() {
        return .05f;
    }

    @Override
    public final void setScale(float s) {
        final float h = PhotoUtils.lerpToShapeSize(s, .05f, .8f, page.bounds);
        // The new width is h times the ratio and the height h divided by it, both truncated to
        // int, around the unchanged centre.
        bounds = new FloatRect(bounds.getCenterX(), bounds.getCenterY(), (int) (h * PhotoUtils.svgIcons[index].ratio), (int) (h / PhotoUtils.svgIcons[index].ratio), 0);
    }

    @Override
    public final void edit(Context ctx) {
        if (drawable != null && (cachedIndex == index))
            return;
        drawable = PhotoUtils.loadSvgDrawable(ctx, index);
        cachedIndex = index;
    }

    public ImageOverlayItem(ShapeHost parent, FloatRect bounds) {
        super(parent, bounds);
    }
}
