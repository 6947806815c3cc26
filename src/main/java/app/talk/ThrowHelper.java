/*
 * Pads a view by the system-bar insets and consumes them, and offers static helpers that each
 * throw an exception. Most helpers build the message with StringBuilder by appending the given
 * values, in argument order and with no separator, to the message prefix. None of the static
 * helpers returns normally, so a call to one ends the caller's path.
 */
package app.talk;

import android.view.View;

import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

import java.util.NoSuchElementException;
import java.util.Set;

/**
 * A window-insets listener (kinds 0 and 1), and static helpers that throw.
 */
public final class ThrowHelper implements OnApplyWindowInsetsListener {
    /**
     * Selects the insets behaviour, but both branches below do the same work, so any value gives
     * the same result.
     */
    public final int kind;

    public ThrowHelper(int kind) {
        this.kind = kind;
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
        // Each kind copies the system-bar insets to all four sides of the view's padding and
        // returns CONSUMED, so the insets are reported as fully used rather than passed on.
        switch (kind) {
            default:
                Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
                v.setPadding(bars.left, bars.top, bars.right, bars.bottom);
                return WindowInsetsCompat.CONSUMED;
            case 0:
                Insets bars2 = insets.getInsets(WindowInsetsCompat.Type.systemBars());
                v.setPadding(bars2.left, bars2.top, bars2.right, bars2.bottom);
                return WindowInsetsCompat.CONSUMED;
        }
    }

    public static void throwArgumentWithMessage(String message) {
        throw new IllegalArgumentException(message);
    }

    public static void throwIllegalArgument() {
        throw new IllegalArgumentException();
    }

    public static void throwStateWithMessage(String message) {
        throw new IllegalStateException(message);
    }

    public static void throwIllegalState() {
        throw new IllegalStateException();
    }

    public static void throwNoSuchElement() {
        throw new NoSuchElementException();
    }

    /**
     * The value follows the message directly; for example message "bad id: " and obj 7 give "bad
     * id: 7".
     */
    public static void throwArgumentWithValue(Object obj, String message) {
        String result = new StringBuilder(message).append(obj).toString();
        throw new IllegalArgumentException(result);
    }

    /**
     * The index is appended before the value; for example message "x", i 2 and obj "y" give "x2y".
     */
    public static void throwArgumentWithIndex(int i, Object obj, String message) {
        String result = new StringBuilder(message).append(i).append(obj).toString();
        throw new IllegalArgumentException(result.toString());
    }

    public static void throwArgumentWithSuffix(Object obj, String message) {
        String result = new StringBuilder(message).append(obj).toString();
        throw new IllegalArgumentException(result);
    }

    /**
     * Both values are appended in order after the message, with nothing between them.
     */
    public static void throwArgumentWithValues(Object obj, Object obj2, String message) {
        String result = new StringBuilder(message).append(obj).append(obj2).toString();
        throw new IllegalArgumentException(result);
    }

    public static void throwArgumentWithThreeValues(String message, Object arg1, Object arg2, Object arg3) {
        throw new IllegalArgumentException(new StringBuilder(message).append(arg1).append(arg2).append(arg3).toString());
    }

    /**
     * Keeps the given throwable as the cause, so its stack trace stays attached.
     */
    public static void throwRuntimeWithCause(String message, Throwable t) {
        throw new RuntimeException(message, t);
    }

    /**
     * Builds the same message as throwArgumentWithValue, but throws IllegalStateException instead.
     */
    public static void throwStateWithValue(Object obj, String message) {
        String result = new StringBuilder(message).append(obj).toString().toString();
        throw new IllegalStateException(result);
    }

    public static void throwRuntime(String message) {
        throw new RuntimeException(message);
    }
}
