// Stand-in for the UMP consent SDK (not served on Maven Central): an error of a consent form.
package com.google.android.ump;

/**
 * Carries no error code, unlike UMP's FormError.
 */
public final class FormError {
    private final String message;

    public FormError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
