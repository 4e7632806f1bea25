package stubs.server;

import static stubs.server.Routes.obj;

import java.util.List;

/** Paths of api/ReadingApi.kt (ads, popups, tasks, VIP pages, app update). */
final class ReadingHandlers {
    private ReadingHandlers() {}

    static void register(Routes r) {
        r.on("c3/v1/advertise/getSplashAd", c -> obj("PandaAdvInfoList", c.state.withUrls(State.GSON.toJsonTree(c.state.seed.splashAds))));
        // The server offers no main-screen popup and no preloaded ad positions.
        r.on("c3/v1/activities/getMainPopup", c -> obj("PopInfoList", List.of()));
        r.on("c3/v1/advertise/getPreloadAd", c -> obj("PositionAds", List.of()));
        // 0: no update.
        r.on("c3/v1/appUpdate/getUpdateMethod", c -> obj("UpdateMethod", 0));
    }
}
