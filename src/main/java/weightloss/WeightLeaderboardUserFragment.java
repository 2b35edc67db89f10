/*
 * Shows the current user's weight-loss leaderboard in one of two modes, ranked by percentage lost
 * or by points, as a list with a no-data fallback. The host activity is registered with the
 * fragment on attach, and it sends filter changes back through passFilterToUserFragment, which
 * updates mMode and reloads. onResume, swipe-to-refresh and filter changes each start one of two
 * REST requests. onSuccess branches on the SERVICE_MODE carried by the callback to build the
 * matching adapter. Scrolling the list hides the activity's floating menu, and the scroll coming
 * to rest shows it again.
 */
package weightloss;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import application.MyApplication;

import com.evvario.ihp.R;

import java.util.Collections;
import java.util.Comparator;

import model.LeaderBoardModel;
import model.WeightlossLeaderboardModel;

import retrofit.GlobalVariables;
import retrofit.MyCallback;
import retrofit.RestCallback;
import retrofit.RestService;

import retrofit2.Call;
import retrofit2.Response;

import utils.SharedDatabase;

/**
 * Results of both requests arrive through RestCallback. The SERVICE_MODE given to each MyCallback
 * is what lets onSuccess and onFailure tell the requests apart.
 */
public class WeightLeaderboardUserFragment extends Fragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, RestCallback, WLUserFragmentCommunicator {


    /**
     * Bundle key under which activityAssignedValue is saved in onSaveInstanceState and read back
     * in onCreate.
     */
    public static final String STRING_VALUE = "stringValue";
    public RecyclerView rvWeightLossLeaderboardUser;
    public ActivityCommunicator activityCommunicator;
    public SwipeRefreshLayout swipeRefreshLayout;
    public TextView tvNoDataFound;

    public ImageView ivDropDown;

    /**
     * Only restored and saved here. It can become null after a restore, because Bundle.getString
     * returns null for a missing key.
     */
    @Nullable
    public String activityAssignedValue = "";

    /**
     * Picks the endpoint used by onResume and onRefresh. It starts in percentage mode and changes
     * only through passFilterToUserFragment.
     */
    @NonNull
    public GlobalVariables.WeightlossFilterMode mMode = GlobalVariables.WeightlossFilterMode.WEIGHTLOSS_PERCENTAGE;

    /**
     * Set in onAttach. The scroll listener casts it to WeightLeaderboardActivity, and the adapters
     * and position lookups use it, so all of these need the fragment to be attached.
     */
    public Context mContext;

    @NonNull
    public static WeightLeaderboardUserFragment getInstance() {
        return new WeightLeaderboardUserFragment();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mContext = context;
        // The host must implement ActivityCommunicator and also be a WeightLeaderboardActivity.
        // Otherwise these casts throw ClassCastException during attach.
        activityCommunicator = ((ActivityCommunicator) context);
        ((WeightLeaderboardActivity) context).wlUserFragmentCommunicator = this;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A bundle is present only when the fragment is recreated, so a fresh instance keeps the
        // empty default.
        if (savedInstanceState != null) {

            activityAssignedValue = savedInstanceState.getString(STRING_VALUE);
        }
    }


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the container's layout params are not applied to the root;
        // the annotation silences lint's warning about that.
        @SuppressLint("InflateParams") View v = inflater.inflate(R.layout.fragment_weight_leaderboard_user, null);
        initViews(v);
        // Keeps this instance across configuration changes, so mMode survives rotation without
        // being saved in the bundle.
        setRetainInstance(true);
        return v;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {

        super.onSaveInstanceState(outState);

        outState.putString(STRING_VALUE, activityAssignedValue);

    }

