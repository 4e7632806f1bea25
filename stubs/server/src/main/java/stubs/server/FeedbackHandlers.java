package stubs.server;

/** Paths of the help chat's FeedbackApi (c3/v1/feedback/...). */
final class FeedbackHandlers {
    private FeedbackHandlers() {}

    static void register(Routes r) {
    }
}
