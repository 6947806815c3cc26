/*
 * Holds a shader reference by its id until something outside sets resolved, then hands out the
 * resolved shader.
 */
package paint;

import android.graphics.Shader;

import app.drawing.SvgHandler;
import app.style.ShaderRef;

/**
 * A paint's reference to a shader by id. PhotoUtils.loadSvgDrawable resolves it once the whole
 * picture is read, then asks for the shader.
 */
public final class ShaderInfo {
    public String refId;
    public ShaderRef resolved;

    // Null (no shader) while the reference is unresolved.
    public Shader createShader(SvgHandler handler) {
        return resolved == null ? null : resolved.shader;
    }
}
