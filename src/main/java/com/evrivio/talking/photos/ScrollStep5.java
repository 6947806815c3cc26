/*
 * Fifth centering pass, reaching the CenterScrollRunnable through five parent hops. Because each
 * step keeps its parent, the whole chain stays reachable while later steps are queued. It posts
 * ScrollStep6.
 */
package com.evrivio.talking.photos;

class ScrollStep5 implements Runnable {

    ScrollStep5(ScrollStep4 parent) {
        this.parent = parent;
    }
    final ScrollStep4 parent;

    @Override
    public void run() {
        parent.parent.parent.parent.parent.scrollView.scrollBy(1, 0);
        parent.parent.parent.parent.parent.scrollView.scrollTo(parent.parent.parent.parent.parent.content.getWidth() / 2 - parent.parent.parent.parent.parent.scrollView.getWidth() / 2, 0);
        parent.parent.parent.parent.parent.scrollView.post(new ScrollStep6(this));
    }
}
