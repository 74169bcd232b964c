/*
 * Snapshots the pet-soul rules on the server and mirrors them on the client. build collects each
 * rarity's values, the per-tier, cap and unbind-failure percents, the receptacle notoriety gates
 * and every registered card's encoded stat list from PetSoulConfigLoader. encode and the buffer
 * constructor write and read these in one fixed order, and handle stores the received instance in
 * the static volatile clientRules. The static getters read that field into a local and return -1,
 * an empty list or null until a snapshot arrives; after that they pass the synced numbers to
 * PetSoulConfigLoader's compute, receptacle and split helpers.
 */
package com.calnotia.aylelrpgpets.network;

import com.calnotia.aylelrpgpets.api.style.PetTooltipStyle;
import com.calnotia.aylelrpgpets.api.type.PetStatType;
import com.calnotia.aylelrpgpets.card.PetCardRegistry;
import com.calnotia.aylelrpgpets.compat.leveling.LevelingPetMasterNotorietyCompat;
import com.calnotia.aylelrpgpets.config.PetSoulConfigLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.network.NetworkEvent;

/**
 * Client-side mirror of the pet-soul rules, resolved server-side from the loaded configs.
 * The received snapshot is cached statically so client code can read the same rarity
 * values, extraction odds, receptacle gates and species stats as the server.
 */
public class PacketServerToClientSyncPetSoulRules {

    /**
     * These caps bound the counts the decoder will accept. Only the receptacle count is also
     * capped when encoding.
     */
    private static final int MAX_RARITIES = 32;
    private static final int MAX_SPECIES = 256;
    private static final int MAX_RECEPTACLES = 8;

    /** Per-rarity extraction base and soul points (bind price and unbind cost ride along). */
    public record RarityRules(double extractionBasePercent, int soulPoints,
                              long bindPrice, long unbindPrice) {}

    /**
     * Keyed by the Rarity enum's name(), so every lookup must go through rarity.name() rather than
     * the enum itself.
     */
    private final Map<String, RarityRules> rarities;
    private final double extractionPerTierPercent;
    private final double extractionCapPercent;
    private final double unbindFailurePercent;
    /** Notoriety level gating each receptacle, in receptacle order. */
    private final List<Integer> receptacleLevels;
    /** Card id -> encoded add-on stat list. */
    private final Map<String, String> speciesStats;

    private PacketServerToClientSyncPetSoulRules(Map<String, RarityRules> rarities,
                                                 double perTier, double cap, double unbindFailure,
                                                 List<Integer> receptacleLevels,
                                                 Map<String, String> speciesStats) {
        this.rarities = rarities;
        this.extractionPerTierPercent = perTier;
        this.extractionCapPercent = cap;
        this.unbindFailurePercent = unbindFailure;
        this.receptacleLevels = receptacleLevels;
        this.speciesStats = speciesStats;
    }

    /** Builds a snapshot of the currently-loaded rules, to be sent to a player. */
    public static PacketServerToClientSyncPetSoulRules build() {
        // One entry per Rarity constant, so the map size equals the enum's length when sent.
        Map<String, RarityRules> rules = new HashMap<>();
        for (PetTooltipStyle.Rarity rarity : PetTooltipStyle.Rarity.values()) {
            rules.put(rarity.name(), new RarityRules(
                    PetSoulConfigLoader.getExtractionBasePercent(rarity),
                    PetSoulConfigLoader.getSoulPoints(rarity),
                    PetSoulConfigLoader.getBindPrice(rarity),
                    PetSoulConfigLoader.getUnbindPrice(rarity)));
        }

        Map<String, String> species = new HashMap<>();
        // Each species is keyed by card id, and its stat list is flattened to a string with
        // encodeStats; speciesBonuses turns it back into a list with decodeStats.
        PetCardRegistry.getAll().forEach(card -> species.put(card.getCardId(),
                PetSoulConfigLoader.encodeStats(
                        PetSoulConfigLoader.getSpeciesStats(card.getCardId()))));

        return new PacketServerToClientSyncPetSoulRules(rules,
                PetSoulConfigLoader.getExtractionPerTierPercent(),
                PetSoulConfigLoader.getExtractionCapPercent(),
                PetSoulConfigLoader.getUnbindFailurePercent(),
                new ArrayList<>(PetSoulConfigLoader.getReceptacleUnlockNotorietyLevels()),
                species);
    }

