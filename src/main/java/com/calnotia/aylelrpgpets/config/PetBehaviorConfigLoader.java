/*
 * Loads the pet behaviour settings from a JSON file into static fields that the getters below
 * return. load() reads the file and merges it with a default document from buildDefaults(). It
 * writes the file back when the merge reports a change, then reads each setting through a typed
 * helper and forces it into range with clamp. Several values are then adjusted against values
 * assigned earlier in the same call: stop against start, resummon and the combat leash against
 * teleport, and the idle leash against the stroll radius and the start distance. The assignment
 * order therefore matters. Until load() runs, every field holds its DEFAULT_ constant, and two
 * distances are also kept squared.
 */
package com.calnotia.aylelrpgpets.config;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * All state is static and shared by every caller, and the private constructor blocks instances.
 * After a call to load(), every later getter call sees the new values.
 */
public class PetBehaviorConfigLoader {

    /**
     * The same name is passed to JsonConfigManager for both the read and the write-back in load().
     */
    private static final String FILE_NAME = "pet_behavior_config.json";

    /**
     * Each key is used both by buildDefaults, which writes it, and by load, which reads it.
     * Renaming one leaves any value stored under the old name unread.
     */
    private static final String KEY_FOLLOW_SPEED = "follow_speed";
    private static final String KEY_FOLLOW_START = "follow_start_distance";
    private static final String KEY_FOLLOW_STOP = "follow_stop_distance";
    private static final String KEY_FOLLOW_TELEPORT = "follow_teleport_distance";
    private static final String KEY_CATCH_UP_DIST = "catch_up_distance";
    private static final String KEY_CATCH_UP_BONUS = "catch_up_speed_bonus_percent";
    private static final String KEY_RESUMMON = "resummon_distance";
    private static final String KEY_CHECK_INTERVAL = "check_interval_ticks";

    /**
     * Keys for the idle stroll settings. The stroll radius and the idle leash are linked by a
     * floor that load computes.
     */
    private static final String KEY_IDLE_ENABLED = "idle_stroll_enabled";
    private static final String KEY_IDLE_DELAY = "idle_stroll_delay_ticks";
    private static final String KEY_IDLE_RADIUS = "idle_stroll_radius";
    private static final String KEY_IDLE_SPEED = "idle_stroll_speed";
    private static final String KEY_IDLE_FOLLOW = "idle_follow_start_distance";

    /**
     * Combat keys. The leash key is bounded by the teleport distance, and the village tolerance
     * key is the only list among them.
     */
    private static final String KEY_TARGET_RADIUS = "target_search_radius";
    private static final String KEY_TARGET_LEASH = "target_max_distance_from_owner";
    private static final String KEY_COMMAND_DURATION = "commanded_target_duration_ticks";
    private static final String KEY_OWNER_FOCUS_MEMORY = "owner_focus_memory_ticks";
    private static final String KEY_RANGED_SPREAD = "ranged_attack_spread";
    private static final String KEY_VILLAGE_TOLERANCE = "village_tolerance_entities";

    /**
     * The blacklist key is read as a list in the same way as the village tolerance key. Its scan
     * interval shares the check interval bounds.
     */
    private static final String KEY_HOSTILES_ENABLED = "hostiles_target_pets_enabled";
    private static final String KEY_HOSTILES_INTERVAL = "hostiles_target_pets_scan_interval_ticks";
    private static final String KEY_HOSTILES_BLACKLIST = "hostiles_target_pets_blacklist";
    private static final String KEY_PVP_ENABLED = "pets_participate_in_pvp";

    /**
     * Each DEFAULT_ constant is used three times. It is the value buildDefaults writes, the
     * fallback handed to the read helpers in load, and the seed of the matching static field.
     * Changing one changes all three.
     */
    private static final double DEFAULT_FOLLOW_SPEED = 1.0D;

    private static final double DEFAULT_FOLLOW_START = 3.0D;

    private static final double DEFAULT_FOLLOW_STOP = 2.0D;

    private static final double DEFAULT_FOLLOW_TELEPORT = 50.0D;

    private static final double DEFAULT_CATCH_UP_DIST = 8.0D;

    private static final double DEFAULT_CATCH_UP_BONUS = 10.0D;

    private static final double DEFAULT_RESUMMON = 100.0D;

    private static final int DEFAULT_CHECK_INTERVAL = 10;

    private static final boolean DEFAULT_IDLE_ENABLED = true;

    private static final int DEFAULT_IDLE_DELAY = 300;

    private static final int DEFAULT_IDLE_RADIUS = 12;

    private static final double DEFAULT_IDLE_SPEED = 0.8D;

    private static final double DEFAULT_IDLE_FOLLOW = 15.0D;

    private static final double DEFAULT_TARGET_RADIUS = 16.0D;

    private static final double DEFAULT_TARGET_LEASH = 24.0D;

    private static final int DEFAULT_COMMAND_DURATION = 600;

    private static final int DEFAULT_OWNER_FOCUS_MEMORY = 100;

