package com.calnotia.aylelrpgpets.config;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.DateTimeException;
import java.time.MonthDay;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.ServerLevelAccessor;

/**
 * Saison hivernale des creatures sauvages.
 *
 * <p>La Mage des Neiges, le Renne des aurores, le Bonhomme de neige gardien, le
 * Diablotin des frimas et le Farfadet chapardeur sont des monstres de biome : les
 * spawns sont rattaches aux biomes enneiges en datapack Forge
 * ({@code data/aylelrpgpets/forge/biome_modifier/christmas_wild_creatures.json}).</p>
 *
 * <p>Les spawns NATURELS ne se font que pendant la saison configuree ici
 * ({@link #canSpawnWildCreature}) ; les autres causes d'apparition restent
 * autorisees hors saison.</p>
 *
 * <p>La table de butin des grelots voles (Calnotia RPG Decorations) des deux voleurs
 * est aussi lue ici.</p>
 */
public final class ChristmasWildCreaturesConfigLoader {

    private static final String FILE_NAME = "christmas_wild_creatures_config.json";

    private static final String KEY_ENABLED = "enabled";
    private static final String KEY_START = "season_start";
    private static final String KEY_END = "season_end";
    private static final String KEY_TIME_ZONE = "time_zone";

    /**
     * These MM-JJ strings must stay in step with the MonthDay.of values used as fallbacks in the
     * fields and in load().
     */
    private static final String DEFAULT_START = "12-01";
    private static final String DEFAULT_END = "01-06";
    private static final String DEFAULT_TIME_ZONE = "Europe/Brussels";

    private static final String KEY_BELLS = "stolen_bells";
    private static final String KEY_BELLS_PER_KILL = "bells_per_kill";

    /**
     * The array order fixes the index in metalWeights: index 0 is copper and index 3 is aurora.
     * Reordering it shifts every stored weight.
     */
    private static final String[] BELL_WEIGHT_KEYS = {
            "weight_copper", "weight_silver", "weight_gold", "weight_aurora"
    };

    /**
     * Butin d'un voleur. {@code bellsPerKill} est le lot de base avant le
     * multiplicateur de rang ; {@code metalWeights} suit l'ordre de
     * {@link #BELL_WEIGHT_KEYS}.
     */
    public record StolenBellLoot(int bellsPerKill, double[] metalWeights) {}

    /**
     * Both default weight sets add up to 100, but readStolenBells does not require any total.
     */
    private static final StolenBellLoot DEFAULT_FROST_IMP_BELLS = new StolenBellLoot(2, new double[]{40, 35, 20, 5});
    private static final StolenBellLoot DEFAULT_PILFERING_SPRITE_BELLS = new StolenBellLoot(1, new double[]{75, 20, 4.5, 0.5});

    private static volatile boolean bellsEnabled = true;
    /**
     * The map is only ever replaced whole with an immutable copy and never changed in place, so
     * readers always see one complete table.
     */
    private static volatile Map<String, StolenBellLoot> bellLoot = Map.of(
            "wild_frost_imp", DEFAULT_FROST_IMP_BELLS,
            "wild_pilfering_sprite", DEFAULT_PILFERING_SPRITE_BELLS);

    /**
     * Within this delay a change of day, or a reload, can show up to one minute late.
     */
    private static final long RECHECK_INTERVAL_MILLIS = 60_000L;

    private static volatile boolean enabled = true;
    private static volatile MonthDay seasonStart = MonthDay.of(12, 1);
    private static volatile MonthDay seasonEnd = MonthDay.of(1, 6);
    private static volatile ZoneId timeZone = ZoneId.of(DEFAULT_TIME_ZONE);

    private static volatile boolean cachedActive;
    private static volatile long nextCheckMillis;

    private ChristmasWildCreaturesConfigLoader() {}