    /**
     * Decodes the fields in the same order encode writes them: rarities, the three percents,
     * receptacle levels, then species.
     */
    public PacketServerToClientSyncPetSoulRules(FriendlyByteBuf buf) {
        // Clamps rather than zeroing: -5 becomes 0 and 40 becomes 32, so at most 32 rarity entries
        // are read.
        int rarityCount = Math.min(Math.max(0, buf.readInt()), MAX_RARITIES);
        Map<String, RarityRules> rules = new HashMap<>(rarityCount);
        for (int i = 0; i < rarityCount; i++) {
            String name = buf.m_130136_(64);
            // Arguments evaluate left to right, matching encode's double, int, long, long sequence
            // per rarity.
            rules.put(name, new RarityRules(buf.readDouble(), buf.readInt(),
                    buf.readLong(), buf.readLong()));
        }
        this.rarities = rules;
        this.extractionPerTierPercent = buf.readDouble();
        this.extractionCapPercent = buf.readDouble();
        this.unbindFailurePercent = buf.readDouble();
        // Clamped to 0..8; the encoder never sends more than 8, so in normal traffic this only
        // guards against malformed input.
        int receptacleCount = Math.min(Math.max(0, buf.readInt()), MAX_RECEPTACLES);
        List<Integer> levels = new ArrayList<>(receptacleCount);
        for (int i = 0; i < receptacleCount; i++) {
            levels.add(buf.readInt());
        }
        this.receptacleLevels = levels;
        int speciesCount = Math.min(Math.max(0, buf.readInt()), MAX_SPECIES);
        Map<String, String> species = new HashMap<>(speciesCount);
        for (int i = 0; i < speciesCount; i++) {
            // The key is read before the value, with the same 64 and 128 arguments encode uses for
            // the card id and stat string.
            species.put(buf.m_130136_(64), buf.m_130136_(128));
        }
        this.speciesStats = species;
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeInt(rarities.size());
        for (Map.Entry<String, RarityRules> entry : rarities.entrySet()) {
            buf.m_130072_(entry.getKey(), 64);
            RarityRules r = entry.getValue();
            buf.writeDouble(r.extractionBasePercent());
            buf.writeInt(r.soulPoints());
            buf.writeLong(r.bindPrice());
            buf.writeLong(r.unbindPrice());
        }
        buf.writeDouble(extractionPerTierPercent);
        buf.writeDouble(extractionCapPercent);
        buf.writeDouble(unbindFailurePercent);
        // Only the first MAX_RECEPTACLES levels are sent; for example, a list of 10 gates sends 8,
        // keeping the count within what the decoder accepts.
        int receptacleCount = Math.min(receptacleLevels.size(), MAX_RECEPTACLES);
        buf.writeInt(receptacleCount);
        for (int i = 0; i < receptacleCount; i++) {
            buf.writeInt(receptacleLevels.get(i));
        }
        buf.writeInt(speciesStats.size());
        for (Map.Entry<String, String> entry : speciesStats.entrySet()) {
            buf.m_130072_(entry.getKey(), 64);
            buf.m_130072_(entry.getValue(), 128);
        }
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        // Assignment runs on the main thread and replaces any earlier snapshot as a whole. There
        // is no dist check, because only a static field is set.
        ctx.get().enqueueWork(() -> clientRules = this);
        ctx.get().setPacketHandled(true);
    }

    // ---- Client-side cache ----

    private static volatile PacketServerToClientSyncPetSoulRules clientRules = null;

    /** Whether the server snapshot has arrived this session. */
    public static boolean isReceived() {
        return clientRules != null;
    }

