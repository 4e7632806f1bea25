package stubs.server;

import static stubs.server.Routes.obj;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import stubs.server.Data.Account;
import stubs.server.Data.Book;
import stubs.server.Data.Chapter;

/** Paths of api/BookApi.kt (c3/v1/book/..., bookStore/bookDetail, reward/..., ...). */
final class BookHandlers {
    private BookHandlers() {}

    /** Not enough coins; the app opens recharge on it. */
    static final int NOT_ENOUGH_COINS = 10011;
    static final String[] REPORT_REASONS = {"Sexual content", "Violence", "Copyright", "Other"};

    static void register(Routes r) {
        r.on("c3/v1/book/list", BookstoreHandlers::bookList);
        r.on("c3/v1/bookStore/bookDetail", c -> detail(c, book(c, "bookid")));
        r.on("c3/v1/bookStore/changeBooks", c -> {
            Book book = book(c, "bookId");
            int skip = (int) c.num("skipBooks", 0), take = (int) c.num("take", 4);
            List<Book> others = sameCategory(c.state, book);
            int from = others.isEmpty() ? 0 : skip % others.size();
            List<Book> page = new ArrayList<>();
            for (int i = 0; i < Math.min(take, others.size()); i++) page.add(others.get((from + i) % others.size()));
            return obj("SkipBooks", skip + page.size(), "BookList", recommendCell(c.state, page));
        });
        r.on("c3/v1/bookStore/authorBookList", c -> {
            Book book = book(c, "bookid");
            List<Book> books = new ArrayList<>();
            for (Book b : c.state.books.values()) if (String.valueOf(b.authorId).equals(c.str("authorId"))) books.add(b);
            int pi = (int) Math.max(1, c.num("pi", 1)), ps = (int) Math.max(1, c.num("ps", 5));
            JsonArray list = new JsonArray();
            for (int i = (pi - 1) * ps; i < Math.min(books.size(), pi * ps); i++) list.add(bookItem(c.state, books.get(i)));
            return obj("Author", obj("AuthorName", book.author, "AuthorTag", "Author", "AuthorImg", ""),
                "BookList", list, "pagination", pagination(pi, ps, books.size()));
        });
        r.on("c3/v1/book/chapterList", c -> {
            Book book = book(c, "BookId");
            int pi = (int) Math.max(1, c.num("pi", 1)), ps = (int) Math.max(1, c.num("ps", 50));
            JsonArray list = new JsonArray();
            for (int i = (pi - 1) * ps; i < Math.min(book.chapters.size(), pi * ps); i++) {
                Chapter ch = book.chapters.get(i);
                list.add(obj("id", String.valueOf(ch.id), "chaptername", ch.title, "href", "",
                    "coin", String.valueOf(ch.price), "isfree", ch.price == 0, "locktype", 0));
            }
            return obj("normalBaseUrl", c.state.url("/files/chapters/"), "vipBaseUrl", c.state.url("/files/chapters/"),
                "pandanotes", list, "pageinfo", pagination(pi, ps, book.chapters.size()),
                "isfull", book.fullPrice > 0 ? "3" : "0", "FullPrice", book.fullPrice,
                "FooterAdList", ads(book.footerAds), "ChapterEndAdFreeList", ads(book.chapterEndAds),
                "ChapterEndAdList", ads(book.chapterEndAds), "ShowAdEveryFreeChapterNum", 1, "ShowAdEveryChapterNum", 1,
                "ReadPageActivityInfo", ActivitiesHandlers.readPageEntry(c), "CoolingRule", ActivitiesHandlers.COOLING_RULE);
        });
        r.on("c3/v1/book/getPurchasedChapter", c -> {
            Book book = book(c, "BookId");
            Account user = c.userOrNull();
            JsonArray ids = new JsonArray();
            if (user != null) {
                Set<Long> bought = c.state.purchased(user.userId);
                for (Chapter ch : book.chapters) if (ch.price > 0 && bought.contains(ch.id)) ids.add(String.valueOf(ch.id));
            }
            return obj("Items", ids, "AdItems", new JsonArray());
        });
        r.on("c3/v1/book/fullBuy", c -> {
            Book book = book(c, "BookId");
            Account user = c.user();
            List<Chapter> unpaid = unpaid(c.state, user, book.chapters);
            int need = book.fullPrice > 0 ? book.fullPrice : cost(unpaid);
            if (unpaid.isEmpty()) throw new ApiError(10002, "You already own this book");
            buy(c.state, user, unpaid, need);
            return obj("Money", user.coins, "GiftMoney", user.giftCoins, "Need", need);
        });
        r.on("c3/v1/book/getNewBulkBuyInfo", c -> {
            Book book = book(c, "BookId");
            Account user = c.user();
            List<Chapter> unpaid = unpaid(c.state, user, from(book, c.str("ChapterId")));
            JsonArray options = new JsonArray();
            for (int count : new java.util.TreeSet<>(List.of(3, 10, unpaid.size()))) {
                if (count == 0 || count > unpaid.size()) continue;
                List<Chapter> part = unpaid.subList(0, count);
                options.add(obj("AutoID", String.valueOf(part.get(count - 1).id), "Name", count + " chapters",
                    "Value", String.valueOf(count), "Coin", cost(part), "Origin_Coin", 0, "Discount", "",
                    "IsDefault", options.size() == 0));
            }
            return obj("FreeMessage", unpaid.isEmpty() ? "All chapters bought" : "", "UserCoins", user.coins,
                "GiftMoney", user.giftCoins, "BatchBuyTypeList", options, "Status", 0);
        });
        r.on("c3/v1/book/getBulkBuyConfirmInfo", c -> {
            List<Chapter> unpaid = range(c);
            int need = cost(unpaid);
            Account user = c.user();
            return obj("item", obj("message", "Buy " + unpaid.size() + " chapters for " + need + " coins?",
                "value", String.valueOf(unpaid.size())), "Money", user.coins, "GiftMoney", user.giftCoins, "Need", need);
        });
        r.on("c3/v1/book/bulkBuyAfterConfirmed", c -> {
            List<Chapter> unpaid = range(c);
            Account user = c.user();
            int need = cost(unpaid);
            buy(c.state, user, unpaid, need);
            return obj("DownloadCount", unpaid.size(), "Money", user.coins, "GiftMoney", user.giftCoins, "Need", need);
        });
        r.on("c3/v1/bookReport/reasonList", c -> {
            JsonArray reasons = new JsonArray();
            for (int i = 0; i < REPORT_REASONS.length; i++) reasons.add(obj("Id", i + 1, "Reason", REPORT_REASONS[i]));
            return obj("ReportReasonList", reasons);
        });
        r.on("c3/v1/bookReport/report", c -> {
            Book book = book(c, "bookid");
            int reasonId = (int) c.num("reasonId", 0);
            if (reasonId < 1 || reasonId > REPORT_REASONS.length) throw new ApiError(10002, "Choose a reason");
            if (c.str("email").isBlank()) throw new ApiError(10002, "Enter your email");
            Account user = c.userOrNull();
            c.state.bookReports.add(obj("bookId", book.id, "userId", user == null ? 0 : user.userId, "reasonId", reasonId,
                "email", c.str("email"), "remark", c.str("reasonRemark")));
            return null;
        });
    }

