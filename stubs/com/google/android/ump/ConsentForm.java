// Stand-in for the UMP consent SDK (not served on Maven Central): the form's dismissed callback.
package com.google.android.ump;

/**
 * Has no show method, unlike UMP's ConsentForm; only the dismissed callback exists.
 */
public interface ConsentForm {
    interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError error);
    }
}
