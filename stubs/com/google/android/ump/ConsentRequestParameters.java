// Stand-in for the UMP consent SDK (not served on Maven Central): the request parameters, which
// carry nothing here.
package com.google.android.ump;

public final class ConsentRequestParameters {
    /**
     * Has no setTagForUnderAgeOfConsent or debug settings here.
     */
    public static final class Builder {
        public ConsentRequestParameters build() {
            return new ConsentRequestParameters();
        }
    }
}
