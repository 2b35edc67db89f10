/*
 * Shows the dashboard when no challenge is running. newInstance stores the day in the arguments,
 * and onCreateView reads it back. onCreateView then sets up MainActivity's toolbar and the refresh
 * button, parses the dashboard reply that MainActivity holds, and passes it to showDashboard. The
 * host must be a MainActivity that also implements OnDashboardRefresh, because onAttach and
 * onCreateView cast it to each of these. A subclass can use withDate and override getLayoutId to
 * change the layout while keeping this flow.
 */
package dashboard;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.evvario.ihp.R;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import utilities.AppUtility;
import utilities.CenteredTitleToolbar;
import utilities.StringUtility;

/**
 * The dashboard for an organisation without a running challenge: the day's steps, points and
 * rank from the dashboard reply that MainActivity holds.
 */
public class NoChallengeFragment extends Fragment {

    /**
     * Stays empty when there are no arguments; otherwise it holds the "date_for_total_points_api"
     * argument, which showDashboard puts in the date view.
     */
    public String totalPointsDate = "";
    public OnDashboardRefresh onDashboardRefresh;

    /**
     * @param pointsDate the day of the dashboard reply, in yyyy-MM-dd form
     */
    @NonNull
    public static NoChallengeFragment newInstance(String pointsDate) {
        return withDate(new NoChallengeFragment(), pointsDate);
    }

    /**
     * Being generic, this returns a subclass's own type and stores the date under the same key
     * that onCreateView reads.
     */
    static <T extends NoChallengeFragment> T withDate(T fragment, String pointsDate) {
        Bundle bundle = new Bundle();
        bundle.putString("date_for_total_points_api", pointsDate);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host does not implement OnDashboardRefresh; the refresh
        // button relies on this reference.
        onDashboardRefresh = (OnDashboardRefresh) context;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);
        if (getArguments() != null) {
            totalPointsDate = getArguments().getString("date_for_total_points_api", "");
        }
        MainActivity mainActivity = (MainActivity) requireActivity();
        CenteredTitleToolbar toolbar = mainActivity.getToolbar();
        toolbar.setTitle(R.string.dashboard_caps);
        AppUtility.formatToolbar(toolbar, mainActivity, 4, 110, R.style.ToolbarTheme, R.drawable.menu_icon);
        toolbar.setNavigationOnClickListener(v -> MainActivity.mDuoDrawerLayout.openDrawer(Gravity.START));
        // Refresh asks for today, formatted with MainActivity.yyyyMMdd, whatever day this fragment
        // was created for.
        view.findViewById(R.id.iv_refresh).setOnClickListener(v ->
                onDashboardRefresh.onRefresh(MainActivity.yyyyMMdd.format(new Date())));

        String response = mainActivity.getDashboardResponse();
        // A null or empty reply leaves the views as the layout defines them. A reply that is not
        // valid JSON is only printed, so the screen shows no values.
        if (StringUtility.isNotNullOrEmpty(response)) {
            try {
                showDashboard(view, new JSONObject(response));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return view;
    }

    int getLayoutId() {
        return R.layout.fragment_no_challenge;
    }

    /**
     * Fills the views from the dashboard reply; keys that are missing show as 0.
     */
    void showDashboard(View view, JSONObject dashboard) throws JSONException {
        ((TextView) view.findViewById(R.id.date)).setText(totalPointsDate);
        JSONObject stepPoints = dashboard.optJSONObject("step_points");
        // optInt gives 0 for a missing key. For example, {"rank":"5"} with no step_points shows 0
        // steps, 0 points and rank 5, and a reply without rank shows "-".
        int steps = stepPoints == null ? 0 : stepPoints.optInt("total_steps");
        int points = stepPoints == null ? 0 : stepPoints.optInt("total_points");
        ((TextView) view.findViewById(R.id.tv_total_steps)).setText(getString(R.string.label_total_steps, steps));
        ((TextView) view.findViewById(R.id.tv_total_points)).setText(getString(R.string.label_total_points, points));
        ((TextView) view.findViewById(R.id.rank)).setText(getString(R.string.label_user_rank, dashboard.optString("rank", "-")));
    }
}
