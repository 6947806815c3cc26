/*
 * Declares three methods, each taking a ma1 and a boolean; i also takes an int, and d takes a k31
 * first.
 */
package com.google.android.gms.internal.ads;

public interface ll1 {
    void l(ma1 data, boolean flag);

    void i(ma1 data, boolean flag, int code);

    void d(k31 source, ma1 data, boolean flag);
}
