package stubs.server;

import static stubs.server.Routes.obj;

import java.util.List;

/** Paths of api/ReadingApi.kt (ads, popups, tasks, VIP pages, app update); the task, VIP and popup ones in ActivitiesHandlers. */
final class ReadingHandlers {
    private ReadingHandlers() {}

    static void register(Routes r) {
        r.on("c3/v1/advertise/getSplashAd", c -> obj("PandaAdvInfoList", c.state.withUrls(State.GSON.toJsonTree(c.state.seed.splashAds))));
        // No preloaded ad positions.
        r.on("c3/v1/advertise/getPreloadAd", c -> obj("PositionAds", List.of()));
        // 0: no update.
        r.on("c3/v1/appUpdate/getUpdateMethod", c -> obj("UpdateMethod", 0));
        ActivitiesHandlers.registerReading(r);
    }
}
