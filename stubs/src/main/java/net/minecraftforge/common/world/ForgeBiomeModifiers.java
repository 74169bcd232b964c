// Stand-in for Forge's biome modifiers: reads the forge:add_spawns modifiers of data/<namespace>/forge/biome_modifier/*.json
// on the classpath and gives the spawners they add to each biome.
package net.minecraftforge.common.world;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraftforge.registries.ForgeRegistries;

public final class ForgeBiomeModifiers {
    /** One spawner entry: the type, its weight among the biome's spawners and the size of its groups. */
    public record Spawner(EntityType<?> type, int weight, int minCount, int maxCount) {
    }

    private static Map<ResourceLocation, List<Spawner>> added;

    /** The spawners the biome modifiers add to a biome (read the first time, after registration). */
    public static synchronized List<Spawner> spawnersIn(ResourceLocation biome) {
        // The modifiers are read once from the classpath and kept, so data packs never change
        // them, unlike Forge.
        if (added == null) added = load();
        return added.getOrDefault(biome, List.of());
    }

    private static Map<ResourceLocation, List<Spawner>> load() {
        Map<ResourceLocation, List<Spawner>> out = new HashMap<>();
        try {
            Enumeration<URL> roots = ForgeBiomeModifiers.class.getClassLoader().getResources("data");
            while (roots.hasMoreElements()) {
                URL root = roots.nextElement();
                // Only folder roots are scanned and data inside jar files is skipped, unlike
                // Forge, which also reads modifiers packed in mod jars.
                if (!"file".equals(root.getProtocol())) continue;
                try (DirectoryStream<Path> namespaces = Files.newDirectoryStream(Path.of(root.toURI()))) {
                    for (Path namespace : namespaces) {
                        Path dir = namespace.resolve("forge/biome_modifier");
                        if (!Files.isDirectory(dir)) continue;
                        try (DirectoryStream<Path> files = Files.newDirectoryStream(dir, "*.json")) {
                            for (Path file : files) read(file, out);
                        }
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        return out;
    }

    private static void read(Path file, Map<ResourceLocation, List<Spawner>> out) throws IOException {
        JsonObject json;
        try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            json = JsonParser.parseReader(reader).getAsJsonObject();
        }
        String type = json.get("type").getAsString();
        if (type.equals("forge:none")) return;
        // Forge also has add_features, remove_features and remove_spawns, which this stub rejects.
        if (!type.equals("forge:add_spawns")) throw new IllegalStateException("Biome modifier type " + type + " unknown to the stand-in in " + file);
        List<Spawner> spawners = new ArrayList<>();
        for (JsonElement e : asList(json.get("spawners"))) {
            JsonObject s = e.getAsJsonObject();
            ResourceLocation id = new ResourceLocation(s.get("type").getAsString());
            EntityType<?> entityType = ForgeRegistries.ENTITY_TYPES.getValue(id);
            if (entityType == null) throw new IllegalStateException("No entity type " + id + " in " + file);
            spawners.add(new Spawner(entityType, s.get("weight").getAsInt(), s.get("minCount").getAsInt(), s.get("maxCount").getAsInt()));
        }
        for (JsonElement e : asList(json.get("biomes"))) {
            String biome = e.getAsString();
            // Forge accepts a "#namespace:path" biome tag here, while this stub throws.
            if (biome.startsWith("#")) throw new IllegalStateException("Biome tags are unknown to the stand-in (" + biome + " in " + file + ")");
            out.computeIfAbsent(new ResourceLocation(biome), k -> new ArrayList<>()).addAll(spawners);
        }
    }

    private static JsonArray asList(JsonElement element) {
        if (element.isJsonArray()) return element.getAsJsonArray();
        JsonArray one = new JsonArray();
        one.add(element);
        return one;
    }

    private ForgeBiomeModifiers() {
    }
}
