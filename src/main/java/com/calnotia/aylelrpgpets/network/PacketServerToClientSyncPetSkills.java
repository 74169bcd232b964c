/*
 * Ships every skill card's per-level pet-skill table from the server to the client. On the server,
 * build() snapshots the config loader's values into entries, and encode writes them. On the
 * client, the buffer constructor reads them back in the same field order, clamping every declared
 * count. handle then queues the client-only hand-off to PetSkillClientApplier on the main thread.
 * encode and the buffer constructor must stay in lockstep: any added, removed or reordered field
 * must change in both.
 */
package com.calnotia.aylelrpgpets.network;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * S→C: ships the pet-skill table of every skill card to the client.
 *
 * <p>Wire format: an int entry count, then per entry a {@code cardId}, the
 * {@code skillId}, a {@code usesMana} flag, an int level count (indexable
 * {@code 0..maxLevel}), and for each level the {@code hpPercent}, the
 * {@code drainPerSecond} and a counted map of derived percentage bonuses
 * (empty on levels that grant none).
 */
public class PacketServerToClientSyncPetSkills {

    /** Defensive cap against a hostile/corrupt declared count. */
    private static final int MAX_ENTRIES = 256;
    /** Defensive cap on the per-skill level count. */
    private static final int MAX_LEVELS = 32;
    /** Defensive cap on a level's derived-bonus map size. */
    private static final int MAX_DERIVED_PER_LEVEL = 32;

    /** The S→C record: one skill's per-level reserve/drain/derived data. */
    public static final class Entry {
        public final String cardId;
        public final String skillId;
        public final boolean usesMana;
        /** Indexed by level; [0] unused. */
        public final float[] hpPercent;
        /** Indexed by level; [0] unused. */
        public final float[] drainPerSecond;
        /** Indexed by level; {@code Map.of()} for levels granting no derived
         *  bonuses; [0] unused. */
        public final java.util.Map<String, Double>[] derivedPercent;

        /**
         * Keeps the given arrays as they are, without copying them, so the caller must not mutate
         * them afterwards.
         */
        public Entry(String cardId, String skillId, boolean usesMana,
                     float[] hpPercent, float[] drainPerSecond,
                     java.util.Map<String, Double>[] derivedPercent) {
            this.cardId = cardId;
            this.skillId = skillId;
            this.usesMana = usesMana;
            this.hpPercent = hpPercent;
            this.drainPerSecond = drainPerSecond;
            this.derivedPercent = derivedPercent;
        }
    }

    /**
     * getEntries returns this same list, so the client applier sees exactly what was built or
     * decoded.
     */
    private final List<Entry> entries;

    private PacketServerToClientSyncPetSkills(List<Entry> entries) {
        this.entries = entries;
    }

    /**
     * Snapshot build on the server of every skill card's per-level table.
     */
    public static PacketServerToClientSyncPetSkills build() {
        List<Entry> built = new ArrayList<>();
        // The level count is fixed here rather than read from config. Each array therefore has
        // length 4, with index 0 as padding and levels 1 to 3 filled in.
        int maxLevel = 3;
        for (String cardId : com.calnotia.aylelrpgpets.config.PetSkillConfigLoader.getSkillCardIds()) {
            float[] hp = new float[maxLevel + 1];
            float[] drain = new float[maxLevel + 1];
            @SuppressWarnings("unchecked")
            java.util.Map<String, Double>[] derived = new java.util.Map[maxLevel + 1];
            // Slot 0 gets an empty map so the derived array holds no null, matching the decoder.
            derived[0] = java.util.Map.of();
            for (int level = 1; level <= maxLevel; level++) {
                hp[level] = com.calnotia.aylelrpgpets.config.PetSkillConfigLoader
                        .getHpPercent(cardId, level);
                drain[level] = com.calnotia.aylelrpgpets.config.PetSkillConfigLoader
                        .getDrainPerSecond(cardId, level);
                derived[level] = com.calnotia.aylelrpgpets.config.PetSkillConfigLoader
                        .getDerivedPercent(cardId, level);
            }
            built.add(new Entry(cardId,
                    com.calnotia.aylelrpgpets.config.PetSkillConfigLoader.getSkillId(cardId),
                    com.calnotia.aylelrpgpets.config.PetSkillConfigLoader.usesMana(cardId),
                    hp, drain, derived));
        }
        return new PacketServerToClientSyncPetSkills(built);
    }

