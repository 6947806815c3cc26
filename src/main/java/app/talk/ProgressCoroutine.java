/*
 * Main-thread side of a ProgressTask run, written as a hand-built suspend lambda with one
 * suspension point. label records whether the background step has started, so invokeSuspend can be
 * entered twice: once at launch and once when withContext resumes it.
 */
package app.talk;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.Dispatchers;

/**
 * The coroutine that ProgressTask.start launches on the main thread: onPrepare() there,
 * then onStart() in the background through ProgressBackgroundCoroutine, then onComplete() back on
 * the main thread. A cancelled job stops at the suspension and skips onComplete().
 */
public final class ProgressCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final ProgressTask task;
    /**
     * Resume point of the state machine: 0 before the background step, 1 after it; each instance
     * from create starts at 0.
     */
    private int label;

    public ProgressCoroutine(ProgressTask task, Continuation completion) {
        super(2, completion);
        this.task = task;
    }

    @Override
    public Object invoke(Object scope, Object completion) {
        return ((ProgressCoroutine) create(scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public Continuation create(Object value, Continuation completion) {
        return new ProgressCoroutine(task, completion);
    }

    @Override
    public Object invokeSuspend(Object result) {
        if (label == 0) {
            ResultKt.throwOnFailure(result);
            task.onPrepare();
            // Set before withContext, so a resumption after suspension skips onPrepare and takes
            // the else branch.
            label = 1;
            result = BuildersKt.withContext(Dispatchers.getDefault(), new ProgressBackgroundCoroutine(task, null), this);
            // A suspended withContext returns the marker, which must be passed up; invokeSuspend
            // is later called again with label 1 and the background result.
            if (result == IntrinsicsKt.getCOROUTINE_SUSPENDED()) return result;
        } else {
            // On resumption, a failure from onStart surfaces here and skips onComplete.
            ResultKt.throwOnFailure(result);
        }
        // Reached directly when withContext finished without suspending, or on resumption.
        task.onComplete();
        return Unit.INSTANCE;
    }
}
