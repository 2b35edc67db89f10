/*
 * Shows a form for an event's category and reward points. The spinner lists a placeholder first
 * and then the given categories in order. Spinner position p maps to listCategoryModel index p -
 * 1. Save reports the trimmed points and the chosen category id to the host through CloseDetails,
 * then asks the host to close the form; the close icon only closes it.
 */
package events;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.evvario.ihp.R;

import java.util.ArrayList;
import java.util.List;

import model.CategoryModel;

/**
 * Other details of an event: its category and the points rewarded for it. Save hands both to the
 * host through CloseDetails and closes; in edit mode the arguments point_reward and categoryID
 * fill the form.
 */
public class AddDetailsFragment extends Fragment {
    /**
     * Category id sent as "none"; EventMapActivity sends it as an empty category.
     */
    public static final int NO_CATEGORY = -9999;
    /**
     * Stays empty when newInstance gets null, leaving only the placeholder in the spinner.
     */
    public List<CategoryModel> listCategoryModel = new ArrayList<>();
    public CloseDetails mCloseDetails;
    public Spinner spinnerCategory;
    public EditText edPointReward;

    public interface CloseDetails {
        void closeOtherDetailsFragment();

        void getData(String rewardRsvpDate, String rewardMaxCapacity, String rewardPoint, String password);

        void getRewardPointAndCategoryId(String rewardPoint, int categoryId);
    }

    /**
     * The list is kept in a field, since the host may set its own arguments afterwards.
     */
    @NonNull
    public static AddDetailsFragment newInstance(List<CategoryModel> listCategoryModel) {
        AddDetailsFragment fragment = new AddDetailsFragment();
        if (listCategoryModel != null)
            fragment.listCategoryModel = listCategoryModel;
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host activity must implement CloseDetails.
        mCloseDetails = (CloseDetails) context;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_add_details, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        spinnerCategory = view.findViewById(R.id.spinner_category);
        edPointReward = view.findViewById(R.id.ed_point_reward);

        List<String> names = new ArrayList<>();
        // The placeholder takes position 0 and shifts every category down by one.
        names.add(getString(R.string.select_category));
        for (CategoryModel categoryModel : listCategoryModel)
            names.add(categoryModel.getName());
        ArrayAdapter<String> adapter = new ArrayAdapter<>(requireContext(), android.R.layout.simple_spinner_item, names);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerCategory.setAdapter(adapter);

        Bundle bundle = getArguments();
        if (bundle != null) {
            edPointReward.setText(bundle.getString("point_reward", ""));
            // A missing categoryID reads as NO_CATEGORY, which matches no pk unless a category has
            // that value, so the placeholder stays selected.
            int categoryId = bundle.getInt("categoryID", NO_CATEGORY);
            // Every match sets the selection, so with duplicate pks the last one wins; category
            // index 2 becomes spinner position 3.
            for (int i = 0; i < listCategoryModel.size(); i++) {
                if (listCategoryModel.get(i).getPk() == categoryId)
                    spinnerCategory.setSelection(i + 1);
            }
        }

        view.findViewById(R.id.iv_close).setOnClickListener(v -> mCloseDetails.closeOtherDetailsFragment());
        view.findViewById(R.id.tv_save).setOnClickListener(v -> {
            int position = spinnerCategory.getSelectedItemPosition();
            // Position 0, the placeholder, gives NO_CATEGORY; position 2 gives the pk at list
            // index 1.
            int categoryId = position > 0 ? listCategoryModel.get(position - 1).getPk() : NO_CATEGORY;
            mCloseDetails.getRewardPointAndCategoryId(edPointReward.getText().toString().trim(), categoryId);
            // The values are reported before the close, so the host has them when it removes the
            // form.
            mCloseDetails.closeOtherDetailsFragment();
        });
    }
}
