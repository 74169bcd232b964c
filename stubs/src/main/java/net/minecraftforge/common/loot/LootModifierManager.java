// Stand-in for Forge's loot modifier loader: reads data/forge/loot_modifiers/global_loot_modifiers.json and each listed modifier from the classpath.
package net.minecraftforge.common.loot;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.serialization.Codec;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.IForgeRegistry;
import net.minecraftforge.registries.RegistryManager;

public class LootModifierManager {
    private static LootModifierManager instance;

    private final List<IGlobalLootModifier> modifiers;

    private LootModifierManager(List<IGlobalLootModifier> modifiers) {
        this.modifiers = modifiers;
    }

    /** The modifiers, read from the classpath the first time they are needed (after registration). */
    public static synchronized LootModifierManager get() {
        // The modifiers are read once from the classpath and kept for good, so a resource reload
        // never changes them, unlike Forge, which reloads global loot modifiers from data packs.
        if (instance == null) instance = new LootModifierManager(load());
        return instance;
    }

    public List<IGlobalLootModifier> getModifiers() {
        return Collections.unmodifiableList(modifiers);
    }

    public ObjectArrayList<ItemStack> apply(ObjectArrayList<ItemStack> loot, LootContext context) {
        ObjectArrayList<ItemStack> out = loot;
        for (IGlobalLootModifier m : modifiers) out = m.apply(out, context);
        return out;
    }

    private static List<IGlobalLootModifier> load() {
        // every global_loot_modifiers.json on the classpath adds its entries; "replace": true drops earlier ones
        Set<ResourceLocation> ids = new LinkedHashSet<>();
        ClassLoader cl = LootModifierManager.class.getClassLoader();
        try {
            Enumeration<URL> lists = cl.getResources("data/forge/loot_modifiers/global_loot_modifiers.json");
            while (lists.hasMoreElements()) {
                JsonObject list = read(lists.nextElement()).getAsJsonObject();
                if (list.has("replace") && list.get("replace").getAsBoolean()) ids.clear();
                for (JsonElement e : list.getAsJsonArray("entries")) ids.add(new ResourceLocation(e.getAsString()));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        IForgeRegistry<Codec<? extends IGlobalLootModifier>> codecs =
                RegistryManager.getOrCreate(ForgeRegistries.Keys.GLOBAL_LOOT_MODIFIER_SERIALIZERS);
        List<IGlobalLootModifier> out = new ArrayList<>();
        for (ResourceLocation id : ids) {
            String path = "data/" + id.m_135827_() + "/loot_modifiers/" + id.m_135815_() + ".json";
            URL url = cl.getResource(path);
            if (url == null) throw new IllegalStateException("Missing loot modifier file " + path);
            JsonObject json = read(url).getAsJsonObject();
            ResourceLocation type = new ResourceLocation(json.get("type").getAsString());
            Codec<? extends IGlobalLootModifier> codec = codecs.getValue(type);
            // An unknown type or a bad file stops loading with an exception, where Forge logs a
            // decoding failure and leaves that modifier out.
            if (codec == null) throw new IllegalStateException("Unknown loot modifier type " + type + " in " + path);
            out.add(codec.decodeJson(json));
        }
        return out;
    }

    private static JsonElement read(URL url) {
        try (InputStream in = url.openStream()) {
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot read " + url, e);
        }
    }
}
