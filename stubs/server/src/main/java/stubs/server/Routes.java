package stubs.server;

import com.google.gson.JsonObject;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The paths the server answers. Each API area (one class per api/*.kt interface or component
 * API) registers its paths in its register(Routes); a path is a line there and a method.
 */
public final class Routes {
    /** Answers one call: its return value becomes ResponseObject; throw ApiError for an error code. */
    public interface Handler {
        Object handle(Call call);
    }

    /** Makes a file under /files/ (given the path after "/files/"), or null when there is none. */
    public interface FileSource {
        byte[] make(State state, String path);
    }

    final Map<String, Handler> paths = new HashMap<>();
    final Map<String, FileSource> files = new LinkedHashMap<>();

    Routes() {
        UserApiHandlers.register(this);
        ConfigHandlers.register(this);
        ReadingHandlers.register(this);
        RechargeHandlers.register(this);
        BookshelfHandlers.register(this);
        BookHandlers.register(this);
        ReaderHandlers.register(this);
        BookstoreHandlers.register(this);
        SearchHandlers.register(this);
        CommentHandlers.register(this);
        CouponHandlers.register(this);
        ReadingReportHandlers.register(this);
        FeedbackHandlers.register(this);
        PayHandlers.register(this);
        DatabackHandlers.register(this);
        ActivitiesHandlers.register(this);
    }

    /** Answers a path as Retrofit sends it ("c3/v1/..." or "/c3/v1/..."). */
    public void on(String path, Handler handler) {
        String p = strip(path);
        if (paths.put(p, handler) != null) throw new IllegalStateException("Path registered twice: " + p);
    }

    /** Makes the files whose path after "/files/" starts with prefix. */
    public void file(String prefix, FileSource source) {
        files.put(prefix, source);
    }

    /** An answer sent as plain text, not wrapped (e.g. the pay callbacks' "1|Success"). */
    public static Text text(String text) {
        return new Text(text);
    }

    static final class Text {
        final String text;

        Text(String text) {
            this.text = text;
        }
    }

    /** A JSON object of key, value, key, value ...: a payload in the app's field names. */
    public static JsonObject obj(Object... keysAndValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            o.add((String) keysAndValues[i], State.GSON.toJsonTree(keysAndValues[i + 1]));
        }
        return o;
    }

    static String strip(String path) {
        return path.startsWith("/") ? path.substring(1) : path;
    }
}
