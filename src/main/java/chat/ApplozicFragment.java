/*
 * Signs the current user into the Applozic chat SDK, syncs its local contact table with the
 * chat-enabled users from the app's REST service, and then opens the SDK's conversation screen.
 * The SDK is initialised in onAttach; onCreateView then either goes straight to the user list
 * (already logged in) or first fetches a chat token. That token becomes the password for a
 * UserLoginTask, followed by push registration and then the user list. Both REST replies return
 * through onSuccess/onFailure, dispatched on the service mode. The progress bar shown in
 * onCreateView is hidden when the conversation screen opens and in the listener and REST failure
 * callbacks.
 */
package chat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import application.MyApplication;

import com.applozic.mobicomkit.Applozic;
import com.applozic.mobicomkit.api.account.register.RegistrationResponse;
import com.applozic.mobicomkit.api.account.user.MobiComUserPreference;
import com.applozic.mobicomkit.api.account.user.PushNotificationTask;
import com.applozic.mobicomkit.api.account.user.User;
import com.applozic.mobicomkit.api.account.user.UserLoginTask;
import com.applozic.mobicomkit.contact.AppContactService;
import com.applozic.mobicomkit.contact.database.ContactDatabase;
import com.applozic.mobicomkit.uiwidgets.conversation.activity.ConversationActivity;
import com.applozic.mobicommons.people.contact.Contact;
import com.evvario.ihp.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import model.ChatTokenModel;
import model.ChatUsersModel;

import retrofit.GlobalVariables;
import retrofit.MyCallback;
import retrofit.RestCallback;
import retrofit.RestService;

import retrofit2.Call;
import retrofit2.Response;

import utilities.StringUtility;

import utils.SharedDatabase;

/**
 * Used for Chat
 */
public class ApplozicFragment extends Fragment implements RestCallback {
    /**
     * Substituted whenever a stored or server-supplied name fails StringUtility.isNotNullOrEmpty,
     * so a user with no stored names is shown as "Chat User".
     */
    public static final String PLACEHOLDER_FIRST_NAME = "Chat", PLACEHOLDER_LAST_NAME = "User";
    /**
     * Set in onAttach and used for SharedDatabase reads, REST calls and alerts; the alert calls
     * cast it to Activity, so the host is expected to be an Activity.
     */
    public Context context;
    public String firstName, lastName;
    /**
     * Made visible in onCreateView and stays visible until the conversation screen opens or a
     * failure callback hides it.
     */
    public ProgressBar pbLoginApplozic;

    public ApplozicFragment() {
    }

    public static ApplozicFragment newInstance() {
        return new ApplozicFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;

        // Runs in onAttach, which precedes onCreateView, so the SDK is initialised before its
        // login state is queried below.
        Applozic.init(context, SharedDatabase.getInstance(context).getPreferenceValue("applozic_key", ""));
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View mainView = inflater.inflate(R.layout.fragment_app_lozic, container, false);

        pbLoginApplozic = mainView.findViewById(R.id.pb_login_applozic);
        pbLoginApplozic.setVisibility(View.VISIBLE);


        // Stored as fields because loginToApplozic later builds the Applozic display name from
        // them.
        firstName = SharedDatabase.getInstance(context)
                .getPreferenceValue("first_name", "");
        lastName = SharedDatabase.getInstance(context)
                .getPreferenceValue("last_name", "");

        firstName = StringUtility.isNotNullOrEmpty(firstName) ? firstName : PLACEHOLDER_FIRST_NAME;
        lastName = StringUtility.isNotNullOrEmpty(lastName) ? lastName : PLACEHOLDER_LAST_NAME;

        // An existing Applozic session skips the token and login steps and goes straight to the
        // user list.
        if(MobiComUserPreference.getInstance(context).isLoggedIn()){
            getChatUsersList();
        }else {
            getChatToken();
        }

        return mainView;
    }

    private void getChatToken() {
        // The shared RestService is torn down before the token request is made through
        // RestService.getInstance.
        RestService.destructRestService();
        String authToken = MyApplication.getInstance().getAuthToken();
        // The reply comes back to this fragment's onSuccess or onFailure tagged GET_CHAT_TOKEN.
        RestService.getInstance(getActivity()).getChatToken(authToken, new MyCallback<>(getActivity(), this, false, GlobalVariables.SERVICE_MODE.GET_CHAT_TOKEN));
    }

