/*
 * Declares the app's HTTP API as a Retrofit service interface. Retrofit generates the
 * implementation, and each method turns its arguments into one request against the Retrofit
 * instance's base URL, or against the URL passed in where a parameter carries @Url. A Call is
 * one-shot: the caller runs it with execute or enqueue, and must clone it to send the request
 * again. A Single needs an RxJava 2 call adapter on the Retrofit instance. Each call site supplies
 * its own credentials, either as one Authorization string or as a header map, and nothing is
 * stored here.
 */
package retrofit;

import androidx.annotation.NonNull;

import io.reactivex.Single;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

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

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.HeaderMap;
import retrofit2.http.Multipart;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

/**
 * Several methods share a path and verb and differ only in how the reply is decoded. Changing an
 * annotation here therefore changes the wire request for every caller of that method.
 */
public interface RestInterface {

    /**
     * Each map entry becomes one field of an application/x-www-form-urlencoded body. Retrofit
     * throws IllegalArgumentException while building the request if the map holds a null key or a
     * null value. No Authorization header is sent.
     */
    @FormUrlEncoded
    @POST("api-token-auth/")
    @NonNull
    Call<LoginModel> login(@FieldMap Map<String, String> param);


    /**
     * The body comes back as raw text, so the caller does the parsing. A null token makes Retrofit
     * leave the Authorization header out rather than fail.
     */
    @GET("facilities/last_updated/")
    @NonNull
    Call<String> updateFacilities(@Header("Authorization") String token);


    /**
     * The int is written into the path in decimal form, so userPk 42 requests users/42/. Each
     * header map entry is added as its own request header.
     */
    @FormUrlEncoded
    @PUT("users/{user_pk}/")
    @NonNull
    Call<UpdateUserEmailModel> updateUserEmail(@HeaderMap Map<String, String> token, @Path("user_pk") int userPk, @FieldMap Map<String, String> param);

    /**
     * Unlike updateFacilities, this takes a header map, so the caller must put the Authorization
     * entry into the map itself.
     */
    @GET("rewards/last_updated/")
    @NonNull
    Call<String> updateRewards(@HeaderMap Map<String, String> token);

    @GET("category/")
    @NonNull
    Call<FacilityCategoryModel> getCategories(@HeaderMap Map<String, String> token);

    @GET("notifications/")
    @NonNull
    Call<NotifyModel> getAllNotifications(@HeaderMap Map<String, String> token);

    /**
     * The whole address comes from url. Retrofit resolves a relative value against the base URL
     * and uses an absolute one unchanged.
     */
    @GET
    @NonNull
    Call<FacilityByCategoryModel> getAllFacilities(@HeaderMap Map<String, String> token, @Url String url);


    @GET("directory_listings/{pk}/")
    @NonNull
    Call<DirectoryModel> getDirectoryList(@HeaderMap Map<String, String> token, @Path("pk") int pk);


    @GET("users/{pk}/")
    @NonNull
    Call<ProfileEditModel> getIndividualProfileData(@HeaderMap Map<String, String> token, @Path("pk") int pk);

    @GET("services/")
    @NonNull
    Call<ConnectedAppsTokenModel> connectedAppsToken(@HeaderMap Map<String, String> token);

    @GET("services/keys/")
    @NonNull
    Call<ConnectedAppsKeysModel> getConnectedAppsKeys(@HeaderMap Map<String, String> token);
    /**
     * A PUT with no body parameter, so Retrofit sends an empty request body. The pk only fills the
     * path.
     */
    @PUT("notifications/{pk}/mark_read/")
    @NonNull
    Call<NotifyModel.ReadNotification> markNotificationRead(@HeaderMap Map<String, String> token, @Path("pk") int pk);

    @DELETE("notifications/{pk}/")
    @NonNull
    Call<NotifyModel.DeleteNotification> deleteNotification(@HeaderMap Map<String, String> token, @Path("pk") int pk);


    /**
     * The Steps object is serialized by the Retrofit instance's converter, and the reply is read
     * as a String.
     */
    @POST("steps-bulk/")
    Call<String> postBulkSteps(@Header("Authorization") String token, @Body Steps stepsModel);

    /**
     * Sends the same request as postBulkSteps. Nothing goes out until subscription, and each new
     * subscription sends the request again.
     */
    @POST("steps-bulk/")
    Single<String> postBulkStepsRx(@Header("Authorization") String token, @Body Steps stepsModel);

