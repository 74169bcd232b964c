package com.calnotia.aylelrpgpets.config;

import com.calnotia.aylelrpgpets.CalnotiaRPGPetsMod;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.logging.LogUtils;

import net.minecraftforge.fml.loading.FMLPaths;

import org.slf4j.Logger;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.function.Function;

/**
 * Lit et ecrit les fichiers JSON de config du mod, ranges dans le dossier aylelrpgpets du
 * dossier de config de Forge.
 */
public final class JsonConfigManager {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();

    private JsonConfigManager() { }

    private static Path path(String fileName) {
        return FMLPaths.CONFIGDIR.get().resolve(CalnotiaRPGPetsMod.MOD_ID).resolve(fileName);
    }

    /** Le contenu du fichier, ou un objet vide s'il manque ou ne se lit pas. */
    public static JsonObject readJson(String fileName) {
        Path file = path(fileName);
        if (!Files.exists(file)) return new JsonObject();
        try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            JsonElement root = JsonParser.parseReader(reader);
            return root.isJsonObject() ? root.getAsJsonObject() : new JsonObject();
        } catch (Exception e) {
            LOGGER.warn("[CalnotiaRPGPets] {} illisible, valeurs par defaut : {}", fileName, e.getMessage());
            return new JsonObject();
        }
    }

    /** Ajoute chaque champ de premier niveau absent ; dit si un champ a ete ajoute. */
    public static boolean mergeMissingFields(JsonObject existing, JsonObject defaults) {
        boolean added = false;
        for (Map.Entry<String, JsonElement> entry : defaults.entrySet()) {
            if (!existing.has(entry.getKey())) {
                existing.add(entry.getKey(), entry.getValue().deepCopy());
                added = true;
            }
        }
        return added;
    }

    /**
     * La valeur sous la cle, lue par getter ; le repli si la cle manque ou si la valeur n'a pas le
     * bon type (signale), sans que les autres cles en souffrent.
     */
    public static <T> T read(JsonObject json, String key, Function<JsonElement, T> getter, T fallback) {
        if (!json.has(key)) return fallback;
        try {
            return getter.apply(json.get(key));
        } catch (RuntimeException e) {
            LOGGER.warn("[CalnotiaRPGPets] {} illisible, repli sur {}", key, fallback);
            return fallback;
        }
    }

    /** Ecrit l'objet, mis en forme, dans le fichier. */
    public static void writeJson(String fileName, JsonObject json) {
        Path file = path(fileName);
        try {
            Files.createDirectories(file.getParent());
            try (Writer writer = Files.newBufferedWriter(file, StandardCharsets.UTF_8)) {
                GSON.toJson(json, writer);
            }
        } catch (IOException e) {
            LOGGER.error("[CalnotiaRPGPets] Ecriture de {} impossible : {}", fileName, e.getMessage());
        }
    }
}
