package app.talk;

import android.view.View;

import com.google.firebase.installations.FirebaseInstallationsRegistrar;

import container.ServiceContainer;
import factory.InstanceFactory;
import geometry.EdgeInsets;
import insets.InsetsListener;
import insets.WindowInsetsState;
import platform.PlatformEntry;
import platform.PlatformInfo;
import platform.PlatformRegistry;

import java.util.NoSuchElementException;
import java.util.Set;

/**
 * One class serving two callback roles, chosen by kind: a service factory and a window-insets
 * listener.
 */
public final class ThrowHelper implements InstanceFactory, InsetsListener {
    public final int kind;

    public ThrowHelper(int kind) {
        this.kind = kind;
    }

    @Override
    public Object create(ServiceContainer container) {
        // Kind 3 delegates to the Firebase Installations registrar. Every other kind builds
        // PlatformInfo from the container's PlatformEntry set and the shared registry.
        switch (kind) {
            case 3:
                return FirebaseInstallationsRegistrar.a(container);
            default:
                Set services = container.getAll(PlatformEntry.class);
                PlatformRegistry instance;
                PlatformRegistry instance2 = PlatformRegistry.instance;
                // Creates the shared registry on first use. The field is checked again under the
                // class lock, so two threads racing here still end up with a single instance.
                if (instance2 == null) {
                    synchronized (PlatformRegistry.class) {
                        instance = PlatformRegistry.instance;
                        if (instance == null) {
                            instance2 = new PlatformRegistry(0);
                            PlatformRegistry.instance = instance2;
                        } else {
                            instance2 = instance;
                        }
                    }
                }
                return new PlatformInfo(services, instance2);
        }
    }

    @Override
    public WindowInsetsState onApplyWindowInsets(View v, WindowInsetsState insets) {
        // Every kind pads the view by the same insets and returns CONSUMED.
        switch (kind) {
            default:
                EdgeInsets bars = insets.impl.getInsets(519);
                v.setPadding(bars.left, bars.top, bars.right, bars.bottom);
                return WindowInsetsState.CONSUMED;
            case 0:
                EdgeInsets bars2 = insets.impl.getInsets(519);
                v.setPadding(bars2.left, bars2.top, bars2.right, bars2.bottom);
                return WindowInsetsState.CONSUMED;
        }
    }

    /**
     * These helpers always throw and never return. Messages append values straight after the text
     * with no separator, and a null value appears as "null".
     */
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

    public static void throwArgumentWithValue(Object obj, String message) {
        String result = new StringBuilder(message).append(obj).toString();
        throw new IllegalArgumentException(result);
    }

    public static void throwArgumentWithIndex(int i, Object obj, String message) {
        // Example: message "bad ", i 3 and obj "x" give "bad 3x".
        String result = new StringBuilder(message).append(i).append(obj).toString();
        throw new IllegalArgumentException(result.toString());
    }

    public static void throwArgumentWithSuffix(Object obj, String message) {
        String result = new StringBuilder(message).append(obj).toString();
        throw new IllegalArgumentException(result);
    }

    public static void throwArgumentWithValues(Object obj, Object obj2, String message) {
        String result = new StringBuilder(message).append(obj).append(obj2).toString();
        throw new IllegalArgumentException(result);
    }

    public static void throwArgumentWithThreeValues(String message, Object arg1, Object arg2, Object arg3) {
        throw new IllegalArgumentException(new StringBuilder(message).append(arg1).append(arg2).append(arg3).toString());
    }

    public static void throwRuntimeWithCause(String message, Throwable t) {
        throw new RuntimeException(message, t);
    }

    public static void throwStateWithValue(Object obj, String message) {
        String result = new StringBuilder(message).append(obj).toString().toString();
        throw new IllegalStateException(result);
    }

    public static void throwRuntime(String message) {
        throw new RuntimeException(message);
    }
}
