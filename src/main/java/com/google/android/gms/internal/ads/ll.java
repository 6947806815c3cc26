/*
 * Holds ten static sa entries, each keyed by a string name and built once in the static
 * initializer. Eight come from sa.c with default false; two come from sa.l with default -1L.
 */
package com.google.android.gms.internal.ads;

public abstract class ll {
    public static final sa a;
    public static final sa b;
    public static final sa c;
    public static final sa d;
    public static final sa e;
    public static final sa f;
    public static final sa g;
    public static final sa h;
    public static final sa i;
    public static final sa j;

    static {
        // Each field is final and assigned exactly once here, before any code can read it through
        // the class.
        a = sa.c("gads:always_enable_crash_loop_counter_v3:enabled", false);
        b = sa.c("gads:crash_loop_stats_signal_v3:enabled", false);
        c = sa.c("gads:crash_without_flag_write_count_v3:enabled", false);
        // One of the two entries built with sa.l and a long default; the other is f.
        d = sa.l("gads:crash_without_write_reset_v3:count", -1L);
        e = sa.c("gads:init_without_flag_write_count_v3:enabled", false);
        f = sa.l("gads:init_without_write_reset_v3:count", -1L);
        g = sa.c("gads:reset_app_settings_v3:enabled", false);
        h = sa.c("gads:reset_counts_on_failure_service_v3:enabled", false);
        i = sa.c("gads:reset_counts_on_local_flag_save_v3:enabled", false);
        j = sa.c("gads:reset_counts_on_successful_service_v3:enabled", false);
    }
}
