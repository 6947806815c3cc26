/*
 * Text run started at a fixed point. The constructor seeds its StringBuilder with attributesLength
 * characters of fontArray from offset; the quote, depth and closed fields start as false, 0 and
 * false.
 */
package app.drawing;

public final class TextSegment {

    public boolean inQuotes = false;

    public int depth = 0;

    public boolean closed;

    public final StringBuilder text;

    public final float startX;

    public final float startY;

    public TextSegment(float x, float y, char[] fontArray, int offset,
            int attributesLength) {
        this.startX = x;
        this.startY = y;

        char[] attributeArray = new char[attributesLength + 1];
        System.arraycopy(fontArray, offset, attributeArray, 0, attributesLength);
        attributeArray[attributesLength] = '\0';

        text = new StringBuilder();
        text.append(fontArray, offset, attributesLength);
    }
}
