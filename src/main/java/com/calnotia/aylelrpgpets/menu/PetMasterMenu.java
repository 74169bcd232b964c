/*
 * Carries the Pet Master screen's data to the client. The server builds the menu from plain
 * values, and the client constructor decodes the same data from the open buffer in a fixed order:
 * NPC name, position, UUID, currency key, care entries, rename cost, the fusion failure table and
 * two milestone numbers. The server-side constructor never fills the fusion table or the
 * milestones, so they keep their defaults there. The menu adds no slots, and its getters and
 * getFusionFailureChance expose the decoded values to the screen.
 */
package com.calnotia.aylelrpgpets.menu;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;

/**
 * Container for the Pet Master GUI. State (NPC identity, card list, service costs, fusion odds,
 * milestones) is streamed to the client at open time via buffer fields.
 */
public class PetMasterMenu extends AbstractContainerMenu {

    private final String npcName;
    private final BlockPos npcPos;
    private final UUID npcUuid;
    private List<CareEntry> careEntries;
    private final String currencyKey;
    private final long renameCost;

    public static final int FUSION_TIERS = 20;

    /**
     * On the wire an entry is its source id (at most 128 chars), slot, price and dead flag; read
     * must consume the fields in the same order that write emits them.
     */
    public record CareEntry(String sourceId, int inventorySlot, long price, boolean dead) {
        public static final int MAX_SOURCE_ID_LENGTH = 128;

        public void write(FriendlyByteBuf buf) {
            buf.m_130072_(sourceId, MAX_SOURCE_ID_LENGTH);
            buf.writeInt(inventorySlot);
            buf.writeLong(price);
            buf.writeBoolean(dead);
        }

        public static CareEntry read(FriendlyByteBuf buf) {
            return new CareEntry(buf.m_130136_(MAX_SOURCE_ID_LENGTH), buf.readInt(), buf.readLong(), buf.readBoolean());
        }
    }

    /**
     * Starts as an empty map, so on a menu built by the server every lookup returns -1 and fusion
     * counts as unavailable.
     */
    private Map<String, float[]> fusionFailureTable = Map.of();

    public PetMasterMenu(int containerId, Inventory playerInventory, FriendlyByteBuf buf) {
        super(ModPetMenus.PET_MASTER_MENU.get(), containerId);
        this.npcName = buf.m_130136_(64);
        this.npcPos = buf.m_130135_();
        this.npcUuid = buf.m_130259_();
        this.currencyKey = buf.m_130136_(128);
        int size = buf.readInt();
        // A count outside 0..64 is treated as zero and no entries are read; 64 is the same cap
        // that build applies on the server.
        if (size < 0 || size > 64) size = 0;
        List<CareEntry> read = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            read.add(CareEntry.read(buf));
        }
        this.careEntries = read;
        this.renameCost = buf.readLong();
        int rarityCount = buf.readInt();
        // Each rarity carries exactly FUSION_TIERS floats after its name; a count outside 0..32 is
        // treated as zero.
        if (rarityCount < 0 || rarityCount > 32) rarityCount = 0;
        Map<String, float[]> table = new HashMap<>(rarityCount);
        for (int i = 0; i < rarityCount; i++) {
            String rarityName = buf.m_130136_(64);
            float[] tiers = new float[FUSION_TIERS];
            for (int t = 0; t < FUSION_TIERS; t++) tiers[t] = buf.readFloat();
            table.put(rarityName, tiers);
        }
        this.fusionFailureTable = table;
        this.greetingMilestone = buf.m_130242_();
        this.unlockedMilestone = buf.m_130242_();
    }

    public PetMasterMenu(int containerId, Inventory playerInventory,
                          String npcName, BlockPos npcPos, UUID npcUuid,
                          List<CareEntry> careEntries, String currencyKey, long renameCost) {
        super(ModPetMenus.PET_MASTER_MENU.get(), containerId);
        this.npcName = npcName;
        this.npcPos = npcPos;
        this.npcUuid = npcUuid;
        this.careEntries = careEntries == null ? List.of() : careEntries;
        this.currencyKey = currencyKey == null ? "" : currencyKey;
        this.renameCost = renameCost;
    }

    /**
     * These initializers run before each constructor body even though they are declared after the
     * constructors, so the values that the buffer constructor reads are not reset to 0.
     */
    private int greetingMilestone = 0;
    private int unlockedMilestone = 0;
    public int getGreetingMilestone() { return greetingMilestone; }
    public int getUnlockedMilestone() { return unlockedMilestone; }

    public String getNpcName() { return npcName; }
    public BlockPos getNpcPos() { return npcPos; }
    public UUID getNpcUuid() { return npcUuid; }
    public List<CareEntry> getCareEntries() { return careEntries; }
    /** Replaces the care entries; {@code null} becomes an empty list. */
    public void setCareEntries(List<CareEntry> entries) {
        this.careEntries = entries == null ? List.of() : entries;
    }
    public String getCurrencyKey() { return currencyKey; }
    public long getRenameCost() { return renameCost; }
    /**
     * Returns the failure chance for fusing a pet of the given rarity into the given tier
     * (clamped to 1–20). Returns −1 if the rarity is null or not in the table.
     */
    public double getFusionFailureChance(String rarityName, int tier) {
        if (rarityName == null) return -1.0D;
        float[] tiers = fusionFailureTable.get(rarityName);
        if (tiers == null || tiers.length == 0) return -1.0D;
        // The tier is clamped before indexing: tier 0 or below reads index 0, tier 25 reads index
        // 19, and tier 5 reads index 4.
        int idx = Math.max(1, Math.min(tier, FUSION_TIERS)) - 1;
        return tiers[idx];
    }

    /** True if the server shipped a fusion failure table. */
    public boolean isFusionAvailable() { return !fusionFailureTable.isEmpty(); }

    /**
     * Uses the same test as isFusionAvailable, taking a non-empty fusion table to mean the
     * leveling mod is present.
     */
    public boolean isLevelingPresent() { return !fusionFailureTable.isEmpty(); }

    /**
     * Always true, so this check never closes the menu.
     */
    @Override
    public boolean m_6875_(Player player) {
        return true;
    }

    /**
     * Returns the empty stack, so shift-clicking moves nothing.
     */
    @Override
    public ItemStack m_7648_(Player player, int index) {
        return ItemStack.f_41583_;
    }
}