    private void initViews(@NonNull View v) {

        swipeRefreshLayout = v.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setColorSchemeResources(R.color.orange, R.color.green, R.color.blue);
        swipeRefreshLayout.setOnRefreshListener(this);
        // Posted so the spinner is switched on after the layout is attached. It stays on until
        // onSuccess or onFailure turns it off.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
            }
        });

        rvWeightLossLeaderboardUser = v.findViewById(R.id.rvWeightLossLeaderboardUser);
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        rvWeightLossLeaderboardUser.setLayoutManager(manager);
        tvNoDataFound = v.findViewById(R.id.nodatafound);
        ivDropDown = v.findViewById(R.id.iv_dropdown);
        ivDropDown.setImageResource(R.drawable.uparrow_ldrbrd);
        ivDropDown.setOnClickListener(WeightLeaderboardUserFragment.this);
        rvWeightLossLeaderboardUser.addOnScrollListener(new RecyclerView.OnScrollListener() {


            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {


                // The menu is shown again only once scrolling has fully stopped.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    ((WeightLeaderboardActivity) mContext).getFabMenu().showMenuButton(true);
                }
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                // Any vertical movement hides the menu. For upward movement the hide call is
                // skipped when the menu is already hidden.
                if (dy > 0)
                    ((WeightLeaderboardActivity) mContext).getFabMenu().hideMenuButton(true);
                else if (dy < 0) {
                    if (((WeightLeaderboardActivity) mContext).getFabMenu().isMenuButtonHidden())
                        return;
                    ((WeightLeaderboardActivity) mContext).getFabMenu().hideMenuButton(true);
                }
            }
        });


    }

    @Override
    public void onClick(@NonNull View v) {
        // Opens TopUserPointLeaderboard sliding up from the bottom, while the stay animation holds
        // the current screen in place underneath.
        if (v.getId() == R.id.iv_dropdown) {
            Intent intent = new Intent(getActivity(), TopUserPointLeaderboard.class);
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.slide_in_up, R.anim.stay);
        }
    }


    @Override
    public void onResume() {
        super.onResume();

        // Reloads without a progress dialog, because the swipe spinner already shows loading. The
        // bottom filter bar is visible only in point mode. getView is non-null here because
        // onCreateView has already run.
        switch (mMode) {
            case WEIGHTLOSS_PERCENTAGE:
                callWeightlossLeaderboardAPIByPercentage(false);
                this.getView().findViewById(R.id.bottom_filter).setVisibility(View.GONE);
                break;
            case WEIGHTLOSS_POINT:
                this.getView().findViewById(R.id.bottom_filter).setVisibility(View.VISIBLE);
                callLeaderBoardMyRankApi(false);

                break;
            default:
                callWeightlossLeaderboardAPIByPercentage(false);
                this.getView().findViewById(R.id.bottom_filter).setVisibility(View.GONE);

        }
    }

    private void callWeightlossLeaderboardAPIByPercentage(boolean showProgress) {
        // Resets the shared RestService before this request; the rank request reuses the existing
        // instance.
        RestService.destructRestService();
        String authToken = MyApplication.getInstance().getAuthToken();

        // The SERVICE_MODE passed here picks the onSuccess branch, and that branch casts the body
        // to WeightlossLeaderboardModel.
        RestService.getInstance(getActivity()).getWeightlossLeaderboardDataByRank(authToken,
                new MyCallback<>(getActivity(), this, showProgress, GlobalVariables.SERVICE_MODE.WEIGHTLOSS_CHALLENGE_LEADERBOARD_BY_PERCENTAGE));
    }

    private void callLeaderBoardMyRankApi(boolean showProgress) {
        String authToken = MyApplication.getInstance().getAuthToken();

        RestService.getInstance(getActivity()).getLeaderBoardMyRank(authToken,
                new MyCallback<>(getActivity(), this, showProgress, GlobalVariables.SERVICE_MODE.LEADERBOARD_MY_RANK));
    }


    @Override
    public void onSuccess(@NonNull Response response, @NonNull GlobalVariables.SERVICE_MODE serviceMode) {
        // Stopped before branching, so the spinner ends for either mode.
        swipeRefreshLayout.setRefreshing(false);

        switch (serviceMode) {
            case LEADERBOARD_MY_RANK:

                LeaderBoardModel leaderBoardMyrank = (LeaderBoardModel) response.body();

                // An empty user list hides the list and shows the no-data text, but the scroll
                // lookup below still runs.
                if (leaderBoardMyrank.getUsers().size() > 0) {

                    WeightlossUserAdapterByPoints weightlossUserAdapterByPoints = new WeightlossUserAdapterByPoints(mContext, leaderBoardMyrank);
                    rvWeightLossLeaderboardUser.setAdapter(weightlossUserAdapterByPoints);
                    rvWeightLossLeaderboardUser.setVisibility(View.VISIBLE);
                    tvNoDataFound.setVisibility(View.GONE);

                } else {
                    rvWeightLossLeaderboardUser.setVisibility(View.GONE);
                    tvNoDataFound.setVisibility(View.VISIBLE);
                }
                // An index of 0 means the user is first, not found, or has no stored email, and in
                // all three cases no scroll happens.
                final int userPosition = getUserPositionInPointLeaderboard(response);
                if (userPosition != 0)
                    scrollListView(rvWeightLossLeaderboardUser, userPosition);

                break;

            case WEIGHTLOSS_CHALLENGE_LEADERBOARD_BY_PERCENTAGE:
                WeightlossLeaderboardModel weightlossLeaderboardModel = (WeightlossLeaderboardModel) response.body();
                // The no-data text appears only when both users and topUsers are empty. If only
                // topUsers has entries, an adapter over the empty users list is still set.
                if (weightlossLeaderboardModel.getUsers().size() == 0 && weightlossLeaderboardModel.getTopUsers().size() == 0) {
                    tvNoDataFound.setVisibility(View.VISIBLE);
                    rvWeightLossLeaderboardUser.setVisibility(View.GONE);
                } else {


                    // Sorts in place in descending order, so a user who lost 12.5 percent is
                    // listed before one who lost 8.0.
                    Collections.sort(weightlossLeaderboardModel.getUsers(), new Comparator<WeightlossLeaderboardModel.User>() {
                        @Override
                        public int compare(@NonNull WeightlossLeaderboardModel.User o1, @NonNull WeightlossLeaderboardModel.User o2) {
                            return o2.getPercentageLost().compareTo(o1.getPercentageLost());
                        }
                    });
                    tvNoDataFound.setVisibility(View.GONE);
                    rvWeightLossLeaderboardUser.setVisibility(View.VISIBLE);
                    WeightlossUserAdapterByPercentage weightlossUserAdapterByPercentage = new WeightlossUserAdapterByPercentage(mContext, weightlossLeaderboardModel.getUsers());
                    rvWeightLossLeaderboardUser.setAdapter(weightlossUserAdapterByPercentage);
                    rvWeightLossLeaderboardUser.invalidate();

                }
                break;
        }
    }

    @Override
    public void onFailure(Call call, Throwable t, GlobalVariables.SERVICE_MODE serviceMode) {
        // Any failure, in either mode, stops the spinner and replaces the list with the no-data
        // text.
        swipeRefreshLayout.setRefreshing(false);
        tvNoDataFound.setVisibility(View.VISIBLE);
        rvWeightLossLeaderboardUser.setVisibility(View.GONE);
    }

    private int getUserPositionInWeightlossLeaderboard(@NonNull WeightlossLeaderboardModel weightlossLeaderboardModel) {
        SharedPreferences preferences = mContext.getSharedPreferences("rank", Context.MODE_PRIVATE);
        String userRank = preferences.getString("rank", "");
        if (!userRank.equalsIgnoreCase("")) {
            for (int j = 0; j < weightlossLeaderboardModel.getUsers().size(); j++) {
                if (weightlossLeaderboardModel.getUsers().get(j).getRank() == Integer.parseInt(userRank)) {
                    return j;
                }
            }
        }
        return 0;
    }

    /**
     * Matches the stored email against each user's email, ignoring case. It returns the first
     * matching index, or 0 if the stored email is blank or no user matches.
     */
    private int getUserPositionInPointLeaderboard(@NonNull Response response) {
        final String email = SharedDatabase.getInstance(mContext).getPreferenceValue("email", "");
        LeaderBoardModel leaderBoardData = (LeaderBoardModel) response.body();
        if (!email.equalsIgnoreCase(""))
            for (int i = 0; i < leaderBoardData.getUsers().size(); i++) {
                if (email.equalsIgnoreCase(leaderBoardData.getUsers().get(i).getEmail())) {
                    return i;
                }
            }
        return 0;

    }

    private void scrollListView(@NonNull final RecyclerView recyclerView, final int position) {

        // Delayed 500 ms so the newly set adapter has laid out rows before scrolling. For index 7
        // it scrolls to 9, which brings two rows past the user into view; indexes 1 and 2 scroll
        // to the top.
        recyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (position > 2)
                    recyclerView.smoothScrollToPosition(position + 2);
                else recyclerView.smoothScrollToPosition(0);
            }
        }, 500);
    }

    @Override
    public void passFilterToUserFragment(@NonNull GlobalVariables.WeightlossFilterMode mode) {
        // mMode changes only for the two handled modes, and any other mode is ignored. A filter
        // change shows the progress dialog while the ranking loads.
        switch (mode) {
            case WEIGHTLOSS_PERCENTAGE:
                mMode = mode;
                callWeightlossLeaderboardAPIByPercentage(true);
                this.getView().findViewById(R.id.bottom_filter).setVisibility(View.GONE);
                break;
            case WEIGHTLOSS_POINT:
                mMode = mode;
                this.getView().findViewById(R.id.bottom_filter).setVisibility(View.VISIBLE);
                callLeaderBoardMyRankApi(true);

                break;
        }
    }

    /**
     * Reloads the current mode and sends the activity that mode's label string, wrapped as
     * "(label) ".
     */
    @Override
    public void onRefresh() {
        switch (mMode) {
            case WEIGHTLOSS_PERCENTAGE:
                callWeightlossLeaderboardAPIByPercentage(false);
                activityCommunicator.passDataToActivity(String.format("(%s) ", this.getResources().getString(R.string.weightloss)));
                break;
            case WEIGHTLOSS_POINT:
                callLeaderBoardMyRankApi(false);
                activityCommunicator.passDataToActivity(String.format("(%s) ", this.getResources().getString(R.string.label_point)));

                break;
        }
    }
}