    /**
     * The reply is a raw ResponseBody, which the caller must close after reading.
     */
    @POST("activities/bulk/")
    Call<ResponseBody> sendSleepData(@Header("Authorization") String token, @Body SleepActivityDataModel sleepData);

    @POST("activities/bulk/")
    Single<String> sendSleepDataRx(@Header("Authorization") String token, @Body SleepActivityDataModel sleepData);

    /**
     * Same Steps body as postBulkSteps, sent to the correct sub-path with authorization taken from
     * a header map.
     */
    @POST("steps-bulk/correct/")
    @NonNull
    Call<ResponseBody> postFakeSteps(@HeaderMap Map<String, String> token, @Body Steps stepsModel);

    @POST("steps-bulk/correct/")
    @NonNull
    Single<String> postFakeStepsRx(@HeaderMap Map<String, String> token, @Body Steps stepsModel);

    @GET("services/sync/")
    @NonNull
    Call<SyncModel> syncTracker(@HeaderMap Map<String, String> token);

    /**
     * pk is a String, so Retrofit URL-encodes it into the path. Each query map entry is appended
     * as key=value.
     */
    @GET("rewards/{pk}/")
    Call<String> rewardDetail(@HeaderMap Map<String, String> token, @Path("pk") String pk, @QueryMap Map<String, String> param);

    @FormUrlEncoded
    @POST("challenges/capture/")
    @NonNull
    Call<WeightlossCaptureModel> postCaptureWeightHeight(@HeaderMap Map<String, String> token, @FieldMap Map<String, String> param);


    /**
     * Each map entry becomes one key=value pair in the query string.
     */
    @GET("meals")
    @NonNull
    Call<MealSearchModel> searchMeals(@HeaderMap Map<String, String> token, @QueryMap Map<String, String> param);
    @GET("meals/favorites/")
    @NonNull
    Call<List<MealModel>> getFavoriteMeals(@HeaderMap Map<String, String> token);

    /**
     * Sends the Meal as the body and returns the raw reply, which the caller must close.
     */
    @POST("meal_captures/")
    @NonNull
    Call<ResponseBody> logMeal(@HeaderMap Map<String, String> token, @Body Meal meal);

    /**
     * update_password and change_password are separate endpoints. Both take form fields and return
     * the raw body, so which fields each one needs is not expressed here.
     */
    @FormUrlEncoded
    @POST("users/current/update_password/")
    @NonNull
    Call<ResponseBody> updatePassword(@HeaderMap Map<String, String> token, @FieldMap Map<String, String> param);

    @FormUrlEncoded
    @POST("users/current/change_password/")
    @NonNull
    Call<ResponseBody> changePassword(@HeaderMap Map<String, String> token, @FieldMap Map<String, String> param);


    /**
     * The boolean is sent as its text, true or false, in the single form field publicly_visible.
     */
    @FormUrlEncoded
    @PATCH("users/current/")
    @NonNull
    Call<ResponseBody> changeProfileVisibility(@HeaderMap Map<String, String> token, @Field("publicly_visible") boolean isPublic);


    /**
     * Three methods send the identical GET to leaderboard/. This one reads a raw body,
     * getLeaderBoardRank reads a String, and getLeaderBoardMyRank reads a parsed model.
     */
    @GET("leaderboard/")
    @NonNull
    Call<ResponseBody> getLeadingTeam(@HeaderMap Map<String, String> token);

    @GET("leaderboard/")
    @NonNull
    Call<String> getLeaderBoardRank(@HeaderMap Map<String, String> token);

    @GET("leaderboard/")
    @NonNull
    Call<LeaderBoardModel> getLeaderBoardMyRank(@HeaderMap Map<String, String> token);

    @GET("leaderboard/top_ten/")
    @NonNull
    Call<LeaderBoardModel> getLeaderboard(@HeaderMap Map<String, String> token);

    @GET("users/current/get_chat_token/")
    @NonNull
    Call<ChatTokenModel> getChatToken(@Header("Authorization") String token);


    /**
     * Integer query values are sent as decimal text, so an entry with value 2 becomes key=2.
     */
    @GET("users/")
    Call<ChatUsersModel> chatEnabledUsersList(@HeaderMap Map<String, String> token, @QueryMap Map<String, Integer> params);


    /**
     * A POST with no body parameter, so Retrofit sends an empty body. The target is named only by
     * the gallery id in the path and by the query map.
     */
    @POST("event_galleries/{event_galleries}/delete_image/")
    @NonNull
    Call<String> deleteEventImage(@HeaderMap Map<String, String> token, @Path("event_galleries") int pk, @QueryMap Map<String, Integer> params);


