/*
 * Fills one RewardsAdapter from three endpoints and serves as the RestCallback for all of them.
 * onSuccess sorts replies by body type and by the tab shown now, so a reply for a tab the user has
 * left is dropped. onResume asks for the last-updated stamp, and a changed stamp reloads the shown
 * tab. rows and pks are parallel lists: index i of each describes row i.
 */
package rewards;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import application.MyApplication;

import com.evvario.ihp.R;

import fragment.LocalNavigationDrawerFragment;
import fragment.LocalRewardDetailActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import model.AllRewardsModel;
import model.RedeemedRewardDetail;
import model.RedeemedRewards;
import model.RewardsModel;
import model.UpcomingRewards;

import retrofit.GlobalVariables;
import retrofit.MyCallback;
import retrofit.RestCallback;
import retrofit.RestService;

import retrofit2.Call;
import retrofit2.Response;

/**
 * The rewards list; arguments badge (the drawer's badge count) and isForMapView, which opens the
 * rewards on the map at once. Tabs: the rewards open now (pages of rewards/), the upcoming ones and
 * the redeemed ones. The shown tab is loaded again whenever rewards/last_updated/ has changed,
 * as after a redemption.
 */
public class RewardsFragment extends Fragment implements RestCallback {
    public static final String KEY_BADGE = "badge";
    public static final String KEY_IS_FOR_MAP_VIEW = "isForMapView";
    /**
     * Tab ids, compared with tab in onSuccess so that only replies for the tab on screen are
     * accepted.
     */
    public static final int TAB_AVAILABLE = 0, TAB_UPCOMING = 1, TAB_REDEEMED = 2;

    public TextView tvPoints, tvNoData;
    public RecyclerView rvRewards;
    public Button btnMore;
    public int tab = TAB_AVAILABLE;
    /**
     * lastUpdated holds the previous stamp. nextPage is the next-page reference from the last
     * reply of available rewards; null hides More.
     */
    public String lastUpdated, nextPage;
    /** The shown rows (name, points line) and the pks of their rewards or redemptions. */
    public final List<String[]> rows = new ArrayList<>();
    public final List<Integer> pks = new ArrayList<>();

    @NonNull
    public static RewardsFragment newInstance(int badge, boolean isForMapView) {
        RewardsFragment fragment = new RewardsFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_BADGE, badge);
        bundle.putBoolean(KEY_IS_FOR_MAP_VIEW, isForMapView);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_rewards, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tvPoints = view.findViewById(R.id.tv_points);
        tvNoData = view.findViewById(R.id.tv_no_data);
        btnMore = view.findViewById(R.id.btn_more);
        rvRewards = view.findViewById(R.id.rv_rewards);
        rvRewards.setLayoutManager(new LinearLayoutManager(getActivity()));
        rvRewards.setAdapter(new RewardsAdapter(rows, this::open));
        view.findViewById(R.id.btn_available).setOnClickListener(v -> load(TAB_AVAILABLE));
        view.findViewById(R.id.btn_upcoming).setOnClickListener(v -> load(TAB_UPCOMING));
        view.findViewById(R.id.btn_redeemed).setOnClickListener(v -> load(TAB_REDEEMED));
        view.findViewById(R.id.btn_map).setOnClickListener(v -> showMap());
        // More appends the next page. It reuses the REWARDS mode, so onSuccess adds the new
        // rewards after the present rows without clearing them.
        btnMore.setOnClickListener(v -> RestService.getInstance(getActivity()).getAllRewards(MyApplication.getInstance().getAuthToken(),
                nextPage, new HashMap<>(), new MyCallback<>(getActivity(), this, true, GlobalVariables.SERVICE_MODE.REWARDS)));
        // The map opens straight away when the fragment was created for the map view; the list
        // below still loads on resume.
        if (getArguments() != null && getArguments().getBoolean(KEY_IS_FOR_MAP_VIEW)) {
            showMap();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // No progress HUD here, since this check runs on every resume; its failures are also kept
        // silent in onFailure.
        RestService.getInstance(getActivity()).updateRewards(MyApplication.getInstance().getAuthToken(),
                new MyCallback<>(getActivity(), this, false, GlobalVariables.SERVICE_MODE.UPDATE_REWARDS));
    }

    private void showMap() {
        // The map can be shown only by a host Activity that implements the drawer callbacks;
        // otherwise the call does nothing.
        if (getActivity() instanceof LocalNavigationDrawerFragment.LocalNavigationDrawerCallbacks) {
            ((LocalNavigationDrawerFragment.LocalNavigationDrawerCallbacks) getActivity()).showRewardsOnMap();
        }
    }

