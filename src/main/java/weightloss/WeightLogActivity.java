package weightloss;

import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.evvario.ihp.R;

import ellanor.AppSettings;

import utils.BaseActivity;

/**
 * Logs a weight in kg. A valid weight is stored as the last weight and weightDetected is set, so
 * the weight-loss dashboard posts it when it resumes.
 */
public class WeightLogActivity extends BaseActivity {

    public static boolean weightDetected = false;
    public EditText etWeight;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weight_log);
        etWeight = findViewById(R.id.et_weight);
        Button btnSave = findViewById(R.id.btn_save_weight);
        btnSave.setOnClickListener(v -> saveWeight(etWeight.getText().toString()));
    }

    private void saveWeight(String text) {
        float weight;
        try {
            weight = Float.parseFloat(text.trim().replace(',', '.'));
        } catch (NumberFormatException e) {
            weight = 0;
        }
        if (weight <= 0) {
            Toast.makeText(this, R.string.invalid_weight, Toast.LENGTH_LONG).show();
            return;
        }
        AppSettings.setLastWeight(this, weight);
        weightDetected = true;
        finish();
    }
}
