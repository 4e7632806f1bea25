package stubs.server;

import static stubs.server.Routes.obj;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import stubs.server.Data.Book;
import stubs.server.Data.Channel;
import stubs.server.Data.Module;

/**
 * Paths of api/BookStoreApi.kt (channels, modules, ranks, categories), answered from the seed's
 * channels and books, and the book lists (c3/v1/book/list) their "more" links open. Links are the
 * app's action links: ndaction:action(,key=value&...) with the values URI-encoded.
 */
final class BookstoreHandlers {
    private BookstoreHandlers() {}

    static final int SCHEME_ID = 1;
    /** Kinds of book list (c3/v1/book/list "type"): a module's books, a category's, a rank, a tag's. */
    static final String LIST_MODULE = "1", LIST_CATEGORY = "2", LIST_RANK = "3", LIST_TAG = "4";
    /** Module styles whose header button refreshes the module instead of opening a list. */
    private static final Set<String> REFRESHED = Set.of("A7", "S1");

    static void register(Routes r) {
        r.on("c3/v1/bookStore/getChannelList", c -> {
            JsonArray tabs = new JsonArray();
            for (Channel ch : c.state.seed.channels) {
                tabs.add(obj("ChannelId", ch.id, "ChannelType", ch.type, "Title", ch.title,
                        "TrackPosition", track("channel", ch.id), "ExtData", ""));
            }
            return obj("Channels", tabs, "NextUpdateTimeSpan", 600, "SchemeId", SCHEME_ID);
        });
        r.on("c3/v1/bookStore/getChannelDetails", BookstoreHandlers::channelPage);
        r.on("c3/v1/bookStore/endChapterList", BookstoreHandlers::channelPage);
        r.on("c3/v1/bookStore/getBookLists", BookstoreHandlers::refresh);
        r.on("c3/v1/bookStore/collectAlert", c -> new JsonObject());
        r.on("c3/v1/bookstore/category", BookstoreHandlers::categories);
        r.on("c3/v1/bookstore/rank", BookstoreHandlers::ranks);
    }

    /** "take" modules of the channel from "skip"; Skip is where the next page starts, -1 after the last. */
    static JsonObject channelPage(Call c) {
        Channel ch = channel(c.state, (int) c.num("channelId", c.num("tmpChannelId", 0)));
        int skip = (int) Math.max(0, c.num("skip", 0));
        int take = (int) Math.max(1, c.num("take", 4));
        List<Module> modules = ch == null ? List.of() : ch.modules;
        JsonArray items = new JsonArray();
        for (int i = skip; i < Math.min(modules.size(), skip + take); i++) items.add(item(c.state, ch, modules.get(i), 0));
        int next = skip + take < modules.size() ? skip + take : -1;
        return obj("Skip", next, "SkipBooks", 0, "BookList", items, "NextUpdateTimeSpan", 600);
    }

    /** A module with other content: the next "take" books (or tags) of the store after "skipBooks". */
    static JsonObject refresh(Call c) {
        int listId = (int) c.num("listId", 0);
        Channel owner = null;
        Module module = null;
        for (Channel ch : c.state.seed.channels) {
            for (Module m : ch.modules) {
                if (m.id == listId) {
                    owner = ch;
                    module = m;
                }
            }
        }
        if (module == null) throw new ApiError(10002, "No such module");
        int skipBooks = (int) Math.max(0, c.num("skipBooks", 0));
        int take = (int) Math.max(1, c.num("take", 4));
        Module next = new Module();
        next.id = module.id;
        next.style = module.style;
        next.title = module.title;
        List<Book> all = new ArrayList<>(c.state.books.values());
        List<String> tags = new ArrayList<>();
        for (Book b : all) for (String t : b.tags) if (!tags.contains(t)) tags.add(t);
        for (int i = 0; i < take; i++) {
            if ("S1".equals(module.style)) next.tags.add(tags.get((skipBooks + take + i) % tags.size()));
            else next.books.add(all.get((skipBooks + take + i) % all.size()).id);
        }
        return obj("SkipBooks", skipBooks + take, "BookList", item(c.state, owner, next, skipBooks + take));
    }

