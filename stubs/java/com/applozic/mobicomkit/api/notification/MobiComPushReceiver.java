// Stand-in for Applozic's push receiver: recognises chat pushes and records the latest one locally.
package com.applozic.mobicomkit.api.notification;

import android.content.Context;

import java.util.Map;

public class MobiComPushReceiver {

    private static final String KEY_PREFIX = "APPLOZIC_";

    /** A chat push carries at least one data key with the chat service prefix. */
    public static boolean isMobiComPushNotification(Map<String, String> data) {
        if (data == null) return false;
        for (String key : data.keySet()) {
            if (key != null && key.startsWith(KEY_PREFIX)) return true;
        }
        return false;
    }

    public static void processMessageAsync(final Context context, final Map<String, String> data) {
        final Context appContext = context.getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                android.content.SharedPreferences.Editor editor = appContext
                        .getSharedPreferences("applozic_last_push", Context.MODE_PRIVATE).edit().clear();
                for (Map.Entry<String, String> entry : data.entrySet()) {
                    editor.putString(entry.getKey(), entry.getValue());
                }
                editor.apply();
            }
        }).start();
    }
}
