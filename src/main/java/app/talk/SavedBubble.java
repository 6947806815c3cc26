/*
 * Serializable record of a bubble's label, colour, font, text and opacity, tied to its ShapeHost
 * parent. Only opacity and note can change after construction, and note starts as an empty string.
 */
package app.talk;

import java.io.Serializable;

public final class SavedBubble implements Serializable {
    public final int color;
    public final String content;
    public final String fontName;
    public final String label;
    public final ShapeHost parent;
    public int opacity;
    public String note = "";

    public SavedBubble(ShapeHost parent, String name, int clr, String fnam, String text, int opacity, TextSticker effect) {
        this.parent = parent;
        this.label = name;
        this.color = clr;
        this.fontName = fnam;
        this.content = text;
        this.opacity = opacity;
    }
}
