/*
 * Shows a team leaderboard in one of two modes, by weight-loss percentage or by points, inside a
 * swipe-to-refresh list. onResume, onRefresh and passFilterToTeamFragment each pick a request
 * according to mMode. The shared callback onSuccess then routes by service mode: points data goes
 * to prepareTeamData, which parses raw JSON into rank-ordered TeamObjectItems, and percentage data
 * goes straight from the typed model into its adapter. Tapping a row opens a TeamDetailsFragment
 * dialog with the team name and members. The host must be a WeightLeaderboardActivity that
 * implements ActivityCommunicator, because onAttach casts the context to both and registers this
 * fragment for filter changes.
 */
package weightloss;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import application.MyApplication;

import com.evvario.ihp.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import leaderboard.TeamDetailsFragment;
import leaderboard.TeamFragment;
import leaderboard.TeamObjectItem;

import model.WeightlossLeaderboardModel;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit.GlobalVariables;
import retrofit.MyCallback;
import retrofit.RestCallback;
import retrofit.RestService;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Use the {@link WeightLeaderboardTeamFragment#getInstance} factory method to
 * create an instance of this fragment.
 */
public class WeightLeaderboardTeamFragment extends Fragment implements View.OnClickListener,
		SwipeRefreshLayout.OnRefreshListener, RestCallback, WLTeamFragmentCommunicator {

	//region Constants
	public static final String STRING_VALUE = "stringValue";
	//endregion

//region Fields
	public RecyclerView rvWeightLossLeaderboardTeam;
	public SwipeRefreshLayout swipeRefreshLayout;
	public TextView tvNoDataFound;
	/**
	 * Set in onAttach from the host context; receives a "(label) " string naming the current mode
	 * on every refresh and resume.
	 */
	public ActivityCommunicator activityCommunicator;

	/**
	 * Host context from onAttach; the scroll listener casts it to WeightLeaderboardActivity to
	 * reach the floating menu.
	 */
	public Context mContext;
	/**
	 * Filled only in points mode by prepareTeamData. The point adapter and
	 * openNonWeightlossTeamDetails both index this same list by position, so a row position maps
	 * straight to an entry here.
	 */
	@NonNull
	public List<TeamObjectItem> teamObjectList = new ArrayList<>();

	/**
	 * Decides which endpoint onResume and onRefresh call; only passFilterToTeamFragment changes
	 * it.
	 */
	@NonNull
	public GlobalVariables.WeightlossFilterMode mMode = GlobalVariables.WeightlossFilterMode.WEIGHTLOSS_PERCENTAGE;
	/**
	 * Saved and restored under STRING_VALUE; nothing else in this class reads it.
	 */
	@Nullable
	public String activityAssignedValue = "";
	/**
	 * The percentage adapter hands back its own team list, so details come from the typed model
	 * rather than teamObjectList.
	 */
	public WeightlossTeamAdapterByPercentage.WeightlossUserClicked weightlossUserClicked = new WeightlossTeamAdapterByPercentage.WeightlossUserClicked() {
		@Override
		public void passItemPosition(int position, List<WeightlossLeaderboardModel.Team> teams) {
			openWeightlossTeamDetails(position, teams);
		}
	};

	/**
	 * The point adapter passes only a position, which is resolved against teamObjectList.
	 */
	public WeightlossTeamListAdapterByPoint.NonWeightlossUserClicked nonWeightlossUserClicked = new WeightlossTeamListAdapterByPoint.NonWeightlossUserClicked() {
		@Override
		public void passItemPosition(int position) {
			openNonWeightlossTeamDetails(position);
		}
	};
	//endregion

	@NonNull
	public static WeightLeaderboardTeamFragment getInstance() {
		return new WeightLeaderboardTeamFragment();
	}

	//region Private methods
	private void initViews(@NonNull final View view) {
		swipeRefreshLayout =  view.findViewById(R.id.swipe_refresh_layout);
		swipeRefreshLayout.setColorSchemeResources(R.color.orange, R.color.green, R.color.blue);
		swipeRefreshLayout.setOnRefreshListener(this);
		// Posting defers the spinner until the view is attached and laid out, so the first load
		// shows progress.
		swipeRefreshLayout.post(new Runnable() {

			@Override
			public void run() {
				swipeRefreshLayout.setRefreshing(true);
			}
		});

		rvWeightLossLeaderboardTeam = view.findViewById(R.id.rvWeightLossLeaderboardTeam);
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
		rvWeightLossLeaderboardTeam.setLayoutManager(linearLayoutManager);
		tvNoDataFound = view.findViewById(R.id.nodatafound);

		rvWeightLossLeaderboardTeam.addOnScrollListener(new RecyclerView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				// The menu comes back whenever scrolling stops.
				if (newState == RecyclerView.SCROLL_STATE_IDLE) {
					((WeightLeaderboardActivity) mContext).getFabMenu().showMenuButton(true);
				}
				super.onScrollStateChanged(recyclerView, newState);
			}

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				// Because && binds tighter than ||, any downward scroll hides the menu, while an
				// upward scroll hides it only if it is not already hidden.
				if (dy > 0 || dy < 0 && !((WeightLeaderboardActivity) mContext).getFabMenu().isMenuButtonHidden()) {
					((WeightLeaderboardActivity) mContext).getFabMenu().hideMenuButton(true);
				}
			}
		});
	}

	private void openNonWeightlossTeamDetails(int position) {

		String team = teamObjectList.get(position).getTeamName();
		// Members are also stored in the static TeamFragment.teamMembersArray, which is state
		// shared outside this fragment; the bundle gets only its string form.
		TeamFragment.teamMembersArray = teamObjectList.get(position).getMembersDetails();

		Bundle args = new Bundle();
		args.putString("team", team);
		args.putString("users", String.valueOf(TeamFragment.teamMembersArray));
		// The false flag marks this string-encoded member list, as opposed to the serialized list
		// sent from openWeightlossTeamDetails.
		args.putBoolean("isWeightlossTeamMember", false);

		TeamDetailsFragment fragment = new TeamDetailsFragment();
		fragment.setArguments(args);
		fragment.show(getActivity().getSupportFragmentManager(), fragment.getTag());
	}

	private void openWeightlossTeamDetails(int position, List<WeightlossLeaderboardModel.Team> teams) {

		String team = teams.get(position).getName();
		List<WeightlossLeaderboardModel.Team.User> users = teams.get(position).getUsers();

		Bundle args = new Bundle();
		args.putString("team", team);
		// The cast throws ClassCastException if the model's list type is not Serializable.
		args.putSerializable("users", (Serializable) users);
		args.putBoolean("isWeightlossTeamMember", true);

		TeamDetailsFragment fragment = new TeamDetailsFragment();
		fragment.setArguments(args);
		fragment.show(getActivity().getSupportFragmentManager(), fragment.getTag());
	}

	//prepare team data
	@SuppressWarnings("unchecked")
	private void prepareTeamData(@NonNull Response<ResponseBody> response) {
		try {

			teamObjectList.clear();
			// An OkHttp body can be read only once, so the whole string is taken here and parsed
			// from memory.
			String responseString = response.body().string();
			JSONObject object = new JSONObject(responseString);
			JSONObject keyObject = object.getJSONObject("teams");
			// The key iterator advances in step with i up to size, so each team key is visited
			// exactly once.
			Iterator<String> teams = keyObject.keys();
			TreeMap<Integer, List<TeamObjectItem>> dictTeam = new TreeMap<>();
			int size = keyObject.length();

			if (keyObject.length() > 0) {

				for (int i = 0; i < size; i++) {
					String teamName = teams.next();
					JSONObject itemObject = keyObject.getJSONObject(teamName);
					Integer rank = itemObject.getInt("rank");
					Integer points = itemObject.getInt("total_points");
					// optInt gives 0 when avg_points is absent. The getInt and getJSONArray calls
					// instead throw, which sends the whole parse to the catch block.
					Integer averagePoint = itemObject.optInt("avg_points");
					JSONArray usersArray = itemObject.getJSONArray("users");
					int membersCount = itemObject.getInt("members_count");
					// Teams are keyed by rank, and a later team with the same rank goes after the
					// earlier one. The TreeMap yields ascending rank order, for example ranks 3,
					// 1, 2 become 1, 2, 3.
					if (!dictTeam.containsKey(rank))
						dictTeam.put(rank, new ArrayList<>());
					dictTeam.get(rank).add(new TeamObjectItem(teamName, membersCount, averagePoint, points, rank, usersArray));
				}
			}
			else {
				// An empty teams object only raises an alert; execution continues with an empty
				// list, so the no-data view is shown below.
				MyApplication.getInstance().showAlerter(getActivity(), android.R.color.holo_purple, getString(R.string.label_message),
						getActivity().getResources().getString(R.string.team_list_empty));
			}

			// Flattens the groups in ascending rank and keeps arrival order within a rank; for
			// example A(rank 2), B(1), C(2) becomes B, A, C.
			for (Map.Entry<Integer, List<TeamObjectItem>> entry : dictTeam.entrySet()) {
				teamObjectList.addAll(entry.getValue());
			}

			if (getActivity() != null) {
				if (teamObjectList.size() > 0) {
					tvNoDataFound.setVisibility(View.GONE);
					rvWeightLossLeaderboardTeam.setVisibility(View.VISIBLE);

					// change adapter
					WeightlossTeamListAdapterByPoint weightlossTeamListAdapter = new WeightlossTeamListAdapterByPoint(mContext, teamObjectList, nonWeightlossUserClicked);
					rvWeightLossLeaderboardTeam.setAdapter(weightlossTeamListAdapter);
				}
				else {
					tvNoDataFound.setVisibility(View.VISIBLE);
					rvWeightLossLeaderboardTeam.setVisibility(View.GONE);
				}
			}

			// The refresh indicator is cleared here only on success. A parse failure goes to the
			// catch, which shows the no-data view; onSuccess has already cleared the indicator.
			swipeRefreshLayout.setRefreshing(false);
		}
		catch (Exception ex) {
			// Items are added to teamObjectList only after the loop, so an error during parsing
			// leaves the list empty.
			ex.printStackTrace();
			tvNoDataFound.setVisibility(View.VISIBLE);
			rvWeightLossLeaderboardTeam.setVisibility(View.GONE);
		}
	}

	/**
	 * isProgress is forwarded to MyCallback. Filter changes pass true, while resume and refresh
	 * pass false because the swipe spinner is already in use.
	 */
	private void callLeaderBoardTeamAPI(boolean isProgress) {
		String authKey = MyApplication.getInstance().getAuthToken();
		// The SERVICE_MODE tag is how onSuccess tells which request answered, since both requests
		// share this callback.
		RestService.getInstance(getActivity()).getLeadingTeam(authKey, new MyCallback<>(getActivity(), this, isProgress, GlobalVariables.SERVICE_MODE.LEADERBOARD));
	}

	private void callWeightlossLeaderboardAPIByPercentage(boolean isProgress) {
		String authKey = MyApplication.getInstance().getAuthToken();
		RestService.getInstance(getActivity()).getWeightlossLeaderboardDataByPercentage(authKey, new MyCallback<>(getActivity(), this, isProgress, GlobalVariables.SERVICE_MODE.WEIGHTLOSS_CHALLENGE_LEADERBOARD_BY_PERCENTAGE));
	}
	//endregion

	//region Overridden Methods
	@Override
	public void onClick(View view) {
	}

	@Override
	public void onSuccess(@NonNull Response response, @NonNull GlobalVariables.SERVICE_MODE serviceMode) {
		// Clears the spinner before dispatching, for both modes.
		swipeRefreshLayout.setRefreshing(false);

		switch (serviceMode) {
			case LEADERBOARD:
				prepareTeamData(response);
				break;
			case WEIGHTLOSS_CHALLENGE_LEADERBOARD_BY_PERCENTAGE:
				// Relies on the percentage endpoint producing a WeightlossLeaderboardModel body
				// with a non-null team list.
				WeightlossLeaderboardModel leaderboardModel = (WeightlossLeaderboardModel) response.body();
				if (leaderboardModel.getTeams().size() == 0) {
					tvNoDataFound.setVisibility(View.VISIBLE);
					rvWeightLossLeaderboardTeam.setVisibility(View.GONE);
				}
				else {
					tvNoDataFound.setVisibility(View.GONE);
					rvWeightLossLeaderboardTeam.setVisibility(View.VISIBLE);
					final WeightlossTeamAdapterByPercentage adapter = new WeightlossTeamAdapterByPercentage(getActivity(), leaderboardModel.getTeams(), weightlossUserClicked);
					rvWeightLossLeaderboardTeam.setAdapter(adapter);
					rvWeightLossLeaderboardTeam.invalidate();
				}
				break;
		}
	}

	@Override
	public void onFailure(Call call, Throwable t, GlobalVariables.SERVICE_MODE serviceMode) {
		// Any failure hides the list and shows the no-data text; the previous adapter stays
		// attached but out of sight.
		swipeRefreshLayout.setRefreshing(false);
		tvNoDataFound.setVisibility(View.VISIBLE);
		rvWeightLossLeaderboardTeam.setVisibility(View.GONE);
	}

	//endregion

	@Override
	public void onAttach(@NonNull Context context) {
		super.onAttach(context);
		mContext = context;
		// These casts throw if the host lacks either type. Registering as
		// wlTeamFragmentCommunicator lets the activity call passFilterToTeamFragment.
		activityCommunicator = (ActivityCommunicator) context;
		((WeightLeaderboardActivity) context).wlTeamFragmentCommunicator = this;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			// Restores the value that onSaveInstanceState wrote.
			activityAssignedValue = savedInstanceState.getString(STRING_VALUE);
		}
	}

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Inflating with a null parent means the XML root's layout params are not resolved against
		// the container.
		final View view = inflater.inflate(R.layout.fragment_weight_leaderboard_team, null);
		initViews(view);
		// A retained instance keeps mMode and teamObjectList across configuration changes; it is
		// set again on every view creation.
		setRetainInstance(true);

		return view;
	}

	@Override
	public void onRefresh() {

		// Same dispatch as onResume, run when the user pulls down; the current mode decides the
		// endpoint and the label sent to the activity.
		switch (mMode) {
			case WEIGHTLOSS_PERCENTAGE:
				callWeightlossLeaderboardAPIByPercentage(false);
				activityCommunicator.passDataToActivity(String.format("(%s) ", getResources().getString(R.string.weightloss)));
				break;
			case WEIGHTLOSS_POINT:
				callLeaderBoardTeamAPI(false);
				activityCommunicator.passDataToActivity(String.format("(%s) ", getResources().getString(R.string.label_point)));
				break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads every time the fragment resumes, so data is refetched in whichever mode was last
		// chosen.
		switch (mMode) {
			case WEIGHTLOSS_PERCENTAGE:
				callWeightlossLeaderboardAPIByPercentage(false);
				activityCommunicator.passDataToActivity(String.format("(%s) ", getResources().getString(R.string.weightloss)));
				break;
			case WEIGHTLOSS_POINT:
				callLeaderBoardTeamAPI(false);
				activityCommunicator.passDataToActivity(String.format("(%s) ", getResources().getString(R.string.label_point)));
				break;
		}
	}

	@Override
	public void onSaveInstanceState(@NonNull Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(STRING_VALUE, activityAssignedValue);
	}

	@Override
	public void passFilterToTeamFragment(@NonNull GlobalVariables.WeightlossFilterMode mode) {
		// mMode is updated before the call so later refreshes and resumes follow the new mode; any
		// other mode value is ignored and leaves mMode unchanged.
		switch (mode) {
			case WEIGHTLOSS_PERCENTAGE:
				mMode = mode;
				callWeightlossLeaderboardAPIByPercentage(true);
				break;
			case WEIGHTLOSS_POINT:
				mMode = mode;
				callLeaderBoardTeamAPI(true);
				break;
		}
	}

}
