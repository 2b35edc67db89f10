package activity;

import android.os.Bundle;

import com.evvario.ihp.R;

import utils.BaseActivity;

/**
 * The change-password screen, opened from the drawer with the "token" extra (the Authorization
 * value of the signed-in user).
 */
public class ChangePasswordActivity extends BaseActivity {

    public String token;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        token = getIntent().getStringExtra("token");
    }
}
