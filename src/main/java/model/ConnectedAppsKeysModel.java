/*
 * Each field is bound by its annotation to one key of the reply, and each getter returns the
 * stored string unchanged. The keys come in groups per tracker, usually a client id or key, a
 * secret and a return or redirect URL. One tracker supplies only an authorisation URL. Any key the
 * reply omits stays null, so callers must check before building an authorisation request.
 */
package model;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of services/keys/: the client keys and callback URLs of the connectable trackers.
 */
public class ConnectedAppsKeysModel {

    /**
     * Both the new and the older client key are kept; this model does not choose between them.
     */
    @SerializedName("fitbit_new_client_key")
    private String fitbitNewClientKey;
    @SerializedName("fitbit_client_key")
    private String fitbitClientKey;
    /**
     * Secret values arrive in the reply and are held as plain strings in memory.
     */
    @SerializedName("fitbit_client_secret")
    private String fitbitClientSecret;
    @SerializedName("fitbit_return_url")
    private String fitbitReturnUrl;
    @SerializedName("runkeeper_client_id")
    private String runkeeperClientId;
    @SerializedName("runkeeper_secret_key")
    private String runkeeperSecretKey;
    @SerializedName("runkeeper_return_url")
    private String runkeeperReturnUrl;
    @SerializedName("strava_client_id")
    private String stravaClientId;
    @SerializedName("strava_client_secret")
    private String stravaClientSecret;
    @SerializedName("strava_return_url")
    private String stravaReturnUrl;
    @SerializedName("misfit_client_key")
    private String misfitClientKey;
    @SerializedName("misfit_secret_key")
    private String misfitSecretKey;
    /**
     * This tracker's callback key ends in redirect_url rather than return_url, and the field and
     * getter names follow the key.
     */
    @SerializedName("misfit_redirect_url")
    private String misfitRedirectUrl;
    /**
     * This tracker has only an authorisation URL, with no client id or secret fields.
     */
    @SerializedName("garmin_auth_url")
    private String garminAuthUrl;
    @SerializedName("polar_client_id")
    private String polarClientId;
    @SerializedName("polar_client_secret")
    private String polarClientSecret;
    @SerializedName("polar_redirect_url")
    private String polarRedirectUrl;

    public String getFitbitNewClientKey() {
        return fitbitNewClientKey;
    }

    public String getFitbitClientKey() {
        return fitbitClientKey;
    }

    public String getFitbitClientSecret() {
        return fitbitClientSecret;
    }

    public String getFitbitReturnUrl() {
        return fitbitReturnUrl;
    }

    public String getRunkeeperClientId() {
        return runkeeperClientId;
    }

    public String getRunkeeperSecretKey() {
        return runkeeperSecretKey;
    }

    public String getRunkeeperReturnUrl() {
        return runkeeperReturnUrl;
    }

    public String getStravaClientId() {
        return stravaClientId;
    }

    public String getStravaClientSecret() {
        return stravaClientSecret;
    }

    public String getStravaReturnUrl() {
        return stravaReturnUrl;
    }

    public String getMisfitClientKey() {
        return misfitClientKey;
    }

    public String getMisfitSecretKey() {
        return misfitSecretKey;
    }

    public String getMisfitRedirectUrl() {
        return misfitRedirectUrl;
    }

    public String getGarminAuthUrl() {
        return garminAuthUrl;
    }

    /**
     * getPolatClientID returns the value read from polar_client_id.
     */
    public String getPolatClientID() {
        return polarClientId;
    }

    public String getPolarClientSecret() {
        return polarClientSecret;
    }

    public String getPolarRedirectUrl() {
        return polarRedirectUrl;
    }
}
