/*
 * Draws an editable text overlay onto a page canvas, sizing the text to fit its box and applying
 * one of several paint effects chosen by effectType. buildLayout lays the text out at the current
 * size and resizes bounds around it, clamped to the page. draw then repeatedly relays the text,
 * nudging textSize until the layout height fits bounds, and caches the box size so later draws
 * skip this search. Each visible pass goes through drawLayout, which applies the item's 3D
 * rotation and mirror flag. applyFont sets typeface, which both layout paths use.
 */
package app.talk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Camera;
import android.graphics.Color;
import android.graphics.Canvas;
import android.graphics.DiscretePathEffect;
import android.graphics.EmbossMaskFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import com.evrivio.talking.photos.R;

public final class TextLayer extends BaseOverlayItem {

    /**
     * Lower and upper limits of the scale range; getDepth and getHeight return them and setScale
     * passes them to PhotoUtils.lerpToShapeSize.
     */
    private static final float BOUNDS_SCALE_MIN = 0.05f;
    private static final float BOUNDS_SCALE_MAX = 0.9f;

    public String text; // NonNull

    /**
     * Marked transient, so Java serialization skips it; applyFont sets it again from a font index,
     * and a null value leaves the paint on its default font.
     */
    public transient Typeface typeface; // Nullable
    public int fontIndex; // Index of the selected font
    /**
     * One more than the case numbers in draw's switches; for example, value 4 selects case 3.
     * Value 6 also skips the separate stroke pass.
     */
    public int effectType;
    /**
     * A fraction of textSize: stroke width is textSize times this, and the emboss, blur and
     * background-padding sizes scale with it too.
     */
    public float strokeFactor;
    /**
     * Text size in pixels, changed by rescale, setScale and the fitting loop in draw.
     */
    public float textSize;
    public int strokeColor;
    public int fillColor;
    /**
     * Size of bounds when the fitting loop last finished; while bounds keeps that width and
     * height, draw skips the fitting search.
     */
    public FloatRect cachedBounds;

    // Maps the text size, relative to the page's shorter side, onto the scale range
    @Override
    public final float getWidth() {
        // Example: a 1000x800 page with textSize 100 gives 100/800 = 0.125, then (0.125 -
        // 0.0104167) / 0.1181548 ≈ 0.97. A page with a zero side yields the negative offset alone.
        FloatRect page = this.page.bounds;
        float size = Math.max(textSize, 0.0f);
        float minSide = Math.min(page.getWidth(), page.getHeight());
        return ((minSide > 0.0f ? size / minSide : 0.0f) - 0.010416666f) / 0.11815476f;
    }

    @Override
    public final float getHeight() {
        return BOUNDS_SCALE_MAX;
    }

    @Override
    public final float getDepth() {
        return BOUNDS_SCALE_MIN;
    }

    @Override
    public final void rescale(float factor) {
        // The text size is scaled along with the geometry the superclass rescales, so the text
        // keeps its size relative to its box.
        textSize *= factor;
        super.rescale(factor);
    }

    @Override
    public final void setScale(float scale) {
        textSize = PhotoUtils.lerpToShapeSize(scale, BOUNDS_SCALE_MIN, BOUNDS_SCALE_MAX, page.bounds);
    }

    public TextLayer(ShapeHost layer, FloatRect bounds) {
        super(layer, bounds);
    }

