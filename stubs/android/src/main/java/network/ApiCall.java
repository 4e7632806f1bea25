// Stand-in for the Vungle SDK's network package: one HTTP request, sent on OkHttp's threads; its callback runs there.
package network;

import com.google.gson.Gson;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public final class ApiCall<T> {

    private static final Gson GSON = new Gson();

    private final OkHttpClient client;
    private final Request request;
    private final Class<T> bodyType;

    public ApiCall(OkHttpClient client, Request request, Class<T> bodyType) {
        this.client = client;
        this.request = request;
        this.bodyType = bodyType;
    }

    public void enqueue(ApiCallback<T> callback) {
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onFailure(ApiCall.this, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                T body = null;
                try (ResponseBody raw = response.body()) {
                    if (response.isSuccessful() && raw != null) body = GSON.fromJson(raw.charStream(), bodyType);
                } catch (RuntimeException e) {
                    body = null;
                }
                callback.onResponse(ApiCall.this, new ApiResponse<>(response.code(), body));
            }
        });
    }
}
