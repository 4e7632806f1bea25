package stubs.server;

import static stubs.server.Routes.obj;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import java.util.Random;
import stubs.server.Data.Account;

/** Paths of api/UserApi.kt (c3/v1/user/...). */
final class UserApiHandlers {
    private UserApiHandlers() {}

    static final int WRONG_PASSWORD = 10020;
    static final int WRONG_CODE = 10021;
    static final int NOT_ALLOWED = 10022;
    private static final Random RANDOM = new Random();

    static void register(Routes r) {
        r.on("c3/v1/user/loginOrRegister", UserApiHandlers::loginOrRegister);
        r.on("c3/v1/user/modifyInfo", UserApiHandlers::modifyInfo);
        r.on("c3/v1/user/getConfig", c -> c.state.withUrls(c.state.seed.userConfig));
        r.on("c3/v1/user/myInfo", c -> {
            c.user();
            return obj("InviteFriendsLink", "", "InviteFriendsCodeLink", "");
        });
        r.on("c3/v1/user/loginWithPassword", UserApiHandlers::loginWithPassword);
        r.on("c3/v1/user/getLoginPhoneCode", c -> sendCode(c, c.str("Phone")));
        r.on("c3/v1/user/loginWithPhoneCode", UserApiHandlers::loginWithPhoneCode);
        r.on("c3/v1/user/getBindPhoneCode", c -> {
            c.user().pendingPhone = c.str("Phone");
            return sendCode(c, c.str("Phone"));
        });
        r.on("c3/v1/user/bindPhone", c -> {
            Account a = c.user();
            checkCode(c, a.pendingPhone, c.str("smsCode"));
            a.phone = a.pendingPhone;
            return obj();
        });
        r.on("c3/v1/user/sendVerifyCode", c -> {
            c.user().pendingEmail = c.str("Email");
            return sendCode(c, c.str("Email"));
        });
        r.on("c3/v1/user/verifyCode", UserApiHandlers::verifyEmailCode);
        r.on("c3/v1/user/getBindEmailGift", UserApiHandlers::bindEmailGift);
        r.on("c3/v1/user/resetPassword", UserApiHandlers::resetPassword);
        r.on("c3/v1/user/logout", UserApiHandlers::logOff);
        r.on("c3/v1/user/uploadHeadImg", c -> {
            Account a = c.user();
            a.headImg = c.state.putFile("avatars/" + a.userId + "-" + System.currentTimeMillis() + ".jpg", c.rawBody);
            return user(c.state, a);
        });
        r.on("c3/v1/user/getAppEvaluate", c -> {
            c.user();
            return obj("IsShow", true, "HasAppEvaluate", false, "TagList", ratingTags(c.state, 0), "Index", 1,
                    "HasRefresh", c.state.seed.appRatingTags.size() > 3, "Source", "settings");
        });
        r.on("c3/v1/user/getAppEvaluateTagList", c -> {
            int index = (int) c.num("index", 0);
            return obj("TagList", ratingTags(c.state, index), "Index", index + 1);
        });
        r.on("c3/v1/user/writeAppEvaluate", c -> {
            JsonObject rating = c.body.deepCopy();
            rating.addProperty("userId", c.user().userId);
            c.state.appRatings.add(rating);
            return obj();
        });
    }

    /**
     * The app's auto-login: the user of the session sent, else the account logged in on this
     * device (the Guid header) with a new session, else a new guest on this device.
     */
    static JsonObject loginOrRegister(Call c) {
        Account a = c.userOrNull();
        if (a == null) {
            Long id = c.state.devices.get(c.header("Guid"));
            a = id == null ? null : c.state.users.get(id);
            if (a == null) a = c.state.newGuest();
            else c.state.newSession(a);
            c.state.devices.put(c.header("Guid"), a.userId);
        }
        return user(c.state, a);
    }

    /** ChooseGenderActivity sends {"sexy": "1"} (man) or "2" (woman); the me tab a new "NickName". */
    static JsonObject modifyInfo(Call c) {
        Account a = c.user();
        if (c.body.has("sexy")) a.sex = (int) c.num("sexy", a.sex);
        if (!c.str("NickName").isBlank()) a.nickname = c.str("NickName");
        return user(c.state, a);
    }

