/*
 * Pairs an SVG resource with its preview drawable and aspect ratio; for example, size 100 and
 * ratio 2 give a 200 by 50 picture.
 */
package app.talk;

/**
 * One SVG picture of PhotoUtils.svgIcons: the raw SVG, its drawable preview, and the ratio that
 * ImageSticker and ImageOverlayItem size the picture with (width = size * ratio, height = size /
 * ratio).
 */
public final class SvgIcon {
    public final int rawSvgId;
    public final int iconId;
    public final float ratio;

    public SvgIcon(int rawSvg, int drawable, float ratio) {
        this.rawSvgId = rawSvg;
        this.iconId = drawable;
        this.ratio = ratio;
    }
}
