/*
 * A mutable slot holding one Shader; it stays null until a shader is set.
 */
package app.style;

import android.graphics.Shader;

/**
 * A gradient or pattern of an SVG picture, kept by id in SvgHandler.gradientsById so that paints
 * can refer to it before or after it is defined.
 */
public final class ShaderRef {
    public Shader shader;
}
