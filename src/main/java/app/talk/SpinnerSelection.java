/*
 * Finds a spinner item by the text it shows and selects it.
 */
package app.talk;

import android.content.Context;
import android.widget.AdapterView;
import android.widget.Spinner;

/**
 * App helper of the custom talk dialog's spinners.
 */
public final class SpinnerSelection {

    /**
     * Selects the spinner entry whose text is the given string resource. A text that is not in the
     * list leaves the selection as it is.
     */
    public static void selectText(Context context, int stringRes, Spinner spinner, AdapterView parent) {
        String text = context.getString(stringRes);
        // Items are compared through toString with the resolved string, and the first match wins,
        // so of two equal texts the earlier one is always selected.
        for (int i = 0; i < spinner.getCount(); i++) {
            if (text.equals(spinner.getItemAtPosition(i).toString())) {
                parent.setSelection(i);
                return;
            }
        }
    }
}
