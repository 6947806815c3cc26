/*
 * Gives its subclasses three click listeners for the social buttons of their layouts, each created
 * with the activity when it is constructed.
 */
package base;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import listeners.DetailButtonListener;

/** Base of the settings and help screens; the help screens' social buttons open their pages. */
public class BaseActivity extends AppCompatActivity {
    public final View.OnClickListener facebookListener = new DetailButtonListener(3, this);
    public final View.OnClickListener twitterListener = new DetailButtonListener(3, this);
    public final View.OnClickListener instagramListener = new DetailButtonListener(3, this);
}
