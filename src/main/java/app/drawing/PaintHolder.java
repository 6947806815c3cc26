/*
 * Mutable bag of paint state: optional fill and stroke Paint objects with their on flags, plus
 * stroke width, miter limit, shader and opacity.
 */
package app.drawing;

import android.graphics.Paint;

import paint.ShaderInfo;

public final class PaintHolder {
    public Paint fillPaint = null;
    
    public Paint strokePaint = null;
    
    public float strokeWidth;
    
    public boolean hasFill;
    
    public float miterLimit;
    
    public ShaderInfo shader;
    
    public boolean hasStroke;
    
    public float opacity;

}
