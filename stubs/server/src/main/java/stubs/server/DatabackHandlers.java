package stubs.server;

import static stubs.server.Routes.obj;

import com.google.gson.JsonObject;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Paths of report/base/ReportDatabackApiService.kt (attribution reports) and push/base/PushApiService.kt. */
final class DatabackHandlers {
    private DatabackHandlers() {}

    private static final Pattern BOOK_ID = Pattern.compile("bookid=(\\d+)", Pattern.CASE_INSENSITIVE);

    static void register(Routes r) {
        // The install referrer, the ad id and the channel, kept as sent.
        r.on("c3/v1/databack/thirdAdChannel", c -> {
            c.state.databackReports.add(c.body.deepCopy());
            return new JsonObject();
        });
        // The book a Facebook deep link names, and the link that opens it.
        r.on("c3/v1/databack/facebookDeepLink", c -> {
            String link = URLDecoder.decode(c.str("DeepLink"), StandardCharsets.UTF_8);
            c.state.databackReports.add(c.body.deepCopy());
            Matcher m = BOOK_ID.matcher(link);
            Data.Book book = m.find() ? c.state.book(Long.parseLong(m.group(1))) : null;
            if (book == null) return obj("BookId", 0, "Link", "");
            return obj("BookId", book.id, "Link", "ndaction:tobookdetail(,bookid=" + book.id + ")");
        });
        r.on("c3/v1/push/registerToken", c -> {
            c.user().pushToken = c.str("Token");
            return new JsonObject();
        });
    }
}
