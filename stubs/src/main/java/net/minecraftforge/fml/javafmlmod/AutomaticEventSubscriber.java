// Stand-in for Forge's automatic subscriber: finds @Mod.EventBusSubscriber classes of a mod and registers them on their bus.
package net.minecraftforge.fml.javafmlmod;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.loading.FMLEnvironment;

public class AutomaticEventSubscriber {
    /**
     * Registers every class under the package of {@code modClass} (same code source) that carries
     * {@code @Mod.EventBusSubscriber} for this dist and whose modid is empty or {@code modId}.
     * Returns the classes registered, in name order.
     */
    public static List<Class<?>> inject(String modId, Class<?> modClass) {
        List<Class<?>> done = new ArrayList<>();
        ClassLoader loader = modClass.getClassLoader();
        for (String name : classNamesUnder(modClass)) {
            Class<?> cls;
            try {
                cls = Class.forName(name, false, loader);
            } catch (ClassNotFoundException | LinkageError e) {
                continue;
            }
            Mod.EventBusSubscriber sub = cls.getAnnotation(Mod.EventBusSubscriber.class);
            if (sub == null) continue;
            if (!sub.modid().isEmpty() && !sub.modid().equals(modId)) continue;
            if (!Arrays.asList(sub.value()).contains(FMLEnvironment.dist)) continue;
            sub.bus().bus().get().register(cls);
            done.add(cls);
        }
        return done;
    }

    private static List<String> classNamesUnder(Class<?> modClass) {
        try {
            return classNamesUnder(Paths.get(modClass.getProtectionDomain().getCodeSource().getLocation().toURI()),
                    modClass.getPackageName());
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Launcher: names of the classes under a package in a classes folder or jar, in name order. */
    public static List<String> classNamesUnder(Path root, String pkg) {
        String pkgPath = pkg.replace('.', '/');
        List<String> names = new ArrayList<>();
        try {
            if (Files.isDirectory(root)) {
                Path dir = root.resolve(pkgPath);
                try (Stream<Path> files = Files.walk(dir)) {
                    files.filter(p -> p.toString().endsWith(".class")).forEach(p -> {
                        String rel = root.relativize(p).toString().replace('\\', '/');
                        names.add(rel.substring(0, rel.length() - 6).replace('/', '.'));
                    });
                }
            } else {
                try (JarFile jar = new JarFile(root.toFile())) {
                    Enumeration<JarEntry> entries = jar.entries();
                    while (entries.hasMoreElements()) {
                        String n = entries.nextElement().getName();
                        if (n.startsWith(pkgPath + "/") && n.endsWith(".class")) {
                            names.add(n.substring(0, n.length() - 6).replace('/', '.'));
                        }
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        names.removeIf(n -> n.endsWith("package-info") || n.endsWith("module-info"));
        names.sort(null);
        return names;
    }

    private AutomaticEventSubscriber() {
    }
}
