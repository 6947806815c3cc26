/*
 * The background half of a ProgressTask run. ProgressCoroutine passes an instance to withContext
 * on Dispatchers.Default, so owner.onStart runs off the main thread, and ProgressCoroutine resumes
 * once it returns.
 */
package app.talk;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

public final class ProgressBackgroundCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final ProgressTask owner;

    public ProgressBackgroundCoroutine(final ProgressTask owner, final Continuation continuation) {
        // Arity 2 matches Function2, whose two arguments are the scope and the continuation.
        super(2, continuation);
        this.owner = owner;
    }

    @Override
    public final Object invoke(final Object scope, final Object completion) {
        ((ProgressBackgroundCoroutine)this.create(scope, (Continuation)completion)).invokeSuspend(Unit.INSTANCE);
        return null;
    }

    @Override
    public final Continuation create(final Object value, final Continuation continuation) {
        // Each call builds a fresh instance bound to the same owner and the given continuation.
        return new ProgressBackgroundCoroutine(this.owner, continuation);
    }

    @Override
    public final Object invokeSuspend(final Object result) {
        // Rethrows a failure carried in the incoming result before doing any work.
        ResultKt.throwOnFailure(result);
        // The only work done is owner.onStart, and the result is always null.
        this.owner.onStart();
        return null;
    }
}
