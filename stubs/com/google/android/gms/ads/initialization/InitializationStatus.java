// Stand-in for Google Mobile Ads (not served on Maven Central): the status handed to the
// initialisation listener; the app reads nothing from it.
package com.google.android.gms.ads.initialization;

/**
 * Has no getAdapterStatusMap, unlike the Mobile Ads interface.
 */
public interface InitializationStatus {
}
