package stubs.server;

/** Paths of api/BookshelfApi.kt (c3/v1/bookshelf/...). */
final class BookshelfHandlers {
    private BookshelfHandlers() {}

    static void register(Routes r) {
    }
}
