package com.calnotia.aylelrpgpets.compat.leveling;

import com.calnotia.aylelrpgleveling.api.CalnotiaRPGAPI;
import com.calnotia.aylelrpgleveling.api.IPlayerItemSource;
import com.calnotia.aylelrpgleveling.api.PlayerItemSourceSnapshotEntry;
import com.calnotia.aylelrpgleveling.api.client.PlayerItemSourceSnapshotClientCache;
import com.calnotia.aylelrpgpets.item.PetCardItem;
import com.calnotia.aylelrpgpets.item.PetSoulItem;
import com.calnotia.aylelrpgpets.menu.PetCareListBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

/**
 * Bridge to the leveling mod's player item sources via {@link CalnotiaRPGAPI}:
 * the pet-card and pet-gear filters, their snapshots and a live card-reserves
 * view over the player's open sources.
 */
public final class LevelingPetCardSourcesCompat {

    /** Filter id for pet cards and souls. */
    public static final String FILTER_ID = "aylelrpgpets:pet_cards";
    /** Filter id for gear (any non-empty, non-card stack). */
    public static final String GEAR_FILTER_ID = "aylelrpgpets:pet_gear";

    private LevelingPetCardSourcesCompat() {}

    /** Registers this mod's item-source filters with the leveling API. */
    public static void registerFilter() {
        // These ids are what the snapshot calls below pass to choose which stacks are collected.
        CalnotiaRPGAPI.registerPlayerItemSourceFilter(FILTER_ID,
                stack -> stack.m_41720_() instanceof PetCardItem || stack.m_41720_() instanceof PetSoulItem);
        // Only PetCardItem is excluded, so PetSoulItem stacks pass the gear filter.
        CalnotiaRPGAPI.registerPlayerItemSourceFilter(GEAR_FILTER_ID,
                stack -> !stack.m_41619_() && !(stack.m_41720_() instanceof PetCardItem));
    }

    /**
     * Takes one gear piece at {@code slot} of the source {@code sourceId} if it
     * still exists and {@code fits}; empty otherwise, and always empty for the
     * player inventory.
     */
    public static ItemStack takeOneGearPiece(ServerPlayer player, String sourceId, int slot,
                                             Predicate<ItemStack> fits) {
        // The player inventory is refused by its source id, so gear is only ever taken from other
        // sources.
        if (sourceId == null || slot < 0 || "aylelrpgleveling:inventory".equals(sourceId)) {
            return ItemStack.f_41583_;
        }
        IPlayerItemSource source = CalnotiaRPGAPI.findPlayerItemSource(player, sourceId, true);
        // The slot is bounded against the source before it is read. An occupied slot must still
        // pass fits, because its contents may have changed since it was listed.
        if (source == null || slot >= source.getSlotCount()) return ItemStack.f_41583_;
        ItemStack inSlot = source.getItem(slot);
        if (inSlot.m_41619_() || !fits.test(inSlot)) return ItemStack.f_41583_;
        // Removes a single item, and the rest of the stack stays in the source.
        return source.removeItem(slot, 1);
    }

    /**
     * The pet cards held in the player's item sources as
     * {@link PetCareListBuilder.StoredCard}s, identified by (sourceId, slot).
     * Cards in the player inventory are excluded.
     */
    public static List<PetCareListBuilder.StoredCard> collectStoredCards(ServerPlayer player) {
        List<PetCareListBuilder.StoredCard> out = new ArrayList<>();
        // This predicate accepts PetCardItem only, so souls are left out even though FILTER_ID
        // matches them.
        for (PlayerItemSourceSnapshotEntry e : CalnotiaRPGAPI.collectPlayerItemSourceSnapshot(player,
                stack -> stack.m_41720_() instanceof PetCardItem)) {
            if (e.isInInventory()) continue;
            out.add(new PetCareListBuilder.StoredCard(e.sourceId(), e.sourceLabel(), e.slot(), e.stack()));
        }
        return out;
    }

