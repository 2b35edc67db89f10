// Stand-in for Applozic's logout task: clears the local chat session.
package com.applozic.mobicomkit.api.account.user;

import android.content.Context;
import android.os.AsyncTask;

public class UserLogoutTask extends AsyncTask<Void, Void, Exception> {

    public interface TaskListener {
        void onSuccess(Context context);

        void onFailure(Exception exception);
    }

    private final TaskListener listener;
    private final Context context;

    public UserLogoutTask(TaskListener listener, Context context) {
        this.listener = listener;
        this.context = context;
    }

    @Override
    protected Exception doInBackground(Void... voids) {
        try {
            // Only wipes the local session preferences, with no call to the chat server, unlike
            // the real Applozic logout.
            MobiComUserPreference.getInstance(context).clear();
            return null;
        } catch (RuntimeException e) {
            return e;
        }
    }

    @Override
    protected void onPostExecute(Exception error) {
        if (error == null) {
            listener.onSuccess(context);
        } else {
            listener.onFailure(error);
        }
    }
}
