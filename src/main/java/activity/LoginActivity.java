/*
 * Decides at launch whether a session exists and, if not, runs the sign-in and password-reset
 * requests. onCreate first reapplies stored server choices and makes sure RestService has an
 * interface, because both request paths later check RestService.restInterface through hasServer.
 * Replies to both requests return to onSuccess or onFailure, which tell them apart by
 * SERVICE_MODE. A successful login writes the session to SharedDatabase and the organisation to
 * the LoginInfo preferences before onboarding starts.
 */
package activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;

import application.MyApplication;

import braneno.OnBoardingActivity;

import com.evvario.ihp.R;

import dashboard.MainActivity;

import java.util.HashMap;
import java.util.Map;

import model.LoginModel;

import retrofit.GlobalVariables;
import retrofit.MyCallback;
import retrofit.RestCallback;
import retrofit.RestService;

import retrofit2.Call;
import retrofit2.Response;

import utils.BaseActivity;
import utils.SharedDatabase;

/**
 * The launcher and sign-in gate. With a stored token it goes straight on to the dashboard;
 * otherwise it signs in with email and password (api-token-auth/), keeps the session and profile
 * values that the other screens read, and opens onboarding. It also asks for a password reset.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener, RestCallback {

    public EditText etEmail;
    public EditText etPassword;
    public TextView tvMessage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Server choices stored since the process started become the app's addresses too.
        ((MyApplication) getApplicationContext()).useStoredServers();
        SharedDatabase database = SharedDatabase.getInstance(this);
        // A client built before any server was chosen has no interface: build it again.
        if (RestService.restInterface == null) {
            RestService.destructRestService();
        }
        RestService.getInstance(this);

        // A token that is blank after trimming counts as signed out. Any other stored value skips
        // setContentView entirely, so the view fields below stay null on that path.
        if (!database.getPreferenceValue("token", "").trim().isEmpty()) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
            return;
        }

        setContentView(R.layout.activity_login);
        etEmail = findViewById(R.id.et_email);
        etPassword = findViewById(R.id.et_password);
        tvMessage = findViewById(R.id.tv_login_message);
        Button btnLogin = findViewById(R.id.btn_login);
        btnLogin.setOnClickListener(this);
        findViewById(R.id.tv_forgot_password).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // The email is read once for both buttons and is trimmed, while the password is used
        // exactly as typed.
        String email = etEmail.getText().toString().trim();
        switch (view.getId()) {
            case R.id.btn_login:
                String password = etPassword.getText().toString();
                if (email.isEmpty()) {
                    showMessage(getString(R.string.message_enter_email));
                } else if (password.isEmpty()) {
                    showMessage(getString(R.string.message_enter_password));
                } else if (hasServer()) {
                    // An empty message hides the message line before the request starts.
                    showMessage("");
                    Map<String, String> params = new HashMap<>();
                    params.put("username", email);
                    params.put("password", password);
                    RestService.getInstance(this).login(params, new MyCallback<>(this, this, true, GlobalVariables.SERVICE_MODE.LOGIN));
                }
                break;
            case R.id.tv_forgot_password:
                if (email.isEmpty()) {
                    showMessage(getString(R.string.message_enter_email));
                } else if (hasServer()) {
                    showMessage("");
                    // Only the email is supplied for a reset; the second argument is null.
                    RestService.getInstance(this).forgotPassword(email, null,
                            new MyCallback<>(this, this, true, GlobalVariables.SERVICE_MODE.FORGOT_PASSWORD));
                }
                break;
        }
    }

    /**
     * Returns false and shows the no-server message while RestService has no interface; neither
     * request is started in that state.
     */
    private boolean hasServer() {
        if (RestService.restInterface == null) {
            showMessage(getString(R.string.message_no_server));
            return false;
        }
        return true;
    }

    private void showMessage(String message) {
        tvMessage.setText(message);
        // Visibility follows the text: an empty string hides the line, and any other text shows
        // it.
        tvMessage.setVisibility(message.isEmpty() ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onSuccess(@NonNull Response response, @NonNull GlobalVariables.SERVICE_MODE mode) {
        switch (mode) {
            case LOGIN:
                // The body is cast to LoginModel because this mode comes only from the login call.
                // The session is saved before onboarding opens, so the next screens can read it.
                saveSession((LoginModel) response.body());
                startActivity(new Intent(this, OnBoardingActivity.class));
                finish();
                break;
            case FORGOT_PASSWORD:
                showMessage(getString(R.string.message_password_reset_sent));
                break;
        }
    }

    @Override
    public void onFailure(Call call, Throwable t, GlobalVariables.SERVICE_MODE mode) {
        // Falls back to the generic login-failed text when the throwable has no message, for both
        // the login and the reset request.
        String message = t.getLocalizedMessage();
        showMessage(message == null || message.isEmpty() ? getString(R.string.message_login_failed) : message);
    }

    private void saveSession(LoginModel login) {
        SharedDatabase database = SharedDatabase.getInstance(this);
        // These keys are the names that other screens read, and onCreate reads "token" on the next
        // launch; renaming one would leave its readers with their default values.
        database.setPreferenceValue("token", login.getToken());
        database.setPreferenceValue("pk_value_of_user", login.getPk());
        database.setPreferenceValue("email", login.getEmail());
        database.setPreferenceValue("first_name", login.getFirstName());
        database.setPreferenceValue("last_name", login.getLastName());
        database.setPreferenceValue("team", login.getTeam());
        database.setPreferenceValue("profile_pic", login.getProfilePic());
        database.setPreferenceValue("applozic_key", login.getApplozicKey());
        database.setPreferenceValue("app_version_code", MyApplication.appVersionCode);
        // Null directories are stored as "[]" rather than null; otherwise the list's toString text
        // is stored.
        database.setPreferenceValue("json_of_directo_ry", login.getDirectories() == null ? "[]" : login.getDirectories().toString());
        SharedPreferences loginInfo = getSharedPreferences("LoginInfo", MODE_PRIVATE);
        // The organisation goes to a separate preferences file, LoginInfo, not to SharedDatabase;
        // apply writes it in the background.
        loginInfo.edit().putString("Organisation", login.getOrganisation()).apply();
    }
}