    /**
     * A live-backed {@link PetCareListBuilder.CardReserves} view of every source
     * the player has open, resolving items by source id and slot.
     */
    public static PetCareListBuilder.CardReserves openReserves(ServerPlayer player) {
        // The source list is captured once here, so sources opened after this call are not seen by
        // the returned view.
        List<IPlayerItemSource> sources = CalnotiaRPGAPI.getPlayerItemSources(player, true);
        return new PetCareListBuilder.CardReserves() {
            // A linear scan by id, where the first source with a matching id wins.
            private IPlayerItemSource find(String sourceId) {
                for (IPlayerItemSource source : sources) {
                    if (source.getId().equals(sourceId)) return source;
                }
                return null;
            }
            @Override public ItemStack get(String s, int i) {
                IPlayerItemSource source = find(s);
                // Unknown source ids read as the empty stack. set returns false both for unknown
                // ids and when the source refuses the write.
                return source == null ? ItemStack.f_41583_ : source.getItem(i);
            }
            @Override public boolean set(String s, int i, ItemStack stack) {
                IPlayerItemSource source = find(s);
                return source != null && source.setItem(i, stack);
            }
            @Override public ItemStack removeOne(String s, int i) {
                IPlayerItemSource source = find(s);
                return source == null ? ItemStack.f_41583_ : source.removeItem(i, 1);
            }
        };
    }

    /** Sends the player's pet-card snapshot to their client. */
    public static void sendSnapshot(ServerPlayer player) {
        CalnotiaRPGAPI.sendPlayerItemSourceSnapshot(player, FILTER_ID);
    }

    /** Client: requests a gear-filter snapshot. */
    public static void requestGearSnapshot() {
        PlayerItemSourceSnapshotClientCache.request(GEAR_FILTER_ID);
    }

    /** Client: current gear-snapshot revision (bump → rebuild the catalog). */
    public static int gearSnapshotRevision() {
        // Callers compare this against the last value they saw to decide whether to rebuild.
        return PlayerItemSourceSnapshotClientCache.getRevision(GEAR_FILTER_ID);
    }

    /** Client: gear from the cached gear snapshot, excluding the player inventory. */
    public static List<PetCareListBuilder.StoredCard> storedGearOnClient() {
        List<PetCareListBuilder.StoredCard> out = new ArrayList<>();
        for (PlayerItemSourceSnapshotEntry e : PlayerItemSourceSnapshotClientCache.getEntries(GEAR_FILTER_ID)) {
            if (e.isInInventory()) continue;
            out.add(new PetCareListBuilder.StoredCard(e.sourceId(), e.sourceLabel(), e.slot(), e.stack()));
        }
        return out;
    }

    /** Client: requests a pet-card snapshot. */
    public static void requestSnapshot() {
        PlayerItemSourceSnapshotClientCache.request(FILTER_ID);
    }

    /** Client: current snapshot revision (bump → rebuild the card list). */
    public static int snapshotRevision() {
        return PlayerItemSourceSnapshotClientCache.getRevision(FILTER_ID);
    }

    /** Client: true while a snapshot request is in flight. */
    public static boolean isWaitingForSnapshot() {
        return PlayerItemSourceSnapshotClientCache.isWaiting(FILTER_ID);
    }

    /**
     * Client: pet cards from the cached snapshot as
     * {@link PetCareListBuilder.StoredCard}s, excluding the player inventory.
     */
    public static List<PetCareListBuilder.StoredCard> storedCardsOnClient() {
        return storedOnClient(false);
    }

    /** Client: pet souls from the same snapshot as {@link #storedCardsOnClient}. */
    public static List<PetCareListBuilder.StoredCard> storedSoulsOnClient() {
        return storedOnClient(true);
    }

    private static List<PetCareListBuilder.StoredCard> storedOnClient(boolean souls) {
        List<PetCareListBuilder.StoredCard> out = new ArrayList<>();
        // Cards and souls share the FILTER_ID snapshot. The souls flag keeps exactly one of the
        // two item classes, so each entry lands in at most one list.
        for (PlayerItemSourceSnapshotEntry e : PlayerItemSourceSnapshotClientCache.getEntries(FILTER_ID)) {
            if (e.isInInventory()) continue;
            boolean isSoul = e.stack().m_41720_() instanceof PetSoulItem;
            boolean isCard = e.stack().m_41720_() instanceof PetCardItem;
            if (souls ? !isSoul : !isCard) continue;
            out.add(new PetCareListBuilder.StoredCard(e.sourceId(), e.sourceLabel(), e.slot(), e.stack()));
        }
        return out;
    }
}
