package stubs.server;

import static stubs.server.Routes.obj;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import stubs.server.Data.Account;
import stubs.server.Data.Book;

/**
 * The engagement and offer paths: the reader's tasks and points (ReadingApi: readTask,
 * jiFenModule, welfareCenter/advertiseReport), VIP pages and tasks, the main-screen popup, gifts to
 * authors (reward/...), the return-read and push-book recommendations, the daily coins bundles and
 * recharge offers, and the purchase records. Registered by ReadingHandlers (ReadingApi's paths) and
 * Routes (the others).
 */
public final class ActivitiesHandlers {
    private ActivitiesHandlers() {}

    /** What a user did with tasks, gifts and offers. */
    public static final class UserActivity {
        public int points;
        public int adsWatched;
        final Set<Integer> claimed = new HashSet<>();
        final Set<Integer> extraAdsWatched = new HashSet<>();
        final Set<Integer> vipTaskCollected = new HashSet<>();
        final Set<Integer> bundleCards = new LinkedHashSet<>();
        final Set<Integer> readTasksPrompted = new HashSet<>();
        boolean returnReadOffered, rechargeReturnOffered;
        int mainPopups;
    }

    /** A gift sent to a book's author. */
    static final class SentGift {
        long userId;
        int bookId, count;
        Gift gift;
        long time;
    }

    /** A gift of the gift sheet: paid in coins (type 1), points (2) or by watching an ad (3). */
    record Gift(int id, String name, int type, int price, boolean multiple) {}

    static final List<Gift> GIFTS = List.of(
            new Gift(1, "Rose", 1, 10, true), new Gift(2, "Coffee", 1, 50, true), new Gift(3, "Cake", 1, 100, true),
            new Gift(4, "Crown", 1, 500, false), new Gift(5, "Clover", 2, 20, true), new Gift(6, "Star", 3, 0, false));

    /** The watch-ad task: three ads a day, each claimed for its points. */
    static final int WATCH_TASK = 300;
    /** The read-time task: its items are reached by the minutes read. */
    static final int READ_TASK = 200;
    static final int[][] WATCH_ITEMS = {{301, 1, 10}, {302, 2, 20}, {303, 3, 30}};
    static final int[][] READ_ITEMS = {{201, 1, 10}, {202, 5, 20}, {203, 15, 30}};

    static final String WATCH_LINK = "ndaction:watchrewardad(,scene=readTask&position=3)";

    /** After each ad of the reader's task a minute's wait (ReadPageWatchAdTaskCoolingRule). */
    static final JsonObject COOLING_RULE = obj("IsOpenCooling", true, "CfgList", List.of(obj("WatchNum", 1, "Interval", 60)));

    /** The reader's welfare-task entry (ReadPagePopupTaskEntryInfo); its tap opens the task popup. */
    static JsonObject readPageEntry(Call c) {
        return obj("IconWhite", c.state.url("/files/tasks/entry.png"), "IconBlack", c.state.url("/files/tasks/entry_night.png"),
                "Info", "Earn points", "Link", "ndaction:readtask()");
    }

    static UserActivity of(Call c) {
        return c.state.activity.computeIfAbsent(c.user().userId, k -> new UserActivity());
    }

    static void registerReading(Routes r) {
        r.on("c3/v1/readTask/getReadTask", ActivitiesHandlers::readTask);
        r.on("c3/v1/jiFenModule/receiveJiFenReward", ActivitiesHandlers::receiveTaskReward);
        r.on("c3/v1/welfareCenter/advertiseReport", ActivitiesHandlers::adReport);
        r.on("c3/v1/activities/getVipsMembership", ActivitiesHandlers::vipsMembership);
        r.on("c3/v1/activities/getVipTask", ActivitiesHandlers::vipTask);
        r.on("c3/v1/activities/collectVipTaskReward", ActivitiesHandlers::collectVipTaskReward);
        r.on("c3/v1/activities/getMainPopup", ActivitiesHandlers::mainPopup);
    }

