package app.talk;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Serializable scene of layers in its own bounds. The first PhotoEffectLayer is the main layer: it
 * is drawn first, it sets where the branding goes and its bounds are copied to every layer by
 * updateBounds. The other layers are drawn on top in list order.
 */
public final class PhotoScene implements Serializable {
    //Scene bounds.
    public FloatRect bounds;
    //Layers within this scene.
    public ArrayList<Layer> layers;

    public final void draw(Canvas pCanvas, Context context) {
        if (bounds != null) {
            // Drawing is clipped to the scene bounds only when bounds are set.
            pCanvas.clipRect(bounds.toRect());
        }

        getMainLayer().draw(pCanvas, context);

        //Draw layer objects.
        for (Layer layer : layers) {
            // Identity check, so only the main layer instance is skipped, as it was already drawn
            // underneath.
            if (layer != getMainLayer()) {
                layer.draw(pCanvas, context);
            }
        }
        // Branding is placed from the main layer's size, not the scene bounds: on a 1080 by 1920
        // layer, the dark text starts at 949, 1908.
        int iWidth = (int) getMainLayer().bounds.getWidth();
        int iHeight = (int) getMainLayer().bounds.getHeight();

        //Draw branding on bottom.
        TextPaint tpBranding = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        tpBranding.setTextSize(11.0f);
        tpBranding.setAntiAlias(true);
        tpBranding.setColor(Color.argb(120, 255, 255, 255));
        pCanvas.drawText("Photo talks for Android", iWidth - 130, iHeight - 11, tpBranding);
        tpBranding.setColor(Color.argb(120, 0, 0, 0));
        // The dark copy sits one pixel up and left of the light copy and is drawn over it, so the
        // light copy shows as a thin edge.
        pCanvas.drawText("Photo talks for Android", iWidth - 131, iHeight - 12, tpBranding);
    }

    public final PhotoEffectLayer getMainLayer() {
        for (int i = 0; i < layers.size(); ++i) {
            if (layers.get(i) instanceof PhotoEffectLayer) {
                // Returns the first match in list order; any later PhotoEffectLayer is treated as
                // an ordinary layer.
                return (PhotoEffectLayer) layers.get(i);
            }
        }

        return null;
    }

    public final ShapeHost getPhotoLayer() {
        for (int i = 0; i < layers.size(); ++i) {
            if (layers.get(i) instanceof ShapeHost) {
                return (ShapeHost) layers.get(i);
            }
        }

        return null;
    }

    public final void updateBounds() {
        if (getMainLayer() != null) {
            FloatRect mainBounds = getMainLayer().bounds;

            for (int i = 0; i < layers.size(); ++i) {
                // Also runs for the main layer itself. With no main layer, nothing changes.
                layers.get(i).setBounds(mainBounds);
            }
        }
    }
}