    @GET("event_galleries/")
    @NonNull
    Call<EventPhoto> callEventGalleryApi(@HeaderMap Map<String, String> token, @QueryMap Map<String, Integer> params);

    @GET
    @NonNull
    Call<EventPhoto> callEventGalleryApi(@HeaderMap Map<String, String> token, @Url String nextPageUrl);


    @FormUrlEncoded
    @PUT("event_photos/{pk}/")
    @NonNull
    Call<String> updateCaption(@HeaderMap Map<String, String> token, @Path("pk") int pk, @FieldMap Map<String, String> param);

    /**
     * Uses the same first-page and next-page overload pair as callEventGalleryApi, applied to
     * event_photos.
     */
    @GET("event_photos/")
    @NonNull
    Call<EventPhoto> eventPhotos(@HeaderMap Map<String, String> token, @QueryMap Map<String, Integer> params);

    @GET
    @NonNull
    Call<EventPhoto> eventPhotos(@HeaderMap Map<String, String> token, @Url String nextPageUrl);

    @FormUrlEncoded
    @POST("rewards/redemption/")
    @NonNull
    Call<RedeemRewardModel> redeemReward(@HeaderMap Map<String, String> token, @FieldMap Map<String, String> param);


    /**
     * The parameter type is HashMap, so callers must pass a HashMap rather than any other Map.
     */
    @GET("rewards/")
    @NonNull
    Call<RewardsModel> getRewards(@HeaderMap Map<String, String> token, @QueryMap HashMap<String, String> param);

    @GET("rewards/upcoming/")
    @NonNull
    Call<List<UpcomingRewards>> getUpcomingRewards(@HeaderMap Map<String, String> token, @QueryMap HashMap<String, String> param);

    @GET("users/current/")
    @NonNull
    Call<ProfileEditModel> getProfileData(@HeaderMap Map<String, String> token);

    /**
     * Map entries are appended to whatever query string nextPageUrl already carries, so a key
     * present in both is sent twice.
     */
    @GET
    @NonNull
    Call<AllRewardsModel> getAllRewards(@HeaderMap Map<String, String> token, @Url String nextPageUrl, @QueryMap HashMap<String, String> paramMap);


    /**
     * Object values are sent as their string form, so the number 3600 becomes the text 3600.
     */
    @FormUrlEncoded
    @POST("services/")
    @NonNull
    Call<ResponseBody> postAccessTokenApi(@HeaderMap Map<String, String> token, @FieldMap Map<String, Object> param);

    /**
     * With a Void result Retrofit discards the body, and callers see only the status.
     */
    @DELETE("services/{serviceType}/")
    @NonNull
    Call<Void> deleteServiceAPI(@HeaderMap Map<String, String> token, @Path("serviceType") String serviceType);

    /**
     * Both this method and sendSHealthSteps post a form to steps/. This one accepts Object values,
     * while sendSHealthSteps takes only Strings.
     */
    @FormUrlEncoded
    @POST("steps/")
    @NonNull
    Call<ResponseBody> sendSteps(@HeaderMap Map<String, String> token, @FieldMap Map<String, Object> param);

    @FormUrlEncoded
    @POST("steps/")
    @NonNull
    Call<ResponseBody> sendSHealthSteps(@HeaderMap Map<String, String> token, @FieldMap Map<String, String> param);

    //Weightloss
    @GET("challenges/dashboard/")
    @NonNull
    Call<WeightlossDashboardDataModel> getWeightlossDashboardData(@HeaderMap Map<String, String> token);


    /**
     * Three methods post the same form to total-points/. This one reads raw text, getDashboardData
     * reads a model, and getDashboardDataRx delivers that model as a Single.
     */
    @FormUrlEncoded
    @POST("total-points/")
    @NonNull
    Call<String> getNewDashboardData(@HeaderMap Map<String, String> token, @FieldMap Map<String, String> param);



    @FormUrlEncoded
    @POST("total-points/")
    @NonNull
    Call<DashboardDataModelNew> getDashboardData(@HeaderMap Map<String, String> token, @FieldMap Map<String, String> param);

    @FormUrlEncoded
    @POST("total-points/")
    @NonNull
    Single<DashboardDataModelNew> getDashboardDataRx(@HeaderMap Map<String, String> token, @FieldMap Map<String, String> param);

    /**
     * Each value is itself a map, and a form field holds only text, so the inner map is sent as
     * its string form.
     */
    @FormUrlEncoded
    @POST("steps-bulk/")
    @NonNull
    Call<BulkStepsModel> sendShealthBulkSteps(@HeaderMap Map<String, String> token, @FieldMap Map<String, HashMap<String, String>> param);