    static void register(Routes r) {
        r.on("c3/v1/reward/giftRewardList", ActivitiesHandlers::giftPage);
        r.on("c3/v1/reward/giftRewardChargeInfo", ActivitiesHandlers::giftChargeInfo);
        r.on("c3/v1/reward/giftReward", ActivitiesHandlers::sendGift);
        r.on("c3/v1/reward/giftRewardRecord", ActivitiesHandlers::giftHistory);
        r.on("c3/v1/user/getChapterPurchaseHistory", ActivitiesHandlers::purchaseHistory);
        r.on("c3/v1/user/getAutoBulkBuyBookList", ActivitiesHandlers::autoBuyBooks);
        r.on("c3/v1/recommend/returnRecommend", ActivitiesHandlers::returnRecommend);
        r.on("c3/v1/recommend/chargeReturnRecommend", ActivitiesHandlers::chargeReturnRecommend);
        r.on("c3/v1/bookStore/pushBookPopup", c -> pushBookPage(c, c.num("bookId", 0), 0));
        r.on("c3/v1/bookStore/pushBookChange", c -> obj("BookInfo", pushBooks(c, c.num("bookId", 0), (int) c.num("currentIndx", 0) + 1)));
        r.on("c3/v1/pay/getChargeBonus", ActivitiesHandlers::chargeBonus);
        r.on("c3/v1/pay/refreshChargeInfo", ActivitiesHandlers::refreshChargeInfo);
    }

    // ---- reader tasks and points ----

    static JsonObject readTask(Call c) {
        Account a = c.user();
        UserActivity u = of(c);
        long readMin = c.state.readingSeconds.getOrDefault(a.userId, 0L) / 60;
        return obj("BalanceMoney", a.coins, "BalanceGift", a.giftCoins, "BalanceJiFen", u.points,
                "Video3TaskInfo", obj("TaskId", WATCH_TASK, "Title", "Watch ads, earn points",
                        "Description", "Watch <font color='#f450a1'>3</font> short ads a day",
                        "Progress", Math.min(u.adsWatched, 3), "ProgressAll", 3, "ActionType", 1, "Link", WATCH_LINK,
                        "TaskItemList", items(WATCH_ITEMS, u.adsWatched, u), "TaskGainType", 1, "JiFen", 60,
                        "ReadTaskRule", "Claim the points of each ad once it is watched. After some ads there is a short wait."),
                "ReadTaskInfo", obj("TaskId", READ_TASK, "Title", "Read to earn points",
                        "Description", "Read <font color='#f450a1'>15</font> minutes today", "ReadMin", readMin,
                        "TaskItemList", items(READ_ITEMS, readMin, u), "TaskGainType", 1, "JiFen", 60));
    }

    private static JsonArray items(int[][] items, long done, UserActivity u) {
        JsonArray list = new JsonArray();
        for (int[] i : items) {
            list.add(obj("Id", i[0], "NeedValue", i[1], "GetJiFen", i[2], "TaskGainType", 1,
                    "HasFinished", done >= i[1], "HasGetReward", u.claimed.contains(i[0])));
        }
        return list;
    }

    /** The points of a task item that is done and not yet claimed; a read item offers an extra ad. */
    static JsonObject receiveTaskReward(Call c) {
        Account a = c.user();
        UserActivity u = of(c);
        int id = (int) c.num("taskId", 0);
        int[] item = item(id);
        if (item == null) throw new ApiError(10002, "No such task");
        boolean read = id / 100 == READ_TASK / 100;
        long done = read ? c.state.readingSeconds.getOrDefault(a.userId, 0L) / 60 : u.adsWatched;
        if (done < item[1]) throw new ApiError(10002, "Finish the task first");
        if (!u.claimed.add(id)) throw new ApiError(10003, "Already claimed");
        u.points += item[2];
        JsonObject result = obj("JiFen", item[2], "GainType", 1);
        if (read) {
            result.add("ExtraAd", obj("HasExtraAd", true, "JiFen", item[2], "TaskNeedValue", item[1],
                    "ExtraAdLink", "ndaction:watchrewardad(,scene=extraAd&taskId=" + id + "&position=3)",
                    "ExtraAdRemark", "+" + item[2] + " points! Watch an ad for " + item[2] + " more.",
                    "ExtraAdBlackRemark", "+" + item[2] + " points! Watch an ad for " + item[2] + " more."));
        }
        return result;
    }

