// Build step run by maven-antrun (java source launcher): what the Android Gradle plugin would do for
// this Maven build. It jetifies the AARs still built on android.support, unpacks every AAR's classes
// into target/classes, links the app's and the AARs' resources with Debian's aapt into the resource
// APK that Robolectric loads, and writes R.java for the app and for each AAR package.
// Usage: AndroidResources <basedir> <targetdir> <framework-res.apk>

import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;

import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;

/**
 * Runs as one pass in main. AARs are taken in file-name order; each is unpacked and its resources
 * patched only when its folder under target/aar is missing, so an existing unpacked copy is
 * reused, while its classes.jar and libs jars are copied into target/classes on every run. A
 * single aapt call then links all resources and writes the app's R.java and an R.txt of final ids.
 * The library R.java files come only after that call, because writeR takes every value from that
 * R.txt.
 */
public class AndroidResources {
    public static void main(String[] args) throws Exception {
        Path base = Paths.get(args[0]), target = Paths.get(args[1]);
        String framework = args[2];
        Path aars = target.resolve("aars"), unpacked = target.resolve("aar"), classes = target.resolve("classes");
        Path gen = target.resolve("generated-sources/r"), robo = target.resolve("robolectric");
        Files.createDirectories(classes);
        Files.createDirectories(gen);
        Files.createDirectories(robo.resolve("com/android/tools/test_config"));
        List<Path> libraries = new ArrayList<>();
        // With no target/aars folder, listFiles gives null and the sort throws. The name order
        // also fixes the order of the -S folders, and which AAR wins a shared package in writeR.
        File[] files = aars.toFile().listFiles((d, n) -> n.endsWith(".aar"));
        Arrays.sort(files);
        for (File aar : files) {
            Path dir = unpacked.resolve(aar.getName().replace(".aar", ""));
            if (!Files.exists(dir)) {
                File source = aar;
                // Only AARs named refresh-* are jetified. The rewritten copy goes to
                // target/jetified under the same name and is what gets unpacked; the file in
                // target/aars stays unchanged.
                if (aar.getName().startsWith("refresh-")) {
                    source = target.resolve("jetified").resolve(aar.getName()).toFile();
                    source.getParentFile().mkdirs();
                    Processor processor = Processor.Companion.createProcessor3(
                            ConfigParser.INSTANCE.loadDefaultConfig(), false, false, true, false, false, null);
                    processor.transform2(Set.of(new FileMapping(aar, source)), true, false);
                }
                unzip(source.toPath(), dir);
                fixResources(dir.resolve("res"));
            }
            // Entries are copied with replace, so a class present in two AARs ends up as the copy
            // from the later one in name order.
            unzipClasses(dir.resolve("classes.jar"), classes);
            File[] jars = dir.resolve("libs").toFile().listFiles((d, n) -> n.endsWith(".jar"));
            if (jars != null) for (File jar : jars) unzipClasses(jar.toPath(), classes);
            libraries.add(dir);
        }

        // In aapt, -f overwrites existing output, -m puts R.java under package folders inside -J,
        // and --auto-add-overlay lets library folders add resources the app lacks. With several -S
        // folders the first match wins, so the app's own resources override the libraries'.
        List<String> aapt = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", base.resolve("src/main/AndroidManifest.xml").toString(),
                "-S", base.resolve("src/main/res").toString()));
        for (Path dir : libraries) {
            // material's classes are needed, its resources (which need cardview and more) are not
            if (Files.isDirectory(dir.resolve("res")) && !dir.getFileName().toString().startsWith("material-")) {
                aapt.add("-S");
                aapt.add(dir.resolve("res").toString());
            }
        }
        Path symbols = target.resolve("r-symbols");
        Files.createDirectories(symbols);
        aapt.addAll(List.of("-I", framework, "-J", gen.toString(), "--output-text-symbols", symbols.toString(),
                "-F", robo.resolve("resources.ap_").toString()));
        if (Files.isDirectory(base.resolve("src/main/assets"))) {
            aapt.add("-A");
            aapt.add(base.resolve("src/main/assets").toString());
        }
        Process process = new ProcessBuilder(aapt).inheritIO().start();
        if (process.waitFor() != 0) throw new IllegalStateException("aapt failed");

        Map<String, String> finalIds = new HashMap<>();
        // R.txt lines hold type, kind, name and value. For example, "int string app_name
        // 0x7f0b0001" is stored under "string app_name". The split limit of four keeps a styleable
        // value such as "{ 0x7f010001, 0x7f010002 }" whole despite its spaces.
        for (String line : Files.readAllLines(symbols.resolve("R.txt"))) {
            String[] parts = line.split(" ", 4);
            if (parts.length == 4) finalIds.put(parts[1] + " " + parts[2], line);
        }
        String appPackage = packageOf(base.resolve("src/main/AndroidManifest.xml"));
        // Seeding the set with the app package keeps a library of the same package from replacing
        // the R.java that aapt wrote for the app. A package already written for an earlier AAR is
        // skipped.
        Set<String> done = new HashSet<>(Set.of(appPackage));
        for (Path dir : libraries) {
            Path rtxt = dir.resolve("R.txt");
            // material's R.txt is skipped because its res was left out of the link, so its names
            // would find no final ids.
            if (!Files.exists(rtxt) || Files.size(rtxt) == 0 || dir.getFileName().toString().startsWith("material-")) continue;
            String pkg = packageOf(dir.resolve("AndroidManifest.xml"));
            if (!done.add(pkg)) continue;
            writeR(pkg, Files.readAllLines(rtxt), finalIds, gen);
        }

        Properties config = new Properties();
        config.setProperty("android_merged_manifest", base.resolve("src/main/AndroidManifest.xml").toString());
        config.setProperty("android_resource_apk", robo.resolve("resources.ap_").toString());
        config.setProperty("android_custom_package", appPackage);
        // Robolectric looks this file up as com/android/tools/test_config.properties on the
        // classpath, so target/robolectric has to be on the test classpath.
        try (OutputStream out = Files.newOutputStream(robo.resolve("com/android/tools/test_config.properties"))) {
            config.store(out, null);
        }
    }

    static String packageOf(Path manifest) throws IOException {
        Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(manifest));
        return m.find() ? m.group(1) : "";
    }

    /**
     * Each symbol in the library's own R.txt takes its type and value from the final table, so
     * library classes see the ids the linked APK really has. Symbols the link did not produce are
     * dropped, and the TreeMap emits the nested classes in alphabetical order.
     */
    static void writeR(String pkg, List<String> lines, Map<String, String> finalIds, Path gen) throws IOException {
        Map<String, StringBuilder> types = new TreeMap<>();
        for (String line : lines) {
            String[] parts = line.split(" ", 4);
            if (parts.length < 4) continue;
            String resolved = finalIds.get(parts[1] + " " + parts[2]);
            if (resolved == null) continue;
            String[] fin = resolved.split(" ", 4);
            // A styleable becomes an array initializer: "int[] styleable Foo { 0x7f010001 }" gives
            // "new int[] { 0x7f010001 }". Other values are used as written.
            String value = fin[0].equals("int[]") ? "new int[] " + fin[3] : fin[3];
            types.computeIfAbsent(parts[1], t -> new StringBuilder())
                    .append("    public static ").append(fin[0]).append(' ').append(parts[2])
                    .append(" = ").append(value).append(";\n");
        }
        StringBuilder out = new StringBuilder("package " + pkg + ";\n\npublic final class R {\n");
        types.forEach((type, body) -> out.append("  public static final class ").append(type).append(" {\n")
                .append(body).append("  }\n"));
        out.append("}\n");
        Path file = gen.resolve(pkg.replace('.', '/')).resolve("R.java");
        Files.createDirectories(file.getParent());
        Files.writeString(file, out.toString());
    }

    /** Rewrites what aapt v1 refuses and aapt2 accepts, in the unpacked copy only. */
    static void fixResources(Path res) throws IOException {
        if (!Files.isDirectory(res)) return;
        try (var walk = Files.walk(res)) {
            // Every .xml at any depth is read. The folder test uses the direct parent's name, so
            // qualified folders such as values-v21 or layout-land are included.
            for (Path file : (Iterable<Path>) walk.filter(p -> p.toString().endsWith(".xml"))::iterator) {
                String text = Files.readString(file, StandardCharsets.UTF_8), fixed = text;
                String folder = file.getParent().getFileName().toString();
                if (folder.startsWith("values")) {
                    // For example, <id name="x"/> and <id name="x"></id> both become <item
                    // type="id" name="x"/>. A format is dropped from any attr that redefines an
                    // android: attribute, in either attribute order.
                    fixed = fixed.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>")
                            .replaceAll("<id name=\"([^\"]+)\"\\s*>\\s*</id>", "<item type=\"id\" name=\"$1\"/>")
                            .replaceAll("(<attr name=\"android:[^\"]+\")\\s+format=\"[^\"]*\"", "$1")
                            .replaceAll("<attr format=\"[^\"]*\"\\s+(name=\"android:)", "<attr $1");
                } else if (folder.startsWith("layout")) {
                    // Every "@id/ reference becomes "@+id/, which makes aapt create the id when no
                    // values file declares it.
                    fixed = fixed.replace("\"@id/", "\"@+id/");
                }
                if (!fixed.equals(text)) Files.writeString(file, fixed, StandardCharsets.UTF_8);
            }
        }
    }

    static void unzip(Path zip, Path dir) throws IOException {
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                Path out = dir.resolve(e.getName()).normalize();
                if (e.isDirectory()) { Files.createDirectories(out); continue; }
                Files.createDirectories(out.getParent());
                Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    static void unzipClasses(Path jar, Path classes) throws IOException {
        if (!Files.exists(jar)) return;
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(jar))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                // Only folder entries and the jar manifest are skipped; other META-INF files are
                // copied too.
                if (e.isDirectory() || e.getName().equals("META-INF/MANIFEST.MF")) continue;
                Path out = classes.resolve(e.getName()).normalize();
                Files.createDirectories(out.getParent());
                Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }
}
