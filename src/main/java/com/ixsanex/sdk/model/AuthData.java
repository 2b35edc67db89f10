/*
 * Holds the client ID and secret as a fixed pair; ApiClient copies both into the body of the
 * developer settings and login requests.
 */
package com.ixsanex.sdk.model;

/**
 * The app's credentials at the band cloud.
 */
public class AuthData {
    private final String clientID;
    private final String clientSecret;

    public AuthData(String clientID, String clientSecret) {
        this.clientID = clientID;
        this.clientSecret = clientSecret;
    }

    public String getClientID() {
        return clientID;
    }

    public String getClientSecret() {
        return clientSecret;
    }
}
