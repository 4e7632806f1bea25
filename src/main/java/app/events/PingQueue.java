/*
 * Declares four ping operations: one takes a JSON object, three take or return URL arrays.
 */
package app.events;

import androidx.annotation.NonNull;

import com.google.gson.JsonObject;

public interface PingQueue {
    void sendJsonPing(JsonObject jsonPing);
    void pingUrls(String[] urls);
    String[] processUrls(@NonNull String[] urls);
    String[] getPendingUrls();
}