    private static JsonObject buildDefaults() {
        JsonObject root = new JsonObject();
        root.addProperty("_comment",
                "CREATURES SAUVAGES DE NOEL : la Mage des Neiges, le Renne des aurores, le Bonhomme "
                        + "de neige gardien, le Diablotin des frimas et le Farfadet chapardeur apparaissent en "
                        + "monstres dans les biomes enneiges, de jour comme de nuit, seulement pendant la saison. "
                        + "Dates au format MM-JJ, bornes comprises ; une saison qui passe le nouvel an (12-01 "
                        + "-> 01-06) est acceptee. Les biomes et la frequence sont dans "
                        + "data/aylelrpgpets/forge/biome_modifier/christmas_wild_creatures.json.");
        root.addProperty(KEY_ENABLED, true);
        root.addProperty(KEY_START, DEFAULT_START);
        root.addProperty(KEY_END, DEFAULT_END);
        root.addProperty(KEY_TIME_ZONE, DEFAULT_TIME_ZONE);
        JsonObject bells = new JsonObject();
        bells.addProperty("_comment",
                "GRELOTS VOLES (Calnotia RPG Decorations requis) : a sa mort, pendant la saison, un voleur "
                        + "lache bells_per_kill grelots, multiplies par son rang (Elite x3, Primal x7, boss "
                        + "x20, reglages de Leveling). Le metal de chacun est tire selon les poids. Seul "
                        + "Grelot les reprend.");
        bells.addProperty(KEY_ENABLED, true);
        bells.add("wild_frost_imp", bellLootJson(DEFAULT_FROST_IMP_BELLS));
        bells.add("wild_pilfering_sprite", bellLootJson(DEFAULT_PILFERING_SPRITE_BELLS));
        root.add(KEY_BELLS, bells);
        return root;
    }

