package stubs.server;

/** Paths of api/SearchApi.kt (c3/v1/search/...). */
final class SearchHandlers {
    private SearchHandlers() {}

    static void register(Routes r) {
    }
}