    private static final double DEFAULT_RANGED_SPREAD = 0.0D;

    /**
     * Entity identifiers written to the defaults as a JSON array. They are also reused when the
     * file holds something other than an array for this key. Nothing here checks them.
     */
    private static final String[] DEFAULT_VILLAGE_TOLERANCE = {"minecraft:iron_golem", "minecraft:snow_golem"};

    private static final boolean DEFAULT_HOSTILES_ENABLED = true;

    private static final int DEFAULT_HOSTILES_INTERVAL = 10;

    private static final String[] DEFAULT_HOSTILES_BLACKLIST = {"minecraft:enderman", "minecraft:zombified_piglin"};

    private static final boolean DEFAULT_PVP_ENABLED = true;

    /**
     * Bounds passed to clamp. Each MIN must stay at or below its MAX, because clamp returns the
     * MIN for an inverted pair. Follow stop has no fixed maximum: its upper bound is computed from
     * the start distance.
     */
    private static final double MIN_FOLLOW_SPEED = 0.5D;
    private static final double MAX_FOLLOW_SPEED = 2.0D;
    /**
     * 1.5 is the smallest start that leaves room for the stop range: 1.5 minus the 1.0 gap gives
     * 0.5, which equals MIN_FOLLOW_STOP, so the computed stop range never inverts.
     */
    private static final double MIN_FOLLOW_START = 1.5D;
    private static final double MAX_FOLLOW_START = 16.0D;
    private static final double MIN_FOLLOW_STOP = 0.5D;
    private static final double MIN_FOLLOW_TELEPORT = 8.0D;
    private static final double MAX_FOLLOW_TELEPORT = 128.0D;
    private static final double MIN_CATCH_UP_DIST = 0.0D;
    private static final double MAX_CATCH_UP_DIST = 64.0D;
    private static final double MIN_CATCH_UP_BONUS = 0.0D;
    private static final double MAX_CATCH_UP_BONUS = 100.0D;
    /**
     * MAX_RESUMMON 256 is above the largest forced resummon, 128 times 1.5 = 192. Because of that,
     * the raise in load, which is not clamped again, still stays inside this range.
     */
    private static final double MIN_RESUMMON = 16.0D;
    private static final double MAX_RESUMMON = 256.0D;
    /**
     * The 1 to 100 range also bounds the hostiles scan interval, which has no constants of its
     * own.
     */
    private static final int MIN_CHECK_INTERVAL = 1;
    private static final int MAX_CHECK_INTERVAL = 100;
    private static final int MIN_IDLE_DELAY = 20;
    private static final int MAX_IDLE_DELAY = 12000;
    private static final int MIN_IDLE_RADIUS = 2;
    private static final int MAX_IDLE_RADIUS = 32;
    private static final double MIN_IDLE_SPEED = 0.3D;
    private static final double MAX_IDLE_SPEED = 2.0D;
    /**
     * 48 leaves room for the largest forced idle leash: MAX_IDLE_RADIUS 32 plus the 2 block margin
     * gives 34. It also covers MAX_FOLLOW_START 16.
     */
    private static final double MIN_IDLE_FOLLOW = 3.0D;
    private static final double MAX_IDLE_FOLLOW = 48.0D;
    private static final double MIN_TARGET_RADIUS = 4.0D;
    private static final double MAX_TARGET_RADIUS = 32.0D;
    private static final double MIN_TARGET_LEASH = 8.0D;
    private static final double MAX_TARGET_LEASH = 64.0D;
    private static final int MIN_COMMAND_DURATION = 20;
    private static final int MAX_COMMAND_DURATION = 6000;
    private static final int MIN_OWNER_FOCUS_MEMORY = 20;
    private static final int MAX_OWNER_FOCUS_MEMORY = 1200;
    private static final double MIN_RANGED_SPREAD = 0.0D;
    private static final double MAX_RANGED_SPREAD = 14.0D;

    /**
     * The combat leash is kept this many blocks below the teleport distance where its own minimum
     * allows. The default leash 24 against the default teleport 50 gives a limit of 46, so the
     * defaults pass unchanged.
     */
    private static final double MIN_LEASH_TELEPORT_MARGIN = 4.0D;

    /**
     * The idle leash must exceed the stroll radius by this many blocks. The default radius 12
     * gives a floor of 14, just under the default 15.
     */
    private static final double MIN_IDLE_FOLLOW_MARGIN = 2.0D;

    /**
     * Start minus this gap becomes the stop distance's upper bound, so the default start 3.0 caps
     * stop at 2.0.
     */
    private static final double MIN_START_STOP_GAP = 1.0D;

    /**
     * The teleport distance times this factor is the lowest allowed resummon distance. The default
     * teleport 50 gives 75, below the default resummon 100.
     */
    private static final double MIN_RESUMMON_RATIO = 1.5D;

