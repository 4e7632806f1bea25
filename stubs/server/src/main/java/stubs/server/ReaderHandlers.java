/*
 * Answers the reader's routes from State's books and each user's purchases. preview builds a
 * chapter's pay page and gives a download URL only when readable finds the chapter free or bought
 * by that user; buyOneChapter charges through BookHandlers.buy first, then builds the same page.
 * Lookups go through id, which takes the first non-blank of several key spellings, then through
 * book and chapter, which throw ApiError 10002 when nothing matches. chapterFile serves
 * chapters/{bookId}/{chapterId}.zip: it zips the chapter's lines, joined by newlines, into one
 * entry, encrypts the zip with DES/ECB/PKCS5Padding under ARCHIVE_KEY and puts the three ASCII
 * bytes "DES" in front; a path that names no known chapter yields null. Auto-buy is only a flag
 * per user and book, sent back as Status.
 */
package stubs.server;

import static stubs.server.Routes.obj;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import stubs.server.Data.Account;
import stubs.server.Data.Book;
import stubs.server.Data.Chapter;

/**
 * The reader's paths of api/BookApi.kt: a chapter's state for a user (free, bought or locked, and
 * what it costs), buying it with coins, auto-buy, the chapter ends and the end of the book; and the
 * chapter files, each a zip of the chapter's text encrypted as the app's archive.EncryptedArchive
 * reads it ("DES" marker, then DES with the key the app names).
 */
final class ReaderHandlers {
    private ReaderHandlers() {}

    /** The key archive.ContentDecryptor is built with in archive.EncryptedArchive. */
    static final String ARCHIVE_KEY = "YOUR_KEY";

    static void register(Routes r) {
        r.on("c3/v1/book/getBasicInfo", c -> {
            Book b = book(c, id(c, "resId", "BookId"));
            return obj("BookId", String.valueOf(b.id), "BookName", b.title, "AuthorName", b.author,
                "ImgUrl", c.state.url(b.cover), "Introduce", b.intro, "ChapterNum", b.chapters.size());
        });
        r.on("c3/v1/book/getChapterPreviewInfo", c -> preview(c, book(c, id(c, "BookId", "bookId")), chapter(c)));
        r.on("c3/v1/book/buyOneChapter", c -> {
            Book b = book(c, id(c, "BookId", "bookId"));
            Chapter ch = chapter(c);
            Account user = c.user();
            if (!readable(c.state, user, ch)) BookHandlers.buy(c.state, user, List.of(ch), ch.price);
            return preview(c, b, ch);
        });
        r.on("c3/v1/book/setAutoBulkBuyStatus", c -> {
            Book b = book(c, id(c, "BookId", "bookId"));
            Set<Integer> books = c.state.autoBuyBooks.computeIfAbsent(c.user().userId, k -> new HashSet<>());
            if (c.num("StateType", 0) == 1) books.add(b.id); else books.remove(b.id);
            return null;
        });
        // A book of the same category recommended at the end of each book's second chapter.
        r.on("c3/v1/comment/endChapterPush", c -> {
            Book b = book(c, id(c, "bookId", "BookId"));
            Chapter ch = b.chapter(BookHandlers.parseId(c.str("chapterId")));
            Book other = null;
            for (Book x : c.state.books.values()) if (x.categoryId == b.categoryId && x.id != b.id && other == null) other = x;
            if (ch == null || ch.index != 2 || other == null) return new JsonObject();
            return obj("EndChapterPush", obj("BookId", String.valueOf(other.id), "Title", "You may also like",
                "BookName", other.title, "Introduce", other.intro, "Img", c.state.url(other.cover),
                "Href", "ndaction:tobookdetail(?bookid=" + other.id + ")", "ButtonText", "Read now", "Tags", new JsonArray()));
        });
        // The recharge half-sheet of a locked chapter: the coin shop's packs and the user's balance.
        r.on("c3/v1/book/openHalfCharge", c -> {
            Account user = c.user();
            Chapter ch = book(c, id(c, "bookid", "BookId")).chapter(id(c, "chapterid", "ChapterId"));
            int price = ch == null ? 0 : ch.price;
            return obj("NewShopScreen", RechargeHandlers.coinShopPage(c), "IsMoneyEnough", user.coins + user.giftCoins >= price,
                "BalanceNotEnough", "Not enough coins", "LockNeedCoins", "This chapter costs " + price + " coins",
                "Money", user.coins, "GiftMoney", user.giftCoins, "UserGroup", 1);
        });
        r.on("c3/v1/book/recordHalfTimes", c -> obj("RefreshData", false));
        // The end of a book: the feed of the first channel (its modules, from the end-chapter list).
        r.on("c3/v1/bookStore/endChapterChannel", c -> {
            Book b = book(c, id(c, "bookId", "BookId"));
            Data.Channel ch = c.state.seed.channels.get(0);
            return obj("Channel", obj("ChannelId", ch.id, "ChannelType", ch.type, "Title", ch.title, "ExtData", ""),
                "SchemeId", BookstoreHandlers.SCHEME_ID, "BookState", b.finished ? 1 : 0,
                "BookRemark", b.finished ? "You have finished " + b.title + "." : "More of " + b.title + " is on its way.");
        });
        r.file("chapters/", ReaderHandlers::chapterFile);
    }

