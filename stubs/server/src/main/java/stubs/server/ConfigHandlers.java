package stubs.server;

import static stubs.server.Routes.obj;

import com.google.gson.JsonObject;

/** Paths of api/ConfigApi.kt (config, bottom tabs, local push, logs) and the server config. */
final class ConfigHandlers {
    private ConfigHandlers() {}

    static void register(Routes r) {
        r.on("c3/v1/config/getServerConfig", c -> c.state.withUrls(c.state.seed.serverConfig));
        r.on("c3/v1/bookMall/getBottomNavList", c -> obj("BottomNavInfoList", c.state.seed.bottomTabs));
        // No default deep link: the app opens nothing.
        r.on("c3/v1/config/getDefaultDeepLink", c -> new JsonObject());
        r.on("c3/v1/localSignPush/getPushConfig", c -> c.state.seed.localPush);
        r.on("c3/v1/common/commonLog", c -> new JsonObject());
        r.on("c3/v1/config/getLangList", c -> c.state.seed.languages);
        // The check-in reminder switch of the settings screen.
        r.on("c3/v1/localSignPush/setStatus", c -> {
            c.user().openSignPush = c.num("signPushStatus", 1) == 1;
            return new JsonObject();
        });
    }
}
