package stubs.server;

import static stubs.server.Routes.obj;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import stubs.server.Data.Account;
import stubs.server.Data.Book;
import stubs.server.Data.Chapter;
import stubs.server.Data.ReadRecord;

/**
 * Paths of api/BookshelfApi.kt (c3/v1/bookshelf/...), and the reading history of api/UserApi.kt
 * (c3/v1/user/readHistory, removeReadHistory) that the shelf sits beside. Each user's shelf and
 * history are kept in State.shelves and State.readHistory.
 */
final class BookshelfHandlers {
    private BookshelfHandlers() {}

    static final int BOOK_NOT_FOUND = 10002;

    static void register(Routes r) {
        r.on("c3/v1/bookshelf/index", BookshelfHandlers::shelf);
        r.on("c3/v1/bookshelf/addBook", c -> {
            int bookId = book(c, c.str("bookId")).id;
            List<Integer> shelf = shelfOf(c);
            shelf.remove(Integer.valueOf(bookId));
            shelf.add(0, bookId);
            return null;
        });
        r.on("c3/v1/bookshelf/deleteBook", c -> {
            shelfOf(c).remove(Integer.valueOf(book(c, c.str("bookId")).id));
            return null;
        });
        r.on("c3/v1/bookshelf/getBookShelfTopImg", c -> {
            JsonArray list = new JsonArray();
            for (Book b : notOnShelf(c, 3)) {
                Chapter first = b.chapters.get(0);
                list.add(obj("BookId", String.valueOf(b.id), "BookName", b.title, "CoverImg", c.state.url(b.cover),
                        "Author", b.author, "CategoryName", category(c.state, b), "Score", String.valueOf(b.score),
                        "ReadNumStr", b.readers + " reads", "Intro", b.intro, "FirstChapterName", first.title,
                        "FirstChapterUrl", c.state.url("/files/bookshelf/chapter/" + first.id + ".zip"),
                        "IsInBookShelf", false, "ReadOnlineHref", readLink(b.id, 1), "TrackPosition", "shelfTop-" + b.id));
            }
            return obj("Title", "Picked for you", "BookList", list);
        });
        r.on("c3/v1/bookshelf/getYouMayLikeBookList", c -> {
            JsonArray list = new JsonArray();
            for (Book b : notOnShelf(c, 4)) {
                list.add(obj("BookId", String.valueOf(b.id), "BookName", b.title, "CoverImg", c.state.url(b.cover),
                        "Intro", b.intro, "Link", "ndaction:tobookdetail(,bookid=" + b.id + ")", "TagList", b.tags,
                        "ReadNumStr", b.readers + " reads", "TrackPosition", "shelfLike-" + b.id));
            }
            return obj("BookList", list);
        });
        r.on("c3/v1/bookshelf/getActivityInfo", c -> obj(
                "TaskInfo", obj("TaskId", 1, "Title", "Watch ads for points", "SubTitle", "Watch <b>3</b> ads today",
                        "PointStr", "+10", "CanReceiveStr", "Claim", "WatchLink", "", "CanReceive", false,
                        "Progress", 0, "ProgressAll", 3),
                "CoolingRule", obj("IsOpenCooling", false, "CfgList", List.of())));
        // The first chapter of a book as a zip of one text file (the shelf recommendations' preview).
        r.file("bookshelf/chapter/", (state, path) -> {
            long chapterId = Long.parseLong(path.substring(path.lastIndexOf('/') + 1).replace(".zip", ""));
            Book b = state.book(chapterId / 1000);
            Chapter ch = b == null ? null : b.chapter(chapterId);
            return ch == null ? null : zip(chapterId + ".txt", String.join("\n", ch.text));
        });

        r.on("c3/v1/user/readHistory", c -> {
            List<ReadRecord> records = historyOf(c);
            int size = (int) Math.max(1, c.num("ps", 20));
            int page = (int) Math.max(1, c.num("pi", 1));
            JsonArray list = new JsonArray();
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            for (int i = (page - 1) * size; i < Math.min(records.size(), page * size); i++) {
                ReadRecord rec = records.get(i);
                Book b = c.state.book(rec.bookId);
                Chapter ch = b.chapter(rec.chapterId);
                list.add(obj("BookId", String.valueOf(b.id), "BookName", b.title, "BookCover", c.state.url(b.cover),
                        "ChapterName", ch == null ? "" : ch.title, "ChapterId", String.valueOf(rec.chapterId),
                        "UpdateTime", format.format(new Date(rec.time)),
                        "Href", readLink(b.id, ch == null ? 1 : ch.index)));
            }
            return obj("ReadingHistorys", list, "Pageinfo", obj("PageIndex", page, "PageSize", size,
                    "PageNum", (records.size() + size - 1) / size, "RecordNum", records.size()));
        });
        r.on("c3/v1/user/removeReadHistory", c -> {
            if (c.num("type", 1) == 2) {
                historyOf(c).clear();
            } else {
                int bookId = book(c, c.str("bookId")).id;
                historyOf(c).removeIf(rec -> rec.bookId == bookId);
            }
            return null;
        });
    }

