/*
 * Handles back on the start screen by counting exits in PhotoUtils.appStartCount. The constructor
 * loads the count and the rating flag from the app's default preferences file. Each back press
 * either saves the raised count and finishes the screen, or, on a due exit with the flag set,
 * shows the rate dialog instead. The dialog's buttons then decide what follows.
 */
package app.talk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import androidx.activity.OnBackPressedCallback;

import com.evrivio.talking.photos.R;

/**
 * The start screen's back callback. It counts the exits
 * as the earlier version did: from the fourth on, the counter restarts and, while the rating is
 * still wanted, the exit dialog asks for it; otherwise the screen closes.
 */
public final class ExitBackCallback extends OnBackPressedCallback {
    public final Activity activity;

    public ExitBackCallback(Activity activity) {
        // true enables the callback at once, so it receives back presses from the moment it is
        // registered.
        super(true);
        this.activity = activity;
        // Read back as PhotoUtils.savePrefs wrote them.
        SharedPreferences prefs = activity.getSharedPreferences(activity.getPackageName() + "_preferences", Context.MODE_PRIVATE);
        // The current static values serve as defaults when nothing is stored yet.
        PhotoUtils.appStartCount = prefs.getInt("set_app_startednum", PhotoUtils.appStartCount);
        PhotoUtils.showEvalPrompt = prefs.getBoolean("set_app_showeval", PhotoUtils.showEvalPrompt);
    }

    @Override
    public void handleOnBackPressed() {
        // Example: a stored count of 3 ends as 4. The next press sees 4, resets it to 0 and, with
        // no prompt wanted, raises it to 1 and exits.
        if (PhotoUtils.appStartCount >= 4) {
            PhotoUtils.appStartCount = 0;
            if (PhotoUtils.showEvalPrompt) {
                showExitDialog();
                return;
            }
        }
        PhotoUtils.appStartCount++;
        PhotoUtils.savePrefs(activity);
        activity.finish();
    }

    /** Rate (ToolClickListener mode 1), later (DialogCloseListener 0) or never (DialogCloseListener 1). */
    private void showExitDialog() {
        View view = View.inflate(activity, R.layout.rate_app, null);
        view.findViewById(R.id.raButtonYesRate).setOnClickListener(new ToolClickListener(activity.getApplication(), activity, 1));
        view.findViewById(R.id.raButtonNoRate).setOnClickListener(new DialogCloseListener(0, activity));
        view.findViewById(R.id.raButtonNeverRate).setOnClickListener(new DialogCloseListener(1, activity));
        // Stored in the shared static PhotoUtils.secondaryDialog, replacing whatever dialog was
        // held there before.
        PhotoUtils.secondaryDialog = new Dialog(activity, R.style.MyDialogStyle);
        PhotoUtils.secondaryDialog.setContentView(view);
        PhotoUtils.secondaryDialog.setOnDismissListener(new DialogDismissListener());
        PhotoUtils.secondaryDialog.show();
    }
}
