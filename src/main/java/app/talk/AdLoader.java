/*
 * Ends ad setup: when initialisation completes, load marks the shared AdManager as ready and hands
 * the task on to an AdSetupTask of kind 1, which is posted to the main thread.
 */
package app.talk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import ads.AdManager;

/** Mobile Ads' initialisation callback, made by AdSetupTask kind 0. */
public final class AdLoader implements OnInitializationCompleteListener {
    public final AdManager adHolder;
    public final Context context;
    public final ActivityTask task;

    public AdLoader(AdManager adHolder, Context context, ActivityTask task) {
        this.adHolder = adHolder;
        this.context = context;
        this.task = task;
    }

    @Override
    public final void onInitializationComplete(InitializationStatus status) {
        load();
    }

    public final void load() {
        // Set before posting, so any ActivityTask of kind 0 that runs after this goes straight to
        // loadAd.
        adHolder.initialized = true;
        adHolder.loading = false; // Reset loading flag
        // Post to main thread
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(
                new AdSetupTask(adHolder, context, task, 1));
    }
}