    /**
     * These are the live settings. They start at the DEFAULT_ values, so the getters return usable
     * numbers before load() has run.
     */
    private static double followSpeed = DEFAULT_FOLLOW_SPEED;
    private static double followStartDist = DEFAULT_FOLLOW_START;
    private static double followStopDist = DEFAULT_FOLLOW_STOP;
    private static double followTeleportDist = DEFAULT_FOLLOW_TELEPORT;
    private static double catchUpDist = DEFAULT_CATCH_UP_DIST;
    private static double catchUpBonus = DEFAULT_CATCH_UP_BONUS;
    private static double resummonDist = DEFAULT_RESUMMON;
    private static int checkIntervalTicks = DEFAULT_CHECK_INTERVAL;

    private static boolean idleStrollEnabled = DEFAULT_IDLE_ENABLED;
    private static int idleStrollDelay = DEFAULT_IDLE_DELAY;
    private static int idleStrollRadius = DEFAULT_IDLE_RADIUS;
    private static double idleStrollSpeed = DEFAULT_IDLE_SPEED;
    private static double idleFollowStartDist = DEFAULT_IDLE_FOLLOW;

    private static double targetSearchRadius = DEFAULT_TARGET_RADIUS;
    private static double targetMaxDistance = DEFAULT_TARGET_LEASH;
    private static int commandedDuration = DEFAULT_COMMAND_DURATION;
    private static int ownerFocusMemory = DEFAULT_OWNER_FOCUS_MEMORY;
    private static double rangedAttackSpread = DEFAULT_RANGED_SPREAD;

    /**
     * Held as an unmodifiable view of a private copy, so callers of the getter cannot change it.
     * load() puts a new list in place rather than editing this one.
     */
    private static List<String> villageToleranceEntities =
            Collections.unmodifiableList(new ArrayList<>(Arrays.asList(DEFAULT_VILLAGE_TOLERANCE)));

    private static boolean hostilesTargetPetsEnabled = DEFAULT_HOSTILES_ENABLED;
    private static int hostilesScanInterval = DEFAULT_HOSTILES_INTERVAL;
    private static List<String> hostilesTargetPetsBlacklist =
            Collections.unmodifiableList(new ArrayList<>(Arrays.asList(DEFAULT_HOSTILES_BLACKLIST)));
    private static boolean petsParticipateInPvp = DEFAULT_PVP_ENABLED;

    /**
     * Squared forms of the leash and the resummon distance. load recomputes each one after the
     * last adjustment of its distance, and only these squared values have getters. The seeds are
     * 24 * 24 = 576 and 100 * 100 = 10000.
     */
    private static double targetMaxDistanceSq = DEFAULT_TARGET_LEASH * DEFAULT_TARGET_LEASH;
    private static double resummonDistSq = DEFAULT_RESUMMON * DEFAULT_RESUMMON;

