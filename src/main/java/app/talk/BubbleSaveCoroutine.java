package app.talk;

public final class BubbleSaveCoroutine extends j7.g_2 implements p7.p_2 {
    public final ProgressTask owner;

    public BubbleSaveCoroutine(final ProgressTask owner, final h7.c_2 continuation) {
        super(2, continuation);
        this.owner = owner;
    }

    @Override
    public final Object g(final Object o, final Object o2) {
        ((BubbleSaveCoroutine)this.j((h7.c_2)o2, (x7.q_2)o)).l(f7.h.a);
        return null;
    }

    @Override
    public final h7.c_2 j(final h7.c_2 continuation, final Object o) {
        // Each call builds a fresh instance bound to the same owner and the given continuation.
        return new BubbleSaveCoroutine(this.owner, continuation);
    }

    @Override
    public final Object l(final Object o) {
        q4.f0_2.b(o);
        // The only work done is owner.onStart, and the result is always null.
        this.owner.onStart();
        return null;
    }
}
