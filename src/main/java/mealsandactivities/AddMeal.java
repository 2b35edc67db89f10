/*
 * Meal-logging screen built on one list that shows either favourites or search results. onCreate
 * requests the favourites, and the search button sends the field's text as the search query. Both
 * replies pass through showMeals, which refills the list in place. Tapping a row sends that meal's
 * pk in a log request, and a successful log closes the screen.
 */
package mealsandactivities;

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
import model.Meal;
import model.MealModel;
import model.MealSearchModel;
import retrofit.GlobalVariables;
import retrofit.MyCallback;
import retrofit.RestCallback;
import retrofit.RestService;
import retrofit2.Call;
import retrofit2.Response;
import utils.BaseActivity;

/**
 * Logging a meal: the user's favourites are listed first, a search replaces them, and a tap logs
 * the meal.
 */
public class AddMeal extends BaseActivity implements RestCallback {

    /**
     * Backing list of the adapter, refilled in place because the adapter holds this instance; each
     * row shows the MealModel's toString.
     */
    public final List<MealModel> meals = new ArrayList<>();
    public ArrayAdapter<MealModel> adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_meal);
        findViewById(R.id.back_arrow).setOnClickListener(v -> finish());
        ListView lvMeals = findViewById(R.id.lv_meals);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, meals);
        lvMeals.setAdapter(adapter);
        // position indexes meals, which matches the rows because the adapter draws from that same
        // list.
        lvMeals.setOnItemClickListener((parent, view, position, id) ->
                RestService.getInstance(this).logMeal(MyApplication.getInstance().getAuthToken(), new Meal(meals.get(position).getPk()),
                        new MyCallback<>(this, this, true, GlobalVariables.SERVICE_MODE.MEAL_LOG)));
        EditText etSearch = findViewById(R.id.et_meal_search);
        findViewById(R.id.btn_meal_search).setOnClickListener(v -> {
            HashMap<String, String> query = new HashMap<>();
            // The text is sent after trimming, even when it is empty.
            query.put("search", etSearch.getText().toString().trim());
            RestService.getInstance(this).searchMeal(MyApplication.getInstance().getAuthToken(), query,
                    new MyCallback<>(this, this, true, GlobalVariables.SERVICE_MODE.MEAL_SEARCH));
        });
        RestService.getInstance(this).getFavoriteMeals(MyApplication.getInstance().getAuthToken(),
                new MyCallback<>(this, this, false, GlobalVariables.SERVICE_MODE.MEAL_FAVORITES));
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onSuccess(Response response, GlobalVariables.SERVICE_MODE mode) {
        switch (mode) {
            case MEAL_FAVORITES:
                // Favourites arrive as a bare list, while search results come wrapped in
                // MealSearchModel and are read through getResults.
                showMeals((List<MealModel>) response.body());
                break;
            case MEAL_SEARCH:
                showMeals(((MealSearchModel) response.body()).getResults());
                break;
            case MEAL_LOG:
                Toast.makeText(this, R.string.message_meal_logged, Toast.LENGTH_SHORT).show();
                // The screen closes after a successful log.
                finish();
                break;
            default:
                break;
        }
    }

    private void showMeals(List<MealModel> found) {
        // Cleared and refilled rather than replaced, so the adapter keeps pointing at the list it
        // draws from.
        meals.clear();
        meals.addAll(found);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onFailure(Call call, Throwable t, GlobalVariables.SERVICE_MODE mode) {
        Toast.makeText(this, t.getMessage(), Toast.LENGTH_LONG).show();
    }
}