    /**
     * Builds a fresh object on each call holding every setting key with its default. Most keys are
     * preceded by a "_comment_" string property in French that load never reads. The ranges quoted
     * in those texts are plain text and do not follow the MIN_ and MAX_ constants, so both must be
     * edited together.
     */
    private static JsonObject buildDefaults() {
        JsonObject root = new JsonObject();

        root.addProperty("_comment_follow",
                "Comportement de deplacement du familier. Les distances sont exprimees en BLOCS."
                        + " Toute valeur hors bornes est ramenee silencieusement dans les bornes au chargement.");
        root.addProperty("_comment_follow_speed",
                "Multiplicateur de vitesse pendant le suivi. Entre 0.5 et 2.0.");
        root.addProperty(KEY_FOLLOW_SPEED, DEFAULT_FOLLOW_SPEED);
        root.addProperty("_comment_follow_start_distance",
                "Distance a partir de laquelle le familier se met en route vers son maitre."
                        + " C'est aussi le rayon dans lequel il flane quand le maitre est a l'arret. Entre 1.5 et 16.0.");
        root.addProperty(KEY_FOLLOW_START, DEFAULT_FOLLOW_START);
        root.addProperty("_comment_follow_stop_distance",
                "Distance a laquelle le familier s'arrete. Doit rester au moins 1 bloc en dessous de"
                        + " follow_start_distance, sinon le familier oscille. Descendre sous 2.0 fait pousser"
                        + " le maitre par le familier.");
        root.addProperty(KEY_FOLLOW_STOP, DEFAULT_FOLLOW_STOP);
        root.addProperty("_comment_follow_teleport_distance",
                "Distance au-dela de laquelle le familier renonce a marcher et se teleporte pres de son maitre."
                        + " Entre 8.0 et 128.0.");
        root.addProperty(KEY_FOLLOW_TELEPORT, DEFAULT_FOLLOW_TELEPORT);
        root.addProperty("_comment_catch_up_distance",
                "Au-dela de cette distance, le familier court pour rattraper son maitre, a la vitesse"
                        + " de sprint du maitre + catch_up_speed_bonus_percent %. 0 = jamais. Entre 0.0 et 64.0.");
        root.addProperty(KEY_CATCH_UP_DIST, DEFAULT_CATCH_UP_DIST);
        // This key has no comment entry of its own; the catch_up_distance text above describes it.
        root.addProperty(KEY_CATCH_UP_BONUS, DEFAULT_CATCH_UP_BONUS);
        root.addProperty("_comment_resummon_distance",
                "Distance au-dela de laquelle le serveur refabrique entierement le familier. Doit rester"
                        + " au moins 1.5 fois superieure a follow_teleport_distance, sinon le serveur peut"
                        + " fabriquer un second familier pendant que le premier rejoint son maitre. Entre"
                        + " 16.0 et 256.0.");
        root.addProperty(KEY_RESUMMON, DEFAULT_RESUMMON);
        root.addProperty("_comment_check_interval_ticks",
                "Intervalle de verification de presence, en ticks. 20 ticks = 1 seconde. C'est le retard"
                        + " maximum du familier apres une teleportation du maitre. Entre 1 et 100.");
        root.addProperty(KEY_CHECK_INTERVAL, DEFAULT_CHECK_INTERVAL);

        root.addProperty("_comment_idle_stroll",
                "FLANERIE. Quand le maitre ne bouge plus, le familier s'autorise a s'eloigner davantage"
                        + " et a vaquer a ses occupations. Purement du deplacement : un familier en mode"
                        + " Attaque continue de se battre pendant qu'il flane.");
        root.addProperty("_comment_idle_stroll_enabled",
                "Mettre a false pour que le familier reste toujours au pied de son maitre,"
                        + " meme quand celui-ci ne bouge pas.");
        root.addProperty(KEY_IDLE_ENABLED, DEFAULT_IDLE_ENABLED);
        root.addProperty("_comment_idle_stroll_delay_ticks",
                "Immobilite requise du maitre avant que la flanerie ne commence, en ticks."
                        + " 20 ticks = 1 seconde, donc 300 = 15 secondes. Entre 20 et 12000.");
        root.addProperty(KEY_IDLE_DELAY, DEFAULT_IDLE_DELAY);
        root.addProperty("_comment_idle_stroll_radius",
                "Portee d'une escapade, en blocs. Entre 2 et 32.");
        root.addProperty(KEY_IDLE_RADIUS, DEFAULT_IDLE_RADIUS);
        root.addProperty("_comment_idle_stroll_speed",
                "Vitesse de deplacement pendant la flanerie. Volontairement plus lente que follow_speed."
                        + " Entre 0.3 et 2.0.");
        root.addProperty(KEY_IDLE_SPEED, DEFAULT_IDLE_SPEED);
        root.addProperty("_comment_idle_follow_start_distance",
                "Laisse pendant la flanerie : distance au-dela de laquelle le familier est rappele"
                        + " MEME si le maitre ne bouge pas. Remplace follow_start_distance en mode flanerie."
                        + " Doit rester au moins 2 blocs au-dessus de idle_stroll_radius. Entre 3.0 et 48.0.");
        root.addProperty(KEY_IDLE_FOLLOW, DEFAULT_IDLE_FOLLOW);

        root.addProperty("_comment_combat",
                "COMBAT. Ces valeurs pilotent la recherche de cible du familier. Elles seront affinees"
                        + " a l'usage : les modifier ne demande aucune reconstruction du mod.");
        root.addProperty("_comment_target_search_radius",
                "Rayon, en blocs, dans lequel le familier cherche un ennemi en mode Attaque. Le cout"
                        + " serveur augmente au carre de cette valeur. Entre 4.0 et 32.0.");
        root.addProperty(KEY_TARGET_RADIUS, DEFAULT_TARGET_RADIUS);
        root.addProperty("_comment_target_max_distance_from_owner",
                "Distance, en blocs, au-dela de laquelle le familier abandonne sa cible et revient"
                        + " vers son maitre. Doit rester au moins 4 blocs en dessous de follow_teleport_distance,"
                        + " sinon le familier se teleporte au lieu d'abandonner et repart aussitot. Entre"
                        + " 8.0 et 64.0.");
        root.addProperty(KEY_TARGET_LEASH, DEFAULT_TARGET_LEASH);
        root.addProperty("_comment_commanded_target_duration_ticks",
                "Duree d'un ordre d'attaque manuel, en ticks. 20 ticks = 1 seconde."
                        + " PAS ENCORE UTILISE : la touche d'ordre n'est pas codee. Entre 20 et 6000.");
        root.addProperty(KEY_COMMAND_DURATION, DEFAULT_COMMAND_DURATION);
        root.addProperty("_comment_owner_focus_memory_ticks",
                "Duree, en ticks, pendant laquelle le familier se souvient de ce que son maitre vient"
                        + " d'attaquer. 20 ticks = 1 seconde. Si la cible du familier meurt dans ce delai,"
                        + " il repart sur la derniere creature attaquee par son maitre au lieu de rentrer."
                        + " Entre 20 et 1200.");
        root.addProperty(KEY_OWNER_FOCUS_MEMORY, DEFAULT_OWNER_FOCUS_MEMORY);
        root.addProperty("_comment_ranged_attack_spread",
                "Dispersion du tir des familiers a distance. A 0, la fleche part exactement sur la"
                        + " cible : c'est alors le systeme RPG (precision contre esquive, issues de la"
                        + " Dexterite) qui decide seul si le coup porte. Monter cette valeur ajoute une"
                        + " imprecision physique EN PLUS de l'esquive RPG, que la fiche du familier"
                        + " n'explique pas. Un squelette sauvage est a 6 en difficulte Normale. Entre 0.0 et 14.0.");
        root.addProperty(KEY_RANGED_SPREAD, DEFAULT_RANGED_SPREAD);

        root.addProperty("_comment_village_tolerance_entities",
                "TOLERANCE VILLAGE. Identifiants des creatures qui ne doivent JAMAIS prendre un familier"
                        + " pour cible de leur propre initiative. Elles RIPOSTENT malgre tout si le familier"
                        + " les frappe en premier, exactement comme elles ripostent contre un joueur."
                        + " Un identifiant inconnu est ignore silencieusement, avec un avertissement dans"
                        + " le journal du serveur.");
        // Written as a JSON array of strings, which is the only shape load parses for this key.
        JsonArray toleranceArray = new JsonArray();
        for (String entityId : DEFAULT_VILLAGE_TOLERANCE) {
            toleranceArray.add(entityId);
        }
        root.add(KEY_VILLAGE_TOLERANCE, toleranceArray);

        root.addProperty("_comment_hostiles_target_pets",
                "LES HOSTILES VOIENT LES FAMILIERS. Sans ce systeme, un monstre traverse un familier sans"
                        + " le remarquer et court droit sur le joueur. Avec, il attaque simplement la cible"
                        + " la plus proche, familier ou joueur.");
        root.addProperty("_comment_hostiles_target_pets_enabled",
                "Mettre a false pour eteindre entierement le systeme si le serveur ralentit."
                        + " Agit a chaud, sans reconstruire le mod.");
        root.addProperty(KEY_HOSTILES_ENABLED, DEFAULT_HOSTILES_ENABLED);
        root.addProperty("_comment_hostiles_target_pets_scan_interval_ticks",
                "Intervalle entre deux recherches de familier par un monstre, en ticks. 20 ticks = 1"
                        + " seconde. C'est le principal levier de performance : monter cette valeur allege le"
                        + " serveur et rend le familier moins vite remarque. Entre 1 et 100.");
        root.addProperty(KEY_HOSTILES_INTERVAL, DEFAULT_HOSTILES_INTERVAL);
        root.addProperty("_comment_hostiles_target_pets_blacklist",
                "Monstres qui ne doivent JAMAIS remarquer un familier. L'Enderman y est parce qu'il"
                        + " n'attaque que si on le regarde dans les yeux, ce qu'un familier ferait en"
                        + " permanence. Le Piglin zombifie y est parce qu'il est neutre et se previent en"
                        + " groupe. Ajouter ici tout mob d'un autre mod dont l'IA se comporte mal en"
                        + " presence d'un familier.");
        // Same array shape as the tolerance list. load parses both with the same rules.
        JsonArray hostilesBlacklistArray = new JsonArray();
        for (String entityId : DEFAULT_HOSTILES_BLACKLIST) {
            hostilesBlacklistArray.add(entityId);
        }
        root.add(KEY_HOSTILES_BLACKLIST, hostilesBlacklistArray);

        root.addProperty("_comment_pets_participate_in_pvp",
                "PvP. A true, un familier peut riposter contre un joueur ou contre le familier d'un autre"
                        + " joueur, et suivre son maitre sur une telle cible. Il ne part JAMAIS de lui-meme"
                        + " sur un joueur, meme en mode Attaque. Un familier n'epargne jamais son maitre ni"
                        + " un familier du meme maitre, quelle que soit cette valeur."
                        + " ATTENTION : le jeu voit un familier comme un monstre, il n'est donc PAS soumis"
                        + " au reglage pvp de server.properties. Sur un serveur ou le PvP est coupe,"
                        + " mettre cette cle a false.");
        root.addProperty(KEY_PVP_ENABLED, DEFAULT_PVP_ENABLED);

        return root;
    }

