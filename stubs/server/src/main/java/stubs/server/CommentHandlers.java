package stubs.server;

/** Paths of api/CommentApi.kt (c3/v1/comment/...). */
final class CommentHandlers {
    private CommentHandlers() {}

    static void register(Routes r) {
    }
}
