/*
 * Holds the pet-soul settings in static fields and serves them to the rest of the mod: stat points
 * per soul, extraction odds, bind and unbind prices, and the notoriety thresholds that open each
 * receptacle. load() reads the JSON file, migrates older content, merges in the defaults from
 * buildDefaults(), writes the file back if anything changed, then parses every value into locals
 * before swapping them all in at once. Until load() succeeds, every getter answers from the
 * defaults set at class initialisation. The getters are pure arithmetic over the current fields,
 * so their answers change as soon as a reload completes.
 */
package com.calnotia.aylelrpgpets.config;

import com.calnotia.aylelrpgpets.api.style.PetTooltipStyle;
import com.calnotia.aylelrpgpets.api.type.PetStatType;
import com.calnotia.aylelrpgpets.compat.leveling.LevelingPetMasterNotorietyCompat;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.fml.ModList;

/**
 * Les ames des familiers.
 *
 * On extrait une ame d'une carte chez Gastier (la carte est perdue), puis on la pose
 * dans un receptacle d'un familier pour lui donner des points de stat (par defaut en
 * vitalite). Retirer une ame coute de l'argent et peut echouer (seule l'ame se perd).
 *
 * Les reglages sont lus depuis pet_soul_config.json ; les champs manquants y sont
 * completes avec les valeurs par defaut.
 */
public final class PetSoulConfigLoader {

    private static final String FILE_NAME = "pet_soul_config.json";

    /**
     * JSON keys shared by buildDefaults(), the migration step and load(), so writing and reading
     * the file always agree on the names.
     */
    private static final String KEY_BASE_POINTS = "base_points";
    private static final String KEY_POINTS_PER_RANK = "points_per_rarity_rank";
    private static final String KEY_SPECIES_STAT = "species_stat";
    private static final String KEY_EXTRACTION_SUCCESS = "extraction_success_percent";
    private static final String KEY_EXTRACTION_PER_TIER = "extraction_bonus_percent_per_tier";
    private static final String KEY_EXTRACTION_CAP = "extraction_success_cap_percent";
    private static final String KEY_BIND_BASE = "bind_price_base";
    private static final String KEY_BIND_PER_RANK = "bind_price_per_rarity_rank";
    private static final String KEY_UNBIND_MULTIPLIER = "unbind_price_multiplier";
    private static final String KEY_UNBIND_FAILURE = "unbind_failure_percent";
    /**
     * Obsolete key that load() deletes from the file whenever it is still present.
     */
    private static final String KEY_OLD_RECEPTACLE_TIERS = "receptacle_unlock_tiers";
    private static final String KEY_RECEPTACLE_LEVELS = "receptacle_unlock_notoriety_levels";

    /**
     * Upper bound on receptacles. load() stops reading the thresholds array after this many
     * entries and ignores the rest.
     */
    private static final int MAX_RECEPTACLES = 7;

    /** Points d'une ame : base + points par rang de rarete. */
    private static final int DEFAULT_BASE_POINTS = 10;

    /**
     * Defaults for the scalar settings. They are written into the generated file and are also the
     * starting values of the live fields below.
     */
    private static final int DEFAULT_POINTS_PER_RANK = 3;
    private static final double DEFAULT_EXTRACTION_PER_TIER = 10.0D;
    private static final double DEFAULT_EXTRACTION_CAP = 90.0D;
    private static final long DEFAULT_BIND_BASE = 200L;
    private static final long DEFAULT_BIND_PER_RANK = 100L;
    private static final double DEFAULT_UNBIND_MULTIPLIER = 2.0D;
    private static final double DEFAULT_UNBIND_FAILURE = 15.0D;

    /** Niveau de notoriete ouvrant chaque receptacle, dans l'ordre. 0 : ouvert d'emblee. */
    private static final int[] DEFAULT_RECEPTACLE_LEVELS = {0, 5, 10, 15, 20, 25, 30};

    /** Reussite d'extraction au tier 1, par rarete. */
    private static final double[] DEFAULT_EXTRACTION_SUCCESS = {60.0D, 58.0D, 56.0D, 54.0D, 52.0D, 50.0D, 48.0D};

    /**
     * Live settings, replaced together by load(). They start at the defaults, so the getters work
     * before any file has been read.
     */
    private static int basePoints = DEFAULT_BASE_POINTS;

