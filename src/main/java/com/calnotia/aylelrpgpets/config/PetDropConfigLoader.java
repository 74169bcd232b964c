package com.calnotia.aylelrpgpets.config;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.DateTimeException;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Lit pet_drop_rates.json. Chaque taux y est EN POURCENTAGES (10 = 10%).
 * Une rarete absente de la liste ne tombe JAMAIS : la table est entierement explicite, sans
 * aucun repli cache.
 */
public class PetDropConfigLoader {

    private static final String FILE_NAME = "pet_drop_rates.json";
    private static final String KEY_ENABLED = "enabled";
    private static final String KEY_RARITY_RULES = "rarity_drop_rules_percent";
    private static final String KEY_MOB = "mob";
    private static final String KEY_CONTAINER = "container";
    private static final String KEY_BLACKLIST = "drop_blacklist";

    // Bloc de la saison du butin de Noel.
    private static final String KEY_CHRISTMAS = "christmas_loot_season";
    private static final String KEY_TIME_ZONE = "time_zone";
    private static final String KEY_START_MONTH = "start_month";
    private static final String KEY_START_DAY = "start_day";
    private static final String KEY_END_MONTH = "end_month";
    private static final String KEY_END_DAY = "end_day";
    /** Valeurs par defaut : Bruxelles, 1er au 24 decembre. */
    private static final String DEFAULT_TIME_ZONE = "Europe/Brussels";
    /**
     * Dates are coded as month*100+day, so December 1 is 1201 and December 24 is 1224. Comparing
     * these numbers orders the days of a year.
     */
    private static final int DEFAULT_SEASON_START = 12 * 100 + 1;
    private static final int DEFAULT_SEASON_END = 12 * 100 + 24;
    /** On ne recalcule la saison qu'une fois par minute. */
    private static final long SEASON_RECHECK_MS = 60_000L;

    private static final boolean DEFAULT_ENABLED = true;
    private static boolean enabled = DEFAULT_ENABLED;

    private static final Map<String, Double> mobRates = new HashMap<>();
    private static final Map<String, Double> containerRates = new HashMap<>();
    private static final Set<String> blacklist = new HashSet<>();

    private static volatile ZoneId christmasZone = ZoneId.of(DEFAULT_TIME_ZONE);
    private static volatile int christmasStart = DEFAULT_SEASON_START;
    private static volatile int christmasEnd = DEFAULT_SEASON_END;
    /** Cache du calcul de saison, raffraichi apres {@link #SEASON_RECHECK_MS}. */
    private static volatile boolean christmasNow = false;
    /**
     * A value of 0 means the cached season is stale and must be recomputed on the next call.
     */
    private static volatile long christmasCheckedUntilMs = 0L;

    private PetDropConfigLoader() {
    }

    /**
     * Les valeurs par defaut du fichier. Tout ce qui est expose au joueur doit s'y
     * retrouver, sinon il ne peut jamais apparaitre dans le fichier.
     */
    private static JsonObject buildDefaults() {
        JsonObject root = new JsonObject();
        root.addProperty("_comment_enabled",
                "Drop des cartes de familier. false = aucune carte ne tombe, ni sur mob ni en coffre, en mode standalone.");
        root.addProperty(KEY_ENABLED, DEFAULT_ENABLED);
        root.addProperty("_comment_rarity_drop_rules_percent",
                "Taux EN POURCENTAGES. 10 = 10 pour cent. Une rarete absente de cette liste ne tombe jamais : il n'y a aucune valeur de repli.");

        JsonObject rarityRules = new JsonObject();
        JsonObject mob = new JsonObject();
        mob.addProperty("BASIQUE", 10.0);
        mob.addProperty("COMMUN", 7.0);
        mob.addProperty("COMMUN_RARE", 4.0);
        mob.addProperty("RARE", 1.0);
        mob.addProperty("LEGENDAIRE", 0.5);
        mob.addProperty("MYTHIQUE", 0.1);
        mob.addProperty("DIVIN", 0.05);
        JsonObject container = new JsonObject();
        container.addProperty("BASIQUE", 15.0);
        container.addProperty("COMMUN", 12.0);
        container.addProperty("COMMUN_RARE", 9.0);
        container.addProperty("RARE", 5.0);
        container.addProperty("LEGENDAIRE", 0.9);
        container.addProperty("MYTHIQUE", 0.3);
        container.addProperty("DIVIN", 0.1);
        rarityRules.add(KEY_MOB, mob);
        rarityRules.add(KEY_CONTAINER, container);
        root.add(KEY_RARITY_RULES, rarityRules);

        root.addProperty("_comment_drop_blacklist",
                "Items exclus de tout drop. Id complet obligatoire, exemple : aylelrpgpets:zombie_pet_card");
        root.add(KEY_BLACKLIST, new JsonArray());

        root.addProperty("_comment_christmas_loot_season",
                "Dates (incluses) ou les familiers du butin de Noel peuvent tomber. "
                + "Une saison peut chevaucher le nouvel an.");
        JsonObject christmas = new JsonObject();
        christmas.addProperty(KEY_TIME_ZONE, DEFAULT_TIME_ZONE);
        christmas.addProperty(KEY_START_MONTH, 12);
        christmas.addProperty(KEY_START_DAY, 1);
        christmas.addProperty(KEY_END_MONTH, 12);
        christmas.addProperty(KEY_END_DAY, 24);
        root.add(KEY_CHRISTMAS, christmas);

        return root;
    }

