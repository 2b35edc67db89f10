/*
 * Adapts a Retrofit callback to RestCallback. The constructor may show a ProgressHUD, and both
 * outcomes first dismiss it, then pass the response or error to restCallback tagged with the
 * stored serviceMode. A non-2xx response becomes an onFailure whose exception message is pulled
 * from the error body by errorMessage and firstText.
 */
package retrofit;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Retrofit callback that optionally shows ProgressHUD while the request runs and hands the
 * result to a RestCallback with the request's service mode.
 */
public class MyCallback<T> implements Callback<T> {

    public Context context;
    public RestCallback restCallback;
    public GlobalVariables.SERVICE_MODE serviceMode;
    public ProgressHUD progressHUD;

    public MyCallback(Context context, RestCallback restCallback, boolean showProgress, GlobalVariables.SERVICE_MODE serviceMode) {
        this.context = context;
        this.restCallback = restCallback;
        this.serviceMode = serviceMode;
        // Only an Activity that is not finishing gets a HUD; other contexts run the request with
        // no progress shown.
        if (showProgress && context instanceof Activity && !((Activity) context).isFinishing()) {
            progressHUD = ProgressHUD.show(context, "", true, false, null);
        }
    }

    @Override
    public void onResponse(@NonNull Call<T> call, @NonNull Response<T> response) {
        dismissProgress();
        if (response.isSuccessful()) {
            restCallback.onSuccess(response, serviceMode);
        } else {
            restCallback.onFailure(call, new Exception(errorMessage(response)), serviceMode);
        }
    }

    @Override
    public void onFailure(@NonNull Call<T> call, @NonNull Throwable t) {
        dismissProgress();
        restCallback.onFailure(call, t, serviceMode);
    }

    private void dismissProgress() {
        if (progressHUD != null && progressHUD.isShowing()) {
            // Any exception from dismiss is printed and swallowed, so the result is still
            // delivered.
            try {
                progressHUD.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        progressHUD = null;
    }

    /**
     * The server's own text from the error body ("detail", "message", or the first text found),
     * else the HTTP status line.
     */
    private static String errorMessage(Response<?> response) {
        try {
            if (response.errorBody() != null) {
                // The error body can be read only once, so its text is kept for both the JSON
                // parse and the plain-text fallback.
                String text = response.errorBody().string();
                String found = firstText(JsonParser.parseString(text));
                if (found != null) {
                    return found;
                }
                // A body that parses but yields no text, such as {}, is returned as it is,
                // provided it is not blank.
                if (!text.trim().isEmpty()) {
                    return text;
                }
            }
        } catch (Exception ignored) {
            // not JSON: fall back to the status line
        }
        // Reached when the body is missing or unparsable, giving text such as 404 Not Found.
        return response.code() + " " + response.message();
    }

    private static String firstText(JsonElement element) {
        if (element == null || element.isJsonNull()) {
            return null;
        }
        if (element.isJsonPrimitive()) {
            return element.getAsString();
        }
        if (element.isJsonArray()) {
            for (JsonElement item : (JsonArray) element) {
                String found = firstText(item);
                if (found != null) {
                    return found;
                }
            }
            return null;
        }
        JsonObject object = element.getAsJsonObject();
        // The known message keys are tried first, in this order, and only then the other fields.
        // For {"email":["Enter a valid address."]} none of these keys exists, so the scan reaches
        // the array and returns its first string.
        for (String key : new String[]{"detail", "message", "non_field_errors", "error"}) {
            if (object.has(key)) {
                String found = firstText(object.get(key));
                if (found != null) {
                    return found;
                }
            }
        }
        for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
            String found = firstText(entry.getValue());
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
