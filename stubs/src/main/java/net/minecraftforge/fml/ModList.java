// Stand-in for Forge's ModList: which mods count as loaded (system property standin.mods plus the always-present ones).
package net.minecraftforge.fml;

import java.util.LinkedHashSet;
import java.util.Set;

public class ModList {
    private static final ModList INSTANCE = new ModList();
    private static final String[] ALWAYS = {"aylelrpgpets", "forge", "minecraft", "geckolib"};

    public static ModList get() {
        return INSTANCE;
    }

    public boolean isLoaded(String modId) {
        return loadedIds().contains(modId);
    }

    /** The ids of every loaded mod, read from -Dstandin.mods (comma list) each time. */
    public Set<String> loadedIds() {
        Set<String> ids = new LinkedHashSet<>(Set.of(ALWAYS));
        String prop = System.getProperty("standin.mods", "");
        for (String part : prop.split(",")) {
            String id = part.trim();
            if (!id.isEmpty()) ids.add(id);
        }
        return ids;
    }
}