    private static int pointsPerRank = DEFAULT_POINTS_PER_RANK;
    private static double extractionPerTier = DEFAULT_EXTRACTION_PER_TIER;
    private static double extractionCap = DEFAULT_EXTRACTION_CAP;
    private static long bindBase = DEFAULT_BIND_BASE;
    private static long bindPerRank = DEFAULT_BIND_PER_RANK;
    private static double unbindMultiplier = DEFAULT_UNBIND_MULTIPLIER;
    private static double unbindFailure = DEFAULT_UNBIND_FAILURE;
    /**
     * Kept as a mutable ArrayList copy of the default array, the same kind of list that load()
     * builds.
     */
    private static List<Integer> receptacleLevels = toList(DEFAULT_RECEPTACLE_LEVELS);

    /** La ou les stats donnees par l'ame de chaque espece. */
    private static final Map<String, List<PetStatType>> SPECIES_STAT = new HashMap<>(defaultSpeciesStats());

    /**
     * Filled in the static block below, which runs after this declaration, so it already holds an
     * entry for every rarity when the class finishes initialising.
     */
    private static final Map<PetTooltipStyle.Rarity, Double> EXTRACTION_SUCCESS = new EnumMap<>(PetTooltipStyle.Rarity.class);

    static {
        fillDefaultExtraction(EXTRACTION_SUCCESS);
    }

    /**
     * Static-only holder, never instantiated.
     */
    private PetSoulConfigLoader() {
    }

    // ==================================================================
    // Composites : une ou plusieurs stats par espece. Les points de l'ame sont
    // alors partages presque egalement entre elles (reste distribue aux premieres
    // stats). Encodage JSON : les noms de stats joints par '+', ex. "FORCE+INTELLIGENCE".
    // ==================================================================

    private static Map<String, List<PetStatType>> defaultSpeciesStats() {
        Map<String, List<PetStatType>> map = new HashMap<>();
        map.put("zombie", List.of(PetStatType.VITALITE));
        map.put("drowned", List.of(PetStatType.INTELLIGENCE));
        map.put("skeleton_archer", List.of(PetStatType.DEXTERITE));
        map.put("stray", List.of(PetStatType.DEXTERITE));
        map.put("wolf", List.of(PetStatType.AGILITE));
        map.put("spider", List.of(PetStatType.AGILITE));
        map.put("soul_tyrant", List.of(PetStatType.INTELLIGENCE));
        map.put("phantom", List.of(PetStatType.CHANCE));
        map.put("aurora_reindeer", List.of(PetStatType.VITALITE, PetStatType.INTELLIGENCE));
        map.put("snowman_guard", List.of(PetStatType.VITALITE));
        map.put("snow_elf", List.of(PetStatType.INTELLIGENCE, PetStatType.CHANCE));
        map.put("frost_imp", List.of(PetStatType.FORCE, PetStatType.CHANCE));
        map.put("pilfering_sprite", List.of(PetStatType.VITESSE));
        return map;
    }

    /**
     * Inverse of decodeStats: [FORCE, CHANCE] becomes "FORCE+CHANCE", and a single stat is written
     * without any '+'.
     */
    public static String encodeStats(List<PetStatType> stats) {
        StringBuilder out = new StringBuilder();
        for (PetStatType stat : stats) {
            if (out.length() > 0) {
                out.append('+');
            }
            out.append(stat.name());
        }
        return out.toString();
    }

    /**
     * Parsing is all-or-nothing. Each '+'-separated part is trimmed and upper-cased, so "
     * force+Chance" reads as [FORCE, CHANCE], and repeated names are kept once. A single unknown
     * name makes the whole result empty, and load() treats an empty result as a value to ignore.
     */
    public static List<PetStatType> decodeStats(String text) {
        List<PetStatType> stats = new ArrayList<>();
        if (text == null) {
            return stats;
        }
        try {
            for (String part : text.split("\\+")) {
                PetStatType stat = PetStatType.valueOf(part.trim().toUpperCase(Locale.ROOT));
                if (!stats.contains(stat)) {
                    stats.add(stat);
                }
            }
        } catch (IllegalArgumentException unknown) {
            // Returns a fresh empty list, so stats already added from earlier parts of the string
            // are dropped too.
            return new ArrayList<>();
        }
        return stats;
    }

