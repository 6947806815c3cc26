/*
 * Declares a final banner view that adds nothing to its superclass.
 */
package app.talk;

public final class AdBannerView extends y2.b_2 {
}
