package fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.evvario.ihp.R;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

import nl.psdcompany.duonavigationdrawer.views.DuoDrawerLayout;
import nl.psdcompany.duonavigationdrawer.widgets.DuoDrawerToggle;

import utils.SharedDatabase;

/**
 * The side menu of MainActivity. Each entry stands for one of the drawer positions that the host
 * handles in onNavigationDrawerItemSelected; the header opens the profile (-1).
 */
public class LocalNavigationDrawerFragment extends Fragment {

    /**
     * Entry value that is not a host position: it asks the host to show the rewards on a map.
     */
    public static final int ENTRY_REWARDS_ON_MAP = -2;
    public static final int POSITION_LEADERBOARD = 3;
    /**
     * Entry values from this one down stand for the stored directories (json_of_directo_ry), in
     * their order: the host opens them through selectedDirectory.
     */
    public static final int ENTRY_FIRST_DIRECTORY = -3;

    public LocalNavigationDrawerCallbacks callbacks;
    public DuoDrawerLayout drawerLayout;
    public DuoDrawerToggle drawerToggle;
    public ListView listView;
    public boolean showLeaderboard = true;
    public final List<Integer> entryPositions = new ArrayList<>();
    public final List<JsonObject> directories = new ArrayList<>();

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        callbacks = (LocalNavigationDrawerCallbacks) context;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        SharedDatabase database = SharedDatabase.getInstance(getContext());
        ((TextView) view.findViewById(R.id.tv_drawer_name)).setText(String.format("%s %s",
                database.getPreferenceValue("first_name", ""), database.getPreferenceValue("last_name", "")).trim());
        ((TextView) view.findViewById(R.id.tv_drawer_email)).setText(database.getPreferenceValue("email", ""));
        view.findViewById(R.id.drawer_header).setOnClickListener(v -> selectItem(-1));
        listView = view.findViewById(R.id.lv_drawer_items);
        listView.setOnItemClickListener((parent, itemView, index, id) -> selectItem(entryPositions.get(index)));
        fillEntries();
        return view;
    }

    /**
     * Keeps the drawer and toggle that MainActivity built, so a selection can close the drawer.
     */
    public void setUp(int fragmentId, DuoDrawerLayout drawerLayout, DuoDrawerToggle drawerToggle) {
        this.drawerLayout = drawerLayout;
        this.drawerToggle = drawerToggle;
    }

    /**
     * Shows or hides the leaderboard entry; weight-loss dashboards hide it.
     */
    public void showLeaderboard(boolean show) {
        showLeaderboard = show;
        fillEntries();
    }

    private void fillEntries() {
        if (listView == null) {
            return;
        }
        String[] titles = getResources().getStringArray(R.array.drawer_item_titles);
        int[] positions = getResources().getIntArray(R.array.drawer_item_positions);
        List<String> shownTitles = new ArrayList<>();
        entryPositions.clear();
        for (int i = 0; i < positions.length; i++) {
            if (positions[i] == POSITION_LEADERBOARD && !showLeaderboard) {
                continue;
            }
            entryPositions.add(positions[i]);
            shownTitles.add(titles[i]);
        }
        directories.clear();
        for (JsonElement directory : JsonParser.parseString(SharedDatabase.getInstance(getContext()).getPreferenceValue("json_of_directo_ry", "[]")).getAsJsonArray()) {
            entryPositions.add(ENTRY_FIRST_DIRECTORY - directories.size());
            directories.add(directory.getAsJsonObject());
            shownTitles.add(directory.getAsJsonObject().get("name").getAsString());
        }
        listView.setAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1, shownTitles));
    }

    private void selectItem(int position) {
        if (drawerLayout != null) {
            drawerLayout.closeDrawer(Gravity.START);
        }
        if (callbacks == null) {
            return;
        }
        if (position == ENTRY_REWARDS_ON_MAP) {
            callbacks.showRewardsOnMap();
        } else if (position <= ENTRY_FIRST_DIRECTORY) {
            JsonObject directory = directories.get(ENTRY_FIRST_DIRECTORY - position);
            callbacks.selectedDirectory(directory.get("pk").getAsInt(), directory.get("name").getAsString());
        } else {
            callbacks.onNavigationDrawerItemSelected(position, 0, "");
        }
    }

    /**
     * Implemented by the activity that hosts the drawer.
     */
    public interface LocalNavigationDrawerCallbacks {

        /**
         * @param position     the drawer position of the screen to open
         * @param badge        the extra number of that screen (leaderboard mode, rewards badge,
         *                     history tab or event id)
         * @param isForMapView "true" opens the rewards as a map
         */
        void onNavigationDrawerItemSelected(int position, int badge, String isForMapView);

        void showRewardsOnMap();

        void selectedDirectory(int directoryId, String name);
    }
}
