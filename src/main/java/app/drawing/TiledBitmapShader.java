/*
 * BitmapShader subclass that only forwards the bitmap and the x and y tile modes to its
 * superclass.
 */
package app.drawing;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Shader;

public final class TiledBitmapShader extends BitmapShader {
    public TiledBitmapShader(Bitmap bitmap, Shader.TileMode tileX, Shader.TileMode tileY) {
        super(bitmap, tileX, tileY);
    }
}
