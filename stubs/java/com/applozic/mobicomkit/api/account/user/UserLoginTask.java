// Stand-in for Applozic's login task: no chat server, the user is signed in locally.
package com.applozic.mobicomkit.api.account.user;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.applozic.mobicomkit.api.account.register.RegistrationResponse;

public class UserLoginTask extends AsyncTask<Void, Void, Exception> {

    public interface TaskListener {
        void onSuccess(RegistrationResponse registrationResponse, Context context);

        void onFailure(RegistrationResponse registrationResponse, Exception exception);
    }

    private final User user;
    private final TaskListener listener;
    private final Context context;

    public UserLoginTask(User user, TaskListener listener, Context context) {
        this.user = user;
        this.listener = listener;
        this.context = context;
    }

    @Override
    protected Exception doInBackground(Void... voids) {
        if (user == null || TextUtils.isEmpty(user.getUserId())) {
            return new IllegalArgumentException("User id is required");
        }
        // Signs in on the device only, with no call to a chat server, so no password or
        // credentials are checked, unlike the real Applozic login.
        MobiComUserPreference.getInstance(context).login(user);
        return null;
    }

    @Override
    protected void onPostExecute(Exception error) {
        if (error == null) {
            listener.onSuccess(new RegistrationResponse("success"), context);
        } else {
            listener.onFailure(new RegistrationResponse(error.getMessage()), error);
        }
    }
}