    /** One tab of every category: its cover (its first book's), name, book count and list link. */
    static JsonObject categories(Call c) {
        int channelId = (int) c.num("tmpChannelId", 0);
        JsonArray items = new JsonArray();
        for (Data.Category cat : c.state.seed.categories) {
            List<Book> books = books(c.state, LIST_CATEGORY, String.valueOf(cat.id));
            items.add(obj("cover", books.isEmpty() ? "" : c.state.url(books.get(0).cover), "name", cat.name,
                    "count", books.size(), "Href", listLink(String.valueOf(cat.id), LIST_CATEGORY, cat.name, channelId, false)));
        }
        JsonArray tabs = new JsonArray();
        tabs.add(obj("id", 1, "name", "Genres", "total", items.size(), "TrackPosition", track("category", channelId), "itemList", items));
        return obj("module", tabs);
    }

    /** The ranks (most read, top rated): each names its book list and links to it whole. */
    static JsonObject ranks(Call c) {
        int channelId = (int) c.num("tmpChannelId", 0);
        JsonArray tabs = new JsonArray();
        String[][] ranks = {{"readers", "Most read"}, {"score", "Top rated"}};
        for (int i = 0; i < ranks.length; i++) {
            tabs.add(obj("id", i + 1, "name", ranks[i][1], "moreId", ranks[i][0], "moreType", Integer.parseInt(LIST_RANK),
                    "more", listLink(ranks[i][0], LIST_RANK, ranks[i][1], channelId, true), "moreText", "Full list",
                    "channel", channelId, "count", c.state.books.size(), "TrackPosition", track("rank", i + 1)));
        }
        return obj("module", tabs);
    }

    /** c3/v1/book/list: a page ("pageIndex" from 1, "take" books) of a list of the kind "type" named by "id". */
    static JsonObject bookList(Call c) {
        String id = c.str("id");
        List<Book> books = books(c.state, c.str("type"), id);
        int take = (int) Math.max(1, c.num("take", 20));
        int page = (int) Math.max(1, c.num("pageIndex", 1));
        JsonArray items = new JsonArray();
        for (int i = (page - 1) * take; i < Math.min(books.size(), page * take); i++) {
            Book b = books.get(i);
            items.add(obj("bookId", String.valueOf(b.id), "name", b.title, "author", b.author, "category", category(c.state, b),
                    "cover", c.state.url(b.cover), "introduce", b.intro, "readNum", String.valueOf(b.readers),
                    "readNumText", b.readers + " readers", "score", String.valueOf(b.score), "url", detailLink(b),
                    "TagList", b.tags, "CornerMark", cornerMark(b), "TrackPosition", track("list", b.id)));
        }
        return obj("module", obj("id", id, "itemList", items, "pageCount", (books.size() + take - 1) / take));
    }

    /** The books of a list: a module's, a category's, the store's ranked ("readers" or "score"), a tag's. */
    static List<Book> books(State s, String type, String id) {
        List<Book> out = new ArrayList<>();
        switch (type) {
            case LIST_MODULE -> {
                for (Channel ch : s.seed.channels) {
                    for (Module m : ch.modules) if (String.valueOf(m.id).equals(id)) for (int b : m.books) out.add(s.book(b));
                }
            }
            case LIST_CATEGORY -> {
                for (Book b : s.books.values()) if (String.valueOf(b.categoryId).equals(id)) out.add(b);
            }
            case LIST_RANK -> {
                out.addAll(s.books.values());
                out.sort("score".equals(id) ? Comparator.comparingDouble((Book b) -> -b.score) : Comparator.comparingInt((Book b) -> -b.readers));
            }
            case LIST_TAG -> {
                for (Book b : s.books.values()) if (b.tags.contains(id)) out.add(b);
            }
            default -> { }
        }
        return out;
    }

    private static Channel channel(State s, int id) {
        for (Channel ch : s.seed.channels) if (ch.id == id) return ch;
        return null;
    }

