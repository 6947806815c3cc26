/*
 * Once consent information updates successfully, asks the User Messaging Platform to load and show
 * the consent form only if one is required, passing a ConsentHandler that wraps the same request
 * so it can act when the form closes.
 */
package app.talk;

import com.google.android.ump.ConsentInformation;
import com.google.android.ump.UserMessagingPlatform;

import ads.ConsentRequest;

/**
 * The update listener of AdActivity.requestConsent: first is the AdActivity and second its
 * ConsentRequest.
 */
public final class ConsentLoader implements ConsentInformation.OnConsentInfoUpdateSuccessListener {
    public final Object first;
    public final Object second;

    public ConsentLoader(Object first, Object second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public final void onConsentInfoUpdateSuccess() {
        final AdActivity activity = (AdActivity) first;
        final ConsentRequest res = (ConsentRequest) second;
        // The handler takes the request rather than the activity because it reaches the activity
        // through the request.
        final ConsentHandler handler = new ConsentHandler(res);
        UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity, handler);
    }
}