    /** Charge pet_drop_rates.json : merge-and-save puis lecture de toutes les valeurs. */
    public static void load() {
        try {
            JsonObject existing = JsonConfigManager.readJson(FILE_NAME);
            JsonObject defaults = buildDefaults();

            // The file is rewritten only when the merge reports a change, so an up-to-date file is
            // left untouched.
            boolean modified = JsonConfigManager.mergeMissingFields(existing, defaults);
            if (modified) {
                JsonConfigManager.writeJson(FILE_NAME, existing);
            }

            // This is read after the merge, so the key is normally present. The default applies
            // if the merge left it out or the value is null or not a plain value.
            enabled = existing.has(KEY_ENABLED) && existing.get(KEY_ENABLED).isJsonPrimitive()
                    ? existing.get(KEY_ENABLED).getAsBoolean() : DEFAULT_ENABLED;
            loadRarityRates(existing);
            loadBlacklist(existing);
            loadChristmasSeason(existing);

        } catch (Exception e) {
            // An exception here stops the remaining steps. The fields keep whatever values the
            // steps before it had already set.
            e.printStackTrace();
        }
    }

    private static void loadRarityRates(JsonObject root) {
        // Both maps are emptied before refilling, so a rarity removed from the file stops dropping
        // on reload. If the rules block is missing or is not an object, both maps stay empty.
        mobRates.clear();
        containerRates.clear();

        if (!root.has(KEY_RARITY_RULES) || !root.get(KEY_RARITY_RULES).isJsonObject()) {
            return;
        }
        JsonObject rules = root.getAsJsonObject(KEY_RARITY_RULES);

        fillRateMap(rules, KEY_MOB, mobRates);
        fillRateMap(rules, KEY_CONTAINER, containerRates);
    }

    private static void fillRateMap(JsonObject rules, String sectionKey, Map<String, Double> target) {
        if (!rules.has(sectionKey) || !rules.get(sectionKey).isJsonObject()) {
            return;
        }
        JsonObject section = rules.getAsJsonObject(sectionKey);
        for (Map.Entry<String, JsonElement> entry : section.entrySet()) {
            // Les cles _comment_* ne sont pas des raretes.
            if (entry.getKey().startsWith("_comment")) {
                continue;
            }
            try {
                double percent = entry.getValue().getAsDouble();
                // A zero, negative or non-numeric rate is never stored. The getters then return
                // 0.0 for that rarity, exactly as if it were absent.
                if (percent > 0.0) {
                    // Le fichier parle en pourcentages, le code raisonne en taux : 10 -> 0.10.
                    target.put(entry.getKey(), percent / 100.0);
                }
            } catch (Exception ignored) {
                // Valeur non numerique : cette rarete est ignoree, pas de repli.
            }
        }
    }

    private static void loadChristmasSeason(JsonObject root) {
        // Repli sur les valeurs en dur si le bloc est absent, illisible ou incoherent.
        ZoneId zone = ZoneId.of(DEFAULT_TIME_ZONE);
        int start = DEFAULT_SEASON_START;
        int end = DEFAULT_SEASON_END;

        if (root.has(KEY_CHRISTMAS) && root.get(KEY_CHRISTMAS).isJsonObject()) {
            JsonObject c = root.getAsJsonObject(KEY_CHRISTMAS);
            try {
                if (c.has(KEY_TIME_ZONE)) {
                    zone = ZoneId.of(c.get(KEY_TIME_ZONE).getAsString());
                }
            } catch (DateTimeException | UnsupportedOperationException | IllegalStateException ignored) {
                // ZoneId invalide : on garde Bruxelles.
            }
            // Each bound falls back on its own. A valid start can be paired with the default end,
            // and the other way round.
            start = monthDay(c, KEY_START_MONTH, KEY_START_DAY, DEFAULT_SEASON_START);
            end = monthDay(c, KEY_END_MONTH, KEY_END_DAY, DEFAULT_SEASON_END);
        }
        christmasZone = zone;
        christmasStart = start;
        christmasEnd = end;
        // Resetting the deadline makes the next isChristmasSeasonNow call ignore a value cached
        // under the old zone or dates.
        christmasCheckedUntilMs = 0L;
    }

    /**
     * Transforme un mois/jour du fichier en cote MMJJ (12 fevrier -> 212, 1er janvier -> 101).
     * Comparer ces cotes ordonne les dates de l'annee, ce qui permet aussi de traiter un
     * intervalle qui chevauche le nouvel an. Toute valeur absente ou hors calendrier revient
     * au repli.
     */
    private static int monthDay(JsonObject c, String monthKey, String dayKey, int fallback) {
        try {
            // A missing key makes get return null, and the call that follows throws. The catch
            // below then returns the fallback.
            int month = c.get(monthKey).getAsInt();
            int day = c.get(dayKey).getAsInt();
            // Only the 1..31 range is checked, whatever the month. An out-of-range month or day
            // gives the fallback for this bound alone.
            if (month < 1 || month > 12 || day < 1 || day > 31) {
                return fallback;
            }
            return month * 100 + day;
        } catch (Exception ignored) {
            return fallback;
        }
    }

