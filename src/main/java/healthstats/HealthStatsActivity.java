package healthstats;

import android.os.Bundle;

import com.evvario.ihp.R;

import utils.BaseActivity;

/**
 * The user's health stats.
 */
public class HealthStatsActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_health_stats);
        findViewById(R.id.back_arrow).setOnClickListener(v -> finish());
    }
}