    @Override
    public final void draw(Canvas canvas, Context context) {
        // This paint becomes the layout's paint, so every effect set later through getPaint
        // changes it.
        final TextPaint textPaint = new TextPaint();
        textPaint.setAntiAlias(true);

        if (typeface != null) {
            textPaint.setTypeface(typeface);
        }

        // First pass - to see if need to pick smaller font size
        boolean decreaseSize = false;
        textPaint.setColor(strokeColor);

        // The stored effect type minus one is its switch index
        switch ((effectType - 1)) {
            case 2: {
                // Blur radius grows with text size and page aspect ratio; the extra 0.01 keeps it
                // above zero, since BlurMaskFilter rejects a radius of zero.
                float shadowRadius = (page.bounds.getWidth() != 0.0f ? page.bounds.getHeight() / page.bounds.getWidth() : 0.0f)
                        * (textSize / 9.0f) + 0.01f;
                textPaint.setMaskFilter(new BlurMaskFilter(shadowRadius, BlurMaskFilter.Blur.NORMAL));
                break;
            }
        }

        StaticLayout switchView;
        while (true) {
            // Use the placeholder text while no text has been entered
            String textForPacking = text.isEmpty() ? context.getString(R.string.initial_text) : text;

            textPaint.setTextSize(textSize);
            // The layout wraps at the box width, so only its height changes as textSize changes.
            switchView = new StaticLayout(
                    textForPacking, textPaint,
                    Math.round(bounds.toRectF().width()), Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, false);

            // The search steps textSize by 0.5% per pass: it shrinks while the text is too tall
            // and grows while it is short, until it has shrunk at least once. Example: if the
            // layout is 120 px tall in a 100 px box, it shrinks by 0.995 each pass until it fits,
            // then the box size is cached. An exact height match also ends the search.
            if (cachedBounds == null || cachedBounds.getHeight() != bounds.getHeight() || cachedBounds.getWidth() != bounds.getWidth()) {
                if (switchView.getHeight() > bounds.toRectF().height()) {
                    textSize *= 0.995f;
                    decreaseSize = true;
                } else {
                    if (switchView.getHeight() < bounds.toRectF().height()) {
                        if (decreaseSize) {
                            cachedBounds = new FloatRect(bounds.toRectF());
                            break;
                        } else {
                            textSize *= 1.005f;
                        }
                    } else {
                        cachedBounds = new FloatRect(bounds.toRectF());
                        break;
                    }
                }
            } else {
                break;
            }
        }

        // Centres the layout in the box; the clamp at zero pins a layout wider or taller than the
        // box to its left or top edge.
        float x = bounds.toRectF().left + Math.max((bounds.toRectF().width() - switchView.getWidth()) / 2.0f, 0.0f);
        int drawX = Math.round(x);
        float y = bounds.toRectF().top + Math.max((bounds.toRectF().height() - switchView.getHeight()) / 2.0f, 0.0f);
        int drawY = Math.round(y);

        // Properly apply effects now that we have font size
        int textColor = strokeColor;
        int innerColor = fillColor;
        int effectAlpha = alpha;

        switch ((effectType - 1)) {
            // Draws a blurred black outline under the text first, then clears the blur so the
            // later stroke and fill passes stay sharp.
            case 3: {
                switchView.getPaint().setColor(Color.BLACK);
                switchView.getPaint().setStyle(Paint.Style.STROKE);
                float shadowRadius = PhotoUtils.scaleByMinSide(page.bounds, 0.03f) + 0.01f;
                switchView.getPaint().setMaskFilter(new BlurMaskFilter(shadowRadius, BlurMaskFilter.Blur.NORMAL));
                switchView.getPaint().setStrokeWidth(textSize * (0.02f + strokeFactor));
                switchView.getPaint().setAlpha(alpha);
                drawLayout(drawX, drawY, switchView, canvas);
                switchView.getPaint().setMaskFilter(null);
                break;
            }
            case 2:
                // Blurs the paint used by the stroke and fill passes. Example: textSize 60 and
                // strokeFactor 0.05 give 3.0, above 1.5, so the radius becomes 3.01; smaller
                // products keep the fixed radius of 8.
                switchView.getPaint().setMaskFilter(new BlurMaskFilter(8.0f, BlurMaskFilter.Blur.NORMAL));

                if (textSize * strokeFactor > 1.5f) {
                    float shadowRadius = textSize * strokeFactor + 0.01f;
                    switchView.getPaint().setMaskFilter(new BlurMaskFilter(shadowRadius, BlurMaskFilter.Blur.NORMAL));
                }
                break;
            case 1: {
                // Light direction (1, 1, 1) for the emboss; the bevel blur grows with stroke
                // width, plus 0.01 to stay above zero.
                float[] array = new float[3];
                array[0] = 1.0f;
                array[1] = 1.0f;
                float ambient = 0.4f;
                array[2] = 1.0f;
                float specular = 10.0f;
                float bevelEmboss = ((textSize * strokeFactor) / 7.0f) + 0.01f;
                switchView.getPaint().setMaskFilter(new EmbossMaskFilter(array, ambient, specular, bevelEmboss));
                break;
            }
            case 4: {
                // Glow pass: a wide blurred stroke in strokeColor at full opacity, drawn before
                // the normal passes and then cleared.
                switchView.getPaint().setColor(strokeColor);
                switchView.getPaint().setStyle(Paint.Style.STROKE);
                float shadowRadius = PhotoUtils.scaleByMinSide(page.bounds, 0.063f) + 0.01f;
                switchView.getPaint().setMaskFilter(new BlurMaskFilter(shadowRadius, BlurMaskFilter.Blur.NORMAL));
                switchView.getPaint().setStrokeWidth(textSize * (0.1f + strokeFactor));
                switchView.getPaint().setAlpha(255);
                drawLayout(drawX, drawY, switchView, canvas);
                switchView.getPaint().setMaskFilter(null);
                break;
            }
            case 6: {
                // Roughens glyph outlines; segment length and deviation scale with the box's
                // shorter side, and the next case uses shorter segments with more deviation.
                float intervals = PhotoUtils.scaleByMinSide(bounds, 0.04f);
                switchView.getPaint().setPathEffect(new DiscretePathEffect(intervals, PhotoUtils.scaleByMinSide(bounds, 0.02f)));
                break;
            }
            case 7: {
                float intervals = PhotoUtils.scaleByMinSide(bounds, 0.015f);
                switchView.getPaint().setPathEffect(new DiscretePathEffect(intervals, PhotoUtils.scaleByMinSide(bounds, 0.03f)));
                break;
            }
            case 5: {
                // Swaps the colours, so the box is painted in fillColor and the text in
                // strokeColor.
                textColor = fillColor;
                innerColor = strokeColor;

                // Background rectangle behind each line
                Paint paint = new Paint();
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(textColor);
                paint.setAlpha(effectAlpha);

                float cx = bounds.getCenterX();
                float cy = bounds.getCenterY();
                int i = 0;

                // Same rotation about the box centre as drawLayout, so each background bar stays
                // aligned with the rotated text.
                Camera camera = new Camera();
                Matrix matrix = new Matrix();

                camera.rotateX(rotationY);
                camera.rotateY(rotationZ);
                camera.rotateZ(-rotationX);
                camera.getMatrix(matrix);

                while (i < switchView.getLineCount()) {
                    switchView.getLineLeft(i);

                    canvas.save();
                    canvas.translate(cx, cy);
                    canvas.concat(matrix);
                    canvas.translate(-cx, -cy);
                    canvas.translate(drawX, drawY);

                    // Each bar extends sideways past the line by the stroke width and is trimmed
                    // slightly at top and bottom.
                    canvas.drawRect(
                        switchView.getLineLeft(i) - textSize * strokeFactor,
                        textSize * 0.05f + switchView.getLineTop(i),
                        strokeFactor * textSize + switchView.getLineRight(i),
                        switchView.getLineBottom(i) - textSize * 0.01f,
                        paint);

                    canvas.restore();
                    i++;
                }
                // The text drawn over the bars is always opaque; only the bars use the item's
                // alpha.
                effectAlpha = 255;
                break;
            }

        }

        // The outline is drawn before the fill, so the fill covers the inner half of the stroke.
        if (strokeFactor > 0.0f && effectType != 6) {
            switchView.getPaint().setStyle(Paint.Style.STROKE);
            switchView.getPaint().setStrokeWidth(textSize * strokeFactor);
            switchView.getPaint().setColor(textColor);
            switchView.getPaint().setAlpha(alpha);
            drawLayout(drawX, drawY, switchView, canvas);
        }
        switchView.getPaint().setStyle(Paint.Style.FILL);
        switchView.getPaint().setColor(innerColor);
        switchView.getPaint().setAlpha(effectAlpha);
        drawLayout(drawX, drawY, switchView, canvas);
    }

