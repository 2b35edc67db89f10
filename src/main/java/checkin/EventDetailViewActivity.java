/*
 * Shows one event's details from a JSON object and drives RSVP, check-in and a horizontal strip of
 * event photos against the REST service. The event JSON comes from the event_json intent extra or,
 * when the screen is opened from a push, from the events list that callEventApi fetches and
 * matches on the eventId extra. updateUi then fills the views, sets the RSVP, password, QR and
 * check-in flags, and requests the first photo page. Every request goes through RestService with a
 * MyCallback tagged by a SERVICE_MODE, and one onSuccess/onFailure pair branches on that tag.
 * Check-in needs the fine location permission, a GoogleApiClient built only after that permission
 * is granted, and either a location fix or the user's consent to a forced check-in. QR and
 * password events go to the scanner or a password dialog instead, and both end in
 * callPasswordTrueApi.
 */
package checkin;

import HttpRequest.CheckInternetConnection;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import application.MyApplication;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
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
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.evvario.ihp.R;

import dashboard.MainActivity;

import events.ActivityAddEventPhoto;
import events.ActivityEventGallery;
import events.AdapterEventImages;
import events.AddEventsActivity;
import events.FragmentViewPhoto;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import model.EventCheckInModel;
import model.EventDetailModel;
import model.EventPhoto;
import model.EventPhotoResult;
import model.RSVPModel;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit.GlobalVariables;
import retrofit.MyCallback;
import retrofit.RestCallback;
import retrofit.RestService;

import retrofit2.Call;
import retrofit2.Response;

import utilities.ImageUtility;
import utilities.StringUtility;

import utils.BaseActivity;
import utils.PermissionUtil;
import utils.SharedDatabase;

import ellanor.barcode.CaptureActivityAnyOrientation;

/**
 * Serves as click listener, Google API connection callbacks, location-settings result callback,
 * REST callback, permission listener and photo-click listener all at once, so each callback has to
 * branch on its view id, request code or service mode to tell its sources apart.
 */
public class EventDetailViewActivity extends BaseActivity implements View.OnClickListener,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener, ResultCallback<LocationSettingsResult>, RestCallback, PermissionUtil.PermissionGrantListener, AdapterEventImages.onEventImageClickListener {
    /**
     * Request codes handed to PermissionUtil; onPermissionGranted switches on them to decide
     * whether to build the location client or start the QR scanner.
     */
    public static final int REQUEST_LOCATION_PERMISSION = 200;
    public static final int REQUEST_CAMERA_PERMISSION = 100;
    /**
     * Request code for the add-photo screen; onActivityResult reloads the first photo page when
     * that screen returns with result code 0.
     */
    public static final int IS_IMAGE_ADDED = 999;
    /**
     * Request code for the edit form; onActivityResult fetches the events list again so that the
     * shown event is the saved one.
     */
    public static final int EDIT_EVENT = 998;
    public TextView rsvpTextView, eventCheckinText, eventTitleText, descriptionText, pointsRewardText;
    public TextView startTimeText, endTimeText, eventAddressText, organiserText, contactAddressText, contactInfoText;
    public TextView tvOrganiserEmail, eventTitleHeader, tvOrganiserName, tvAllPhotos, tvAddPhoto, tvEditEvent;

