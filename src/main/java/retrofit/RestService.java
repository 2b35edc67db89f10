/*
 * Builds the single Retrofit client that the app's network calls go through. Each wrapper method
 * forwards to the generated RestInterface proxy. Construction reads static state (mContext,
 * wantToCacheData and the SELECTED_SERVER preference) to pick the base URL. When caching is on, it
 * also adds an OkHttp disk cache and two interceptors that rewrite Cache-Control on every
 * response, based on connectivity and updateRequired. getInstance creates the object lazily, but
 * restInterface is static, so changeApiBaseUrl can swap the proxy under every existing instance.
 * Most wrappers enqueue an asynchronous Call with a MyCallback, and the Rx variants return a
 * Single instead.
 */
package retrofit;

import HttpRequest.CheckInternetConnection;

import android.content.Context;

import androidx.annotation.Nullable;

import application.MyApplication;

import com.google.gson.GsonBuilder;
import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

import constants.Constants;

import io.reactivex.Single;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import model.ActivityHistoryModel;
import model.AddNewAddressRequestModel;
import model.AddedAddressesModel;
import model.AddressesModel;
import model.AllRewardsModel;
import model.BulkStepsModel;
import model.CategoryModel;
import model.ChallengesListModel;
import model.ChatTokenModel;
import model.ChatUsersModel;
import model.ConfigureSleepTrackerModel;
import model.ConnectedAppsKeysModel;
import model.ConnectedAppsTokenModel;
import model.CreateEventModel;
import model.DashboardDataModelNew;
import model.DirectoryModel;
import model.EventCheckInModel;
import model.EventDetailModel;
import model.EventEditModel;
import model.EventImageResponse;
import model.EventPhoto;
import model.FacilityByCategoryModel;
import model.FacilityCategoryModel;
import model.FacilityCheckInModel;
import model.ForgotPasswordModel;
import model.LeaderBoardModel;
import model.LoginModel;
import model.Meal;
import model.MealModel;
import model.MealSearchModel;
import model.NotifyModel;
import model.PostalDataModel;
import model.ProfileEditModel;
import model.RSVPModel;
import model.RedeemRewardModel;
import model.RedeemedRewardDetail;
import model.RedeemedRewards;
import model.RewardsModel;
import model.SaveActivityModel;
import model.SleepActivityDataModel;
import model.Steps;
import model.SurveyModel;
import model.SyncModel;
import model.UpcomingRewards;
import model.UpdateEmailModel;
import model.UpdateUserEmailModel;
import model.UploadStepScreenshotModel;
import model.UserStatsLatestModel;
import model.UserStatsModel;
import model.WeightlossCaptureModel;
import model.WeightlossChallengeModel;
import model.WeightlossDashboardDataModel;
import model.WeightlossLeaderboardModel;
import model.WeightlossPerformanceModel;

import okhttp3.Cache;
import okhttp3.CacheControl;
import okhttp3.Interceptor;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;
import retrofit2.http.Part;

import utils.SharedDatabase;

public class RestService {

    /**
     * Supplies the cache directory, the connectivity checks, the preferences and the application
     * object. It is assigned only inside getInstance(Context) while no instance exists yet, so a
     * later call with a different context does not replace it.
     */
    public static Context mContext;
    /**
     * Proxy that every wrapper method calls. It is static and overwritten by both the constructor
     * and changeApiBaseUrl, so whichever ran last decides the base URL and client used by all
     * instances.
     */
    public static RestInterface restInterface;
    /**
     * Singleton returned by getInstance, created on first use. destructRestService clears it so
     * that the next getInstance builds a new client.
     */
    public static RestService restService;

    /**
     * Read only while a client is being built, so changing it afterwards has no effect until the
     * constructor or changeApiBaseUrl runs again.
     */
    public static boolean wantToCacheData;
    /**
     * Unlike wantToCacheData, this value is read inside the interceptors on each request, so a
     * change applies to the next call without rebuilding the client.
     */
    public static int updateRequired; //1 means it will delete all cache and try to get new data and 0 means it will force all users to load data from cache

    /**
     * Assembles the OkHttp client, the Gson converter and the Retrofit proxy, and stores the proxy
     * in the static restInterface. The instance itself carries no fields of its own, so any
     * RestService object reaches the same proxy.
     */
    public RestService() {

        final Cache cache;
        // Connect and read both time out after 60 seconds. A timeout reaches the callback as a
        // failure rather than as a response.
        OkHttpClient.Builder httpClient = new OkHttpClient.Builder().connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS);