    /**
     * Runs the Applozic login with the server token; on success it registers for push, and only
     * after that does it request the user list.
     */
    private void loginToApplozic(String token) {
        UserLoginTask.TaskListener listener = new UserLoginTask.TaskListener() {
            @Override
            public void onSuccess(RegistrationResponse registrationResponse, final Context context) {
                // Push registration and the user-list request happen only when the SDK reports the
                // user as registered; otherwise this callback does nothing more.
                if (MobiComUserPreference.getInstance(context).isRegistered()) {
                    PushNotificationTask.TaskListener listener = new PushNotificationTask.TaskListener() {
                        @Override
                        public void onSuccess(RegistrationResponse registrationResponse) {
                            getChatUsersList();

                        }

                        @Override
                        public void onFailure(RegistrationResponse registrationResponse, Exception exception) {
                            // Here context is the listener's parameter, which shadows the fragment
                            // field.
                            MyApplication.getInstance().showAlerter((Activity) context, android.R.color.holo_red_light, context.getResources().getString(R.string.message_oops), exception.getMessage());
                            if (pbLoginApplozic != null && pbLoginApplozic.isShown()) {
                                pbLoginApplozic.setVisibility(View.GONE);
                            }
                        }
                    };

                    // Registers the device registration id that the Applozic instance holds for
                    // this context.
                    PushNotificationTask pushNotificationTask = new PushNotificationTask(Applozic.getInstance(context).getDeviceRegistrationId(), listener, context);
                    pushNotificationTask.execute((Void) null);
                }
            }

            @Override
            public void onFailure(RegistrationResponse registrationResponse, Exception exception) {
                // A login failure is also reported to the server log before the alert is shown.
                MyApplication.getInstance().sendLogsToServer("Applozic authentication fail exception " + exception.getMessage());
                MyApplication.getInstance().showAlerter((Activity) context, android.R.color.holo_red_light, context.getResources().getString(R.string.message_oops), exception.getMessage());
                if (pbLoginApplozic != null && pbLoginApplozic.isShown()) {
                    pbLoginApplozic.setVisibility(View.GONE);
                }
            }
        };

        User user = new User();
        // The Applozic user id is the string form of the stored integer primary key, with 0 as the
        // default. deleteContactDatabaseFromApplozic compares against the same preference to keep
        // this user's own contact.
        user.setUserId(String.valueOf(SharedDatabase.getInstance(context)
                .getPreferenceValue("pk_value_of_user", 0)));
        user.setDisplayName(String.format("%s %s", firstName, lastName));
        user.setEmail(SharedDatabase.getInstance(context)
                .getPreferenceValue("email", ""));
        user.setAuthenticationTypeId(User.AuthenticationType.APPLOZIC.getValue());
        // The token received for GET_CHAT_TOKEN serves as the password, with the APPLOZIC
        // authentication type set just above.
        user.setPassword(token);    //Set authentication token here

        UserLoginTask task = new UserLoginTask(user, listener, context);
        task.execute((Void) null);
    }

    private void getChatUsersList() {
        // When offline, only an alert is shown; the progress bar stays visible and no conversation
        // screen opens.
        if (MyApplication.isInternetConnected()) {

            HashMap<String, Integer> map = new HashMap<>();
            // The single filter entry chat=1 is sent with the request; the reply arrives tagged
            // CHAT_USERS_LIST.
            map.put("chat", 1);
            RestService.getInstance(context).getChatEnabledUsersList(MyApplication.getInstance().getAuthToken(), map, new MyCallback<>(context, this, false, GlobalVariables.SERVICE_MODE.CHAT_USERS_LIST));

        } else {
            MyApplication.getInstance().showAlerter((Activity) context, android.R.color.holo_red_light, getResources().getString(R.string.message_oops), getResources().getString(R.string.no_internet));
        }
    }

