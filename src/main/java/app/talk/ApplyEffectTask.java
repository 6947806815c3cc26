package app.talk;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.evrivio.talking.photos.R;
import com.evrivio.talking.photos.TalkScreenEdit;

/**
 * Task that decodes the main photo layer again and reapplies its effect and border.
 */
public final class ApplyEffectTask extends ProgressTask {

    public final TalkScreenEdit screen;

    public ApplyEffectTask(TalkScreenEdit self, Activity host) {
        super(host);
        this.screen = self;
    }

    /**
     * Decodes the main layer, then applies the effect and the border, reporting each stage.
     */
    @Override
    public final void onStart() {
        TalkScreenEdit s = screen;

        try {
            // A decode failure publishes -1 and skips both the effect and the border.
            s.screenModel.getMainLayer().decodeBitmap(s);
        } catch (Exception e) {
            int resultCode = -1;
            publishProgress(resultCode);
            return;
        }

        // Apply the photo effect.
        int effectStage = -101;
        publishProgress(effectStage);
        // The results of applyEffect and applyBorder are not checked here, so a failure in either
        // one publishes no code.
        s.screenModel.getMainLayer().applyEffect(this);

        // Apply the photo border.
        int borderStage = -102;
        publishProgress(borderStage);
        s.screenModel.getMainLayer().applyBorder(this);
    }

    /**
     * Unlocks the orientation and redraws the canvas.
     */
    @Override
    public final void onComplete() {
        this.stop();

        System.gc();

        TalkScreenEdit s = screen;
        // Releases the lock set in onPrepare.
        s.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

        // Redraw the canvas.
        s.canvasView.invalidate();

        running = false;
    }

    /**
     * Locks the orientation and shows the progress dialog.
     */
    @Override
    public final void onPrepare() {
        TalkScreenEdit s = screen;

        // Keeps the current orientation until onComplete releases it.
        s.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);

        // This pairs with the false value set in onComplete.
        running = true;

        // Show the progress dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(s);
        View progressView = LayoutInflater.from(s).inflate(R.layout.dialog_progress, null);
        builder.setView(progressView);
        builder.setCancelable(false);
        AlertDialog dialog = builder.create();
        dialog.show();
        showDialog(dialog);

    }

}
