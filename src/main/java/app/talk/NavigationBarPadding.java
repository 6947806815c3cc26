/*
 * Sets a view's bottom padding from the navigation bar inset.
 */
package app.talk;

import android.view.View;

import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

/**
 * Keeps the banner bar above the navigation bar.
 */
public final class NavigationBarPadding implements OnApplyWindowInsetsListener {
    @Override
    public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
        Insets bars = insets.getInsets(WindowInsetsCompat.Type.navigationBars());
        // The bottom padding is replaced rather than added to, so repeated passes do not grow it.
        // The left, top and right padding are kept, and the insets are returned whole so other
        // views still receive them.
        v.setPadding(v.getPaddingLeft(), v.getPaddingTop(), v.getPaddingRight(), bars.bottom);
        return insets;
    }
}
