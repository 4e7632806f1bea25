package stubs.server;

import static stubs.server.Routes.obj;

import com.google.gson.JsonObject;
import stubs.server.Data.Account;

/** Paths of api/UserApi.kt (c3/v1/user/...). */
final class UserApiHandlers {
    private UserApiHandlers() {}

    static void register(Routes r) {
        r.on("c3/v1/user/loginOrRegister", UserApiHandlers::loginOrRegister);
        r.on("c3/v1/user/modifyInfo", UserApiHandlers::modifyInfo);
        r.on("c3/v1/user/getConfig", c -> c.state.withUrls(c.state.seed.userConfig));
        r.on("c3/v1/user/myInfo", c -> {
            c.user();
            return obj("InviteFriendsLink", "", "InviteFriendsCodeLink", "");
        });
    }

    /** The app's auto-login: the user of the session sent, else a new guest with a new session. */
    static JsonObject loginOrRegister(Call c) {
        Account a = c.userOrNull();
        return user(c.state, a != null ? a : c.state.newGuest());
    }

    /** ChooseGenderActivity sends {"sexy": "1"} (man) or "2" (woman). */
    static JsonObject modifyInfo(Call c) {
        Account a = c.user();
        if (c.body.has("sexy")) a.sex = (int) c.num("sexy", a.sex);
        return user(c.state, a);
    }

    /** An account as the app's User model reads it (seed.json "userDefaults" under it), with its Sid. */
    static JsonObject user(State s, Account a) {
        JsonObject o = s.withUrls(s.seed.userDefaults).getAsJsonObject();
        State.GSON.toJsonTree(a).getAsJsonObject().entrySet().forEach(e -> o.add(e.getKey(), e.getValue()));
        return o;
    }
}