    /**
     * What a reading-time report brings: the first read-time task item newly reached (once), and,
     * once a user has read a minute, the books to recommend on leaving the reader (once).
     */
    static JsonObject readingTimeOffers(Call c) {
        UserActivity u = of(c);
        long readMin = c.state.readingSeconds.getOrDefault(c.user().userId, 0L) / 60;
        JsonObject out = new JsonObject();
        for (int[] i : READ_ITEMS) {
            if (readMin >= i[1] && !u.claimed.contains(i[0]) && u.readTasksPrompted.add(i[0])) {
                out.add("ReadTimeTask", obj("TaskId", i[0], "ReadMin", i[1], "GetPoint", i[2]));
                break;
            }
        }
        if (readMin >= 1 && !u.returnReadOffered) {
            u.returnReadOffered = true;
            out.add("ReturnPush", obj("IsShow", true, "ShowType", 1, "HasRewardList", false));
        }
        return out;
    }

    private static int[] item(int id) {
        for (int[][] items : new int[][][] {WATCH_ITEMS, READ_ITEMS}) {
            for (int[] i : items) if (i[0] == id) return i;
        }
        return null;
    }

    /** A rewarded ad watched: for the watch-ad task, an extra ad of a read reward, or a gift. */
    static JsonObject adReport(Call c) {
        Account a = c.user();
        UserActivity u = of(c);
        switch (c.str("scene")) {
            case "readTask" -> u.adsWatched++;
            case "extraAd" -> {
                int[] item = item((int) c.num("taskId", 0));
                if (item != null && u.claimed.contains(item[0]) && u.extraAdsWatched.add(item[0])) u.points += item[2];
            }
            case "rewardGift" -> recordGift(c.state, a, book(c, c.num("bookid", 0)), gift(c.num("giftid", 0)), 1);
            default -> throw new ApiError(10002, "Unknown ad");
        }
        return new JsonObject();
    }

    // ---- VIP ----

    static JsonObject vipsMembership(Call c) {
        Account a = c.user();
        JsonArray cards = new JsonArray();
        cards.add(obj("Type", 0, "NickName", a.nickname, "HeadImg", c.state.url(a.headImg), "SubTitle", "Read VIP books for free",
                "IsShowVipBtn", true, "BtnTitle", "Join VIP", "ExpireTime", ""));
        cards.add(obj("Type", 1, "NickName", a.nickname, "HeadImg", c.state.url(a.headImg), "SubTitle", "Every chapter, no ads",
                "IsShowVipBtn", true, "BtnTitle", "Join SVIP", "ExpireTime", ""));
        JsonArray benefits = new JsonArray();
        for (String b : List.of("Free VIP books", "No ads", "Daily bonus coins", "Member badge")) {
            benefits.add(obj("IconUrl", c.state.url("/files/vip/benefit.png"), "Text", b));
        }
        JsonArray categories = new JsonArray();
        JsonArray books = new JsonArray();
        for (Data.Category cat : c.state.seed.categories) {
            JsonArray images = new JsonArray();
            for (Book b : c.state.books.values()) if (b.categoryId == cat.id) images.add(obj("Img", c.state.url(b.cover)));
            categories.add(obj("ImagesList", images, "Title", cat.name, "SubTitle", images.size() + " books"));
        }
        for (Book b : c.state.books.values()) books.add(obj("BookId", String.valueOf(b.id), "CoverImg", c.state.url(b.cover), "BookName", b.title));
        return obj("VipInfoList", cards, "BenefitList", benefits, "VipLibraryCategoryList", categories, "RecommendBookList", books);
    }

    /** Read one of the books to collect 20 bonus coins for it. */
    static JsonObject vipTask(Call c) {
        Account a = c.user();
        UserActivity u = of(c);
        Set<Integer> read = new HashSet<>();
        for (Data.ReadRecord r : c.state.readHistory.getOrDefault(a.userId, List.of())) read.add(r.bookId);
        JsonArray books = new JsonArray();
        for (Book b : vipTaskBooks(c.state)) {
            books.add(obj("BookId", b.id, "CoverImg", c.state.url(b.cover), "BookName", b.title, "Author", b.author,
                    "Introduce", b.intro, "DetailUrl", "ndaction:tobookdetail(,bookid=" + b.id + ")",
                    "ReadOnlineUrl", "ndaction:readonline(,bookid=" + b.id + ")",
                    "CanReceive", read.contains(b.id) && !u.vipTaskCollected.contains(b.id) ? 1 : 0,
                    "HadReceive", u.vipTaskCollected.contains(b.id) ? 1 : 0));
        }
        return obj("CfgId", "vipRead", "Title", "VIP reading task",
                "Description", "Read any of these books to collect <font color='#ff6a3d'>20</font> bonus coins each.", "BookList", books);
    }

