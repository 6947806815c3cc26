/*
 * Passes its binder, string and int unchanged to the kg constructor and also declares n11.
 */
package com.google.android.gms.internal.ads;

import android.os.IBinder;

public final class l11 extends kg implements n11 {
    public l11(IBinder binder, String str, int i) {
        super(binder, str, i);
    }
}
