package stubs.server;

import static stubs.server.Routes.obj;

import com.google.gson.JsonArray;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import stubs.server.Data.Book;

/**
 * Paths of api/SearchApi.kt (c3/v1/search/...): the seeded books searched by keyword (title,
 * author, tags, intro), hints of titles and authors, and the hot list (the seed's hot keywords'
 * books).
 */
final class SearchHandlers {
    private SearchHandlers() {}

    static void register(Routes r) {
        r.on("c3/v1/search/getHotList", c -> {
            Set<Book> hot = new LinkedHashSet<>();
            for (String keyword : c.state.seed.hotSearch) hot.addAll(matching(c.state, keyword));
            JsonArray list = new JsonArray();
            int index = 1;
            for (Book b : hot) {
                list.add(obj("Index", index++, "BookId", String.valueOf(b.id), "BookName", b.title,
                        "CoverUrl", c.state.url(b.cover), "ReaderNumString", b.readers + " readers",
                        "HotImgUrl", "", "Url", "ndaction:tobookdetail(,bookid=" + b.id + ")"));
            }
            return obj("module", obj("tagBookList", list));
        });
        r.on("c3/v1/search/getRelatedKeywordList", c -> {
            String keyword = c.str("keyword").trim().toLowerCase(Locale.ROOT);
            Set<String> names = new LinkedHashSet<>();
            if (!keyword.isEmpty()) {
                for (Book b : c.state.books.values()) {
                    if (b.title.toLowerCase(Locale.ROOT).contains(keyword)) names.add(b.title);
                    if (b.author.toLowerCase(Locale.ROOT).contains(keyword)) names.add(b.author);
                }
            }
            JsonArray list = new JsonArray();
            for (String name : names) list.add(obj("Name", name, "Icon", ""));
            return obj("SearchData", list);
        });
        r.on("c3/v1/search/doSearch", c -> {
            String keyword = c.str("keyword").trim();
            List<Book> found = matching(c.state, keyword);
            int size = (int) Math.max(1, c.num("pageSize", 20));
            int page = (int) Math.max(1, c.num("pageIndex", 1));
            JsonArray books = new JsonArray();
            for (int i = (page - 1) * size; i < Math.min(found.size(), page * size); i++) {
                Book b = found.get(i);
                books.add(obj("bookId", String.valueOf(b.id), "name", b.title, "author", b.author, "AuthorIcon", "",
                        "cover", c.state.url(b.cover), "Genre", BookshelfHandlers.category(c.state, b),
                        "introduce", b.intro, "isFull", b.finished ? 1 : 0, "readNum", b.readers + " readers",
                        "score", String.valueOf(b.score), "BookStatusTip", b.finished ? "Completed" : "Ongoing",
                        "OtherInfo", tags(b), "TrackPosition", "search-" + b.id));
            }
            // Nothing found: the most read books as recommendations.
            JsonArray recommends = new JsonArray();
            if (found.isEmpty()) {
                List<Book> all = new ArrayList<>(c.state.books.values());
                all.sort(Comparator.comparingInt((Book b) -> b.readers).reversed());
                for (Book b : all.subList(0, Math.min(4, all.size()))) {
                    recommends.add(obj("bookId", String.valueOf(b.id), "name", b.title, "cover", c.state.url(b.cover),
                            "isFull", b.finished ? 1 : 0, "BookStatusTip", b.finished ? "Completed" : "Ongoing",
                            "TrackPosition", "searchRecommend-" + b.id));
                }
            }
            return obj("module", obj("searchName", keyword, "pageCount", (found.size() + size - 1) / size,
                    "recordCount", found.size(),
                    "searchBookList", obj("Icon", "", "Name", "Results", "BookList", books),
                    "topBookList", obj("Icon", "", "Name", "You may like", "BookList", recommends)));
        });
    }

    /** The books whose title, author, tags or intro hold the keyword (any case); none for a blank one. */
    static List<Book> matching(State s, String keyword) {
        String k = keyword.trim().toLowerCase(Locale.ROOT);
        List<Book> out = new ArrayList<>();
        if (k.isEmpty()) return out;
        for (Book b : s.books.values()) {
            String text = (b.title + "\n" + b.author + "\n" + String.join("\n", b.tags) + "\n" + b.intro).toLowerCase(Locale.ROOT);
            if (text.contains(k)) out.add(b);
        }
        return out;
    }

    private static JsonArray tags(Book b) {
        JsonArray list = new JsonArray();
        for (String tag : b.tags) list.add(obj("Icon", "", "Name", tag));
        return list;
    }
}
