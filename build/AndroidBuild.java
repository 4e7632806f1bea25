/*
 * Runs one of two build steps chosen by the first argument: one unpacks the class files of Android
 * archives into a folder, the other unpacks their resources, runs aapt over all resource folders
 * and writes R sources plus a Robolectric properties file. Both steps read the archive list
 * through aars and skip their work when a stamp built by stampOf from the inputs' paths, sizes and
 * modification times still matches. Each generated R class takes its field types and values from
 * aapt's own R.txt, while a library's R.txt only chooses which symbols its class gets. deleteTree
 * clears the work and output folders before each rebuild.
 */
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;

/**
 * The build's Android steps, run with the JDK's source launcher from Maven (exec-maven-plugin).
 *
 *   merge-classes AARS_FILE OUT_DIR
 *       Unpacks classes.jar and libs/*.jar of every AAR listed (path-separated) in AARS_FILE into
 *       OUT_DIR, so that the AARs' classes reach a class path.
 *   resources AARS_FILE RES MANIFEST ASSETS GEN_DIR WORK_DIR FRAMEWORK_APK PACKAGES TEST_CONFIG_DIR
 *       Unpacks each AAR's res (rewriting the few aapt2-only forms that aapt 1 refuses), runs aapt
 *       over the app's res and every AAR's res, writes R for the manifest package and the extra
 *       PACKAGES (colon-separated) with every symbol, writes each AAR package's R with the symbols
 *       of its R.txt, all with aapt's final values (from aapt's own R.txt), and writes Robolectric's
 *       test_config.properties.
 */
public class AndroidBuild {
    public static void main(String[] args) throws Exception {
        // A missing first argument throws ArrayIndexOutOfBoundsException, and an unknown one
        // throws IllegalArgumentException naming it.
        switch (args[0]) {
            case "merge-classes" -> mergeClasses(aars(args[1]), Path.of(args[2]));
            case "resources" -> resources(args);
            default -> throw new IllegalArgumentException(args[0]);
        }
    }

    /**
     * The list is split on the platform path separator, which is ':' on Unix and ';' on Windows.
     */
    static List<Path> aars(String listFile) throws IOException {
        String text = Files.readString(Path.of(listFile)).trim();
        List<Path> out = new ArrayList<>();
        // Splitting an empty string yields one empty element, which would become a path to the
        // current directory, so a blank file gives no AARs.
        if (text.isEmpty()) return out;
        for (String p : text.split(File.pathSeparator)) out.add(Path.of(p));
        return out;
    }