    @GET("user-stat/latest/")
    @NonNull
    Call<UserStatsLatestModel> getUserStatsLatest(@HeaderMap Map<String, String> token);

    @GET("challenges/progress/")
    @NonNull
    Call<WeightlossPerformanceModel> getWeightlossProgressData(@HeaderMap Map<String, String> token);

    @GET("challenges/challenges")
    @NonNull
    Call<WeightlossChallengeModel> getWeightlossChallengeData(@HeaderMap Map<String, String> token);

    @GET("challenges/leaderboard/")
    @NonNull
    Call<WeightlossLeaderboardModel> getWeightlossLeaderboardDataByRank(@HeaderMap Map<String, String> token);
    /**
     * Sends exactly the same request as the ByRank method above, so the name does not change what
     * reaches the server.
     */
    @GET("challenges/leaderboard/")
    @NonNull
    Call<WeightlossLeaderboardModel> getWeightlossLeaderboardDataByPercentage(@HeaderMap Map<String, String> token);

    @GET("challenges")
    Call<ChallengesListModel> fetchChallengeList(@Header("Authorization") String accessToken);

    @FormUrlEncoded
    @POST("users/change_default_email/")
    Call<UpdateEmailModel> updateDefaultEmail(@Header("Authorization") String accessToken, @FieldMap Map<String, String> param);

    @GET("services/configure_sleep_tracker/")
    Call<ConfigureSleepTrackerModel> fetchSleepTrackerConfig(@Header("Authorization") String accessToken);

    @GET("services/configure_sleep_tracker/")
    Single<ConfigureSleepTrackerModel> fetchSleepTrackerConfigRx(@Header("Authorization") String accessToken);

    /**
     * Shares its path with the two fetch methods, using GET to read and this form POST to write,
     * and decodes into the same model.
     */
    @FormUrlEncoded
    @POST("services/configure_sleep_tracker/")
    Call<ConfigureSleepTrackerModel> updateSleepTrackerConfig(@Header("Authorization") String accessToken, @FieldMap Map<String, Object> param);

    /**
     * Each PartMap entry becomes a part named by its key, followed by the file part. The file part
     * must carry its own name, because its annotation gives none.
     */
    @Multipart
    @POST("services/upload_screenshot/")
    Call<UploadStepScreenshotModel> postScreenshot(@Header("Authorization") String accessToken, @PartMap Map<String, RequestBody> map, @Part MultipartBody.Part file);

    @GET("redemption/")
    Call<RedeemedRewards> getRedeemedRewards(@Header("Authorization") String accessToken);

    @GET("redemption/{pk}/")
    @NonNull
    Call<RedeemedRewardDetail> getRedeemedRewardDetails(@HeaderMap Map<String, String> token, @Path("pk") int pk);

    @GET("event-category-list")
    Call<String> getEventCategory(@Header("Authorization") String accessToken);


    /**
     * Sends one form field named event. A null textEvent is skipped, which leaves the form body
     * empty.
     */
    @FormUrlEncoded
    @POST("rsvp/")
    @NonNull
    Call<RSVPModel> doRSVP(@HeaderMap Map<String, String> token, @Field("event") String textEvent);


    @FormUrlEncoded
    @POST("facility-checkin/")
    @NonNull
    Call<FacilityCheckInModel> doFacilityCheckIn(@HeaderMap Map<String, String> token, @FieldMap Map<String, String> param);


    @FormUrlEncoded
    @POST("event-checkin/")
    @NonNull
    Call<EventCheckInModel> eventCheckIn(@HeaderMap Map<String, String> token, @FieldMap Map<String, String> param);

    @FormUrlEncoded
    @POST("user-stat/")
    @NonNull
    Call<UserStatsModel> addUserStats(@HeaderMap Map<String, String> token, @FieldMap Map<String, String> param);

    @GET("user-stat/")
    @NonNull
    Call<UserStatsModel> getUserStats(@HeaderMap Map<String, String> token);

    /**
     * Parts follow parameter order, so here the file comes before the map entries, the reverse of
     * editProfileWithImage.
     */
    @Multipart
    @POST("event_galleries/{event_galleries}/upload/")
    @NonNull
    Call<EventImageResponse> saveEventImage(@HeaderMap Map<String, String> token, @Path("event_galleries") int pk, @Part MultipartBody.Part file, @PartMap Map<String, RequestBody> map);