    private static JsonObject shelf(Call c) {
        JsonArray list = new JsonArray();
        List<Integer> shelf = shelfOf(c);
        for (int i = 0; i < shelf.size(); i++) {
            Book b = c.state.book(shelf.get(i));
            Chapter last = b.chapters.get(b.chapters.size() - 1);
            ReadRecord read = null;
            for (ReadRecord rec : historyOf(c)) if (rec.bookId == b.id && read == null) read = rec;
            Chapter at = read == null ? b.chapters.get(0) : b.chapter(read.chapterId);
            list.add(obj("BookId", String.valueOf(b.id), "ChapterId", String.valueOf(at.id), "Cover", c.state.url(b.cover),
                    "Name", b.title, "Type", 1, "Index", i, "UpdateChapterName", last.title,
                    "ReadNumText", b.readers + " reads", "TotalChapterNum", b.chapters.size(), "AuthorName", b.author,
                    "TrackPosition", "shelf-" + b.id, "ReadLargestChapter", read == null ? 0 : at.index));
        }
        JsonObject adConfig = obj("PositionIndex", 2, "EveryNum", 6, "MaxNum", 1, "IsShowDelAd", false, "DelAdUrl", "",
                "AdmobAdList", List.of(obj("Id", 1, "UnitID", "bookshelf-native", "AdType", 1, "AdShowType", 1)));
        return obj("BookList", list, "AdConfig", adConfig);
    }

    private static List<Integer> shelfOf(Call c) {
        return c.state.shelves.computeIfAbsent(c.user().userId, k -> new ArrayList<>());
    }

    private static List<ReadRecord> historyOf(Call c) {
        return c.state.readHistory.computeIfAbsent(c.user().userId, k -> new ArrayList<>());
    }

    private static Book book(Call c, String id) {
        Book b = null;
        try {
            b = c.state.book(Long.parseLong(id.trim()));
        } catch (NumberFormatException ignored) {
        }
        if (b == null) throw new ApiError(BOOK_NOT_FOUND, "Book not found");
        return b;
    }

    /** Up to max books not on the user's shelf, most read first. */
    private static List<Book> notOnShelf(Call c, int max) {
        List<Integer> shelf = shelfOf(c);
        List<Book> out = new ArrayList<>();
        for (Book b : c.state.books.values()) if (!shelf.contains(b.id)) out.add(b);
        out.sort(Comparator.comparingInt((Book b) -> b.readers).reversed());
        return out.subList(0, Math.min(max, out.size()));
    }

    static String category(State s, Book b) {
        for (Data.Category cat : s.seed.categories) if (cat.id == b.categoryId) return cat.name;
        return "";
    }

    /** The app's link that opens the reader at a chapter (1 is the first). */
    static String readLink(int bookId, int chapterIndex) {
        return "ndaction:readonline(,bookid=" + bookId + "&chapterindex=" + chapterIndex + ")";
    }

    static byte[] zip(String name, String text) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(bytes)) {
            out.putNextEntry(new ZipEntry(name));
            out.write(text.getBytes(StandardCharsets.UTF_8));
            out.closeEntry();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return bytes.toByteArray();
    }
}
