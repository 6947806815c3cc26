package app.talk;

import com.google.android.gms.internal.consent_sdk.b3_2;

import ads.ConsentRequest;
import consent.FormDismissListener;
import errors.FormFailure;

/**
 * The error is ignored. The UI task runs on the main thread, and only when the check on the
 * activity's consent info passes.
 */
public final class ConsentHandler implements FormDismissListener {
    public final ConsentRequest callback;

    public ConsentHandler(ConsentRequest callback) {
        this.callback = callback;
    }

    @Override
    public final void onFormDismissed(FormFailure error) {
        final AdActivity activity = (AdActivity) callback.activity;
        final b3_2 consentInfo = (b3_2) activity.adHelper.consentInformation;
        if (consentInfo.a()) {
            activity.runOnUiThread(new ActivityTask(activity, 0));
        }
    }
}
