/*
 * The first runnable in a chain posted to the scroll view. It centers the content horizontally,
 * then queues ImageWidthRunnable, whose successors repeat the centering on later passes.
 */
package com.evrivio.talking.photos;

import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

class CenterScrollRunnable implements Runnable {

    CenterScrollRunnable(TalkScreenStart screen, HorizontalScrollView scrollView, LinearLayout content) {
        this.screen = screen;
        this.scrollView = scrollView;
        this.content = content;

    }

    final TalkScreenStart screen;
    final HorizontalScrollView scrollView;
    final LinearLayout content;

    @Override
    public void run() {
        scrollView.scrollBy(1, 0);
        // The offset puts the content's midpoint at the view's midpoint. For example, content
        // 1000px wide in a 400px view gives scrollX 300.
        scrollView.scrollTo(content.getWidth() / 2 - scrollView.getWidth() / 2, 0);
        scrollView.post(new ImageWidthRunnable(this));
    }
}