    private static List<Book> vipTaskBooks(State s) {
        return new ArrayList<>(s.books.values()).subList(0, Math.min(3, s.books.size()));
    }

    static Object collectVipTaskReward(Call c) {
        Account a = c.user();
        UserActivity u = of(c);
        int bookId = (int) c.num("BookId", 0);
        if (vipTaskBooks(c.state).stream().noneMatch(b -> b.id == bookId)) throw new ApiError(10002, "No such task");
        boolean read = c.state.readHistory.getOrDefault(a.userId, List.of()).stream().anyMatch(r -> r.bookId == bookId);
        if (!read) throw new ApiError(10002, "Read the book first");
        if (!u.vipTaskCollected.add(bookId)) throw new ApiError(10003, "Already collected");
        a.giftCoins += 20;
        return new JsonObject();
    }

    // ---- main-screen popup ----

    /** A user's first start shows a popup ad (the daily coins bundles), the second an SVIP offer; none after. */
    static JsonObject mainPopup(Call c) {
        UserActivity u = of(c);
        u.mainPopups++;
        if (u.mainPopups == 2) {
            return obj("PopInfoList", List.of(), "SvipPopInfo", obj("Title", "Limited offer", "Item", svipItem(c),
                    "PayInfoList", payments(c), "PaySource", "google", "TrackPosition", "{}"));
        }
        JsonArray ads = new JsonArray();
        if (u.mainPopups == 1) {
            ads.add(obj("Id", 1, "ImgSrc", c.state.url("/files/popup/1.png"), "BeginTime", "2020-01-01 00:00:00",
                    "EndTime", "2099-12-31 23:59:59", "Href", "ndaction:todailycoinsbundle()", "Type", 1));
        }
        return obj("PopInfoList", ads);
    }

    static JsonObject svipItem(Call c) {
        return obj("Id", 71, "Title", "SVIP for 7 days", "OriginalTitle", "$9.99", "ActLeftTime", 3600, "NeedExpose", false,
                "CostKey", "svip7", "RuleText", "SVIP reads every chapter without ads for 7 days.", "ShopItem", 7001, "ItemId", "svip_7days",
                "Code", 0, "Price", 4.99, "BtnText", "$4.99 for 7 days", "SubTitle", "Read [every chapter] free", "SvipType", 1, "TrackPosition", "{}");
    }

    static JsonArray payments(Call c) {
        JsonArray list = new JsonArray();
        list.add(obj("ImgUrl", c.state.url("/files/pay/google.png"), "Name", "Google Play", "Code", 0, "PmId", "google_pay"));
        return list;
    }

    // ---- gifts ----

    static Gift gift(long id) {
        for (Gift g : GIFTS) if (g.id == id) return g;
        throw new ApiError(10002, "No such gift");
    }

    static Book book(Call c, long id) {
        Book b = c.state.book(id);
        if (b == null) throw new ApiError(10002, "No such book");
        return b;
    }

    static JsonObject giftJson(Call c, Gift g, int bookId) {
        String unit = g.type == 1 ? " coins" : g.type == 2 ? " points" : "";
        return obj("GiftId", String.valueOf(g.id), "GiftName", g.name, "GiftType", g.type, "NeedPayNum", g.price,
                "Title", g.type == 3 ? "Watch an ad" : g.price + unit, "GiftIcon", c.state.url("/files/gifts/" + g.id + ".png"),
                "GiftEffect", c.state.url("/files/gifts/" + g.id + ".svga"), "IsDefault", g.id == 1 ? 1 : 0, "IsMultiple", g.multiple,
                "BtnNdaction", g.type == 3 ? "ndaction:watchrewardad(,scene=rewardGift&bookid=" + bookId + "&giftid=" + g.id + "&position=3)"
                        : g.type == 2 ? "ndaction:toviptask()" : "",
                "TrackPosition", "{\"giftid\":" + g.id + "}");
    }

