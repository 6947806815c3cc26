/*
 * Holds a kind code and the owning screen for PTDHorizontalScrollView; both are fixed at
 * construction, and the class has no logic of its own.
 */
package app.talk;

/**
 * Layout listener of PTDHorizontalScrollView. owner is the screen (a TalkScreenSetDialog) whose
 * scroll arrows the view shows or hides.
 */
public final class ContentStateListener {
    public final int kind;
    public final Object owner;

    public ContentStateListener(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }
}
