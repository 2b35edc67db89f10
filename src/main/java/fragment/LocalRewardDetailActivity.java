package fragment;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import application.MyApplication;

import com.bumptech.glide.Glide;
import com.evvario.ihp.R;

import dashboard.MainActivity;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.GlobalVariables;
import retrofit.MyCallback;
import retrofit.RestCallback;
import retrofit.RestService;

import retrofit2.Call;
import retrofit2.Response;

import utils.BaseActivity;

/**
 * One reward, fetched from rewards/{pk}/ (extra pk). Opened from a push (extra isFromPush), back
 * leads to the dashboard.
 */
public class LocalRewardDetailActivity extends BaseActivity implements RestCallback {

    public int rewardPk;
    public boolean isFromPush;
    public TextView tvName, tvDescription, tvPoints;
    public ImageView ivReward;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reward_detail);
        rewardPk = getIntent().getIntExtra("pk", 0);
        isFromPush = getIntent().getBooleanExtra("isFromPush", false);
        tvName = findViewById(R.id.tv_reward_name);
        tvDescription = findViewById(R.id.tv_reward_description);
        tvPoints = findViewById(R.id.tv_reward_points);
        ivReward = findViewById(R.id.iv_reward);
        findViewById(R.id.back_arrow).setOnClickListener(v -> onBackPressed());
        if (MyApplication.isInternetConnected()) {
            RestService.getInstance(this).rewardDetail(MyApplication.getInstance().getAuthToken(), String.valueOf(rewardPk),
                    new HashMap<>(), new MyCallback<>(this, this, true, GlobalVariables.SERVICE_MODE.REWARD_DETAIL));
        } else {
            Toast.makeText(this, R.string.no_internet, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onSuccess(@NonNull Response response, @NonNull GlobalVariables.SERVICE_MODE mode) {
        if (mode != GlobalVariables.SERVICE_MODE.REWARD_DETAIL || response.body() == null) {
            return;
        }
        try {
            JSONObject reward = new JSONObject(response.body().toString());
            tvName.setText(reward.optString("name"));
            tvDescription.setText(reward.optString("description"));
            tvPoints.setText(getString(R.string.label_reward_points, reward.optInt("points")));
            String image = reward.optString("image");
            if (!image.isEmpty()) {
                Glide.with(this).load(MyApplication.getInstance().getImgBaseUrl() + image).into(ivReward);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFailure(Call call, Throwable t, GlobalVariables.SERVICE_MODE mode) {
        Toast.makeText(this, t.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onBackPressed() {
        if (isFromPush) {
            startActivity(new Intent(this, MainActivity.class));
        }
        finish();
    }
}
