package utils;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the app's activities: each one is shown in the language stored by LocaleHelper.
 */
public class BaseActivity extends AppCompatActivity {

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.onAttach(newBase, "en"));
    }
}
