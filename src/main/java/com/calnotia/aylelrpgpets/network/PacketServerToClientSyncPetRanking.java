/*
 * Carries one page of the pet ranking from server to client. The server side builds it from a
 * PetRankingData page. encode writes the view key, the key list, the entries and the three paging
 * ints in a fixed order, and the buffer constructor reads them back in that same order. handle
 * passes the decoded values to PetRankingClientApplier on the client's main thread. Null board
 * keys become an empty string or an empty list, so encode can write sizes and strings without null
 * checks.
 */
package com.calnotia.aylelrpgpets.network;

import com.calnotia.aylelrpgpets.client.PetRankingClientApplier;
import com.calnotia.aylelrpgpets.data.PetRankingData;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * One page of the pet ranking, sent by the server. It carries the current board key,
 * the keys of the available boards, the entries of the page and the paging totals.
 */
public class PacketServerToClientSyncPetRanking {

    private final String viewKey;
    private final List<String> viewKeys;
    private final List<PetRankingData.PetRankingEntry> entries;
    private final int page;
    private final int totalPages;
    private final int totalEntries;

    public PacketServerToClientSyncPetRanking(String viewKey, List<String> viewKeys,
                                              PetRankingData.PetRankingPage result) {
        // Normalising nulls here lets encode call viewKeys.size() and write viewKey
        // unconditionally; a null list would otherwise fail at encode time.
        this.viewKey = viewKey == null ? "" : viewKey;
        this.viewKeys = viewKeys == null ? List.of() : viewKeys;
        this.entries = result.entries();
        this.page = result.page();
        this.totalPages = result.totalPages();
        this.totalEntries = result.totalEntries();
    }

    /**
     * The decoder must read fields exactly as encode writes them: view key, key count and keys,
     * entry count and entries, then page, totalPages, totalEntries. A mismatch shifts every later
     * read.
     */
    public PacketServerToClientSyncPetRanking(FriendlyByteBuf buf) {
        this.viewKey = buf.m_130136_(64);

        int vk = buf.readInt();
        // A count outside 0..64 is replaced by 0, so no keys are read and the list allocation
        // stays bounded; for example, -1 or 1000 both give an empty key list.
        if (vk < 0 || vk > 64) vk = 0;
        List<String> keys = new ArrayList<>(vk);
        for (int i = 0; i < vk; i++) {
            keys.add(buf.m_130136_(64));
        }
        this.viewKeys = keys;

        int n = buf.readInt();
        // The same guard for entries with a limit of 128, so a page is expected to hold at most
        // 128 entries.
        if (n < 0 || n > 128) n = 0;
        List<PetRankingData.PetRankingEntry> read = new ArrayList<>(n);
        for (int i = 0; i < n; i++) {
            // Java evaluates constructor arguments left to right, so the reads happen as
            // customName, speciesId, level, tier, rank, masterName, which is the order encode
            // writes them.
            read.add(new PetRankingData.PetRankingEntry(
                    buf.m_130136_(64),
                    buf.m_130136_(64),
                    buf.readInt(),
                    buf.readInt(),
                    buf.readInt(),
                    buf.m_130136_(64)));
        }
        this.entries = read;

        this.page = buf.readInt();
        this.totalPages = buf.readInt();
        this.totalEntries = buf.readInt();
    }

    /**
     * Counts are written as they are; the reader only accepts up to 64 view keys and 128 entries,
     * so a page built on the server should stay within those sizes.
     */
    public void encode(FriendlyByteBuf buf) {
        buf.m_130072_(viewKey, 64);

        buf.writeInt(viewKeys.size());
        for (String key : viewKeys) {
            buf.m_130072_(key, 64);
        }

        buf.writeInt(entries.size());
        for (PetRankingData.PetRankingEntry e : entries) {
            buf.m_130072_(e.customName(), 64);
            buf.m_130072_(e.speciesId(), 64);
            buf.writeInt(e.level());
            buf.writeInt(e.tier());
            buf.writeInt(e.rank());
            buf.m_130072_(e.masterName(), 64);
        }

        buf.writeInt(page);
        buf.writeInt(totalPages);
        buf.writeInt(totalEntries);
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        // enqueueWork moves the work to the main thread, and DistExecutor runs the inner lambda
        // only on the client distribution, so PetRankingClientApplier is never touched on a
        // dedicated server. The nested lambda shape is what unsafeRunWhenOn's Supplier<Runnable>
        // parameter requires.
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> PetRankingClientApplier.apply(
                        viewKey, viewKeys, entries, page, totalPages, totalEntries)));
        ctx.get().setPacketHandled(true);
    }
}