        // The cache and its interceptors are added only when caching is requested and a context
        // exists for the cache directory. Otherwise the client has no disk cache at all.
        if (wantToCacheData && mContext != null) {

            File httpCacheDirectory = new File(mContext.getCacheDir(), "cache_file");
            // 500 * 1024 * 1024 is 524,288,000 bytes. It is computed in int arithmetic, stays
            // below Integer.MAX_VALUE (2,147,483,647) and is then widened to long. OkHttp evicts
            // least recently used entries once the directory grows past this size.
            long cacheSize = 500 * 1024 * 1024; // 500 MB cache

            // The variable is final so that the anonymous interceptors below can capture it and
            // call evictAll on it.
            cache = new Cache(httpCacheDirectory, cacheSize);

            httpClient.cache(cache);
            // Application interceptor. OkHttp runs it once per call, even when the answer comes
            // from the cache, and only after the cache has already stored the network response.
            // Its header rewrite therefore changes what the caller sees, not what gets stored.
            httpClient.interceptors().add(new Interceptor() {
                /**
                 * Method responsible for maintaining caching data, if no network available
                 *
                 * @param chain chain point
                 * @return Response
                 * @throws IOException exception
                 */
                @Override
                public Response intercept(Chain chain) throws IOException {
                    Request request = chain.request();
                    // Holds the Cache-Control value that replaces the server's on the returned
                    // response. The branches below set it.
                    String maxSec = null;

                    // A new connectivity check runs on each request, so the branch follows the
                    // network state at the moment of the call rather than when the client was
                    // built.
                    if (new CheckInternetConnection(mContext).isConnectingToInternet()) {
                        // Setting new cache header
                        switch (updateRequired) {
                            // With 0, nothing is evicted, so responses stored earlier stay on disk
                            // and the caller is told they are fresh for a day.
                            case 0:
                                request.newBuilder().cacheControl(CacheControl.FORCE_CACHE).build();
                                // max-age=86400 is 86,400 seconds, that is 60 × 60 × 24, or 24
                                // hours.
                                maxSec = "public, max-age=86400";
                                break;
                            case 1:
                                // With updateRequired set to 1, each call made while online
                                // empties the whole disk cache before the request proceeds, so no
                                // earlier response survives.
                                cache.evictAll(); // Cleaning cache
                                request.newBuilder().cacheControl(CacheControl.FORCE_NETWORK).build();
                                maxSec = "public, max-age=86400";
                                break;
                        }
                    } else {
                        // tell client to use cache
                        request = request.newBuilder().cacheControl(CacheControl.FORCE_CACHE).build();
                        // This value goes onto the response returned to the caller. The request
                        // rebuilt just above carries the forced-cache directive, so when nothing
                        // is cached OkHttp answers with its own 504 response instead of going to
                        // the network.
                        maxSec = "public, only-if-cached, max-age=86400, stale-if-error";

                    }

                    return chain.proceed(request).newBuilder().removeHeader("Pragma")
                            .removeHeader("Cache-Control").header("Cache-Control", maxSec).build();
                }
            });
            // Network interceptor. OkHttp runs it only when a request actually reaches the server,
            // and the response it returns is the one the cache inspects for storage. The header
            // written here therefore makes responses cacheable for 24 hours, whatever the server
            // sent.
            httpClient.networkInterceptors().add(new Interceptor() {
                /**
                 * Method responsible for maintaining caching data, if no network available
                 *
                 * @param chain chain point
                 * @return Response
                 * @throws IOException exception
                 */
                @Override
                public Response intercept(Chain chain) throws IOException {
                    Request request = chain.request();
                    String maxSec = null;

                    // Same per-request connectivity check as in the application interceptor,
                    // repeated for the network leg of the call.
                    if (new CheckInternetConnection(mContext).isConnectingToInternet()) {
                        // Setting new cache header
                        switch (updateRequired) {
                            case 0:
                                request.newBuilder().cacheControl(CacheControl.FORCE_CACHE).build();
                                maxSec = "public, max-age=86400";
                                break;
                            case 1:
                                // This runs in addition to the eviction in the application
                                // interceptor. An online call with updateRequired 1 therefore
                                // clears the cache once before the cache lookup and again just
                                // before reaching the server.
                                cache.evictAll(); // Cleaning cache
                                request.newBuilder().cacheControl(CacheControl.FORCE_NETWORK).build();
                                maxSec = "public, max-age=86400";
                                break;
                        }
                    } else {
                        // tell client to use cache
                        request.newBuilder().cacheControl(CacheControl.FORCE_CACHE).build();
                        maxSec = "public, only-if-cached, max-age=86400, stale-if-error";

                    }

                    // The header written here lands on the network response. OkHttp's cache uses
                    // that header to decide storage and freshness, so public with max-age=86400
                    // makes a stored GET response reusable for a day.
                    return chain.proceed(request).newBuilder().removeHeader("Pragma")
                            .removeHeader("Cache-Control").header("Cache-Control", maxSec).build();
                }
            });
        }


        GsonBuilder builder = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping();

        // A server saved in preferences wins over the application's base URL. The empty default
        // makes a missing preference fall through to the check below.
        String baseUrl = SharedDatabase.getInstance(mContext).getPreferenceValue("SELECTED_SERVER", "");

        // trim makes a preference that holds only whitespace count as empty.
        if (baseUrl.trim().equals("")) {
            if (((MyApplication) mContext.getApplicationContext()).getBaseUrl() == null) {
                // With no saved server and no application base URL, construction stops here
                // without touching restInterface. The field keeps the proxy from an earlier build,
                // or null if none was ever built, and getInstance still stores and returns this
                // instance.
                return;
            }
            baseUrl = ((MyApplication) mContext.getApplicationContext()).getBaseUrl();
        }

        // Retrofit tries converters in the order they were registered. Scalars claims String and
        // primitive or boxed types, so Call<String> endpoints get the raw body text, and every
        // other type falls through to Gson. Retrofit rejects a base URL whose path does not end in
        // '/' with an IllegalArgumentException.
        Retrofit retrofitClient = new Retrofit.Builder()
                .addConverterFactory(ScalarsConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(builder.create()))
                .baseUrl(baseUrl)
                .client(httpClient.build())
                .build();

