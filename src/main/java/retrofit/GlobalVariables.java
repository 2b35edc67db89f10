/*
 * Holds the app's shared constants: an absolute default profile picture address, relative REST
 * endpoint paths, a two-value mode for weight-loss challenge data and the SERVICE_MODE enum that
 * names each kind of request. The class has no fields beyond these compile-time constants and no
 * methods, so nothing here depends on call order. The paths are bare relative strings with no
 * scheme or host, and several constants hold the same string, so a path alone does not tell two
 * operations apart.
 */
package retrofit;

public class GlobalVariables {

    /**
     * Fallback picture address for users who have none; unlike every other string here, it is a
     * full absolute address.
     */
    public static final String DEFAULT_PROFILE_PIC_URL = "https://bit.ly/2LeLRM8";

    //API URL RELATION VARIABLES
    public static final String LOGIN_API_URL = "api-token-auth/";
    public static final String DASHBOARD_DATA_URL = "total-points/";
    public static final String PROFILE_EDIT_URL = "users/current/";
    public static final String PROFILE_INDIVIDUAL = "users/";
    /**
     * This holds the same string as CATEGORY_FACILITY_URL, and differs from FACILITIES_API_URL
     * only by the missing trailing slash.
     */
    public static final String FACILITY_NEARBY_URL = "facilities";
    public static final String FACILITY_CHECKIN_URL = "facility-checkin/";
    public static final String CATEGORIES_API_URL = "category/";
    public static final String ACTIVITY_HISTORY_API_URL = "history/";
    public static final String EVENTS_API_URL = "events/";
    public static final String RSVP_API_URL = "rsvp/";
    /**
     * This equals EVENTS_API_URL, and EDIT_EVENT and DELETE_EVENT also hold "events/", so changing
     * one of these strings changes the address of only that constant.
     */
    public static final String CREATE_EVENT = "events/";
    public static final String MEAL_LOG_API_URL = "meal_captures/";
    public static final String MEAL_FAVORITES_API_URL = "meals/favorites/";
    public static final String MEAL_SEARCH_API_URL = "meals";

    /**
     * Two ways of measuring weight-loss progress: as a percentage or as points.
     */
    public enum WeightlossFilterMode {
        WEIGHTLOSS_PERCENTAGE,
        WEIGHTLOSS_POINT
    }

    public static final String USERSTATS_LATEST_API_URL = "user-stat/latest/";
    public static final String EVENT_CHECKIN_API_URL = "event-checkin/";
    public static final String FACILITIES_API_URL = "facilities/";
    /**
     * This is the same "users/" string as PROFILE_INDIVIDUAL.
     */
    public static final String USER_EMAIL_UPDATE_API_URL = "users/";
    public static final String ADD_ACTIVITY = "activities/";
    public static final String NOTIFICATION = "notifications/";

    public static final String REWARDS_API_URL = "rewards/";
    public static final String REDEEM_REWARD_API_URL = "rewards/redemption/";
    /**
     * The token post and the token delete constants below share "services/", and SYNC_TRACKER,
     * CONNECTED_APPS_KEYS_API_URL and SLEEP_TRACKER_CONFIG are sub-paths of it.
     */
    public static final String POST_CONNECTED_DEVICES_TOKEN_API_URL = "services/";
    public static final String POST_CONNECTED_DEVICES_TOKEN_DELETE = "services/";
    public static final String CONNECTED_APPS_KEYS_API_URL = "services/keys/";
    public static final String DIRECTORY_LIST = "directory_listings/";
    public static final String POST_STEPS_SCREENSHOT = "services/upload_screenshot/";

    public static final String USER_STATS_API_URL = "user-stat/";
    public static final String LEADERBOARD_API_URL = "leaderboard/";
    public static final String LEADERBOARD_TOP_TEN_API_URL = "leaderboard/top_ten/";
    public static final String STEPS_API_URL = "steps/";
    /**
     * This equals STEPS_API_URL, and SHEALTH_BULK_STEPS equals BULK_STEPS, with STEPS_CHEAT nested
     * under the same "steps-bulk/" prefix.
     */
    public static final String SHEALTH_STEPS = "steps/";
    public static final String SHEALTH_BULK_STEPS = "steps-bulk/";
    /**
     * This and MARK_NOTIFICARION_AS_READ both repeat NOTIFICATION's "notifications/".
     */
    public static final String DEL_NOTIFICATION = "notifications/";
    public static final String DELETE_EVENT = "events/";
    public static final String MARK_NOTIFICARION_AS_READ = "notifications/";
    public static final String SYNC_TRACKER = "services/sync/";
    public static final String DELETE_EVENT_IMAGE = "event_galleries/";
    public static final String WEIGHTLOSS_CHALLENGE_LEADERBOARD = "challenges/leaderboard/";
    public static final String WEIGHTLOSS_CHALLENGE_PROGRESS = "challenges/progress/";
    public static final String WEIGHTLOSS_CHALLENGE_DASHBOARD = "challenges/dashboard/";
    /**
     * The segment is repeated on purpose in the string and has no trailing slash;
     * CHALLENGE_LISTING is the bare "challenges".
     */
    public static final String WEIGHTLOSS_CHALLENGE = "challenges/challenges";
    public static final String WEIGHTLOSS_CHALLENGE_CAPTURE = "challenges/capture/";
    public static final String UPDATE_DEFAULT_EMAIL = "users/change_default_email/";
    public static final String STEPS_CHEAT = "steps-bulk/correct/";
    public static final String UPDATE_REWARDS_API_URL = "rewards/last_updated/";
    public static final String RECOVER_PASSWORD = "recover/";
    public static final String CATEGORY_FACILITY_URL = "facilities";
    public static final String UPDATE_FACILITIES_API_URL = "facilities/last_updated/";
    /**
     * The change and update password paths are distinct sub-paths under users/current/, next to
     * the chat token path.
     */
    public static final String CHANGE_PASSWORD_API_URL = "users/current/change_password/";
    public static final String UPDATE_PASSWORD_API_URL = "users/current/update_password/";

