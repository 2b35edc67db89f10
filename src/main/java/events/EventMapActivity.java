/*
 * Second step of adding or editing an event. The user picks a place on a map through autocomplete,
 * sets an RSVP date, capacity, password and an optional repeat schedule, and the result is sent as
 * a multipart request together with the values passed in the launching intent. Location permission
 * drives startup: a grant builds and connects the play-services client, the first fix centres the
 * map and feeds the autocomplete box, and a chosen place becomes the single marker whose
 * coordinates and addresses are submitted. The map callback is what loads the intent data, so
 * markers are drawn only once the map exists. For new events the form is saved as a draft in a
 * private preferences file on every pause and restored on the next visit. REST answers for create,
 * edit and category calls all return through one success/failure pair keyed by service mode.
 */
package events;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;

import application.MyApplication;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.PlaceBuffer;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.evvario.ihp.R;

import dashboard.MainActivity;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import model.CategoryModel;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit.GlobalVariables;
import retrofit.MyCallback;
import retrofit.RestCallback;
import retrofit.RestService;

import retrofit2.Call;
import retrofit2.Response;


import utils.BaseActivity;
import utils.PermissionUtil;
import utils.SharedDatabase;

/**
 * Every callback the screen needs is implemented here: map ready, client connection, location
 * fixes, settings results, the details fragment's close and data calls, REST results, the date
 * picker and permission results, so all of them share the fields below.
 */
