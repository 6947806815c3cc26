package app.talk;

import android.util.Log;

import consent.FormDismissListener;
import errors.FormFailure;

public final class ConsentErrorLogger implements FormDismissListener {
    @Override
    public final void onFormDismissed(FormFailure error) {
        // A null error means the form closed without failure, so only failures are logged.
        if (error != null) {
            Log.e("UMP", error.message);
        }
    }
}
