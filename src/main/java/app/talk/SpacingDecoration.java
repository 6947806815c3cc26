package app.talk;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class SpacingDecoration extends h1.l0_2 {
    public final int spacing;

    public SpacingDecoration(int spacing) {
        // Each side gets half, so neighbours add up to the full gap: 10 gives 5 per side; odd
        // values round down.
        this.spacing = spacing / 2; // Half for each side
    }

    @Override
    public final void a(Rect outRect, View view, RecyclerView parent) {
        outRect.set(spacing, spacing, spacing, spacing);
    }
}
