/*
 * Scroll view that, after each layout pass, compares the width of its single child with its own
 * width and shows or hides the two arrow indicators of the dialog reached through
 * contentStateListener.owner. The listener must be set, through the public field or
 * setContentStateListener, before layout; until then the view only scrolls and lays out as usual.
 */
package com.evrivio.talking.photos;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;

import app.talk.ContentStateListener;

public class PTDHorizontalScrollView extends HorizontalScrollView {

    /**
     * Only its owner field is used; while this is null, onLayout does nothing beyond the base
     * layout.
     */
    public ContentStateListener contentStateListener;

    public PTDHorizontalScrollView(Context context) {
        super(context);
    }

    public PTDHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PTDHorizontalScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public PTDHorizontalScrollView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Runs first so that the child's width already reflects this layout pass when it is
        // compared below.
        super.onLayout(changed, left, top, right, bottom);

        // Nothing happens until a listener is set. The listener's
        // owner is a TalkScreenSetDialog, or the casts below throw. The view must already have a
        // child.
        if (contentStateListener != null) {

            View child = getChildAt(0);
            int childWidth = child.getWidth();
            int screenWidth = getWidth();

            // The dialog's scroll indicators are shown only while the content is wider than the view
            if (childWidth > screenWidth) {
                TalkScreenSetDialog dialog = (TalkScreenSetDialog) contentStateListener.owner;
                ImageView indicator = dialog.arrow1ImageView;
                // Both arrows must exist; if either one is null, neither arrow is changed.
                if (indicator != null && dialog.arrow2ImageView != null) {
                    indicator.setVisibility(View.VISIBLE);
                    dialog.arrow2ImageView.setVisibility(View.VISIBLE);
                }
            } else {
                // Equal widths count as fitting, so a 400 px child in a 400 px view hides the
                // arrows.
                TalkScreenSetDialog dialog = (TalkScreenSetDialog) contentStateListener.owner;
                ImageView indicator = dialog.arrow1ImageView;
                if (indicator != null && dialog.arrow2ImageView != null) {
                    indicator.setVisibility(View.GONE);
                    dialog.arrow2ImageView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Has the same effect as assigning the public field, and applies from the next layout pass.
     */
    public void setContentStateListener(ContentStateListener aListener) {
        contentStateListener = aListener;
    }

}
