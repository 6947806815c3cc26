/*
 * Drives three linked spinners that share one TalkDialogState, with kind picking the role: 0 for
 * mode, 1 for talk-about topic, any other value for language style. A mode selection rebuilds the
 * topic spinner from the talk_about values of phrase rows matching language and mode; a topic
 * selection rebuilds the style spinner from rows matching language, mode and topic; a style
 * selection only records its code. Each role's first event restores the saved value instead of
 * reading the user's choice, guarded by a counter in the shared state.
 */
package app.talk;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.evrivio.talking.photos.R;

import java.util.ArrayList;
import java.util.Iterator;

public final class TalkSpinnerListener implements AdapterView.OnItemSelectedListener {
    /**
     * 0, 1 or anything else; the default branch of onItemSelected treats every value other than 0
     * and 1 as the style spinner.
     */
    public final int kind;
    /**
     * Shared with the other two listeners, so a selection here changes the values and widgets they
     * read.
     */
    public final TalkDialogState state;

    public TalkSpinnerListener(TalkDialogState state, int kind) {
        this.kind = kind;
        this.state = state;
    }

    private void ignoreFirst(AdapterView parent) {
    }

    private void ignoreSecond(AdapterView parent) {
    }

    private void ignoreThird(AdapterView parent) {
    }

