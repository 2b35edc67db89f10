/*
 * Exchanges an authorization code for tokens off the main thread, passing the work to the
 * interactor that matches the tracker name. It then parses the JSON reply on the main thread and
 * hands the fields to a contract. Each constructor sets only one contract field, so the caller
 * must build the task with the contract that the chosen tracker's branch in onPostExecute uses.
 * execute takes the tracker name first, then the code.
 */
package torrelia;

import android.os.AsyncTask;

import androidx.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

public class GetAccessTokenAsyncTask extends AsyncTask<String, Void, String> {

    /**
     * Saved in doInBackground so that onPostExecute picks the branch for the same tracker.
     */
    public String selectedTracker;
    public TrackerAccessTokenContract.OnAccessTokenSuccessMisfit contractMisfit;
    public TrackerAccessTokenContract.OnAccessTokenSuccessFitbit contractFitbit;
    public TrackerAccessTokenContract.OnAccessTokenSuccessStrava contractStrava;
    public TrackerAccessTokenContract.OnAccessTokenSuccessPolar contractPolar;

    public GetAccessTokenAsyncTask(TrackerAccessTokenContract.OnAccessTokenSuccessMisfit contractMisfit) {
        this.contractMisfit = contractMisfit;
    }

    public GetAccessTokenAsyncTask(TrackerAccessTokenContract.OnAccessTokenSuccessFitbit contractFitbit) {
        this.contractFitbit = contractFitbit;
    }

    public GetAccessTokenAsyncTask(TrackerAccessTokenContract.OnAccessTokenSuccessStrava contractStrava) {
        this.contractStrava = contractStrava;
    }

    public GetAccessTokenAsyncTask(TrackerAccessTokenContract.OnAccessTokenSuccessPolar contractPolar) {
        super();
        this.contractPolar = contractPolar;
    }

    @Override
    public String doInBackground(String... params) {
        // params[0] is the tracker name and params[1] the code. For a known name, passing fewer
        // than two arguments throws ArrayIndexOutOfBoundsException.
        selectedTracker = params[0];
        if (params[0].equalsIgnoreCase("misfit"))
            return MisFitInteractor.getAccessTokenForMisFit(params[1]);
        else if (params[0].equalsIgnoreCase("polar"))
            return PolarInteractor.getAccessTokenForPolar(params[1]);
        else if (params[0].equalsIgnoreCase("fitbit"))
            return FitBitInteractor.getAccessTokenForFitBit(params[1]);
        else if (params[0].equalsIgnoreCase("runkeeper"))
            return RunkeeperInteractor.getAccessTokenForRunkeeper(params[1]);
        else if (params[0].equalsIgnoreCase("strava"))
            return  StravaInteractor.getAccessTokenForStrava(params[1]);
        else return "";
    }

    @Override
    public void onPostExecute(@NonNull String result) {
        super.onPostExecute(result);
        // Skips the "Error" that the interactors return on failure, so no contract is called.
        if (result.equalsIgnoreCase("Error")) return;

        try {
            // An unknown tracker yields "", which JSONObject rejects with a JSONException that is
            // caught below.
            JSONObject jsonObject = new JSONObject(result);
            if (selectedTracker.equalsIgnoreCase("misfit")) {
                String accessToken = jsonObject.getString("access_token");
                contractMisfit.onAccessTokenFetchSuccess(accessToken, "misfit");
            } else if (selectedTracker.equalsIgnoreCase("fitbit")) {
                String accessToken = jsonObject.getString("access_token");
                String refreshToken = jsonObject.getString("refresh_token");
                String fitbitUserId = jsonObject.getString("user_id");
                contractFitbit.onAccessTokenFetchSuccess(accessToken, "fitbit", refreshToken, fitbitUserId);
            } else if (selectedTracker.equalsIgnoreCase("runkeeper")) {
                String accessToken = jsonObject.getString("access_token");
                // Runkeeper results go to the Misfit contract, so a Runkeeper task must be built
                // with an OnAccessTokenSuccessMisfit.
                contractMisfit.onAccessTokenFetchSuccess(accessToken, "runkeeper");
            } else if (selectedTracker.equalsIgnoreCase("strava")) {
                String refreshToken = jsonObject.getString("refresh_token");
                // Strava's expiry is read from expires_at and Polar's from expires_in; both are
                // passed on as strings.
                String expireTime = jsonObject.getString("expires_at");
                String accessToken = jsonObject.getString("access_token");
                contractStrava.onAccessTokenFetchSuccess(accessToken,refreshToken,expireTime, "strava");
            }
            else if (selectedTracker.equalsIgnoreCase("polar")) {
                String accessToken = jsonObject.getString("access_token");
                String expireTime = jsonObject.getString("expires_in");
                String userId = jsonObject.getString("x_user_id");
                // A missing field throws before the call, so a contract is called only after all
                // of its fields have been read.
                contractPolar.onAccessTokenFetchSuccess(accessToken, "polar", expireTime, userId);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