    static JsonObject giftPage(Call c) {
        Account a = c.user();
        Book b = book(c, c.num("bookid", 0));
        JsonArray gifts = new JsonArray();
        for (Gift g : GIFTS) gifts.add(giftJson(c, g, b.id));
        JsonArray records = new JsonArray();
        for (SentGift s : c.state.giftsSent) {
            if (s.bookId != b.id) continue;
            Account from = c.state.users.get(s.userId);
            records.add(obj("GiftIcon", c.state.url("/files/gifts/" + s.gift.id + ".png"), "GiftTitle", s.gift.name,
                    "Nick", from == null ? "" : from.nickname, "UserImg", "", "SentCount", "x" + s.count, "SentStr", "sent"));
        }
        JsonArray counts = new JsonArray();
        for (int n : new int[] {1, 5, 10}) counts.add(obj("Name", "x" + n, "Num", n));
        return obj("CoinsBalance", a.coins, "PointsBalance", of(c).points, "GiftList", gifts, "RecordList", records, "NumList", counts,
                "AuthorInfo", obj("Img", "", "Nick", b.author, "SubTitle", "Thank you for reading!", "Tag", "Author"));
    }

    static JsonObject giftChargeInfo(Call c) {
        Account a = c.user();
        Book b = book(c, c.num("bookid", 0));
        Gift g = gift(c.num("giftid", 0));
        long need = (long) g.price * c.num("num", 1);
        return obj("IsEnough", a.coins >= need, "BtnNdaction", "ndaction:recharge(,bookid=" + b.id + ")");
    }

    /** Pays a gift (coins or points; 10011 when short) and records it. */
    static JsonObject sendGift(Call c) {
        Account a = c.user();
        UserActivity u = of(c);
        Book b = book(c, c.num("bookid", 0));
        Gift g = gift(c.num("giftid", 0));
        int count = (int) Math.max(1, Math.min(99, c.num("num", 1)));
        if (!g.multiple) count = 1;
        int cost = g.price * count;
        if (g.type == 1) {
            if (a.coins < cost) throw new ApiError(10011, "Not enough coins");
            a.coins -= cost;
        } else if (g.type == 2) {
            if (u.points < cost) throw new ApiError(10011, "Not enough points");
            u.points -= cost;
        } else {
            throw new ApiError(10002, "Watch an ad to send this gift");
        }
        recordGift(c.state, a, b, g, count);
        return obj("GiftIcon", c.state.url("/files/gifts/" + g.id + ".png"), "GiftEffect", c.state.url("/files/gifts/" + g.id + ".svga"),
                "AuthorImg", "", "AuthorNick", b.author);
    }

    static void recordGift(State s, Account a, Book b, Gift g, int count) {
        SentGift sent = new SentGift();
        sent.userId = a.userId;
        sent.bookId = b.id;
        sent.gift = g;
        sent.count = count;
        sent.time = System.currentTimeMillis();
        s.giftsSent.add(0, sent);
    }

    /** The user's gifts sent, latest first, pages of ps (pi from 1). */
    static JsonObject giftHistory(Call c) {
        Account a = c.user();
        List<JsonObject> all = new ArrayList<>();
        for (SentGift s : c.state.giftsSent) {
            if (s.userId != a.userId) continue;
            Book b = c.state.book(s.bookId);
            String unit = s.gift.type == 1 ? " coins" : s.gift.type == 2 ? " points" : "";
            all.add(obj("ResName", b.title, "AuthorName", b.author, "GiftName", s.gift.name, "GiftNum", s.count,
                    "GiftIcon", c.state.url("/files/gifts/" + s.gift.id + ".png"), "RewardNum", String.valueOf(s.gift.price * s.count),
                    "RewardNumStr", s.gift.type == 3 ? "Ad" : s.gift.price * s.count + unit, "AddTime", time(s.time),
                    "ActionUrl", "ndaction:tobookdetail(,bookid=" + b.id + ")"));
        }
        return obj("content", page(c, all), "pageinfo", pageInfo(c, all.size()));
    }

    // ---- purchase records ----