    public static RarityRules rarityRules(PetTooltipStyle.Rarity rarity) {
        // The volatile field is read once into a local, so the null check and the lookup see the
        // same snapshot even if a new packet replaces it. The other getters use the same pattern.
        PacketServerToClientSyncPetSoulRules rules = clientRules;
        // Returns null when no snapshot has arrived, when rarity is null, or when the synced map
        // has no entry for that rarity name.
        if (rules == null || rarity == null) return null;
        return rules.rarities.get(rarity.name());
    }

    /** Synced extraction odds (%), or -1 when unknown. */
    public static double extractionPercent(PetTooltipStyle.Rarity rarity, int cardTier) {
        PacketServerToClientSyncPetSoulRules rules = clientRules;
        RarityRules r = rarityRules(rarity);
        // -1 marks unknown odds, as opposed to a real 0% chance.
        if (rules == null || r == null) return -1.0D;
        return PetSoulConfigLoader.computeExtractionPercent(
                r.extractionBasePercent(), rules.extractionPerTierPercent,
                rules.extractionCapPercent, cardTier);
    }

    public static double unbindFailurePercent() {
        PacketServerToClientSyncPetSoulRules rules = clientRules;
        // Returns -1 until a snapshot exists, so callers can tell that the value is missing rather
        // than zero.
        return rules == null ? -1.0D : rules.unbindFailurePercent;
    }

    /** Synced receptacle notoriety gates in index order, or empty when unknown. */
    public static List<Integer> receptacleLevels() {
        PacketServerToClientSyncPetSoulRules rules = clientRules;
        // Before a snapshot arrives an empty list is returned. isReceptacleOpen then passes that
        // empty list to PetSoulConfigLoader, which decides the result.
        return rules == null ? List.of() : rules.receptacleLevels;
    }

    /** Whether soul-bound gear receptacle {@code receptacle} is open at {@code notorietyLevel}. */
    public static boolean isReceptacleOpen(int receptacle, int notorietyLevel) {
        return PetSoulConfigLoader.isReceptacleOpen(
                receptacleLevels(), receptacle, notorietyLevel);
    }

    /** Whether receptacle {@code receptacle} is open at the local player's notoriety level. */
    public static boolean isReceptacleOpenForMe(int receptacle) {
        return isReceptacleOpen(receptacle, clientNotorietyLevel());
    }

    /** Notoriety level of the local player, safely bridged to the optional Leveling addon (0 when absent). */
    public static int clientNotorietyLevel() {
        // When the Leveling addon is absent, the method returns 0 before the compat class is
        // reached.
        if (!ModList.get().isLoaded("aylelrpgleveling")) return 0;
        // Catching Throwable also covers linkage errors from the compat bridge, so any failure
        // there gives level 0 instead of propagating.
        try {
            return LevelingPetMasterNotorietyCompat.clientLevel();
        } catch (Throwable ignored) {
            return 0;
        }
    }

    /**
     * The synced add-on stat split for a species at the given rarity, reproducing the
     * server's split, or {@code null} when unknown.
     */
    public static Map<PetStatType, Integer> speciesBonuses(String speciesId,
                                                           PetTooltipStyle.Rarity rarity) {
        PacketServerToClientSyncPetSoulRules rules = clientRules;
        if (rules == null || speciesId == null) return null;
        RarityRules r = rarityRules(rarity);
        if (r == null) return null;
        String encoded = rules.speciesStats.get(speciesId);
        // A species with no synced entry falls back to VITALITE alone, so it still gets a split
        // rather than null.
        List<PetStatType> stats = encoded == null
                ? List.of(PetStatType.VITALITE)
                : PetSoulConfigLoader.decodeStats(encoded);
        // An encoded string that decodes to no stats yields null, so points are never split over
        // an empty list.
        if (stats.isEmpty()) return null;
        // Divides the rarity's soulPoints across the decoded stats using the split helper.
        return PetSoulConfigLoader.splitPoints(stats, r.soulPoints());
    }
}
