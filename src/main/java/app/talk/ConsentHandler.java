/*
 * Reacts to the consent form closing by ignoring the error and posting ActivityTask with code 0
 * onto the activity's UI thread, but only when the stored consent information says ads can be
 * requested.
 */
package app.talk;

import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.FormError;

import ads.ConsentRequest;

public final class ConsentHandler implements ConsentForm.OnConsentFormDismissedListener {
    public final ConsentRequest callback;

    public ConsentHandler(ConsentRequest callback) {
        this.callback = callback;
    }

    @Override
    public final void onConsentFormDismissed(FormError error) {
        // The request's activity must be an AdActivity, or this cast throws.
        final AdActivity activity = (AdActivity) callback.activity;
        final ConsentInformation consentInfo = activity.adHelper.consentInformation;
        if (consentInfo.canRequestAds()) {
            activity.runOnUiThread(new ActivityTask(activity, 0));
        }
    }
}
