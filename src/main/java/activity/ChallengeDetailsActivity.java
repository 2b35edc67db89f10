/*
 * Fills a read-only challenge screen entirely from the launching intent's string extras and makes
 * no network call of its own. The start and end times are merged into one formatted string, and
 * both pictures are loaded by Glide from URLs passed as extras.
 */
package activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.evvario.ihp.R;

import utils.BaseActivity;

/**
 * Details of one challenge from the challenge list, all passed as extras.
 */
public class ChallengeDetailsActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_challenge_details);
        Intent intent = getIntent();
        ((TextView) findViewById(R.id.tv_challenge_name)).setText(intent.getStringExtra("challenge_name"));
        ((TextView) findViewById(R.id.tv_challenge_status)).setText(intent.getStringExtra("challenge_status"));
        ((TextView) findViewById(R.id.tv_challenge_dates)).setText(getString(R.string.format_challenge_dates,
                intent.getStringExtra("challenge_start_time"), intent.getStringExtra("challenge_end_time")));
        ((TextView) findViewById(R.id.tv_challenge_desc)).setText(intent.getStringExtra("challenge_desc"));
        ((TextView) findViewById(R.id.tv_challenge_rules)).setText(intent.getStringExtra("challenge_rules"));
        // Glide loads each image asynchronously and ties the request to this activity, so loading
        // stops when the screen is destroyed.
        Glide.with(this).load(intent.getStringExtra("challenge_image")).into((ImageView) findViewById(R.id.iv_challenge_image));
        Glide.with(this).load(intent.getStringExtra("challenge_org_logo")).into((ImageView) findViewById(R.id.iv_challenge_org_logo));
    }
}
