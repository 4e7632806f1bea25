package stubs.server;

import java.util.ArrayList;
import java.util.List;
import stubs.server.Data.Account;

/** Paths of api/ReadingReportApi.kt (c3/v1/databack/..., shelfbook/chapterRecord). */
final class ReadingReportHandlers {
    private ReadingReportHandlers() {}

    static void register(Routes r) {
        // Where the user left the book: the read history, latest first, one record a book.
        r.on("c3/v1/databack/reportReadingRecord", c -> {
            Account user = c.user();
            Data.ReadRecord record = new Data.ReadRecord();
            record.bookId = (int) BookHandlers.parseId(c.str("BookId"));
            record.chapterId = BookHandlers.parseId(c.str("ChapterId"));
            record.time = System.currentTimeMillis();
            if (c.state.book(record.bookId) == null) throw new ApiError(10002, "No such book");
            List<Data.ReadRecord> history = c.state.readHistory.computeIfAbsent(user.userId, k -> new ArrayList<>());
            history.removeIf(h -> h.bookId == record.bookId);
            history.add(0, record);
            // The shelf too lists the book read last first.
            List<Integer> shelf = c.state.shelves.computeIfAbsent(user.userId, k -> new ArrayList<>());
            if (shelf.remove(Integer.valueOf(record.bookId))) shelf.add(0, record.bookId);
            return null;
        });
        // The seconds read, added up per user; the answer may offer a reading-time task to claim
        // and the books to recommend when the reader leaves (ActivitiesHandlers).
        r.on("c3/v1/databack/reportReadingTimeNew", c -> {
            Account user = c.user();
            c.state.readingSeconds.merge(user.userId, c.num("Time", 0), Long::sum);
            return ActivitiesHandlers.readingTimeOffers(c);
        });
        r.on("c3/v1/databack/reportReadingBook", c -> null);
        r.on("c3/v1/databack/reportReadingChapterList", c -> null);
        r.on("c3/v1/databack/backReadingBook", c -> null);
        r.on("c3/v1/shelfbook/chapterRecord", c -> null);
    }
}
