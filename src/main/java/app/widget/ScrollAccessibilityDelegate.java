/*
 * Accessibility delegate for a NestedScrollView host that presents it as a ScrollView. It reports
 * scroll position and range on events. It offers the forward/down and backward/up actions only
 * where the host can still move that way. It handles those actions by paging one viewport height
 * less padding, clamped to 0..getScrollRange().
 */
package app.widget;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.ScrollView;

import androidx.core.widget.NestedScrollView;

import accessibility.NodeAction;
import accessibility.NodeInfoWrapper;
import viewcompat.AccessibilityDelegateBase;

public final class ScrollAccessibilityDelegate extends AccessibilityDelegateBase {
    @Override
    public final boolean performAccessibilityAction(View host, int action, Bundle args) {
        // Actions handled by the base delegate win. Only unhandled ones reach the paging below,
        // and only while the host is enabled.
        if (super.performAccessibilityAction(host, action, args)) {
            return true;
        }
        final NestedScrollView nsv = (NestedScrollView) host;
        if (!nsv.isEnabled()) {
            return false;
        }

        int viewportHeight = nsv.getHeight();
        final Rect tempRect = new Rect();
        // The visible rect's height replaces the view height only when the view has an identity
        // matrix and is at least partly visible.
        if (nsv.getMatrix().isIdentity() && nsv.getGlobalVisibleRect(tempRect)) {
            // Clip to the window frame.
            viewportHeight = tempRect.height();
        }

        switch (action) {
            case AccessibilityNodeInfo.ACTION_SCROLL_FORWARD:
            case android.R.id.accessibilityActionScrollDown: {
                // Example: scrollY 100, a viewport of 800 and padding of 20 top and bottom give
                // 860. A range of 600 caps this, so the y delta passed to u is 500. When the
                // target equals the current position, the method returns false.
                final int targetScrollY = Math.min(
                        nsv.getScrollY() + viewportHeight - nsv.getPaddingBottom()
                                - nsv.getPaddingTop(), nsv.getScrollRange());
                if (targetScrollY != nsv.getScrollY()) {
                    nsv.u(0 - nsv.getScrollX(), targetScrollY
                            - nsv.getScrollY(), true);
                    return true;
                }
                return false;
            }
            case AccessibilityNodeInfo.ACTION_SCROLL_BACKWARD:
            case android.R.id.accessibilityActionScrollUp: {
                // Mirror of the forward case: the target moves back by the same page and is
                // floored at 0.
                final int targetScrollY = Math.max(
                        nsv.getScrollY() - viewportHeight + nsv.getPaddingBottom()
                                + nsv.getPaddingTop(), 0);
                if (targetScrollY != nsv.getScrollY()) {
                    nsv.u(0 - nsv.getScrollX(), targetScrollY
                            - nsv.getScrollY(), true);
                    return true;
                }
                return false;
            }
        }
        return false;
    }

    @Override
    public final void onInitializeAccessibilityEvent(View host, AccessibilityEvent event) {
        super.onInitializeAccessibilityEvent(host, event);
        final NestedScrollView nsv = (NestedScrollView) host;
        event.setClassName(ScrollView.class.getName());
        event.setScrollable(nsv.getScrollRange() > 0);
        event.setScrollX(nsv.getScrollX());
        event.setScrollY(nsv.getScrollY());
        event.setMaxScrollX(nsv.getScrollX());
        event.setMaxScrollY(nsv.getScrollRange());
    }

    @Override
    public final void onInitializeAccessibilityNodeInfo(View host, NodeInfoWrapper info) {
        final AccessibilityNodeInfo infoUnwrapped = info.nodeInfo;
        this.platformDelegate.onInitializeAccessibilityNodeInfo(host, infoUnwrapped);

        final NestedScrollView nsv = (NestedScrollView) host;
        infoUnwrapped.setClassName("android.widget.ScrollView");
        if (nsv.isEnabled()) {
            final int scrollRange = nsv.getScrollRange();
            // With no scroll range, the node is neither scrollable nor given actions. In the
            // middle of the range, actions for both directions are added.
            if (scrollRange > 0) {
                infoUnwrapped.setScrollable(true);
                if (nsv.getScrollY() > 0) {
                    info.addAction(NodeAction.SCROLL_BACKWARD);
                    info.addAction(NodeAction.SCROLL_UP);
                }
                if (nsv.getScrollY() < scrollRange) {
                    info.addAction(NodeAction.SCROLL_FORWARD);
                    info.addAction(NodeAction.SCROLL_DOWN);
                }
            }
        }
    }
}
