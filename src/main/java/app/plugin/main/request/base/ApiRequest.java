package app.plugin.main.request.base;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Callbacks of the config server's requests.
 */
public class ApiRequest {

    /** Runs on the main thread; response and body are null when the call failed. */
    public interface ApiCallback<T> {
        void onResponse(Response<T> response, T body);
    }

    public static <T> Callback<T> wrap(final ApiCallback<T> callback) {
        return new Callback<T>() {
            @Override
            public void onResponse(Call<T> call, Response<T> response) {
                // A non-2xx answer also lands here, with response set and body null.
                callback.onResponse(response, response.body());
            }

            @Override
            public void onFailure(Call<T> call, Throwable t) {
                // Network errors and conversion errors both arrive as two nulls.
                callback.onResponse(null, null);
            }
        };
    }
}