    public PacketServerToClientSyncPetSkills(FriendlyByteBuf buf) {
        // A negative count becomes 0 and a large one stops at the cap. For example, -5 reads no
        // entries, and 1000 reads only 256.
        int count = Math.min(Math.max(0, buf.readInt()), MAX_ENTRIES);
        List<Entry> read = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            String cardId = buf.m_130277_();
            String skillId = buf.m_130277_();
            boolean usesMana = buf.readBoolean();
            // Arrays get levels + 1 slots so they can be indexed by level directly. A declared 3
            // gives length 4, and a declared 0 gives length 1 with no levels read.
            int levels = Math.min(Math.max(0, buf.readInt()), MAX_LEVELS);
            float[] hp = new float[levels + 1];
            float[] drain = new float[levels + 1];
            @SuppressWarnings("unchecked")
            java.util.Map<String, Double>[] derived = new java.util.Map[levels + 1];
            derived[0] = java.util.Map.of();
            for (int level = 1; level <= levels; level++) {
                hp[level] = buf.readFloat();
                drain[level] = buf.readFloat();
                derived[level] = readDerived(buf);
            }
            read.add(new Entry(cardId, skillId, usesMana, hp, drain, derived));
        }
        this.entries = read;
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeInt(entries.size());
        for (Entry entry : entries) {
            buf.m_130070_(entry.cardId);
            buf.m_130070_(entry.skillId);
            buf.writeBoolean(entry.usesMana);
            // The level count comes from hpPercent alone, so drainPerSecond and derivedPercent
            // must be at least as long. Otherwise the loop throws an index exception.
            int levels = entry.hpPercent.length - 1;
            buf.writeInt(levels);
            for (int level = 1; level <= levels; level++) {
                buf.writeFloat(entry.hpPercent[level]);
                buf.writeFloat(entry.drainPerSecond[level]);
                writeDerived(buf, entry.derivedPercent[level]);
            }
        }
    }

    private static void writeDerived(FriendlyByteBuf buf,
                                     java.util.Map<String, Double> derived) {
        // A null or empty map is sent as a zero count, which readDerived turns back into Map.of().
        if (derived == null || derived.isEmpty()) {
            buf.writeInt(0);
            return;
        }
        // At most 32 bonuses are written. When a map holds more, its iteration order decides which
        // ones are sent.
        int size = Math.min(derived.size(), MAX_DERIVED_PER_LEVEL);
        buf.writeInt(size);
        int written = 0;
        for (var bonus : derived.entrySet()) {
            if (written >= size) {
                break;
            }
            buf.m_130070_(bonus.getKey());
            // A null bonus value goes over the wire as 0.0, so the reader never sees a null.
            buf.writeDouble(bonus.getValue() == null ? 0.0 : bonus.getValue());
            written++;
        }
    }

    private static java.util.Map<String, Double> readDerived(FriendlyByteBuf buf) {
        // Clamped like the other counts. If a key repeats, put overwrites it, so the map can end
        // up smaller than the declared size.
        int size = Math.min(Math.max(0, buf.readInt()), MAX_DERIVED_PER_LEVEL);
        if (size == 0) {
            return java.util.Map.of();
        }
        java.util.Map<String, Double> read = new java.util.HashMap<>();
        for (int i = 0; i < size; i++) {
            read.put(buf.m_130277_(), buf.readDouble());
        }
        return read;
    }

    public List<Entry> getEntries() {
        return entries;
    }

    /**
     * enqueueWork defers the apply to the main thread, and DistExecutor runs it only on the
     * client. A dedicated server therefore never loads the applier or the client cache it uses.
     * The packet is marked handled right away, before the queued work runs.
     */
    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> PetSkillClientApplier.apply(this)));
        ctx.get().setPacketHandled(true);
    }
}
