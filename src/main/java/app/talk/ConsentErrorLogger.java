/*
 * Logs the message of a consent form dismissal error under the UMP tag, and does nothing when the
 * dismissal reported no error.
 */
package app.talk;

import android.util.Log;

import com.google.android.ump.ConsentForm;
import com.google.android.ump.FormError;

public final class ConsentErrorLogger implements ConsentForm.OnConsentFormDismissedListener {
    @Override
    public final void onConsentFormDismissed(FormError error) {
        if (error != null) {
            Log.e("UMP", error.getMessage());
        }
    }
}
