package com.google.android.gms.internal.ads;

/**
 * The app's own record of one SVG picture of PhotoUtils.svgIcons (only its package is a library
 * name): the raw SVG, its drawable preview, and the ratio c that ImageSticker and ImageOverlayItem
 * size the picture with (width = size * c, height = size / c).
 */
public final class q7_2 {
    public final int a;
    public final int iconId;
    public final float c;

    public q7_2(int rawSvg, int drawable, float c) {
        this.a = rawSvg;
        this.iconId = drawable;
        this.c = c;
    }
}
