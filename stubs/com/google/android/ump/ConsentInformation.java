// Stand-in for the User Messaging Platform (UMP) consent SDK, which is not served on Maven Central:
// the consent state the app asks for. See UserMessagingPlatform for how it answers.
package com.google.android.ump;

import android.app.Activity;

/**
 * Declares only three of UMP's members; getConsentStatus, isConsentFormAvailable and reset are
 * absent here.
 */
public interface ConsentInformation {
    void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
            OnConsentInfoUpdateSuccessListener onSuccess, OnConsentInfoUpdateFailureListener onFailure);

    boolean canRequestAds();

    PrivacyOptionsRequirementStatus getPrivacyOptionsRequirementStatus();

    interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError error);
    }

    enum PrivacyOptionsRequirementStatus { UNKNOWN, NOT_REQUIRED, REQUIRED }
}
