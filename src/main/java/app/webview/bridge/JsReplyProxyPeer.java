/*
 * Holds the JsReplyProxyBoundaryInterface it was built with in a final field and adds no behavior.
 */
package app.webview.bridge;

import org.chromium.support_lib_boundary.JsReplyProxyBoundaryInterface;

public final class JsReplyProxyPeer {
    public final JsReplyProxyBoundaryInterface boundary;

    public JsReplyProxyPeer(JsReplyProxyBoundaryInterface boundary) {
        this.boundary = boundary;
    }
}
