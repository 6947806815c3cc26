/*
 * Keeps the e00 it is given. Both zzb and a read that object's field a, pass it to m41.k, and
 * return it.
 */
package com.google.android.gms.internal.ads;

public final class o00 implements mr1 {
    public final e00 a;

    public o00(e00 source) {
        this.a = source;
    }

    @Override
    public final Object zzb() {
        j3.a_2 value = this.a.a;
        m41.k(value);
        return value;
    }

    public final j3.a_2 a() {
        j3.a_2 value = this.a.a;
        m41.k(value);
        return value;
    }
}