public class EventMapActivity extends BaseActivity implements OnMapReadyCallback,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
        LocationListener, ResultCallback<LocationSettingsResult>, AddDetailsFragment.CloseDetails,
        RestCallback, DatePickerDialog.onCompleteListener, PermissionUtil.PermissionGrantListener {

    /**
     * Keys of the Events_Detail draft file; the latitude, longitude, address, RSVP and capacity
     * keys are also the intent extra names read in edit mode.
     */
    public static final String KEY_SELECTED = "fromOtherDetails";
    public static final String KEY_DATE = "selectedDate";
    public static final String KEY_RSVP_DATE = "rsvp_date";
    public static final String KEY_MAX_CAPACITY = "max_capacity";
    public static final String KEY_PASSWORD = "passWord";
    public static final String KEY_LATITUDE = "latitude";
    public static final String KEY_LONGITUDE = "longitude";
    public static final String KEY_LOCATION_ADDRESS1 = "address_one";
    public static final String KEY_LOCATION_ADDRESS2 = "address_two";
    public static final String KEY_RECURRENCE = "recurrence";
    public static final String KEY_FREQUENCY = "frequency";
    /**
     * Request code handed to PermissionUtil when asking for fine and coarse location.
     */
    public static final int REQUEST_LOCATION_PERMISSION = 100;
    public static boolean isMapTouched;

    public MapFragment mapFrag;
    public GoogleMap map;
    public ImageView back;
    public TextView tvRsvpDate;
    public EditText edMaxCapacity, edPassword;
    public TextView tvCreateEvent;
    public ImageView ivOtherDetails;

    public GoogleApiClient mGoogleApiClient;
    public LocationRequest locationRequest;

    /**
     * Latest device position; both stay 0.0 until a last-known location or a fix arrives, so
     * onMapReady can centre on 0,0 first.
     */
    public double latitude, longitude;
    /**
     * Coordinates of the chosen event place; 0.0 means none, which round sends as an empty string
     * and loadEventSharedPreference treats as no saved location.
     */
    public double eventLatitude = 0.0, eventLongitude = 0.0;
    public String eventTitle, eventDescription, eventPassword = "";
    public String eventAddress2 = "", eventAddress1 = "";
    public String eventRsvpDate = "";
    public String eventMaxCapacity = "", eventPointReward = "";
    public String eventStartDate, eventStartTime, eventEndDate, eventEndTime;
    /**
     * Image from the first screen; when null, create sends an empty img part and edit uses the
     * call without an image.
     */
    public File file;
    public String imageCoordinates = "", detailCoordinates = "";
    /**
     * Server id of the event being edited, read from the eventID extra and passed to both edit
     * calls.
     */
    public int pk;

    public boolean isWeightlossChallengeAvailable, isStepChallengeAvailable;

    /**
     * Set from the edit extras or by the details fragment; prepareRequestBody sends both -9999 and
     * 0 as an empty category.
     */
    public int categoryID;

    /**
     * Selected frequency id: 0 none, 1 weekly, 2 monthly, equal to the spinner positions built in
     * createFrequencyData.
     */
    public int frequencyID = 0;
    /**
     * Repeat count; it is only checked against the 1 to 24 range when frequencyID is above 0.
     */
    public int recurrence = 0;

    /**
     * Starts empty and is replaced when the category response arrives, so a details fragment
     * opened before that gets an empty list.
     */
    @NonNull
    public List<CategoryModel> listCategoryModel = new ArrayList<>();

    /**
     * True once a saved draft location has been restored; it stops onMapReady and
     * onLocationChanged from moving the camera away from that marker to the device position.
     */
    public boolean isLocationSelected = false;

    public AddDetailsFragment detailsFragment;
    public ConstraintLayout otherDetailLayout;
    public MarkerOptions options;
    /**
     * Only one marker exists at a time: addMarker removes the old one before adding, and the
     * clear-address button removes it too.
     */
    public Marker marker = null;

    public SharedPreferences eventSharedPreferences;
    //Checkbox/Spinner/Edittext for recurrence
    public CheckBox cbRecurrence;
    public LinearLayout linearRecurrence, linearFreqLabel, linearCheckbox;
    public EditText edRecurrence;
    public Spinner spinnerFrequency;
    public List<FrequencyModel> frequencyModelList;
    public PermissionUtil permissionUtil;
    /**
     * Edit mode only: true when the longitude extra is not blank, so changeMap adds the stored
     * marker again after centring on the device.
     */
    public boolean canMarkLocation = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_event_screen_2);

        permissionUtil = new PermissionUtil(this);
        isWeightlossChallengeAvailable = SharedDatabase.getInstance(this).getPreferenceValue("isWeightLoss_challange_available", false);
        isStepChallengeAvailable = SharedDatabase.getInstance(this).getPreferenceValue("isStep_challange_available", false);

        //Setup and retrieve the Dynamic URLs from Shared Preference
        String baseUrl = SharedDatabase.getInstance(this).getPreferenceValue("SELECTED_SERVER", "");
        String imgBaseUrl = SharedDatabase.getInstance(this).getPreferenceValue("SELECTED_IMAGE_SERVER", "");
        // Server addresses come from preferences; the application's base URLs are overridden only
        // when a non-empty value is stored, otherwise they stay as they are.
        if (baseUrl != null && !baseUrl.equals("")) {
            ((MyApplication) getApplicationContext()).setBaseUrl(baseUrl);
        }
        if (imgBaseUrl != null && !imgBaseUrl.equals("")) {
            ((MyApplication) getApplicationContext()).setImgBaseUrl(imgBaseUrl);
        }

        // Draft store for a new event: onPause writes it, loadEventSharedPreference reads it and
        // clearEventSharedPreference wipes it.
        eventSharedPreferences = getSharedPreferences("Events_Detail", MODE_PRIVATE);

        // The request must exist before permission is checked, because a grant builds and connects
        // the client and onConnected hands this request to the fused provider.
        createLocationRequest();
        checkForPermissions();

        back = findViewById(R.id.back);
        ivOtherDetails = findViewById(R.id.iv_add_other_details);
        otherDetailLayout = findViewById(R.id.linear_other_details);
        tvRsvpDate = findViewById(R.id.tv_rsvp_date);
        edMaxCapacity = findViewById(R.id.ed_max_capacity);
        edPassword = findViewById(R.id.ed_password);
        tvCreateEvent = findViewById(R.id.next_screen);

        cbRecurrence = findViewById(R.id.checkbox_reoccurence);
        linearRecurrence = findViewById(R.id.ll_recurrence);
        linearFreqLabel = findViewById(R.id.ll_freq_lable);
        edRecurrence = findViewById(R.id.ed_recurrence);
        spinnerFrequency = findViewById(R.id.spinner_frequency);
        linearCheckbox = findViewById(R.id.ll_checkbox);

        TextView eventHeaderTitle = findViewById(R.id.event_type_header_title);

        // Categories are fetched up front for the details fragment; with no connection the screen
        // closes at once.
        if(MyApplication.isInternetConnected())
            callEventsCategoryAPI();
        else {
            Toast.makeText(this, R.string.no_internet, Toast.LENGTH_SHORT).show();
            finish();
        }

        // AddEventsActivity.isEditEvent is a static flag from the first screen; it chooses the
        // wording here and which API the submit button calls.
        if (AddEventsActivity.isEditEvent) {
            tvCreateEvent.setText(R.string.save_event);
            eventHeaderTitle.setText(R.string.title_edit_event);
        } else {
            tvCreateEvent.setText(R.string.create_event);
            eventHeaderTitle.setText(R.string.title_create_event);
        }

        createFrequencyData();

        tvCreateEvent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Values are read from the form at tap time, replacing RSVP, capacity and password
                // values stored earlier by getData or the extras.
                eventRsvpDate = tvRsvpDate.getText().toString();
                eventMaxCapacity = edMaxCapacity.getText().toString();
                eventPassword = edPassword.getText().toString();

                // A blank repeat box leaves the current recurrence value in place.
                String rec = edRecurrence.getText().toString();
                if (!rec.trim().equals(""))
                    recurrence = Integer.parseInt(rec);

                // Checks run in order and only the first failure is reported: location, spaces in
                // the password, empty password, then the repeat count. Example: weekly (id 1) with
                // 0 repeats shows the more-than-0 message, 30 repeats shows the less-than-24
                // message, and 12 or even 24 passes.
                if (eventAddress1.trim().equals(""))
                    Toast.makeText(EventMapActivity.this, R.string.enter_event_location, Toast.LENGTH_SHORT).show();
                else if (eventPassword.contains(" ") || eventPassword.startsWith(" ")) {
                    edPassword.setError(getString(R.string.error_space_not_allowed));
                } else if (eventPassword.trim().equals("")) {
                    edPassword.setError(getString(R.string.error_event_password));
                } else if ((frequencyID > 0) && (recurrence < 1)) {
                    Toast.makeText(getApplicationContext(), R.string.recurrence_number_more_than_0, Toast.LENGTH_SHORT).show();
                } else if ((frequencyID > 0) && (recurrence > 24)) {
                    Toast.makeText(getApplicationContext(), R.string.recurrence_number_less_than_24, Toast.LENGTH_SHORT).show();
                } else {

                    // A second address longer than 199 characters is cut to its first 190, so a
                    // 250-character address is sent as 190 characters.
                    if (eventAddress2.length() > 199) {
                        eventAddress2 = eventAddress2.substring(0, 190);
                    }
                    if(MyApplication.isInternetConnected()) {
                        // The draft is wiped before the request goes out, whatever the request's
                        // outcome.
                        clearEventSharedPreference(EventMapActivity.this);
                        if (AddEventsActivity.isEditEvent) {
                            submitEditedEvent(EventMapActivity.this);
                        } else {
                            callCreateEventsAPI();
                        }

                    }else
                        Toast.makeText(EventMapActivity.this,R.string.no_internet,Toast.LENGTH_SHORT).show();
                }
            }
        });

        mapFrag = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
        // Loading is asynchronous; onMapReady runs once the map exists and is what reads the
        // intent data.
        mapFrag.getMapAsync(this);

        mAutocompleteTextView = findViewById(R.id.autoCompleteTextView);
        // Suggestions start after three typed characters.
        mAutocompleteTextView.setThreshold(3);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        ivOtherDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                otherDetailLayout.setVisibility(View.GONE);
                tvCreateEvent.setVisibility(View.GONE);
                // A new fragment is built on each tap; in edit mode it receives the current reward
                // and category as arguments.
                detailsFragment = AddDetailsFragment.newInstance(listCategoryModel);
                if (AddEventsActivity.isEditEvent) {
                    Bundle bundle = new Bundle();
                    bundle.putString("point_reward", eventPointReward);
                    bundle.putInt("categoryID", categoryID);
                    detailsFragment.setArguments(bundle);
                }
                // The tag lookup stops a second copy being added while one is already shown.
                if (getSupportFragmentManager().findFragmentByTag("Detail") == null) {
                    FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.setCustomAnimations(R.anim.slide_in_up, R.anim.slide_out_up);
                    fragmentTransaction.add(R.id.frame, detailsFragment, "Detail").commit();
                }
            }
        });

        mAutocompleteTextView.setOnItemClickListener(mAutocompleteClickListener);

        tvRsvpDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DatePickerDialog newFragment = DatePickerDialog.newInstance(0);
                newFragment.show(getSupportFragmentManager(), "Calendar");
            }
        });

        cbRecurrence.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking shows the repeat fields; unchecking hides them and resets frequency,
                // count, the spinner (position 0, None) and the text box to 0, so the hidden
                // fields send nothing unless edited again.
                if (isChecked) {
                    linearRecurrence.setVisibility(View.VISIBLE);
                    linearFreqLabel.setVisibility(View.VISIBLE);
                    edRecurrence.setVisibility(View.VISIBLE);
                    edRecurrence.setEnabled(true);
                } else {
                    linearRecurrence.setVisibility(View.GONE);
                    linearFreqLabel.setVisibility(View.GONE);
                    frequencyID = 0;
                    recurrence = 0;
                    spinnerFrequency.setSelection(frequencyID);
                    edRecurrence.setText(String.valueOf(recurrence));
                }
            }
        });

        spinnerFrequency.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The spinner position indexes frequencyModelList; picking None forces the count
                // to 0 and locks the box, so the range check is skipped for it.
                frequencyID = frequencyModelList.get(i).getId();
                if (frequencyID == 0) {
                    edRecurrence.setText("0");
                    edRecurrence.setEnabled(false);
                } else
                    edRecurrence.setEnabled(true);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        final ImageView ivClearLocation = findViewById(R.id.iv_clear_address);
        ivClearLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing drops the address text and the marker but not eventLatitude or
                // eventLongitude; with eventAddress1 empty the submit check blocks sending until a
                // new place is chosen.
                if (mAutocompleteTextView.getText().toString().length() > 0) {
                    mAutocompleteTextView.setText("");
                    eventAddress1 = "";
                    if (marker != null)
                        marker.remove();
                }
            }
        });
    }

    /**
     * Builds the three fixed frequency options; their ids equal their list positions, which
     * loadEventSharedPreference relies on when it selects a saved id as a spinner position.
     */
    private void createFrequencyData(){

        frequencyModelList = new ArrayList<>();
        frequencyModelList.add(new FrequencyModel(getString(R.string.none), 0));
        frequencyModelList.add(new FrequencyModel(getString(R.string.weekly), 1));
        frequencyModelList.add(new FrequencyModel(getString(R.string.monthly), 2));

        FrequencyAdapter adapter = new FrequencyAdapter(this, R.layout.row_category, frequencyModelList);
        spinnerFrequency.setAdapter(adapter);
    }

    /**
     * Spinner adapter that writes each option's name into the row_category layout and reuses rows
     * through a holder kept in the view tag.
     */
    public class FrequencyAdapter extends BaseAdapter {

        public Context context;
        public List<FrequencyModel> listFrequencyModel;
        public int resource;

        public FrequencyAdapter(Context context, int resource, List<FrequencyModel> listFrequencyModel) {
            this.context = context;
            this.listFrequencyModel = listFrequencyModel;
            this.resource = resource;
        }

        @Override
        public int getCount() {
            return listFrequencyModel.size();
        }

        @Override
        public Object getItem(int position) {
            return listFrequencyModel.get(position);
        }

        /**
         * Ids are not used; selection goes through the position into frequencyModelList.
         */
        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, @Nullable View convertView, ViewGroup parent) {
            FrequencyHolder holder;
            // A row is inflated and tagged with a new holder only when no recycled view is passed
            // in.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(resource, parent, false);
                holder = new FrequencyHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (FrequencyHolder) convertView.getTag();
            }
            FrequencyModel frequencyModelClass = listFrequencyModel.get(position);
            holder.tvCategoryName.setText(frequencyModelClass.getName());

            return convertView;
        }

        /**
         * Keeps the name TextView so recycled rows skip findViewById.
         */
        public class FrequencyHolder {

            public TextView tvCategoryName;

            public FrequencyHolder(@NonNull View itemView) {
                tvCategoryName = itemView.findViewById(R.id.tv_category_name);
            }
        }
    }

    /**
     * Name and id pair for one frequency option.
     */
    public class FrequencyModel {

        public String name;
        public int id;

        public FrequencyModel(String name, int id) {
            this.name = name;
            this.id = id;
        }

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

    }

    /**
     * Reads the first screen's values from the intent extras, then fills the form from edit extras
     * or restores the saved draft. It runs from onMapReady because addMarker needs the map, and it
     * expects the extras bundle to be present.
     */
    private void getEventInfo() {
        Bundle bundle = getIntent().getExtras();

        eventTitle = bundle.getString("eventTitle");
        eventDescription = bundle.getString("eventDescription");
        eventStartDate = bundle.getString("startDate");
        eventEndDate = bundle.getString("endDate");
        eventStartTime = bundle.getString("startTime");
        eventEndTime = bundle.getString("endTime");
        // The image arrives as a serializable File extra.
        file = (File) getIntent().getExtras().get("filePath");
        imageCoordinates = bundle.getString("coordinates_thumbnail");
        detailCoordinates = bundle.getString("coordinates_detail");

        // The RSVP date defaults to the start date; edit data or the draft may replace it below.
        tvRsvpDate.setText(eventStartDate);

        if (AddEventsActivity.isEditEvent) {
            String lat = bundle.getString(KEY_LATITUDE);
            String lon = bundle.getString(KEY_LONGITUDE);
            eventAddress1 = bundle.getString(KEY_LOCATION_ADDRESS1);
            eventAddress2 = bundle.getString(KEY_LOCATION_ADDRESS2);
            eventRsvpDate = bundle.getString(KEY_RSVP_DATE);
            eventMaxCapacity = bundle.getString(KEY_MAX_CAPACITY);
            eventPointReward = bundle.getString("point_reward");
            eventPassword = bundle.getString("password");
            pk = bundle.getInt("eventID");
            categoryID = bundle.getInt("categoryID");
            frequencyID = bundle.getInt("frequencyID");
            recurrence = bundle.getInt("recurrency_count");
            spinnerFrequency.setSelection(frequencyID);
            edRecurrence.setText(String.valueOf(recurrence));

            // Editing hides the recurrence checkbox, so frequency and count come only from the
            // extras.
            linearCheckbox.setVisibility(View.GONE);

            // A stored RSVP value keeps its first 11 characters, which
            // AddEventsActivity.changeDateFormat then converts for display.
            if (!eventRsvpDate.trim().equals("")) {
                eventRsvpDate = eventRsvpDate.substring(0, 11);
                eventRsvpDate = AddEventsActivity.changeDateFormat(eventRsvpDate);
                tvRsvpDate.setText(eventRsvpDate);
            }

            // Blank coordinates become 0.0; only the longitude decides whether a marker is drawn,
            // so a blank longitude means no marker.
            if (lat.trim().equals(""))
                eventLatitude = 0.0;
            else
                eventLatitude = Double.parseDouble(lat);

            if (lon.trim().equals("")) {
                eventLongitude = 0.0;
                canMarkLocation = false;
            } else {
                eventLongitude = Double.parseDouble(lon);
                canMarkLocation = true;
            }

            if (canMarkLocation) {
                mAutocompleteTextView.setText(eventAddress1);
                addMarker(new LatLng(eventLatitude, eventLongitude), eventAddress1, eventAddress2);
            }
            edMaxCapacity.setText(eventMaxCapacity);
            if (eventPassword != null) {
                edPassword.setText(eventPassword);
            }
        } else {
            loadEventSharedPreference();
        }
    }


    /**
     * Called by the details fragment to hand back its values; RSVP, capacity and password set here
     * are replaced from the form fields on submit, while the reward is kept.
     */
    @Override
    public void getData(String rewardRsvpDate, String rewardMaxCapacity, String rewardPoint, String password) {
        eventRsvpDate = rewardRsvpDate;
        eventMaxCapacity = rewardMaxCapacity;
        eventPointReward = rewardPoint;
        eventPassword = password;
        Toast.makeText(this, R.string.message_saving_details, Toast.LENGTH_SHORT).show();
    }

    /**
     * Details fragment callback; reward and category are both read later by prepareRequestBody.
     */
    @Override
    public void getRewardPointAndCategoryId(String rewardPoint, int categoryId) {
        eventPointReward = rewardPoint;
        categoryID = categoryId;
    }

    /**
     * Joins date and time with a space, parses them in the device's time zone as 12-hour time with
     * AM/PM, and formats the instant in GMT as 24-hour time with a literal Z. On a device two
     * hours ahead of GMT, 07:00 PM on a given day comes out as T17:00Z on that same day.
     */
    private String getUTC(String date, String time) {

        String dateTime = date + " " + time;
        SimpleDateFormat dateFormatLocal = new SimpleDateFormat("yyyy-MM-dd hh:mm a", Locale.ENGLISH);
        Date value = null;

        TimeZone utc = TimeZone.getTimeZone("GMT");
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm'Z'", Locale.ENGLISH);
        try {
            value = dateFormatLocal.parse(dateTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        sdf.setTimeZone(utc);
        return sdf.format(value);
    }

    /**
     * Builds the text fields shared by the create and edit calls; every value goes out as
     * text/plain, including numbers and the empty contact address and phone.
     */
    @NonNull
    private HashMap<String, RequestBody> prepareRequestBody() {

        // Contact email and first name come from the stored profile.
        String email = SharedDatabase.getInstance(EventMapActivity.this).getPreferenceValue("email", "");
        String name = SharedDatabase.getInstance(EventMapActivity.this).getPreferenceValue("first_name", "");
        String start = getUTC(eventStartDate, eventStartTime);
        String end = getUTC(eventEndDate, eventEndTime);

        HashMap<String, RequestBody> map = new HashMap<>();

        // Both -9999 and 0 send an empty category; any other id is sent as its decimal text.
        if (categoryID != AddDetailsFragment.NO_CATEGORY && categoryID != 0)
            map.put("category", RequestBody.create(MediaType.parse("text/plain"), "" + categoryID));
        else
            map.put("category", RequestBody.create(MediaType.parse("text/plain"), ""));

        map.put("start", RequestBody.create(MediaType.parse("text/plain"), start));
        map.put("end", RequestBody.create(MediaType.parse("text/plain"), end));
        map.put("title", RequestBody.create(MediaType.parse("text/plain"), eventTitle));
        map.put("description", RequestBody.create(MediaType.parse("text/plain"), eventDescription));
        map.put("address1", RequestBody.create(MediaType.parse("text/plain"), eventAddress1));
        map.put("address2", RequestBody.create(MediaType.parse("text/plain"), eventAddress2));
        map.put("point_of_contact", RequestBody.create(MediaType.parse("text/plain"), email));
        // Coordinates go through round, so an unset 0.0 goes out as an empty string and any other
        // value with at most six decimals.
        map.put("lat", RequestBody.create(MediaType.parse("text/plain"), round(eventLatitude, 6)));
        map.put("lng", RequestBody.create(MediaType.parse("text/plain"), round(eventLongitude, 6)));
        // A blank reward becomes 5 and a blank capacity 0; the fields themselves are changed, so
        // the defaults remain for later calls.
        if (eventPointReward.trim().equals(""))
            eventPointReward = "5";//Default Reward
        map.put("point_reward", RequestBody.create(MediaType.parse("text/plain"), eventPointReward));
        map.put("password", RequestBody.create(MediaType.parse("text/plain"), eventPassword));
        if (eventMaxCapacity.trim().equals("")) eventMaxCapacity = "0";
        map.put("capacity", RequestBody.create(MediaType.parse("text/plain"), eventMaxCapacity));
        map.put("rsvp_deadline", RequestBody.create(MediaType.parse("text/plain"), eventRsvpDate));
        map.put("point_of_contact_name", RequestBody.create(MediaType.parse("text/plain"), name));
        map.put("point_of_contact_address", RequestBody.create(MediaType.parse("text/plain"), ""));
        map.put("point_of_contact_phone", RequestBody.create(MediaType.parse("text/plain"), ""));

        map.put("frequency", RequestBody.create(MediaType.parse("text/plain"), "" + frequencyID));
        map.put("recurrence", RequestBody.create(MediaType.parse("text/plain"), "" + recurrence));

        // The thumbnail and detail coordinate strings from the extras are sent unchanged, or empty
        // when none were passed.
        map.put("img_thumbnail", imageCoordinates.equals("") ? RequestBody.create(MediaType.parse("text/plain"), "") : RequestBody.create(MediaType.parse("text/plain"), imageCoordinates));
        map.put("img_detail", detailCoordinates.equals("") ? RequestBody.create(MediaType.parse("text/plain"), "") : RequestBody.create(MediaType.parse("text/plain"), detailCoordinates));

        return map;
    }

    /**
     * Rounds half-up to the given number of decimals and returns the text, or an empty string for
     * exactly 0.0 so a missing coordinate is sent blank. Example: 12.3456789 at precision 6 gives
     * 12.345679; because the result goes back through a double, trailing zeros drop, so 1.5 gives
     * 1.5, not 1.500000. A negative precision throws IllegalArgumentException.
     */
    @NonNull
    public static String round(double value, int precision) {
        if (value == 0.0)
            return "";
        if (precision < 0)
            throw new IllegalArgumentException();

        BigDecimal bd = new BigDecimal(value);
        bd = bd.setScale(precision, RoundingMode.HALF_UP);
        value = bd.doubleValue();
        return "" + value;
    }

    /**
     * Asks for a single high-accuracy fix: at most one update, none sooner than one second apart,
     * and the request expires after 1000 * 60 * 2 = 120000 ms, two minutes.
     */
    public void createLocationRequest() {
        locationRequest = new LocationRequest();
        locationRequest.setFastestInterval(1000);
        locationRequest.setNumUpdates(1);
        locationRequest.setExpirationDuration(1000 * 60 * 2);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    /**
     * Sends a new event with the field map and an img part that holds the chosen file, or an empty
     * part with an empty file name when there is none, so the part is always present. The answer
     * comes back under CREATE_EVENT.
     */
    public void callCreateEventsAPI() {

        MultipartBody.Part body;

        HashMap<String, RequestBody> map = prepareRequestBody();

        if (file != null) {
            RequestBody imgFile = RequestBody.create(MediaType.parse("multipart/form-data"), file);
            body = MultipartBody.Part.createFormData("img", file.getName(), imgFile);
        } else {
            body = MultipartBody.Part.createFormData("img", "", RequestBody.create(MediaType.parse("multipart/form-data"), ""));
        }

        String apiToken = MyApplication.getInstance().getAuthToken();
        //Create Event API
        RestService.getInstance(this).createEvent(apiToken, body, map, new MyCallback<>(this, this, true, GlobalVariables.SERVICE_MODE.CREATE_EVENT));
    }

    /**
     * Updates event pk; with an image it uses editEventWithImage, otherwise editEvent with no img
     * part, and both answer under EDIT_EVENT.
     */
    private void callEditEventAPI() {

        MultipartBody.Part imageBody;
        String apiToken = MyApplication.getInstance().getAuthToken();
        HashMap<String, RequestBody> map = prepareRequestBody();
        if (file != null) {

            RequestBody imgFile = RequestBody.create(MediaType.parse("multipart/form-data"), file);
            imageBody = MultipartBody.Part.createFormData("img", file.getName(), imgFile);

            //Edit Event API
            RestService.getInstance(this).editEventWithImage(apiToken, new MyCallback<>(this, this, true, GlobalVariables.SERVICE_MODE.EDIT_EVENT), pk, map, imageBody);
        } else {

            //Edit Event API
            RestService.getInstance(this).editEvent(apiToken, new MyCallback<>(this, this, true, GlobalVariables.SERVICE_MODE.EDIT_EVENT), pk, map);
        }
    }

    /**
     * Fetches the category list, handled in onSuccess under EVENT_CATEGORY.
     */
    public void callEventsCategoryAPI() {
        //Events Category API
        RestService.getInstance(this).getEventsCategory(MyApplication.getInstance().getAuthToken(), new MyCallback<>(this, this, true, GlobalVariables.SERVICE_MODE.EVENT_CATEGORY));
    }

    /**
     * Stores the map and loads the intent data, which may place a marker and set
     * isLocationSelected. Only when no draft location was restored does the camera go to the
     * current device position at zoom 15, which is 0,0 if no position has arrived yet.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        getEventInfo();
        if (!isLocationSelected) {
            CameraUpdate center = CameraUpdateFactory.newLatLng(new LatLng(latitude, longitude));
            CameraUpdate zoom = CameraUpdateFactory.zoomTo(15);

            map.moveCamera(center);
            map.animateCamera(zoom);
            map.getUiSettings().setMyLocationButtonEnabled(false);
        }
    }

    /**
     * Animates to the fix at zoom 15 and turns on the my-location layer when fine location is
     * granted, asking again otherwise. In edit mode the stored marker is then added, and addMarker
     * moves the camera to the event.
     */
    private void changeMap(@NonNull Location location) {

        if (map != null) {

            map.getUiSettings().setZoomControlsEnabled(false);
            LatLng latLong = new LatLng(location.getLatitude(), location.getLongitude());

            CameraPosition cameraPosition = new CameraPosition.Builder()
                    .target(latLong).zoom(15f).build();

            if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                map.setMyLocationEnabled(true);
                map.getUiSettings().setMyLocationButtonEnabled(true);
            } else {
                checkForPermissions();
            }

            map.animateCamera(CameraUpdateFactory
                    .newCameraPosition(cameraPosition));

            if (AddEventsActivity.isEditEvent && canMarkLocation) {
                addMarker(new LatLng(eventLatitude, eventLongitude), eventAddress1, eventAddress2);
            }
        } else {
            // Reached only when a fix arrives before onMapReady has stored the map.
            Toast.makeText(getApplicationContext(),
                    R.string.error_map_not_created, Toast.LENGTH_SHORT)
                    .show();
        }
    }

    /**
     * Removes the details fragment with a slide-down animation and shows again the form and submit
     * button that were hidden when it opened.
     */
    @Override
    public void closeOtherDetailsFragment() {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.slide_in_down, R.anim.slide_out_down);
        fragmentTransaction.remove(detailsFragment).commit();

        otherDetailLayout.setVisibility(View.VISIBLE);
        tvCreateEvent.setVisibility(View.VISIBLE);
    }

    //Location
    @Override
    public void onConnected(@Nullable Bundle bundle) {

        // With fine location granted, a connected client starts the single-fix request, takes
        // latitude and longitude from the last known location when one exists, and checks whether
        // the device settings meet the request.
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, locationRequest, this);

            Location lastLocation = LocationServices.FusedLocationApi
                    .getLastLocation(mGoogleApiClient);

            if (lastLocation != null) {
                latitude = lastLocation.getLatitude();
                longitude = lastLocation.getLongitude();
            }

            requestSettings();
        } else {
            checkForPermissions();
        }
    }

    /**
     * Handles the single fix: stores it, recentres the map unless a draft location was restored,
     * and gives the autocomplete box a new adapter built with a zero-size bounds at the device
     * position.
     */
    @Override
    public void onLocationChanged(@Nullable Location location) {

        if (location != null) {
            latitude = location.getLatitude();
            longitude = location.getLongitude();

            if (!isLocationSelected) {
                changeMap(location);
            }

            locationBounds = new LatLngBounds(new LatLng(latitude,
                    longitude), new LatLng(latitude,
                    longitude));

            mPlaceArrayAdapter = new PlaceArrayAdapter(this, android.R.layout.simple_list_item_1, locationBounds, null);
            mPlaceArrayAdapter.setGoogleApiClient(mGoogleApiClient);

            mAutocompleteTextView.setAdapter(mPlaceArrayAdapter);
        }
        // Updates are removed after the first call, even when the location was null.
        LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
    }

    /**
     * Asks play services whether the location settings meet locationRequest; the answer arrives in
     * onResult.
     */
    private void requestSettings() {

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);

        PendingResult<LocationSettingsResult> result =
                LocationServices.SettingsApi.checkLocationSettings(mGoogleApiClient, builder.build());

        result.setResultCallback(this);
    }

    /**
     * SUCCESS needs nothing; RESOLUTION_REQUIRED starts the resolution carried by the status so
     * the user can change settings; other codes do nothing.
     */
    @Override
    public void onResult(@NonNull LocationSettingsResult result) {
        final Status status = result.getStatus();
        switch (status.getStatusCode()) {
            case LocationSettingsStatusCodes.SUCCESS:
                return;
            case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                try {
                    // Show the dialog by calling startResolutionForResult().
                    status.startResolutionForResult(EventMapActivity.this, 9897);

                } catch (IntentSender.SendIntentException e) {
                    // Ignore the error.
                }
                break;
        }
    }

    /**
     * Date picker callback; this text is read as the RSVP deadline on submit.
     */
    @Override
    public void onComplete(String date) {
        tvRsvpDate.setText(date);
    }

    /**
     * Restores a new-event draft. Coordinates are stored as raw long bits because preferences hold
     * no doubles; the default 0 decodes to 0.0, so a missing entry means no location.
     */
    private void loadEventSharedPreference() {

        edPassword.setText(eventSharedPreferences.getString(KEY_PASSWORD, ""));
        edMaxCapacity.setText(eventSharedPreferences.getString(KEY_MAX_CAPACITY, ""));
        tvRsvpDate.setText(eventSharedPreferences.getString(KEY_RSVP_DATE, eventStartDate));
        double latitude = Double.longBitsToDouble(eventSharedPreferences.getLong(KEY_LATITUDE, 0));
        double longitude = Double.longBitsToDouble(eventSharedPreferences.getLong(KEY_LONGITUDE, 0));
        String address1;
        String address2;
        int frequency = eventSharedPreferences.getInt(KEY_FREQUENCY, 0);
        String recurrence = eventSharedPreferences.getString(KEY_RECURRENCE, "0");
        // The saved frequency id is used directly as the spinner position, which works because ids
        // equal positions; checking the box first makes the repeat fields visible.
        if (frequency > 0) {
            cbRecurrence.setChecked(true);
            spinnerFrequency.setSelection(frequency);
            edRecurrence.setText(recurrence);
        } else {
            cbRecurrence.setChecked(false);
        }

        // A marker is restored only when both coordinates are non-zero, so a place lying exactly
        // on the equator or the prime meridian is not restored.
        if (latitude != 0.0 && longitude != 0.0) {
            isLocationSelected = true;
            address1 = eventSharedPreferences.getString(KEY_LOCATION_ADDRESS1, "");
            address2 = eventSharedPreferences.getString(KEY_LOCATION_ADDRESS2, "");
            mAutocompleteTextView.setText(address1);
            addMarker(new LatLng(latitude, longitude), address1, address2);
        } else {
            isLocationSelected = false;
        }
    }

    /**
     * Connects the client; before permission is granted the client is still null, and the
     * exception that follows is caught and printed.
     */
    @Override
    public void onStart() {
        super.onStart();
        try {
            mGoogleApiClient.connect();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Connects again if the client exists; onPermissionGranted also connects straight after
     * building it.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mGoogleApiClient != null) {
            mGoogleApiClient.connect();
        }
    }

    /**
     * Stops location updates, then writes the current form into the draft file so a later visit
     * can restore it.
     */
    @Override
    public void onPause() {
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
        }
        //Save details in the Shared Pref.
        SharedPreferences.Editor editor = eventSharedPreferences.edit();
        editor.putString(KEY_PASSWORD, edPassword.getText().toString());
        editor.putString(KEY_MAX_CAPACITY, edMaxCapacity.getText().toString());
        editor.putString(KEY_RSVP_DATE, tvRsvpDate.getText().toString());
        editor.putString(KEY_LOCATION_ADDRESS1, eventAddress1);
        editor.putString(KEY_LOCATION_ADDRESS2, eventAddress2);
        // Raw long bits keep the full double, since preferences offer putLong but no double
        // setter; the repeat count is saved as the box's text.
        editor.putLong(KEY_LATITUDE, Double.doubleToRawLongBits(eventLatitude));
        editor.putLong(KEY_LONGITUDE, Double.doubleToRawLongBits(eventLongitude));
        editor.putInt(KEY_FREQUENCY, frequencyID);
        editor.putString(KEY_RECURRENCE, edRecurrence.getText().toString());
        editor.apply();
        super.onPause();
    }

    /**
     * Disconnects only a client that is connected; onStart or onResume connects it again.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Moves the camera to the point at zoom 15, swaps any previous marker for one titled with
     * address1 and captioned with address2, and records the point and addresses as the event
     * location read by prepareRequestBody and onPause. The map must already exist, so every caller
     * runs after onMapReady.
     */
    private void addMarker(@NonNull LatLng latLng, String address1, String address2) {

        CameraUpdate center = CameraUpdateFactory.newLatLng(latLng);
        CameraUpdate zoom = CameraUpdateFactory.zoomTo(15);

        map.moveCamera(center);
        map.animateCamera(zoom);

        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            map.setMyLocationEnabled(true);
        } else {
            checkForPermissions();
        }

        // Removing first keeps a single marker on the map.
        if (marker != null)
            marker.remove();

        options = new MarkerOptions();
        options.position(latLng);
        options.title(address1);
        options.snippet(address2);
        marker = map.addMarker(options);

        eventAddress1 = address1;
        eventAddress2 = address2;
        eventLatitude = latLng.latitude;
        eventLongitude = latLng.longitude;
    }

    /**
     * Autocomplete adapter, null until the first location fix creates it.
     */
    @Nullable
    public PlaceArrayAdapter mPlaceArrayAdapter;
    public AutoCompleteTextView mAutocompleteTextView;
    /**
     * Zero-size bounds at the latest fix, handed to the autocomplete adapter.
     */
    public LatLngBounds locationBounds;

    /**
     * Turns a chosen suggestion into its place id and asks the Places geo data API for the
     * details, which arrive in mUpdatePlaceDetailsCallback.
     */
    @NonNull
    public AdapterView.OnItemClickListener mAutocompleteClickListener
            = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            final String placeId = String.valueOf(mPlaceArrayAdapter.getItem(position).placeId);

            PendingResult<PlaceBuffer> placeResult = Places.GeoDataApi
                    .getPlaceById(mGoogleApiClient, placeId);
            placeResult.setResultCallback(mUpdatePlaceDetailsCallback);
        }
    };

    /**
     * On failure the status is shown in a toast; on success the first place's name and address
     * become address1 and address2 of a new marker.
     */
    @Nullable
    public ResultCallback<PlaceBuffer> mUpdatePlaceDetailsCallback
            = new ResultCallback<PlaceBuffer>() {
        @Override
        public void onResult(@NonNull PlaceBuffer places) {
            if (!places.getStatus().isSuccess()) {
                final String errorString = String.format("%s %s ",
                        getString(R.string.message_error_event_place), places.getStatus().toString());
                Toast.makeText(getApplicationContext(), errorString, Toast.LENGTH_SHORT).show();
                return;

            }
            final Place place = places.get(0);

            LatLng queriedLocation = place.getLatLng();

            placeMarker(EventMapActivity.this, queriedLocation, place.getName() + "", place.getAddress() + "");
        }
    };

    /**
     * Static entry point that places the marker on the given activity.
     */
    public static void placeMarker(@NonNull EventMapActivity activity, LatLng queriedLocation, String title, String snippet) {
        activity.addMarker(queriedLocation, title, snippet);
    }

    /**
     * Shows the connection error code; no retry is attempted here.
     */
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        Toast.makeText(this, String.format("%s %s ", getString(R.string.google_places_api_fail), connectionResult.getErrorCode()),
                Toast.LENGTH_LONG).show();
    }

    @Override
    public void onConnectionSuspended(int cause) {
    }

    /**
     * Creates the client with the location and place data APIs, reporting to this activity; it
     * runs on each permission grant, so a later grant replaces the client.
     */
    public synchronized void buildGoogleApiClient() {
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .addApi(Places.GEO_DATA_API).build();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Static entry point that runs the edit request on the given activity.
     */
    public static void submitEditedEvent(EventMapActivity eventMapActivity) {
        eventMapActivity.callEditEventAPI();
    }

    /**
     * Create and edit both show a toast and go to the dashboard; the category answer replaces
     * listCategoryModel with the response body cast to a list.
     */
    @Override
    public void onSuccess(@NonNull Response response, @NonNull GlobalVariables.SERVICE_MODE serviceMode) {
        //Switch for the API response
        switch (serviceMode) {
            case CREATE_EVENT:
                Toast.makeText(getApplicationContext(), R.string.event_created, Toast.LENGTH_SHORT).show();

                gotoDashBoard();
                break;

            case EDIT_EVENT:
                Toast.makeText(getApplicationContext(), R.string.event_updated, Toast.LENGTH_SHORT).show();
                gotoDashBoard();
                break;

            case EVENT_CATEGORY:
                listCategoryModel = (List<CategoryModel>) response.body();
                break;

        }
    }

    /**
     * Create, edit and category failures show the throwable's message in a toast.
     */
    @Override
    public void onFailure(Call call, @NonNull Throwable t, @NonNull GlobalVariables.SERVICE_MODE serviceMode) {
        switch (serviceMode) {
            case CREATE_EVENT:
                Toast.makeText(getApplicationContext(), t.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                break;
            case EDIT_EVENT:
                Toast.makeText(getApplicationContext(), t.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                break;
            case EVENT_CATEGORY:
                Toast.makeText(getApplicationContext(), t.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                break;
        }
    }

    /**
     * Asks PermissionUtil for fine and coarse location under REQUEST_LOCATION_PERMISSION; the
     * outcome returns through the grant, denial and never-ask callbacks below.
     */
    private void checkForPermissions() {
        ArrayList<String> permissionNeeded = new ArrayList<>();
        permissionNeeded.add(android.Manifest.permission.ACCESS_FINE_LOCATION);
        permissionNeeded.add(android.Manifest.permission.ACCESS_COARSE_LOCATION);
        permissionUtil.checkPermission(permissionNeeded, getString(R.string.location_permission), REQUEST_LOCATION_PERMISSION);
    }

    /**
     * Forwards the system result to PermissionUtil.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        permissionUtil.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onPartialPermissionGranted(int requestCode, ArrayList<String> grantedPermissions) {
    }

    /**
     * A grant is what creates and connects the client; it also turns on the my-location layer if
     * the map is ready.
     */
    @Override
    public void onPermissionGranted(int requestCode) {
        buildGoogleApiClient();
        if (mGoogleApiClient != null) {
            mGoogleApiClient.connect();
        }
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            if (map != null)
                map.setMyLocationEnabled(true);
        } else {
            checkForPermissions();
        }
    }

    /**
     * Without location permission the screen closes.
     */
    @Override
    public void onPermissionDenied(int requestCode) {
        finish();
    }

    /**
     * When further prompts are blocked, a rationale dialog offers to open the app's settings page.
     */
    @Override
    public void onNeverAskAgain(int requestCode) {
        PermissionUtil.showRationaleMessage(this, getString(R.string.location_permission), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                PermissionUtil.openAppSettingScreen(EventMapActivity.this);
            }
        });
    }

    /**
     * After a successful save with an attached image, every entry directly inside the RewardzImage
     * folder on external storage is deleted and file is reset; then MainActivity starts and this
     * screen finishes.
     */
    private void gotoDashBoard() {
        if (file != null) {
            File dir = new File(Environment.getExternalStorageDirectory() + "/RewardzImage");
            if (dir.isDirectory()) {
                String[] children = dir.list();
                for (int i = 0; i < children.length; i++) {
                    new File(dir, children[i]).delete();
                }
            }
            file = null;
        }
        startActivity(new Intent(EventMapActivity.this.getApplicationContext(), MainActivity.class));
        finish();
    }

    /**
     * Static so any context can call it; it removes every key in Events_Detail, the same file
     * onPause writes.
     */
    public static void clearEventSharedPreference(@NonNull Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences("Events_Detail", MODE_PRIVATE).edit();
        editor.clear();
        editor.apply();
    }
}
