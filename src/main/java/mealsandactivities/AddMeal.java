package mealsandactivities;

import android.os.Bundle;

import com.evvario.ihp.R;

import utils.BaseActivity;

/**
 * Logging a meal.
 */
public class AddMeal extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_meal);
        findViewById(R.id.back_arrow).setOnClickListener(v -> finish());
    }
}