    public final void drawLayout(float drawX, float drawY, StaticLayout textView, Canvas canvas) {
        // Camera rotations act about the origin, so the canvas moves the box centre to the origin,
        // applies the matrix and moves it back.
        float canvasCenterX = bounds.getCenterX();
        float cx2 = bounds.getCenterY();

        Camera camera = new Camera();
        Matrix matrix = new Matrix();

        camera.rotateX(rotationY);
        camera.rotateY(rotationZ);
        camera.rotateZ(-rotationX);
        camera.getMatrix(matrix);

        // Rotated text is rendered to a bitmap first
        Bitmap bitmap;
        // When rotationY and rotationZ are both zero, the rotation stays in the canvas plane and
        // the layout is drawn directly; any other tilt goes through a bitmap the size of the
        // layout.
        if (rotationY == 0.0f && rotationZ == 0.0f) {
            bitmap = null;
        } else {
            bitmap = Bitmap.createBitmap(textView.getWidth(), textView.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas bitmapCanvas = new Canvas(bitmap);
            textView.draw(bitmapCanvas);
        }

        canvas.save();
        canvas.translate(canvasCenterX, cx2);
        canvas.concat(matrix);
        canvas.translate(-canvasCenterX, -cx2);
        canvas.translate(drawX, drawY);
        if (selected) {
            // Mirrors horizontally about the half-size point in layout coordinates when the item's
            // flip flag (selected, toggled by its top-right handle) is set.
            canvas.scale(-1.0f, 1.0f, bounds.getWidth() / 2.0f, bounds.getHeight() / 2.0f);
        }
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, 0.0f, 0.0f, null);
            // The bitmap is used for a single draw. A software canvas frees it right away; a
            // hardware canvas renders it later.
            if (!canvas.isHardwareAccelerated()) {
                bitmap.recycle();
            }
        } else {
            textView.draw(canvas);
        }
        canvas.restore();
    }

    public final boolean applyFont(Context context, int fontIndex) {
        // fontIndex is stored even when the font cannot show the text, so the choice is kept while
        // typeface falls back to the default.
        this.fontIndex = fontIndex;
        Boolean isSupported = false;
        Typeface typeface;

        // If the chosen font cannot render the text's characters, the default normal typeface is
        // used instead and the method returns false.
        if (PhotoUtils.isCharsetSupported(fontIndex, context, text)) {
            typeface = PhotoUtils.loadTypeface(context, fontIndex);
            isSupported = true;
        } else {
            typeface = Typeface.defaultFromStyle(Typeface.NORMAL);
        }

        boolean res = isSupported; // indicates language support

        // Only update when
        if (typeface != null) {
            // - no typeface loaded and fontIndex is not 0
            // - changing from loaded typeface
            if ((this.typeface == null && fontIndex > 0)
                || (this.typeface != null && this.typeface != typeface)) {

                this.typeface = typeface;
            }
        }

        return res;
    }

    public final StaticLayout buildLayout(Context context) {

        TextPaint textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(textSize);
        textPaint.setColor(fillColor);

        // Set typeface
        if (typeface != null) {
            textPaint.setTypeface(typeface);
        }

        switch ((effectType - 1)) {
            case 2: {
                float shadowRadius = (page.bounds.getWidth() != 0.0f ? page.bounds.getHeight() / page.bounds.getWidth() : 0.0f)
                        * (textSize / 9.0f) + 0.01f;
                textPaint.setMaskFilter(new BlurMaskFilter(shadowRadius, BlurMaskFilter.Blur.NORMAL));
                break;
            }
        }

        // Use the placeholder text while no text has been entered
        String textForPacking = text.isEmpty() ? context.getString(R.string.initial_text) : text;

        float initialTextLength;
        // An empty string here would make the length zero and the width formula zero divided by
        // zero, so a space is measured instead.
        if (textForPacking.equals(""))
            initialTextLength = textPaint.measureText(" ");
        else
            initialTextLength = textPaint.measureText(textForPacking);

        // Aim for a roughly square block of text
        float textWidthRatio = 0.667f;
        Paint.FontMetrics fontMetrics = new Paint.FontMetrics();
        textPaint.getFontMetrics(fontMetrics);
        // Width = sqrt(length × line height) / 0.667. Example: length 600 px and line height 30 px
        // give sqrt(18000) ≈ 134, / 0.667 ≈ 201 px, about three lines.
        int initialWidth = (int) (initialTextLength
                / ((float) Math.sqrt(initialTextLength / (Math.abs(fontMetrics.ascent) + fontMetrics.descent)) * textWidthRatio));

        // Finds the widest space-separated word and keeps its character count.
        String[] subStrings = textForPacking.split(" ");
        float maxCharWidth = 0;
        int subStringLength = 0;
        for (String subString : subStrings) {
            float subStrWidth = textPaint.measureText(subString);
            if (maxCharWidth < subStrWidth) {
                subStringLength = subString.length();
                maxCharWidth = subStrWidth;
            }
        }

        // Do not overwrite initial value of line length if initial width is enough to cover word length.
        // If it is too narrow for the widest word, widen it unless that word has 20 or more characters.
        initialWidth = initialWidth < maxCharWidth && subStringLength < 20 ? (int)maxCharWidth : initialWidth;

        StaticLayout layout = new StaticLayout(
                textForPacking, textPaint,
                initialWidth, Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, false);
        int width = layout.getWidth();
        int height = layout.getHeight();

        // Resize the bounds to the laid out text
        bounds = new FloatRect(bounds.getCenterX(), bounds.getCenterY(),
                Math.round(width), Math.round(height), 0);

        // And now make sure we are not out of layer bounds
        if (bounds.getWidth() > page.bounds.getWidth()) {
            bounds = new FloatRect(bounds.getCenterX(), bounds.getCenterY(),
                    page.bounds.getWidth(), bounds.getHeight(), 0);
        }

        if (bounds.getHeight() > page.bounds.getHeight()) {
            bounds = new FloatRect(bounds.getCenterX(), bounds.getCenterY(),
                    bounds.getWidth(), page.bounds.getHeight(), 0);
        }

        // The returned layout uses fillColor and any blur set above, but none of draw's other
        // effects.
        return layout;
    }
}
