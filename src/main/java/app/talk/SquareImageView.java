/*
 * Image view that is always as tall as it is wide, as used for square grid thumbnails.
 */
package app.talk;

import android.content.Context;

import androidx.appcompat.widget.AppCompatImageView;

public final class SquareImageView extends AppCompatImageView {
    public SquareImageView(Context context) {
        super(context);
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width spec is passed for both dimensions, so the measured height follows the width.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec); // Height equals width
    }
}
