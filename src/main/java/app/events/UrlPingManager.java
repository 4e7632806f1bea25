/*
 * Keeps URLs to ping in a repository, pings them through the API client, and deletes each stored
 * copy once it is sent or found malformed. Failed URLs are handed back to the caller.
 * getPendingUrls loads every stored URL and feeds them to processUrls, and sendJsonPing posts a
 * report asynchronously. The repository is the shared state: a URL stays stored until a successful
 * ping or a malformed-URL error removes it.
 */
package app.events;

import network.ApiResponse;

import model.StoredUrl;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.gson.JsonObject;
import com.vungle.warren.VungleApiClient;
import com.vungle.warren.persistence.DatabaseHelper;
import com.vungle.warren.utility.UrlUtility;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

public class UrlPingManager implements PingQueue {

    public static final String TAG = "UrlPingManager";
    public final VungleApiClient apiClient;
    public final com.vungle.warren.persistence.Repository repository;


    public UrlPingManager(VungleApiClient apiClient, com.vungle.warren.persistence.Repository repository) {
        this.apiClient = apiClient;
        this.repository = repository;
    }

    @Override
    public void pingUrls(String[] urls) {
        // Each URL that passes the validity check is saved as its own StoredUrl; a save error on
        // one URL does not stop the loop.
        for (String url : urls) {
            if (UrlUtility.isValidUrl(url)) {
                try {
                    StoredUrl retryUrl = new StoredUrl(url);
                    repository.save(retryUrl);
                } catch (DatabaseHelper.DBException e) {
                    new StringBuilder("Can't save failed to ping URL : ").append(url);
                }
            }
        }
    }

    @Override
    public String[] processUrls(@NonNull String[] urls) {
        // Empty input comes back as is, without touching the client or the repository.
        if (urls.length == 0)
            return urls;

        ArrayList<String> failedUrls = new ArrayList<>();
        for (String urlString : urls) {
            if (TextUtils.isEmpty(urlString)) {
                continue;
            }
            try {
                // A false ping adds the URL to the returned failures and keeps its stored copy,
                // while a true ping deletes it. Example: for a, empty, b where a fails and b
                // succeeds, the result is just a and only b is deleted.
                if (!apiClient.pingUrl(urlString)) {
                    failedUrls.add(urlString);
                } else {
                    StoredUrl sentUrl = new StoredUrl(urlString);
                    repository.delete(sentUrl);
                }
            } catch (VungleApiClient.ClearTextTrafficException e) {
                new StringBuilder("Cleartext Network Traffic is Blocked : ").append(urlString);
            } catch (MalformedURLException e) {
                // A malformed URL cannot succeed, so its stored copy is deleted.
                try {
                    StoredUrl invalidUrl = new StoredUrl(urlString);
                    repository.delete(invalidUrl);
                } catch (DatabaseHelper.DBException dbException) {
                    new StringBuilder("DBException deleting : ").append(urlString);

                }
                new StringBuilder("Invalid Url : ").append(urlString);
            } catch (DatabaseHelper.DBException e) {
                new StringBuilder("Can't delete sent ping URL : ").append(urlString);
            }
        }

        return failedUrls.toArray(new String[0]);
    }

    @Override
    public String[] getPendingUrls() {
        // Blocks until the load completes; a null or empty list gives an empty array.
        List<StoredUrl> urlFromDb = repository
                .loadAll(StoredUrl.class)
                .get();

        if (urlFromDb == null || urlFromDb.size() <= 0) {
            return new String[0];
        }
        String[] urls = new String[urlFromDb.size()];
        for (int i = 0, urlFromDbSize = urlFromDb.size(); i < urlFromDbSize; i++) {
            StoredUrl storedUrl = urlFromDb.get(i);
            urls[i] = storedUrl.url;
        }

        // URLs still failing are returned, and they stay in the repository for the next call.
        return processUrls(urls);
    }

    public static String getTag() {
        return TAG;
    }

    @Override
    public void sendJsonPing(JsonObject jsonPing) {
        // A null report is ignored; neither callback acts on the outcome beyond reading the tag.
        if (jsonPing == null) {
            return;
        }

        apiClient.sendReport(jsonPing).enqueue(new network.ApiCallback<JsonObject>() {
            @Override
            public void onResponse(@NonNull network.ApiCall<JsonObject> call, ApiResponse<JsonObject> response) {
                UrlPingManager.getTag();
            }

            @Override
            public void onFailure(network.ApiCall<JsonObject> call, Throwable t) {
                UrlPingManager.getTag();
            }
        });
    }


}