    /**
     * Repartit {@code points} entre les stats de l'espece, a parts egales (le reste
     * est distribue aux premieres stats). Avec une seule stat, tout va sur elle.
     */
    public static Map<PetStatType, Integer> splitPoints(List<PetStatType> stats, int points) {
        Map<PetStatType, Integer> bonuses = new EnumMap<>(PetStatType.class);
        if (stats == null || stats.isEmpty()) {
            return bonuses;
        }
        // Negative points count as zero. With 17 points over two stats, share is 8 and rest is 1,
        // so the first stat gets 9 and the second gets 8.
        int share = Math.max(0, points) / stats.size();
        int rest = Math.max(0, points) % stats.size();
        for (int i = 0; i < stats.size(); i++) {
            // The map is an EnumMap, so iterating it follows enum order, not the order of the
            // stats list.
            bonuses.put(stats.get(i), share + (i < rest ? 1 : 0));
        }
        return bonuses;
    }

    /**
     * Maps rarities to default rates by ordinal position. If there are more rarities than default
     * values, the extra rarities reuse the last value (48).
     */
    private static void fillDefaultExtraction(Map<PetTooltipStyle.Rarity, Double> map) {
        PetTooltipStyle.Rarity[] rarities = PetTooltipStyle.Rarity.values();
        for (int i = 0; i < rarities.length; i++) {
            map.put(rarities[i], DEFAULT_EXTRACTION_SUCCESS[Math.min(i, DEFAULT_EXTRACTION_SUCCESS.length - 1)]);
        }
    }

    private static List<Integer> toList(int[] values) {
        List<Integer> out = new ArrayList<>();
        for (int v : values) {
            out.add(v);
        }
        return out;
    }

    /**
     * Template used both to create and to complete the config file. The "_comment_*" properties
     * are only there for people editing the file by hand, and load() never reads them.
     */
    private static JsonObject buildDefaults() {
        JsonObject root = new JsonObject();
        root.addProperty("_comment_souls",
                "AMES DES FAMILIERS. Une ame s'extrait d'une carte chez Gastier (la carte est perdue dans tous les "
                        + "cas), puis se pose dans un receptacle d'un familier pour lui donner des points de stat.");
        root.addProperty("_comment_points",
                "Points donnes par une ame = base_points + points_per_rarity_rank x rang de rarete de l'espece "
                        + "(Basique = rang 0, Divin = rang 6). Figes sur l'ame a son extraction : changer ces valeurs "
                        + "ne modifie pas les ames existantes.");
        root.addProperty(KEY_BASE_POINTS, DEFAULT_BASE_POINTS);
        root.addProperty(KEY_POINTS_PER_RANK, DEFAULT_POINTS_PER_RANK);

        root.addProperty("_comment_species_stat",
                "Stat donnee par l'ame de chaque espece (celle de son aura). Valeurs : FORCE, VITALITE, INTELLIGENCE, "
                        + "SAGESSE, VOLONTE, AGILITE, DEXTERITE, VITESSE, CHANCE. Plusieurs stats s'ecrivent avec un + "
                        + "(FORCE+INTELLIGENCE) : les points sont alors partages a parts egales. Une espece absente donne de la VITALITE.");
        JsonObject species = new JsonObject();
        // Builds a fresh defaults map here, so the generated file reflects the built-in species
        // stats and not whatever was last loaded.
        defaultSpeciesStats().forEach((id, stats) -> species.addProperty(id, encodeStats(stats)));
        root.add(KEY_SPECIES_STAT, species);

        root.addProperty("_comment_extraction",
                "Chance de reussite de l'extraction, en %, au tier 1 de la carte, par rarete. Chaque tier au-dessus "
                        + "ajoute extraction_bonus_percent_per_tier, dans la limite de extraction_success_cap_percent.");
        JsonObject extraction = new JsonObject();
        PetTooltipStyle.Rarity[] rarities = PetTooltipStyle.Rarity.values();
        for (int i = 0; i < rarities.length; i++) {
            // Uses the same index clamp as fillDefaultExtraction, so the file defaults and the
            // in-memory defaults stay identical.
            extraction.addProperty(rarities[i].name(), DEFAULT_EXTRACTION_SUCCESS[
                    Math.min(i, DEFAULT_EXTRACTION_SUCCESS.length - 1)]);
        }
        root.add(KEY_EXTRACTION_SUCCESS, extraction);
        root.addProperty(KEY_EXTRACTION_PER_TIER, DEFAULT_EXTRACTION_PER_TIER);
        root.addProperty(KEY_EXTRACTION_CAP, DEFAULT_EXTRACTION_CAP);

        root.addProperty("_comment_prices",
                "Prix en Valens chez Gastier. Poser = bind_price_base + bind_price_per_rarity_rank x rang de rarete "
                        + "de l'ame. Retirer = prix de pose x unbind_price_multiplier. Un retrait rate (unbind_failure_percent) "
                        + "ne perd QUE l'ame, jamais le familier.");
        root.addProperty(KEY_BIND_BASE, DEFAULT_BIND_BASE);
        root.addProperty(KEY_BIND_PER_RANK, DEFAULT_BIND_PER_RANK);
        root.addProperty(KEY_UNBIND_MULTIPLIER, DEFAULT_UNBIND_MULTIPLIER);
        root.addProperty(KEY_UNBIND_FAILURE, DEFAULT_UNBIND_FAILURE);

        root.addProperty("_comment_receptacles",
                "Niveau de notoriete aupres de Valeras qui ouvre chaque receptacle d'ame, dans l'ordre (7 au maximum ; "
                        + "0 = ouvert d'office). La notoriete est celle du joueur qui POSE l'ame : une ame posee reste "
                        + "active, meme si la carte change de main. Sans Calnotia RPG Leveling, la notoriete vaut 0.");
        JsonArray levels = new JsonArray();
        for (int t : DEFAULT_RECEPTACLE_LEVELS) {
            levels.add(t);
        }
        root.add(KEY_RECEPTACLE_LEVELS, levels);
        return root;
    }

