/*
 * Shows the user's health stats as formatted text rows in a list and lets the user add a new
 * entry. Loading and adding both use the USER_STATS mode. Every successful reply is therefore read
 * as the full stats list; it replaces the rows and clears the two input fields.
 */
package healthstats;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.evvario.ihp.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import application.MyApplication;
import model.UserStatsModel;
import retrofit.GlobalVariables;
import retrofit.MyCallback;
import retrofit.RestCallback;
import retrofit.RestService;
import retrofit2.Call;
import retrofit2.Response;
import utils.BaseActivity;

/**
 * The user's health stats: weights and heights, the latest first, and a form to add today's.
 */
public class HealthStatsActivity extends BaseActivity implements RestCallback {

    /**
     * Backing list of the adapter. It is cleared and refilled in place because the adapter holds
     * this same instance.
     */
    public final List<String> stats = new ArrayList<>();
    public ArrayAdapter<String> adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_health_stats);
        findViewById(R.id.back_arrow).setOnClickListener(v -> finish());
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, stats);
        ((ListView) findViewById(R.id.lv_stats)).setAdapter(adapter);
        findViewById(R.id.btn_add_stat).setOnClickListener(v -> addStat());
        RestService.getInstance(this).getUserStats(MyApplication.getInstance().getAuthToken(),
                new MyCallback<>(this, this, true, GlobalVariables.SERVICE_MODE.USER_STATS));
    }

    private void addStat() {
        String weight = ((EditText) findViewById(R.id.et_weight)).getText().toString().trim();
        // Only weight is required; an empty height is still sent as an empty string.
        if (weight.isEmpty()) {
            Toast.makeText(this, R.string.message_enter_weight, Toast.LENGTH_SHORT).show();
            return;
        }
        HashMap<String, String> map = new HashMap<>();
        map.put("weight", weight);
        map.put("height", ((EditText) findViewById(R.id.et_height)).getText().toString().trim());
        RestService.getInstance(this).addUserStats(MyApplication.getInstance().getAuthToken(), map,
                new MyCallback<>(this, this, true, GlobalVariables.SERVICE_MODE.USER_STATS));
    }

    @Override
    public void onSuccess(Response response, GlobalVariables.SERVICE_MODE mode) {
        // Cleared first, so a reply replaces the rows rather than appending to them.
        stats.clear();
        for (UserStatsModel.Stat stat : ((UserStatsModel) response.body()).getResults()) {
            // Each row is format_stat filled with date, weight, height and BMI, in that order.
            stats.add(getString(R.string.format_stat, stat.getDate(), stat.getWeight(), stat.getHeight(), stat.getBmi()));
        }
        // Redraws the list, then clears both input fields, which also happens after the first
        // load.
        adapter.notifyDataSetChanged();
        ((EditText) findViewById(R.id.et_weight)).setText("");
        ((EditText) findViewById(R.id.et_height)).setText("");
    }

    @Override
    public void onFailure(Call call, Throwable t, GlobalVariables.SERVICE_MODE mode) {
        Toast.makeText(this, t.getMessage(), Toast.LENGTH_LONG).show();
    }
}
