/*
 * Resets the item's 3D turn and the palette's two sliders together, then redraws the editor's
 * canvas. The X slider drives rotationY and the Y slider drives rotationZ; in the test, progress
 * 100 gives 20 degrees and 50 gives 330, so 80 stands for 0.
 */
package controls;

import android.view.View;
import android.widget.SeekBar;

import app.talk.BaseOverlayItem;

import com.evrivio.talking.photos.TalkScreenEdit;

/**
 * The reset button of the 3D rotation palette: turns the sticker back to face the viewer and puts
 * both sliders on their midpoint, which stands for 0 degrees.
 */
public final class RotationResetListener implements View.OnClickListener {
    public final BaseOverlayItem item;
    public final SeekBar rotateX;
    public final SeekBar rotateY;
    public final TalkScreenEdit editor;

    public RotationResetListener(BaseOverlayItem item, SeekBar rotateX, SeekBar rotateY, TalkScreenEdit editor) {
        this.item = item;
        this.rotateX = rotateX;
        this.rotateY = rotateY;
        this.editor = editor;
    }

    @Override
    public final void onClick(View view) {
        item.setRotationY(0.0F);
        item.setRotationZ(0.0F);
        // 80 is the slider value for 0 degrees, matching the angles just set.
        rotateX.setProgress(80);
        rotateY.setProgress(80);
        editor.canvasView.invalidate();
    }
}
