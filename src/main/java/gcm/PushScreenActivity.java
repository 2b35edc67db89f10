/*
 * Shows the content of a tapped push with one button whose target depends on the push type.
 * onCreate reads the extras written by FCMListernerService.createNotification, applies stored
 * server URLs, cancels the notification that opened it and labels the button. Plain pushes get a
 * read-more link or the dashboard, reward pushes with a positive numeric id get the reward detail
 * screen, and event pushes trigger an event list request. onSuccess then searches that list for
 * the pushed id. onResume marks the notification read on the server, and onClick tries the event,
 * then the reward, then the link, then the dashboard.
 */
package gcm;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import application.MyApplication;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.evvario.ihp.R;

import checkin.EventDetailViewActivity;

import dashboard.MainActivity;

import fragment.LocalNavigationDrawerFragment;
import fragment.LocalRewardDetailActivity;

import model.EventDetailModel;

import notifications.NotificationFragment;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit.GlobalVariables;
import retrofit.MyCallback;
import retrofit.RestCallback;
import retrofit.RestService;

import retrofit2.Call;
import retrofit2.Response;

import utils.BaseActivity;
import utils.SharedDatabase;

public class PushScreenActivity extends BaseActivity implements View.OnClickListener, RestCallback {

    /**
     * Stays false when the "isEventPush" extra is missing; becomes true only for the string
     * "true", ignoring case.
     */
    public boolean isEventPush;
    public TextView pushDetailTextView;
    public ImageView headerImage;
    public ImageView imageViewNotification;
    /**
     * Holds the "results" array from the last events response.
     */
    public JSONArray jsonArray;
    /**
     * JSON of the matched event, handed unchanged to EventDetailViewActivity.
     */
    public String eventJson = "";
    public LocalNavigationDrawerFragment.LocalNavigationDrawerCallbacks navigationCallback;
    /**
     * Set only when the events response contains the pushed id; it is checked first in onClick.
     */
    public boolean isEventFound = false;
    public Button buttonDashboard;
    public String pushMessage = "";
    public String imageUrl = "";
    public boolean isRewardFound = false;
    /**
     * Positive only when isRewardFound is true; sent as "pk" to LocalRewardDetailActivity.
     */
    public int rewardPk;
    /**
     * Zero, the default when the extra is missing, means onResume marks nothing read.
     */
    public int notificationPk = 0;
    public String urlReadMore;

    /**
     * Does nothing when the trimmed auth token is empty. A successful response is ignored in
     * onSuccess, while a failure shows its message as a toast.
     */
    private void callMarkNotificationRead(int pk) {

        String authToken = MyApplication.getInstance().getAuthToken();

        if (authToken.trim().equals("")) {

            return;
        }

        RestService
                .getInstance(PushScreenActivity.this)
                .markNotificationRead(authToken, pk,
                        new MyCallback<>(PushScreenActivity.this, this, true, GlobalVariables.SERVICE_MODE.MARK_NOTIFICARION_AS_READ));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.push_screen);

        // Stored server URLs are applied to the application before any image load or API call; an
        // empty preference leaves the application's current value in place.
        String selectedServer = SharedDatabase.getInstance(PushScreenActivity.this).
                getPreferenceValue("SELECTED_SERVER", "");


        String selectedImageServer = SharedDatabase.getInstance(PushScreenActivity.this).
                getPreferenceValue("SELECTED_IMAGE_SERVER", "");


        if (!selectedServer.equals("")) {

            ((MyApplication) getApplicationContext()).setBaseUrl(selectedServer);
        }

        if (!selectedImageServer.equals("")) {

            ((MyApplication) getApplicationContext()).setImgBaseUrl(selectedImageServer);
        }


        pushDetailTextView = findViewById(R.id.pushdetail);
        headerImage = findViewById(R.id.iv_notification_type);
        imageViewNotification = findViewById(R.id.iv_notification);
        buttonDashboard = findViewById(R.id.btn_dashboard);
        buttonDashboard.setOnClickListener(this);
        notificationPk = getIntent().getIntExtra("pk", 0);

        pushMessage = getIntent().getStringExtra("msg");
        pushDetailTextView.setText(pushMessage);
        imageUrl = getIntent().getStringExtra("imageurl");
        urlReadMore = getIntent().getStringExtra("url");

        if (imageUrl != null && !imageUrl.equals("")) {

            // Same composition as the notification picture: stored image server followed by the
            // relative path from the push.
            Glide.with(getApplicationContext()).load(((MyApplication) getApplicationContext()).getImgBaseUrl() + imageUrl)
                    .into(imageViewNotification);
        } else {

            imageViewNotification.setBackgroundResource(R.drawable.notificatioin_default);
        }
        String isEventPush = getIntent().getStringExtra("isEventPush");


        if (isEventPush != null) {

            this.isEventPush = isEventPush.equalsIgnoreCase("true");

        }

        NotificationManager notificationManager = (NotificationManager) getSystemService
                (Context.NOTIFICATION_SERVICE);

