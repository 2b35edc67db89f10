package checkin;

import android.os.Bundle;
import android.widget.TextView;

import com.evvario.ihp.R;

import utils.BaseActivity;

/**
 * The facilities of one category. Extras: isSearch, type, category_position (the category's pk as
 * text) and category_name.
 */
public class ListForSelectedFacility extends BaseActivity {
    public boolean isSearch;
    public String type, categoryPosition, categoryName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_for_selected_facility);
        isSearch = getIntent().getBooleanExtra("isSearch", false);
        type = getIntent().getStringExtra("type");
        categoryPosition = getIntent().getStringExtra("category_position");
        categoryName = getIntent().getStringExtra("category_name");
        ((TextView) findViewById(R.id.tv_title)).setText(categoryName);
        findViewById(R.id.back_arrow).setOnClickListener(v -> finish());
    }
}
