/*
 * A text sticker drawn inside its bounds with a chosen font, colour and paint effect. While dirty
 * is set, draw sizes the text through buildLayout, which wraps the text and resizes the bounds
 * around it. Otherwise draw nudges textSize until the wrapped text fills the current bounds, and
 * it remembers those bounds in layoutBounds to skip the search until they change. Either way the
 * layout is then centred, rotated and, when selected, mirrored.
 */
package app.talk;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.DiscretePathEffect;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import com.evrivio.talking.photos.R;

public final class TextSticker extends Sticker {
    public String text; public int fontId; public float textSize;
    /**
     * Transient, so after deserialization it is null and initBasePaint leaves the paint on its
     * default face.
     */
    public transient Typeface typeface = Typeface.defaultFromStyle(Typeface.NORMAL);
    public boolean dirty = false;
    public int effect;
    public FloatRect layoutBounds;
    public int color;

    public TextSticker(ShapeHost p, Context context, int textIndex, float scale) {
        super(p, 1, 10, 10, new FloatRect(80,80,100,80, 0));
        this.text = "Text";
        loadFont(context, textIndex);
        this.color = 0xFF000000;
        setScale(scale);
        this.effect = 1;
        // Set so the first draw goes through buildLayout, which replaces these placeholder bounds
        // with ones sized to the text.
        dirty = true;
    }

    public TextSticker(ShapeHost p, int id, String text, Context context, int textIndex, float scale) {
        super(p, id, 10, 10, new FloatRect(150,120,100,100,0));
        this.text = text;
        loadFont(context, textIndex);
        color = 0xFF000000;
        setScale(scale);
        effect = 1;
        dirty = true;
    }

    private TextPaint initBasePaint(Context context, boolean shape) {
        TextPaint base = new TextPaint();
        base.setAntiAlias(true);
        if (shape) { base.setTextSize(textSize); }
        base.setColor(color);
        if (null != typeface) { base.setTypeface(typeface); }
        applyEffect(base);
        return base;
    }

    @Override public final void draw(Canvas canvas, Context context) {
        StaticLayout layout;
        if (!dirty) {
            TextPaint base = initBasePaint(context, false);
            boolean shrinkFlag = false;
            String drawText = !text.isEmpty() ? text : context.getString(R.string.initial_text);
            // fit the text size to the current bounds
            while (true) {
                base.setTextSize(textSize);
                layout = new StaticLayout(drawText, base, Math.round(getBounds().width()), Layout.Alignment.ALIGN_CENTER,
                        1.0f, 0, false);
                // Stops at once when the bounds match the ones last fitted, so an unchanged
                // sticker keeps its textSize.
                if (null != layoutBounds && layoutBounds.getHeight() == bounds.getHeight()
                        && layoutBounds.getWidth() == bounds.getWidth()) { break; }
                // Shrinks by 0.5% per pass while the text is too tall, and remembers that a shrink
                // happened so the size cannot swing back to growing.
                if (layout.getHeight() > getBounds().height()) { textSize *= 0.995f; shrinkFlag = true; continue; }
                // Grows by 0.5% only while no shrink has happened, and an exact height match also
                // ends the search. A 110 px layout in a 100 px box shrinks step by step until it
                // is at most 100 px, then stops.
                if (layout.getHeight() < getBounds().height()) { if (shrinkFlag) { layoutBounds = new FloatRect(bounds.toRectF()); break; } textSize *= 1.005f; } else { layoutBounds = new FloatRect(bounds.toRectF()); break; }
            }
        } else { layout = buildLayout(context); }
        // Cleared after either path, so the next draw uses the fitting loop even though
        // buildLayout sets the flag again.
        dirty = false;
        super.draw(canvas, context);
        // Centres the layout in the bounds, and the max with 0 pins it to the left or top edge
        // when it is larger than the box.
        float left = getBounds().left + Math.max((getBounds().width() - layout.getWidth()) / 2, 0);
        float top = getBounds().top + Math.max((getBounds().height() - layout.getHeight()) / 2, 0);
        canvas.save();
        canvas.translate(left, top);
        canvas.rotate(rotationX, layout.getWidth() / 2f, layout.getHeight() / 2f);
        if (this.selected) { canvas.scale(-1, 1, layout.getWidth() / 2f, layout.getHeight() / 2f); }
        layout.draw(canvas);
        canvas.restore();
    }
    @Override public final float getHeight() { return 0.9f; }
    @Override public final float getDepth() { return 0.04f; }

