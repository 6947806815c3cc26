package app.talk;

import android.content.Context;

public final class SquareImageView extends n.w_2 {
    public SquareImageView(Context context) {
        super(context);
    }

    /**
     * Passing the width spec twice makes grid cells square, whatever height the parent offers.
     */
    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, widthMeasureSpec); // Height equals width
    }
}
