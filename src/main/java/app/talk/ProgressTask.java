/*
 * Runs work behind an optional progress dialog using Kotlin coroutines launched on the main
 * dispatcher. start launches a ProgressCoroutine and marks the task running. stop dismisses the
 * dialog and clears the flag, and callers such as EffectSeekListener read running so they do not
 * start a second task. Progress flows from updatePercent, which turns a raw count into a
 * percentage of maxProgress, to publishProgress, which launches a fresh coroutine on the main
 * thread for each update. Subclasses supply onPrepare, onStart and onComplete.
 */
package app.talk;

import android.app.Activity;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.evrivio.talking.photos.R;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.Job;

public abstract class ProgressTask {
    public AlertDialog dialog;
    public boolean running;
    public Job job;
    public final Activity activity;
    public int maxProgress;

    public ProgressTask(final Activity activity) {
        this.activity = activity;
        this.maxProgress = 100;
    }

    public final void updatePercent(final int n) {
        // The percentage is n over maxProgress times 100, truncated. With maxProgress 40, n of 10
        // gives 25 and n of 39 gives 97.
        this.publishProgress(new int[] { (int)(n / (double)this.maxProgress * 100.0) });
    }

    public final void start() {
        final CoroutineDispatcher dispatcher = Dispatchers.getDefault();
        this.job = BuildersKt.launch(CoroutineScopeKt.CoroutineScope(Dispatchers.getMain()), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new ProgressCoroutine(this, null));
        // running becomes true once launch returns and stays true until stop clears it.
        this.running = true;
    }

    public final void stop() {
        final AlertDialog dialog = this.dialog;
        if (dialog != null) {
            dialog.dismiss();
        }
        this.dialog = null;
        this.running = false;
    }

    public final void publishProgress(final int... array) {
        final CoroutineDispatcher dispatcher = Dispatchers.getDefault();
        BuildersKt.launch(CoroutineScopeKt.CoroutineScope(Dispatchers.getMain()), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new ProgressUpdateCoroutine(this, array, null));
    }

    public final void showDialog(final AlertDialog dialog) {
        this.dialog = dialog;
        final ProgressBar progressBar = (ProgressBar)dialog.findViewById(R.id.progressIndicator);
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setIndeterminate(false);
            progressBar.setProgress(0);
            // The bar maximum is 100 to match the percentages that updatePercent sends.
            progressBar.setMax(100);
        }
        final TextView textView = (TextView)dialog.findViewById(R.id.textViewMessage);
        if (textView != null) {
            textView.setText((CharSequence)this.activity.getString(R.string.msg_please_wait));
        }
    }

    /**
     * Zeroes the visible bar and sets the denominator used by later updatePercent calls.
     */
    public final void resetProgress(final int maxProgress) {
        final AlertDialog dialog = this.dialog;
        if (dialog != null) {
            final ProgressBar progressBar = (ProgressBar)dialog.findViewById(R.id.progressIndicator);
            if (progressBar != null) {
                progressBar.setProgress(0);
            }
        }
        this.maxProgress = maxProgress;
    }

    public abstract void onStart();

    public abstract void onComplete();

    public abstract void onPrepare();
}
