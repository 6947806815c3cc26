package base;

import androidx.appcompat.app.AppCompatActivity;

/** Base of the settings screen. */
public class BaseActivity extends AppCompatActivity {
}