    static void mergeClasses(List<Path> aars, Path out) throws IOException {
        Files.createDirectories(out);
        // The stamp is kept in OUT_DIR's parent, so OUT_DIR needs a parent folder for getParent to
        // return one.
        Path stamp = out.getParent().resolve("merged-aars.stamp");
        String inputs = stampOf(aars);
        // The stamp covers only the AAR files, so an unchanged AAR list with unchanged files
        // reuses the earlier unpack.
        if (Files.exists(stamp) && Files.readString(stamp).equals(inputs)) return;
        for (Path aar : aars) {
            try (ZipFile zip = new ZipFile(aar.toFile())) {
                for (ZipEntry e : Collections.list(zip.entries())) {
                    String n = e.getName();
                    // Only classes.jar at the archive root and jars under libs/ are unpacked here;
                    // res, R.txt and the manifest are handled by resources.
                    if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                        try (ZipInputStream jar = new ZipInputStream(zip.getInputStream(e))) {
                            for (ZipEntry c; (c = jar.getNextEntry()) != null; ) {
                                String cn = c.getName();
                                if (c.isDirectory()) continue;
                                // && binds tighter than ||, so the module-info exclusion applies
                                // only to .class names, while .kotlin_module files and every entry
                                // under META-INF/services/ are kept.
                                boolean keep = cn.endsWith(".class") && !cn.equals("module-info.class")
                                        || cn.endsWith(".kotlin_module") || cn.startsWith("META-INF/services/");
                                if (!keep) continue;
                                Path target = out.resolve(cn);
                                Files.createDirectories(target.getParent());
                                // Files.copy reads the jar stream only to the end of the current
                                // entry, and REPLACE_EXISTING lets a class found in several AARs
                                // end up as the copy from the last AAR in list order.
                                Files.copy(jar, target, StandardCopyOption.REPLACE_EXISTING);
                            }
                        }
                    }
                }
            }
        }
        // The stamp is written only after every AAR is unpacked, so a run that fails part way
        // leaves a stale or missing stamp and the next run unpacks again.
        Files.writeString(stamp, inputs);
    }

    /** Paths, sizes and times of the given files and of every file under the given folders. */
    static String stampOf(List<Path> roots) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (Path root : roots) {
            // Missing roots add nothing, so a folder that appears later changes the stamp.
            if (!Files.exists(root)) continue;
            try (var walk = Files.walk(root)) {
                // A root that is a regular file is yielded by Files.walk as itself, so AAR files
                // are stamped directly, and sorting makes the text independent of walk order.
                for (Path f : walk.filter(Files::isRegularFile).sorted().toList())
                    sb.append(f).append(' ').append(Files.size(f)).append(' ')
                            .append(Files.getLastModifiedTime(f).toMillis()).append('\n');
            }
        }
        return sb.toString();
    }

    /**
     * Argument positions follow the resources usage line in the class comment, with a[0] being the
     * step name.
     */
    static void resources(String[] a) throws Exception {
        List<Path> aars = aars(a[1]);
        Path appRes = Path.of(a[2]), manifest = Path.of(a[3]), assets = Path.of(a[4]);
        Path gen = Path.of(a[5]), work = Path.of(a[6]);
        String framework = a[7], extraPackages = a[8];
        Path testConfigDir = Path.of(a[9]);
        List<Path> inputs = new ArrayList<>(aars);
        inputs.addAll(List.of(appRes, manifest, assets));
        String stamp = stampOf(inputs);
        // The stamp sits next to WORK_DIR under its name plus ".stamp", for example out/aapt gives
        // out/aapt.stamp, so deleteTree(work) never removes it.
        Path stampFile = work.resolveSibling(work.getFileName() + ".stamp");
        // Matching inputs are not enough: the generated folder and the properties file must also
        // still exist, since either can be deleted on its own.
        if (Files.exists(stampFile) && Files.readString(stampFile).equals(stamp) && Files.isDirectory(gen)
                && Files.exists(testConfigDir.resolve("com/android/tools/test_config.properties"))) return;
        // Both trees are wiped, so R files of packages no longer listed and resources of removed
        // AARs do not survive.
        deleteTree(work);
        deleteTree(gen);
        Files.createDirectories(gen);
        Files.createDirectories(work);

        // -m puts R under package folders in -J, --output-text-symbols writes the R.txt read
        // below, and with several -S folders aapt lets the first match win, so the app's res,
        // listed first, takes priority over AAR res.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "--no-version-vectors", "-M", manifest.toString(), "-I", framework, "-J", work.toString(),
                "-F", work.resolve("resources.ap_").toString(), "--output-text-symbols", work.toString(),
                "-S", appRes.toString()));
        // Insertion order follows the AAR list, and a later AAR with the same package replaces the
        // earlier R.txt path.
        Map<String, Path> libraryRTxt = new LinkedHashMap<>();
        for (Path aar : aars) {
            String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
            Path dir = work.resolve("aar").resolve(name);
            String pkg = null;
            try (ZipFile zip = new ZipFile(aar.toFile())) {
                for (ZipEntry e : Collections.list(zip.entries())) {
                    String n = e.getName();
                    if (e.isDirectory()) continue;
                    if (n.equals("AndroidManifest.xml")) {
                        String m = new String(zip.getInputStream(e).readAllBytes(), StandardCharsets.UTF_8);
                        // The package is read by a regex over the manifest text, and the first
                        // package attribute found is used.
                        Matcher pm = Pattern.compile("package=\"([^\"]+)\"").matcher(m);
                        if (pm.find()) pkg = pm.group(1);
                    } else if (n.equals("R.txt") || n.startsWith("res/")) {
                        Path target = dir.resolve(n);
                        Files.createDirectories(target.getParent());
                        byte[] data = zip.getInputStream(e).readAllBytes();
                        // Only XML under res/ goes through rewrite; R.txt and binary resources are
                        // copied byte for byte.
                        if (n.startsWith("res/") && n.endsWith(".xml")) data = rewrite(n, data);
                        Files.write(target, data);
                    }
                }
            }
            // Each AAR's res is added after the app's res, in list order.
            if (Files.isDirectory(dir.resolve("res"))) {
                cmd.add("-S");
                cmd.add(dir.resolve("res").toString());
            }
            // A library R class is written only when the AAR has both a package and a non-empty
            // R.txt.
            if (pkg != null && Files.exists(dir.resolve("R.txt")) && Files.size(dir.resolve("R.txt")) > 0)
                libraryRTxt.put(pkg, dir.resolve("R.txt"));
        }
        if (Files.isDirectory(assets)) {
            cmd.add("-A");
            cmd.add(assets.toString());
        }
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        // aapt's output goes to this process's console through inheritIO, and a non-zero exit
        // stops before any R source is written.
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed");

        Map<String, String> finalValues = new HashMap<>();
        // Lines look like "int string app_name 0x7f0b0001" or "int[] styleable View { 0x1010000,
        // 0x7f010002 }"; the limit of 4 keeps the braced list whole, and "string app_name" maps to
        // the whole line.
        for (String line : Files.readAllLines(work.resolve("R.txt"))) {
            String[] f = line.split(" ", 4);
            if (f.length == 4) finalValues.put(f[1] + " " + f[2], line);
        }
        // Removing "" handles an empty PACKAGES argument or doubled colons, and the manifest
        // package is always added.
        Set<String> written = new HashSet<>(Arrays.asList(extraPackages.split(":")));
        written.remove("");
        written.add(manifestPackage(manifest));
        // These packages get every symbol in aapt's R.txt.
        for (String pkg : written) writeR(pkg, work.resolve("R.txt"), finalValues, gen);
        for (Map.Entry<String, Path> lib : libraryRTxt.entrySet()) {
            // add returns false for a package already written, so a library that shares the app's
            // or an extra package keeps the full R instead of being overwritten with a subset.
            if (!written.add(lib.getKey())) continue;
            writeR(lib.getKey(), lib.getValue(), finalValues, gen);
        }

        Files.createDirectories(testConfigDir.resolve("com/android/tools"));
        // Both paths are written as absolute paths, and the package is the one read from the
        // manifest.
        Files.writeString(testConfigDir.resolve("com/android/tools/test_config.properties"),
                "android_merged_manifest=" + manifest.toAbsolutePath() + "\n"
                        + "android_resource_apk=" + work.resolve("resources.ap_").toAbsolutePath() + "\n"
                        + "android_custom_package=" + manifestPackage(manifest) + "\n");
        // The stamp is written last, so any failure above forces a full rerun.
        Files.writeString(stampFile, stamp);
    }

    static String manifestPackage(Path manifest) throws IOException {
        // Throws when the manifest text has no package attribute.
        Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(manifest));
        if (!m.find()) throw new IllegalStateException("no package in " + manifest);
        return m.group(1);
    }

    /** The aapt2-only forms found in AAR resources, rewritten into what aapt 1 reads. */
    static byte[] rewrite(String name, byte[] data) {
        String s = new String(data, StandardCharsets.UTF_8);
        // Index 4 skips "res/", so "res/values-night/styles.xml" gives "values-night", and
        // startsWith below matches qualified folders.
        String dir = name.substring(4, name.indexOf('/', 4));
        if (dir.startsWith("values")) {
            // For example, <id name="x"/> becomes <item type="id" name="x"/>; the next line
            // handles the <id name="x"></id> form.
            s = s.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
            s = s.replaceAll("<id name=\"([^\"]+)\"\\s*>\\s*</id>", "<item type=\"id\" name=\"$1\"/>");
            // Start tags of attr elements that name an android: attribute lose their format
            // attribute; for example, <attr name="android:textColor" format="color"/> becomes
            // <attr name="android:textColor"/>.
            Matcher am = Pattern.compile("<attr\\b[^>]*name=\"android:[^>]*>").matcher(s);
            StringBuilder sb = new StringBuilder();
            while (am.find())
                am.appendReplacement(sb, Matcher.quoteReplacement(am.group().replaceAll("\\s+format=\"[^\"]*\"", "")));
            am.appendTail(sb);
            s = sb.toString();
        } else if (dir.startsWith("layout")) {
            // Every quoted @id/ reference in a layout becomes @+id/, so an id used in a layout but
            // declared nowhere else is created instead of failing.
            s = s.replace("\"@id/", "\"@+id/");
        }
        return s.getBytes(StandardCharsets.UTF_8);
    }

    static void writeR(String pkg, Path rTxt, Map<String, String> finalValues, Path gen) throws IOException {
        // The TreeMap keeps R's inner classes sorted by resource type.
        Map<String, List<String>> byType = new TreeMap<>();
        for (String line : Files.readAllLines(rTxt)) {
            String[] f = line.split(" ", 4);
            if (f.length < 4) continue;
            String fin = finalValues.get(f[1] + " " + f[2]);
            // Symbols that aapt's output lacks are left out of the generated class.
            if (fin == null) continue;
            String[] v = fin.split(" ", 4);
            // The type and value come from aapt's final line, so "int attr foo 0x7f010000" becomes
            // "public static final int foo = 0x7f010000;", and int[] values are prefixed with "new
            // int[] ".
            String decl = "        public static final " + v[0] + " " + v[2] + " = "
                    + (v[0].equals("int[]") ? "new int[] " + v[3] : v[3]) + ";";
            byType.computeIfAbsent(f[1], k -> new ArrayList<>()).add(decl);
        }
        StringBuilder sb = new StringBuilder("package " + pkg + ";\n\npublic final class R {\n");
        for (Map.Entry<String, List<String>> t : byType.entrySet()) {
            sb.append("    public static final class ").append(t.getKey()).append(" {\n");
            for (String d : t.getValue()) sb.append(d).append('\n');
            sb.append("    }\n");
        }
        sb.append("}\n");
        // A package a.b.c is written to gen/a/b/c/R.java.
        Path out = gen.resolve(pkg.replace('.', '/')).resolve("R.java");
        Files.createDirectories(out.getParent());
        Files.writeString(out, sb);
    }

    static void deleteTree(Path dir) throws IOException {
        if (!Files.exists(dir)) return;
        try (var walk = Files.walk(dir)) {
            // Reverse order puts children before their parents, so each folder is already empty
            // when it is deleted.
            for (Path q : walk.sorted(Comparator.reverseOrder()).toList()) Files.delete(q);
        }
    }
}
