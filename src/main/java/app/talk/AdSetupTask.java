/*
 * Two steps of banner setup in one Runnable. Kind 0 starts Mobile Ads initialisation with an
 * AdLoader as the completion listener. Any other kind asks the AdManager to load the banner and
 * then run task.
 */
package app.talk;

import android.content.Context;

import com.google.android.gms.ads.MobileAds;

import ads.AdManager;

/**
 * Kind 0 runs on a background thread and initialises Mobile Ads; AdLoader then posts kind 1 to the
 * main thread, which loads the banner and hands task on to show it.
 */
public final class AdSetupTask implements Runnable {
    public final AdManager adHolder;
    public final Context context;
    public final ActivityTask task;
    public final int kind;

    public AdSetupTask(AdManager adHolder, Context context, ActivityTask task, int kind) {
        this.adHolder = adHolder;
        this.context = context;
        this.task = task;
        this.kind = kind;
    }

    @Override
    public final void run() {
        if (kind == 0) {
            MobileAds.initialize(context, new AdLoader(adHolder, context, task));
        } else {
            // context must be the AdActivity that shows the banner, or the cast throws
            // ClassCastException.
            adHolder.loadAd((AdActivity) context, task);
        }
    }
}