    /**
     * Receives the fragment's context field from onSuccess.
     */
    private void openConversationScreen(Context context) {
        Intent intent = new Intent(context, ConversationActivity.class);
        context.startActivity(intent);
        if (pbLoginApplozic != null && pbLoginApplozic.isShown()) {
            pbLoginApplozic.setVisibility(View.GONE);
        }
    }

    /**
     * Replaces the SDK's contacts with the server list. Example: if the local table holds 3, 5 and
     * 7, the own pk is 7 and the server returns 7 and 9, then 3 and 5 are deleted, 7 is skipped
     * because it still exists, and only 9 is added.
     */
    private void buildContactData(List<ChatUsersModel.Result> list) {

        AppContactService appContactService = new AppContactService(context);
        ContactDatabase contactDatabase = new ContactDatabase(context);

        // Deletion has to run before the existence checks; otherwise stale contacts would remain
        // and block nothing but still be listed.
        deleteContactDatabaseFromApplozic(appContactService.getAll(), contactDatabase);

        List<Contact> contactList = new ArrayList<>();
        Contact contact;
        for (int i = 0; i < list.size(); i++) {
            if (!appContactService.isContactExists(String.valueOf(list.get(i).getPk()))) {
                contact = new Contact();

                contact.setUserId(String.valueOf(list.get(i).getPk()));
                String firstName = list.get(i).getFirstName();
                String lastName = list.get(i).getLastName();
                firstName = StringUtility.isNotNullOrEmpty(firstName) ? firstName : PLACEHOLDER_FIRST_NAME;
                lastName = StringUtility.isNotNullOrEmpty(lastName) ? lastName : PLACEHOLDER_LAST_NAME;

                contact.setFullName(String.format("%s %s", firstName, lastName));
                contact.setImageURL(list.get(i).getProfilePic());
                contactList.add(contact);
            }
        }
        // The new contacts are written in one batch after the loop.
        appContactService.addAll(contactList);  //addAll to add into contact table
    }

    /**
     * Deletes every stored contact whose id is non-empty and differs from the logged-in user's
     * stored pk. A null list or an empty list is skipped. Ids are compared with Integer.parseInt,
     * so a non-numeric id throws NumberFormatException.
     */
    private void deleteContactDatabaseFromApplozic(List<Contact> applozicContactList, ContactDatabase contactDatabase) {
        if (applozicContactList != null) {
            if (applozicContactList.size() > 0) {
                for (int i = 0; i < applozicContactList.size(); i++) {
                    if (StringUtility.isNotNullOrEmpty(applozicContactList.get(i).getUserId())) {
                        if (Integer.parseInt(applozicContactList.get(i).getUserId()) != SharedDatabase.getInstance(context)
                                .getPreferenceValue("pk_value_of_user", 0)) {
                            contactDatabase.deleteContactById(applozicContactList.get(i).getUserId());
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onSuccess(Response response, GlobalVariables.SERVICE_MODE serviceType) {
        // The body's type depends on the mode, so each case casts response.body() to the model for
        // that request.
        switch (serviceType) {
            case GET_CHAT_TOKEN:
                ChatTokenModel chatTokenModel = (ChatTokenModel) response.body();
                loginToApplozic(chatTokenModel.getToken());
                break;
            case CHAT_USERS_LIST:
                ChatUsersModel usersModel = (ChatUsersModel) response.body();
                buildContactData(usersModel.getResults());
                // Opened only after buildContactData returns, so the conversation screen starts
                // with the synced contacts.
                openConversationScreen(context);
                break;
        }
    }

    @Override
    public void onFailure(Call call, Throwable t, GlobalVariables.SERVICE_MODE serviceMode) {
        switch (serviceMode) {

            // Both requests fail the same way: the progress bar is hidden and the throwable's
            // message is shown in an alert.
            case GET_CHAT_TOKEN:
            case CHAT_USERS_LIST:
                if (pbLoginApplozic != null && pbLoginApplozic.isShown()) {
                    pbLoginApplozic.setVisibility(View.GONE);
                }
                MyApplication.getInstance().showAlerter((Activity) context, android.R.color.holo_red_light, context.getResources().getString(R.string.message_oops), t.getMessage());
                break;
        }
    }
}