    /**
     * Migration : si soul_tyrant vaut encore "FORCE+INTELLIGENCE", la valeur passe a
     * "INTELLIGENCE". Toute autre valeur est laissee telle quelle.
     */
    private static boolean upgradeUntouchedSoulTyrantSoul(JsonObject existing) {
        if (!existing.has(KEY_SPECIES_STAT) || !existing.get(KEY_SPECIES_STAT).isJsonObject()) {
            return false;
        }
        JsonObject species = existing.getAsJsonObject(KEY_SPECIES_STAT);
        if (!species.has("soul_tyrant") || !species.get("soul_tyrant").isJsonPrimitive()) {
            return false;
        }
        if (!"FORCE+INTELLIGENCE".equals(species.get("soul_tyrant").getAsString())) {
            return false;
        }
        species.addProperty("soul_tyrant", "INTELLIGENCE");
        return true;
    }

    public static void load() {
        try {
            // The migration steps work on this in-memory object. Nothing reaches the disk unless
            // writeJson is called below.
            JsonObject existing = JsonConfigManager.readJson(FILE_NAME);
            // Ancienne grille de receptacles par tier : retiree du fichier.
            boolean removedOld = existing.remove(KEY_OLD_RECEPTACLE_TIERS) != null;
            removedOld |= upgradeUntouchedSoulTyrantSoul(existing);
            // The merge runs first in this condition, so defaults are filled in even when
            // removedOld is already true.
            if (JsonConfigManager.mergeMissingFields(existing, buildDefaults()) || removedOld) {
                JsonConfigManager.writeJson(FILE_NAME, existing);
            }

            // Every read from here on can throw on a value of the wrong type. A throw skips all
            // the assignments below, so the previously active settings stay in force as one whole
            // set and are never half-updated.
            int newBasePoints = Math.max(0, existing.get(KEY_BASE_POINTS).getAsInt());
            int newPointsPerRank = Math.max(0, existing.get(KEY_POINTS_PER_RANK).getAsInt());
            double newExtractionPerTier = Math.max(0.0D, existing.get(KEY_EXTRACTION_PER_TIER).getAsDouble());
            // Percentages are clamped to 0..100, so a file value of 120 becomes 100 and -5 becomes
            // 0. Counts, prices and multipliers are only floored at zero.
            double newExtractionCap = clampPercent(existing.get(KEY_EXTRACTION_CAP).getAsDouble());
            long newBindBase = Math.max(0L, existing.get(KEY_BIND_BASE).getAsLong());
            long newBindPerRank = Math.max(0L, existing.get(KEY_BIND_PER_RANK).getAsLong());
            double newUnbindMultiplier = Math.max(0.0D, existing.get(KEY_UNBIND_MULTIPLIER).getAsDouble());
            double newUnbindFailure = clampPercent(existing.get(KEY_UNBIND_FAILURE).getAsDouble());

            // Starts from the built-in map, so species missing from the file keep their defaults.
            // Ids that appear only in the file are added.
            Map<String, List<PetStatType>> newSpeciesStat = new HashMap<>(defaultSpeciesStats());
            JsonObject species = existing.getAsJsonObject(KEY_SPECIES_STAT);
            for (String id : species.keySet()) {
                try {
                    // getAsString throws for objects or arrays. That is caught per species, so one
                    // bad entry does not abandon the whole load.
                    List<PetStatType> stats = decodeStats(species.get(id).getAsString());
                    if (!stats.isEmpty()) {
                        newSpeciesStat.put(id, List.copyOf(stats));
                    }
                } catch (Exception ignored) {
                    // Valeur illisible : l'espece garde son defaut.
                }
            }

            Map<PetTooltipStyle.Rarity, Double> newExtraction = new EnumMap<>(PetTooltipStyle.Rarity.class);
            fillDefaultExtraction(newExtraction);
            JsonObject extraction = existing.getAsJsonObject(KEY_EXTRACTION_SUCCESS);
            // Only rarity names the enum knows are looked up. Unknown keys in the file are
            // ignored, and missing ones keep their default rate.
            for (PetTooltipStyle.Rarity rarity : PetTooltipStyle.Rarity.values()) {
                if (extraction.has(rarity.name())) {
                    newExtraction.put(rarity, clampPercent(extraction.get(rarity.name()).getAsDouble()));
                }
            }

            List<Integer> levels = new ArrayList<>();
            for (JsonElement element : existing.getAsJsonArray(KEY_RECEPTACLE_LEVELS)) {
                if (levels.size() >= MAX_RECEPTACLES) {
                    break;
                }
                // Negative thresholds become 0, which means that receptacle is open from the
                // start.
                levels.add(Math.max(0, element.getAsInt()));
            }
            // Every value was read without error, so all of them are applied together.
            basePoints = newBasePoints;
            pointsPerRank = newPointsPerRank;
            extractionPerTier = newExtractionPerTier;
            extractionCap = newExtractionCap;
            bindBase = newBindBase;
            bindPerRank = newBindPerRank;
            unbindMultiplier = newUnbindMultiplier;
            unbindFailure = newUnbindFailure;
            // Cleared and refilled in place because these maps are final fields that other code
            // may already hold.
            SPECIES_STAT.clear();
            SPECIES_STAT.putAll(newSpeciesStat);
            EXTRACTION_SUCCESS.clear();
            EXTRACTION_SUCCESS.putAll(newExtraction);
            // An empty array in the file falls back to the default seven thresholds instead of
            // leaving no receptacles at all.
            receptacleLevels = levels.isEmpty() ? toList(DEFAULT_RECEPTACLE_LEVELS) : levels;
        } catch (Exception exception) {
            // Errors are only printed. The class keeps serving whatever settings it had before
            // this call.
            exception.printStackTrace();
        }
    }

