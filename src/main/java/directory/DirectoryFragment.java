/*
 * Fetches and lists the entries of one directory. onViewCreated reads the title and the directory
 * id from the arguments and requests the list through RestService. MyCallback reports back to this
 * fragment's onSuccess or onFailure. onSuccess inflates one row per entry into llEntries and shows
 * the no-data text only when the list is empty.
 */
package directory;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import application.MyApplication;

import com.evvario.ihp.R;

import java.util.List;

import model.DirectoryModel;

import retrofit.GlobalVariables;
import retrofit.MyCallback;
import retrofit.RestCallback;
import retrofit.RestService;

import retrofit2.Call;
import retrofit2.Response;

/**
 * The entries of one directory; arguments dir_pk (its id) and dir_name (its title).
 */
public class DirectoryFragment extends Fragment implements RestCallback {
    public LinearLayout llEntries;
    public TextView tvNoData;

    @NonNull
    public static DirectoryFragment newInstance() {
        return new DirectoryFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_directory, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        llEntries = view.findViewById(R.id.ll_entries);
        tvNoData = view.findViewById(R.id.tv_no_data);
        // Without arguments no title is set and no request is made, so the list stays blank.
        if (getArguments() != null) {
            ((TextView) view.findViewById(R.id.tv_title)).setText(getArguments().getString("dir_name"));
            // A missing dir_pk reads as 0 (the Bundle.getInt default), and the request carries the
            // stored auth token.
            RestService.getInstance(getActivity()).getDirectoryList(MyApplication.getInstance().getAuthToken(), getArguments().getInt("dir_pk"),
                    new MyCallback<DirectoryModel>(getActivity(), this, true, GlobalVariables.SERVICE_MODE.DIRECTORY_LIST));
        }
    }

    @Override
    public void onSuccess(@NonNull Response response, @NonNull GlobalVariables.SERVICE_MODE serviceMode) {
        DirectoryModel model = (DirectoryModel) response.body();
        // The reply can arrive after the fragment has been detached, and getLayoutInflater and the
        // views would then be unusable, so it is dropped.
        if (!isAdded() || model == null)
            return;
        List<DirectoryModel.Result> entries = model.getResults();
        // Rows are appended to whatever llEntries already holds; nothing here removes earlier rows
        // first.
        for (DirectoryModel.Result entry : entries) {
            View row = getLayoutInflater().inflate(R.layout.row_directory_entry, llEntries, false);
            ((TextView) row.findViewById(R.id.tv_entry_name)).setText(entry.getName());
            ((TextView) row.findViewById(R.id.tv_entry_description)).setText(entry.getDescription());
            ((TextView) row.findViewById(R.id.tv_entry_phone)).setText(entry.getPhone());
            ((TextView) row.findViewById(R.id.tv_entry_email)).setText(entry.getEmail());
            llEntries.addView(row);
        }
        // The no-data text shows only for an empty result; any row hides it.
        tvNoData.setVisibility(entries.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onFailure(Call call, Throwable t, GlobalVariables.SERVICE_MODE serviceMode) {
        // The error toast needs an attached activity, so it is skipped once the fragment is gone.
        if (isAdded())
            Toast.makeText(getActivity(), t.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
    }
}