    static Book book(Call c, String key) {
        Book book = c.state.book(c.num(key, 0));
        if (book == null) throw new ApiError(10002, "No such book");
        return book;
    }

    static JsonObject pagination(int pageIndex, int pageSize, int records) {
        return obj("PageIndex", pageIndex, "PageNum", Math.max(1, (records + pageSize - 1) / pageSize),
            "PageSize", pageSize, "RecordNum", records);
    }

    static String bookLink(Book b) {
        return "ndaction:tobookdetail(?bookid=" + b.id + ")";
    }

    /** A book as the detail page's lists show it (BookDetailRecommend, AuthorBookItem). */
    static JsonObject bookItem(State s, Book b) {
        return obj("BookId", String.valueOf(b.id), "Title", b.title, "Introduce", b.intro, "Img", s.url(b.cover),
            "ReadNum", b.readers + " readers", "Author", b.author, "Star", b.score / 2, "Href", bookLink(b));
    }

    static List<Book> sameCategory(State s, Book book) {
        List<Book> list = new ArrayList<>();
        for (Book b : s.books.values()) if (b.categoryId == book.categoryId && b.id != book.id) list.add(b);
        return list;
    }

    static JsonObject recommendCell(State s, List<Book> books) {
        JsonArray list = new JsonArray();
        for (Book b : books) list.add(bookItem(s, b));
        return obj("Header", obj("Id", 1, "Title", "You may also like", "Style", "H9"), "Books", list);
    }