        // Falls back to id 0 when the extra is missing.
        notificationManager.cancel(getIntent().getIntExtra("notificationId", 0));
        // A missing type is treated as a plain push.
        if (isEventPush == null || isEventPush.equalsIgnoreCase("plain")) {

            if(urlReadMore!=null && !urlReadMore.equals("")){
                buttonDashboard.setText(R.string.read_more);
            }
            else{

                buttonDashboard.setText(R.string.label_go_to_dashboard);
            }
            headerImage.setBackgroundResource(R.drawable.checkin_push);

        } else if (!this.isEventPush) {

            // Dashboard label by default; it changes only if a usable reward id is found.
            buttonDashboard.setText(R.string.label_go_to_dashbard);
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                // For reward pushes the reward id travels in "eventId"; a missing or non-numeric
                // id leads to the dashboard.
                String rewardPk = extras.getString("eventId", "").trim();
                if (rewardPk.matches("\\d+")) {
                    this.rewardPk = Integer.parseInt(rewardPk);
                    if (this.rewardPk > 0) {
                        isRewardFound = true;
                        buttonDashboard.setText(R.string.label_go_to_reward);
                    }
                }
            }
        } else {

            // Until the response arrives, the button keeps the text from the layout and a tap goes
            // to the link or dashboard branch.
            callEventApi();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Skipped when this screen was reached from the notification list, which sets that flag;
        // it is cleared here so that a later push marks its notification read.
        if (!NotificationFragment.isFromNotificationFragment) {

            if (MyApplication.isInternetConnected()) {

                if (notificationPk != 0) {

                    callMarkNotificationRead(notificationPk);
                }
            }
        }
        NotificationFragment.isFromNotificationFragment = false;
    }

    @Override
    public void onSuccess(@NonNull Response response, @NonNull GlobalVariables.SERVICE_MODE service) {

        switch (service) {

            case EVENTS:
                headerImage.setBackgroundResource(R.drawable.announcements_events);
                EventDetailModel eventDetailModel = (EventDetailModel) response.body();
                // The typed model is serialised back to JSON so its "results" can be searched as
                // generic JSON objects.
                String json = new Gson().toJson(eventDetailModel);
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    jsonArray = jsonObject.getJSONArray("results");

                    for (int i = 0; i < jsonArray.length(); i++) {

                        JSONObject arrObj = jsonArray.getJSONObject(i);
                        String eventPk = arrObj.optString("pk");
                        String pk = getIntent().getExtras().getString("eventId");
                        // Ids are compared as strings, for example "12" from the push matches an
                        // event whose pk is 12; the first match wins.
                        if (eventPk.equals(pk)) {

                            eventJson = arrObj.toString();
                            isEventFound = true;
                            break;
                        } else if (pk != null) {

                            if (pk.equals("0")) {

                                continue;
                            }
                        }
                    }

                    if (isEventFound) {

                        buttonDashboard.setText(R.string.label_go_to_event);

                    } else {

                        buttonDashboard.setText(R.string.label_go_to_dashbard);

                    }

                } catch (Exception e) {

                    e.printStackTrace();
                }

                break;

            case MARK_NOTIFICARION_AS_READ:
                break;

        }

    }

    @Override
    public void onFailure(Call call, @NonNull Throwable t, @NonNull GlobalVariables.SERVICE_MODE service) {

        switch (service) {

            // On failure isEventFound stays false, so the button falls through to the link or
            // dashboard branch.
            case EVENTS:
                break;

            case MARK_NOTIFICARION_AS_READ:
                Toast.makeText(this, t.getLocalizedMessage(), Toast.LENGTH_SHORT).show();

                break;
        }
    }

    /**
     * The response arrives in onSuccess or onFailure under the EVENTS mode.
     */
    public void callEventApi() {

        String authToken = MyApplication.getInstance().getAuthToken();
        RestService
                .getInstance(PushScreenActivity.this)
                .getAllEvents(authToken, null, new MyCallback<>
                        (PushScreenActivity.this, this, true, GlobalVariables.SERVICE_MODE.EVENTS));

    }

    @Override
    public void onClick(@NonNull View view) {

        int id = view.getId();

        if (id == R.id.btn_dashboard) {

            // Order matters: an event match wins over a reward, and a reward wins over the
            // read-more link.
            if (isEventFound) {

                Intent intent = new Intent(getApplicationContext(), EventDetailViewActivity.class);
                intent.putExtra("event_json", eventJson);
                intent.putExtra("isFromPush", true);
                startActivity(intent);
                finish();

            } else if (isRewardFound) {

                Intent intent = new Intent(PushScreenActivity.this, LocalRewardDetailActivity.class);
                intent.putExtra("isFromPush", true);
                intent.putExtra("pk", rewardPk);
                startActivity(intent);
                finish();

            } else {

                if(urlReadMore!=null && !urlReadMore.equals("")){

                   openPolicyPage(view);
                }
                else{
                    Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                    // Clears the task so the dashboard becomes the root and back does not return
                    // to this screen.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK
                            | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(intent);
                    finish();
                }

            }
        }
    }

     public void openPolicyPage(View view) {

        buttonDashboard.setMovementMethod(LinkMovementMethod.getInstance());
        // Opens the read-more URL in whatever app handles ACTION_VIEW for it, then closes this
        // screen.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(urlReadMore)));
        finish();
    }

}