    private static void loadBlacklist(JsonObject root) {
        // The list is cleared first, so entries removed from the file stop applying on reload.
        blacklist.clear();

        if (!root.has(KEY_BLACKLIST) || !root.get(KEY_BLACKLIST).isJsonArray()) {
            return;
        }
        for (JsonElement element : root.getAsJsonArray(KEY_BLACKLIST)) {
            try {
                blacklist.add(element.getAsString());
            } catch (Exception ignored) {
                // Entree non textuelle : ignoree sans annuler les autres.
            }
        }
    }

    public static boolean isEnabled() {
        return enabled;
    }

    /**
     * Taux (fraction) de chance qu'un mob TUÉ laisse tomber une carte de cette rarete.
     * Une rarete absente de la config vaut 0.0 : elle ne tombe jamais. Pas de repli.
     */
    public static double getMobDropRateForRarity(String rarityName) {
        // The lookup uses the exact, case-sensitive rarity key as written in the file.
        return mobRates.getOrDefault(rarityName, 0.0);
    }

    /**
     * Taux (fraction) de chance qu'une carte de cette rarete tombe dans un coffre.
     * Une rarete absente de la config vaut 0.0 : elle ne tombe jamais. Pas de repli.
     */
    public static double getContainerDropRateForRarity(String rarityName) {
        return containerRates.getOrDefault(rarityName, 0.0);
    }

    /**
     * Exclusion de tout drop. Combine l'exclusion definitive (blacklist utilisateur et
     * cartes-calendrier) et les familiers du butin de Noel hors de leur saison.
     */
    public static boolean isBlacklisted(String itemRegistryName) {
        // Calendar-only cards and user-listed ids are excluded at all times. Christmas loot cards
        // are excluded only while the season is off.
        return isPermanentlyBlacklisted(itemRegistryName)
                || (CHRISTMAS_LOOT_CARDS.contains(itemRegistryName) && !isChristmasSeasonNow());
    }

    /** Exclusion definitive : liste utilisateur ou carte-calendrier, independante de la date. */
    public static boolean isPermanentlyBlacklisted(String itemRegistryName) {
        return CALENDAR_ONLY_CARDS.contains(itemRegistryName) || blacklist.contains(itemRegistryName);
    }

    /** Les familiers du butin de Noel, dont le drop depend de la date courante. */
    public static boolean isChristmasLootCard(String itemRegistryName) {
        return CHRISTMAS_LOOT_CARDS.contains(itemRegistryName);
    }

    /** Poids de tirage des familiers du butin de Noel : 1.0 en saison, 0.0 sinon. */
    public static double getChristmasLootWeightNow() {
        return isChristmasSeasonNow() ? 1.0 : 0.0;
    }

    /**
     * Vrai si la date du jour, dans le fuseau configure, tombe dans la saison du butin de Noel
     * lue dans pet_drop_rates.json (1er au 24 decembre, heure de Bruxelles, par defaut).
     */
    public static boolean isChristmasSeasonNow() {
        long nowMs = System.currentTimeMillis();
        // Hot path : evite un calcul de calendrier a chaque tirage de carte.
        if (nowMs < christmasCheckedUntilMs) {
            return christmasNow;
        }
        LocalDate today = LocalDate.now(christmasZone);
        int md = today.getMonthValue() * 100 + today.getDayOfMonth();
        int start = christmasStart;
        int end = christmasEnd;
        // Intervalle qui ne chevauche pas le 1er janvier (ex. 1er au 24 decembre) : borne
        // simple. Intervalle qui le traverse (ex. 12/11 -> 2/17) : la saison est soit entamee
        // en fin d'annee, soit encore en cours en debut d'annee. start == end tombe dans le
        // premier cas et ne vaut donc qu'un seul jour.
        christmasNow = (start <= end) ? (md >= start && md <= end) : (md >= start || md <= end);
        christmasCheckedUntilMs = nowMs + SEASON_RECHECK_MS;
        return christmasNow;
    }

    // Cartes reservees au calendrier : exclues de tout drop aleatoire, quelle que soit la saison.
    private static final Set<String> CALENDAR_ONLY_CARDS = Set.of(
            "aylelrpgpets:aurora_reindeer_pet_card"
    );

    // Familiers du butin de Noel : exclus du drop aleatoire hors de la saison configuree.
    private static final Set<String> CHRISTMAS_LOOT_CARDS = Set.of(
            "aylelrpgpets:snowman_guard_pet_card",
            "aylelrpgpets:snow_elf_pet_card",
            "aylelrpgpets:frost_imp_pet_card",
            "aylelrpgpets:pilfering_sprite_pet_card"
    );
}
