/*
 * Acts on the kind, casting target to the type that kind expects; a kind other than 2, 3 or 4 does
 * nothing. Kind 4 changes the photo layer and its items together and leaves the redraw to an
 * ApplyEffectTask kept in secondaryTask, the same field the busy check reads.
 */
package listeners;

import android.app.Activity;
import android.view.View;

import app.talk.ApplyEffectTask;
import app.talk.FloatRect;
import app.talk.PhotoEffectLayer;
import app.talk.PhotoUtils;
import app.talk.Rotation;
import app.talk.ShapeHost;
import app.talk.TalkDialogState;

import com.evrivio.talking.photos.R;
import com.evrivio.talking.photos.TalkScreenEdit;
import com.evrivio.talking.photos.TalkScreenSetDialog;

/**
 * Click handler of three detail buttons, chosen by kind: 2 is the custom talk dialog's generate
 * button (target TalkDialogState), 3 the About and help screens' link buttons (target the activity), 4
 * the photo palette's turn and flip buttons (target TalkScreenEdit).
 */
public final class DetailButtonListener implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public DetailButtonListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 2: {
                // The dialog's chosen mode, topic and style become the screen's talk; the dialog
                // itself is released when the screen pauses for the editor.
                TalkDialogState state = (TalkDialogState) target;
                TalkScreenSetDialog.talkMode = state.mode;
                TalkScreenSetDialog.talkAbout = state.talkAbout;
                TalkScreenSetDialog.languageStyle = state.languageStyle;
                // A custom talk always starts at subtype 0.
                TalkScreenSetDialog.talkSubtype = 0;
                state.dialog.startTalkEdit(0);
                break;
            }
            case 3: {
                // The About and help screens' link buttons: the button says which page opens.
                Activity activity = (Activity) target;
                int id = view.getId();
                // Any id not listed here opens url_eula.
                int page = id == R.id.btnWebPhotoTalks ? R.string.url_home_page
                        : id == R.id.btnWebExamples ? R.string.url_examples
                        : id == R.id.btnWebContactUs ? R.string.url_contact_us
                        : id == R.id.btnFacebook ? R.string.url_facebook
                        : id == R.id.btnTwitter ? R.string.url_twitter
                        : id == R.id.btnInstagram ? R.string.url_instagram : R.string.url_eula;
                PhotoUtils.openUrlInBrowser(activity, activity.getString(page));
                break;
            }
            case 4: {
                TalkScreenEdit ed = (TalkScreenEdit) target;
                // Like the other photo controls, a turn is refused while the last task still runs.
                if (ed.secondaryTask != null && ed.secondaryTask.running) break;
                PhotoEffectLayer photo = ed.screenModel.getMainLayer();
                ShapeHost items = ed.screenModel.getPhotoLayer();
                Rotation turned = items.rotation;
                if (view.getId() == R.id.btnPhotoFlip) {
                    // Flipping toggles the mirror on the photo and the items alike and keeps the
                    // size, so the bounds stay as they are.
                    photo.settings = new Rotation(photo.settings.degrees, !photo.settings.flip);
                    items.rotate(new Rotation(turned.degrees, !turned.flip));
                } else {
                    double step = view.getId() == R.id.btnPhotoRotateL ? -90.0 : 90.0;
                    // The mirror is applied after the turn, so a mirrored photo turns the other way.
                    photo.settings = new Rotation(photo.settings.degrees + (photo.settings.flip ? -step : step), photo.settings.flip);
                    items.rotate(new Rotation(turned.degrees + step, turned.flip));
                    // Width and height swap; decodeBitmap turns these bounds back to the photo's own.
                    photo.bounds = new FloatRect(photo.bounds.getHeight(), photo.bounds.getWidth());
                    items.setBounds(photo.bounds);
                    ed.screenModel.bounds = photo.bounds;
                }
                // The task is stored before it starts, so a click that arrives while it runs is
                // refused by the check above.
                ed.secondaryTask = new ApplyEffectTask(ed, ed);
                ed.secondaryTask.start();
                break;
            }
        }
    }
}
