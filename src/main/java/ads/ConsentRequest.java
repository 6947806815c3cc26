/*
 * Carries a kind code and a target object. As the failure listener of a consent update, it hands
 * the error to a ConsentHandler built on the kind 3 request, so a failed update ends that request
 * the same way a dismissed form does.
 */
package ads;

import com.google.android.ump.ConsentInformation;
import com.google.android.ump.FormError;

import app.talk.ConsentHandler;

/**
 * Kind 3 is the end of the consent request of an AdActivity (activity); ConsentHandler does its
 * work once the form is done. Kind 4 is the failure listener of the update: activity is then the
 * kind 3 request, and a failed update ends it the same way.
 */
public final class ConsentRequest implements ConsentInformation.OnConsentInfoUpdateFailureListener {
    public final int kind;
    public final Object activity;

    public ConsentRequest(int kind, Object activity) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onConsentInfoUpdateFailure(FormError error) {
        // The cast holds only for kind 4 instances, whose activity field is the kind 3 request.
        new ConsentHandler((ConsentRequest) activity).onConsentFormDismissed(error);
    }
}
