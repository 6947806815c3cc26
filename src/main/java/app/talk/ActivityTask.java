/*
 * Runs one of two ad steps for an AdActivity, chosen by kind: kind 0 either loads an ad through
 * the shared AdManager or starts its setup on a new thread, passing along a kind 1 task, and kind
 * 1 calls showAd.
 */
package app.talk;

import ads.AdManager;

public final class ActivityTask implements Runnable {
    public final AdActivity activity;
    public final int kind;

    public ActivityTask(AdActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (kind)
        {
            case 0:
                AdManager adHolder = activity.adHolder;
                ActivityTask showTask = new ActivityTask(this.activity, 1);
                // While setup is running (loading true, initialized false), neither branch runs
                // and this showTask is dropped.
                if (adHolder.initialized) {
                    adHolder.loadAd(activity, showTask);
                } else if (!adHolder.loading) {
                    // Start setup on a background thread
                    adHolder.loading = true;
                    new Thread(new AdSetupTask(adHolder, activity, showTask, 0)).start();
                }
                break;
            case 1:
                activity.showAd();
                break;
        }
    }
}
