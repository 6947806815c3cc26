package app.talk;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Puts the same gap on all four sides of every grid item.
 */
public final class SpacingDecoration extends RecyclerView.ItemDecoration {
    public final int spacing;

    public SpacingDecoration(int spacing) {
        // Neighbours each add their half, so 16 gives 8 per side and 16 between items. Odd values
        // round down: 5 gives 2.
        this.spacing = spacing / 2; // Half for each side
    }

    @Override
    public final void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(spacing, spacing, spacing, spacing);
    }
}
