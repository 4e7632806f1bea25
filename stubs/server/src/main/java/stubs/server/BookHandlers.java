package stubs.server;

/** Paths of api/BookApi.kt (c3/v1/book/..., bookStore/bookDetail, reward/..., ...). */
final class BookHandlers {
    private BookHandlers() {}

    static void register(Routes r) {
        r.on("c3/v1/book/list", BookstoreHandlers::bookList);
    }
}
