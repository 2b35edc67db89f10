package rewards;

import android.os.Bundle;

import com.evvario.ihp.R;

import utils.BaseActivity;

/**
 * The rewards' places on a map.
 */
public class RewardzOnMapActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rewardz_on_map);
        findViewById(R.id.back_arrow).setOnClickListener(v -> finish());
    }
}