    public static final String BULK_STEPS = "steps-bulk/";
    public static final String CHAT_TOKEN_API_URL = "users/current/get_chat_token/";
    public static final String UPCOMING_REWARDS = "rewards/upcoming/";
    public static final String REDEEMED_REWARDS = "redemption/";
    public static final String EDIT_EVENT = "events/";
    public static final String EVENT_PHOTOS = "event_photos/";
    public static final String EVENT_GALLERY = "event_galleries/";
    public static final String GET_ADDRESSES = "addresses/";
    public static final String POSTAL_DATA = "addresses/postal_address";
    public static final String CHALLENGE_LISTING = "challenges";
    public static final String EVENT_CATEGORY_LIST = "event-category-list";
    public static final String EVENT_CATEGORY_URL = "events/categories/";
    /**
     * The sleep data path is a sub-path of ADD_ACTIVITY's "activities/".
     */
    public static final String SLEEP_DATA = "activities/bulk/";
    public static final String SLEEP_TRACKER_CONFIG = "services/configure_sleep_tracker/";
    //API URL RELATED VARIABLES ENDS

    //ENUM for API URLS

    public enum SERVICE_MODE {
        LOGIN,
        DASHBOARD_DATA,
        PROFILE_EDIT,
        PROFILE_OTHER_USER,
        PROFILE_VISIBILITY,
        FACILITY_NEARBY,
        FACILITY_CHECKIN,
        EVENTS,
        CATEGORIES,
        FACILITIES,
        REWARDS,
        REDEEM_REWARD,
        USER_STATS,
        USERSTATS_LATEST,
        LEADERBOARD,
        STEPS,
        EVENT_CATEGORY,
        CREATE_EVENT,
        ADD_ACTIVITY,
        FORGOT_PASSWORD,
        CONNECTED_APPS_KEYS,
        POST_CONNECTED_DEVICES_TOKEN,
        POST_CONNECTED_DEVICES_TOKEN_DELETE,
        POST_CONNECTED_DEVICES_ACCESS_TOKEN,
        RSVP,
        RSVP_DELETE,
        EVENT_CHECKIN,
        ACTIVITY_HISTORY,
        ACTIVITY_HISTORY_WEEK,
        ACTIVITY_HISTORY_MONTH,
        ACTIVITY_HISTORY_SIX_MONTHS,
        EDIT_EVENT,
        SHEALTH_STEPS,
        SHEALTH_BULK_STEPS,
        SEND_LOG,
        NOTIFICATION,
        DEL_NOTIFICATION,
        DELETE_EVENT,
        DIRECTORY_LIST,
        MARK_NOTIFICARION_AS_READ,
        LEADERBOARD_MY_RANK,
        SYNC_TRACKER,
        WEIGHTLOSS_CHALLENGE_LEADERBOARD_BY_PERCENTAGE,
        WEIGHTLOSS_CHALLENGE_PROGRESS,
        WEIGHTLOSS_CHALLENGE_DASHBOARD,
        WEIGHTLOSS_CHALLENGE,
        WEIGHTLOSS_CHALLENGE_CAPTURE,
        UPDATE_USER_EMAIL,
        STEPS_CHEAT,
        /**
         * UPDATE_PASSOWRD and UPDATE_PASSWORD are separate constants, so code that tests for one
         * will not match the other.
         */
        UPDATE_PASSOWRD,
        UPDATE_REWARDS,
        CATEGORY_FACILITY,
        UPDATE_FACILITIES,
        CHANGE_PASSWORD,
        UPDATE_PASSWORD,
        MEAL_FAVORITES,
        MEAL_LOG,
        MEAL_SEARCH,
        REWARD_DETAIL,
        BULK_STEPS,
        CHAT_USERS_LIST,
        GET_CHAT_TOKEN,
        UPCOMING_REWARDS,
        REDEEMED_REWARDS,
        EVENT_GALLERY,
        EVENT_PHOTOS,
        DELETE_EVENT_IMAGE,
        GET_ADDRESSES,
        POSTAL_DATA,
        POSTAL_DATA_REC,
        ADD_ADDRESSES,
        DELETE_ADDRESS,
        CHALLENGE_LISTING,
        UPDATE_DEFAULT_EMAIL,
        EVENT_CATEGORY_LIST,
        SLEEP_DATA,
        SLEEP_TRACKER_CONFIG,
        /**
         * Add new modes at the end: inserting one earlier shifts the ordinal of every later
         * constant, which changes any ordinal that is stored or compared.
         */
        POST_STEPS_SCREENSHOT
    }

    //ENUM FOR API URLS ENDS

}