    static JsonObject purchaseHistory(Call c) {
        Account a = c.user();
        List<Long> ids = new ArrayList<>(c.state.purchased(a.userId));
        java.util.Collections.reverse(ids);
        List<JsonObject> all = new ArrayList<>();
        for (long id : ids) {
            Book b = c.state.book(id / 1000);
            Data.Chapter ch = b == null ? null : b.chapter(id);
            if (ch == null) continue;
            all.add(obj("BookID", String.valueOf(b.id), "BookName", b.title, "SubName", ch.title, "ChapterIndex", ch.index,
                    "OrderPrice", String.valueOf(ch.price), "PriceString", ch.price + " coins", "PayTime", "",
                    "ActionUrl", "ndaction:readonline(,bookid=" + b.id + "&chapterindex=" + (ch.index - 1) + ")"));
        }
        return obj("Items", page(c, all), "Pageinfo", pageInfo(c, all.size()));
    }

    static JsonObject autoBuyBooks(Call c) {
        Account a = c.user();
        JsonArray items = new JsonArray();
        for (int id : c.state.autoBuyBooks.getOrDefault(a.userId, Set.of())) {
            Book b = c.state.book(id);
            if (b == null) continue;
            items.add(obj("BookId", String.valueOf(b.id), "BookName", b.title, "AuthorName", b.author, "BookImg", c.state.url(b.cover),
                    "Introduce", b.intro, "ActionUrl", "ndaction:tobookdetail(,bookid=" + b.id + ")", "CloseUrl", ""));
        }
        return obj("Items", items);
    }

    private static List<JsonObject> page(Call c, List<JsonObject> all) {
        int size = (int) Math.max(1, c.num("ps", 20));
        int from = (int) Math.max(0, (c.num("pi", 1) - 1) * size);
        return from >= all.size() ? List.of() : all.subList(from, Math.min(all.size(), from + size));
    }

    private static JsonObject pageInfo(Call c, int total) {
        int size = (int) Math.max(1, c.num("ps", 20));
        return obj("PageIndex", c.num("pi", 1), "PageSize", size, "RecordNum", total, "PageNum", (total + size - 1) / size);
    }

    static String time(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
    }

    // ---- leaving the reader, push-book popup ----

    /** Other books than the one left, and 10 points for coming back to read tomorrow. */
    static JsonObject returnRecommend(Call c) {
        c.user();
        long left = c.num("BookId", c.num("bookId", 0));
        JsonArray books = new JsonArray();
        for (Book b : c.state.books.values()) {
            if (b.id == left || books.size() >= 4) continue;
            JsonArray tags = new JsonArray();
            for (String t : b.tags) tags.add(obj("Name", t, "Icon", "", "IconBlack", ""));
            books.add(obj("BookId", String.valueOf(b.id), "BookName", b.title, "AuthorName", b.author, "ImgUrl", c.state.url(b.cover),
                    "Introduce", b.intro, "IsHot", b.readers > 1000, "TagList", tags,
                    "BookDetailsHref", "ndaction:tobookdetail(,bookid=" + b.id + ")", "ReadOnlineHref", "ndaction:readonline(,bookid=" + b.id + ")"));
        }
        return obj("Books", books, "IsShow", true, "ShowType", 1, "IntervalTime", 0,
                "JiFenInfo", obj("Title", "Come back tomorrow for [10 points]", "SubTitle", "Keep reading to earn more", "AddReward", "+10 points",
                        "Link", "ndaction:toviptask()", "Reward", List.of()));
    }

    /** A coin pack offered (once) to a reader leaving a locked chapter. */
    static JsonObject chargeReturnRecommend(Call c) {
        UserActivity u = of(c);
        if (u.rechargeReturnOffered) return obj("IsShow", false);
        u.rechargeReturnOffered = true;
        return obj("IsShow", true, "TagChargeInfo", obj("Title", "Keep reading with a bonus", "ChargeItem", coinPack(), "PayInfoList", payments(c),
                "PaySource", "google", "TrackPosition", "{}", "UtcDateTimeStamp", 0));
    }

    static JsonObject coinPack() {
        return obj("Id", 11, "Title", "500 coins", "Detail", "+100 bonus", "ShopItemId", 1101, "ItemId", "coins_500", "Price", 4.99,
                "Code", 0, "ActLeftTime", 1800, "NeedExpose", false, "CostKey", "coins500", "OrignGiftMoneyStr", "50");
    }

