package retrofit;

import androidx.annotation.NonNull;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Receives the outcome of a request made through MyCallback, tagged with the service mode that
 * the caller gave. A reply outside 2xx arrives in onFailure, with the server's message.
 */
public interface RestCallback<T> {

    void onSuccess(@NonNull Response<T> response, @NonNull GlobalVariables.SERVICE_MODE mode);

    void onFailure(Call<Response<T>> call, Throwable t, GlobalVariables.SERVICE_MODE mode);
}
