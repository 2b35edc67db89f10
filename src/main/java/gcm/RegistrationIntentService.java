/*
 * Requests the Firebase instance id token and, once it arrives, broadcasts it inside the app as a
 * local "registrationComplete" intent with the token in the "fcm_token" extra.
 */
package gcm;

import android.app.IntentService;
import android.content.Intent;
import android.preference.PreferenceManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;


public class RegistrationIntentService extends IntentService {

    /**
     * Set only from the success listener, so it stays empty until the token request completes.
     */
    public String token = "";

    public RegistrationIntentService() {
        super("RegistrationIntentService()");
    }

    @Override
    public void onHandleIntent(Intent intent) {

        PreferenceManager.getDefaultSharedPreferences(this);

        try {

            // The listener runs asynchronously after onHandleIntent returns. The catch covers only
            // exceptions thrown while starting the request, so a failed task sends no broadcast.
            FirebaseInstanceId.getInstance().getInstanceId()
                    .addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
                        @Override
                        public void onSuccess(InstanceIdResult instanceIdResult) {
                            token = instanceIdResult.getToken();

                            Intent intent = new Intent("registrationComplete");

                            intent
                                    .putExtra("fcm_token", token);
                            LocalBroadcastManager
                                    .getInstance(getApplicationContext())
                                    .sendBroadcast(intent);
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