    /**
     * All three helpers are empty, so an empty selection leaves the state untouched whatever the
     * kind.
     */
    @Override
    public void onNothingSelected(AdapterView parent) {
        switch (kind) {
            case 0:
                ignoreFirst(parent);
                return;
            case 1:
                ignoreSecond(parent);
                return;
            default:
                ignoreThird(parent);
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        switch (kind) {
            case 0:
                Spinner modeSpinner = (Spinner) parent;
                // Only the first event while the counter is 0 restores the saved mode; the counter
                // then stays at 1, so every later event records the user's choice through
                // selectMode.
                if (state.modeEventCount < 1) {
                    state.modeEventCount += 1;
                    // No saved mode: position 0 is selected and its text recorded, which sets mode
                    // when item 0 is one of the five mode strings.
                    if (state.mode == null) {
                        // Selecting position 0 before decoding keeps the spinner and state.mode on
                        // the same item.
                        parent.setSelection(0);
                        state.selectMode(parent.getItemAtPosition(0).toString());
                    } else if (state.mode.equals("CM")) {
                        SpinnerSelection.selectText(state.dialog, R.string.list_spn_mode_string_0, modeSpinner, parent);
                        state.talkAboutSpinner.setPrompt(state.dialog.getString(R.string.dial_custom_talk_about_cm));
                        state.talkAboutLabel.setText(state.dialog.getString(R.string.dial_custom_talk_about_cm));
                    } else if (state.mode.equals("CO")) {
                        SpinnerSelection.selectText(state.dialog, R.string.list_spn_mode_string_1, modeSpinner, parent);
                        state.talkAboutSpinner.setPrompt(state.dialog.getString(R.string.dial_custom_talk_about_co));
                        state.talkAboutLabel.setText(state.dialog.getString(R.string.dial_custom_talk_about_co));
                    } else if (state.mode.equals("IN")) {
                        SpinnerSelection.selectText(state.dialog, R.string.list_spn_mode_string_2, modeSpinner, parent);
                        state.talkAboutSpinner.setPrompt(state.dialog.getString(R.string.dial_custom_talk_about_in));
                        state.talkAboutLabel.setText(state.dialog.getString(R.string.dial_custom_talk_about_in));
                    } else if (state.mode.equals("SP")) {
                        SpinnerSelection.selectText(state.dialog, R.string.list_spn_mode_string_3, modeSpinner, parent);
                        state.talkAboutSpinner.setPrompt(state.dialog.getString(R.string.dial_custom_talk_about_sp));
                        state.talkAboutLabel.setText(state.dialog.getString(R.string.dial_custom_talk_about_sp));
                    } else if (state.mode.equals("WI")) {
                        SpinnerSelection.selectText(state.dialog, R.string.list_spn_mode_string_4, modeSpinner, parent);
                        state.talkAboutSpinner.setPrompt(state.dialog.getString(R.string.dial_custom_talk_about_wi));
                        state.talkAboutLabel.setText(state.dialog.getString(R.string.dial_custom_talk_about_wi));
                    }
                } else {
                    // Later events map the chosen text to a code and update the topic prompt and
                    // label through selectMode.
                    state.selectMode(parent.getItemAtPosition(position).toString());
                }
                // The rebuild below runs after both the restore and the normal path, so the topic
                // list follows the current language and mode either way.
                TalkRequest phraseBuilder = new TalkRequest(state.dialog, 0, state.language, 0, null, state.mode);
                // Collects the display texts for the new topic adapter, in the order the codes
                // come back.
                ArrayList talkAboutIds = new ArrayList();
                // The column list is a single '#'-separated string of thirteen names; findRows
                // takes its columns and values in the same form.
                PhraseTables db = new PhraseTables(phraseBuilder.context, "number_of_person#language#person_1_phrase#person_1_type#person_2_phrase#person_2_type#person_3_phrase#person_3_type#person_4_phrase#person_4_type#talk_about#language_style#mode");
                // Tables are loaded for the ids getDialogIds returns on the request built from the
                // dialog, language and mode.
                db.loadTables(phraseBuilder.getDialogIds());
                // Column and value lists line up by position: with language de and mode CO the
                // value string is de#CO.
                ArrayList cursor = db.findRows("language#mode", state.language + "#" + state.mode);
                ArrayList talkAbouts = db.distinctValues("talk_about", cursor);
                if (cursor != null) {
                    cursor.clear();
                }
                // The row list and the table data are cleared once the topic codes have been taken
                // out.
                db.clear();
                String text = "0";
                Iterator it = talkAbouts.iterator();
                // Each code string becomes its localized topic text, e.g. 13 gives the
                // talk_about_congrats_wedding text, which selectTalkAbout later maps back to 13.
                while (it.hasNext()) {
                    String talkAbout = (String) it.next();
                    if (talkAbout.equals("0")) {
                        text = phraseBuilder.context.getString(R.string.talk_about_grown_up);
                    } else if (talkAbout.equals("1")) {
                        text = phraseBuilder.context.getString(R.string.talk_about_party);
                    } else if (talkAbout.equals("2")) {
                        text = phraseBuilder.context.getString(R.string.talk_about_wedding);
                    } else if (talkAbout.equals("3")) {
                        text = phraseBuilder.context.getString(R.string.talk_about_love);
                    } else if (talkAbout.equals("4")) {
                        text = phraseBuilder.context.getString(R.string.talk_about_children);
                    } else if (talkAbout.equals("11")) {
                        text = phraseBuilder.context.getString(R.string.talk_about_congrats_birthday);
                    } else if (talkAbout.equals("13")) {
                        text = phraseBuilder.context.getString(R.string.talk_about_congrats_wedding);
                    } else if (talkAbout.equals("15")) {
                        text = phraseBuilder.context.getString(R.string.talk_about_congrats_newborn);
                    } else if (talkAbout.equals("17")) {
                        text = phraseBuilder.context.getString(R.string.talk_about_congrats_new_job);
                    } else if (talkAbout.equals("19")) {
                        text = phraseBuilder.context.getString(R.string.talk_about_congrats_wedding_anniversary);
                    } else if (talkAbout.equals("33")) {
                        text = phraseBuilder.context.getString(R.string.talk_about_wish_easter);
                    } else if (talkAbout.equals("35")) {
                        text = phraseBuilder.context.getString(R.string.talk_about_wish_get_well);
                    } else if (talkAbout.equals("37")) {
                        text = phraseBuilder.context.getString(R.string.talk_about_wish_good_evening);
                    } else if (talkAbout.equals("39")) {
                        text = phraseBuilder.context.getString(R.string.talk_about_wish_good_morning);
                    } else if (talkAbout.equals("41")) {
                        text = phraseBuilder.context.getString(R.string.talk_about_wish_halloween);
                    } else if (talkAbout.equals("43")) {
                        text = phraseBuilder.context.getString(R.string.talk_about_wish_thanksgiving);
                    } else if (talkAbout.equals("45")) {
                        text = phraseBuilder.context.getString(R.string.talk_about_wish_valentine);
                    } else if (talkAbout.equals("61")) {
                        text = phraseBuilder.context.getString(R.string.talk_about_invite_birthday);
                    } else if (talkAbout.equals("63")) {
                        text = phraseBuilder.context.getString(R.string.talk_about_invite_cinema);
                    } else if (talkAbout.equals("65")) {
                        text = phraseBuilder.context.getString(R.string.talk_about_invite_party);
                    } else if (talkAbout.equals("81")) {
                        text = phraseBuilder.context.getString(R.string.talk_about_spiritual_for_others);
                    } else if (talkAbout.equals("83")) {
                        text = phraseBuilder.context.getString(R.string.talk_about_spiritual_for_myself);
                    } else if (talkAbout.equals("85")) {
                        text = phraseBuilder.context.getString(R.string.talk_about_spiritual_for_weight_loss);
                    }
                    talkAboutIds.add(text);
                }
                talkAbouts.clear();
                // Items are the localized strings themselves, which is what selectTalkAbout and
                // the restore path compare against.
                ArrayAdapter talkAboutAdapter = new ArrayAdapter(state.dialog, android.R.layout.simple_spinner_item, talkAboutIds);
                // Closed items use the platform simple_spinner_item layout and the open list uses
                // item_spinner_language.
                talkAboutAdapter.setDropDownViewResource(R.layout.item_spinner_language);
                state.talkAboutSpinner.setAdapter(talkAboutAdapter);
                // The listener is attached after the new adapter is in place, so the topic branch
                // reads the rebuilt list when the spinner reports its selection.
                state.talkAboutSpinner.setOnItemSelectedListener(state.talkAboutListener);
                // Mode SP fixes the style to GE and hides the style spinner and its label; every
                // other mode shows them again, so leaving SP brings them back.
                if (state.mode.equals("SP")) {
                    state.languageStyle = "GE";
                    state.languageStyleSpinner.setVisibility(View.GONE);
                    state.languageStyleLabel.setVisibility(View.GONE);
                    return;
                }
                state.languageStyleSpinner.setVisibility(View.VISIBLE);
                state.languageStyleLabel.setVisibility(View.VISIBLE);
                return;
            case 1:
                // Topic restore works like the mode restore. Because this counter is not reset
                // here, a topic list rebuilt by a later mode change is decoded from its current
                // item rather than restored to the saved topic.
                if (state.talkAboutEventCount < 1) {
                    state.talkAboutEventCount += 1;
                    Spinner talkAboutSpinner = (Spinner) parent;
                    // -1 marks no saved topic: position 0 is selected and its text decoded.
                    if (state.talkAbout == -1) {
                        parent.setSelection(0);
                        state.selectTalkAbout(parent.getItemAtPosition(0).toString());
                    } else if (state.talkAbout == 0) {
                        SpinnerSelection.selectText(state.dialog, R.string.talk_about_grown_up, talkAboutSpinner, parent);
                    } else if (state.talkAbout == 1) {
                        SpinnerSelection.selectText(state.dialog, R.string.talk_about_party, talkAboutSpinner, parent);
                    } else if (state.talkAbout == 2) {
                        SpinnerSelection.selectText(state.dialog, R.string.talk_about_wedding, talkAboutSpinner, parent);
                    } else if (state.talkAbout == 3) {
                        SpinnerSelection.selectText(state.dialog, R.string.talk_about_love, talkAboutSpinner, parent);
                    } else if (state.talkAbout == 4) {
                        SpinnerSelection.selectText(state.dialog, R.string.talk_about_children, talkAboutSpinner, parent);
                    } else if (state.talkAbout == 11) {
                        SpinnerSelection.selectText(state.dialog, R.string.talk_about_congrats_birthday, talkAboutSpinner, parent);
                    } else if (state.talkAbout == 13) {
                        SpinnerSelection.selectText(state.dialog, R.string.talk_about_congrats_wedding, talkAboutSpinner, parent);
                    } else if (state.talkAbout == 15) {
                        SpinnerSelection.selectText(state.dialog, R.string.talk_about_congrats_newborn, talkAboutSpinner, parent);
                    } else if (state.talkAbout == 17) {
                        SpinnerSelection.selectText(state.dialog, R.string.talk_about_congrats_new_job, talkAboutSpinner, parent);
                    } else if (state.talkAbout == 19) {
                        SpinnerSelection.selectText(state.dialog, R.string.talk_about_congrats_wedding_anniversary, talkAboutSpinner, parent);
                    } else if (state.talkAbout == 33) {
                        SpinnerSelection.selectText(state.dialog, R.string.talk_about_wish_easter, talkAboutSpinner, parent);
                    } else if (state.talkAbout == 35) {
                        SpinnerSelection.selectText(state.dialog, R.string.talk_about_wish_get_well, talkAboutSpinner, parent);
                    } else if (state.talkAbout == 37) {
                        SpinnerSelection.selectText(state.dialog, R.string.talk_about_wish_good_evening, talkAboutSpinner, parent);
                    } else if (state.talkAbout == 39) {
                        SpinnerSelection.selectText(state.dialog, R.string.talk_about_wish_good_morning, talkAboutSpinner, parent);
                    } else if (state.talkAbout == 41) {
                        SpinnerSelection.selectText(state.dialog, R.string.talk_about_wish_halloween, talkAboutSpinner, parent);
                    } else if (state.talkAbout == 43) {
                        SpinnerSelection.selectText(state.dialog, R.string.talk_about_wish_thanksgiving, talkAboutSpinner, parent);
                    } else if (state.talkAbout == 45) {
                        SpinnerSelection.selectText(state.dialog, R.string.talk_about_wish_valentine, talkAboutSpinner, parent);
                    } else if (state.talkAbout == 61) {
                        SpinnerSelection.selectText(state.dialog, R.string.talk_about_invite_birthday, talkAboutSpinner, parent);
                    } else if (state.talkAbout == 63) {
                        SpinnerSelection.selectText(state.dialog, R.string.talk_about_invite_cinema, talkAboutSpinner, parent);
                    } else if (state.talkAbout == 65) {
                        SpinnerSelection.selectText(state.dialog, R.string.talk_about_invite_party, talkAboutSpinner, parent);
                    } else if (state.talkAbout == 81) {
                        SpinnerSelection.selectText(state.dialog, R.string.talk_about_spiritual_for_others, talkAboutSpinner, parent);
                    } else if (state.talkAbout == 83) {
                        SpinnerSelection.selectText(state.dialog, R.string.talk_about_spiritual_for_myself, talkAboutSpinner, parent);
                    } else if (state.talkAbout == 85) {
                        SpinnerSelection.selectText(state.dialog, R.string.talk_about_spiritual_for_weight_loss, talkAboutSpinner, parent);
                    }
                } else {
                    // Later events decode the chosen text; text matching no topic string keeps the
                    // previous code.
                    state.selectTalkAbout(parent.getItemAtPosition(position).toString());
                }
                // Unlike the mode branch, state.talkAbout is passed in place of 0.
                TalkRequest styleBuilder = new TalkRequest(state.dialog, 0, state.language, state.talkAbout, null, state.mode);
                ArrayList languageStyleIds = new ArrayList();
                PhraseTables styleDb = new PhraseTables(styleBuilder.context, "number_of_person#language#person_1_phrase#person_1_type#person_2_phrase#person_2_type#person_3_phrase#person_3_type#person_4_phrase#person_4_type#talk_about#language_style#mode");
                styleDb.loadTables(styleBuilder.getDialogIds());
                // Filters on three columns; with language de, mode CO and topic 13 the value
                // string is de#CO#13.
                ArrayList talkAboutValues = styleDb.findRows("language#mode#talk_about", state.language + "#" + state.mode + "#" + state.talkAbout);
                ArrayList languageStyles = styleDb.distinctValues("language_style", talkAboutValues);
                if (talkAboutValues != null) {
                    talkAboutValues.clear();
                }
                // As in the mode branch, rows and table data are cleared once the style codes are
                // taken out.
                styleDb.clear();
                // Style codes become localized text in row order, e.g. LS gives the
                // language_style_ls text, which selectLanguageStyle decodes back to LS.
                String styleText = "NO";
                Iterator styleIt = languageStyles.iterator();
                while (styleIt.hasNext()) {
                    String languageStyle = (String) styleIt.next();
                    if (languageStyle.equals("NO")) {
                        styleText = styleBuilder.context.getString(R.string.language_style_no);
                    } else if (languageStyle.equals("LS")) {
                        styleText = styleBuilder.context.getString(R.string.language_style_ls);
                    } else if (languageStyle.equals("SN")) {
                        styleText = styleBuilder.context.getString(R.string.language_style_sn);
                    } else if (languageStyle.equals("GE")) {
                        styleText = styleBuilder.context.getString(R.string.language_style_ge);
                    } else if (languageStyle.equals("LO")) {
                        styleText = styleBuilder.context.getString(R.string.language_style_lo);
                    } else if (languageStyle.equals("CH")) {
                        styleText = styleBuilder.context.getString(R.string.language_style_ch);
                    } else if (languageStyle.equals("OC")) {
                        styleText = styleBuilder.context.getString(R.string.language_style_oc);
                    } else if (languageStyle.equals("AC")) {
                        styleText = styleBuilder.context.getString(R.string.language_style_ac);
                    } else if (languageStyle.equals("BP")) {
                        styleText = styleBuilder.context.getString(R.string.language_style_bp);
                    } else if (languageStyle.equals("FP")) {
                        styleText = styleBuilder.context.getString(R.string.language_style_fp);
                    } else if (languageStyle.equals("NW")) {
                        styleText = styleBuilder.context.getString(R.string.language_style_nw);
                    } else if (languageStyle.equals("LP")) {
                        styleText = styleBuilder.context.getString(R.string.language_style_lp);
                    }
                    languageStyleIds.add(styleText);
                }
                languageStyles.clear();
                ArrayAdapter styleAdapter = new ArrayAdapter(state.dialog, android.R.layout.simple_spinner_item, languageStyleIds);
                styleAdapter.setDropDownViewResource(R.layout.item_spinner_language);
                state.languageStyleSpinner.setAdapter(styleAdapter);
                // Attaching the style listener after its adapter lets the default branch restore
                // or record the style from the rebuilt list.
                state.languageStyleSpinner.setOnItemSelectedListener(state.languageStyleListener);
                // Topics 0 to 4 fall below 10 and get the cm prompt and label; every code from 11
                // up, e.g. 13, gets the co_wi_in heading.
                if (state.talkAbout < 10) {
                    state.languageStyleSpinner.setPrompt(state.dialog.getString(R.string.dial_custom_style_cm));
                    state.languageStyleLabel.setText(state.dialog.getString(R.string.dial_custom_style_cm));
                    return;
                }
                state.languageStyleSpinner.setPrompt(state.dialog.getString(R.string.dial_custom_style_co_wi_in));
                state.languageStyleLabel.setText(state.dialog.getString(R.string.dial_custom_style_co_wi_in));
                return;
            default:
                // The style spinner is last in the chain, so this branch only restores or records
                // languageStyle and returns without rebuilding anything.
                if (state.styleEventCount < 1) {
                    state.styleEventCount += 1;
                    Spinner languageStyleSpinner = (Spinner) parent;
                    // No saved style: position 0 is selected and its text decoded.
                    if (state.languageStyle == null) {
                        parent.setSelection(0);
                        state.selectLanguageStyle(parent.getItemAtPosition(0).toString());
                        return;
                    } else if (state.languageStyle.equals("NO")) {
                        SpinnerSelection.selectText(state.dialog, R.string.language_style_no, languageStyleSpinner, parent);
                        return;
                    } else if (state.languageStyle.equals("LS")) {
                        SpinnerSelection.selectText(state.dialog, R.string.language_style_ls, languageStyleSpinner, parent);
                        return;
                    } else if (state.languageStyle.equals("SN")) {
                        SpinnerSelection.selectText(state.dialog, R.string.language_style_sn, languageStyleSpinner, parent);
                        return;
                    } else if (state.languageStyle.equals("GE")) {
                        SpinnerSelection.selectText(state.dialog, R.string.language_style_ge, languageStyleSpinner, parent);
                        return;
                    } else if (state.languageStyle.equals("LO")) {
                        SpinnerSelection.selectText(state.dialog, R.string.language_style_lo, languageStyleSpinner, parent);
                        return;
                    } else if (state.languageStyle.equals("CH")) {
                        SpinnerSelection.selectText(state.dialog, R.string.language_style_ch, languageStyleSpinner, parent);
                        return;
                    } else if (state.languageStyle.equals("OC")) {
                        SpinnerSelection.selectText(state.dialog, R.string.language_style_oc, languageStyleSpinner, parent);
                        return;
                    } else if (state.languageStyle.equals("AC")) {
                        SpinnerSelection.selectText(state.dialog, R.string.language_style_ac, languageStyleSpinner, parent);
                        return;
                    } else if (state.languageStyle.equals("BP")) {
                        SpinnerSelection.selectText(state.dialog, R.string.language_style_bp, languageStyleSpinner, parent);
                        return;
                    } else if (state.languageStyle.equals("FP")) {
                        SpinnerSelection.selectText(state.dialog, R.string.language_style_fp, languageStyleSpinner, parent);
                        return;
                    } else if (state.languageStyle.equals("NW")) {
                        SpinnerSelection.selectText(state.dialog, R.string.language_style_nw, languageStyleSpinner, parent);
                        return;
                    } else if (state.languageStyle.equals("LP")) {
                        SpinnerSelection.selectText(state.dialog, R.string.language_style_lp, languageStyleSpinner, parent);
                        return;
                    } else {
                        return;
                    }
                } else {
                    // Every later event decodes the chosen text; text matching no style string
                    // keeps the previous code.
                    state.selectLanguageStyle(parent.getItemAtPosition(position).toString());
                    return;
                }
        }
    }
}