    /** Shows a tab, loaded afresh. */
    public void load(int tab) {
        this.tab = tab;
        // Clears rows and pks together and refreshes at once, so the old tab's rows vanish before
        // the new reply arrives.
        rows.clear();
        pks.clear();
        rvRewards.getAdapter().notifyDataSetChanged();
        btnMore.setVisibility(View.GONE);
        String token = MyApplication.getInstance().getAuthToken();
        RestService service = RestService.getInstance(getActivity());
        if (tab == TAB_AVAILABLE) {
            service.getRewards(token, new HashMap<>(), new MyCallback<>(getActivity(), this, true, GlobalVariables.SERVICE_MODE.REWARDS));
        } else if (tab == TAB_UPCOMING) {
            service.getUpcomingRewards(new HashMap<>(), new MyCallback<>(getActivity(), this, true, GlobalVariables.SERVICE_MODE.UPCOMING_REWARDS));
        } else {
            service.getRedeemedRewards(token, new MyCallback<>(getActivity(), this, true, GlobalVariables.SERVICE_MODE.REDEEMED_REWARDS));
        }
    }

    private void open(View row) {
        // The tag is the row position, which indexes pks in step with rows.
        int pk = pks.get((int) row.getTag());
        if (tab == TAB_REDEEMED) {
            // A redemption's detail is shown in a dialog. It shares the REDEEMED_REWARDS mode, and
            // onSuccess tells it apart by its RedeemedRewardDetail body.
            RestService.getInstance(getActivity()).getRedeemedRewardDetails(pk,
                    new MyCallback<>(getActivity(), this, true, GlobalVariables.SERVICE_MODE.REDEEMED_REWARDS));
        } else {
            startActivity(new Intent(getActivity(), LocalRewardDetailActivity.class).putExtra("pk", pk));
        }
    }

    private void add(int pk, String name, String line) {
        pks.add(pk);
        rows.add(new String[]{name, line});
    }

    @Override
    public void onSuccess(@NonNull Response response, @NonNull GlobalVariables.SERVICE_MODE mode) {
        Object body = response.body();
        // isAdded guards every reply, since getString and the views need the fragment attached,
        // and replies may arrive after it has left.
        if (!isAdded() || body == null) {
            return;
        }
        if (mode == GlobalVariables.SERVICE_MODE.UPDATE_REWARDS) {
            // The first stamp differs from the null start value, so it loads the tab; later stamps
            // reload only when the server's value has moved.
            if (!body.equals(lastUpdated)) {
                lastUpdated = (String) body;
                load(tab);
            }
            return;
        }
        if (body instanceof RedeemedRewardDetail) {
            RedeemedRewardDetail detail = (RedeemedRewardDetail) body;
            new AlertDialog.Builder(requireActivity()).setTitle(detail.getRewardName())
                    .setMessage(getString(R.string.label_redemption_detail, detail.getPoints(), detail.getDate(), detail.getStatus(), detail.getAddress()))
                    .setPositiveButton(android.R.string.ok, null).show();
            return;
        }
        // The first page is a RewardsModel and also sets the points. Later pages from More are
        // plain AllRewardsModel, so the points line is left as it was.
        if (body instanceof AllRewardsModel && tab == TAB_AVAILABLE) {
            AllRewardsModel page = (AllRewardsModel) body;
            if (page instanceof RewardsModel) {
                tvPoints.setText(getString(R.string.label_your_points, ((RewardsModel) page).getPoints()));
            }
            for (AllRewardsModel.Reward reward : page.getResults()) {
                add(reward.getPk(), reward.getName(), getString(R.string.label_reward_points, reward.getPoints()));
            }
            nextPage = page.getNext();
            btnMore.setVisibility(nextPage == null ? View.GONE : View.VISIBLE);
        } else if (body instanceof List && tab == TAB_UPCOMING) {
            // Upcoming rewards arrive as a bare JSON array, so the body is a List; the unchecked
            // cast takes the element type from the call.
            for (UpcomingRewards reward : (List<UpcomingRewards>) body) {
                add(reward.getPk(), reward.getName(), getString(R.string.label_reward_opens, reward.getPoints(), reward.getStartDate()));
            }
        } else if (body instanceof RedeemedRewards && tab == TAB_REDEEMED) {
            RedeemedRewards redeemed = (RedeemedRewards) body;
            // The redeemed reply also carries the points balance, so this tab refreshes the points
            // line too.
            tvPoints.setText(getString(R.string.label_your_points, redeemed.getPoints()));
            for (RedeemedRewards.Redemption redemption : redeemed.getResults()) {
                add(redemption.getPk(), redemption.getRewardName(), getString(R.string.label_redemption, redemption.getPoints(), redemption.getDate(), redemption.getStatus()));
            }
        } else {
            // A body that matches no case, or one for a tab no longer shown, is dropped without
            // touching the list.
            return;
        }
        rvRewards.getAdapter().notifyDataSetChanged();
        // The empty-state text follows the rows after every accepted reply, including an empty
        // first page.
        tvNoData.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onFailure(Call call, Throwable t, GlobalVariables.SERVICE_MODE mode) {
        // Stamp failures stay silent. Any other failure shows the error's message, which for a
        // non-2xx reply is the text MyCallback pulled from the error body.
        if (isAdded() && mode != GlobalVariables.SERVICE_MODE.UPDATE_REWARDS)
            Toast.makeText(getActivity(), t.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
    }
}
