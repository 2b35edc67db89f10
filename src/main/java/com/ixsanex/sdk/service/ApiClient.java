/*
 * Builds a JSON body for each endpoint from three small helpers, sends it through one shared
 * OkHttp client and posts the outcome back to the main looper. login and logout wrap the caller's
 * callback so that SessionStore is updated before the reply is passed on. The base URL is read
 * from IxsanexManager on every post, so it must be set before any request is made.
 */
package com.ixsanex.sdk.service;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.ixsanex.sdk.IxsanexManager;
import com.ixsanex.sdk.callback.BaseCallback;
import com.ixsanex.sdk.internalmodel.UserWeightData;
import com.ixsanex.sdk.model.AuthData;
import com.ixsanex.sdk.model.DailyActivity;
import com.ixsanex.sdk.model.ErrorInfo;
import com.ixsanex.sdk.model.GeneralResponse;
import com.ixsanex.sdk.utils.JsonUtils;
import com.ixsanex.sdk.utils.SessionStore;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Talks to the band cloud. Every request is a JSON POST to {base URL}/{name}; the reply is a
 * GeneralResponse. Requests made for the user carry the session in the "session" field. Results
 * are delivered on the main thread: a network failure as onRequestFailed, anything else as
 * onRequestSuccess, with null when no readable reply came back.
 */
public class ApiClient {
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * Created lazily under the class lock in getInstance, so one client, handler and Gson serve
     * the whole SDK.
     */
    private static ApiClient instance;

    private final OkHttpClient httpClient = new OkHttpClient();
    /**
     * Bound to the main looper, so callbacks run on the UI thread although OkHttp reports on its
     * own worker threads.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Gson gson = new Gson();

    public static synchronized ApiClient getInstance() {
        if (instance == null) {
            instance = new ApiClient();
        }
        return instance;
    }

    /**
     * Sends the credentials plus the production flag as a JSON boolean; the settings come back in
     * the reply's developerSettings field.
     */
    public void requestDeveloperSettings(AuthData authData, boolean production, BaseCallback callback) {
        JsonObject body = credentials(authData);
        body.addProperty("production", production);
        post("DeveloperSettings", body, callback);
    }

    /**
     * Exchanges the login page's code for a session, which is kept on success.
     */
    public void login(AuthData authData, String code, final BaseCallback callback) {
        JsonObject body = credentials(authData);
        body.addProperty("code", code);
        post("Login", body, new BaseCallback() {
            @Override
            public void onRequestFailed(ErrorInfo errorInfo) {
                callback.onRequestFailed(errorInfo);
            }

            @Override
            public void onRequestSuccess(GeneralResponse response) {
                // After the null check the status and code are present, because post passes on
                // nothing else; only code 0 stores the new session.
                if (response != null && response.getStatus().getCode().equals(0)) {
                    SessionStore.getInstance().setSession(response.getSession());
                }
                // The caller runs after the store, so it can already read the new session from
                // SessionStore.
                callback.onRequestSuccess(response);
            }
        });
    }

    /**
     * Ends the session at the server and, on success, forgets it here.
     */
    public void logout(String session, final BaseCallback callback) {
        post("Logout", session(session), new BaseCallback() {
            @Override
            public void onRequestFailed(ErrorInfo errorInfo) {
                callback.onRequestFailed(errorInfo);
            }

            @Override
            public void onRequestSuccess(GeneralResponse response) {
                if (response != null && response.getStatus().getCode().equals(0)) {
                    // Storing null removes the key, so getSession returns null afterwards.
                    SessionStore.getInstance().setSession(null);
                }
                callback.onRequestSuccess(response);
            }
        });
    }

    public void checkAuthorization(String session, BaseCallback callback) {
        post("CheckAuthorization", session(session), callback);
    }

    public void getDevices(String session, IxsanexManager.IxsanexDeviceType deviceType, BaseCallback callback) {
        JsonObject body = session(session);
        // Sent as the enum constant's name, so renaming a constant changes what the server
        // receives.
        body.addProperty("deviceType", deviceType.name());
        post("Devices", body, callback);
    }

    public void getActivityHistory(String session, String startDate, String endDate, BaseCallback callback) {
        post("ActivityHistory", range(session, startDate, endDate), callback);
    }

    public void saveActivityHistory(String session, String startDate, String endDate, List<DailyActivity> activities, BaseCallback callback) {
        JsonObject body = range(session, startDate, endDate);
        // Gson serialises each DailyActivity field by field, including the token that has only a
        // setter.
        body.add("fitnessDataSyncs", gson.toJsonTree(activities));
        post("SaveActivityHistory", body, callback);
    }

    public void getWeightHistory(String session, String startDate, String endDate, BaseCallback callback) {
        post("WeightHistory", range(session, startDate, endDate), callback);
    }

    public void saveWeightHistory(String session, String startDate, String endDate, List<UserWeightData> weights, BaseCallback callback) {
        JsonObject body = range(session, startDate, endDate);
        // Each UserWeightData is turned into JSON field by field under the key the server reads.
        body.add("physicalHistories", gson.toJsonTree(weights));
        post("SaveWeightHistory", body, callback);
    }

    public void getSleepDuration(String session, String startDate, String endDate, BaseCallback callback) {
        post("SleepDuration", range(session, startDate, endDate), callback);
    }

    private JsonObject credentials(AuthData authData) {
        JsonObject body = new JsonObject();
        body.addProperty("clientID", authData.getClientID());
        body.addProperty("clientSecret", authData.getClientSecret());
        return body;
    }

    private JsonObject session(String session) {
        JsonObject body = new JsonObject();
        body.addProperty("session", session);
        return body;
    }

    /**
     * Every history request shares this shape: the session plus startDate and endDate, passed
     * through as the strings given.
     */
    private JsonObject range(String session, String startDate, String endDate) {
        JsonObject body = session(session);
        body.addProperty("startDate", startDate);
        body.addProperty("endDate", endDate);
        return body;
    }

    private void post(String name, JsonObject body, final BaseCallback callback) {
        // Read on every call, so a change of server takes effect with the next request.
        String baseUrl = IxsanexManager.getInstance().getServerUrlAPI();
        Request request = new Request.Builder()
                .url(baseUrl + "/" + name)
                .post(RequestBody.create(JSON, body.toString()))
                .build();
        // enqueue runs the call on OkHttp's dispatcher threads and returns at once.
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Every IOException, timeouts included, is reported as code 100 whatever
                        // its cause.
                        callback.onRequestFailed(new ErrorInfo("100", "No Internet Connection"));
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) {
                GeneralResponse parsed = null;
                try {
                    // A non-2xx status leaves parsed null, so an HTTP error reaches the caller as
                    // onRequestSuccess(null), not onRequestFailed.
                    if (response.isSuccessful()) {
                        // body().string() reads the whole body into memory and may throw
                        // IOException.
                        parsed = JsonUtils.getInstance().fromJson(response.body().string(), GeneralResponse.class);
                    }
                } catch (IOException | JsonParseException e) {
                    parsed = null;
                } finally {
                    // Closing in finally frees the connection on every path, including non-2xx
                    // replies whose body is never read.
                    response.close();
                }
                // A reply without a status is no answer to the request.
                final GeneralResponse result = parsed != null && parsed.getStatus() != null && parsed.getStatus().getCode() != null ? parsed : null;
                // Parsing stays on the worker thread; only the finished result crosses to the main
                // thread.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onRequestSuccess(result);
                    }
                });
            }
        });
    }
}