    @GET("facilities")
    @NonNull
    Call<FacilityByCategoryModel> getFacilityByCategory(@HeaderMap Map<String, String> token, @QueryMap Map<String, String> param);


    /**
     * Same endpoint as getFacilityByCategory, but its Object values are sent as their toString
     * text.
     */
    @GET("facilities")
    @NonNull
    Call<FacilityByCategoryModel> getFacilityNearBy(@HeaderMap Map<String, String> token, @QueryMap Map<String, Object> param);

    @POST("addresses/")
    Call<AddedAddressesModel> addNewAddress(@Header("Authorization") String accessToken, @Body AddNewAddressRequestModel addAddress);

    @GET("addresses/")
    Call<AddressesModel> getAddresses(@Header("Authorization") String accessToken);

    /**
     * A null postalCode drops the zip parameter rather than sending an empty one.
     */
    @GET("addresses/postal_address")
    @NonNull
    Call<PostalDataModel> fetchAddressFromPostalCode(@Header("Authorization") String accessToken, @Query("zip") String postalCode);

    @DELETE("addresses/{pk}/")
    @NonNull
    Call<Void> deleteAddress(@Header("Authorization") String accessToken, @Path("pk") String pk);

    @GET("events/categories/")
    @NonNull
    Call<List<CategoryModel>> getEventsCategory(@HeaderMap Map<String, String> token);

    /**
     * A null categoryPk omits the category_pk parameter from the query.
     */
    @GET("events/")
    @NonNull
    Call<EventDetailModel> getAllEvents(@HeaderMap Map<String, String> token, @Query("category_pk") String categoryPk);

    /**
     * Both editProfile and editProfileWithImage PUT a multipart body to users/current/. This one
     * sends only the map's parts, and the other appends a file part after them.
     */
    @Multipart
    @PUT("users/current/")
    @NonNull
    Call<ProfileEditModel> editProfile(@HeaderMap Map<String, String> token, @PartMap Map<String, RequestBody> map);

    @Multipart
    @PUT("users/current/")
    @NonNull
    Call<ProfileEditModel> editProfileWithImage(@HeaderMap Map<String, String> token, @PartMap Map<String, RequestBody> map, @Part MultipartBody.Part file);

    /**
     * The file part is written first, followed by one part per map entry.
     */
    @Multipart
    @POST("events/")
    @NonNull
    Call<CreateEventModel> createEvent(@HeaderMap Map<String, String> token, @Part MultipartBody.Part file, @PartMap Map<String, RequestBody> map);

    /**
     * Uses the same parts as editEvent plus a trailing file part, sent as a PATCH to the same
     * path.
     */
    @Multipart
    @PATCH("events/{pk}/")
    @NonNull
    Call<EventEditModel> editEventWithImage(@HeaderMap Map<String, String> token, @Path("pk") int pk, @PartMap HashMap<String, RequestBody> map, @Part MultipartBody.Part file);

    @Multipart
    @PATCH("events/{pk}/")
    @NonNull
    Call<EventEditModel> editEvent(@HeaderMap Map<String, String> token, @Path("pk") int pk, @PartMap HashMap<String, RequestBody> map);

    @DELETE("events/{pk}/")
    @NonNull
    Call<Void> deleteEvent(@HeaderMap Map<String, String> token, @Path("pk") int pk);

    @DELETE("rsvp/{pk}/")
    @NonNull
    Call<Void> deleteRSVP(@HeaderMap Map<String, String> token, @Path("pk") String pk);

    @GET
    @NonNull
    Call<SurveyModel> launchSurvey(@HeaderMap Map<String, String> token, @Url String url);

    @FormUrlEncoded
    @POST("history/")
    @NonNull
    Call<ActivityHistoryModel> activityHistory(@HeaderMap Map<String, String> token, @FieldMap Map<String, String> param);

    @FormUrlEncoded
    @POST("activities/")
    @NonNull
    Call<SaveActivityModel> saveActivity(@HeaderMap Map<String, String> token, @FieldMap Map<String, String> param);

    /**
     * Both the address and the body come from the caller. The RequestBody is sent unconverted,
     * with its own content type.
     */
    @POST()
    @NonNull
    Call<Void> sendLogs(@Url String url, @Header("Authorization") String accessToken, @Body RequestBody requestBody);

    /**
     * The empty POST means the full address must come from url. No Authorization header is sent,
     * only the email field.
     */
    @FormUrlEncoded
    @POST()
    @NonNull
    Call<ForgotPasswordModel> forgotPassword(@Url String url, @Field("email") String email);
}
