package stubs.server;

/** Paths of api/ReadingReportApi.kt (c3/v1/databack/..., shelfbook/chapterRecord). */
final class ReadingReportHandlers {
    private ReadingReportHandlers() {}

    static void register(Routes r) {
    }
}
