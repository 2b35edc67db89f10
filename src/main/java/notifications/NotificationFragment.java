/*
 * Shows the user's notifications in a pull-to-refresh list where a left swipe deletes a row. Load,
 * delete and mark-read requests go through RestService with this fragment as the RestCallback, and
 * onSuccess and onFailure branch on the SERVICE_MODE each call was tagged with. A successful load
 * rebuilds the adapter and the swipe helper, a successful delete reloads the list, and a
 * successful mark-read opens PushScreenActivity with the returned notification's details. The list
 * is fetched on every resume and on each refresh gesture.
 */
package notifications;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import application.MyApplication;

import com.evvario.ihp.R;

import dashboard.MainActivity;

import gcm.PushScreenActivity;

import java.util.ArrayList;
import java.util.List;

import model.NotifyModel;

import retrofit.GlobalVariables;
import retrofit.MyCallback;
import retrofit.RestCallback;
import retrofit.RestService;

import retrofit2.Call;
import retrofit2.Response;

import utilities.AppUtility;
import utilities.CenteredTitleToolbar;

public class NotificationFragment extends Fragment implements RestCallback, SwipeRefreshLayout.OnRefreshListener {
    public RecyclerView rvNotification;
    /**
     * Holds at most the first 20 results of the latest load and is the same list handed to the
     * adapter. The swipe handler reads primary keys from it by adapter position.
     */
    public List<NotifyModel.Result> notificationList;
    public Context context;
    public SwipeRefreshLayout swipeRefreshLayout;
    public TextView tvEmpty;
    public NotificationAdapter adapter;
    /**
     * One Paint is reused for every swipe frame instead of being allocated on each draw call.
     */
    @NonNull
    public Paint paint = new Paint();
    public LinearLayout panelLayout;
    public ItemTouchHelper itemTouchHelper;



    /**
     * This is set to true just before PushScreenActivity is opened from a mark-read response. It
     * is static, so other classes can read it, and this class never sets it back to false.
     */
    public static boolean isFromNotificationFragment = false;


    /**
     * Sends a delete for one notification by primary key, and the answer arrives under
     * DEL_NOTIFICATION. A blank auth token shows a generic error toast and no request is sent.
     */
    private void deleteNotification(int pk) {
        String auth = MyApplication.getInstance().getAuthToken();
        if (auth.trim().equals("")) {
            Toast.makeText(getActivity(), R.string.message_something_went_wrong, Toast.LENGTH_SHORT).show();
        } else {
            RestService.getInstance(getActivity()).deleteNotification(auth, pk,
                    new MyCallback<>(getActivity(), this, true, GlobalVariables.SERVICE_MODE.DEL_NOTIFICATION));
        }
    }

    @NonNull
    public static NotificationFragment getInstance() {
        return new NotificationFragment();
    }

    private void initSwipe() {
        // getMovementFlags below takes precedence over the LEFT|RIGHT given here, so no drag and
        // no right swipe reach onSwiped.
        ItemTouchHelper.SimpleCallback itemTouchHelperCallback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {
            // only left swipes are allowed, they delete the notification
            @Override
            public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                return makeMovementFlags(0, ItemTouchHelper.LEFT);
            }

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                // Returning false rejects any move, and no drag direction is enabled anyway.
                return false;
            }

            @Override
            public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {

                int position = viewHolder.getAdapterPosition();
                if (direction == ItemTouchHelper.LEFT) {

                    // The bounds check keeps a stale adapter position from indexing past the end
                    // of notificationList. The server delete is sent before the row is removed
                    // locally, and the list reloads once the delete succeeds.
                    if (position < notificationList.size()) {
                        deleteNotification(notificationList.get(position).getPk());
                        adapter.removeItem(position);
                    }

                }
            }

