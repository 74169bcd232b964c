package com.calnotia.aylelrpgpets.config;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Registre des <b>skills passifs</b> par espèce de familier, lu depuis {@code pet_skills_config.json}.
 * Un même {@code skill_id} peut être partagé par plusieurs espèces ; seuls ses chiffres changent.
 *
 * <p>Chaque palier décrit le coût du skill par <b>{@code drain_per_second}</b>, prélevé chaque seconde
 * sur la ressource du skill ({@code endurance} ou {@code mana}) tant qu'il est actif.<br>
 * {@code hp_percent} (optionnel) est un bonus de points de vie maximum en pourcentage.</p>
 *
 * <h3>Effets</h3>
 * <ul>
 *   <li><b>{@code derived_percent}</b> : un ou plusieurs bonus de stats dérivées d'aylelrpgleveling.
 *       Les points de vie n'y figurent jamais — ils passent <b>toujours</b> par {@code hp_percent}.
 *       Un {@code hp_max} écrit à la main ici est ignoré.</li>
 * </ul>
 *
 * <p>Clé = identifiant de carte. Le palier du skill suit le palier de la carte, plafonné à
 * {@link #MAX_SKILL_LEVEL}. Sans aylelrpgleveling les ressources maximum valent zéro : ce fichier
 * n'a alors plus d'effet.</p>
 */
public class PetSkillConfigLoader {

    private static final String FILE_NAME = "pet_skills_config.json";

    /** Palier maximum d'un skill. */
    public static final int MAX_SKILL_LEVEL = 3;

    /** Ressource endurance qui alimente le skill. */
    public static final String RESOURCE_ENDURANCE = "endurance";
    /** Ressource mana qui alimente le skill. */
    public static final String RESOURCE_MANA = "mana";

    /**
     * Un skill par carte. Les tableaux sont indexés par palier (1 à {@link #MAX_SKILL_LEVEL}) ;
     * l'index 0 n'est pas utilisé.
     */
    private static final class SkillEntry {
        /**
         * Each array has MAX_SKILL_LEVEL + 1 slots, so a level indexes it directly.
         */
        final String skillId;
        final String resource;
        final float[] hpPercent;
        final float[] drainPerSecond;
        final Map<String, Double>[] derivedPercent;

        SkillEntry(String skillId, String resource, float[] hpPercent, float[] drainPerSecond,
                   Map<String, Double>[] derivedPercent) {
            this.skillId = skillId;
            this.resource = resource;
            this.hpPercent = hpPercent;
            this.drainPerSecond = drainPerSecond;
            this.derivedPercent = derivedPercent;
        }
    }

    /**
     * Replaced as a whole by load, never modified in place. Keys are card ids.
     */
    private static Map<String, SkillEntry> skillsByCardId = new HashMap<>();

    /**
     * Stat dérivée qui ne doit jamais passer par {@code derived_percent} : modifier le {@code hp_max}
     * du familier gonflerait sa fiche sans toucher à sa vraie barre de vie. Un {@code hp_max}
     * glissé dans un {@code derived_percent} est donc ignoré — c'est {@code hp_percent} qui
     * agrandit la barre de vie.
     */
    private static final String REFUSED_DERIVED_KEY = "hp_max";

    /** Valeurs par défaut du fichier de configuration. */
    private static JsonObject buildDefaults() {
        JsonObject root = new JsonObject();
        root.addProperty("_comment", "Skill passif de chaque espece de familier. La cle est l'identifiant de carte. skill_id : nom du sort, partage par toutes les especes qui ont le meme sort (un sort plus rare garde son nom, seuls ses chiffres changent). resource : \"endurance\" ou \"mana\". Par palier : drain_per_second, cout preleve chaque seconde tant que le skill est actif ; hp_percent (facultatif), bonus de points de vie maximum en pourcentage ; derived_percent (facultatif), bonus en pourcentage sur des stats derivees d'aylelrpgleveling, par exemple {\"ranged_damage\": 6.0}. Les bonus s'appliquent au familier ET a son maitre. Le palier du skill suit le palier de la carte, plafonne a 3.");
        root.addProperty("_comment_hp", "\u26a0 Les points de vie passent TOUJOURS par hp_percent. Une cle hp_max dans derived_percent est ignoree : elle gonflerait la fiche du familier sans bouger sa vraie barre de vie.");
        root.addProperty("_comment_standalone", "\u26a0 Sans aylelrpgleveling, les skills sont indisponibles : les ressources maximum valent zero. Ce fichier est alors sans effet.");

        JsonObject skills = new JsonObject();

        // ── Ligne zombie : Rangs I–III ────────────────────────────────────
        skills.add("zombie", buildSkillDefaults("aura_vitalite", "endurance",
                new float[]{0.7f, 0.9f, 1.1f}, new float[]{5.0f, 7.5f, 10.0f},
                (String) null, null));

        // ── Ligne squelette : Rangs I–III ─────────────────────────────────
        skills.add("skeleton_archer", buildSkillDefaults("aura_squelette", "endurance",
                new float[]{0.7f, 0.9f, 1.1f}, null, "ranged_damage", new float[]{6.0f, 8.5f, 11.0f}));

        // ── Ligne loup : Rangs I–III ──────────────────────────────────────
        skills.add("wolf", buildSkillDefaults("aura_loup", "endurance",
                new float[]{0.7f, 0.9f, 1.1f}, null, "physical_dodge", new float[]{6.0f, 8.5f, 11.0f}));

        // ── Ligne araignée : Rangs I–III ──────────────────────────────────
        skills.add("spider", buildSkillDefaults("aura_araignee", "endurance",
                new float[]{0.7f, 0.9f, 1.1f}, null, "armor_pen_physical", new float[]{6.0f, 8.5f, 11.0f}));

        // ── Ligne stray : Rangs I–III ─────────────────────────────────────
        skills.add("stray", buildSkillDefaults("aura_stray", "endurance",
                new float[]{0.7f, 0.9f, 1.1f}, null, "ranged_damage", new float[]{7.0f, 9.5f, 12.0f}));

        // ── Ligne noyé : Rangs I–III ──────────────────────────────────────
        skills.add("drowned", buildSkillDefaults("aura_noye", "mana",
                new float[]{0.7f, 0.9f, 1.1f}, null, "magic_damage", new float[]{5.0f, 7.5f, 10.0f}));

        // ── Ligne tyran des âmes : Rangs I–III ────────────────────────────
        skills.add("soul_tyrant", buildSkillDefaults("aura_tyran_ames", "mana",
                new float[]{0.7f, 0.9f, 1.1f}, null, "magic_damage",
                new float[]{9.0f, 11.5f, 14.0f}));

        // ── Ligne phantom : Rangs I–III ───────────────────────────────────
        skills.add("phantom", buildSkillDefaults("aura_phantom", "endurance",
                new float[]{0.7f, 0.9f, 1.1f}, null, "crit_power", new float[]{6.0f, 8.5f, 11.0f}));

        // ── Ligne Noël : Rangs I–III ──────────────────────────────────────
        // Renne des aurores.
        skills.add("aurora_reindeer", buildSkillDefaults("aura_renne_aurores", "mana",
                new float[]{0.7f, 0.9f, 1.1f}, new float[]{4.5f, 5.75f, 7.0f},
                new String[]{"magic_damage"}, new float[]{4.5f, 5.75f, 7.0f}));

        // Gardien des neiges.
        skills.add("snowman_guard", buildSkillDefaults("aura_gardien_neiges", "endurance",
                new float[]{0.7f, 0.9f, 1.1f}, new float[]{3.0f, 4.25f, 5.5f},
                new String[]{"block_chance"}, new float[]{3.0f, 4.25f, 5.5f}));

        // Elfe des neiges.
        skills.add("snow_elf", buildSkillDefaults("aura_isolwen", "mana",
                new float[]{0.7f, 0.9f, 1.1f}, null,
                new String[]{"magic_damage", "crit_power"}, new float[]{4.5f, 5.75f, 7.0f}));

        // Diablotin du frimas.
        skills.add("frost_imp", buildSkillDefaults("aura_diablotin_frimas", "endurance",
                new float[]{0.7f, 0.9f, 1.1f}, null,
                new String[]{"physical_damage", "drop_rate"}, new float[]{4.0f, 5.25f, 6.5f}));

        // Farfadet chapardeur.
        skills.add("pilfering_sprite", buildSkillDefaults("aura_farfadet_chapardeur", "endurance",
                new float[]{0.7f, 0.9f, 1.1f}, null, "attack_speed",
                new float[]{7.0f, 9.5f, 12.0f}));

        root.add("skills", skills);
        return root;
    }

    /** Remplit les paliers 1/2/3 d'une ligne à partir du drain par seconde de chaque palier et de bonus optionnels. */
    private static JsonObject buildSkillDefaults(String skillId, String resource,
            float[] drainPerSecond, float[] hpPercent, String derivedKey, float[] derivedPercent) {
        // A single key becomes a one-element array. A null key becomes a null array, so no
        // derived_percent block is written. The (String) null cast in the zombie call picks this
        // overload, because a bare null would be ambiguous between the two.
        return buildSkillDefaults(skillId, resource, drainPerSecond, hpPercent,
                derivedKey == null ? null : new String[]{derivedKey}, derivedPercent);
    }

    private static JsonObject buildSkillDefaults(String skillId, String resource,
            float[] drainPerSecond, float[] hpPercent, String[] derivedKeys, float[] derivedPercent) {
        JsonObject skill = new JsonObject();
        skill.addProperty("skill_id", skillId);
        skill.addProperty("resource", resource);
        JsonObject levels = new JsonObject();
        // The default arrays are 0-based while the level keys are "1" to "3", hence level - 1.
        // Each array must hold at least MAX_SKILL_LEVEL values.
        for (int level = 1; level <= MAX_SKILL_LEVEL; level++) {
            JsonObject entry = new JsonObject();
            if (hpPercent != null) entry.addProperty("hp_percent", hpPercent[level - 1]);
            if (derivedKeys != null && derivedKeys.length > 0 && derivedPercent != null) {
                JsonObject derived = new JsonObject();
                // Every listed stat gets the same percentage at a given level. For snow_elf, level
                // 2 gives magic_damage 5.75 and crit_power 5.75.
                for (String derivedKey : derivedKeys) derived.addProperty(derivedKey, derivedPercent[level - 1]);
                entry.add("derived_percent", derived);
            }
            entry.addProperty("drain_per_second", drainPerSecond[level - 1]);
            levels.add(String.valueOf(level), entry);
        }
        skill.add("levels", levels);
        return skill;
    }

    public static void load() {
        try {
            JsonObject existing = JsonConfigManager.readJson(FILE_NAME);
            JsonObject defaults = buildDefaults();
            boolean modified = JsonConfigManager.mergeMissingFields(existing, defaults);
            // |= always evaluates the right side, so both migrations run even when an earlier step
            // already reported a change.
            modified |= upgradeUntouchedSoulTyrantAura(existing);
            modified |= upgradeUntouchedSnowElfAura(existing);
            // The file is rewritten only when the merge or a migration changed something, so an
            // unchanged file is not rewritten on every load.
            if (modified) {
                JsonConfigManager.writeJson(FILE_NAME, existing);
            }

            // Entries are parsed into a new map and swapped in at the end. A failure partway
            // through leaves the previous map in place, and readers never see a half-filled map.
            Map<String, SkillEntry> parsed = new HashMap<>();
            if (existing.has("skills") && existing.get("skills").isJsonObject()) {
                JsonObject skills = existing.getAsJsonObject("skills");
                for (Map.Entry<String, JsonElement> entry : skills.entrySet()) {
                    SkillEntry skill;
                    try {
                        skill = parseSkill(entry.getValue());
                    } catch (RuntimeException e) {
                        skill = null;
                    }
                    // A malformed entry is dropped without a message; that card then has no skill.
                    if (skill != null) {
                        parsed.put(entry.getKey(), skill);
                    }
                }
            }
            skillsByCardId = parsed;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * L'ancienne aura du tyran donnait {@code physical_damage} et {@code magic_damage} (4,5 / 5,75 / 7 %).
     * Un fichier <b>strictement</b> égal à cet ancien défaut passe à {@code magic_damage} seul
     * (9 / 11,5 / 14 %) ; toute modification faite à la main est conservée.
     */
    private static boolean upgradeUntouchedSoulTyrantAura(JsonObject root) {
        // Every level is checked before any is changed, so the migration updates all three levels
        // or none. Only the derived_percent block is compared; drain_per_second and hp_percent are
        // not looked at.
        if (!root.has("skills") || !root.get("skills").isJsonObject()) return false;
        JsonObject skills = root.getAsJsonObject("skills");
        if (!skills.has("soul_tyrant") || !skills.get("soul_tyrant").isJsonObject()) return false;
        JsonObject skill = skills.getAsJsonObject("soul_tyrant");
        if (!skill.has("levels") || !skill.get("levels").isJsonObject()) return false;
        JsonObject levels = skill.getAsJsonObject("levels");
        float[] oldPercent = {4.5f, 5.75f, 7.0f};
        float[] newPercent = {9.0f, 11.5f, 14.0f};
        JsonObject[] derivedBlocks = new JsonObject[MAX_SKILL_LEVEL];
        for (int level = 1; level <= MAX_SKILL_LEVEL; level++) {
            String key = String.valueOf(level);
            if (!levels.has(key) || !levels.get(key).isJsonObject()) return false;
            JsonObject entry = levels.getAsJsonObject(key);
            if (!entry.has("derived_percent") || !entry.get("derived_percent").isJsonObject()) return false;
            JsonObject derived = entry.getAsJsonObject("derived_percent");
            // A third stat added by hand makes the size differ from 2, so the block counts as
            // edited and is left alone.
            if (derived.size() != 2) return false;
            if (!isExactly(derived, "physical_damage", oldPercent[level - 1])) return false;
            if (!isExactly(derived, "magic_damage", oldPercent[level - 1])) return false;
            derivedBlocks[level - 1] = derived;
        }
        for (int level = 1; level <= MAX_SKILL_LEVEL; level++) {
            JsonObject derived = derivedBlocks[level - 1];
            // For example, level 2 goes from {physical_damage 5.75, magic_damage 5.75} to
            // {magic_damage 11.5}. The result has one key, so the size check stops a second run on
            // the next load.
            derived.remove("physical_damage");
            derived.addProperty("magic_damage", newPercent[level - 1]);
        }
        return true;
    }

    /**
     * Voir {@link #upgradeUntouchedSoulTyrantAura} : migration de l'elfe des neiges, de 4 / 5,25 / 6,5 %
     * vers 4,5 / 5,75 / 7 % sur {@code magic_damage} et {@code crit_power}.
     */
    private static boolean upgradeUntouchedSnowElfAura(JsonObject root) {
        if (!root.has("skills") || !root.get("skills").isJsonObject()) return false;
        JsonObject skills = root.getAsJsonObject("skills");
        if (!skills.has("snow_elf") || !skills.get("snow_elf").isJsonObject()) return false;
        JsonObject skill = skills.getAsJsonObject("snow_elf");
        if (!skill.has("levels") || !skill.get("levels").isJsonObject()) return false;
        JsonObject levels = skill.getAsJsonObject("levels");
        float[] oldPercent = {4.0f, 5.25f, 6.5f};
        float[] newPercent = {4.5f, 5.75f, 7.0f};
        String[] keys = {"magic_damage", "crit_power"};
        JsonObject[] derivedBlocks = new JsonObject[MAX_SKILL_LEVEL];
        for (int level = 1; level <= MAX_SKILL_LEVEL; level++) {
            String key = String.valueOf(level);
            if (!levels.has(key) || !levels.get(key).isJsonObject()) return false;
            JsonObject entry = levels.getAsJsonObject(key);
            if (!entry.has("derived_percent") || !entry.get("derived_percent").isJsonObject()) return false;
            JsonObject derived = entry.getAsJsonObject("derived_percent");
            // An extra or missing stat changes the size, so the block is treated as edited and
            // kept. After migration the values no longer match oldPercent, so the migration never
            // runs twice.
            if (derived.size() != keys.length) return false;
            for (String k : keys) {
                if (!isExactly(derived, k, oldPercent[level - 1])) return false;
            }
            derivedBlocks[level - 1] = derived;
        }
        for (int level = 1; level <= MAX_SKILL_LEVEL; level++) {
            for (String k : keys) {
                // addProperty replaces the existing value under the same key; no new key is added.
                derivedBlocks[level - 1].addProperty(k, newPercent[level - 1]);
            }
        }
        return true;
    }

    private static boolean isExactly(JsonObject object, String key, float value) {
        if (!object.has(key) || !object.get(key).isJsonPrimitive()) return false;
        // Uses a tolerance instead of ==, because a number written from a float can read back
        // slightly off (for example 5.75 stored as 5.7500001).
        return Math.abs(object.get(key).getAsFloat() - value) < 1e-4f;
    }

    private static SkillEntry parseSkill(JsonElement element) {
        if (element == null || !element.isJsonObject()) return null;
        JsonObject skill = element.getAsJsonObject();
        if (!skill.has("skill_id") || !skill.has("resource")) return null;
        if (!skill.has("levels") || !skill.get("levels").isJsonObject()) return null;
        String skillId = skill.get("skill_id").getAsString();
        String resource = skill.get("resource").getAsString();
        // Any resource other than endurance or mana rejects the whole card.
        if (!RESOURCE_ENDURANCE.equals(resource) && !RESOURCE_MANA.equals(resource)) return null;
        JsonObject levels = skill.getAsJsonObject("levels");
        float[] hpPercent = new float[MAX_SKILL_LEVEL + 1];
        float[] drainPerSecond = new float[MAX_SKILL_LEVEL + 1];
        // Slot 0 holds an empty map rather than null. hpPercent[0] and drainPerSecond[0] stay 0.
        @SuppressWarnings("unchecked") Map<String, Double>[] derivedPercent = new Map[MAX_SKILL_LEVEL + 1];
        derivedPercent[0] = Map.of();
        for (int i = 1; i <= MAX_SKILL_LEVEL; i++) {
            String key = String.valueOf(i);
            // A missing level, or a level without drain_per_second, rejects the whole card rather
            // than leaving a gap.
            if (!levels.has(key) || !levels.get(key).isJsonObject()) return null;
            JsonObject level = levels.getAsJsonObject(key);
            if (!level.has("drain_per_second")) return null;
            drainPerSecond[i] = level.get("drain_per_second").getAsFloat();
            // A missing hp_percent means no health bonus.
            hpPercent[i] = level.has("hp_percent") ? level.get("hp_percent").getAsFloat() : 0.0f;
            // Negative values are clamped to 0. A negative bonus or a negative cost is never
            // stored.
            if (hpPercent[i] < 0.0f) hpPercent[i] = 0.0f;
            if (drainPerSecond[i] < 0.0f) drainPerSecond[i] = 0.0f;
            derivedPercent[i] = parseDerivedPercent(level);
        }
        return new SkillEntry(skillId, resource, hpPercent, drainPerSecond, derivedPercent);
    }

    /**
     * Lit {@code derived_percent} d'un palier : stat dérivée d'aylelrpgleveling → pourcentage (9.0 = +9 %).
     * Une valeur non numérique ou inférieure ou égale à zéro est écartée. Les points de vie en sont
     * écartés de force : ils passent par {@code hp_percent}.
     */
    private static Map<String, Double> parseDerivedPercent(JsonObject level) {
        if (!level.has("derived_percent")) return Map.of();
        JsonElement element = level.get("derived_percent");
        if (!element.isJsonObject()) return Map.of();
        Map<String, Double> parsed = new HashMap<>();
        for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
            String statName = entry.getKey();
            // hp_max is skipped here; health bonuses come only from hp_percent.
            if (REFUSED_DERIVED_KEY.equals(statName)) continue;
            JsonElement value = entry.getValue();
            if (!value.isJsonPrimitive() || !value.getAsJsonPrimitive().isNumber()) continue;
            double percent = value.getAsDouble();
            // Zero and negative percentages are dropped, so every stored value is positive.
            if (percent <= 0.0) continue;
            parsed.put(statName, percent);
        }
        // Always returns an immutable map, so a caller cannot alter the stored bonuses.
        return parsed.isEmpty() ? Map.of() : Map.copyOf(parsed);
    }

    /** Vrai si {@code cardId} porte un skill passif. */
    public static boolean hasSkill(String cardId) {
        // A null id always answers false, with no map lookup.
        return cardId != null && skillsByCardId.containsKey(cardId);
    }

    /** Nom du skill d'une carte, ou {@code null} si elle n'en a pas. */
    public static String getSkillId(String cardId) {
        SkillEntry skill = find(cardId);
        return skill == null ? null : skill.skillId;
    }

    /** Ressource consommée par le skill ({@link #RESOURCE_ENDURANCE} / {@link #RESOURCE_MANA}), ou {@code null}. */
    public static String getResource(String cardId) {
        SkillEntry skill = find(cardId);
        return skill == null ? null : skill.resource;
    }

    /** Vrai si l'aura de {@code cardId} consomme du mana plutôt que de l'endurance. */
    public static boolean usesMana(String cardId) {
        // Also false when the card has no skill, because getResource then returns null.
        return RESOURCE_MANA.equals(getResource(cardId));
    }

    /** Bonus de points <b>de vie</b> max (en %) du skill de {@code cardId} au {@code skillLevel} donné, {@code 0} s'il n'en a pas. */
    public static float getHpPercent(String cardId, int skillLevel) {
        SkillEntry skill = find(cardId);
        if (skill == null) return 0.0f;
        // An out-of-range level returns 0 instead of indexing the array, so the unused slot 0 is
        // never read.
        if (skillLevel < 1 || skillLevel > MAX_SKILL_LEVEL) return 0.0f;
        return skill.hpPercent[skillLevel];
    }

    /**
     * Coût en points par seconde du skill de {@code cardId} au {@code skillLevel} donné, prélevé tant
     * que l'aura tourne. {@code 0} s'il n'y a pas de skill.
     */
    public static float getDrainPerSecond(String cardId, int skillLevel) {
        SkillEntry skill = find(cardId);
        if (skill == null) return 0.0f;
        if (skillLevel < 1 || skillLevel > MAX_SKILL_LEVEL) return 0.0f;
        return skill.drainPerSecond[skillLevel];
    }

    /**
     * Bonus de stats <b>dérivées</b> du skill de {@code cardId} au {@code skillLevel} donné : stat
     * d'aylelrpgleveling → pourcentage. Vide s'il n'y a pas de skill ou qu'il n'en accorde aucune.
     */
    public static Map<String, Double> getDerivedPercent(String cardId, int skillLevel) {
        SkillEntry skill = find(cardId);
        if (skill == null) return Map.of();
        // An out-of-range level returns an empty map, the same as a card with no skill.
        if (skillLevel < 1 || skillLevel > MAX_SKILL_LEVEL) return Map.of();
        return skill.derivedPercent[skillLevel];
    }

    /**
     * Palier de skill effectif <b>d'une carte</b> : le palier de la carte, borné entre 1 et
     * {@link #MAX_SKILL_LEVEL}.
     */
    public static int getSkillLevelForTier(int cardTier) {
        // Tier 0 or a negative tier gives level 1, and tier 5 gives MAX_SKILL_LEVEL (3).
        if (cardTier < 1) return 1;
        return Math.min(cardTier, MAX_SKILL_LEVEL);
    }

    /** Identifiants des cartes qui portent un skill passif. */
    public static Set<String> getSkillCardIds() {
        // This is a read-only view of the map that exists at the time of the call. A later load
        // swaps in a new map that this view does not follow, so callers must ask again after a
        // reload.
        return Collections.unmodifiableSet(skillsByCardId.keySet());
    }

    private static SkillEntry find(String cardId) {
        return cardId == null ? null : skillsByCardId.get(cardId);
    }

    private PetSkillConfigLoader() {}
}
