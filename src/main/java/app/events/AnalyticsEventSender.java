/*
 * Answers ping queue calls by building task info from a numeric code, the JSON text or URL array
 * and a final number, then passing it to the shared task runner. The string arrays it returns are
 * always empty.
 */
package app.events;

import tasks.TaskRunner;

import androidx.annotation.NonNull;

import com.google.gson.JsonObject;

public class AnalyticsEventSender implements PingQueue {

    public final TaskRunner sender;

    public AnalyticsEventSender(TaskRunner sender) {
        this.sender = sender;
    }

    @Override
    public String[] processUrls(@NonNull String[] urls) {
        // Two tasks are queued for the same URLs, in this order, each with a different code and
        // final number.
        sender.execute(tasks.AnalyticsTask.makeTaskInfo(3, null, urls, 0));
        sender.execute(tasks.AnalyticsTask.makeTaskInfo(1, null, urls, 1));
        return new String[0];
    }

    @Override
    public void pingUrls(String[] urls) {
    }

    @Override
    public void sendJsonPing(JsonObject jsonPing) {
        sender.execute(tasks.AnalyticsTask.makeTaskInfo(0, jsonPing.toString(), null, 1));
    }

    @Override
    public String[] getPendingUrls() {
        sender.execute(tasks.AnalyticsTask.makeTaskInfo(2, null, null, 1));
        return new String[0];
    }
}
