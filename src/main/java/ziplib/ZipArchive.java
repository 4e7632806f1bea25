package ziplib;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.Collections;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * A zip file whose entry names are decoded in the given encoding ("gbk", "utf-8", ...).
 */
public class ZipArchive {

    private final ZipFile zipFile;

    public ZipArchive(String path, String encoding) throws IOException {
        zipFile = new ZipFile(new File(path), Charset.forName(encoding));
    }

    /** The entries in the order the zip lists them. */
    public Enumeration<ArchiveEntry> entries() {
        java.util.ArrayList<ArchiveEntry> list = new java.util.ArrayList<>();
        Enumeration<? extends ZipEntry> en = zipFile.entries();
        while (en.hasMoreElements()) {
            list.add(new ArchiveEntry(en.nextElement()));
        }
        return Collections.enumeration(list);
    }

    public InputStream getInputStream(ArchiveEntry entry) throws IOException {
        return zipFile.getInputStream(zipFile.getEntry(entry.getName()));
    }

    public void close() throws IOException {
        zipFile.close();
    }
}
