/*
 * Lets the signed-in user change their password. It checks the three fields locally, then sends
 * the old and new passwords through RestService with the token as the Authorization header. The
 * reply comes back through the RestCallback methods, which either close the screen with a toast or
 * put the error text in the message line.
 */
package activity;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.evvario.ihp.R;

import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;
import retrofit.GlobalVariables;
import retrofit.MyCallback;
import retrofit.RestCallback;
import retrofit.RestService;
import retrofit2.Call;
import retrofit2.Response;
import utils.BaseActivity;

/**
 * The change-password screen, opened from the drawer with the "token" extra (the Authorization
 * value of the signed-in user).
 */
public class ChangePasswordActivity extends BaseActivity implements RestCallback {

    public String token;
    public EditText etOldPassword, etNewPassword, etConfirmPassword;
    public TextView tvMessage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        token = getIntent().getStringExtra("token");
        etOldPassword = findViewById(R.id.et_old_password);
        etNewPassword = findViewById(R.id.et_new_password);
        etConfirmPassword = findViewById(R.id.et_confirm_password);
        tvMessage = findViewById(R.id.tv_password_message);
        findViewById(R.id.btn_change_password).setOnClickListener(v -> changePassword());
    }

    private void changePassword() {
        String oldPassword = etOldPassword.getText().toString();
        String newPassword = etNewPassword.getText().toString();
        // Only the old and new fields are checked for emptiness; the confirm field is only
        // compared with the new password, so an empty confirmation fails as a mismatch.
        if (oldPassword.isEmpty() || newPassword.isEmpty()) {
            tvMessage.setText(R.string.message_enter_password);
        } else if (!newPassword.equals(etConfirmPassword.getText().toString())) {
            tvMessage.setText(R.string.message_passwords_differ);
        } else {
            Map<String, String> params = new HashMap<>();
            params.put("old_password", oldPassword);
            params.put("new_password", newPassword);
            HashMap<String, String> header = new HashMap<>();
            // The token extra is sent unchanged as the whole header value.
            header.put("Authorization", token);
            RestService.getInstance(this).changePassword(params, header,
                    new MyCallback<ResponseBody>(this, this, true, GlobalVariables.SERVICE_MODE.CHANGE_PASSWORD));
        }
    }

    @Override
    public void onSuccess(Response response, GlobalVariables.SERVICE_MODE serviceMode) {
        Toast.makeText(this, R.string.message_password_changed, Toast.LENGTH_SHORT).show();
        // Closing the screen after success returns to whichever screen opened it.
        finish();
    }

    @Override
    public void onFailure(Call call, Throwable t, GlobalVariables.SERVICE_MODE serviceMode) {
        // The throwable's message is shown as it is, with no fallback text when it is null.
        tvMessage.setText(t.getMessage());
    }
}
