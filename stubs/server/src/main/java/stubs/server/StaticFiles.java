package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * Files under /files/ (kept by State.putFile, else resources/files/, else made by a registered
 * FileSource, else a plain placeholder picture for any .png/.jpg) and the plain web pages under
 * /h5/ (seed.json "pages", by name with or without ".html").
 */
final class StaticFiles {
    private StaticFiles() {}

    /** Answers /files/... and /h5/...; false for any other path. */
    static boolean serve(HttpExchange ex, State state, Routes routes, String path) throws IOException {
        if (path.startsWith("/h5/")) {
            Data.Page page = state.seed.pages.get(path.substring(4).replaceFirst("\\.html$", ""));
            if (page == null) StubServer.send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            else StubServer.send(ex, 200, "text/html; charset=utf-8", html(page).getBytes(StandardCharsets.UTF_8));
            return true;
        }
        if (!path.startsWith("/files/")) return false;
        String rel = path.substring(7);
        byte[] bytes = rel.contains("..") ? null : find(state, routes, rel);
        if (bytes == null) StubServer.send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
        else StubServer.send(ex, 200, type(rel), bytes);
        return true;
    }

    private static byte[] find(State state, Routes routes, String rel) throws IOException {
        Path kept = state.filesDir.resolve(rel);
        if (Files.isRegularFile(kept)) return Files.readAllBytes(kept);
        try (InputStream in = StaticFiles.class.getResourceAsStream("/files/" + rel)) {
            if (in != null) return in.readAllBytes();
        }
        for (Map.Entry<String, Routes.FileSource> e : routes.files.entrySet()) {
            if (rel.startsWith(e.getKey())) return e.getValue().make(state, rel);
        }
        return rel.matches(".*\\.(png|jpe?g|webp)") ? placeholderPng(rel) : null;
    }

    private static String html(Data.Page page) {
        return "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">"
                + "<title>" + page.title + "</title></head>\n<body><h1>" + page.title + "</h1>\n"
                + page.body + "\n</body></html>\n";
    }

    private static String type(String rel) {
        if (rel.endsWith(".zip")) return "application/zip";
        if (rel.endsWith(".txt")) return "text/plain; charset=utf-8";
        if (rel.endsWith(".json")) return "application/json; charset=utf-8";
        return rel.matches(".*\\.(png|jpe?g|webp)") ? "image/png" : "application/octet-stream";
    }

    /** A 120x160 PNG of one colour, taken from the path, so each cover looks different. */
    static byte[] placeholderPng(String key) throws IOException {
        int w = 120, h = 160, rgb = 0x406080 ^ (key.hashCode() & 0x7f7f7f);
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < h; y++) {
            raw.write(0);
            for (int x = 0; x < w; x++) {
                raw.write(rgb >> 16);
                raw.write(rgb >> 8);
                raw.write(rgb);
            }
        }
        ByteArrayOutputStream idat = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(idat)) {
            z.write(raw.toByteArray());
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(png, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put(new byte[] {8, 2, 0, 0, 0}).array());
        chunk(png, "IDAT", idat.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.write(ByteBuffer.allocate(4).putInt(data.length).array());
        out.write(t);
        out.write(data);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}