    public static void load() {
        // A key that is present but holds the wrong type is reported and falls back to its
        // default. Any other exception lands in the catch below. Fields assigned before the failing
        // step keep their new values, and every later field keeps what it held before this call.
        try {
            // This one object is merged into, possibly written back, and then read for every
            // setting below.
            JsonObject existing = JsonConfigManager.readJson(FILE_NAME);

            // Rebuilt on every call and used here only as the merge source.
            JsonObject defaults = buildDefaults();

            boolean modified = JsonConfigManager.mergeMissingFields(existing, defaults);
            // The file is rewritten only when the merge reports a change. Otherwise it is left as
            // it is on disk.
            if (modified) {
                JsonConfigManager.writeJson(FILE_NAME, existing);
            }

            // Each numeric setting takes the same two steps. The read helper gives the default for
            // an absent or unreadable value, then clamp forces the result into range. For
            // follow_speed, a file value of 5.0 is stored as 2.0 and 0.1 as 0.5.
            followSpeed = clamp(readDouble(existing, KEY_FOLLOW_SPEED, DEFAULT_FOLLOW_SPEED),
                    MIN_FOLLOW_SPEED, MAX_FOLLOW_SPEED);
            followStartDist = clamp(readDouble(existing, KEY_FOLLOW_START, DEFAULT_FOLLOW_START),
                    MIN_FOLLOW_START, MAX_FOLLOW_START);
            // Must follow followStartDist, because its upper bound is the start value just
            // assigned minus 1.0. With start 3.0, a file value of 2.5 is stored as 2.0. With start
            // clamped to 1.5, the range is 0.5 to 0.5, so stop becomes 0.5.
            followStopDist = clamp(readDouble(existing, KEY_FOLLOW_STOP, DEFAULT_FOLLOW_STOP),
                    MIN_FOLLOW_STOP, followStartDist - MIN_START_STOP_GAP);
            // Assigned before resummon and the combat leash, which are both bounded from it.
            // Moving it after them would bound them by the value left from the previous load.
            followTeleportDist = clamp(readDouble(existing, KEY_FOLLOW_TELEPORT, DEFAULT_FOLLOW_TELEPORT),
                    MIN_FOLLOW_TELEPORT, MAX_FOLLOW_TELEPORT);
            catchUpDist = clamp(readDouble(existing, KEY_CATCH_UP_DIST, DEFAULT_CATCH_UP_DIST),
                    MIN_CATCH_UP_DIST, MAX_CATCH_UP_DIST);
            catchUpBonus = clamp(readDouble(existing, KEY_CATCH_UP_BONUS, DEFAULT_CATCH_UP_BONUS),
                    MIN_CATCH_UP_BONUS, MAX_CATCH_UP_BONUS);
            resummonDist = clamp(readDouble(existing, KEY_RESUMMON, DEFAULT_RESUMMON),
                    MIN_RESUMMON, MAX_RESUMMON);
            // Resummon must stay well beyond the teleport distance
            final double minimumResummon = followTeleportDist * MIN_RESUMMON_RATIO;
            // The raise comes after clamping, so it can lift resummon above the file value but
            // never lower it. Teleport 128 gives a floor of 192, so a file value of 100 ends at
            // 192.
            if (resummonDist < minimumResummon) {
                resummonDist = minimumResummon;
            }
            // Squared only after the raise, so the getter reflects the final distance: 100 gives
            // 10000, and 192 gives 36864.
            resummonDistSq = resummonDist * resummonDist;
            // readInt yields an int, clamp widens it to double, and the cast back is exact because
            // every bound here is a small whole number. A file value of 0 becomes 1, and 500
            // becomes 100.
            checkIntervalTicks = (int) clamp(readInt(existing, KEY_CHECK_INTERVAL, DEFAULT_CHECK_INTERVAL),
                    MIN_CHECK_INTERVAL, MAX_CHECK_INTERVAL);

            // A string reads as true only for the text "true", ignoring case, so "yes" or 1 gives
            // false. A JSON null or an object is reported and gives the default.
            idleStrollEnabled = readBoolean(existing, KEY_IDLE_ENABLED, DEFAULT_IDLE_ENABLED);
            // 20 to 12000 ticks. At the 20 ticks per second quoted in the defaults text, that is 1
            // to 600 seconds.
            idleStrollDelay = (int) clamp(readInt(existing, KEY_IDLE_DELAY, DEFAULT_IDLE_DELAY),
                    MIN_IDLE_DELAY, MAX_IDLE_DELAY);
            // Must be assigned before the idle leash, whose floor is built from it a few lines
            // below.
            idleStrollRadius = (int) clamp(readInt(existing, KEY_IDLE_RADIUS, DEFAULT_IDLE_RADIUS),
                    MIN_IDLE_RADIUS, MAX_IDLE_RADIUS);
            idleStrollSpeed = clamp(readDouble(existing, KEY_IDLE_SPEED, DEFAULT_IDLE_SPEED),
                    MIN_IDLE_SPEED, MAX_IDLE_SPEED);
            // Clamped first; the two floors below can then only raise it.
            idleFollowStartDist = clamp(readDouble(existing, KEY_IDLE_FOLLOW, DEFAULT_IDLE_FOLLOW),
                    MIN_IDLE_FOLLOW, MAX_IDLE_FOLLOW);
            // The idle leash must exceed both the stroll radius and the normal follow start distance
            final double minimumIdleFollow = idleStrollRadius + MIN_IDLE_FOLLOW_MARGIN;
            // The floors are applied after the clamp, in this order, so the result is the largest
            // of the clamped file value, radius plus 2, and followStartDist. Radius 12 and a file
            // value of 5 give 14. Radius 2, start 16 and a file value of 5 give 16.
            if (idleFollowStartDist < minimumIdleFollow) {
                idleFollowStartDist = minimumIdleFollow;
            }
            if (idleFollowStartDist < followStartDist) {
                idleFollowStartDist = followStartDist;
            }

            targetSearchRadius = clamp(readDouble(existing, KEY_TARGET_RADIUS, DEFAULT_TARGET_RADIUS),
                    MIN_TARGET_RADIUS, MAX_TARGET_RADIUS);
            targetMaxDistance = clamp(readDouble(existing, KEY_TARGET_LEASH, DEFAULT_TARGET_LEASH),
                    MIN_TARGET_LEASH, MAX_TARGET_LEASH);
            // The limit comes from the final teleport distance: the default 50 gives 46. Teleport
            // 20 gives 16, so a leash of 24 becomes 16. Teleport 10 gives 6, below the 8 minimum,
            // so the leash is held at 8.
            final double maximumLeash = followTeleportDist - MIN_LEASH_TELEPORT_MARGIN;
            if (targetMaxDistance > maximumLeash) {
                // Keep the combat leash below the teleport distance, but never under its own minimum
                targetMaxDistance = Math.max(MIN_TARGET_LEASH, maximumLeash);
            }
            // Squared after the teleport adjustment so the getter matches the final leash; the
            // default 24 gives 576.
            targetMaxDistanceSq = targetMaxDistance * targetMaxDistance;
            // Read and clamped like the other tick values. Nothing else in load depends on it.
            commandedDuration = (int) clamp(readInt(existing, KEY_COMMAND_DURATION, DEFAULT_COMMAND_DURATION),
                    MIN_COMMAND_DURATION, MAX_COMMAND_DURATION);

            // Bounded to 20 to 1200 ticks, so a file value of 5 becomes 20 and 5000 becomes 1200.
            ownerFocusMemory = (int) clamp(readInt(existing, KEY_OWNER_FOCUS_MEMORY, DEFAULT_OWNER_FOCUS_MEMORY),
                    MIN_OWNER_FOCUS_MEMORY, MAX_OWNER_FOCUS_MEMORY);

            // Stored as a double and narrowed to float by its getter.
            rangedAttackSpread = clamp(readDouble(existing, KEY_RANGED_SPREAD, DEFAULT_RANGED_SPREAD),
                    MIN_RANGED_SPREAD, MAX_RANGED_SPREAD);

            // Built fresh, so an array in the file fully replaces the defaults. An empty array
            // gives an empty list, not the two default identifiers.
            List<String> tolerance = new ArrayList<>();
            // Only an array is parsed. A missing key, a string, an object or a JSON null falls
            // back to the default identifiers.
            if (existing.has(KEY_VILLAGE_TOLERANCE) && existing.get(KEY_VILLAGE_TOLERANCE).isJsonArray()) {
                for (JsonElement element : existing.getAsJsonArray(KEY_VILLAGE_TOLERANCE)) {
                    // Nested arrays, objects and JSON nulls are skipped. A number or boolean
                    // primitive passes and is kept as its text, so 5 is stored as "5".
                    if (element == null || !element.isJsonPrimitive()) {
                        continue;
                    }
                    // Whitespace is trimmed and blank entries are dropped. Duplicates and unknown
                    // identifiers are kept as they are, because nothing here checks them.
                    String entityId = element.getAsString().trim();
                    if (!entityId.isEmpty()) {
                        tolerance.add(entityId);
                    }
                }
            } else {
                tolerance.addAll(Arrays.asList(DEFAULT_VILLAGE_TOLERANCE));
            }
            // A new unmodifiable wrapper replaces the old reference, so a list already handed out
            // by the getter keeps its old contents.
            villageToleranceEntities = Collections.unmodifiableList(tolerance);

            // Read with the same boolean rules as idleStrollEnabled.
            hostilesTargetPetsEnabled = readBoolean(existing, KEY_HOSTILES_ENABLED, DEFAULT_HOSTILES_ENABLED);
            // Uses the check interval bounds, 1 to 100, so changing those constants changes this
            // range too.
            hostilesScanInterval = (int) clamp(
                    readInt(existing, KEY_HOSTILES_INTERVAL, DEFAULT_HOSTILES_INTERVAL),
                    MIN_CHECK_INTERVAL, MAX_CHECK_INTERVAL);

            // Same parsing as the tolerance list. A value that is not an array gives the defaults,
            // an empty array gives an empty list, and entries that are not primitives, or are
            // blank, are dropped.
            List<String> hostilesBlacklist = new ArrayList<>();
            if (existing.has(KEY_HOSTILES_BLACKLIST) && existing.get(KEY_HOSTILES_BLACKLIST).isJsonArray()) {
                for (JsonElement element : existing.getAsJsonArray(KEY_HOSTILES_BLACKLIST)) {
                    if (element == null || !element.isJsonPrimitive()) {
                        continue;
                    }
                    String entityId = element.getAsString().trim();
                    if (!entityId.isEmpty()) {
                        hostilesBlacklist.add(entityId);
                    }
                }
            } else {
                hostilesBlacklist.addAll(Arrays.asList(DEFAULT_HOSTILES_BLACKLIST));
            }
            hostilesTargetPetsBlacklist = Collections.unmodifiableList(hostilesBlacklist);

            // This is the last assignment in the block, so an exception anywhere above leaves it
            // at its previous value.
            petsParticipateInPvp = readBoolean(existing, KEY_PVP_ENABLED, DEFAULT_PVP_ENABLED);
        } catch (Exception e) {
            // Only the stack trace is printed. load returns normally, and its callers receive no
            // signal that the file was not fully applied.
            e.printStackTrace();
        }
    }

