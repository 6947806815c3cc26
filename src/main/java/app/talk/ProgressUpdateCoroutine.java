/*
 * Applies one progress update to the dialog's bar. A missing dialog or bar makes it do nothing,
 * and only the first value is used.
 */
package app.talk;

import android.widget.ProgressBar;

import com.evrivio.talking.photos.R;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

/**
 * The coroutine that ProgressTask.publishProgress launches on the main thread: it shows a
 * published percentage on the progress dialog's bar. The negative stage and result codes restart
 * the bar at 0.
 */
public final class ProgressUpdateCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final ProgressTask task;
    public final int[] values;

    public ProgressUpdateCoroutine(ProgressTask task, int[] values, Continuation completion) {
        super(2, completion);
        this.task = task;
        this.values = values;
    }

    @Override
    public Object invoke(Object scope, Object completion) {
        return ((ProgressUpdateCoroutine) create(scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public Continuation create(Object value, Continuation completion) {
        // The copy keeps the same task and values, so a launch shows exactly the values it was
        // made with.
        return new ProgressUpdateCoroutine(task, values, completion);
    }

    @Override
    public Object invokeSuspend(Object result) {
        ResultKt.throwOnFailure(result);
        // task.dialog is read at each run, and when it is null no view lookup happens.
        ProgressBar bar = task.dialog == null ? null : task.dialog.findViewById(R.id.progressIndicator);
        if (bar != null && values.length > 0) {
            // Negative codes clamp to 0, e.g. -1 shows 0 and 45 shows 45.
            bar.setProgress(Math.max(values[0], 0));
        }
        return Unit.INSTANCE;
    }
}
