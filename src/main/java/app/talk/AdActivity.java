package app.talk;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.ViewCompat;

import ads.AdManager;
import ads.ConsentRequest;

import com.evrivio.talking.photos.R;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;

public abstract class AdActivity extends AppCompatActivity {
    public AdManager adHolder;
    public ConsentAndMenuHelper adHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // One AdManager is shared by all activities; only the first onCreate creates and resets
        // it.
        if (AdManager.instance == null) {
            AdManager instance = new AdManager();
            instance.counter = 0;
            instance.loading = false;
            instance.initialized = false;
            AdManager.instance = instance;
        }
        AdActivity.this.adHolder = AdManager.instance;

        adHelper = new ConsentAndMenuHelper(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // showAd returns early when the view is already attached, so calling it on every resume
        // adds nothing twice.
        if (adHelper != null && adHelper.consentInformation.canRequestAds()) {
            showAd();
        }
    }

    public final void showAd() {
        // Prevent showing ad after activity destruction
        if (isFinishing() || isDestroyed()) {
            return;
        }

        // Verify UI components
        ViewGroup layoutAd = findViewById(R.id.layoutAd);
        if (layoutAd == null || adHolder == null || adHolder.adView == null) {
            return;
        }

        // Avoid re-adding same ad
        for (int i = 0; i < layoutAd.getChildCount(); i++) {
            // Identity check, so the same view instance is not added again.
            if (layoutAd.getChildAt(i) == (AdView) adHolder.adView) {
                return;
            }
        }

        // Clear previous parent if needed
        if (adHolder.adView != null) {
            ViewParent parent = ((AdView) adHolder.adView).getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView((AdView) adHolder.adView);
            }
        }

        // Add and show ad container
        layoutAd.addView((AdView) adHolder.adView);
        layoutAd.setVisibility(View.VISIBLE);
        ViewCompat.setOnApplyWindowInsetsListener(layoutAd, new NavigationBarPadding());

        // Adjust layout height based on ad size
        AdSize adSize = adHolder.adSize;
        if (adSize != null) {
            // Converts the ad height from dp to pixels, e.g. 50 at density 2.0 gives 100.
            int adHeightPx = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    adSize.getHeight(),
                    getResources().getDisplayMetrics()
            );
            ViewGroup.LayoutParams params = layoutAd.getLayoutParams();
            if (params != null) {
                // Height wraps the content but stays at least adHeightPx.
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                layoutAd.setMinimumHeight(adHeightPx);
                layoutAd.setLayoutParams(params);
            }
        }
    }

    /**
     * Asks UMP for the consent state; ConsentLoader then shows the form if one is required, and a
     * failed update ends the request as a dismissed form does.
     */
    public final void requestConsent()
    {
        // Prevent requesting consent after activity destruction
        if (isFinishing() || isDestroyed()) {
            return;
        }

        ConsentRequest consentCallback = new ConsentRequest(3, this);
        ConsentRequestParameters requestParameters = new ConsentRequestParameters.Builder().build();
        ConsentInformation consentInformation = adHelper.consentInformation;
        ConsentLoader consentLoader = new ConsentLoader(this, consentCallback);
        ConsentRequest failureListener = new ConsentRequest(4, consentCallback);
        consentInformation.requestConsentInfoUpdate(this, requestParameters, consentLoader, failureListener);
    }
}
