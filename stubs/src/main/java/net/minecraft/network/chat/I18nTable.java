// Stand-in for Minecraft's language table: en_us.json texts found on the classpath, used by translatable components.
package net.minecraft.network.chat;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.IllegalFormatException;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

public final class I18nTable {
    /**
     * Only en_us.json texts are read; Minecraft's client lays the selected language over en_us.
     */
    private static final Pattern LANG_FILE = Pattern.compile("assets/([a-z0-9_.-]+)/lang/en_us\\.json");
    private static final Pattern ARG = Pattern.compile("%(?:(\\d+)\\$)?([sd%])");
    private static final Map<String, String> TEXTS = new HashMap<>();
    private static boolean scanned;

    private I18nTable() {
    }

    // Finds every assets/<ns>/lang/en_us.json on the class path (folders and jars) once, on first use.
    public static synchronized void ensureLoaded() {
        if (scanned) return;
        scanned = true;
        String cp = System.getProperty("java.class.path", "");
        for (String entry : cp.split(File.pathSeparator)) {
            if (entry.isEmpty()) continue;
            File f = new File(entry);
            try {
                if (f.isDirectory()) scanFolder(f.toPath());
                else if (f.isFile() && entry.endsWith(".jar")) scanJar(f);
            } catch (IOException ignored) {
                // unreadable class path entry: skip it
            }
        }
    }

    // Loads one namespace's en_us.json through the class loader (for class paths the scan cannot see).
    public static synchronized void loadNamespace(String namespace) {
        ClassLoader cl = Thread.currentThread().getContextClassLoader();
        if (cl == null) cl = I18nTable.class.getClassLoader();
        try {
            Enumeration<URL> urls = cl.getResources("assets/" + namespace + "/lang/en_us.json");
            while (urls.hasMoreElements()) {
                try (InputStream in = urls.nextElement().openStream()) {
                    read(in);
                }
            }
        } catch (IOException ignored) {
            // nothing to load
        }
    }

    public static synchronized void put(String key, String text) {
        TEXTS.put(key, text);
    }

    private static void scanFolder(Path root) throws IOException {
        Path assets = root.resolve("assets");
        if (!Files.isDirectory(assets)) return;
        try (Stream<Path> dirs = Files.list(assets)) {
            for (Path ns : (Iterable<Path>) dirs::iterator) {
                Path lang = ns.resolve("lang").resolve("en_us.json");
                if (Files.isRegularFile(lang)) {
                    try (InputStream in = Files.newInputStream(lang)) {
                        read(in);
                    }
                }
            }
        }
    }

    private static void scanJar(File file) throws IOException {
        try (JarFile jar = new JarFile(file)) {
            Enumeration<JarEntry> entries = jar.entries();
            while (entries.hasMoreElements()) {
                JarEntry e = entries.nextElement();
                Matcher m = LANG_FILE.matcher(e.getName());
                if (m.matches()) {
                    try (InputStream in = jar.getInputStream(e)) {
                        read(in);
                    }
                }
            }
        }
    }

    private static void read(InputStream in) throws IOException {
        try (Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            JsonElement root = JsonParser.parseReader(r);
            if (!root.isJsonObject()) return;
            JsonObject obj = root.getAsJsonObject();
            for (Map.Entry<String, JsonElement> e : obj.entrySet()) {
                if (e.getValue().isJsonPrimitive()) TEXTS.put(e.getKey(), e.getValue().getAsString());
            }
        } catch (RuntimeException bad) {
            // malformed json: ignore this file
        }
    }

    public static synchronized boolean has(String key) {
        ensureLoaded();
        return TEXTS.containsKey(key);
    }

    // The raw text for a key, or the key itself.
    public static synchronized String get(String key) {
        ensureLoaded();
        return TEXTS.getOrDefault(key, key);
    }

    // The text for a key with %s / %d / %1$s arguments filled in; components are turned into their text.
    // An untranslated key shows as the key followed by its arguments, so nothing said is lost.
    public static String format(String key, Object[] args) {
        Object[] a = args == null ? new Object[0] : args;
        if (!has(key)) {
            if (a.length == 0) return key;
            // Minecraft shows an untranslated key alone; here its arguments follow in parentheses,
            // e.g. key(5, x).
            StringBuilder sb = new StringBuilder(key).append('(');
            for (int i = 0; i < a.length; i++) {
                if (i > 0) sb.append(", ");
                sb.append(argText(a[i]));
            }
            return sb.append(')').toString();
        }
        String pattern = get(key);
        StringBuilder out = new StringBuilder();
        Matcher m = ARG.matcher(pattern);
        int next = 0;
        int last = 0;
        try {
            while (m.find()) {
                out.append(pattern, last, m.start());
                last = m.end();
                if (m.group(2).equals("%")) {
                    out.append('%');
                    continue;
                }
                int idx = m.group(1) != null ? Integer.parseInt(m.group(1)) - 1 : next++;
                out.append(idx >= 0 && idx < a.length ? argText(a[idx]) : "");
            }
            out.append(pattern.substring(last));
        } catch (IllegalFormatException | NumberFormatException e) {
            return pattern;
        }
        return out.toString();
    }

    private static String argText(Object o) {
        // Components become plain text, losing their style; Minecraft keeps them as styled parts.
        if (o instanceof Component c) return c.getString();
        return String.valueOf(o);
    }
}
