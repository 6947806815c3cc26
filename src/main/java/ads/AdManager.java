/*
 * Holds one banner AdView that every ad screen shares. loadAd creates the view and starts its
 * request on the first call; after that it only runs the given task, which places the view on the
 * calling screen.
 */
package ads;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import app.talk.ActivityTask;
import app.talk.AdActivity;

/**
 * The banner shared by every AdActivity screen. Mobile Ads is initialised once (AdSetupTask); the
 * banner view is then made and loaded once, and each screen moves it into its own layoutAd.
 */
public final class AdManager {
    public static AdManager instance;

    public int counter;
    public boolean loading;
    public boolean initialized;
    public AdView adView;
    public AdSize adSize;

    /** Makes and loads the banner on first use, then runs task, which shows it on the screen. */
    public final void loadAd(AdActivity activity, ActivityTask task) {
        // The null check makes the view one per manager, so later calls reuse the view that is
        // already loading or loaded.
        if (adView == null) {
            adSize = AdSize.BANNER;
            // The application context, so the shared view keeps no screen alive.
            adView = new AdView(activity.getApplicationContext());
            adView.setAdSize(adSize);
            adView.loadAd(new AdRequest.Builder().build());
        }
        // Runs at once, without waiting for the request, so a screen can show the view before an
        // ad has arrived.
        task.run();
    }
}
