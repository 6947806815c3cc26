package com.evrivio.talking.photos;

import android.widget.ImageView;

// Sizes the "dummy1" and "dummy2" spacer views to half the width of the
// scroll view, so the content can be scrolled to its center, then keeps
// nudging the scroll view by 1px and re-centering it on later frames.
class ImageWidthRunnable implements Runnable {

    ImageWidthRunnable(CenterScrollRunnable parent) {
        this.parent = parent;
    }
    final CenterScrollRunnable parent;

    @Override
    public void run() {
        ImageView dummy1 = (ImageView) parent.screen.findViewById(R.id.dummy1);
        ImageView dummy2 = (ImageView) parent.screen.findViewById(R.id.dummy2);
        // Each spacer gets half the viewport (400 → 200) so edge items can reach the center. Both
        // views must be ImageViews or the casts throw.
        dummy1.getLayoutParams().width = parent.scrollView.getWidth() / 2;
        dummy2.getLayoutParams().width = parent.scrollView.getWidth() / 2;
        // Setting the width alone does not relayout.
        dummy1.requestLayout();
        dummy2.requestLayout();
        parent.scrollView.post(new ScrollStep2(this));
    }
}