    static JsonObject pushBookPage(Call c, long bookId, int index) {
        c.user();
        return obj("PopTitle", "Picked for you", "Style", "H11", "BookInfo", pushBooks(c, bookId, index));
    }

    /** One book (the index-th other than bookId, round) with its first chapter to preview. */
    static JsonObject pushBooks(Call c, long bookId, int index) {
        List<Book> others = new ArrayList<>();
        for (Book b : c.state.books.values()) if (b.id != bookId) others.add(b);
        Book b = others.get(Math.floorMod(index, others.size()));
        Data.Chapter first = b.chapters.get(0);
        JsonArray books = new JsonArray();
        books.add(obj("BookId", String.valueOf(b.id), "Title", b.title, "Author", b.author, "Img", c.state.url(b.cover),
                "FirstChapterUrl", c.state.url("/files/chapters/" + b.id + "/" + first.id + ".zip"),
                "StartReadingHref", "ndaction:readonline(,bookid=" + b.id + ")", "TrackPosition", "{}"));
        return obj("Books", books, "ChangeInfo", obj("ChannelId", 0, "ListId", 0, "SchemeId", 0, "CurrentIndx", Math.floorMod(index, others.size())));
    }

    // ---- daily coins bundles, recharge offers ----

    static final int[][] CARDS = {{1, 201, 199, 30}, {2, 202, 499, 30}};

    static JsonObject chargeBonus(Call c) {
        Account a = c.user();
        UserActivity u = of(c);
        JsonArray cards = new JsonArray();
        JsonArray bought = new JsonArray();
        for (int[] card : CARDS) {
            boolean has = u.bundleCards.contains(card[0]);
            int total = card[2] * 3;
            cards.add(obj("CardId", card[0], "Title", card[0] == 1 ? "Weekly bundle" : "Monthly bundle", "ShopItemId", card[1],
                    "ItemId", "bundle_" + card[0], "Price", card[2] / 100.0, "Code", 0, "HasBuy", has, "ColorStyle", card[0],
                    "CanSignDays", card[3], "Total", total, "TotalStr", String.valueOf(total), "AtOnceGetMoney", card[2],
                    "AtOnceGetMoneyStr", String.valueOf(card[2]), "FinalMonthGetGift", card[2] * 2, "FinalMonthGetGiftStr", String.valueOf(card[2] * 2),
                    "ExtPercent", "+200%", "CostKey", "bundle" + card[0], "NeedExpose", false, "Remark", "Coins every day",
                    "ExtCardRewards", List.of(obj("Name", "Reading badge", "ImgUrl", c.state.url("/files/bundle/badge.png")))));
            if (has) bought.add(obj("CardId", card[0], "Title", card[0] == 1 ? "Weekly bundle" : "Monthly bundle", "ExpireTime", "in 30 days"));
        }
        JsonArray rules = new JsonArray();
        rules.add(obj("Title", "How it works", "Content", "Coins at once when you buy,\\nthen bonus coins every day you sign in."));
        JsonArray marquee = new JsonArray();
        marquee.add(obj("Content", "A reader just bought the monthly bundle", "ShowIcon", true));
        marquee.add(obj("Content", "Bonus coins arrive every day", "ShowIcon", false));
        return obj("IsNewResponse", true, "PayInfoList", payments(c), "PaySource", "google",
                "NewResponse3708", obj("Title", "Daily coins bundle", "SubTitle", bought.isEmpty() ? "Get coins every day" : "You are subscribed",
                        "Cards", cards, "BuyCards", bought, "Rules", rules, "MsgInfos", marquee,
                        "SignCardBundleInfoGain", obj("BuyNum", bought.size(), "Days", 30)));
    }

    /** The offer again after its countdown: the coin pack (type 1) or the first bundle card (2). */
    static JsonObject refreshChargeInfo(Call c) {
        c.user();
        if (c.num("type", 1) == 2) {
            JsonObject page = chargeBonus(c);
            return obj("CardInfo", page.getAsJsonObject("NewResponse3708").getAsJsonArray("Cards").get(0));
        }
        return obj("ChargeItem", coinPack());
    }
}
