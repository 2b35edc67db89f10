/*
 * Stores each value as a string or a long under a fixed key in one preferences file. The file is
 * fetched again on every call through IxsanexManager's application, which must be set before any
 * access. apply() updates memory at once and writes to disk later, and storing null removes the
 * key.
 */
package com.ixsanex.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixsanex.sdk.IxsanexManager;
import com.ixsanex.sdk.internalmodel.UserWeightData;

import java.util.Date;
import java.util.List;

/**
 * Keeps the login session and the SDK's saved data in the host app's private preferences, so they
 * outlive the process.
 */
public class SessionStore {
    private static final String PREFS = "ixsanex_sdk_session";
    private static final SessionStore instance = new SessionStore();

    public static SessionStore getInstance() {
        return instance;
    }

    private SharedPreferences prefs() {
        // MODE_PRIVATE keeps the file readable only by the host app.
        return IxsanexManager.getInstance().getApplication().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private void put(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public String getSession() {
        return prefs().getString("session", null);
    }

    public void setSession(String session) {
        put("session", session);
    }

    public void setDeveloperSettingsJson(String json) {
        put("developer_settings", json);
    }

    public String getSettingsJson() {
        return prefs().getString("settings", null);
    }

    public void setSettingsJson(String json) {
        put("settings", json);
    }

    public void setCachedWeightData(List<UserWeightData> weightData) {
        // A null list removes the cached entry instead of storing the text "null".
        put("cached_weight_data", weightData == null ? null : JsonUtils.getInstance().toJson(weightData));
    }

    public void setLastSyncDate(Date date) {
        // Stored as milliseconds since 1970.
        prefs().edit().putLong("last_sync_date", date.getTime()).apply();
    }
}