    static Object detail(Call c, Book book) {
        State s = c.state;
        Account user = c.userOrNull();
        List<Chapter> unpaid = user == null ? book.chapters : unpaid(s, user, book.chapters);
        JsonArray tags = new JsonArray();
        for (String t : book.tags) tags.add(obj("TagName", t, "ActionUrl", ""));
        Chapter last = book.chapters.get(book.chapters.size() - 1);
        JsonObject info = obj("BookId", String.valueOf(book.id), "ChapterId", (int) book.chapters.get(0).id,
            "Title", book.title, "Author", book.author, "Category", category(s, book), "Img", s.url(book.cover),
            "Introduce", book.intro, "Tags", tags, "Score", String.valueOf(book.score), "Star", String.valueOf(book.score / 2),
            "ReadNum", String.valueOf(book.readers), "WordCount", book.chapters.size() * 2000 + "",
            "Catalog", obj("ChapterId", (int) last.id, "ChapterIndex", book.chapters.size() - 1, "ChapterName", last.title,
                "UpdateRemark", book.finished ? "Completed" : "Ongoing"));
        List<Data.Comment> comments = s.comments.getOrDefault(book.id, new ArrayList<>());
        JsonArray shown = new JsonArray();
        for (int i = 0; i < Math.min(3, comments.size()); i++) shown.add(CommentHandlers.comment(s, comments.get(i), user));
        JsonArray lists = new JsonArray();
        lists.add(obj("Header", obj("Id", 2, "Title", "Reviews", "Style", "S9"),
            "Comments", obj("Comments", shown, "CommentCount", comments.size())));
        lists.add(recommendCell(s, sameCategory(s, book).subList(0, Math.min(4, sameCategory(s, book).size()))));
        JsonArray authorBooks = new JsonArray();
        int count = 0;
        for (Book b : s.books.values()) {
            if (b.authorId != book.authorId) continue;
            count++;
            if (b.id != book.id) authorBooks.add(bookItem(s, b));
        }
        lists.add(obj("Header", obj("Id", 3, "Title", "More by " + book.author, "Style", "S12"),
            "AuthorBooks", obj("AuthorId", String.valueOf(book.authorId), "Books", authorBooks, "BookCount", count)));
        Chapter first = book.chapters.get(0);
        lists.add(obj("Header", obj("Id", 4, "Title", first.title, "Style", "S13"),
            "FirstChapter", obj("FirstChapterName", first.title,
                "FirstChapterUrl", s.url("/files/chapters/" + book.id + "/" + first.id + ".zip"),
                "StartReadingHref", "ndaction:readonline(?bookid=" + book.id + "&chapterindex=0)")));
        boolean onShelf = user != null && s.shelves.getOrDefault(user.userId, List.of()).contains(book.id);
        int isMulti = unpaid.stream().noneMatch(ch -> ch.price > 0) ? 4 : book.fullPrice > 0 ? 2 : 1;
        return obj("SchemeId", 1, "ChannelId", 1, "BookDetail", info, "Lists", lists,
            "Navigation", obj("HasCollect", onShelf, "BookShareLink", "",
                "BatchBuy", obj("Prompt", "", "IsMulti", isMulti, "FullPrice", book.fullPrice > 0 ? book.fullPrice : cost(unpaid))));
    }

    static String category(State s, Book book) {
        for (Data.Category cat : s.seed.categories) if (cat.id == book.categoryId) return cat.name;
        return "";
    }

    /** The chapters from the one with this id on (all of them for an unknown id). */
    static List<Chapter> from(Book book, String chapterId) {
        Chapter start = book.chapter(parseId(chapterId));
        return start == null ? book.chapters : book.chapters.subList(start.index - 1, book.chapters.size());
    }

    /** The unbought paid chapters from StartChapterId to EndChapterId (both included). */
    static List<Chapter> range(Call c) {
        Book book = book(c, "BookId");
        Chapter start = book.chapter(parseId(c.str("StartChapterId")));
        Chapter end = book.chapter(parseId(c.str("EndChapterId")));
        if (start == null || end == null || end.index < start.index) throw new ApiError(10002, "No such chapters");
        return unpaid(c.state, c.user(), book.chapters.subList(start.index - 1, end.index));
    }

    static long parseId(String id) {
        try {
            return Long.parseLong(id.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static List<Chapter> unpaid(State s, Account user, List<Chapter> chapters) {
        Set<Long> bought = s.purchased(user.userId);
        List<Chapter> list = new ArrayList<>();
        for (Chapter ch : chapters) if (ch.price > 0 && !bought.contains(ch.id)) list.add(ch);
        return list;
    }

    /** The reader's footer banners or chapter-end ads of the book, as ReadFooterAd and ChapterEndAd read them. */
    static JsonArray ads(List<String> units) {
        JsonArray list = new JsonArray();
        for (int i = 0; i < units.size(); i++) {
            list.add(obj("Id", i + 1, "UnitID", units.get(i), "AdType", 1, "AdShowType", 1));
        }
        return list;
    }

    static int cost(List<Chapter> chapters) {
        int sum = 0;
        for (Chapter ch : chapters) sum += ch.price;
        return sum;
    }

    /** Takes the coins (bonus coins first) and records the chapters; too few coins refuse it. */
    static void buy(State s, Account user, List<Chapter> chapters, int need) {
        if (user.coins + user.giftCoins < need) throw new ApiError(NOT_ENOUGH_COINS, "Not enough coins");
        int fromGift = Math.min(user.giftCoins, need);
        user.giftCoins -= fromGift;
        user.coins -= need - fromGift;
        for (Chapter ch : chapters) s.purchased(user.userId).add(ch.id);
    }
}
