/*
 * Keeps the language spinner and the static TalkScreenSetDialog.language in step, in both
 * directions. While the dialog's enabled flag is set, a selection event counts as a restore: the
 * flag is cleared and the spinner is moved to the item naming the stored language code. Once the
 * flag is clear, each event maps the chosen display name back to its code and stores it. Both
 * paths then ask the dialog to update its talk button.
 */
package app.talk;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import com.evrivio.talking.photos.R;
import com.evrivio.talking.photos.TalkScreenSetDialog;

/**
 * Item-selected listener of the language spinner: kind 0 expects a TalkScreenSetDialog. A
 * mismatched target fails at the cast.
 */
public final class DialogSpinnerListener implements AdapterView.OnItemSelectedListener {
    /**
     * Picks the branch in both callbacks: onItemSelected acts only for 0, and onNothingSelected
     * reaches an empty helper for every value.
     */
    public final int kind;
    public final Object target;

    public DialogSpinnerListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    private void ignoreFirst(AdapterView parent) {
    }

    private void ignoreSecond(AdapterView parent) {
    }

    private void ignoreThird(AdapterView parent) {
    }

    /**
     * Each branch calls an empty helper, so losing the selection leaves the stored language and
     * the dialog unchanged.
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
                TalkScreenSetDialog dialog = (TalkScreenSetDialog) target;
                String[] listLanguages = dialog.getResources().getStringArray(R.array.listLanguage);
                String[] listLanguageValues = dialog.getResources().getStringArray(R.array.listLanguageValues);
                // Clearing the flag first means the next event, including one caused by the
                // setSelection below, takes the recording branch.
                if (dialog.enabled) {
                    dialog.enabled = false;
                    Spinner langSpinner = (Spinner) parent;
                    int nextValue = 0;
                    // The two resource arrays are parallel: index i of the values array is the
                    // code for the name at index i of the names array. Example: values {x, y} with
                    // stored code y give index 1, so the name at index 1 is searched for in the
                    // spinner.
                    while (true) {
                        int valueIndex = nextValue;
                        if (valueIndex >= listLanguageValues.length) {
                            break;
                        }
                        int languageIndex = valueIndex;
                        if (listLanguageValues[valueIndex].equals(TalkScreenSetDialog.language)) {
                            String languageName = listLanguages[languageIndex];
                            int selection = 0;
                            while (true) {
                                int itemIndex = selection;
                                if (itemIndex >= langSpinner.getCount()) {
                                    // No spinner item equals the name, so position 0 is used;
                                    // items are compared with equals, so they must be the same
                                    // strings as the resource names.
                                    selection = 0;
                                    break;
                                } else if (langSpinner.getItemAtPosition(itemIndex).equals(languageName)) {
                                    selection = itemIndex;
                                    break;
                                } else {
                                    selection = itemIndex + 1;
                                }
                            }
                            // Reached only when the stored code was found; if no value matches,
                            // the loop ends and the spinner stays where it is.
                            parent.setSelection(selection);
                            break;
                        } else {
                            nextValue = languageIndex + 1;
                        }
                    }
                } else {
                    // Later events read the shown text and search the names array; a name not in
                    // the array leaves the stored language unchanged.
                    String parentSpinnerText = parent.getItemAtPosition(position).toString();
                    int nextLanguage = 0;
                    while (true) {
                        int languageIndex = nextLanguage;
                        if (languageIndex >= listLanguages.length) {
                            break;
                        }
                        String languageName = listLanguages[languageIndex];
                        if (languageName.equals(parentSpinnerText)) {
                            TalkScreenSetDialog.language = listLanguageValues[languageIndex];
                            break;
                        } else {
                            nextLanguage = languageIndex + 1;
                        }
                    }
                }
                dialog.updateTalkButtonVisibility();
                return;
        }
    }
}
