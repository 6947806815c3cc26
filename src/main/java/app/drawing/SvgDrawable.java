/*
 * Drawable that shows an SvgHandler picture. Each draw renders the picture into a new ARGB bitmap
 * sized to the drawable's bounds and scaled to fill them. It then draws that bitmap onto the
 * target canvas with optional mirroring and rotation about its centre, using the current alpha.
 * Intrinsic size is the picture's rounded width and height, and color filters are ignored.
 */
package app.drawing;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public final class SvgDrawable extends Drawable {
    public final float intrinsicWidth;
    public final float intrinsicHeight;
    public final SvgHandler source;
    public Bitmap cachedBitmap = null;
    public int alpha;

    /**
     * Alpha starts fully opaque at 255. The intrinsic size is fixed here, while renderToCanvas
     * reads the picture size anew on every draw.
     */
    public SvgDrawable(SvgHandler picture) {
        this.alpha = 255;
        source = picture;
        intrinsicWidth = Math.round(picture.width);
        intrinsicHeight = Math.round(picture.height);
        alpha = 255;
    }

    public final void setColorFilter(ColorFilter colorFilter) {
    }

    public final void renderToCanvas(Canvas c, float degrees, boolean flip) {
        final Rect bounds = getBounds();

        // Empty bounds, or a picture whose size rounds to zero or less, draw nothing. This also
        // keeps createBitmap away from a zero size and the scale away from a division by zero.
        if (bounds.width() <= 0 || bounds.height() <= 0) {
            return;
        }

        final float intrinsicWidth = Math.round(source.width);
        final float intrinsicHeight = Math.round(source.height);

        if (intrinsicWidth <= 0 || intrinsicHeight <= 0) {
            return;
        }

        // Scaling is non-uniform: bounds of 200x100 with a 50x50 picture give scales of 4 and 2.
        final float scaleToFitX = bounds.width() / intrinsicWidth;
        final float scaleToFitY = bounds.height() / intrinsicHeight;

        // The bitmap is dropped at the end, so nothing is held between draws. Only a software
        // canvas recycles it at once: a hardware canvas renders it later.
        cachedBitmap = Bitmap.createBitmap(bounds.width(), bounds.height(),
                Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(cachedBitmap);

        canvas.scale(scaleToFitX, scaleToFitY);

        source.render(canvas, null, false);

        final Matrix m = new Matrix();

        final float cx = bounds.width() / 2f;
        final float cy = bounds.height() / 2f;

        // Mirroring and rotation are applied about the bitmap's centre, before the translation
        // moves the bitmap to the bounds' top-left corner.
        if (flip) {
            m.postScale(-1f, 1f, cx, cy);
        }

        if (degrees != 0f) {
            m.postRotate(degrees, cx, cy);
        }

        m.postTranslate(bounds.left + bounds.width() * 0.0f, bounds.top + bounds.height() * 0.0f);

        final Paint paint = new Paint();

        paint.setFilterBitmap(true);

        paint.setAlpha(alpha);

        c.drawBitmap(cachedBitmap, m, paint);

        if (!c.isHardwareAccelerated()) {
            cachedBitmap.recycle();
        }

        cachedBitmap = null;
    }

    @Override
    public final int getIntrinsicHeight() {
        return (int) intrinsicHeight;
    }

    @Override
    public final int getIntrinsicWidth() {
        return (int) intrinsicWidth;
    }

    @Override
    public final int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public final void setAlpha(int alpha) {
        this.alpha = alpha;

    }

    @Override
    public final int getAlpha() {
        return alpha;
    }

    @Override
    public final void draw(Canvas c) {
        renderToCanvas(c, 0f, false);
    }
}