            @Override
            public void onChildDraw(@NonNull Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {



                if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE){


                    View itemView = viewHolder.itemView;
                    // Sizes come from the row height. For a 90px row the width is 30, so the icon
                    // is a 30 by 30 square inset 30 from the top, the bottom and the swiped edge.
                    float height = itemView.getBottom() - itemView.getTop();
                    float width = height / 3;


                    // The icon bitmap is decoded again on every frame drawn during a swipe.
                    Bitmap delete = BitmapFactory.decodeResource(getResources(), R.drawable.ic_delete_white);



                    // dX is the swipe's horizontal offset. A positive offset paints from the left
                    // edge. Otherwise the band runs from right+dX to the right edge, which covers
                    // the left swipes allowed here.
                    if (dX > 0){
                        paint.setColor(Color.parseColor("#FF7B74"));
                        RectF background = new RectF(itemView.getLeft(), itemView.getTop(), dX, itemView.getBottom());
                        c.drawRect(background,paint);


                        RectF deleteRect = new RectF(itemView.getLeft() + width, itemView.getTop() + width, itemView.getLeft()+ 2*width, itemView.getBottom() - width);
                        c.drawBitmap(delete,null,deleteRect,paint);

                    }else {

                        paint.setColor(Color.parseColor("#FF7B74"));
                        RectF background = new RectF(itemView.getRight() + dX, itemView.getTop(), itemView.getRight(), itemView.getBottom());
                        c.drawRect(background,paint);



                        // For a row whose right edge is at 1080 with a width of 30, the icon spans
                        // x 1020 to 1050.
                        RectF deleteRect = new RectF(itemView.getRight() - 2*width, itemView.getTop() + width, itemView.getRight()- width, itemView.getBottom() - width);
                        c.drawBitmap(delete,null,deleteRect,paint);



                    }

                }

                // The super call then applies the default translation of the row by dX, so the row
                // slides over the band painted underneath it.
                super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
            }
        };

        // onSuccess calls initSwipe on every successful list load, so the previous helper is
        // detached before the new one is attached.
        if (itemTouchHelper != null) itemTouchHelper.attachToRecyclerView(null);
        itemTouchHelper = new ItemTouchHelper(itemTouchHelperCallback);
        itemTouchHelper.attachToRecyclerView(rvNotification);
    }

    /**
     * Binds the screen's views and sets up their listeners.
     *
     * @param layout
     */
    private void initViews(@NonNull View layout) {
        panelLayout =layout.findViewById(R.id.panel);
        rvNotification = layout.findViewById(R.id.rvNotification);
        tvEmpty = layout.findViewById(R.id.empty_view);
        swipeRefreshLayout =layout.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setColorSchemeResources(R.color.orange, R.color.green, R.color.blue);
        swipeRefreshLayout.setOnRefreshListener(this);

        // This uses the context stored in onAttach, which the fragment lifecycle runs before
        // onCreateView.
        rvNotification.setLayoutManager(new LinearLayoutManager(context));

        panelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the drawer through a static field of MainActivity, so that activity's
                // drawer must already be set.
                MainActivity.drawerLayout.openDrawer(Gravity.START);
            }
        });

    }

    /**
     * Requests all notifications, and the answer arrives under NOTIFICATION. A blank auth token
     * shows an error toast and no request is sent.
     */
    private void listAllNotification() {

        String auth = MyApplication.getInstance().getAuthToken();
        if (auth.trim().equals("")) {
            Toast.makeText(getActivity(), R.string.message_something_went_wrong, Toast.LENGTH_SHORT).show();
        } else {
            RestService.getInstance(getActivity()).getAllNotifications(auth,
                    new MyCallback<>(getActivity(), this, false, GlobalVariables.SERVICE_MODE.NOTIFICATION));
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for the layout manager, the toolbar title, the toasts and the intents built later.
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View layout = inflater.inflate(R.layout.fragment_notification, container, false);

        // The host is cast to MainActivity, so this fragment can only run inside that activity.
        CenteredTitleToolbar toolbar = ((MainActivity)getActivity()).getToolbar();
        toolbar.setTitle(context.getString(R.string.notification).toUpperCase());
        AppUtility.formatToolbar(toolbar, getActivity(),
                4, 98, R.style.ToolbarTheme, R.drawable.menu_icon);

        /*
         * init the views
         */
        initViews(layout);

        MainActivity.mToolbar.setNavigationOnClickListener(view -> MainActivity.mDuoDrawerLayout.openDrawer(Gravity.START));


        return layout;
    }

    @Override
    public void onFailure(Call call, @NonNull Throwable error, @NonNull GlobalVariables.SERVICE_MODE mode) {
        // A failed load stops the spinner, a failed delete does nothing, and a failed mark-read
        // shows the error text.
        switch (mode) {
            case NOTIFICATION:
                swipeRefreshLayout.setRefreshing(false);
                break;

            case DEL_NOTIFICATION:
                break;


            case MARK_NOTIFICARION_AS_READ:
                Toast.makeText(context, error.getLocalizedMessage(), Toast.LENGTH_SHORT).show();

                break;
        }
    }


    @Override
    public void onRefresh() {

        // Without a connection the spinner is stopped here, because no request will come back to
        // stop it.
        if (MyApplication.isInternetConnected()) {
            listAllNotification();
        } else {
            Toast.makeText(getActivity(), R.string.no_internet, Toast.LENGTH_SHORT).show();
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on each resume also refreshes the list after returning from
        // PushScreenActivity.
        listAllNotification();
    }

    @Override
    public void onSuccess(@NonNull Response response, @NonNull GlobalVariables.SERVICE_MODE mode) {
        int len;
        NotifyModel.ReadNotification resp;
        Intent pushIntent;

        switch (mode) {
            case NOTIFICATION:
                swipeRefreshLayout.setRefreshing(false);
                // The body is cast to NotifyModel, the type returned for calls tagged
                // NOTIFICATION.
                List<NotifyModel.Result> list = ((NotifyModel) response.body()).getResults();
                len = list.size();
                // An empty result shows the empty text in place of the list; a later non-empty
                // load brings the list back.
                if (len == 0) {
                    tvEmpty.setVisibility(View.VISIBLE);
                    swipeRefreshLayout.setVisibility(View.GONE);
                } else {
                    tvEmpty.setVisibility(View.GONE);
                    swipeRefreshLayout.setVisibility(View.VISIBLE);
                    // show at most 20 notifications
                    int initLen = len >= 20 ? 20 : len;

                    // For 35 results initLen is 20 and only the first 20 are copied, while for 7
                    // results all 7 are copied.
                    notificationList = new ArrayList<>();
                    for (int i = 0; i < initLen; i++) {
                        notificationList.add(list.get(i));
                    }
                    // A new list, adapter and swipe helper replace the old ones on each load, so
                    // positions in onSwiped index the list now on screen.
                    adapter = new NotificationAdapter(getActivity(), notificationList, onNotificationReadListener);
                    rvNotification.setAdapter(adapter);
                    initSwipe();
                }
                break;

            case DEL_NOTIFICATION:
                // A successful delete reloads from the server, so the list then matches the
                // server's state rather than only the local removal.
                listAllNotification();
                break;

            case MARK_NOTIFICARION_AS_READ:
                isFromNotificationFragment=true;
                resp = (NotifyModel.ReadNotification) response.body();
                pushIntent = new Intent(context, PushScreenActivity.class);
                pushIntent.putExtra("isFromPush",false);
                pushIntent.putExtra("imageurl", resp.getImg());
                pushIntent.putExtra("msg", resp.getMessage());
                pushIntent.putExtra("pk", resp.getPk());
                pushIntent.putExtra("url", resp.getUrl());
                // isEventPush is a string with three values: plain when neither event nor reward
                // is set, true when an event is set (event wins if both are), and false for a
                // reward alone. eventId carries the matching id as text, or 0 for plain.
                if (resp.getEvent() == null && resp.getReward() == null) {
                    pushIntent.putExtra("isEventPush", "plain");
                    pushIntent.putExtra("eventId", "0");
                } else if (resp.getEvent() != null) {
                    pushIntent.putExtra("isEventPush", "true");
                    pushIntent.putExtra("eventId", "" + resp.getEvent());
                } else if (resp.getReward() != null) {
                    pushIntent.putExtra("isEventPush", "false");
                    pushIntent.putExtra("eventId", "" + resp.getReward());
                }
                context.startActivity(pushIntent);
                break;
        }
    }

    /**
     * Given to every adapter this fragment creates. When a row is read it sends the mark-read
     * request with this fragment as the callback, and a blank token skips the request without any
     * message.
     */
    @NonNull
    public NotificationAdapter.OnNotificationRead onNotificationReadListener = new NotificationAdapter.OnNotificationRead() {
        @Override
        public void markNotificationRead(int pk, int unReadCount) {
            String auth = MyApplication.getInstance().getAuthToken();
            if (auth.trim().equals("")) return;
            RestService.getInstance(getActivity()).markNotificationRead(auth, pk,
                    new MyCallback<>(getActivity(), NotificationFragment.this, true, GlobalVariables.SERVICE_MODE.MARK_NOTIFICARION_AS_READ));
        }
    };
}
