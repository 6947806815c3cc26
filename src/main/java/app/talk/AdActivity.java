package app.talk;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import ads.AdManager;

import com.evrivio.talking.photos.R;
import com.google.android.gms.internal.consent_sdk.b3_2;
import com.google.android.gms.internal.consent_sdk.m7_2;

import java.util.Queue;
import java.util.concurrent.Executor;

public abstract class AdActivity extends g.k_2 {
    public AdManager adHolder;
    public androidx.fragment.app.e0_2 adHelper;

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

        adHelper = new androidx.fragment.app.e0_2(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // showAd returns early when the view is already attached, so calling it on every resume
        // adds nothing twice.
        if (adHelper != null && ((b3_2) adHelper.r).a()) {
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
            if (layoutAd.getChildAt(i) == (y2.h) adHolder.adView) {
                return;
            }
        }

        // Clear previous parent if needed
        if (adHolder.adView != null) {
            ViewParent parent = ((y2.h) adHolder.adView).getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView((y2.h) adHolder.adView);
            }
        }

        // Add and show ad container
        layoutAd.addView((y2.h) adHolder.adView);
        layoutAd.setVisibility(View.VISIBLE);
        g0.e0_2.h(layoutAd, new androidx.emoji2.text.u(29));

        // Adjust layout height based on ad size
        y2.g_2 adSize = (y2.g_2) adHolder.adSize;
        if (adSize != null) {
            // Converts adSize.b from dp to pixels, e.g. 50 at density 2.0 gives 100.
            int adHeightPx = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    adSize.b,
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
     * Marks the request as started under the consentInformation.d lock and records a timestamp,
     * then runs the update on the loader's executor.
     */
    public final void requestConsent()
    {
        // Prevent requesting consent after activity destruction
        if (isFinishing() || isDestroyed()) {
            return;
        }

        d5.a_2 consentCallback = new d5.a_2(3, this);
        k6.d_2 requestParameters = new k6.d_2(28);
        b3_2 consentInformation = (b3_2) adHelper.r;
        ConsentLoader consentLoader = new ConsentLoader(this, consentCallback);
        d5.a_2 failureListener = new d5.a_2(4, consentCallback);
        synchronized (consentInformation.d) {
            consentInformation.g = true;
        }
        consentInformation.i = requestParameters;
        ((Queue) consentInformation.f.f.get()).add(System.currentTimeMillis());
        com.google.android.gms.internal.consent_sdk.d_2 loader = consentInformation.b;
        m7_2 updateTask = new m7_2(loader, this, requestParameters, consentLoader, failureListener, 0);
        ((Executor) loader.c).execute(updateTask);
    }
}
