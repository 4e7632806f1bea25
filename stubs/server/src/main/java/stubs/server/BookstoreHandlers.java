package stubs.server;

/** Paths of api/BookStoreApi.kt (channels, modules, ranks, categories). */
final class BookstoreHandlers {
    private BookstoreHandlers() {}

    static void register(Routes r) {
    }
}
