// Stand-in for the UMP consent SDK (not served on Maven Central). No consent server and no form
// exist here: an update succeeds at once, ads may be requested, and a form that is asked for is
// logged under the tag UserMessagingPlatform and closes without error. The privacy options are
// NOT_REQUIRED unless a test sets privacyOptionsStatus.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public final class UserMessagingPlatform {
    public static ConsentInformation.PrivacyOptionsRequirementStatus privacyOptionsStatus =
            ConsentInformation.PrivacyOptionsRequirementStatus.NOT_REQUIRED;

    private static final ConsentInformation INFORMATION = new ConsentInformation() {
        @Override
        public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
                OnConsentInfoUpdateSuccessListener onSuccess, OnConsentInfoUpdateFailureListener onFailure) {
            // No server is asked and onFailure is never called here.
            onSuccess.onConsentInfoUpdateSuccess();
        }

        @Override
        public boolean canRequestAds() {
            // Always true here; UMP answers false until consent is obtained or found not to be
            // required.
            return true;
        }

        @Override
        public PrivacyOptionsRequirementStatus getPrivacyOptionsRequirementStatus() {
            return privacyOptionsStatus;
        }
    };

    private UserMessagingPlatform() {
    }

    /**
     * The context is ignored and every caller gets the same object.
     */
    public static ConsentInformation getConsentInformation(Context context) {
        return INFORMATION;
    }

    public static void loadAndShowConsentFormIfRequired(Activity activity,
            ConsentForm.OnConsentFormDismissedListener listener) {
        listener.onConsentFormDismissed(null);
    }

    public static void showPrivacyOptionsForm(Activity activity,
            ConsentForm.OnConsentFormDismissedListener listener) {
        if (privacyOptionsStatus != ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED) {
            listener.onConsentFormDismissed(new FormError("Privacy options form is not required."));
            return;
        }
        Log.i("UserMessagingPlatform", "privacy options form shown");
        listener.onConsentFormDismissed(null);
    }
}
