/*
 * Holds the widgets and chosen values of a dialog with three linked spinners: mode, talk-about
 * topic and language style. The select methods turn the localized text shown in a spinner back
 * into a stored code by comparing it with string resources fetched through dialog, so dialog must
 * be set before any of them runs. TalkSpinnerListener instances read and write these fields and
 * use the event counters to treat each spinner's first event as a restore of the saved value.
 * release drops the widget and dialog references and closes the extra-info dialog.
 */
package app.talk;

import android.app.Dialog;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.evrivio.talking.photos.R;
import com.evrivio.talking.photos.TalkScreenSetDialog;

import listeners.DetailButtonListener;

public final class TalkDialogState {
    public DetailButtonListener helper;
    /**
     * If non-null when release runs, its detail layout is emptied and it is dismissed; the
     * reference itself is kept.
     */
    public Dialog addInfoDialog;
    /**
     * One of CM, CO, IN, SP or WI once selectMode matches; null makes the mode listener pick the
     * first item on its first event.
     */
    public String mode;
    /**
     * Joined with mode, and in the topic branch with talkAbout, into the '#'-separated value
     * string for phrase lookups in TalkSpinnerListener.
     */
    public String language;
    public Spinner modeSpinner;
    public Spinner talkAboutSpinner;
    public Spinner languageStyleSpinner;
    public TextView modeLabel;
    public TextView talkAboutLabel;
    public TextView languageStyleLabel;

    public TalkScreenSetDialog talkDialog;
    /**
     * String lookups in the select methods and in the spinner listeners go through this reference;
     * talkDialog is only cleared by release.
     */
    public TalkScreenSetDialog dialog;

    public TalkSpinnerListener modeListener;
    /**
     * Each counter puts the matching listener in restore mode while below 1; the listener raises
     * it to 1 on the first event and nothing here resets it.
     */
    public int modeEventCount;
    public TalkSpinnerListener talkAboutListener;
    public int talkAboutEventCount;
    /**
     * Two-letter style code from selectLanguageStyle, or GE when the mode listener sees mode SP;
     * null makes the style listener pick the first item.
     */
    public String languageStyle;
    /**
     * Numeric topic code from selectTalkAbout; -1 makes the talk-about listener pick the first
     * item, and codes below 10 get a different style prompt.
     */
    public int talkAbout;
    public TalkSpinnerListener languageStyleListener;
    public int styleEventCount;
    public int photoLoaded;
    public int viewAbove;
    public int allFamily;

    /**
     * Only addInfoDialog needs an order: its detail children are removed before dismiss.
     * modeSpinner, the listeners and the chosen codes are left as they are, but dialog becomes
     * null, so the select methods cannot run afterwards.
     */
    public final void release() {
        this.talkDialog = null;
        this.dialog = null;
        if (this.talkAboutSpinner != null) {
            this.talkAboutSpinner = null;
        }
        if (this.languageStyleSpinner != null) {
            this.languageStyleSpinner = null;
        }
        if (this.modeLabel != null) {
            this.modeLabel = null;
        }
        if (this.talkAboutLabel != null) {
            this.talkAboutLabel = null;
        }
        if (this.languageStyleLabel != null) {
            this.languageStyleLabel = null;
        }
        // The dialog must contain a LinearLayout with id llDialogAddInfoDetail, or the cast or the
        // removeAllViews call fails.
        if (this.addInfoDialog != null) {
            ((LinearLayout) this.addInfoDialog.findViewById(R.id.llDialogAddInfoDetail)).removeAllViews();
            this.addInfoDialog.dismiss();
        }
    }

    /**
     * Matches the text against twelve style strings in turn and stores the matching code, e.g. the
     * text of language_style_ge gives GE; text that matches none leaves languageStyle unchanged.
     */
    public final void selectLanguageStyle(String parentSpinnerText) {
        if (parentSpinnerText.equals(this.dialog.getString(R.string.language_style_no))) {
            this.languageStyle = "NO";
        } else if (parentSpinnerText.equals(this.dialog.getString(R.string.language_style_ls))) {
            this.languageStyle = "LS";
        } else if (parentSpinnerText.equals(this.dialog.getString(R.string.language_style_sn))) {
            this.languageStyle = "SN";
        } else if (parentSpinnerText.equals(this.dialog.getString(R.string.language_style_ge))) {
            this.languageStyle = "GE";
        } else if (parentSpinnerText.equals(this.dialog.getString(R.string.language_style_lo))) {
            this.languageStyle = "LO";
        } else if (parentSpinnerText.equals(this.dialog.getString(R.string.language_style_ch))) {
            this.languageStyle = "CH";
        } else if (parentSpinnerText.equals(this.dialog.getString(R.string.language_style_oc))) {
            this.languageStyle = "OC";
        } else if (parentSpinnerText.equals(this.dialog.getString(R.string.language_style_ac))) {
            this.languageStyle = "AC";
        } else if (parentSpinnerText.equals(this.dialog.getString(R.string.language_style_bp))) {
            this.languageStyle = "BP";
        } else if (parentSpinnerText.equals(this.dialog.getString(R.string.language_style_fp))) {
            this.languageStyle = "FP";
        } else if (parentSpinnerText.equals(this.dialog.getString(R.string.language_style_nw))) {
            this.languageStyle = "NW";
        } else if (parentSpinnerText.equals(this.dialog.getString(R.string.language_style_lp))) {
            this.languageStyle = "LP";
        }
    }

