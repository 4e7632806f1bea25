package archive;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * A chapter text file read by byte ranges and decoded as text in the record type's charset
 * (3: GBK, for the Chinese build; any other: UTF-8).
 */
public class Renderable extends RandomAccessFile {

    private static volatile Charset charset = Charset.forName("UTF-8");

    public static void recordType(int type) {
        charset = Charset.forName(type == 3 ? "GBK" : "UTF-8");
    }

    public Renderable(String path, String mode) throws IOException {
        super(path, mode);
    }

    /** The text of len bytes from start, as lines that keep their line breaks. */
    public List<String> readLines(long start, long len) throws IOException {
        byte[] bytes = new byte[(int) Math.min(len, length() - start)];
        seek(start);
        readFully(bytes);
        String text = new String(bytes, charset);
        List<String> lines = new ArrayList<>();
        int from = 0;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '\n') {
                lines.add(text.substring(from, i + 1));
                from = i + 1;
            }
        }
        if (from < text.length()) lines.add(text.substring(from));
        return lines;
    }
}
