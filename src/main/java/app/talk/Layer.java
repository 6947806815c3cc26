/*
 * Abstract base that holds a layer's box and rotation. Subclasses do their own drawing and
 * implement release and resume, which are called around pauses of the editor. setBounds is not
 * final, so subclasses may override it.
 */
package app.talk;

import android.content.Context;
import android.graphics.Canvas;

import com.evrivio.talking.photos.TalkScreenEdit;

import java.io.Serializable;

/**
 * One layer of a PhotoScene: the photo itself (PhotoEffectLayer) or the items placed on it
 * (ShapeHost). Layers are serialized with the scene, so bitmaps live in transient fields that
 * resume rebuilds after release dropped them.
 */
public abstract class Layer implements Serializable {
    public FloatRect bounds;
    /**
     * Every new layer starts at Rotation(0.0, false), and this field is serialized with it like
     * bounds.
     */
    public Rotation rotation = new Rotation(0.0, false);

    public Layer(FloatRect bounds) {
        this.bounds = bounds;
    }

    public abstract void draw(Canvas canvas, Context context);

    public void setBounds(FloatRect bounds) {
        this.bounds = bounds;
    }

    // Drops bitmaps and drawables, for a paused editor.
    public abstract void release();

    // Rebuilds what release dropped, with the editor as the context.
    public abstract void resume(TalkScreenEdit editor);
}