    /**
     * Besides storing the mode code, sets the talk-about spinner prompt and label to the heading
     * for that mode, so both widgets must be set; unknown text changes nothing.
     */
    public final void selectMode(String string) {
        if (string.equals(this.dialog.getString(R.string.list_spn_mode_string_0))) {
            this.talkAboutSpinner.setPrompt(this.dialog.getString(R.string.dial_custom_talk_about_cm));
            this.talkAboutLabel.setText(this.dialog.getString(R.string.dial_custom_talk_about_cm));
            this.mode = "CM";
        } else if (string.equals(this.dialog.getString(R.string.list_spn_mode_string_1))) {
            this.talkAboutSpinner.setPrompt(this.dialog.getString(R.string.dial_custom_talk_about_co));
            this.talkAboutLabel.setText(this.dialog.getString(R.string.dial_custom_talk_about_co));
            this.mode = "CO";
        } else if (string.equals(this.dialog.getString(R.string.list_spn_mode_string_2))) {
            this.talkAboutSpinner.setPrompt(this.dialog.getString(R.string.dial_custom_talk_about_in));
            this.talkAboutLabel.setText(this.dialog.getString(R.string.dial_custom_talk_about_in));
            this.mode = "IN";
        } else if (string.equals(this.dialog.getString(R.string.list_spn_mode_string_3))) {
            this.talkAboutSpinner.setPrompt(this.dialog.getString(R.string.dial_custom_talk_about_sp));
            this.talkAboutLabel.setText(this.dialog.getString(R.string.dial_custom_talk_about_sp));
            this.mode = "SP";
        } else if (string.equals(this.dialog.getString(R.string.list_spn_mode_string_4))) {
            this.talkAboutSpinner.setPrompt(this.dialog.getString(R.string.dial_custom_talk_about_wi));
            this.talkAboutLabel.setText(this.dialog.getString(R.string.dial_custom_talk_about_wi));
            this.mode = "WI";
        }
    }

    /**
     * Codes are not contiguous: 0 to 4, odd values 11 to 19, 33 to 45, 61 to 65 and 81 to 85;
     * TalkSpinnerListener maps the same codes to the same resources, so both tables must change
     * together, and unknown text leaves talkAbout unchanged.
     */
    public final void selectTalkAbout(String string) {
        if (string.equals(this.dialog.getString(R.string.talk_about_grown_up))) {
            this.talkAbout = 0;
        } else if (string.equals(this.dialog.getString(R.string.talk_about_party))) {
            this.talkAbout = 1;
        } else if (string.equals(this.dialog.getString(R.string.talk_about_wedding))) {
            this.talkAbout = 2;
        } else if (string.equals(this.dialog.getString(R.string.talk_about_love))) {
            this.talkAbout = 3;
        } else if (string.equals(this.dialog.getString(R.string.talk_about_children))) {
            this.talkAbout = 4;
        } else if (string.equals(this.dialog.getString(R.string.talk_about_congrats_birthday))) {
            this.talkAbout = 11;
        } else if (string.equals(this.dialog.getString(R.string.talk_about_congrats_wedding))) {
            this.talkAbout = 13;
        } else if (string.equals(this.dialog.getString(R.string.talk_about_congrats_newborn))) {
            this.talkAbout = 15;
        } else if (string.equals(this.dialog.getString(R.string.talk_about_congrats_new_job))) {
            this.talkAbout = 17;
        } else if (string.equals(this.dialog.getString(R.string.talk_about_congrats_wedding_anniversary))) {
            this.talkAbout = 19;
        } else if (string.equals(this.dialog.getString(R.string.talk_about_wish_easter))) {
            this.talkAbout = 33;
        } else if (string.equals(this.dialog.getString(R.string.talk_about_wish_get_well))) {
            this.talkAbout = 35;
        } else if (string.equals(this.dialog.getString(R.string.talk_about_wish_good_evening))) {
            this.talkAbout = 37;
        } else if (string.equals(this.dialog.getString(R.string.talk_about_wish_good_morning))) {
            this.talkAbout = 39;
        } else if (string.equals(this.dialog.getString(R.string.talk_about_wish_halloween))) {
            this.talkAbout = 41;
        } else if (string.equals(this.dialog.getString(R.string.talk_about_wish_thanksgiving))) {
            this.talkAbout = 43;
        } else if (string.equals(this.dialog.getString(R.string.talk_about_wish_valentine))) {
            this.talkAbout = 45;
        } else if (string.equals(this.dialog.getString(R.string.talk_about_invite_birthday))) {
            this.talkAbout = 61;
        } else if (string.equals(this.dialog.getString(R.string.talk_about_invite_cinema))) {
            this.talkAbout = 63;
        } else if (string.equals(this.dialog.getString(R.string.talk_about_invite_party))) {
            this.talkAbout = 65;
        } else if (string.equals(this.dialog.getString(R.string.talk_about_spiritual_for_others))) {
            this.talkAbout = 81;
        } else if (string.equals(this.dialog.getString(R.string.talk_about_spiritual_for_myself))) {
            this.talkAbout = 83;
        } else if (string.equals(this.dialog.getString(R.string.talk_about_spiritual_for_weight_loss))) {
            this.talkAbout = 85;
        }
    }
}
