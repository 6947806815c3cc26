/*
 * Reports the multi-process feature as enabled only when the base SdkFeature check passes,
 * FeatureFlags supports MULTI_PROCESS and the WebView factory statics report multi-process as on.
 * When the MULTI_PROCESS_QUERY style is disabled, it throws instead of returning.
 */
package app.webview.bridge;

import flags.FeatureFlags;

import packages.WebViewPackageUtils;

public final class MultiProcessFeature extends SdkFeature {

    public MultiProcessFeature(int id, String name, String publicFeatureName) {
        super(id, name, publicFeatureName);
    }

    @Override
    public final boolean isEnabled() {
        boolean isEnabled = super.isEnabled();

        if (!isEnabled || !FeatureFlags.isSupported("MULTI_PROCESS")) {
            return false;
        }
        int state = WebViewPackageUtils.state;
        if (!TextStyle.MULTI_PROCESS_QUERY.isEnabled()) {
            throw TextStyle.unsupportedException();
        }
        return ItemClickListener.FACTORY.getStatics().isMultiProcessEnabled();
    }
}