    /** Account (its name, e-mail or phone) and the password as the app encodes it. */
    static JsonObject loginWithPassword(Call c) {
        String name = c.str("Account");
        String pwd = c.str("pwd");
        for (Account a : c.state.users.values()) {
            boolean named = name.equals(a.account) || name.equals(a.email) || name.equals(a.phone);
            if (named && !name.isBlank() && !a.password.isEmpty() && a.password.equals(pwd)) return logIn(c, a);
        }
        throw new ApiError(WRONG_PASSWORD, "Incorrect account or password");
    }

    /** The phone's code logs in the account of that phone, or makes one for it. */
    static JsonObject loginWithPhoneCode(Call c) {
        String phone = c.str("Phone");
        checkCode(c, phone, c.str("SMSCode"));
        for (Account a : c.state.users.values()) {
            if (phone.equals(a.phone)) return logIn(c, a);
        }
        Account a = c.state.newGuest();
        a.account = phone;
        a.phone = phone;
        a.guest = false;
        return logIn(c, a);
    }

    static JsonObject verifyEmailCode(Call c) {
        Account a = c.user();
        String email = c.str("Email");
        checkCode(c, email, c.str("VerifyCode"));
        a.email = email;
        a.emailBound = true;
        a.emailNeedBound = false;
        return obj("CanGetRewards", !a.emailRewardClaimed);
    }

    static JsonObject bindEmailGift(Call c) {
        Account a = c.user();
        if (!a.emailBound || a.emailRewardClaimed) throw new ApiError(NOT_ALLOWED, "The reward cannot be claimed");
        a.emailRewardClaimed = true;
        a.giftCoins += c.state.seed.emailBindRewardCoins;
        return obj();
    }

    /** Sets a new password; an account that has one must send it as oldpwd. */
    static JsonObject resetPassword(Call c) {
        Account a = c.user();
        if (!a.password.isEmpty() && !a.password.equals(c.str("oldpwd"))) {
            throw new ApiError(WRONG_PASSWORD, "The current password is wrong");
        }
        a.password = c.str("Pwd");
        a.guest = false;
        return obj();
    }

    /** Deletes the account; the device then gets a new guest on its next auto-login. */
    static JsonObject logOff(Call c) {
        Account a = c.user();
        c.state.users.remove(a.userId);
        c.state.sessions.remove(a.sid);
        c.state.devices.values().removeIf(id -> id == a.userId);
        return obj();
    }

    /** The account is now the one of this device, with a new session. */
    static JsonObject logIn(Call c, Account a) {
        c.state.newSession(a);
        c.state.devices.put(c.header("Guid"), a.userId);
        return user(c.state, a);
    }

    /** Issues a new 6-digit code for a phone or e-mail (State.verifyCodes). */
    static JsonObject sendCode(Call c, String to) {
        if (to.isBlank()) throw new ApiError(NOT_ALLOWED, "No phone or e-mail given");
        c.state.verifyCodes.put(to, String.format("%06d", RANDOM.nextInt(1000000)));
        return obj();
    }

    /** Refuses a code other than the one last issued for to; a code is used once. */
    static void checkCode(Call c, String to, String code) {
        if (to.isBlank() || code.isBlank() || !code.equals(c.state.verifyCodes.get(to))) {
            throw new ApiError(WRONG_CODE, "Incorrect verification code");
        }
        c.state.verifyCodes.remove(to);
    }

    /** Three rating tags from index on (in a circle). */
    static JsonArray ratingTags(State s, int index) {
        JsonArray out = new JsonArray();
        int n = s.seed.appRatingTags.size();
        for (int i = 0; i < Math.min(3, n); i++) out.add(s.seed.appRatingTags.get((index * 3 + i) % n));
        return out;
    }

    /** An account as the app's User model reads it (seed.json "userDefaults" under it), with its Sid. */
    static JsonObject user(State s, Account a) {
        JsonObject o = s.withUrls(s.seed.userDefaults).getAsJsonObject();
        State.GSON.toJsonTree(a).getAsJsonObject().entrySet().forEach(e -> o.add(e.getKey(), e.getValue()));
        return o;
    }
}