    /**
     * The getters return the stored fields directly and never read the file. Their values change
     * only when load() runs again.
     */
    public static double getFollowSpeed() {
        return followSpeed;
    }

    /**
     * Narrowed from the stored double. 3.0 and 50.0 convert exactly, while a file value such as
     * 2.7 becomes the nearest float.
     */
    public static float getFollowStartDistance() {
        return (float) followStartDist;
    }

    public static float getFollowStopDistance() {
        return (float) followStopDist;
    }

    public static float getFollowTeleportDistance() {
        return (float) followTeleportDist;
    }

    public static double getCatchUpDistance() {
        return catchUpDist;
    }

    /**
     * A percentage, 10.0 by default, not a fraction; load keeps it between 0 and 100.
     */
    public static double getCatchUpSpeedBonusPercent() {
        return catchUpBonus;
    }

    /**
     * Returns the square, 10000 for the default 100; the plain resummon distance has no getter.
     */
    public static double getResummonDistanceSq() {
        return resummonDistSq;
    }

    public static int getCheckIntervalTicks() {
        return checkIntervalTicks;
    }

    public static boolean isIdleStrollEnabled() {
        return idleStrollEnabled;
    }

    public static int getIdleStrollDelayTicks() {
        return idleStrollDelay;
    }

    /**
     * A whole number of blocks, because load reads it with readInt and casts it back to int after
     * clamping.
     */
    public static int getIdleStrollRadius() {
        return idleStrollRadius;
    }

