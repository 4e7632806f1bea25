package ziplib;

import java.util.zip.ZipEntry;

/**
 * One entry of a ZipArchive: its name and its uncompressed size.
 */
public class ArchiveEntry extends ZipEntry {

    public ArchiveEntry(ZipEntry entry) {
        super(entry);
    }
}
