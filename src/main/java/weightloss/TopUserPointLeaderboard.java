/*
 * Shows the weight-loss points leaderboard in a RecyclerView and reloads it from the server every
 * time the screen resumes. onCreate sets up the list and dropdown, onResume fetches the data, and
 * MyCallback reports the result to onSuccess tagged LEADERBOARD, where a new
 * WeightlossTopUserAdapter is attached. The adapter calls onProfilePrivate to show an alert.
 * Closing through back or the dropdown arrow finishes the screen with a slide-down animation.
 */
package weightloss;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import application.MyApplication;

import com.evvario.ihp.R;

import model.LeaderBoardModel;

import retrofit.GlobalVariables;
import retrofit.MyCallback;
import retrofit.RestCallback;
import retrofit.RestService;

import retrofit2.Call;
import retrofit2.Response;

import utils.BaseActivity;

public class TopUserPointLeaderboard extends BaseActivity implements RestCallback, View.OnClickListener, WeightlossTopUserAdapter.OnProfilePrivateListener {

    public RecyclerView rvWeightLossLeaderboardTop10User;

    /**
     * Sends the stored auth token with the request. The LEADERBOARD mode passed here is what
     * onSuccess switches on to route the response.
     */
    private void callLeaderBoardAPITop10User() {
        String authToken = MyApplication.getInstance().getAuthToken();

        RestService.getInstance(this)
                .getLeaderboard(authToken, new MyCallback<>(this, this, false, GlobalVariables.SERVICE_MODE.LEADERBOARD));
    }

    private void initViews() {
        rvWeightLossLeaderboardTop10User = findViewById(R.id.rvWeightLossLeaderboardTop10User);
        LinearLayoutManager layoutManager = new LinearLayoutManager(TopUserPointLeaderboard.this);
        rvWeightLossLeaderboardTop10User.setLayoutManager(layoutManager);

        ImageView ivDropDown = findViewById(R.id.iv_dropdown);
        ivDropDown.setImageResource(R.drawable.downarrow_ldrbrd);
        ivDropDown.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        // finish and the transition override run after super, so the exit uses the slide-down
        // animation rather than the default one.
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.stay, R.anim.slide_out_down);
    }

    @Override
    public void onClick(@NonNull View view) {
        switch (view.getId()) {
            case R.id.iv_dropdown:
                finish();
                overridePendingTransition(R.anim.stay, R.anim.slide_out_down);
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.top_user_point_leaderboard);

        initViews();
    }

    @Override
    public void onProfilePrivate() {
        MyApplication.getInstance().showAlerter(TopUserPointLeaderboard.this, android.R.color.holo_purple, getString(R.string.label_message), getString(R.string.message_profile_not_public));
    }

    /**
     * The fetch is in onResume rather than onCreate, so returning to this screen always reloads
     * the list.
     */
    @Override
    public void onResume() {
        super.onResume();
        callLeaderBoardAPITop10User();
    }

    @Override
    public void onSuccess(@NonNull Response response, @NonNull GlobalVariables.SERVICE_MODE serviceMode) {
        switch (serviceMode) {
            case LEADERBOARD:
                // The response body is cast directly to LeaderBoardModel, relying on the
                // LEADERBOARD mode to identify what the body holds.
                LeaderBoardModel leaderBoardResponse = (LeaderBoardModel) response.body();

                // A new adapter replaces the previous one on every successful fetch, so the list
                // always shows the latest response in full.
                WeightlossTopUserAdapter adapter = new WeightlossTopUserAdapter(TopUserPointLeaderboard.this, this, leaderBoardResponse);
                rvWeightLossLeaderboardTop10User.setAdapter(adapter);

                break;
        }
    }

    @Override
    public void onFailure(Call call, Throwable t, GlobalVariables.SERVICE_MODE serviceMode) {

    }
}
