// Stand-in for Applozic's push registration task: stores the device token locally.
package com.applozic.mobicomkit.api.account.user;

import android.content.Context;
import android.os.AsyncTask;

import com.applozic.mobicomkit.api.account.register.RegistrationResponse;

public class PushNotificationTask extends AsyncTask<Void, Void, Void> {

    public interface TaskListener {
        void onSuccess(RegistrationResponse registrationResponse);

        void onFailure(RegistrationResponse registrationResponse, Exception exception);
    }

    private final String registrationId;
    private final TaskListener listener;
    private final Context context;

    public PushNotificationTask(String registrationId, TaskListener listener, Context context) {
        this.registrationId = registrationId;
        this.listener = listener;
        this.context = context;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        // Only stores the token on the device and always reports success; the real Applozic task
        // sends it to the chat server and can call onFailure.
        MobiComUserPreference.getInstance(context).setDeviceRegistrationId(registrationId);
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        listener.onSuccess(new RegistrationResponse("success"));
    }
}