    public static void load() {
        try {
            JsonObject root = JsonConfigManager.readJson(FILE_NAME);
            // Missing keys are filled from the defaults, and the file is rewritten only when
            // something was added.
            if (JsonConfigManager.mergeMissingFields(root, buildDefaults())) {
                JsonConfigManager.writeJson(FILE_NAME, root);
            }
            // A number or boolean of the wrong type keeps its previous value. Any other value of
            // the wrong type throws here. Fields read before it keep their new values, and the
            // rest keep their previous ones.
            enabled = JsonConfigManager.read(root, KEY_ENABLED, JsonElement::getAsBoolean, enabled);
            seasonStart = parseMonthDay(root.get(KEY_START).getAsString(), MonthDay.of(12, 1));
            seasonEnd = parseMonthDay(root.get(KEY_END).getAsString(), MonthDay.of(1, 6));
            timeZone = parseZone(root.get(KEY_TIME_ZONE).getAsString());
            // getAsJsonObject returns null when the section is absent, and readStolenBells then
            // keeps the current loot.
            readStolenBells(root.getAsJsonObject(KEY_BELLS));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Resetting the deadline forces the next isSeasonActive call to recompute, even when
        // loading failed.
        nextCheckMillis = 0L;
    }

    /** Vrai si la saison des creatures sauvages est active (resultat garde une minute). */
    public static boolean isSeasonActive() {
        long now = System.currentTimeMillis();
        if (now >= nextCheckMillis) {
            // The date is taken in the configured zone, not in the server's default zone.
            cachedActive = enabled && isInSeason(MonthDay.from(ZonedDateTime.now(timeZone)));
            nextCheckMillis = now + RECHECK_INTERVAL_MILLIS;
        }
        return cachedActive;
    }

    /**
     * Regle de placement appliquee aux creatures sauvages de ce mod.
     * Les spawns naturels ne se font que pendant la saison ; les autres causes
     * d'apparition sont toujours autorisees.
     */
    public static boolean canSpawnWildCreature(
            EntityType<? extends Monster> type,
            ServerLevelAccessor level,
            MobSpawnType reason,
            BlockPos pos,
            RandomSource random
    ) {
        // Chunk generation counts as natural. Spawn eggs, spawners, commands and every other cause
        // skip the season check.
        boolean natural = reason == MobSpawnType.NATURAL || reason == MobSpawnType.CHUNK_GENERATION;
        if (natural && !isSeasonActive()) return false;
        // In season, or for any non-natural cause, the decision goes to Monster's own check.
        return Monster.m_219019_(type, level, reason, pos, random);
    }

    /**
     * Butin du voleur {@code thiefKey} ("wild_frost_imp", "wild_pilfering_sprite"),
     * ou {@code null} si les grelots sont desactives ou si le voleur est inconnu.
     */
    public static StolenBellLoot getStolenBellLoot(String thiefKey) {
        // When bells are disabled, this returns null even though a table is loaded.
        if (!bellsEnabled) return null;
        return bellLoot.get(thiefKey);
    }

    private static JsonObject bellLootJson(StolenBellLoot loot) {
        JsonObject entry = new JsonObject();
        entry.addProperty(KEY_BELLS_PER_KILL, loot.bellsPerKill());
        for (int i = 0; i < BELL_WEIGHT_KEYS.length; i++) {
            entry.addProperty(BELL_WEIGHT_KEYS[i], loot.metalWeights()[i]);
        }
        return entry;
    }

    /**
     * Lit la section des voleurs. Un nombre absent tombe a zero, un negatif est
     * ramene a zero.
     */
    private static void readStolenBells(JsonObject section) {
        if (section == null) return;
        // A missing "enabled" key means bells stay enabled.
        bellsEnabled = JsonConfigManager.read(section, KEY_ENABLED, JsonElement::getAsBoolean, true);

        Map<String, StolenBellLoot> table = new HashMap<>();
        for (Map.Entry<String, JsonElement> entry : section.entrySet()) {
            // Primitive entries such as "_comment" and "enabled" are skipped, and every object
            // entry becomes a thief, even under an unknown key.
            if (!entry.getValue().isJsonObject()) continue;
            JsonObject node = entry.getValue().getAsJsonObject();
            // A missing count becomes 0 and a negative one is raised to 0, so bells_per_kill -3
            // gives 0.
            int bellsPerKill = Math.max(0, JsonConfigManager.read(node, KEY_BELLS_PER_KILL, JsonElement::getAsInt, 0));
            double[] weights = new double[BELL_WEIGHT_KEYS.length];
            for (int i = 0; i < weights.length; i++) {
                weights[i] = Math.max(0.0, JsonConfigManager.read(node, BELL_WEIGHT_KEYS[i], JsonElement::getAsDouble, 0.0));
            }
            table.put(entry.getKey(), new StolenBellLoot(bellsPerKill, weights));
        }
        bellLoot = Map.copyOf(table);
    }

    /** Bornes comprises ; une plage a cheval sur le nouvel an (start &gt; end)
     *  relie la fin de l'annee a son debut. */
    private static boolean isInSeason(MonthDay today) {
        MonthDay start = seasonStart;
        MonthDay end = seasonEnd;
        // Example with 12-01 to 01-06: 12-20 matches because it is not before the start, 01-03
        // matches because it is not after the end, and 02-01 matches neither.
        if (!start.isAfter(end)) {
            return !today.isBefore(start) && !today.isAfter(end);
        }
        return !today.isBefore(start) || !today.isAfter(end);
    }

    private static MonthDay parseMonthDay(String value, MonthDay fallback) {
        try {
            // "12-01" gives 12 and 1. A missing part, a non-number or an impossible date such as
            // "02-30" throws, and the fallback is used.
            String[] parts = value.trim().split("-");
            return MonthDay.of(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]));
        } catch (RuntimeException ex) {
            return fallback;
        }
    }

    private static ZoneId parseZone(String value) {
        try {
            // An unknown zone id throws a DateTimeException, and the zone falls back to the
            // default.
            return ZoneId.of(value.trim());
        } catch (DateTimeException ex) {
            return ZoneId.of(DEFAULT_TIME_ZONE);
        }
    }
}