    /** A module as the app's BookstoreChannelItem: header, books (or tags, or banners for S5). */
    private static JsonObject item(State s, Channel ch, Module m, int skipBooks) {
        int channelId = ch == null ? 0 : ch.id;
        boolean refreshed = REFRESHED.contains(m.style);
        JsonObject header = obj("Id", m.id, "Title", m.title, "ListType", 0, "Style", m.style,
                "ButtonHref", refreshed ? link("bookstoreChannelItemReport", "TrackPosition", track("refresh", m.id))
                        : listLink(String.valueOf(m.id), LIST_MODULE, m.title, channelId, false),
                "ButtonText", refreshed ? "Refresh" : "More", "ButtonIcon", "", "CountDown", 0,
                "Rows", m.style.startsWith("H") ? 2 : 1, "Columns", 3, "TrackPosition", track("module", m.id));
        JsonArray books = new JsonArray(), banners = new JsonArray(), tags = new JsonArray();
        for (int i = 0; i < m.books.size(); i++) {
            Book b = s.book(m.books.get(i));
            if ("S5".equals(m.style)) {
                banners.add(obj("Id", b.id, "Title", b.title, "SubTitle", b.author, "Img", s.url(b.cover), "Href", detailLink(b)));
            } else {
                Data.Chapter first = b.chapters.get(0);
                books.add(obj("BookId", String.valueOf(b.id), "Title", b.title, "Tags", tagList(b), "CornerMark", cornerMark(b),
                        "StartReadingHref", link("readonline", "bookid", String.valueOf(b.id)), "Introduce", b.intro,
                        "Img", s.url(b.cover), "ReadNum", b.readers + " readers", "Author", b.author, "WordCount", "",
                        "Sort", i + 1, "Price", 0, "BuyoutPrice", 0, "PriceType", 0, "FirstChapterName", first.title,
                        "FirstChapterUrl", "", "Href", detailLink(b)));
            }
        }
        for (int i = 0; i < m.tags.size(); i++) {
            String t = m.tags.get(i);
            tags.add(obj("Id", i + 1, "TagName", t, "Href", listLink(t, LIST_TAG, t, channelId, false)));
        }
        return obj("Header", header, "Books", books, "Tags", tags, "Banner", banners, "skipBooks", skipBooks);
    }

    private static JsonArray tagList(Book b) {
        JsonArray out = new JsonArray();
        for (String t : b.tags) out.add(obj("TagName", t));
        return out;
    }

    private static JsonObject cornerMark(Book b) {
        return b.finished ? obj("Text", "Completed", "BackColor", "#ea328d", "ForeColor", "#ffffff",
                "BackColorNight", "#8c1e55", "ForeColorNight", "#deffffff") : new JsonObject();
    }

    static String category(State s, Book b) {
        for (Data.Category cat : s.seed.categories) if (cat.id == b.categoryId) return cat.name;
        return "";
    }

    static String detailLink(Book b) {
        return link("tobookdetail", "bookid", String.valueOf(b.id), "TrackPosition", track("book", b.id));
    }

    static String listLink(String id, String type, String title, int channelId, boolean ranking) {
        return link("tobooklist", "id", id, "type", type, "title", title, "channel", String.valueOf(channelId),
                "channelid", String.valueOf(channelId), "schemeid", String.valueOf(SCHEME_ID), "isranking", ranking ? "1" : "0");
    }

    /** ndaction:action(,k=v&...), each value URI-encoded. */
    static String link(String action, String... keysAndValues) {
        StringBuilder params = new StringBuilder();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            if (params.length() > 0) params.append('&');
            params.append(keysAndValues[i]).append('=')
                    .append(URLEncoder.encode(keysAndValues[i + 1], StandardCharsets.UTF_8).replace("+", "%20"));
        }
        return "ndaction:" + action + "(," + params + ")";
    }

    /** A report position: a small JSON object naming what was shown or clicked. */
    static String track(String what, Object id) {
        return obj("position", what, "id", String.valueOf(id)).toString();
    }
}
