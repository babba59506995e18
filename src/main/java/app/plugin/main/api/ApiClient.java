/*
 * Fetches the server's keyboard download list. A Retrofit client is built from CConfig.apiBaseUrl,
 * the shared Gson parses the answer, and ApiRequest.wrap hands the result to the caller on the
 * main thread.
 */
package app.plugin.main.api;

import app.plugin.main.CConfig;
import app.plugin.main.request.base.ApiRequest;

import com.kikatech.theme.core.config.model.DownloadList;
import com.qisi.plugin.manager.App;
import com.qisi.plugin.manager.GsonHolder;
import com.qisi.plugin.request.model.ResultData;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;

/**
 * Requests to the config server at CConfig.apiBaseUrl.
 */
public class ApiClient {

    /**
     * Retrofit implements this interface; the GET path is resolved against the base URL.
     */
    interface ConfigService {
        @GET("config/download_list")
        Call<ResultData<DownloadList>> downloadList();
    }

    /**
     * Builds a fresh client on each call, so a changed apiBaseUrl applies to the next fetch. The
     * call is asynchronous and returns at once.
     */
    public static void fetchDownloadList(ApiRequest.ApiCallback<ResultData<DownloadList>> callback) {
        // Retrofit rejects a base URL whose path lacks a trailing slash.
        new Retrofit.Builder()
                .baseUrl(CConfig.apiBaseUrl)
                .addConverterFactory(GsonConverterFactory.create(GsonHolder.getInstance().getGson()))
                // Answers on the main thread.
                .callbackExecutor(App.getHandler()::post)
                .build()
                .create(ConfigService.class)
                .downloadList()
                .enqueue(ApiRequest.wrap(callback));
    }
}
