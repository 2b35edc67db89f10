package welmelin;

import android.os.Bundle;

import androidx.annotation.NonNull;

import com.evvario.ihp.R;

import org.json.JSONObject;

import utils.BaseActivity;

/**
 * Editing one's own profile, from the values that ProfileActivity sends: team, profile_pic,
 * first_name, last_name, teamnumber, email, address, fitness_mantra and isPubliclyVisible.
 */
public class EditProfileActivity extends BaseActivity {
    /**
     * The body that AsyncRequest's PUT sends.
     */
    @NonNull
    public static JSONObject jsonObject = new JSONObject();
    public String team, profilePic, firstName, lastName, teamNumber, email, address, fitnessMantra;
    public boolean isPubliclyVisible;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);
        team = getIntent().getStringExtra("team");
        profilePic = getIntent().getStringExtra("profile_pic");
        firstName = getIntent().getStringExtra("first_name");
        lastName = getIntent().getStringExtra("last_name");
        teamNumber = getIntent().getStringExtra("teamnumber");
        email = getIntent().getStringExtra("email");
        address = getIntent().getStringExtra("address");
        fitnessMantra = getIntent().getStringExtra("fitness_mantra");
        isPubliclyVisible = getIntent().getBooleanExtra("isPubliclyVisible", false);
        findViewById(R.id.back_arrow).setOnClickListener(v -> finish());
    }
}
