package stubs.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import stubs.server.Data.Account;
import stubs.server.Data.Book;
import stubs.server.Data.Chapter;

/**
 * Everything the server knows, seeded from seed.json. Requests run one at a time under this
 * object's lock (StubServer), so handlers read and change it freely.
 */
public final class State {
    static final Gson GSON = new Gson();

    final Data.Seed seed;
    /** Base of the URLs the server hands out, e.g. "http://localhost:8686". */
    final String baseUrl;
    /** Where files put by putFile are kept; served under /files/. */
    final Path filesDir;

    public final Map<Long, Account> users = new LinkedHashMap<>();
    /** Session id to user id. */
    public final Map<String, Long> sessions = new HashMap<>();
    /** Phone or e-mail to the verify code last sent to it. */
    public final Map<String, String> verifyCodes = new HashMap<>();
    /** Device (the Guid header) to the account logged in on it; auto-login without a session finds it there. */
    public final Map<String, Long> devices = new HashMap<>();
    /** The app ratings sent: score, content, tagIds and the user. */
    public final List<JsonObject> appRatings = new ArrayList<>();
    /** User id to the help chat messages the user sent, oldest first. */
    public final Map<Long, List<JsonObject>> chatSent = new HashMap<>();
    /** User id to the help chat answers the app has not pulled yet. */
    public final Map<Long, List<JsonObject>> chatInbox = new HashMap<>();
    /** Reply id of a help chat answer to its vote: 1 useful, 0 not. */
    public final Map<Long, Integer> chatVotes = new HashMap<>();
    /** The help chat evaluations sent (and closes, as type "close"). */
    public final List<JsonObject> chatEvaluations = new ArrayList<>();
    long nextChatId = 1;
    public final Map<Integer, Book> books = new LinkedHashMap<>();
    /** User id to the ids of the books on the shelf, latest first. */
    public final Map<Long, List<Integer>> shelves = new HashMap<>();
    /** User id to what the user read, latest first. */
    public final Map<Long, List<Data.ReadRecord>> readHistory = new HashMap<>();
    /** User id to the ids of the chapters bought. */
    public final Map<Long, Set<Long>> purchases = new HashMap<>();
    public final List<Data.Order> orders = new ArrayList<>();
    /** "userId/shopItemId" of the retention offers made (one an item). */
    public final Set<String> retentionOffers = new LinkedHashSet<>();
    /** User id to the seconds the user has read (reading-time reports). */
    public final Map<Long, Long> readingSeconds = new HashMap<>();
    /** User id to the books whose next chapters the user buys as the reader reaches them. */
    public final Map<Long, Set<Integer>> autoBuyBooks = new HashMap<>();
    /** Book id to its comments, latest first. */
    public final Map<Integer, List<Data.Comment>> comments = new HashMap<>();
    /** The attribution reports the app sent (install referrer, ad id, channel, deep links). */
    public final List<JsonObject> databackReports = new ArrayList<>();
    /** Reports on books: {bookId, userId, reasonId, email, remark}. */
    public final List<JsonObject> bookReports = new ArrayList<>();
    /** Ids of comments and replies made here. */
    public long nextCommentId = 1;
    /** User id to the user's reading tasks, points and offers (ActivitiesHandlers). */
    public final Map<Long, ActivitiesHandlers.UserActivity> activity = new HashMap<>();
    /** The gifts sent to authors, latest first. */
    public final List<ActivitiesHandlers.SentGift> giftsSent = new ArrayList<>();
    private long nextUserId = 100001;

    State(String baseUrl, Path filesDir) {
        this.baseUrl = baseUrl;
        this.filesDir = filesDir;
        try (Reader in = new InputStreamReader(State.class.getResourceAsStream("/seed.json"), StandardCharsets.UTF_8)) {
            seed = GSON.fromJson(in, Data.Seed.class);
        } catch (IOException e) {
            throw new IllegalStateException("seed.json", e);
        }
        for (Book b : seed.books) {
            for (int i = 1; i <= b.extraChapters; i++) {
                Chapter c = new Chapter();
                c.title = "Chapter " + (b.chapters.size() + 1);
                c.price = 10;
                c.text.add("The story of " + b.title + " goes on.");
                b.chapters.add(c);
            }
            for (int i = 0; i < b.chapters.size(); i++) {
                Chapter c = b.chapters.get(i);
                c.index = i + 1;
                c.id = b.id * 1000L + c.index;
            }
            books.put(b.id, b);
        }
    }

    /** A new guest account with a session, the seed's coins, shelf and reading history. */
    public Account newGuest() {
        Account a = new Account();
        a.userId = nextUserId++;
        a.account = "guest" + a.userId;
        a.nickname = "Reader " + a.userId;
        a.guest = true;
        a.coins = seed.startCoins;
        a.giftCoins = seed.startGiftCoins;
        users.put(a.userId, a);
        shelves.put(a.userId, new ArrayList<>(seed.shelf));
        List<Data.ReadRecord> history = new ArrayList<>();
        for (Data.ReadRecord r : seed.readHistory) {
            Data.ReadRecord copy = new Data.ReadRecord();
            copy.bookId = r.bookId;
            copy.chapterId = r.chapterId;
            copy.time = System.currentTimeMillis() - r.time * 60_000L;
            history.add(copy);
        }
        readHistory.put(a.userId, history);
        newSession(a);
        return a;
    }

    /** Gives the account a new session id (ending the old one) and returns it. */
    public String newSession(Account a) {
        sessions.remove(a.sid);
        a.sid = UUID.randomUUID().toString().replace("-", "");
        sessions.put(a.sid, a.userId);
        return a.sid;
    }

    /** The user whose session this is, or null. */
    public Account userBySession(String userId, String sid) {
        Long id = sid == null ? null : sessions.get(sid);
        return id != null && String.valueOf(id).equals(userId) ? users.get(id) : null;
    }

    /** The last account made, e.g. the app's guest; null if none. */
    public Account newestUser() {
        Account last = null;
        for (Account a : users.values()) last = a;
        return last;
    }

    public Book book(long id) {
        return books.get((int) id);
    }

    public Set<Long> purchased(long userId) {
        return purchases.computeIfAbsent(userId, k -> new LinkedHashSet<>());
    }

    /** Keeps a file to be served at /files/{path}; returns its URL. */
    public String putFile(String path, byte[] bytes) {
        try {
            Path f = filesDir.resolve(path).normalize();
            Files.createDirectories(f.getParent());
            Files.write(f, bytes);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return url("/files/" + path);
    }

    /** "/files/x" or "/h5/x" made absolute on this server; other strings as they are. */
    public String url(String path) {
        return path != null && path.startsWith("/") ? baseUrl + path : path;
    }

    /** A copy of a seed object with every "/..." string value made absolute (url()). */
    public JsonElement withUrls(JsonElement e) {
        if (e == null || e.isJsonNull()) return new JsonObject();
        if (e.isJsonPrimitive()) {
            JsonPrimitive p = e.getAsJsonPrimitive();
            return p.isString() ? new JsonPrimitive(url(p.getAsString())) : p;
        }
        if (e.isJsonArray()) {
            JsonArray out = new JsonArray();
            for (JsonElement x : e.getAsJsonArray()) out.add(withUrls(x));
            return out;
        }
        JsonObject out = new JsonObject();
        for (Map.Entry<String, JsonElement> m : e.getAsJsonObject().entrySet()) out.add(m.getKey(), withUrls(m.getValue()));
        return out;
    }
}