    public ImageView backArrow, pushpinImage, backgroundImage;
    public String response, eventJson;
    /**
     * Filled from the event JSON in updateUi; eventCheckin tests requiresQrCode before
     * hasPassword, so an event with both flags always goes to the scanner.
     */
    public boolean hasRsvp = false, hasPassword = false, requiresQrCode, hasCheckedIn = false;
    /**
     * Becomes true in onResume whenever GPS is switched on, in onConnected when a last fix exists,
     * or after the user agrees to a forced check-in; eventCheckin only sends a request while it is
     * true.
     */
    public boolean hasLocation = false;
    public LinearLayout llContactDetails;
    public String rsvpDeadline = "", eventPk = "";
    /**
     * Set only by the Yes button of the poor-GPS dialog; once true, later plain check-ins send the
     * force flag instead of the device position.
     */
    public boolean forceCheckin = false;
    /**
     * eventPassword is first read from the event JSON and later overwritten with whatever the user
     * types in the password dialog; pointReward is the raw point_reward string shown in the
     * success dialogs.
     */
    public String eventPassword, pointReward;
    public PermissionUtil permissionUtil;
    public AlertDialog alertDialog;
    public CheckInternetConnection internetConnection;
    /**
     * A latitude of 0.0 doubles as the "no fix yet" marker tested in eventCheckin;
     * currentLongitude stays null until onConnected reads a last known location.
     */
    public Double currentLatitude = 0.0, currentLongitude;
    public LocationRequest locationRequest;
    public GoogleApiClient googleApiClient;
    /**
     * Parses the day-month-year text that updateUi builds by joining the first three
     * space-separated parts of the start time with hyphens.
     */
    public static SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);
    /**
     * latitude and longitude hold the raw lat/lng strings from the event JSON and are parsed to
     * doubles only when the pushpin is tapped.
     */
    public String selectedImgBaseURL, latitude, longitude;
    public JSONArray eventResults;
    public int capacity = 0;
    public int rsvpCount = 0;
    public boolean isFutureEvent = false;
    public RecyclerView rvEventImages;
    public List<EventPhotoResult> eventImagesList = new ArrayList<>();
    public AdapterEventImages adapter;
    public LinearLayoutManager linearLayoutManager;
    /**
     * Paging state: nextApiurl is the URL of the following photo page, and an empty previousApiurl
     * marks a response as the first page.
     */
    public String nextApiurl, previousApiurl;
    /**
     * isLoading blocks duplicate page requests while one is in flight; isLastPage stops the scroll
     * listener once a response arrives without a next URL.
     */
    public boolean isLoading, isLastPage;
    public ConstraintLayout clEventImages;
    public RelativeLayout rlPointsGained;
    /**
     * Holds the most recent photo page response; its serialized form is what getJsonResponse
     * returns.
     */
    public EventPhoto eventPhotosResponse;

    /**
     * Static entry point used by the scroll listener to request the page at the given URL through
     * the instance method.
     */
    public static void requestEventPhotosPage(EventDetailViewActivity eventDetailActivity, String next) {
        eventDetailActivity.callEventPhotosApi(next);
    }

    /**
     * Requests the first photo page by event pk; that response has no previous URL, so setAdapter
     * replaces the list and builds a new adapter.
     */
    private void callEventPhotosApi(int eventPk) {
        HashMap<String, Integer> map = new HashMap<>();
        map.put("event_pk", eventPk);
        RestService restService = RestService.getInstance(this);
        MyCallback<EventPhoto> myCallback = new MyCallback<>(this, this, true, GlobalVariables.SERVICE_MODE.EVENT_PHOTOS);
        restService.getEventPhotos(map, myCallback);
    }

    /*
    Loads the next page of event photos from the given url
     */
    private void callEventPhotosApi(String nextUrl) {
        // Uses the absolute next URL taken from the previous page response, so no event pk is
        // needed here.
        RestService restService = RestService.getInstance(this);
        MyCallback<EventPhoto> myCallback = new MyCallback<>(this, this, true, GlobalVariables.SERVICE_MODE.EVENT_PHOTOS);
        restService.getEventPhotos(nextUrl, myCallback);
    }

    /*
    Check permission for camera
     */
    private void checkForCameraPermission() {
        ArrayList<String> permissionList = new ArrayList<>();
        permissionList.add(android.Manifest.permission.CAMERA);
        // When permission is granted, PermissionUtil calls onPermissionGranted with code 100,
        // which starts the QR scan.
        permissionUtil.checkPermission(permissionList, getString(R.string.qr_code_scan_permission), REQUEST_CAMERA_PERMISSION);
    }

    /*
    Checks if location permission is granted or not.
     */
    private void checkForLocationPermission() {
        ArrayList<String> permissionList = new ArrayList<>();
        permissionList.add(Manifest.permission.ACCESS_FINE_LOCATION);
        permissionList.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        // Both fine and coarse location are requested together; a grant reports code 200, which
        // configures the location request and builds the API client.
        permissionUtil.checkPermission(permissionList, getString(R.string.location_permission), REQUEST_LOCATION_PERMISSION);
    }

    /*
    checks if gps is enabled or not
     */
    private boolean isGpsEnabled() {
        LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Only the GPS provider is checked, so a device with network location on but GPS off
        // counts as disabled here.
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_detail);
        permissionUtil = new PermissionUtil(this);
        // A server chosen earlier is stored in preferences; the empty default means the
        // application's base URL is left as it is.
        String selectedServer = SharedDatabase.getInstance(this).getPreferenceValue("SELECTED_SERVER", "");
        selectedImgBaseURL = SharedDatabase.getInstance(this).getPreferenceValue("SELECTED_IMAGE_SERVER", "");
        if (selectedServer != null && !selectedServer.equalsIgnoreCase("")) {
            MyApplication myApplication = (MyApplication) getApplicationContext();
            myApplication.setBaseUrl(selectedServer);
        }

        // Same rule for the image server, and selectedImgBaseURL is kept in a field because
        // updateUi prefixes the event image path with it.
        if (selectedImgBaseURL != null && !selectedImgBaseURL.equalsIgnoreCase("")) {
            MyApplication myApplication = (MyApplication) getApplicationContext();
            myApplication.setImgBaseUrl(selectedImgBaseURL);
        }
        //check for location permission
        checkForLocationPermission();
        llContactDetails = findViewById(R.id.ll_contact_details);
        internetConnection = new CheckInternetConnection(getApplicationContext());

        //get data from intent
        eventJson = getIntent().getStringExtra("event_json");

        /*
        Initialize the views
         */
        backArrow = findViewById(R.id.back_arrow);
        rsvpTextView = findViewById(R.id.rsvptext);
        contactAddressText = findViewById(R.id.address);
        contactInfoText = findViewById(R.id.contactinfo);
        eventCheckinText = findViewById(R.id.event_checkin_text);
        backgroundImage = findViewById(R.id.background_image);
        pointsRewardText = findViewById(R.id.points_rewardz);
        // Only the back arrow, RSVP label, check-in label, pushpin and add-photo label get click
        // listeners here; tvAllPhotos gets its listener only after the first photo page arrives.
        backArrow.setOnClickListener(this);
        eventTitleHeader = findViewById(R.id.event_title_header);
        eventTitleText = findViewById(R.id.event_title);
        descriptionText = findViewById(R.id.event_description);
        startTimeText = findViewById(R.id.start_time_event);
        endTimeText = findViewById(R.id.end_time_event);
        eventAddressText = findViewById(R.id.event_address);
        organiserText = findViewById(R.id.event_organaniser);
        pushpinImage = findViewById(R.id.event_pushpin_image);
        tvOrganiserEmail = findViewById(R.id.email_address);
        rsvpTextView.setOnClickListener(this);
        eventCheckinText.setOnClickListener(this);
        pushpinImage.setOnClickListener(this);
        tvOrganiserName = findViewById(R.id.organiser_name);
        tvAllPhotos = findViewById(R.id.tv_all_photos);
        rvEventImages = findViewById(R.id.rv_event_images);
        clEventImages = findViewById(R.id.cl_event_images);
        tvAddPhoto = findViewById(R.id.tv_add_photo);
        tvAddPhoto.setOnClickListener(this);
        tvEditEvent = findViewById(R.id.tv_edit_event);
        tvEditEvent.setOnClickListener(this);
        rlPointsGained = findViewById(R.id.rl_point_gained);

        /*
        If the event is from push, call events api,otherwise render content
         */
        if (getIntent().getBooleanExtra("isFromPush", false)) {
            // From a push, eventJson is not used yet: the events list is fetched and onSuccess
            // picks the matching event before calling updateUi; otherwise the extra is rendered
            // right away.
            callEventApi();
        } else updateUi();

        // The scroll listener below reads child and item counts from this same manager, so it must
        // be the one attached to rvEventImages.
        linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        rvEventImages.setLayoutManager(linearLayoutManager);
        // DividerItemDecoration still reserves the divider's width between items through
        // getItemOffsets, but onDraw is emptied, so only a blank gap shows.
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, LinearLayoutManager.HORIZONTAL) {
            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
                // no divider is drawn
            }
        };
        rvEventImages.addItemDecoration(dividerItemDecoration);

        rvEventImages.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // Only rightward scrolls (dx > 0) can trigger paging; scrolling back toward the
                // start never loads more.
                if (dx > 0) {
                    int visibleItemCount = linearLayoutManager.getChildCount();
                    int totalItemCount = linearLayoutManager.getItemCount();
                    int firstVisibleItemPosition = linearLayoutManager.findFirstVisibleItemPosition();

                    if (!isLoading && !isLastPage) {
                        // Loads when the last visible item reaches the end, for example 3 visible
                        // items starting at position 7 with 10 items total gives 3 + 7 = 10 >= 10;
                        // a position of -1 (nothing laid out) is excluded.
                        if ((visibleItemCount + firstVisibleItemPosition) >= totalItemCount
                                && firstVisibleItemPosition >= 0) {
                            // The adapter count must have caught up with eventImagesList, so a
                            // page that is appended but not yet reflected in the adapter does not
                            // fire another request.
                            if (totalItemCount >= eventImagesList.size()) {
                                /*
                                If more photos need to be loaded,call next api,
                                 */
                                if (StringUtility.isNotNullOrEmpty(nextApiurl)) {
                                    // isLoading is set before the request so further scroll events
                                    // are ignored until onSuccess or onFailure clears it.
                                    isLoading = true;
                                    requestEventPhotosPage(EventDetailViewActivity.this, nextApiurl);
                                } else {
                                    // An empty next URL means the server has no more pages, so
                                    // further scrolling is ignored.
                                    isLastPage = true;
                                }
                            }
                        }
                    }
                }
            }
        });
    }

    private void openEventGallery() {

        Intent intent = new Intent(this, ActivityEventGallery.class);
        // eventPk must be numeric here; this path is reachable only after a photo page has loaded,
        // which happens after updateUi has set eventPk.
        intent.putExtra("pk", Integer.parseInt(eventPk));
        startActivity(intent);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Disconnecting covers a connection still in progress as well; onStart connects again when
        // the screen returns.
        if (googleApiClient != null) {
            if (googleApiClient.isConnected() || googleApiClient.isConnecting())
                googleApiClient.disconnect();
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        if (googleApiClient != null) {
            googleApiClient.connect();
        }

        // With GPS on, hasLocation becomes true once a fix has been read; without one,
        // eventCheckin offers the poor-GPS dialog.
        if (isGpsEnabled() && currentLongitude != null) {
            hasLocation = true;
        }
    }

    @Override
    public void onPause() {
        // Updates are removed only while connected, because the fused API needs a connected
        // client; this runs before super.onPause.
        if (googleApiClient != null)
            if (googleApiClient.isConnected()) {
                LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);
            }
        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (googleApiClient != null)
            googleApiClient.connect();
    }

    /*
   Configure Location Request values
    */
    public void configureLocationRequest() {
        // One high-accuracy update is wanted: at most one fix every 1000 ms, a single delivery,
        // and the request lapses after 120000 ms, which is two minutes.
        locationRequest = new LocationRequest();
        locationRequest.setFastestInterval(1000);
        locationRequest.setNumUpdates(1);
        locationRequest.setExpirationDuration(120000);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    private void requestSettings() {
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(locationRequest);
        // Requires both locationRequest and googleApiClient to exist, which only happens after
        // onPermissionGranted has run for the location code; the outcome arrives in onResult.
        PendingResult<LocationSettingsResult> pendingResult = LocationServices.SettingsApi.checkLocationSettings(googleApiClient, builder.build());
        pendingResult.setResultCallback(this);
    }

    public void requestLocationUpdates() {
        // The fused API needs the fine location permission at call time, so no updates are
        // requested without it.
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            PendingResult<Status> pendingResult = LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this);
            pendingResult.setResultCallback(new ResultCallback<Status>() {
                @Override
                public void onResult(@NonNull Status status) {

                }
            });
        }
    }

    /**
     * Method to call events API
     */
    public void callEventApi() {
        // Fetches the events list with a null second argument; onSuccess in EVENTS mode searches
        // the results for the pk in the eventId extra.
        String authToken = MyApplication.getInstance().getAuthToken();
        RestService restService = RestService.getInstance(this);
        MyCallback<EventDetailModel> myCallback = new MyCallback<EventDetailModel>(this, this, true, GlobalVariables.SERVICE_MODE.EVENTS);
        restService.getAllEvents(authToken, null, myCallback);
    }

    /**
     * Shared by the password dialog and the QR scan: the typed password or the scanned text is
     * sent as the password field together with the event pk, and the reply is handled as
     * EVENT_CHECKIN.
     */
    public void callPasswordTrueApi(String passwordTrueValue) {
        // Offline, only a toast is shown and no request is made.
        if (internetConnection.isConnectingToInternet()) {
            HashMap<String, String> map = new HashMap<>();
            map.put("event", eventPk);
            map.put("password", passwordTrueValue);
            String authToken = MyApplication.getInstance().getAuthToken();
            RestService restService = RestService.getInstance(this);
            MyCallback<EventCheckInModel> myCallback = new MyCallback<EventCheckInModel>(this, this, true, GlobalVariables.SERVICE_MODE.EVENT_CHECKIN);
            restService.eventCheckIn(authToken, map, myCallback);
        } else {
            Toast.makeText(getApplicationContext(), R.string.no_internet, Toast.LENGTH_LONG).show();
        }
    }

    private void linkify(TextView textview) {
        Linkify.addLinks(textview, Linkify.ALL);
    }

    /**
     * Method to compare rsvp dead line date with current date
     */
    public void compareDates() {
        try {
            // Formatting now and parsing it back drops the time of day, so today is compared at
            // midnight.
            SimpleDateFormat format = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);
            Date date = new Date();
            Date todayWithZeroTime = format.parse(format.format(date));
            // The deadline must match "dd MMM yyyy"; a parse failure is caught below and leaves
            // the label unchanged.
            Date deadline = format.parse(rsvpDeadline);
            // Only a strictly earlier deadline counts as passed: a deadline equal to today
            // compares as 0 and RSVP stays open.
            if (deadline.compareTo(todayWithZeroTime) < 0) {
                rsvpTextView.setText(R.string.passed_the_deadline);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // PermissionUtil interprets the grant results and calls back onPermissionGranted,
        // onPartialPermissionGranted, onPermissionDenied or onNeverAskAgain below.
        permissionUtil.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onPartialPermissionGranted(int requestCode, ArrayList<String> grantedPermissions) {

    }

    @Override
    public void onPermissionGranted(int requestCode) {
        // Request codes other than the two constants fall through and do nothing.
        switch (requestCode) {
            case REQUEST_LOCATION_PERMISSION:
                configureLocationRequest();
                buildGoogleApiClient();
                break;
            case REQUEST_CAMERA_PERMISSION:
                scanQRCode();
                break;
        }
    }

    @Override
    public void onPermissionDenied(int requestCode) {

    }

    @Override
    public void onNeverAskAgain(int requestCode) {

    }

    /**
     * Method to call event Checkin API
     */
    public void eventCheckin() {
        // Without a location flag no request is sent; the else branch either offers a forced
        // check-in or asks for the location settings.
        if (hasLocation) {
            HashMap<String, String> map = new HashMap<>();
            if (internetConnection.isConnectingToInternet()) {
                // Order matters: QR events open the camera, password events open the dialog, and
                // only events with neither are checked in directly with coordinates.
                if (requiresQrCode) {
                    checkForCameraPermission();
                } else if (hasPassword) {
                    raisePasswordAlert();
                } else {
                    // A forced check-in sends the force flag with fixed coordinate strings instead
                    // of the device position.
                    if (forceCheckin) {
                        map.put("event", eventPk);
                        map.put("force", "successful");
                        map.put("lat", "1.301509");
                        map.put("lng", "103.838394");
                    } else {
                        map.put("event", eventPk);
                        // Otherwise the coordinates of the latest fix (onConnected or
                        // onLocationChanged) are sent.
                        map.put("lat", String.valueOf(currentLatitude));
                        map.put("lng", String.valueOf(currentLongitude));
                    }
                    String authToken = MyApplication.getInstance().getAuthToken();
                    RestService restService = RestService.getInstance(this);
                    MyCallback<EventCheckInModel> myCallback = new MyCallback<EventCheckInModel>(this, this, true, GlobalVariables.SERVICE_MODE.EVENT_CHECKIN);
                    restService.eventCheckIn(authToken, map, myCallback);
                }
            } else {
                Toast.makeText(getApplicationContext(), R.string.no_internet, Toast.LENGTH_LONG).show();
            }
        } else {
            // Reached when hasLocation is false: GPS on but no fix yet offers the forced check-in
            // dialog, while GPS off asks the settings API to turn location on.
            if (isGpsEnabled()) {
                // A latitude of 0.0 is treated as "no fix yet".
                if (currentLatitude == 0) {
                    raisePoorGpsAlertDialog(getApplicationContext());
                }
            } else {
                // Relies on locationRequest and googleApiClient already being built by the
                // location permission grant.
                requestSettings();
            }
        }
    }

    @Override
    public void onClick(@NonNull View view) {
        switch (view.getId()) {
            case R.id.back_arrow:
                // when opened from a push notification, go back to MainActivity
                if (getIntent().getExtras() != null && getIntent().getExtras().getBoolean("isFromPush")) {
                    // A screen opened from a push may have no activity beneath it, so MainActivity
                    // is started before this one finishes.
                    startActivity(new Intent(getApplicationContext(), MainActivity.class));
                    finish();
                } else {
                    finish();
                }
                break;
            case R.id.rsvptext:
                // The label text doubles as state: fully booked and deadline passed are detected
                // by comparing it with those string resources.
                if (rsvpTextView.getText().toString().equals(getString(R.string.fully_booked))) {
                    raiseCheckinAlertDialog(getApplicationContext(), getString(R.string.event_is_fully_booked));
                } else if (rsvpTextView.getText().toString().equals(getString(R.string.passed_the_deadline))) {
                    raiseCheckinAlertDialog(getApplicationContext(), getString(R.string.deadline_passed));
                } else {
                    if (internetConnection.isConnectingToInternet()) {
                        String authToken = MyApplication.getInstance().getAuthToken();
                        // hasRsvp decides the direction: an existing RSVP is deleted, otherwise
                        // one is created; onSuccess flips the flag and the label.
                        if (hasRsvp) {
                            RestService restService = RestService.getInstance(this);
                            MyCallback<Void> myCallback = new MyCallback<Void>(this, this, true, GlobalVariables.SERVICE_MODE.RSVP_DELETE);
                            restService.deleteRSVP(authToken, eventPk, myCallback);

                        } else {
                            RestService restService = RestService.getInstance(this);
                            MyCallback<RSVPModel> myCallback = new MyCallback<RSVPModel>(this, this, true, GlobalVariables.SERVICE_MODE.RSVP);
                            restService.doRSVP(authToken, eventPk, myCallback);
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), R.string.no_internet, Toast.LENGTH_LONG).show();
                    }
                }
                break;

            case R.id.event_checkin_text:
                // isFutureEvent comes from updateUi and is true only when the start day is later
                // than now.
                if (isFutureEvent)
                    Toast.makeText(getApplicationContext(), getString(R.string.cannot_checkin_event_future_date), Toast.LENGTH_LONG).show();
                else {
                    // Without the permission it is requested; a grant only builds the location
                    // client, so the user has to tap check-in again.
                    if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION)
                            == PackageManager.PERMISSION_GRANTED) {
                        eventCheckin();
                    } else {
                        checkForLocationPermission();
                    }
                }
                break;

            case R.id.event_pushpin_image:
                Intent intent = new Intent(getApplicationContext(), MapActivity.class);
                // The pushpin is hidden when lat or lng is null in the JSON, so this tap normally
                // sees numeric strings.
                intent.putExtra("latitude", Double.parseDouble(latitude));
                intent.putExtra("longitude", Double.parseDouble(longitude));
                intent.putExtra("area", eventAddressText.getText().toString());
                startActivityForResult(intent, 1);
                break;

            case R.id.tv_all_photos:
                openEventGallery();
                break;
            case R.id.tv_add_photo:
                Intent intentAddEventPhoto = new Intent(this, ActivityAddEventPhoto.class);
                // The pk is passed as a String here, while the gallery receives it as an int.
                intentAddEventPhoto.putExtra("pk", eventPk);
                // The result comes back through onActivityResult with IS_IMAGE_ADDED.
                startActivityForResult(intentAddEventPhoto, IS_IMAGE_ADDED);
                break;
            case R.id.tv_edit_event:
                startActivityForResult(new Intent(this, AddEventsActivity.class).putExtra("event_json", eventJson), EDIT_EVENT);
                break;

            default:
                break;
        }

    }

    /**
     * Raise alert dialog
     */
    public void raiseAlertDialog(@NonNull Context context, String message, String pointsRewarded, boolean displayPoints) {
        // With displayPoints true the points line reads "<pointsRewarded> <points_awarded>",
        // otherwise it is hidden; the dialog is kept in alertDialog.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        @SuppressLint("InflateParams")
        View layout = layoutInflater.inflate(R.layout.alertdialog, null);
        TextView messageText = layout.findViewById(R.id.message);
        messageText.setAllCaps(false);
        messageText.setText(message);
        TextView okButton = layout.findViewById(R.id.ok);
        TextView points = layout.findViewById(R.id.points);
        if (displayPoints) {
            if (points != null)
                points.setText(String.format("%s %s ", pointsRewarded, getString(R.string.points_awarded)));
        } else points.setVisibility(View.GONE);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses whatever alertDialog holds at click time, which is this dialog unless
                // another raise method has replaced the field since.
                alertDialog.dismiss();
            }
        });
        alertDialogBuilder.setView(layout);
        alertDialog = alertDialogBuilder.create();
        alertDialog.show();

    }

    /**
     * Raise alert dialog when the event is fully booked or the deadline passed
     */
    public void raiseCheckinAlertDialog(@NonNull Context context, String message) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        @SuppressLint("InflateParams")
        View layout = layoutInflater.inflate(R.layout.alertdialog, null);
        TextView messageText = layout.findViewById(R.id.message);
        messageText.setText(message);
        // setTextSize with a plain float is in scaled pixels, so the message is 18 sp.
        messageText.setTextSize(18);
        TextView points = layout.findViewById(R.id.points);
        points.setVisibility(View.GONE);
        TextView okButton = layout.findViewById(R.id.ok);
        okButton.setOnClickListener(v -> alertDialog.dismiss());
        alertDialogBuilder.setView(layout);
        alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Raise alert dialog for displaying poor GPS signal alert
     */
    public void raisePoorGpsAlertDialog(Context applicationContext) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(R.string.title_location_alert);
        // The message is the first alert string, the event title, the "and" string and the
        // address, joined with spaces.
        alertDialogBuilder.setMessage(String.format("%s %s %s %s ", getString(R.string.title_location_alert_message_1), eventTitleText.getText().toString(), getString(R.string.and), eventAddressText.getText().toString()));
        alertDialogBuilder.setNegativeButton(R.string.no, (dialog, which) -> dialog.dismiss());
        alertDialogBuilder.setPositiveButton(R.string.yes, (dialog, which) -> {
            // Yes sets both flags and runs eventCheckin again, which now takes the request branch;
            // QR and password events still go to their own branches first.
            forceCheckin = true;
            hasLocation = true;
            eventCheckin();

        });
        alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Raise alert dialog when the event from a notification is not found
     */
    public void raiseAlertDialogForPushDetection(Context applicationContext) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(R.string.event);
        alertDialogBuilder.setMessage(R.string.event_not_found);
        // Not cancelable, so the user must choose between leaving and the dashboard.
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setNegativeButton(R.string.cancel, (dialog, which) -> {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
            // After the home screen is brought up and this screen finishes, System.exit ends the
            // whole process.
            System.exit(0);
        });
        alertDialogBuilder.setPositiveButton(R.string.dashboard, (dialog, which) -> {
            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
            // An empty selectedfragment extra is passed along to MainActivity.
            intent.putExtra("selectedfragment", "");
            startActivity(intent);
            finish();
        });
        alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /*
    When checking in to an event having password, the entered password is sent through callPasswordTrueApi
     */
    public void raisePasswordAlert() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        LayoutInflater layoutInflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        alertDialogBuilder.setTitle(getString(R.string.title_alert_event_checkin));
        @SuppressLint("InflateParams")
        View layout = layoutInflater.inflate(R.layout.passworddialog, null);
        EditText passwordInput = layout.findViewById(R.id.eventpassword);
        passwordInput.setHint(getString(R.string.hint_enter_password));
        // A placeholder listener is needed so the dialog creates the positive button; its real
        // listener is set after show.
        alertDialogBuilder.setPositiveButton(getString(R.string.submit), (dialog, which) -> {
            //do nothing
        });
        alertDialogBuilder.setNegativeButton(getString(R.string.cancel), (dialog, which) -> dialog.dismiss());
        alertDialogBuilder.setView(layout);
        alertDialog = alertDialogBuilder.create();
        alertDialog.show();
        // getButton returns the button only after show, and replacing its listener stops the
        // dialog from closing by itself on Submit.
        Button positiveButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        positiveButton.setOnClickListener(v -> {
            eventPassword = passwordInput.getText().toString();
            boolean dismissDialog = true;
            // Empty or whitespace-only input sets an error on the field and keeps the dialog open;
            // any other text is sent and the dialog closes.
            if (eventPassword.trim().equals("")) {
                passwordInput.setError(getString(R.string.please_enter_password));
                dismissDialog = false;
            } else {
                callPasswordTrueApi(eventPassword);
            }
            if (dismissDialog) {
                alertDialog.dismiss();
            }
        });
    }

    /**
     * Returns the JSON of the last photo page, or null before the first EVENT_PHOTOS success.
     */
    public String getJsonResponse() {
        return response;
    }

    @Override
    public void onConnected(Bundle bundle) {
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            // getLastLocation can return null when no fix is cached, which leaves hasLocation
            // false and the stored coordinates as they were.
            Location lastLocation = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
            if (lastLocation != null) {
                currentLatitude = lastLocation.getLatitude();
                currentLongitude = lastLocation.getLongitude();
                hasLocation = true;
            } else hasLocation = false;
            // The settings check runs whether or not a fix was found; on SUCCESS it requests a
            // fresh single update.
            requestSettings();
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    }

    @Override
    public void onLocationChanged(Location location) {
        currentLatitude = location.getLatitude();
        currentLongitude = location.getLongitude();
        hasLocation = true;
    }

    /**
     * Building does not connect; the connection starts in onStart or onResume, and onConnected
     * follows.
     */
    public synchronized void buildGoogleApiClient() {
        googleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
    }

    @Override
    public void onResult(@NonNull LocationSettingsResult locationSettingsResult) {
        final Status status = locationSettingsResult.getStatus();
        switch (status.getStatusCode()) {
            // Settings already satisfy the request, so location updates are requested directly.
            case LocationSettingsStatusCodes.SUCCESS:
                requestLocationUpdates();
                break;
            case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                try {
                    // Shows the system dialog to change location settings; a failure to send that
                    // intent is ignored.
                    status.startResolutionForResult(this, 9897);
                } catch (IntentSender.SendIntentException ignored) {
                }
                break;
            case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                break;
        }
    }

    /**
     * Starts a ZXing scan limited to QR formats in a capture activity that follows device
     * orientation; the result returns through onActivityResult.
     */
    private void scanQRCode() {
        IntentIntegrator integrator = new IntentIntegrator(this);
        integrator.setCaptureActivity(CaptureActivityAnyOrientation.class);
        integrator.setDesiredBarcodeFormats(IntentIntegrator.QR_CODE);
        integrator.setPrompt(getResources().getString(R.string.message_scan_barcode));
        integrator.setOrientationLocked(false);
        integrator.initiateScan();
    }

    @Override
    public void startActivityForResult(@Nullable Intent intent, int requestCode) {
        // A null intent is replaced with an empty one before reaching the framework.
        if (intent == null) {
            intent = new Intent();
        }
        super.startActivityForResult(intent, requestCode);
    }

    //Getting result of Scanning and of adding a photo
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // parseActivityResult returns null for request codes other than the scanner's, so only
        // scan results enter the first branch.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        if (result != null) {
            String contents = result.getContents();
            // Null contents means the scan was cancelled, which is reported through the
            // application's alerter.
            if (contents == null) {
                String title = getString(R.string.scan_cancelled);
                MyApplication.getInstance().showAlerter(this, android.R.color.holo_blue_dark, getResources().getString(R.string.label_message), title);
            } else {
                // The scanned text is sent as the event password.
                callPasswordTrueApi(contents);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, intent);
        }
        // When a photo was added (RESULT_OK) the first photo page is fetched again, which replaces
        // the list in setAdapter.
        if (requestCode == IS_IMAGE_ADDED && resultCode == RESULT_OK) {
            if (StringUtility.isNotNullOrEmpty(eventPk)) {
                callEventPhotosApi(Integer.parseInt(eventPk));
            }
        }
        if (requestCode == EDIT_EVENT)
            callEventApi();

    }

    @Override
    public void onSuccess(@NonNull Response response, @NonNull GlobalVariables.SERVICE_MODE serviceMode) {
        // Every REST reply for this screen arrives here, and the service mode given to MyCallback
        // picks the branch.
        switch (serviceMode) {
            case EVENT_PHOTOS:
                // Clearing isLoading lets the scroll listener ask for the next page again.
                isLoading = false;
                eventPhotosResponse = (EventPhoto) response.body();
                nextApiurl = eventPhotosResponse.getNext();
                previousApiurl = eventPhotosResponse.getPrevious();

                // A missing next URL marks the end of paging.
                if (!StringUtility.isNotNullOrEmpty(nextApiurl)) {
                    isLastPage = true;
                }
                setEventImages(eventPhotosResponse);
                // The all-photos label becomes clickable only after the first page has loaded,
                // which guarantees eventPk is set for openEventGallery.
                tvAllPhotos.setOnClickListener(this);
                // The page is serialized back to JSON and kept for getJsonResponse.
                this.response = new GsonBuilder().create().toJson(eventPhotosResponse);
                break;

            case EVENTS:
                // The typed model is turned back into JSON so the matched event can be stored as
                // the same kind of string that updateUi parses.
                EventDetailModel model = (EventDetailModel) response.body();
                String modelJson = new Gson().toJson(model);
                try {
                    JSONObject jsonObject = new JSONObject(modelJson);
                    eventResults = jsonObject.getJSONArray("results");
                    for (int i = 0; i < eventResults.length(); i++) {
                        JSONObject object = eventResults.getJSONObject(i);
                        // From a push the eventId extra holds the pk to look for; back from the
                        // edit form, the shown event's pk is looked for.
                        String eventPk = getIntent().getExtras().getString("eventId", this.eventPk);
                        // Every match overwrites eventJson, so the last result with that pk wins.
                        if (object.optString("pk").equals(eventPk)) {
                            eventJson = object.toString();
                        }
                    }
                    // eventJson still holds the event_json extra when nothing matched, so the
                    // not-found dialog shows only when that extra was absent as well.
                    if (eventJson == null) {
                        raiseAlertDialogForPushDetection(getApplicationContext());
                    } else
                        updateUi();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case RSVP:
                RSVPModel rsvpModel = (RSVPModel) response.body();
                String rsvpModelJson = new Gson().toJson(rsvpModel);
                try {
                    JSONObject rsvpObject = new JSONObject(rsvpModelJson);
                    // Gson leaves null fields out by default, so a "detail" key exists only when
                    // the server sent a message, which is shown instead of confirming the RSVP.
                    if (rsvpObject.has("detail")) {
                        raiseAlertDialog(this, rsvpObject.optString("detail"), "", false);
                    } else {
                        // Success switches the label to the skip text and sets hasRsvp, so the
                        // next tap deletes the RSVP.
                        rsvpTextView.setText(R.string.skip_event);
                        hasRsvp = true;
                        raiseAlertDialog(this, getString(R.string.event_rsvp), pointReward, false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case RSVP_DELETE:
                // After a delete the label goes back to the RSVP text and the next tap creates a
                // new RSVP.
                rsvpTextView.setText(R.string.label_rsvp);
                hasRsvp = false;
                break;
            case EVENT_CHECKIN:
                EventCheckInModel checkInModel = (EventCheckInModel) response.body();
                // A non-empty detail means the server refused the check-in and its message is
                // shown; a null model or empty detail counts as success.
                if (checkInModel != null && checkInModel.getDetail() != null && !checkInModel.getDetail().equals("")) {
                    if (checkInModel.getDetail().contains("Checkin only allowed on")) {
                        raiseAlertDialog(this, checkInModel.getDetail(), "", false);
                    } else if (checkInModel.getDetail().equals("Oops... You are not at the check-in location.")) {
                        raisePoorGpsAlertDialog(getApplicationContext());
                    } else {
                        raiseAlertDialog(this, checkInModel.getDetail(), "", false);
                    }
                } else {
                    // Success disables the label so the user cannot check in twice, and shows the
                    // reward with the points line visible.
                    eventCheckinText.setEnabled(false);
                    eventCheckinText.setText(R.string.checked_in);
                    raiseAlertDialog(this, getString(R.string.checked_in), pointReward, true);

                }
                break;
        }
    }

    @Override
    public void onFailure(Call call, Throwable throwable, @NonNull GlobalVariables.SERVICE_MODE serviceMode) {
        // Failures in these modes only show the throwable's message in a toast.
        switch (serviceMode) {
            case EVENT_CHECKIN:
            case EVENTS:
            case RSVP:
                Toast.makeText(this, throwable.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                break;
            case RSVP_DELETE:
                rsvpTextView.setText(R.string.skip_event);
                hasRsvp = true;
                Toast.makeText(this, throwable.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                break;
            case EVENT_PHOTOS:
                // Clearing isLoading lets the next scroll retry the page, while the photo strip is
                // hidden.
                isLoading = false;
                rvEventImages.setVisibility(View.GONE);
                break;

        }

    }

    public void updateUi() {
        try {
            // Any exception in this block, such as a missing required key or an unparsable time,
            // skips every later step, including setting eventPk and requesting photos.
            JSONObject jsonObject = new JSONObject(eventJson);
            // getInt throws when the key is missing or not numeric, unlike the optString calls
            // below.
            capacity = jsonObject.getInt("capacity");
            rsvpCount = jsonObject.getInt("rsvp_count");

            latitude = jsonObject.optString("lat");
            longitude = jsonObject.optString("lng");

            // Without coordinates the map pushpin is hidden, so its click handler never parses
            // empty values.
            if (jsonObject.isNull("lat") || jsonObject.isNull("lng"))
                pushpinImage.setVisibility(View.GONE);

            // Capacity 0 means no limit; with capacity 50 and 50 RSVPs, 50 >= 50 and the label
            // shows fully booked.
            if (capacity != 0) {
                if (rsvpCount >= capacity) {
                    rsvpTextView.setText(R.string.fully_booked);
                }
            }
            eventTitleText.setText(jsonObject.optString("title"));
            eventTitleText.setSelected(true);
            rsvpDeadline = jsonObject.optString("rsvp_deadline");
            // The deadline check runs only for a non-empty deadline and may replace the label with
            // the deadline-passed text.
            if (rsvpDeadline != null && !rsvpDeadline.equals(""))
                compareDates();
            descriptionText.setText(jsonObject.optString("description"));
            linkify(descriptionText);
            descriptionText.setLinkTextColor(Color.BLUE);

            String startTime = jsonObject.optString("start");
            // The start time has the form "dd MMM yyyy hh:mm a"; its first three space-separated
            // parts are joined with hyphens to match dateFormat.
            String dateTime = startTime.split(" ")[0] + "-" + startTime.split(" ")[1] + "-" + startTime.split(" ")[2];

            try {
                Date date = dateFormat.parse(dateTime);
                Date today = new Date();
                // The start day parses to midnight and is compared with now, so an event starting
                // today counts as not in the future and can be checked in.
                if (date.compareTo(today) > 0) {
                    isFutureEvent = true;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // A null reward shows the not-available text; otherwise the value is followed by the
            // points label.
            if (jsonObject.isNull("point_reward")) {
                pointsRewardText.setText(R.string.label_n_a);
            } else pointsRewardText.setText(String.format("%s %s ", jsonObject.optString("point_reward"), getString(R.string.points)));

            String endTime = jsonObject.optString("end");
            // Start and end must both match this pattern or the exception skips the rest of
            // updateUi.
            SimpleDateFormat eventTimeFormat = new SimpleDateFormat("dd MMM yyyy hh:mm a", Locale.ENGLISH);
            Date startDate = eventTimeFormat.parse(startTime);
            Date endDate = eventTimeFormat.parse(endTime);
            // This formatter uses the device's default locale, so the am/pm marker follows the
            // system language.
            DateFormat displayFormat = new SimpleDateFormat("yyyy/MM/dd hh:mm a");
            startTimeText.setText(displayFormat.format(startDate));
            endTimeText.setText(displayFormat.format(endDate));

            eventAddressText.setText(String.format("%s %s", jsonObject.optString("address1"), jsonObject.optString("address2")));
            organiserText.setText(jsonObject.optString("point_of_contact_name"));
            tvOrganiserEmail.setText(String.format("%s: %s", getResources().getString(R.string.email), jsonObject.optString("point_of_contact")));
            contactAddressText.setText(jsonObject.optString("point_of_contact_address"));
            contactInfoText.setText(jsonObject.optString("point_of_contact_phone"));
            eventTitleHeader.setText(jsonObject.optString("title"));
            // eventPk is set only here, and every RSVP, check-in, gallery and photo request
            // depends on it.
            eventPk = jsonObject.optString("pk");
            eventPassword = jsonObject.optString("password");
            // getBoolean throws if any of these four keys is missing, which aborts the remaining
            // setup.
            hasRsvp = jsonObject.getBoolean("has_rsvp");
            hasPassword = jsonObject.getBoolean("has_password");
            requiresQrCode = jsonObject.getBoolean("qr_code");
            hasCheckedIn = jsonObject.getBoolean("has_checkin");
            tvOrganiserName.setText(jsonObject.optString("point_of_contact_name"));
            // Only the event's creator is offered the edit form.
            tvEditEvent.setVisibility(jsonObject.optInt("owner") == SharedDatabase.getInstance(this).getPreferenceValue("pk_value_of_user", 0) ? View.VISIBLE : View.GONE);
            // An event already checked in disables the check-in label; otherwise it is enabled
            // again in case an earlier state disabled it.
            if (hasCheckedIn) {
                eventCheckinText.setEnabled(false);
                eventCheckinText.setText(R.string.checked_in);
            } else {
                eventCheckinText.setEnabled(true);
            }
            pointReward = jsonObject.optString("point_reward");
            if (hasRsvp)
                rsvpTextView.setText(R.string.skip_event);
            // The image path from the JSON is relative and is prefixed with the image server URL
            // from preferences.
            String eventImgUrl = selectedImgBaseURL + jsonObject.optString("img_detail_url");
            if (ImageUtility.isValidContextForGlide(this) && StringUtility.isNotNullOrEmpty(eventImgUrl))
                Glide.with(this).load(eventImgUrl).apply(new RequestOptions()
                        .placeholder(R.drawable.rewarddetail_defaultimage)
                        .error(R.drawable.rewarddetail_defaultimage)).into(backgroundImage);
            //load the event photos
            if (StringUtility.isNotNullOrEmpty(eventPk))
                callEventPhotosApi(Integer.parseInt(eventPk));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setEventImages(EventPhoto eventPhotos) {
        // A null or empty result list hides the strip and leaves the adapter untouched.
        if (eventPhotos.getResults() != null && eventPhotos.getResults().size() > 0) {
            rvEventImages.setVisibility(View.VISIBLE);
            setAdapter(eventPhotos);
        } else {
            rvEventImages.setVisibility(View.GONE);
        }
    }

    private void setAdapter(EventPhoto eventPhotosResponse) {
        // No previous URL means this is the first page, so the list is replaced and a new adapter
        // attached; later pages are appended to the same list.
        if (!StringUtility.isNotNullOrEmpty(previousApiurl)) {
            eventImagesList.clear();
            eventImagesList.addAll(eventPhotosResponse.getResults()
            );
            adapter = new AdapterEventImages(this, eventImagesList, false);
            adapter.notifyItemRangeInserted(adapter.getItemCount(), eventImagesList.size() - 1);
            rvEventImages.setAdapter(adapter);
        } else {
            // Later pages extend the shared list that the existing adapter already holds, so a
            // full refresh shows them.
            eventImagesList.addAll(eventPhotosResponse.getResults());
            adapter.notifyDataSetChanged();
        }
        // The number in brackets is the server's total count, not the number of photos loaded so
        // far.
        tvAllPhotos.setText(String.format("%s (%d) ", getString(R.string.see_all_photos), eventPhotosResponse.getCount()));
    }

    @Override
    public void passPosition(int position) {
        // Tapping a photo in the strip opens the full-screen viewer at that position.
        openViewPhotoScreen(position);
    }

    @Override
    public void deleteImage(int position) {
        //do nothing
    }

    private void openViewPhotoScreen(int selectedPosition) {
        // The viewer gets the tapped position and the event pk and is added on top of the screen's
        // container.
        FragmentViewPhoto fragmentViewPhoto = FragmentViewPhoto.newInstance(selectedPosition, eventPk, true);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.container, fragmentViewPhoto
        );
        // Adding to the back stack makes the back key remove the viewer and return to the event
        // details.
        transaction.addToBackStack(null);
        transaction.commit();
    }
}
