/*
 * Leaderboard screen with two tabs that share one network reply. onCreateView builds the tabs,
 * shows the tab picked by the mode argument and requests the leaderboard. onSuccess keeps the raw
 * reply in jsonResponse, fills the individual list with a points adapter, then builds TeamFragment
 * in the team container, and that fragment reads the stored reply. Switching tabs only toggles
 * which of the two containers is visible; nothing is reloaded.
 */
package leaderboard;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import application.MyApplication;

import com.evvario.ihp.R;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;

import dashboard.MainActivity;

import model.LeaderBoardModel;

import retrofit.GlobalVariables;
import retrofit.MyCallback;
import retrofit.RestCallback;
import retrofit.RestService;

import retrofit2.Call;
import retrofit2.Response;

import utilities.AppUtility;
import utilities.CenteredTitleToolbar;

import weightloss.WeightlossUserAdapterByPoints;

/**
 * The leaderboard (drawer position 3): the individual ranking and, in its second tab, the team
 * ranking of TeamFragment, both from one leaderboard/ reply. Mode 1 opens on the team tab.
 */
public class LeaderBoardFragment extends Fragment implements RestCallback {

    public static final int TAB_INDIVIDUAL = 0;
    public static final int TAB_TEAM = 1;

    /**
     * Empty until the reply arrives. It must be set before TeamFragment is created, since that
     * fragment reads it.
     */
    public String jsonResponse = "";
    /**
     * Tab to open on: TAB_TEAM (1) opens the team tab, and any other value opens the individual
     * tab.
     */
    public int mode;
    public RecyclerView rvUsers;
    public View teamContainer;
    public TabLayout tabLayout;

    @NonNull
    public static LeaderBoardFragment newInstance(int mode) {
        LeaderBoardFragment fragment = new LeaderBoardFragment();
        Bundle args = new Bundle();
        args.putInt("mode", mode);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The raw leaderboard/ reply, which TeamFragment reads its teams from.
     */
    public String getJsonResponse() {
        return jsonResponse;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_leaderboard, container, false);
        // Without arguments or a mode key, the individual tab is used.
        mode = getArguments() != null ? getArguments().getInt("mode", TAB_INDIVIDUAL) : TAB_INDIVIDUAL;
        CenteredTitleToolbar toolbar = ((MainActivity) requireActivity()).getToolbar();
        toolbar.setTitle(getString(R.string.title_leaderboard).toUpperCase());
        AppUtility.formatToolbar(toolbar, requireContext(), 4, 110, R.style.ToolbarTheme, R.drawable.menu_icon);
        toolbar.setNavigationOnClickListener(v -> MainActivity.mDuoDrawerLayout.openDrawer(Gravity.START));

        rvUsers = view.findViewById(R.id.rv_leaderboard_users);
        rvUsers.setLayoutManager(new LinearLayoutManager(requireContext()));
        teamContainer = view.findViewById(R.id.team_container);
        tabLayout = view.findViewById(R.id.tab_leaderboard);
        tabLayout.addTab(tabLayout.newTab().setText(R.string.tab_individual));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.tab_team));
        // Only onTabSelected acts; reselecting a tab changes nothing.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                showTab(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        // Any mode other than TAB_TEAM maps to the individual tab; for example, mode 5 opens tab
        // 0.
        TabLayout.Tab selected = tabLayout.getTabAt(mode == TAB_TEAM ? TAB_TEAM : TAB_INDIVIDUAL);
        if (selected != null) {
            selected.select();
        }
        // Needed because TabLayout already selects the first tab when it is added, before the
        // listener exists. Selecting it again counts as a reselection, so with mode 0
        // onTabSelected never runs and the visibility would stay as the layout set it.
        showTab(tabLayout.getSelectedTabPosition());

        if (MyApplication.isInternetConnected()) {
            RestService.getInstance(getActivity()).getLeaderBoardRank(MyApplication.getInstance().getAuthToken(),
                    new MyCallback<>(getActivity(), this, true, GlobalVariables.SERVICE_MODE.LEADERBOARD));
        } else {
            Toast.makeText(getActivity(), R.string.no_internet, Toast.LENGTH_SHORT).show();
        }
        return view;
    }

    private void showTab(int position) {
        rvUsers.setVisibility(position == TAB_TEAM ? View.GONE : View.VISIBLE);
        teamContainer.setVisibility(position == TAB_TEAM ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onSuccess(@NonNull Response response, @NonNull GlobalVariables.SERVICE_MODE mode) {
        // isAdded guards requireContext and getChildFragmentManager below, which need an attached
        // fragment.
        if (mode != GlobalVariables.SERVICE_MODE.LEADERBOARD || response.body() == null || !isAdded()) {
            return;
        }
        // Stored before TeamFragment is made, so that fragment sees this reply.
        jsonResponse = response.body().toString();
        LeaderBoardModel model = new Gson().fromJson(jsonResponse, LeaderBoardModel.class);
        // When the reply has no users, the individual list gets no adapter and stays empty, but
        // the team tab is still built.
        if (model != null && model.getUsers() != null) {
            rvUsers.setAdapter(new WeightlossUserAdapterByPoints(requireContext(), model));
        }
        // The team tab is built once the reply is here, as TeamFragment reads it when created;
        // above it, the rank of the user's own team.
        TeamFragment teamFragment = TeamFragment.newInstance();
        // commitNow runs the transaction at once, so the team fragment is set up before
        // getTeamInfo is read next. Allowing state loss keeps a reply that arrives after the state
        // was saved from throwing. Each reply replaces the previous team fragment.
        getChildFragmentManager().beginTransaction()
                .replace(R.id.team_container, teamFragment)
                .commitNowAllowingStateLoss();
        ((TextView) teamContainer.findViewById(R.id.tv_team_info)).setText(teamFragment.getTeamInfo());
    }

    @Override
    public void onFailure(Call call, Throwable t, GlobalVariables.SERVICE_MODE mode) {
        // getActivity is null once the fragment is detached, so the toast is skipped then.
        if (getActivity() != null) {
            Toast.makeText(getActivity(), t.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
        }
    }
}
