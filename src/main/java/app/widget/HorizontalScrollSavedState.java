/*
 * Saved view state that adds one scroll position to the base state. writeToParcel appends it as an
 * int after the superclass data, and CREATOR comes from StateCreator(1).
 */
package app.widget;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import parcel.StateCreator;

/**
 * A class that represents the state of a horizontal scroll view.
 */
public final class HorizontalScrollSavedState extends View.BaseSavedState {
    public int scrollPosition;

    /**
     * Includes the identity hash in hex so that separate instances can be told apart.
     */
    @Override
    public final String toString() {
        return "HorizontalScrollView.SavedState{"
                + Integer.toHexString(System.identityHashCode(this))
                + " scrollPosition=" + scrollPosition + "}";
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(this.scrollPosition);
    }

    public static final Creator<HorizontalScrollSavedState> CREATOR
            = new StateCreator(1);

    public HorizontalScrollSavedState(Parcel source) {
        super(source);
    }

    public HorizontalScrollSavedState(Parcelable superState) {
        super(superState);
    }
}
