// Stand-in for the Vungle SDK: its HTTP client. pingUrl pings a tracking URL (GET, true on a 2xx answer);
// sendReport posts a JSON report to the report URL it was made with.
package com.vungle.warren;

import android.security.NetworkSecurityPolicy;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.net.MalformedURLException;

import network.ApiCall;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class VungleApiClient {

    /** A plain-http URL whose host the app's network security policy does not allow. */
    public static class ClearTextTrafficException extends IOException {
        public ClearTextTrafficException(String message) {
            super(message);
        }
    }

    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");

    private final OkHttpClient client;
    private final String reportUrl;

    public VungleApiClient(OkHttpClient client, String reportUrl) {
        this.client = client;
        this.reportUrl = reportUrl;
    }

    public boolean pingUrl(String url) throws ClearTextTrafficException, MalformedURLException {
        HttpUrl httpUrl = HttpUrl.parse(url);
        if (httpUrl == null) throw new MalformedURLException("Invalid URL: " + url);
        if (!httpUrl.isHttps()
                && !NetworkSecurityPolicy.getInstance().isCleartextTrafficPermitted(httpUrl.host())) {
            throw new ClearTextTrafficException("Clear text traffic is blocked");
        }
        try (Response response = client.newCall(new Request.Builder().url(httpUrl).get().build()).execute()) {
            return response.isSuccessful();
        } catch (IOException e) {
            return false;
        }
    }

    public ApiCall<JsonObject> sendReport(JsonObject body) {
        Request request = new Request.Builder().url(reportUrl)
                .post(RequestBody.create(body.toString(), JSON)).build();
        return new ApiCall<>(client, request, JsonObject.class);
    }
}
