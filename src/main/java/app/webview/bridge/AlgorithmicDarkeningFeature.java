/*
 * Describes the ALGORITHMIC_DARKENING feature. Support depends only on the platform API level
 * being 33 or higher. Enablement first defers to BaseFeature; on API levels below 29 it also reads
 * the current WebView package and parses its major version.
 */
package app.webview.bridge;

import android.content.pm.PackageInfo;
import android.os.Build;
import android.webkit.WebView;

import java.lang.reflect.InvocationTargetException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import packages.WebViewPackageUtils;

public final class AlgorithmicDarkeningFeature extends BaseFeature {
    public final Pattern versionPattern = Pattern.compile("\\A\\d+");

    public AlgorithmicDarkeningFeature() {
        super("ALGORITHMIC_DARKENING", "ALGORITHMIC_DARKENING");
    }

    @Override
    public final boolean isSupported() {
        return Build.VERSION.SDK_INT >= 33;
    }

    @Override
    public final boolean isEnabled() {
        boolean isEnabled = super.isEnabled();
        if (!isEnabled) return false;

        // Below API 29 the WebView package must also have major version 105 or later.
        int sdkInt = Build.VERSION.SDK_INT;
        if (sdkInt < 29) {
            int state = WebViewPackageUtils.state;
            PackageInfo currentWebViewPackage;
            // From API 26 the platform reports the package directly. Older releases go through
            // WebViewPackageUtils, and any reflection failure leaves the package null, so the
            // feature reports disabled.
            if (sdkInt >= 26) {
                currentWebViewPackage = WebView.getCurrentWebViewPackage();
            } else {
                currentWebViewPackage = null;
                try {
                    currentWebViewPackage = WebViewPackageUtils.getCurrentPackage();
                } catch (ClassNotFoundException | IllegalAccessException | InvocationTargetException | NoSuchMethodException e) {
                    // no package could be read; handled as missing below
                }
            }
            if (currentWebViewPackage == null) {
                return false;
            }
            // Only the leading digits count: a versionName like 105.1 gives 105 and passes, 99.3
            // gives 99 and fails, and a name starting with a non-digit fails at find().
            Matcher majorVersionMatcher = versionPattern.matcher(currentWebViewPackage.versionName);
            if (!majorVersionMatcher.find()) {
                return false;
            }
            int majorVersion =
                    Integer.parseInt(
                            currentWebViewPackage.versionName.substring(
                                    majorVersionMatcher.start(), majorVersionMatcher.end()));
            return majorVersion >= 105;
        }

        return true;
    }
}