    public static double getIdleStrollSpeed() {
        return idleStrollSpeed;
    }

    /**
     * After a complete load, this is at least the stroll radius plus 2 and at least the follow
     * start distance.
     */
    public static float getIdleFollowStartDistance() {
        return (float) idleFollowStartDist;
    }

    public static double getTargetSearchRadius() {
        return targetSearchRadius;
    }

    /**
     * The squared leash, 576 by default.
     */
    public static double getTargetMaxDistanceSq() {
        return targetMaxDistanceSq;
    }

    public static int getCommandedTargetDurationTicks() {
        return commandedDuration;
    }

    public static int getOwnerFocusMemoryTicks() {
        return ownerFocusMemory;
    }

    public static float getRangedAttackSpread() {
        return (float) rangedAttackSpread;
    }

    /**
     * Returns the shared unmodifiable view, so add or remove calls through it throw
     * UnsupportedOperationException.
     */
    public static List<String> getVillageToleranceEntities() {
        return villageToleranceEntities;
    }

    public static boolean isHostilesTargetPetsEnabled() {
        return hostilesTargetPetsEnabled;
    }

    public static int getHostilesScanIntervalTicks() {
        return hostilesScanInterval;
    }

    /**
     * Same unmodifiable view as the tolerance getter. After a reload, it returns a different list
     * from the one returned before.
     */
    public static List<String> getHostilesTargetPetsBlacklist() {
        return hostilesTargetPetsBlacklist;
    }

    public static boolean isPetsParticipateInPvpEnabled() {
        return petsParticipateInPvp;
    }

    /**
     * A missing key gives the fallback. A present value that cannot be read as a number is
     * reported and also gives the fallback.
     */
    private static double readDouble(JsonObject root, String key, double fallback) {
        return JsonConfigManager.read(root, key, JsonElement::getAsDouble, fallback);
    }

    /**
     * Same fallback rules as readDouble, with the value converted through JsonElement::getAsInt.
     */
    private static int readInt(JsonObject root, String key, int fallback) {
        return JsonConfigManager.read(root, key, JsonElement::getAsInt, fallback);
    }

    /**
     * Converts through JsonElement::getAsBoolean; the string and null cases are noted where load
     * reads idleStrollEnabled.
     */
    private static boolean readBoolean(JsonObject root, String key, boolean fallback) {
        return JsonConfigManager.read(root, key, JsonElement::getAsBoolean, fallback);
    }

    // An inverted range collapses to its lower bound
    private static double clamp(double value, double min, double max) {
        if (max < min) {
            return min;
        }
        return Math.max(min, Math.min(max, value));
    }

    /**
     * Private, so the class is used only through its static members.
     */
    private PetBehaviorConfigLoader() {
    }
}
