/*
 * Implements co0 with no methods; its only state is a public ip0 field, which starts as null.
 */
package com.google.android.gms.internal.ads;

public final class oo0 implements co0 {
    public ip0 a;
}
