/*
 * Extends the plain dashboard: after the parent fills its views, it adds the challenge name, a
 * current-of-target label and a progress bar scaled to 100. A dashboard without a challenge object
 * shows only the parent's part.
 */
package dashboard;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.evvario.ihp.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The dashboard of a charity challenge: the user's day as on the plain dashboard, and how far the
 * organisation's score has come towards the challenge's target.
 */
public class CharityChallengeFragment extends NoChallengeFragment {

    @NonNull
    public static CharityChallengeFragment newInstance(String pointsDate) {
        return withDate(new CharityChallengeFragment(), pointsDate);
    }

    @Override
    int getLayoutId() {
        return R.layout.fragment_charity_challenge;
    }

    @Override
    void showDashboard(View view, JSONObject dashboard) throws JSONException {
        super.showDashboard(view, dashboard);
        JSONObject challenge = dashboard.optJSONObject("challenge");
        if (challenge == null) {
            return;
        }
        // optLong gives 0 when a score is missing or is not a number.
        long current = challenge.optLong("current_score");
        long target = challenge.optLong("target_score");
        ((TextView) view.findViewById(R.id.tv_challenge_name)).setText(challenge.optString("name"));
        ((TextView) view.findViewById(R.id.current_score)).setText(getString(R.string.label_charity_progress, current, target));
        ProgressBar progressBar = view.findViewById(R.id.pb_challenge);
        progressBar.setMax(100);
        // Percent of the target, capped at 100 and 0 when the target is zero or negative: 750 of
        // 1000 gives 75, and 1500 of 1000 gives 100. Working in long keeps current * 100 clear of
        // int overflow.
        progressBar.setProgress(target > 0 ? (int) Math.min(100, current * 100 / target) : 0);
    }
}