        // The proxy goes into the static field, so every existing RestService instance starts
        // using this client at once.
        restInterface = retrofitClient.create(RestInterface.class);
    }

    /**
     * Stores url in Constants and in the application, then rebuilds the client and proxy the same
     * way the constructor does; restService itself is left as it is. A non-empty SELECTED_SERVER
     * preference still takes precedence below, so url becomes the Retrofit base URL only when that
     * preference is blank. mContext must already be set through getInstance(Context), because the
     * application cast and the cache directory both use it.
     */
    public static void changeApiBaseUrl(String url) {
        Constants.BASE_URL_OF_SERVICES = url;
        ((MyApplication) mContext.getApplicationContext()).setBaseUrl(url);

        final Cache cache;
        // A fresh builder, so the new client shares no connection pool or Cache object with the
        // client built earlier.
        OkHttpClient.Builder httpClient = new OkHttpClient.Builder().connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS);

        // Opens the same cache_file directory the constructor uses, so entries stored under the
        // old base URL stay on disk and can still be looked up by their full URLs.
        if (wantToCacheData) {

            File httpCacheDirectory = new File(mContext.getCacheDir(), "cache_file");
            long cacheSize = 500 * 1024 * 1024; // 500 MB cache

            cache = new Cache(httpCacheDirectory, cacheSize);

            httpClient.cache(cache);
            // Same rules as the constructor's application interceptor. A change to the caching
            // behaviour has to be made in both places to keep the two clients alike.
            httpClient.interceptors().add(new Interceptor() {
                /**
                 * Method responsible for maintaining caching data, if no network available
                 *
                 * @param chain chain point
                 * @return Response
                 * @throws IOException exception
                 */
                @Override
                public Response intercept(Chain chain) throws IOException {
                    Request request = chain.request();
                    String maxSec = null;

                    // Each request checks connectivity again, as in the constructor's version.
                    if (new CheckInternetConnection(mContext).isConnectingToInternet()) {
                        // Setting new cache header
                        switch (updateRequired) {
                            case 0:
                                request.newBuilder().cacheControl(CacheControl.FORCE_CACHE).build();
                                maxSec = "public, max-age=86400";
                                break;
                            case 1:
                                // Empties the shared cache_file directory, including entries
                                // written by the client the constructor built.
                                cache.evictAll(); // Cleaning cache
                                request.newBuilder().cacheControl(CacheControl.FORCE_NETWORK).build();
                                maxSec = "public, max-age=86400";
                                break;
                        }
                    } else {
                        // tell client to use cache
                        request = request.newBuilder().cacheControl(CacheControl.FORCE_CACHE).build();
                        // Offline value for the caller's response. The forced-cache request above
                        // makes OkHttp answer from disk or with its own 504.
                        maxSec = "public, only-if-cached, max-age=86400, stale-if-error";

                    }

                    return chain.proceed(request).newBuilder().removeHeader("Pragma")
                            .removeHeader("Cache-Control").header("Cache-Control", maxSec).build();
                }
            });
            // Same rules as the constructor's network interceptor. The header written here decides
            // whether responses fetched from the new server get stored.
            httpClient.networkInterceptors().add(new Interceptor() {
                /**
                 * Method responsible for maintaining caching data, if no network available
                 *
                 * @param chain chain point
                 * @return Response
                 * @throws IOException exception
                 */
                @Override
                public Response intercept(Chain chain) throws IOException {
                    Request request = chain.request();
                    String maxSec = null;

                    if (new CheckInternetConnection(mContext).isConnectingToInternet()) {
                        // Setting new cache header
                        switch (updateRequired) {
                            case 0:
                                request.newBuilder().cacheControl(CacheControl.FORCE_CACHE).build();
                                maxSec = "public, max-age=86400";
                                break;
                            case 1:
                                cache.evictAll(); // Cleaning cache
                                request.newBuilder().cacheControl(CacheControl.FORCE_NETWORK).build();
                                maxSec = "public, max-age=86400";
                                break;
                        }
                    } else {
                        // tell client to use cache
                        request.newBuilder().cacheControl(CacheControl.FORCE_CACHE).build();
                        maxSec = "public, only-if-cached, max-age=86400, stale-if-error";

                    }

                    // Replaces the server's Cache-Control on the network response before OkHttp's
                    // cache sees it, so new-server responses are stored for a day as well.
                    return chain.proceed(request).newBuilder().removeHeader("Pragma")
                            .removeHeader("Cache-Control").header("Cache-Control", maxSec).build();
                }
            });
        }


        // Same Gson settings as the constructor, so request bodies serialize the same way after
        // the server changes.
        GsonBuilder builder = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping();

        // Read after url was stored in the application. With an empty preference, the fallback
        // below picks up the url just passed in.
        String baseUrl = SharedDatabase.getInstance(mContext).getPreferenceValue("SELECTED_SERVER", "");

        if (baseUrl.trim().equals("")) {
            if (((MyApplication) mContext.getApplicationContext()).getBaseUrl() == null) {
                return;
            }
            baseUrl = ((MyApplication) mContext.getApplicationContext()).getBaseUrl();
        }

        // This builder registers the same two converters in the same order as the constructor, and
        // the same call adapter.
        Retrofit retrofitClient = new Retrofit.Builder()
                .addConverterFactory(ScalarsConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(builder.create()))
                .baseUrl(baseUrl)
                .client(httpClient.build())
                .build();

        // Replaces the static proxy. Calls already enqueued keep running on the old client, while
        // wrapper calls made after this point go to the new one.
        restInterface = retrofitClient.create(RestInterface.class);
    }

    /**
     * Drops only the singleton reference. restInterface stays usable until the next getInstance
     * builds a fresh client, which reads wantToCacheData, the saved server and the base URL again.
     */
    public static void destructRestService() {
        restService = null;
    }

    /**
     * Returns the existing instance, or builds one with whatever mContext already holds. It never
     * sets mContext, so the first call normally goes through getInstance(Context).
     */
    public static RestService getInstance() {
        if (restService == null) {
            restService = new RestService();
        }
        return restService;
    }

    /**
     * Sets mContext only on first creation. Once an instance exists, ctx is ignored and the cached
     * instance is returned.
     */
    public static RestService getInstance(Context ctx) {
        if (restService == null) {
            mContext = ctx;
            restService = new RestService();
        }
        return restService;
    }

    /**
     * Sends the given form fields through restInterface.login and enqueues the Call. Retrofit runs
     * it on OkHttp's dispatcher thread and, on Android, delivers the result to callback on the
     * main thread. The wrappers below follow this same enqueue pattern.
     */
    public void login(Map<String, String> options, MyCallback<LoginModel> callback) {
        Call<LoginModel> call = restInterface.login(options);
        call.enqueue(callback);
    }

    public void getAllNotifications(String authorization, MyCallback<NotifyModel> callback) {
        // Headers for this request come from MyApplication's shared header map, the source most
        // wrappers below use.
        Call<NotifyModel> call = restInterface.getAllNotifications(MyApplication.getInstance().getHeaderMap());
        call.enqueue(callback);
    }

    public void fetchChallengeList(String authorization, MyCallback<ChallengesListModel> callback) {
        // Passes the authorization string straight to RestInterface instead of the shared header
        // map. getAddresses, deleteAddress, the sleep-data calls and the bulk-step calls do the
        // same, so their credentials depend on what the caller supplies.
        Call<ChallengesListModel> call = restInterface.fetchChallengeList(authorization);
        call.enqueue(callback);
    }

    public void fetchSleepTrackerConfig(String authorization, MyCallback<ConfigureSleepTrackerModel> callback) {
        Call<ConfigureSleepTrackerModel> call = restInterface.fetchSleepTrackerConfig(authorization);
        call.enqueue(callback);
    }

    public Single<ConfigureSleepTrackerModel> fetchSleepTrackerConfigRx(String authorization) {
        // Returns a cold Single. No request is sent until something subscribes, and each
        // subscription sends its own request on the subscribing thread.
        return restInterface.fetchSleepTrackerConfigRx(authorization);
    }

    public void updateSleepTrackerConfig(String authorization, HashMap<String, Object> body, MyCallback<ConfigureSleepTrackerModel> callback) {
        Call<ConfigureSleepTrackerModel> call = restInterface.updateSleepTrackerConfig(authorization, body);
        call.enqueue(callback);
    }


    public void deleteNotification(String authorization, int id, MyCallback<NotifyModel.DeleteNotification> callback) {
        Call<NotifyModel.DeleteNotification> call = restInterface.deleteNotification(MyApplication.getInstance().getHeaderMap(), id);
        call.enqueue(callback);
    }

    public void markNotificationRead(String authorization, int id, MyCallback<NotifyModel.ReadNotification> callback) {
        Call<NotifyModel.ReadNotification> call = restInterface.markNotificationRead(MyApplication.getInstance().getHeaderMap(), id);
        call.enqueue(callback);
    }

    public void getLeaderBoardRank(String authorization, MyCallback<String> callback) {
        // MyCallback<String> receives the raw response text here, because the Scalars converter,
        // registered first, claims String before Gson can.
        Call<String> call = restInterface.getLeaderBoardRank(MyApplication.getInstance().getHeaderMap());
        call.enqueue(callback);
    }

    public void getUserStatsLatest(String authorization, MyCallback<UserStatsLatestModel> callback) {
        Call<UserStatsLatestModel> call = restInterface.getUserStatsLatest(MyApplication.getInstance().getHeaderMap());
        call.enqueue(callback);
    }

    public void getUserStats(String authorization, MyCallback<UserStatsModel> callback) {
        Call<UserStatsModel> call = restInterface.getUserStats(MyApplication.getInstance().getHeaderMap());
        call.enqueue(callback);
    }

    public void getDirectoryList(String authorization, int directoryPk, MyCallback<DirectoryModel> callback) {

        Call<DirectoryModel> call = restInterface.getDirectoryList(MyApplication.getInstance().getHeaderMap(), directoryPk);
        call.enqueue(callback);
    }

    public void getLeaderboard(String authorization, MyCallback<LeaderBoardModel> callback) {
        Call<LeaderBoardModel> call = restInterface.getLeaderboard(MyApplication.getInstance().getHeaderMap());
        call.enqueue(callback);
    }

    public void getDashboardData(String authorization, Map<String, String> params, MyCallback<DashboardDataModelNew> callback) {
        Call<DashboardDataModelNew> call = restInterface.getDashboardData(MyApplication.getInstance().getHeaderMap(), params);
        call.enqueue(callback);
    }

    public Single<DashboardDataModelNew> getDashboardDataRx(String authorization, Map<String, String> params) {
        // Rx counterpart of getDashboardData. It sends the same request built from the same header
        // map and params, but delivers the result through subscription instead of a callback.
        return restInterface.getDashboardDataRx(MyApplication.getInstance().getHeaderMap(), params);
    }

    public void getNewDashboardData(String authorization, Map<String, String> params, MyCallback<String> callback) {
        // Same parameters as getDashboardData, but the String result leaves the JSON unparsed for
        // the caller.
        Call<String> call = restInterface.getNewDashboardData(MyApplication.getInstance().getHeaderMap(), params);
        call.enqueue(callback);
    }

    public void getLeaderBoardMyRank(String authorization, MyCallback<LeaderBoardModel> callback) {
        Call<LeaderBoardModel> call = restInterface.getLeaderBoardMyRank(MyApplication.getInstance().getHeaderMap());
        call.enqueue(callback);
    }

    public void doFacilityCheckIn(String authorization, Map<String, String> params, MyCallback<FacilityCheckInModel> callback) {
        Call<FacilityCheckInModel> call = restInterface.doFacilityCheckIn(MyApplication.getInstance().getHeaderMap(), params);
        call.enqueue(callback);
    }


    public void getFacilityNearBy(String authorization, Map<String, Object> params, MyCallback<FacilityByCategoryModel> callback) {
        Call<FacilityByCategoryModel> call = restInterface.getFacilityNearBy(MyApplication.getInstance().getHeaderMap(), params);
        call.enqueue(callback);
    }


    public void getFacilityByCategory(String authorization, Map<String, String> params, MyCallback<FacilityByCategoryModel> callback) {
        Call<FacilityByCategoryModel> call = restInterface.getFacilityByCategory(MyApplication.getInstance().getHeaderMap(), params);
        call.enqueue(callback);
    }

    public void getAllFacilities(String authorization, String url, MyCallback<FacilityByCategoryModel> callback) {
        // url goes to RestInterface unchanged. How it combines with the base URL depends on that
        // interface's annotations.
        Call<FacilityByCategoryModel> call = restInterface.getAllFacilities(MyApplication.getInstance().getHeaderMap(), url);
        call.enqueue(callback);
    }


    public void getIndividualProfileData(String authorization, int userId, MyCallback<ProfileEditModel> callback) {
        Call<ProfileEditModel> call = restInterface.getIndividualProfileData(MyApplication.getInstance().getHeaderMap(), userId);
        call.enqueue(callback);
    }


    public void logMeal(String authorization, Meal meal, MyCallback<ResponseBody> callback) {
        // The callback gets the body as a ResponseBody, which Retrofit passes on without running
        // Gson.
        Call<ResponseBody> call = restInterface.logMeal(MyApplication.getInstance().getHeaderMap(), meal);
        call.enqueue(callback);
    }

    public void searchMeal(String authorization, Map<String, String> params, MyCallback<MealSearchModel> callback) {
        Call<MealSearchModel> call = restInterface.searchMeals(MyApplication.getInstance().getHeaderMap(), params);
        call.enqueue(callback);
    }

    public void getRewards(String authorization, HashMap<String, String> params, MyCallback<RewardsModel> callback) {
        Call<RewardsModel> call = restInterface.getRewards(MyApplication.getInstance().getHeaderMap(), params);
        call.enqueue(callback);
    }

    public void getUpcomingRewards(HashMap<String, String> params, MyCallback<List<UpcomingRewards>> callback) {
        // The List<UpcomingRewards> result type means Gson expects a JSON array at the top level
        // of the response.
        Call<List<UpcomingRewards>> call = restInterface.getUpcomingRewards(MyApplication.getInstance().getHeaderMap(), params);
        call.enqueue(callback);
    }

    public void getAllRewards(String authorization, String nextPageUrl, HashMap<String, String> params, MyCallback<AllRewardsModel> callback) {
        // Both nextPageUrl and params are forwarded, so a caller can request a specific page and
        // still add filters.
        Call<AllRewardsModel> call = restInterface.getAllRewards(MyApplication.getInstance().getHeaderMap(), nextPageUrl, params);
        call.enqueue(callback);
    }

    public void rewardDetail(String authorization, String rewardPk, HashMap<String, String> params, MyCallback<String> callback) {
        Call<String> call = restInterface.rewardDetail(MyApplication.getInstance().getHeaderMap(), rewardPk, params);
        call.enqueue(callback);
    }

    /**
     * pk is forwarded unchanged as the request's identifier argument.
     */
    public void getRedeemedRewardDetails(int pk, MyCallback<RedeemedRewardDetail> callback) {
        Call<RedeemedRewardDetail> call = restInterface.getRedeemedRewardDetails(MyApplication.getInstance().getHeaderMap(), pk);
        call.enqueue(callback);
    }

    public void getRedeemedRewards(String authorization, MyCallback<RedeemedRewards> callback) {
        Call<RedeemedRewards> call = restInterface.getRedeemedRewards(authorization);
        call.enqueue(callback);
    }

    public void redeemReward(String authorization, Map<String, String> params, MyCallback<RedeemRewardModel> callback) {
        Call<RedeemRewardModel> call = restInterface.redeemReward(MyApplication.getInstance().getHeaderMap(), params);
        call.enqueue(callback);
    }

    public void getFavoriteMeals(String authorization, MyCallback<List<MealModel>> callback) {
        // As with upcoming rewards, the List result type needs a top-level JSON array.
        Call<List<MealModel>> call = restInterface.getFavoriteMeals(MyApplication.getInstance().getHeaderMap());
        call.enqueue(callback);
    }

    public void getProfileData(String authorization, MyCallback<ProfileEditModel> callback) {
        Call<ProfileEditModel> call = restInterface.getProfileData(MyApplication.getInstance().getHeaderMap());
        call.enqueue(callback);
    }

    public void getEventsCategory(String authorization, MyCallback<List<CategoryModel>> callback) {
        Call<List<CategoryModel>> call = restInterface.getEventsCategory(MyApplication.getInstance().getHeaderMap());
        call.enqueue(callback);
    }

    public void getAllEvents(String authorization, String categoryId, MyCallback<EventDetailModel> callback) {
        Call<EventDetailModel> call = restInterface.getAllEvents(MyApplication.getInstance().getHeaderMap(), categoryId);
        call.enqueue(callback);
    }

    public void createEvent(String file, @Part MultipartBody.Part avatarFile, Map<String, RequestBody> body, MyCallback<CreateEventModel> callback) {
        // Multipart upload. avatarFile is a single file part, and body maps form field names to
        // their RequestBody parts.
        Call<CreateEventModel> call = restInterface.createEvent(MyApplication.getInstance().getHeaderMap(), avatarFile, body);
        call.enqueue(callback);
    }

    public void doRSVP(String authorization, String rsvpId, MyCallback<RSVPModel> callback) {
        Call<RSVPModel> call = restInterface.doRSVP(MyApplication.getInstance().getHeaderMap(), rsvpId);
        call.enqueue(callback);
    }

    public void deleteRSVP(String authorization, String rsvpId, MyCallback<Void> callback) {
        // With a Void result, Retrofit discards the response body, so only the status code and
        // headers reach callback.
        Call<Void> call = restInterface.deleteRSVP(MyApplication.getInstance().getHeaderMap(), rsvpId);
        call.enqueue(callback);
    }

    public void deleteEvent(String authorization, int eventPk, MyCallback<Void> callback) {
        Call<Void> call = restInterface.deleteEvent(MyApplication.getInstance().getHeaderMap(), eventPk);
        call.enqueue(callback);
    }

    /**
     * Argument order differs from most wrappers: callback comes second, before id, body and file.
     */
    public void editEventWithImage(String authorization, MyCallback<EventEditModel> callback, int id, HashMap<String, RequestBody> body, @Part MultipartBody.Part file) {
        Call<EventEditModel> call = restInterface.editEventWithImage(MyApplication.getInstance().getHeaderMap(), id, body, file);
        call.enqueue(callback);
    }

    public void editEvent(String authorization, MyCallback<EventEditModel> callback, int id, HashMap<String, RequestBody> body) {
        // Variant without an image. body carries only the text fields as multipart parts.
        Call<EventEditModel> call = restInterface.editEvent(MyApplication.getInstance().getHeaderMap(), id, body);
        call.enqueue(callback);
    }

    public void getAddresses(String authorization, MyCallback<AddressesModel> callback) {

        Call<AddressesModel> call = restInterface.getAddresses(authorization);
        call.enqueue(callback);
    }

    public void fetchAddressFromPostalCode(String authorization, String postalCode, MyCallback<PostalDataModel> callback) {
        Call<PostalDataModel> call = restInterface.fetchAddressFromPostalCode(authorization, postalCode);
        call.enqueue(callback);
    }

    public void connectedAppsToken(String authorization, MyCallback<ConnectedAppsTokenModel> callback) {
        Call<ConnectedAppsTokenModel> call = restInterface.connectedAppsToken(MyApplication.getInstance().getHeaderMap());
        call.enqueue(callback);
    }

    public void changePassword(Map<String, String> params, HashMap<String, String> header, MyCallback<ResponseBody> callback) {
        // Headers come from the caller rather than the shared map. The request carries exactly the
        // headers passed in, and RestInterface takes header first, then params.
        Call<ResponseBody> call = restInterface.changePassword(header, params);
        call.enqueue(callback);
    }

    public void getEventCategory(String token, MyCallback<String> callback) {
        Call<String> call = restInterface.getEventCategory(token);
        call.enqueue(callback);
    }

    public void getLeadingTeam(String authorization, MyCallback<ResponseBody> callback) {
        Call<ResponseBody> call = restInterface.getLeadingTeam(MyApplication.getInstance().getHeaderMap());
        call.enqueue(callback);
    }

    public void changeProfileVisibility(String authorization, MyCallback<ResponseBody> callback, boolean profileVisibility) {
        Call<ResponseBody> call = restInterface.changeProfileVisibility(MyApplication.getInstance().getHeaderMap(), profileVisibility);
        call.enqueue(callback);
    }

    /**
     * Headers are taken from headers as given by the caller.
     */
    public void updatePassword(Map<String, String> params, HashMap<String, String> headers, MyCallback<ResponseBody> callback) {
        Call<ResponseBody> call = restInterface.updatePassword(headers, params);
        call.enqueue(callback);
    }

    public void activityHistory(String authorization, Map<String, String> params, MyCallback<ActivityHistoryModel> callback) {
        Call<ActivityHistoryModel> call = restInterface.activityHistory(MyApplication.getInstance().getHeaderMap(), params);
        call.enqueue(callback);
    }

    public void deleteAddress(String authorization, String id, MyCallback<Void> callback) {
        Call<Void> call = restInterface.deleteAddress(authorization, id);
        call.enqueue(callback);
    }

    public void getWeightlossChallengeData(String authorization, MyCallback<WeightlossChallengeModel> callback) {
        Call<WeightlossChallengeModel> call = restInterface.getWeightlossChallengeData(MyApplication.getInstance().getHeaderMap());
        call.enqueue(callback);
    }


    public void getWeightlossDashboardData(String authorization, MyCallback<WeightlossDashboardDataModel> callback) {
        Call<WeightlossDashboardDataModel> call = restInterface.getWeightlossDashboardData(MyApplication.getInstance().getHeaderMap());
        call.enqueue(callback);
    }

    public void getWeightlossProgressData(String authorization, MyCallback<WeightlossPerformanceModel> callback) {
        Call<WeightlossPerformanceModel> call = restInterface.getWeightlossProgressData(MyApplication.getInstance().getHeaderMap());
        call.enqueue(callback);
    }

    public void getWeightlossLeaderboardDataByPercentage(String authorization, MyCallback<WeightlossLeaderboardModel> callback) {
        Call<WeightlossLeaderboardModel> call = restInterface.getWeightlossLeaderboardDataByPercentage(MyApplication.getInstance().getHeaderMap());
        call.enqueue(callback);
    }

    public void getWeightlossLeaderboardDataByRank(String authorization, MyCallback<WeightlossLeaderboardModel> callback) {
        Call<WeightlossLeaderboardModel> call = restInterface.getWeightlossLeaderboardDataByRank(MyApplication.getInstance().getHeaderMap());
        call.enqueue(callback);
    }

    public void postCaptureWeightHeight(String authorization, Map<String, String> params, MyCallback<WeightlossCaptureModel> callback) {
        Call<WeightlossCaptureModel> call = restInterface.postCaptureWeightHeight(MyApplication.getInstance().getHeaderMap(), params);
        call.enqueue(callback);
    }

    public void getCategories(String authorization, MyCallback<FacilityCategoryModel> callback) {
        Call<FacilityCategoryModel> call = restInterface.getCategories(MyApplication.getInstance().getHeaderMap());
        call.enqueue(callback);
    }

    public void updateRewards(String authorization, MyCallback<String> callback) {
        Call<String> call = restInterface.updateRewards(MyApplication.getInstance().getHeaderMap());
        call.enqueue(callback);
    }

    public void updateFacilities(String authorization, MyCallback<String> callback) {
        Call<String> call = restInterface.updateFacilities(authorization);
        call.enqueue(callback);
    }

    public void updateDefaultEmail(String authorization, HashMap<String, String> params, MyCallback<UpdateEmailModel> callback) {
        Call<UpdateEmailModel> call = restInterface.updateDefaultEmail(authorization, params);
        call.enqueue(callback);
    }

    public void updateUserEmail(HashMap<String, String> params, int userID, HashMap<String, String> headers, MyCallback<UpdateUserEmailModel> callback) {
        // Caller-supplied headers again. userID identifies the account, and params carries the new
        // email fields.
        Call<UpdateUserEmailModel> call = restInterface.updateUserEmail(headers, userID, params);
        call.enqueue(callback);
    }

    public void editProfile(HashMap<String, RequestBody> body, MyCallback<ProfileEditModel> callback) {
        Call<ProfileEditModel> call = restInterface.editProfile(MyApplication.getInstance().getHeaderMap(), body);
        call.enqueue(callback);
    }

    public void editProfileWithImage(String authorization, HashMap<String, RequestBody> body, @Part MultipartBody.Part file, MyCallback<ProfileEditModel> callback) {
        Call<ProfileEditModel> call = restInterface.editProfileWithImage(MyApplication.getInstance().getHeaderMap(), body, file);
        call.enqueue(callback);
    }

    public void launchSurvey(String authorization, String url, MyCallback<SurveyModel> callback) {
        Call<SurveyModel> call = restInterface.launchSurvey(MyApplication.getInstance().getHeaderMap(), url);
        call.enqueue(callback);
    }

    public void getEventGallery(String nextPageUrl, MyCallback<EventPhoto> callback) {
        // Overload chosen by the argument's static type: a String selects this page-URL form and a
        // HashMap selects the params form below. A bare null argument matches both and does not
        // compile.
        Call<EventPhoto> call = restInterface.callEventGalleryApi(MyApplication.getInstance().getHeaderMap(), nextPageUrl);
        call.enqueue(callback);
    }

    public void getEventGallery(HashMap params, MyCallback<EventPhoto> callback) {
        Call<EventPhoto> call = restInterface.callEventGalleryApi(MyApplication.getInstance().getHeaderMap(), params);
        call.enqueue(callback);
    }

    public void saveEventImage(int id, @Part MultipartBody.Part avatarFile, Map<String, RequestBody> body, MyCallback<EventImageResponse> callback) {
        Call<EventImageResponse> call = restInterface.saveEventImage(MyApplication.getInstance().getHeaderMap(), id, avatarFile, body);
        call.enqueue(callback);
    }

    public void deleteEventImage(int id, HashMap params, MyCallback<String> callback) {
        Call<String> call = restInterface.deleteEventImage(MyApplication.getInstance().getHeaderMap(), id, params);
        call.enqueue(callback);
    }

    public void updateCaption(int id, HashMap<String, String> body, MyCallback<String> callback) {
        Call<String> call = restInterface.updateCaption(MyApplication.getInstance().getHeaderMap(), id, body);
        call.enqueue(callback);
    }

    public void getEventPhotos(String nextPageUrl, MyCallback<EventPhoto> callback) {
        Call<EventPhoto> call = restInterface.eventPhotos(MyApplication.getInstance().getHeaderMap(), nextPageUrl);
        call.enqueue(callback);

    }

    public void getEventPhotos(HashMap<String, Integer> params, MyCallback<EventPhoto> callback) {
        Call<EventPhoto> call = restInterface.eventPhotos(MyApplication.getInstance().getHeaderMap(), params);
        call.enqueue(callback);

    }

    public void forgotPassword(String email, String dob, MyCallback<ForgotPasswordModel> callback) {
        // The request receives GlobalVariables.RECOVER_PASSWORD and email.
        Call<ForgotPasswordModel> call = restInterface.forgotPassword(GlobalVariables.RECOVER_PASSWORD, email);
        call.enqueue(callback);
    }

    public void eventCheckIn(String token, Map<String, String> params, MyCallback<EventCheckInModel> callback) {
        Call<EventCheckInModel> call = restInterface.eventCheckIn(MyApplication.getInstance().getHeaderMap(), params);
        call.enqueue(callback);


    }

    public void postAccessTokenAPI(String token, Map<String, Object> params, MyCallback<ResponseBody> callback) {
        Call<ResponseBody> call = restInterface.postAccessTokenApi(MyApplication.getInstance().getHeaderMap(), params);
        call.enqueue(callback);

    }

    public void getConnectedAppsKeys(String token, MyCallback<ConnectedAppsKeysModel> callback) {
        Call<ConnectedAppsKeysModel> call = restInterface.getConnectedAppsKeys(MyApplication.getInstance().getHeaderMap());
        call.enqueue(callback);

    }


    public void saveActivity(String token, Map<String, String> params, MyCallback<SaveActivityModel> callback) {
        Call<SaveActivityModel> call = restInterface.saveActivity(MyApplication.getInstance().getHeaderMap(), params);
        call.enqueue(callback);
    }

    public void addUserStats(String token, Map<String, String> params, MyCallback<UserStatsModel> callback) {
        Call<UserStatsModel> call = restInterface.addUserStats(MyApplication.getInstance().getHeaderMap(), params);
        call.enqueue(callback);
    }

    public void getChatEnabledUsersList(String token, HashMap<String, Integer> params, MyCallback<ChatUsersModel> callback) {
        Call<ChatUsersModel> call = restInterface.chatEnabledUsersList(MyApplication.getInstance().getHeaderMap(), params);
        call.enqueue(callback);
    }

    public void getChatToken(String token, MyCallback<ChatTokenModel> callback) {
        Call<ChatTokenModel> call = restInterface.getChatToken(token);
        call.enqueue(callback);
    }

    public void addNewAddress(String token, AddNewAddressRequestModel params, MyCallback<AddedAddressesModel> callback) {
        Call<AddedAddressesModel> call = restInterface.addNewAddress(token, params);
        call.enqueue(callback);
    }

    public void sendShealthSteps(String token, Map<String, String> params, MyCallback<ResponseBody> callback) {
        Call<ResponseBody> call = restInterface.sendSHealthSteps(MyApplication.getInstance().getHeaderMap(), params);
        call.enqueue(callback);
    }

    /*
     * it will add new steps on user account in the form of manual steps entry
     */
    public void postFakeSteps(String token, Steps steps, MyCallback<ResponseBody> callback) {
        // The Gson converter serializes steps, so its fields go out as pretty-printed JSON.
        Call<ResponseBody> call = restInterface.postFakeSteps(MyApplication.getInstance().getHeaderMap(), steps);
        call.enqueue(callback);
    }

    /*
     * it will add new steps on user account in the form of manual steps entry
     */
    public Single<String> postFakeStepsRx(String token, Steps steps) {
        // The Single<String> result type makes the Scalars converter hand back the raw response
        // text.
        return restInterface.postFakeStepsRx(MyApplication.getInstance().getHeaderMap(), steps);
    }

    /*
     * it will add new steps on user account in the form of bulk steps entry
     */
    public void postBulkSteps(String token, Steps steps, MyCallback<String> callback) {
        // The bulk variant takes the token directly, unlike postFakeSteps, which uses the shared
        // header map.
        Call<String> call = restInterface.postBulkSteps(token, steps);
        call.enqueue(callback);
    }

    public Single<String> postBulkStepsRx(String token, Steps steps) {
        return restInterface.postBulkStepsRx(token, steps);
    }

    public void sendSleepData(String token, SleepActivityDataModel model, MyCallback<ResponseBody> callback) {
        Call<ResponseBody> call = restInterface.sendSleepData(token, model);
        call.enqueue(callback);
    }

    public Single<String> sendSleepDataRx(String token, SleepActivityDataModel model) {
        return restInterface.sendSleepDataRx(token, model);
    }

    public void sendSteps(String token, Map<String, Object> params, MyCallback<ResponseBody> callback) {
        Call<ResponseBody> call = restInterface.sendSteps(MyApplication.getInstance().getHeaderMap(), params);
        // Exceptions thrown synchronously by enqueue are printed and swallowed, and callback is
        // then never invoked. Network and HTTP errors still arrive through callback.
        try {
            call.enqueue(callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Logs are only sent when a URL is present
    public void sendLogs(@Nullable String url, String token, RequestBody body, MyCallback<Void> callback) {
        // For a null or empty URL nothing is sent and the callback is never called.
        if (url != null && !url.equals("")) {
            Call<Void> call = restInterface.sendLogs(url, token, body);
            try {
                call.enqueue(callback);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    public void sendShealthBulkSteps(String token, Map<String, HashMap<String, String>> params, MyCallback<BulkStepsModel> callback) {
        // params is a map of maps, with one inner map of string fields per outer key.
        Call<BulkStepsModel> call = restInterface.sendShealthBulkSteps(MyApplication.getInstance().getHeaderMap(), params);
        call.enqueue(callback);
    }

    public void postScreenshot(String token, Map<String, RequestBody> options, MultipartBody.Part file, MyCallback<UploadStepScreenshotModel> callback) {
        // Multipart upload with the token passed directly. options holds the text parts and file
        // holds the screenshot part.
        Call<UploadStepScreenshotModel> call = restInterface.postScreenshot(token, options, file);
        call.enqueue(callback);
    }

    public void syncTracker(String token, MyCallback<SyncModel> callback) {
        Call<SyncModel> call = restInterface.syncTracker(MyApplication.getInstance().getHeaderMap());
        call.enqueue(callback);
    }

    public void deleteServiceAPI(String token, String serviceType, MyCallback<Void> callback) {
        // serviceType is forwarded unchanged to the delete call.
        Call<Void> call = restInterface.deleteServiceAPI(MyApplication.getInstance().getHeaderMap(), serviceType);
        call.enqueue(callback);
    }
}