    /** The chapter's state for the session's user: its file when readable, else its price and preview lines. */
    static JsonObject preview(Call c, Book b, Chapter ch) {
        Account user = c.userOrNull();
        int coins = user == null ? 0 : user.coins, gift = user == null ? 0 : user.giftCoins;
        boolean readable = readable(c.state, user, ch);
        boolean autoBuy = user != null && c.state.autoBuyBooks.getOrDefault(user.userId, Set.of()).contains(b.id);
        int status = autoBuy ? 1 : 0;
        JsonObject half = null;
        if (b.payUi == 1) {
            JsonArray items = new JsonArray();
            items.add(obj("Style", 5, "Data", obj("HalfScreenBtn", obj("Title", "Unlock this chapter",
                "Price", String.valueOf(ch.price), "OriginalPrice", "", "Link", ""))));
            items.add(obj("Style", 7, "Data", obj("StatusInfo", obj("Remark", "Auto-unlock the next chapter"))));
            half = obj("HalfScreenItemList", items, "AutoSubscribeNext", obj("Remark", "Auto-unlock chapters", "Status", status));
        }
        JsonObject page = obj("Money", coins, "GiftMoney", gift, "Need", readable ? 0 : ch.price,
            "IsMoneyEnough", coins + gift >= ch.price,
            "DownloadUrl", readable ? c.state.url("/files/chapters/" + b.id + "/" + ch.id + ".zip") : "",
            "ForAmountNotEnough", obj("FewLines", ch.text.isEmpty() ? "" : ch.text.get(0), "ChargeMoney", ch.price,
                "FootLinks", new JsonArray(), "ChargeUrl", ""),
            "Message", readable ? "" : "Unlock this chapter for " + ch.price + " coins",
            "Status", status, "LockType", 0, "UiType", b.payUi == 1 ? 1 : 2);
        if (half != null) page.add("HalfScreenItem", half);
        return page;
    }

    /** Free, or bought by the user. */
    static boolean readable(State s, Account user, Chapter ch) {
        return ch.price == 0 || user != null && s.purchased(user.userId).contains(ch.id);
    }

    static long id(Call c, String... keys) {
        for (String k : keys) if (!c.str(k).isBlank()) return BookHandlers.parseId(c.str(k));
        return 0;
    }

    static Book book(Call c, long id) {
        Book b = c.state.book(id);
        if (b == null) throw new ApiError(10002, "No such book");
        return b;
    }

    static Chapter chapter(Call c) {
        Chapter ch = book(c, id(c, "BookId", "bookId")).chapter(id(c, "ChapterId", "chapterId"));
        if (ch == null) throw new ApiError(10002, "No such chapter");
        return ch;
    }

    /** chapters/{bookId}/{chapterId}.zip: the chapter's text as {chapterId}.txt, zipped and encrypted. */
    static byte[] chapterFile(State s, String path) {
        String[] parts = path.replace(".zip", "").split("/");
        Book b = parts.length == 3 ? s.book(BookHandlers.parseId(parts[1])) : null;
        Chapter ch = b == null ? null : b.chapter(BookHandlers.parseId(parts[2]));
        if (ch == null) return null;
        try {
            ByteArrayOutputStream zip = new ByteArrayOutputStream();
            try (ZipOutputStream out = new ZipOutputStream(zip)) {
                out.putNextEntry(new ZipEntry(ch.id + ".txt"));
                out.write(String.join("\n", ch.text).getBytes(StandardCharsets.UTF_8));
                out.closeEntry();
            }
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES")
                .generateSecret(new DESKeySpec(ARCHIVE_KEY.getBytes(StandardCharsets.UTF_8))));
            ByteArrayOutputStream file = new ByteArrayOutputStream();
            file.write("DES".getBytes(StandardCharsets.US_ASCII));
            file.write(cipher.doFinal(zip.toByteArray()));
            return file.toByteArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