    @Override public final void reset() { }

    @Override public final void rescale(float factor) { textSize *= factor; super.rescale(factor); }

    @Override public final void setScale(float scale) { textSize = PhotoUtils.lerpToShapeSize(scale, getDepth(), getHeight(), page.bounds); }

    @Override public final float getValue() { return textSize; }

    public final void applyEffect(TextPaint paint) {
        // effect is one-based, so effect 3 selects the blur and effect 7 the jagged path, and
        // other values leave the paint plain.
        switch ((effect - 1)) {
            case 2: {
                paint.setMaskFilter(new BlurMaskFilter(textSize * 0.15f, BlurMaskFilter.Blur.NORMAL));
                break;
            }
            case 6: {
                float separation = textSize * 0.025f;
                paint.setPathEffect(new DiscretePathEffect(textSize * 0.1f, separation));
                break;
            }
        }
    }

    public final boolean loadFont(Context context, int fontIndex) {
        fontId = fontIndex;
        boolean charsetSupported = false;
        Typeface newTypeface;
        // Falls back to the default face when the font cannot render the current text, and the
        // return value tells whether the chosen font was used.
        if (PhotoUtils.isCharsetSupported(fontIndex, context, text)) {
            newTypeface = PhotoUtils.loadTypeface(context, fontIndex);
            charsetSupported = true;
        } else { newTypeface = Typeface.defaultFromStyle(Typeface.NORMAL); }
        if (null != newTypeface) {
            // With no face yet, only font indexes above 0 replace it, while an existing face is
            // replaced whenever the new one differs.
            if (null == typeface && fontIndex > 0) { typeface = newTypeface; }
            else if (null != typeface && typeface != newTypeface) { typeface = newTypeface; }
        }
        return charsetSupported;
    }

    public final StaticLayout buildLayout(Context context) {
        TextPaint paint = initBasePaint(context, true);
        String drawText = !text.isEmpty() ? text : context.getString(R.string.initial_text);
        float textWidth = drawText.equals("") ? paint.measureText(" ") : paint.measureText(drawText);
        Paint.FontMetrics fontMetrics = new Paint.FontMetrics();
        paint.getFontMetrics(fontMetrics);
        // Estimates a line count from the ratio of text width to line height so the wrapped block
        // comes out roughly balanced. Text 900 px wide with 30 px lines gives sqrt(30), about 5.5
        // lines, and a wrap width of about 900 / (5.5 * 0.667), near 246 px.
        float textLines = (float) Math.sqrt(textWidth / (Math.abs(fontMetrics.ascent) + fontMetrics.descent));
        int maxWidth = (int) (textWidth / (textLines * 0.667f));
        int wordLength = 0; float largestWord = 0.0f;
        for (String word : drawText.split(" ")) {
            float wordWidth = paint.measureText(word);
            if (largestWord < wordWidth) { largestWord = wordWidth; wordLength = word.length(); }
        }
        // Widens the wrap to the longest word so that word is not split, unless it has 20 or more
        // characters.
        if (maxWidth < largestWord && wordLength < 20) { maxWidth = (int) largestWord; }
        StaticLayout layout = new StaticLayout(drawText, paint, maxWidth, Layout.Alignment.ALIGN_CENTER, 1.0f, 0, false);

        float layoutWidth = layout.getWidth(), layoutHeight = layout.getHeight();

        float widthRatio = 0.0f, heightRatio = 0.0f;
        if (getBounds().width() > 0 && getBounds().height() > 0) {
            widthRatio = bounds.getWidth() / getBounds().width();
            heightRatio = bounds.getHeight() / getBounds().height();
        }

        bounds = new FloatRect(bounds.getCenterX(), bounds.getCenterY(),
                Math.round(layoutWidth * widthRatio), Math.round(layoutHeight * heightRatio), 0);

        // The new size keeps the old centre and is clamped to the page width, then to the page
        // height.
        if (bounds.getWidth() > page.bounds.getWidth()) { bounds = new FloatRect(bounds.getCenterX(), bounds.getCenterY(),
                page.bounds.getWidth(), bounds.getHeight(), 0); }

        if (bounds.getHeight() > page.bounds.getHeight()) { bounds = new FloatRect(bounds.getCenterX(), bounds.getCenterY(),
                bounds.getWidth(), page.bounds.getHeight(), 0); }

        dirty = true;
        return layout;
    }
}
