package archive;

import java.util.concurrent.ConcurrentHashMap;

/**
 * How far the extraction of each file has got, in percent of its entry's size.
 */
public final class ExtractionProgress {

    private static final ConcurrentHashMap<String, Integer> percents = new ConcurrentHashMap<>();
    private static volatile String current = "";

    private ExtractionProgress() {
    }

    /** An extraction to this file starts. */
    public static void prepare(String path) {
        current = path;
        percents.put(path, 0);
    }

    /** len more bytes of buf were read after readSoFar bytes of an entry of total bytes. */
    public static void report(long total, byte[] buf, int off, int len, int readSoFar) {
        if (total > 0) {
            percents.put(current, (int) Math.min(100, (readSoFar + (long) len) * 100 / total));
        }
    }
}