    private static double clampPercent(double value) {
        return Math.max(0.0D, Math.min(100.0D, value));
    }

    // -- Lecture --

    /** La ou les stats donnees par une espece (repli : vitalite). */
    public static List<PetStatType> getSpeciesStats(String speciesId) {
        // A species without an entry gives VITALITE alone.
        return SPECIES_STAT.getOrDefault(speciesId, List.of(PetStatType.VITALITE));
    }

    /** Points distribues par l'ame d'une espece a la rarete de sa carte, par stat. */
    public static Map<PetStatType, Integer> getSpeciesBonuses(String speciesId, PetTooltipStyle.Rarity rarity) {
        // With the defaults, a snow_elf soul at rarity ordinal 2 is worth 16 points, split 8 to
        // INTELLIGENCE and 8 to CHANCE.
        return splitPoints(getSpeciesStats(speciesId), getSoulPoints(rarity));
    }

    public static int getSoulPoints(PetTooltipStyle.Rarity rarity) {
        // Rank is the enum ordinal. With the defaults, ordinal 2 gives 10 + 3 × 2 = 16 points.
        return basePoints + pointsPerRank * rarity.ordinal();
    }

    /** Reussite d'extraction (%) d'une carte d'espece {@code rarity} au tier {@code cardTier}. */
    public static double getExtractionSuccessPercent(PetTooltipStyle.Rarity rarity, int cardTier) {
        return computeExtractionPercent(getExtractionBasePercent(rarity), extractionPerTier,
                extractionCap, cardTier);
    }

