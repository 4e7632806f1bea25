package stubs.server;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;
import java.util.List;

/** The server's records: as seed.json holds them, and as State keeps them. */
public final class Data {
    private Data() {}

    /** A user account. The annotated fields go out as they are in the app's User model. */
    public static final class Account {
        @SerializedName("UserId") public long userId;
        @SerializedName("Account") public String account = "";
        @SerializedName("NickName") public String nickname = "";
        @SerializedName("Sex") public int sex;
        @SerializedName("Money") public int coins;
        @SerializedName("GiftMoney") public int giftCoins;
        @SerializedName("IsAutoAccount") public boolean guest;
        @SerializedName("UserHeadImg") public String headImg = "";
        @SerializedName("EMail") public String email = "";
        @SerializedName("EmailBoundStatus") public boolean emailBound;
        @SerializedName("EmailNeedBound") public boolean emailNeedBound = true;
        @SerializedName("Phone") public String phone = "";
        @SerializedName("IsOpenSignPush") public boolean openSignPush = true;
        /** The session the app sends back as its Sid header; "" when logged out. */
        @SerializedName("Sid") public String sid = "";
        /** As the app sends it (encoded); never sent out. */
        public transient String password = "";
        /** The device's push token the app registered; never sent out. */
        public transient String pushToken = "";
        /** The phone or e-mail a bind code was last sent for; never sent out. */
        public transient String pendingPhone = "", pendingEmail = "";
        /** Whether the reward for binding an e-mail was claimed; never sent out. */
        public transient boolean emailRewardClaimed;
    }

    public static final class Category {
        public int id;
        public String name;
    }

    public static final class Book {
        public int id;
        public String title, author, cover, intro;
        public int authorId, categoryId, readers;
        public double score;
        public boolean finished;
        /** Coins for the whole book when it is sold whole (0: sold by chapter). */
        public int fullPrice;
        /** How many chapters "Chapter N" (paid, one paragraph) follow the written ones. */
        public int extraChapters;
        /** The pay page of its locked chapters: 1 the half-screen page (C), else the classic one (B). */
        public int payUi;
        /** The ad units of the reader's footer banner, tried in turn. */
        public List<String> footerAds = new ArrayList<>();
        /** The ad units of the native ad at each chapter's end, tried in turn. */
        public List<String> chapterEndAds = new ArrayList<>();
        public List<String> tags = new ArrayList<>();
        public List<Chapter> chapters = new ArrayList<>();

        public Chapter chapter(long chapterId) {
            for (Chapter c : chapters) if (c.id == chapterId) return c;
            return null;
        }
    }

    /** A chapter; its id is its book's id * 1000 + its number (1, 2, ...), set by State. */
    public static final class Chapter {
        public long id;
        public int index;
        public String title;
        /** In coins; 0 is free. */
        public int price;
        public List<String> text = new ArrayList<>();
    }

    /** A bookstore channel (tab) and its modules. */
    public static final class Channel {
        public int id, type;
        public String title;
        public List<Module> modules = new ArrayList<>();
    }

    /** A channel module: its style is the app's module style name (A1, H1, S1, S5, ...). */
    public static final class Module {
        public int id;
        public String style, title;
        public List<Integer> books = new ArrayList<>();
        public List<String> tags = new ArrayList<>();
    }

    public static final class Page {
        public String title, body;
    }

    public static final class ReadRecord {
        public int bookId;
        public long chapterId;
        public long time;
    }

    public static final class Order {
        public String orderId;
        public long userId;
        public String itemId;
        public int coins;
        public boolean paid;
        public long time;
    }

    public static final class Comment {
        public long id, userId, time;
        public int bookId, stars, supports;
        public String text;
        /** The users who liked it. */
        public java.util.Set<Long> supportedBy = new java.util.HashSet<>();
        public List<Comment> replies = new ArrayList<>();
    }

    /** seed.json. */
    static final class Seed {
        int startCoins, startGiftCoins;
        List<Integer> shelf = new ArrayList<>();
        /** A new guest's reading history, latest first; here a record's time is minutes ago. */
        List<ReadRecord> readHistory = new ArrayList<>();
        List<Category> categories = new ArrayList<>();
        List<Book> books = new ArrayList<>();
        List<Channel> channels = new ArrayList<>();
        List<String> hotSearch = new ArrayList<>();
        java.util.Map<String, Page> pages = new java.util.LinkedHashMap<>();
        JsonObject serverConfig, userDefaults, userConfig, localPush;
        List<JsonObject> bottomTabs = new ArrayList<>(), splashAds = new ArrayList<>();
        /** The app's languages (langId, langName, langCode) and the rating tags (Id, Name). */
        List<JsonObject> languages = new ArrayList<>(), appRatingTags = new ArrayList<>();
        int emailBindRewardCoins;
        HelpChat helpChat = new HelpChat();
    }

    /** The help chat: the service account, its greeting and the hot questions with their answers. */
    static final class HelpChat {
        String serviceId = "", serviceName = "", serviceHead = "", welcomeTitle = "", welcome = "", defaultAnswer = "", pictureAnswer = "";
        List<HotProblem> hotProblems = new ArrayList<>();
    }

    static final class HotProblem {
        int id;
        String title, answer;
    }
}
