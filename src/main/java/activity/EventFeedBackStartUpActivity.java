/*
 * Shows an intro screen for the first event in the feedback JSON array passed in the intent, then
 * hands that same array on to EventFeedbackActivity. onCreate applies any saved server and image
 * server URLs to the application and binds the views. parseJson then fills in the title, the image
 * and a sentence built from string resources. The title field is written by parseJson and read
 * later by the Next handler, so if parsing fails before the title is read, Next forwards a null
 * title. Previous closes the screen; Next opens the question screen and closes this one.
 */
package activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import application.MyApplication;

import com.bumptech.glide.Glide;
import com.evvario.ihp.R;

import org.json.JSONArray;
import org.json.JSONObject;

import utils.BaseActivity;
import utils.SharedDatabase;

public class EventFeedBackStartUpActivity extends BaseActivity {

    public TextView titleView;
    public TextView detailView;
    public ImageView eventImage;
    public TextView nextButton;
    public TextView previousButton;
    public String title;
    public String feedbackArrayJson;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback_start_up_screen);

        String selectedServer = SharedDatabase.getInstance(EventFeedBackStartUpActivity.this).getPreferenceValue("SELECTED_SERVER", "");
        String selectedImageServer = SharedDatabase.getInstance(EventFeedBackStartUpActivity.this).getPreferenceValue("SELECTED_IMAGE_SERVER", "");

        // A null or empty saved value skips the override, so the application keeps whatever base
        // URL it already holds; the image server check follows the same rule.
        if(selectedServer != null && (!selectedServer.equals(""))){
            ((MyApplication) getApplicationContext())
                    .setBaseUrl(selectedServer);
        }

        if(selectedImageServer !=  null && (!selectedImageServer.equals(""))){
            ((MyApplication) getApplicationContext())
                    .setImgBaseUrl(selectedImageServer);
        }

        titleView = findViewById(R.id.eventname);
        detailView = findViewById(R.id.event_detail);
        nextButton = findViewById(R.id.next);
        previousButton = findViewById(R.id.previous);
        eventImage = findViewById(R.id.event_image);

        // Kept as the raw string because Next forwards it unchanged to EventFeedbackActivity,
        // which parses it again.
        feedbackArrayJson = getIntent().getStringExtra("question_feedback_array");

        previousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               Intent intent = new Intent(getApplicationContext(), EventFeedbackActivity.class);
               intent.putExtra("question_feedback_array", feedbackArrayJson);
               intent.putExtra("title", title);
                startActivity(intent);
                // Finishing here means Back from the question screen does not return to this
                // intro.
                finish();
            }
        });

        parseJson(feedbackArrayJson);

    }

    public void parseJson(String json){
        try {
            JSONArray jsonArray = new JSONArray(json);
            JSONObject eventJsonObject = jsonArray.getJSONObject(0);
            // The title field is set before any later key can throw, so Next still forwards it
            // when a following key is missing.
            title = eventJsonObject.getString("title");
            titleView.setText(title);
            // The value is discarded, but getString throws when the key is absent, which skips the
            // image and the description.
            eventJsonObject.getString("point_reward");
            String date = eventJsonObject.getString("start");
            String image = eventJsonObject.getString("image");
            Glide.with(getApplicationContext()).load(image).into(eventImage);
            // Joins three string resources with the title and the raw start value, with one space
            // between parts and a trailing space.
            String description = getString(R.string.you_recently_attended) + " " + title + " "
                    + getString(R.string.on) + " " + date + " " + getString(R.string.share_event_feedback) + " ";
            detailView.setText(description);


        }
        catch (Exception e){
            e.printStackTrace();
        }

    }
}
