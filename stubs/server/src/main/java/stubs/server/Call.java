package stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import stubs.server.Data.Account;

/** One request: its path, query, headers, body and the user its session names. */
public final class Call {
    public final State state;
    /** Without the leading "/", e.g. "c3/v1/user/myInfo". */
    public final String path;
    public final Map<String, String> query;
    public final Headers headers;
    public final byte[] rawBody;
    /** The JSON body; a form-encoded body as its fields; {} when empty. */
    public final JsonObject body;
    private final Account user;

    Call(State state, String path, String rawQuery, Headers headers, byte[] rawBody) {
        this.state = state;
        this.path = path;
        this.query = form(rawQuery);
        this.headers = headers;
        this.rawBody = rawBody;
        this.body = parseBody(headers.getFirst("Content-Type"), rawBody);
        this.user = state.userBySession(header("UserId"), header("Sid"));
    }

    public String header(String name) {
        String v = headers.getFirst(name);
        return v == null ? "" : v;
    }

    /** The user of the session in the UserId and Sid headers, else ApiError 10001. */
    public Account user() {
        if (user == null) throw new ApiError(ApiError.NOT_LOGGED_IN, "Not logged in");
        return user;
    }

    /** The session's user, or null for a guest request. */
    public Account userOrNull() {
        return user;
    }

    /** A body field, else a query parameter, else "". */
    public String str(String key) {
        JsonElement e = body.get(key);
        if (e != null && !e.isJsonNull()) return e.isJsonPrimitive() ? e.getAsString() : e.toString();
        return query.getOrDefault(key, "");
    }

    public long num(String key, long fallback) {
        try {
            return Long.parseLong(str(key).trim());
        } catch (NumberFormatException e) {
            try {
                return (long) Double.parseDouble(str(key).trim());
            } catch (NumberFormatException e2) {
                return fallback;
            }
        }
    }

    private static JsonObject parseBody(String contentType, byte[] raw) {
        String text = new String(raw, StandardCharsets.UTF_8).trim();
        if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded")) {
            JsonObject o = new JsonObject();
            form(text).forEach(o::addProperty);
            return o;
        }
        try {
            JsonElement e = text.isEmpty() ? null : JsonParser.parseString(text);
            if (e != null && e.isJsonObject()) return e.getAsJsonObject();
        } catch (RuntimeException ignored) {
            // not JSON (e.g. a multipart upload): the handler reads rawBody
        }
        return new JsonObject();
    }

    static Map<String, String> form(String s) {
        Map<String, String> out = new LinkedHashMap<>();
        if (s == null || s.isEmpty()) return out;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            out.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return out;
    }
}