    /** Reussite d'extraction (%) au tier 1 pour une rarete. */
    public static double getExtractionBasePercent(PetTooltipStyle.Rarity rarity) {
        // The fallback only applies if the map lacks the rarity. Both the static block and load()
        // fill every rarity, so in practice it is not used.
        return EXTRACTION_SUCCESS.getOrDefault(rarity, DEFAULT_EXTRACTION_SUCCESS[0]);
    }

    public static double getExtractionPerTierPercent() {
        return extractionPerTier;
    }

    public static double getExtractionCapPercent() {
        return extractionCap;
    }

    /** Base + bonus par tier au-dessus du premier, bornee a [0, cap]. */
    public static double computeExtractionPercent(double basePercent, double perTierPercent,
                                                  double capPercent, int cardTier) {
        // Tiers at or below 1 add nothing. With base 56, a bonus of 10 and a cap of 90, tier 3
        // gives 76 and tier 5 gives 96, which is cut down to 90.
        double value = basePercent + perTierPercent * Math.max(0, cardTier - 1);
        // The cap is applied even when it is below the base, and the result is never negative.
        return Math.max(0.0D, Math.min(capPercent, value));
    }

    /** Prix pour poser (lier) une ame de cette rarete. */
    public static long getBindPrice(PetTooltipStyle.Rarity rarity) {
        // With the defaults, ordinal 3 costs 200 + 100 × 3 = 500.
        return bindBase + bindPerRank * rarity.ordinal();
    }

    /** Prix pour retirer une ame de cette rarete. */
    public static long getUnbindPrice(PetTooltipStyle.Rarity rarity) {
        // Rounds to the nearest whole amount, so ordinal 3 with the 2.0 multiplier costs 1000.
        return Math.round(getBindPrice(rarity) * unbindMultiplier);
    }

    /** Chance (%) qu'un retrait echoue et detruise l'ame (jamais le familier). */
    public static double getUnbindFailurePercent() {
        return unbindFailure;
    }

    /** Seuils de notoriete des receptacles, dans l'ordre (index = numero). */
    public static List<Integer> getReceptacleUnlockNotorietyLevels() {
        // Returns the stored list itself, not a copy, so a caller that modifies it changes the
        // live thresholds until the next load().
        return receptacleLevels;
    }

    /** Nombre de receptacles dont le seuil est atteint a une notoriete donnee. */
    public static int getUnlockedReceptacles(int notorietyLevel) {
        // Checks every threshold on its own without assuming they are sorted. With the defaults,
        // notoriety 12 opens the receptacles at 0, 5 and 10, so the count is 3.
        int count = 0;
        for (int i = 0; i < receptacleLevels.size(); i++) {
            if (isReceptacleOpen(receptacleLevels, i, notorietyLevel)) {
                count++;
            }
        }
        return count;
    }

    /** True si le receptacle existe et est ouvert a cette notoriete. */
    public static boolean isReceptacleOpen(int receptacle, int notorietyLevel) {
        return isReceptacleOpen(receptacleLevels, receptacle, notorietyLevel);
    }

    /** Meme regle, appliquee a une liste de seuils donnee. */
    public static boolean isReceptacleOpen(List<Integer> unlockLevels, int receptacle, int notorietyLevel) {
        // An index outside the list counts as closed. That also covers configs with fewer than
        // seven thresholds.
        if (unlockLevels == null || receptacle < 0 || receptacle >= unlockLevels.size()) {
            return false;
        }
        // The threshold is inclusive, so with the default thresholds notoriety 5 opens the second
        // receptacle.
        return notorietyLevel >= unlockLevels.get(receptacle);
    }

    /** Niveau de notoriete du joueur ; 0 sans Calnotia RPG Leveling ou si la lecture echoue. */
    public static int serverNotorietyLevel(ServerPlayer player) {
        // The compat class is only called when the leveling mod is loaded. Without that mod, every
        // player counts as notoriety 0, so only receptacles with a threshold of 0 are open.
        if (!ModList.get().isLoaded("aylelrpgleveling")) {
            return 0;
        }
        try {
            return LevelingPetMasterNotorietyCompat.getLevel(player);
        } catch (Throwable ignored) {
            return 0;
        }
    }
}
