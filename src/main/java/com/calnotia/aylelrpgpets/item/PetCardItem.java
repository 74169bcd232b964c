/*
 * Defines the abstract base for pet card items, which keep a pet's persistent state in the stack's
 * NBT under petCard* keys: card level, serial, AI mode, death flag, resource ratios, nickname,
 * previous owner, kills, pet XP, spent stat points, six gear slots and seven soul slots. Nearly
 * all members are static getter/setter pairs. Getters fall back to a default when the data is
 * absent, and most setters do nothing unless the stack holds a PetCardItem. Gear and souls are
 * read into fixed-size arrays and written back as whole lists, so a single-slot edit is a
 * read-modify-write. Subclasses supply only the card id, which links the item to its IPetCard
 * definition in PetCardRegistry; the display name and tooltip are built from that definition plus
 * the stack data.
 */
package com.calnotia.aylelrpgpets.item;

import com.calnotia.aylelrpgpets.api.card.IPetCard;
import com.calnotia.aylelrpgpets.api.entity.PetAiMode;
import com.calnotia.aylelrpgpets.api.style.PetTooltipStyle;
import com.calnotia.aylelrpgpets.api.type.PetStatType;
import com.calnotia.aylelrpgpets.card.PetCardRegistry;
import com.calnotia.aylelrpgpets.data.PetCardSerialCounterData;
import com.calnotia.aylelrpgpets.stats.PetDerivedStatsProvider;
import com.calnotia.aylelrpgpets.stats.PetHealthProvider;

import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

public abstract class PetCardItem extends Item implements PetTooltipStyle.RarityStyledItem {

    /**
     * These keys are written into the stack's root tag, so renaming one leaves the data already
     * saved on existing cards unreadable.
     */
    public static final String NBT_CARD_LEVEL  = "petCardLevel";
    public static final String NBT_SERIAL      = "petCardSerial";
    public static final String NBT_DATA_VERSION = "petCardDataVersion";
    public static final String NBT_AI_MODE     = "petCardAiMode";
    public static final String NBT_DEAD        = "petCardDead";
    public static final String NBT_HEALTH_RATIO = "petCardHealthRatio";
    public static final String NBT_MANA_RATIO = "petCardManaRatio";
    public static final String NBT_ENDURANCE_RATIO = "petCardEnduranceRatio";
    public static final String NBT_SKILL_ACTIVE = "petSkillActive";

    // Apelido dado ao pet pelo jogador.
    public static final String NBT_NAME = "petCardName";

    // Contadores de kills agregados ao card.
    public static final String NBT_KILLS        = "petCardKills";
    public static final String NBT_PLAYER_KILLS = "petCardPlayerKills";

    public static final String NBT_XP_LEVEL = "petCardXpLevel";
    public static final String NBT_XP       = "petCardXp";

    // Pontos ja gastos pelo jogador em cada atributo do pet.
    public static final String NBT_SPENT_STATS = "petCardSpentStats";

    // Gear equipado no pet (head/chest/legs/feet/offhand/weapon).
    public static final String NBT_GEAR       = "petCardGear";
    /**
     * Slot indexes are used both as positions in the array from getGear and as the byte "Slot"
     * value stored in each gear entry; valid values are 0 to GEAR_SLOT_COUNT - 1.
     */
    public static final int GEAR_SLOT_HEAD    = 0;
    public static final int GEAR_SLOT_CHEST   = 1;
    public static final int GEAR_SLOT_LEGS    = 2;
    public static final int GEAR_SLOT_FEET    = 3;
    public static final int GEAR_SLOT_OFFHAND = 4;
    public static final int GEAR_SLOT_WEAPON  = 5;
    public static final int GEAR_SLOT_COUNT   = 6;
    /**
     * Per-entry keys inside the gear list, so they sit in each entry and not in the root tag.
     */
    private static final String NBT_GEAR_SLOT = "Slot";
    private static final String NBT_GEAR_ITEM = "Item";

    /**
     * Stamped on new cards by createCard; getCardDataVersion also reports 1 for stacks that lack
     * the key, so older cards read as this version.
     */
    public static final int CARD_DATA_VERSION  = 1;
    /**
     * Cached enum order decides the order of the stat bonus lines in the tooltip.
     */
    private static final PetStatType[] STAT_ORDER = PetStatType.values();

    public PetCardItem() {
        super(new Item.Properties().m_41487_(1));
    }

    public abstract String getCardId();

    /**
     * The level is stored as given; raising values below 1 to 1 happens only in setCardLevel, and
     * getCardLevel reads the raw value back.
     */
    public ItemStack createCard(int level) {
        ItemStack stack = new ItemStack(this);
        CompoundTag nbt = stack.m_41784_();
        nbt.m_128405_(NBT_CARD_LEVEL, level);
        nbt.m_128405_(NBT_DATA_VERSION, CARD_DATA_VERSION);
        return stack;
    }

    /** Atribui um serial ao card se ainda nao tiver; consome o proximo valor do contador. */
    public static void assignSerial(ItemStack stack, ServerLevel serverLevel) {
        if (!(stack.m_41720_() instanceof PetCardItem petCard)) return;
        // A serial is assigned once: a stack that already has a positive serial keeps it, so
        // calling this again is harmless.
        if (getSerial(stack) > 0) return;

        if (serverLevel.m_7654_() == null) return;

        // Serials are counted per card id, so two different card types can each have a serial 1.
        int serial = PetCardSerialCounterData.get(serverLevel).nextSerial(petCard.getCardId());
        stack.m_41784_().m_128405_(NBT_SERIAL, serial);
    }

    /**
     * Card level is separate from the pet level below; the tooltip uses it for the "+N" suffix,
     * the maximum pet level and the base stats.
     */
    public static int getCardLevel(ItemStack stack) {
        if (!stack.m_41782_()) return 1;
        if (!stack.m_41783_().m_128441_(NBT_CARD_LEVEL)) return 1;
        return stack.m_41783_().m_128451_(NBT_CARD_LEVEL);
    }

    public static void setCardLevel(ItemStack stack, int level) {
        if (!(stack.m_41720_() instanceof PetCardItem)) return;
        stack.m_41784_().m_128405_(NBT_CARD_LEVEL, Math.max(1, level));
    }

    /**
     * Zero means no serial yet; the tooltip hides the serial line in that case and assignSerial
     * treats it as unassigned.
     */
    public static int getSerial(ItemStack stack) {
        if (!stack.m_41782_()) return 0;
        if (!stack.m_41783_().m_128441_(NBT_SERIAL)) return 0;
        return stack.m_41783_().m_128451_(NBT_SERIAL);
    }

    public static int getCardDataVersion(ItemStack stack) {
        if (!stack.m_41782_()) return 1;
        if (!stack.m_41783_().m_128441_(NBT_DATA_VERSION)) return 1;
        return stack.m_41783_().m_128451_(NBT_DATA_VERSION);
    }

    @Nullable
    public static IPetCard getPetCard(ItemStack stack) {
        // Returns null both for non-card stacks and for card ids that the registry does not
        // resolve.
        if (stack.m_41720_() instanceof PetCardItem petCard) {
            return PetCardRegistry.get(petCard.getCardId());
        }
        return null;
    }

    public static PetAiMode getAiMode(ItemStack stack) {
        if (!stack.m_41782_()) return PetAiMode.DEFAUT;
        if (!stack.m_41783_().m_128441_(NBT_AI_MODE)) return PetAiMode.DEFAUT;
        // Absent data gives DEFAUT; a stored name is handed to PetAiMode.fromSavedName for
        // parsing.
        return PetAiMode.fromSavedName(stack.m_41783_().m_128461_(NBT_AI_MODE));
    }

    public static void setAiMode(ItemStack stack, PetAiMode mode) {
        if (mode == null) return;
        if (!(stack.m_41720_() instanceof PetCardItem)) return;
        stack.m_41784_().m_128359_(NBT_AI_MODE, mode.toSavedName());
    }

    public static boolean isDead(ItemStack stack) {
        if (!stack.m_41782_()) return false;
        if (!stack.m_41783_().m_128441_(NBT_DEAD)) return false;
        return stack.m_41783_().m_128471_(NBT_DEAD);
    }

    public static void setDead(ItemStack stack, boolean dead) {
        if (!(stack.m_41720_() instanceof PetCardItem)) return;
        stack.m_41784_().m_128379_(NBT_DEAD, dead);
    }

    public static float getHealthRatio(ItemStack stack) {
        if (!stack.m_41782_()) return 1.0F;
        if (!stack.m_41783_().m_128441_(NBT_HEALTH_RATIO)) return 1.0F;
        // Missing data means full health (1.0); stored values go through PetHealthProvider.clamp
        // on read as well as on write.
        return PetHealthProvider.clamp(stack.m_41783_().m_128457_(NBT_HEALTH_RATIO));
    }

    public static void setHealthRatio(ItemStack stack, float ratio) {
        if (!(stack.m_41720_() instanceof PetCardItem)) return;
        stack.m_41784_().m_128350_(NBT_HEALTH_RATIO, PetHealthProvider.clamp(ratio));
    }

    /**
     * Shared by mana and endurance, and applied on both read and write, so stored values stay
     * within 0..1.
     */
    private static float clampResourceRatio(float ratio) {
        // Valores nao positivos (ou NaN) viram 0.
        if (!(ratio > 0.0F)) return 0.0F;
        // Worked values: -0.5 gives 0, NaN gives 0 because the comparison is false, 0.4 stays 0.4,
        // and 1.7 gives 1.0.
        return Math.min(ratio, 1.0F);
    }

    /**
     * As with health, a card that never stored mana or endurance reads as full (1.0).
     */
    public static float getManaRatio(ItemStack stack) {
        if (!stack.m_41782_()) return 1.0F;
        if (!stack.m_41783_().m_128441_(NBT_MANA_RATIO)) return 1.0F;
        return clampResourceRatio(stack.m_41783_().m_128457_(NBT_MANA_RATIO));
    }

    public static void setManaRatio(ItemStack stack, float ratio) {
        if (!(stack.m_41720_() instanceof PetCardItem)) return;
        stack.m_41784_().m_128350_(NBT_MANA_RATIO, clampResourceRatio(ratio));
    }

    public static float getEnduranceRatio(ItemStack stack) {
        if (!stack.m_41782_()) return 1.0F;
        if (!stack.m_41783_().m_128441_(NBT_ENDURANCE_RATIO)) return 1.0F;
        return clampResourceRatio(stack.m_41783_().m_128457_(NBT_ENDURANCE_RATIO));
    }

    public static void setEnduranceRatio(ItemStack stack, float ratio) {
        if (!(stack.m_41720_() instanceof PetCardItem)) return;
        stack.m_41784_().m_128350_(NBT_ENDURANCE_RATIO, clampResourceRatio(ratio));
    }

    public static boolean isSkillActive(ItemStack stack) {
        if (!stack.m_41782_()) return false;
        if (!stack.m_41783_().m_128441_(NBT_SKILL_ACTIVE)) return false;
        return stack.m_41783_().m_128471_(NBT_SKILL_ACTIVE);
    }

    public static void setSkillActive(ItemStack stack, boolean active) {
        if (!(stack.m_41720_() instanceof PetCardItem)) return;
        stack.m_41784_().m_128379_(NBT_SKILL_ACTIVE, active);
    }

    // --- Nome ---
    public static String getCustomName(ItemStack stack) {
        // An empty string means "no nickname"; hasCustomName depends on this.
        if (!stack.m_41782_()) return "";
        if (!stack.m_41783_().m_128441_(NBT_NAME)) return "";
        return stack.m_41783_().m_128461_(NBT_NAME);
    }

    // --- Dono anterior ---
    public static final String NBT_LAST_MASTER_UUID = "petCardLastMaster";
    public static final String NBT_LAST_MASTER_NAME = "petCardLastMasterName";

    /**
     * Stores both the UUID and the name, so the name can still be shown without looking up the
     * player.
     */
    public static void setLastMaster(ItemStack stack, Player master) {
        if (stack.m_41619_() || master == null) return;
        CompoundTag nbt = stack.m_41784_();
        nbt.m_128362_(NBT_LAST_MASTER_UUID, master.m_20148_());
        nbt.m_128359_(NBT_LAST_MASTER_NAME, master.m_36316_().getName());
    }

    @Nullable
    public static UUID getLastMasterUuid(ItemStack stack) {
        // Null when no UUID has been stored.
        if (!stack.m_41782_() || !stack.m_41783_().m_128403_(NBT_LAST_MASTER_UUID)) return null;
        return stack.m_41783_().m_128342_(NBT_LAST_MASTER_UUID);
    }

    public static String getLastMasterName(ItemStack stack) {
        if (!stack.m_41782_()) return "";
        // Unlike the other getters there is no key check here; the result comes straight from the
        // tag lookup for NBT_LAST_MASTER_NAME.
        return stack.m_41783_().m_128461_(NBT_LAST_MASTER_NAME);
    }

    public static boolean hasCustomName(ItemStack stack) {
        return !getCustomName(stack).isEmpty();
    }

    /** Define o nome do pet (limpo e truncado). Nome vazio nao altera o card. */
    public static String setCustomName(ItemStack stack, String raw, int maxLength) {
        // Every rejection returns "", so a caller can test the result for emptiness to know
        // whether the name was applied; an existing name is left unchanged in that case.
        if (!(stack.m_41720_() instanceof PetCardItem)) return "";
        if (raw == null) return "";
        // Removes every occurrence of the escaped character before trimming, e.g. a raw "  Rex  "
        // becomes "Rex".
        String normalized = raw.replace("\u00a7", "").trim();
        if (normalized.isEmpty()) return "";
        // A maxLength of 0 or less disables truncation; with 4, "Rex the" is cut to "Rex " and
        // trimmed to "Rex".
        if (maxLength > 0 && normalized.length() > maxLength) {
            normalized = normalized.substring(0, maxLength).trim();
        }
        // Checked again because trimming after truncation can leave nothing, e.g. a cut that keeps
        // only spaces.
        if (normalized.isEmpty()) return "";
        stack.m_41784_().m_128359_(NBT_NAME, normalized);
        return normalized;
    }

    // --- Contadores de kills ---
    public static int getKills(ItemStack stack) {
        if (!stack.m_41782_()) return 0;
        if (!stack.m_41783_().m_128441_(NBT_KILLS)) return 0;
        return stack.m_41783_().m_128451_(NBT_KILLS);
    }

    public static int getPlayerKills(ItemStack stack) {
        if (!stack.m_41782_()) return 0;
        if (!stack.m_41783_().m_128441_(NBT_PLAYER_KILLS)) return 0;
        return stack.m_41783_().m_128451_(NBT_PLAYER_KILLS);
    }

    /** Soma uma kill ao card. {@code victimIsPlayer} tambem soma ao contador de kills de jogador. */
    public static void addKill(ItemStack stack, boolean victimIsPlayer) {
        // Increments are read-modify-write on the tag: kills 4 with a player victim become kills 5
        // and player kills +1.
        if (!(stack.m_41720_() instanceof PetCardItem)) return;
        CompoundTag nbt = stack.m_41784_();
        nbt.m_128405_(NBT_KILLS, getKills(stack) + 1);
        if (victimIsPlayer) {
            nbt.m_128405_(NBT_PLAYER_KILLS, getPlayerKills(stack) + 1);
        }
    }

    // --- XP de pet ---
    public static int getPetLevel(ItemStack stack) {
        // Pet level grows through XP and is shown as the level line, while the card level caps it
        // through card.getMaxPetLevel; stored values below 1 read as 1.
        if (!stack.m_41782_()) return 1;
        if (!stack.m_41783_().m_128441_(NBT_XP_LEVEL)) return 1;
        return Math.max(1, stack.m_41783_().m_128451_(NBT_XP_LEVEL));
    }

    public static void setPetLevel(ItemStack stack, int petLevel) {
        if (!(stack.m_41720_() instanceof PetCardItem)) return;
        stack.m_41784_().m_128405_(NBT_XP_LEVEL, Math.max(1, petLevel));
    }

    public static long getPetXP(ItemStack stack) {
        if (!stack.m_41782_()) return 0L;
        if (!stack.m_41783_().m_128441_(NBT_XP)) return 0L;
        // Negative stored XP reads as 0, matching the clamp in setPetXP.
        return Math.max(0L, stack.m_41783_().m_128454_(NBT_XP));
    }

    public static void setPetXP(ItemStack stack, long xp) {
        if (!(stack.m_41720_() instanceof PetCardItem)) return;
        stack.m_41784_().m_128356_(NBT_XP, Math.max(0L, xp));
    }

    // --- Pontos gastos pelo jogador em cada atributo ---
    public static int getSpentStat(ItemStack stack, PetStatType stat) {
        // Spent points live in a sub-tag keyed by the enum constant's name, so renaming a
        // PetStatType constant orphans its saved points.
        if (stat == null) return 0;
        if (!stack.m_41782_()) return 0;
        CompoundTag spent = stack.m_41783_();
        if (!spent.m_128441_(NBT_SPENT_STATS)) return 0;
        // Negative stored counts read as 0.
        return Math.max(0, spent.m_128469_(NBT_SPENT_STATS).m_128451_(stat.name()));
    }

    public static EnumMap<PetStatType, Integer> getSpentStats(ItemStack stack) {
        EnumMap<PetStatType, Integer> out = new EnumMap<>(PetStatType.class);
        for (PetStatType stat : PetStatType.values()) {
            out.put(stat, getSpentStat(stack, stat));
        }
        return out;
    }

    /**
     * Sums getSpentStat over every stat, so each stat reads the tag again; points spent 3 and 2 on
     * two stats give 5.
     */
    public static int getTotalSpentStats(ItemStack stack) {
        int total = 0;
        for (PetStatType stat : PetStatType.values()) {
            total += getSpentStat(stack, stat);
        }
        return total;
    }

    public static void addSpentStat(ItemStack stack, PetStatType stat, int amount) {
        if (!(stack.m_41720_() instanceof PetCardItem)) return;
        // Only positive amounts are accepted; this method can never lower a spent count.
        if (stat == null || amount <= 0) return;
        CompoundTag root = stack.m_41784_();
        CompoundTag spent = root.m_128469_(NBT_SPENT_STATS);
        // New value is the clamped current value plus amount, e.g. 3 spent plus 2 gives 5.
        spent.m_128405_(stat.name(), getSpentStat(stack, stat) + amount);
        // Putting the sub-tag back keeps it attached to the root even when it was not stored
        // before this call.
        root.m_128365_(NBT_SPENT_STATS, spent);
    }

    // --- Gear equipado no pet (6 slots fixos) ---
    // Tipos NBT: 9 = lista, 10 = compound.
    public static ItemStack[] getGear(ItemStack stack) {
        ItemStack[] out = new ItemStack[GEAR_SLOT_COUNT];
        // Every slot starts as the empty stack, never null, so callers can index the result
        // without null checks.
        Arrays.fill(out, ItemStack.f_41583_);
        if (stack == null || !stack.m_41782_()) return out;
        CompoundTag root = stack.m_41783_();
        // Without a list under NBT_GEAR all six slots stay empty.
        if (!root.m_128425_(NBT_GEAR, 9)) return out;
        ListTag list = root.m_128437_(NBT_GEAR, 10);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.m_128728_(i);
            int slot = entry.m_128445_(NBT_GEAR_SLOT);
            // Out-of-range slots are skipped; if two entries share a slot, the later one wins.
            if (slot < 0 || slot >= GEAR_SLOT_COUNT) continue;
            out[slot] = ItemStack.m_41712_(entry.m_128469_(NBT_GEAR_ITEM));
        }
        return out;
    }

    public static ItemStack getGearPiece(ItemStack stack, int slot) {
        // An invalid slot gives the empty stack instead of throwing.
        if (slot < 0 || slot >= GEAR_SLOT_COUNT) return ItemStack.f_41583_;
        return getGear(stack)[slot];
    }

    /**
     * Counts stored list entries without decoding the items; setGear stores only non-empty pieces,
     * so this matches the equipped count shown as "N / 6" in the tooltip.
     */
    public static int getGearPieceCount(ItemStack stack) {
        if (stack == null || !stack.m_41782_()) return 0;
        CompoundTag root = stack.m_41783_();
        if (!root.m_128425_(NBT_GEAR, 9)) return 0;
        return root.m_128437_(NBT_GEAR, 10).size();
    }

    public static boolean hasGear(ItemStack stack) {
        return getGearPieceCount(stack) > 0;
    }

    public static void setGearPiece(ItemStack stack, int slot, ItemStack piece) {
        if (!(stack.m_41720_() instanceof PetCardItem)) return;
        if (slot < 0 || slot >= GEAR_SLOT_COUNT) return;
        // Read-modify-write: the whole gear list is decoded, one slot replaced, and the whole list
        // rewritten through setGear; a null piece clears the slot.
        ItemStack[] gear = getGear(stack);
        gear[slot] = piece == null ? ItemStack.f_41583_ : piece;
        setGear(stack, gear);
    }

    /** Grava o gear inteiro (array de 6 slots). Itens vazios/null sao omitidos. */
    public static void setGear(ItemStack stack, ItemStack[] gear) {
        if (!(stack.m_41720_() instanceof PetCardItem)) return;
        ListTag list = new ListTag();
        if (gear != null) {
            // Extra array elements past six are ignored, and a shorter array leaves the missing
            // slots unwritten, which clears them.
            for (int slot = 0; slot < GEAR_SLOT_COUNT && slot < gear.length; slot++) {
                ItemStack piece = gear[slot];
                // Empty pieces are not stored, so an emptied slot disappears from the list instead
                // of keeping an empty entry.
                if (piece == null || piece.m_41619_()) continue;
                CompoundTag entry = new CompoundTag();
                entry.m_128344_(NBT_GEAR_SLOT, (byte) slot);
                entry.m_128365_(NBT_GEAR_ITEM, piece.m_41739_(new CompoundTag()));
                list.add(entry);
            }
        }
        CompoundTag root = stack.m_41784_();
        // When nothing is equipped the key is removed, so hasGear returns false rather than seeing
        // an empty list.
        if (list.isEmpty()) root.m_128473_(NBT_GEAR);
        else root.m_128365_(NBT_GEAR, list);
    }

    // --- Almas equipadas no pet (7 slots fixos) ---
    public static final int SOUL_SLOT_COUNT = 7;
    /**
     * Soul entries use the same list-of-compounds layout as gear, with a byte slot; their bonus
     * maps are encoded by PetSoulItem using the three keys below.
     */
    public static final String NBT_SOULS     = "petCardSouls";
    private static final String NBT_SOUL_SLOT     = "Slot";
    private static final String NBT_SOUL_SPECIES  = "Species";
    private static final String NBT_SOUL_STAT     = "Stat";
    private static final String NBT_SOUL_POINTS   = "Points";
    private static final String NBT_SOUL_BONUSES  = "Bonuses";

    /**
     * Alma equipada: slot, especie de origem e o mapa de bonus de stats que infunde
     * ({@link PetStatType} -> pontos). {@link #points()} e a soma dos pontos.
     */
    public record SoulOnCard(int slot, String speciesId, Map<PetStatType, Integer> bonuses, int points) {
        /**
         * Derives points from the bonus map through PetSoulItem.totalPoints, so callers pass only
         * slot, species and bonuses.
         */
        public SoulOnCard(int slot, String speciesId, Map<PetStatType, Integer> bonuses) {
            this(slot, speciesId, bonuses, PetSoulItem.totalPoints(bonuses));
        }

        /**
         * Stats missing from the bonus map count as 0 instead of throwing on unboxing.
         */
        public int pointsFor(PetStatType stat) {
            Integer p = bonuses.get(stat);
            return p == null ? 0 : p;
        }
    }

    /** Le todas as almas equipadas. Slots vazios retornam {@code null}. */
    public static SoulOnCard[] getSouls(ItemStack stack) {
        // Unlike getGear, empty slots are null, not a placeholder.
        SoulOnCard[] out = new SoulOnCard[SOUL_SLOT_COUNT];
        CompoundTag root = stack.m_41783_();
        if (root == null || !root.m_128425_(NBT_SOULS, 9)) return out;
        ListTag list = root.m_128437_(NBT_SOULS, 10);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.m_128728_(i);
            int slot = entry.m_128445_(NBT_SOUL_SLOT);
            if (slot < 0 || slot >= SOUL_SLOT_COUNT) continue;
            Map<PetStatType, Integer> bonuses = PetSoulItem.readBonuses(entry, NBT_SOUL_STAT, NBT_SOUL_POINTS, NBT_SOUL_BONUSES);
            // Entries whose bonuses PetSoulItem.readBonuses cannot read are dropped and the slot
            // stays empty.
            if (bonuses == null) continue;
            out[slot] = new SoulOnCard(slot, entry.m_128461_(NBT_SOUL_SPECIES), bonuses);
        }
        return out;
    }

    public static int getSoulCount(ItemStack stack) {
        CompoundTag root = stack.m_41783_();
        if (root == null || !root.m_128425_(NBT_SOULS, 9)) return 0;
        // Like getGearPieceCount this counts stored entries without decoding them.
        return root.m_128437_(NBT_SOULS, 10).size();
    }

    public static boolean hasSouls(ItemStack stack) {
        return getSoulCount(stack) > 0;
    }

    /** Soma os pontos de bonus que TODAS as almas do card infundem no atributo informado (aditivo). */
    public static int getSoulBonus(ItemStack stack, PetStatType stat) {
        // Adds one stat across every equipped soul; souls giving 3 and 2 points to the same stat
        // yield 5.
        int total = 0;
        for (SoulOnCard soul : getSouls(stack)) {
            if (soul == null) continue;
            total += soul.pointsFor(stat);
        }
        return total;
    }

    public static void setSoul(ItemStack stack, int slot, String speciesId, Map<PetStatType, Integer> bonuses) {
        if (!(stack.m_41720_() instanceof PetCardItem)) return;
        if (slot < 0 || slot >= SOUL_SLOT_COUNT) return;
        // An empty or null bonus map is rejected, so a stored soul always has at least one stat.
        if (bonuses == null || bonuses.isEmpty()) return;
        SoulOnCard[] souls = getSouls(stack);
        // The map is copied into an EnumMap, so later changes to the caller's map do not reach the
        // card's snapshot; any soul already in the slot is replaced.
        souls[slot] = new SoulOnCard(slot, speciesId, new EnumMap<>(bonuses));
        writeSouls(stack, souls);
    }

    /** Remove a alma do slot e retorna o snapshot anterior (null se vazio). */
    @Nullable
    public static SoulOnCard removeSoul(ItemStack stack, int slot) {
        if (!(stack.m_41720_() instanceof PetCardItem)) return null;
        if (slot < 0 || slot >= SOUL_SLOT_COUNT) return null;
        SoulOnCard[] souls = getSouls(stack);
        SoulOnCard removed = souls[slot];
        // Returns null without writing when the slot is already empty, leaving the tag untouched.
        if (removed == null) return null;
        souls[slot] = null;
        writeSouls(stack, souls);
        return removed;
    }

    /**
     * Always rewrites the full soul list from the array, so callers must pass the complete current
     * state, as setSoul and removeSoul do via getSouls.
     */
    private static void writeSouls(ItemStack stack, SoulOnCard[] souls) {
        ListTag list = new ListTag();
        for (SoulOnCard soul : souls) {
            if (soul == null) continue;
            CompoundTag entry = new CompoundTag();
            // Slots are stored as bytes, which is enough for seven slots.
            entry.m_128344_(NBT_SOUL_SLOT, (byte) soul.slot());
            entry.m_128359_(NBT_SOUL_SPECIES, soul.speciesId());
            PetSoulItem.writeBonuses(entry, soul.bonuses(), NBT_SOUL_STAT, NBT_SOUL_POINTS, NBT_SOUL_BONUSES);
            list.add(entry);
        }
        CompoundTag root = stack.m_41784_();
        // No souls means the key is removed, so getSoulCount returns 0 instead of reading an empty
        // list.
        if (list.isEmpty()) {
            root.m_128473_(NBT_SOULS);
        } else {
            root.m_128365_(NBT_SOULS, list);
        }
    }

    @Override
    public PetTooltipStyle.Rarity getRarity() {
        // Unregistered card ids fall back to BASIQUE so rarity styling still works.
        IPetCard card = PetCardRegistry.get(getCardId());
        if (card == null) return PetTooltipStyle.Rarity.BASIQUE;
        return card.getRarity();
    }

    @Override
    public Component m_7626_(ItemStack stack) {
        IPetCard card = PetCardRegistry.get(getCardId());
        if (card == null) {
            return Component.m_237115_("item.aylelrpgpets.pet_card")
                    .m_130940_(ChatFormatting.GRAY);
        }

        // The display name is the card's translated name plus a white " +N" from the card level,
        // e.g. level 3 gives " +3", and the whole name takes the rarity colour in bold;
        // unregistered ids get a gray generic name.
        int petLevel = getCardLevel(stack);
        String levelSuffix = " +" + petLevel;

        return Component.m_237115_(card.getTranslationKey())
                .m_7220_(Component.m_237113_(levelSuffix).m_130940_(ChatFormatting.WHITE))
                .m_130944_(card.getRarity().getColor(), ChatFormatting.BOLD);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        // Without a registered card, only a red no-data line is added and nothing else is read
        // from the stack.
        IPetCard card = PetCardRegistry.get(getCardId());
        if (card == null) {
            tooltip.add(Component.m_237115_("item.aylelrpgpets.pet_card.no_data")
                    .m_130940_(ChatFormatting.RED));
            return;
        }

        final int cardLevel = getCardLevel(stack);
        final PetTooltipStyle.Rarity rarity = card.getRarity();

        // The order here fixes the tooltip layout: nickname, rarity, death flag, pet level,
        // maximum level, serial, kills, gear, souls, then a blank line.
        if (hasCustomName(stack)) {
            tooltip.add(Component.m_237115_("tooltip.aylelrpgpets.card.name")
                    .m_7220_(Component.m_237113_(getCustomName(stack)).m_130940_(ChatFormatting.WHITE)));
        }
        tooltip.add(Component.m_237115_("tooltip.aylelrpgpets.rarity_label")
                .m_7220_(rarity.getTranslatedName().m_6881_().m_130940_(rarity.getColor())));

        if (isDead(stack)) {
            tooltip.add(Component.m_237115_("tooltip.aylelrpgpets.card.dead")
                    .m_130944_(ChatFormatting.RED, ChatFormatting.BOLD));
        }

        tooltip.add(Component.m_237115_("tooltip.aylelrpgpets.card.level")
                .m_7220_(Component.m_237113_(String.valueOf(getPetLevel(stack)))
                        .m_130940_(ChatFormatting.WHITE)));

        int maxPetLevel = card.getMaxPetLevel(cardLevel);
        // Integer.MAX_VALUE stands for an unbounded maximum and is shown as a symbol instead of
        // the raw number.
        String maxPetLevelStr = maxPetLevel == Integer.MAX_VALUE ? "\u221E" : String.valueOf(maxPetLevel);
        tooltip.add(Component.m_237115_("tooltip.aylelrpgpets.card.max_level")
                .m_7220_(Component.m_237113_(maxPetLevelStr).m_130940_(ChatFormatting.WHITE)));

        int serial = getSerial(stack);
        if (serial > 0) {
            tooltip.add(Component.m_237115_("tooltip.aylelrpgpets.card.serial")
                    .m_7220_(Component.m_237113_(String.valueOf(serial)).m_130940_(ChatFormatting.WHITE)));
        }

        tooltip.add(Component.m_237115_("tooltip.aylelrpgpets.card.kills")
                .m_7220_(Component.m_237113_(String.valueOf(getKills(stack))).m_130940_(ChatFormatting.WHITE)));
        tooltip.add(Component.m_237115_("tooltip.aylelrpgpets.card.player_kills")
                .m_7220_(Component.m_237113_(String.valueOf(getPlayerKills(stack))).m_130940_(ChatFormatting.WHITE)));

        tooltip.add(Component.m_237115_("tooltip.aylelrpgpets.card.gear")
                .m_7220_(Component.m_237113_(getGearPieceCount(stack) + " / " + GEAR_SLOT_COUNT)
                        .m_130940_(ChatFormatting.WHITE)));
        tooltip.add(Component.m_237115_("tooltip.aylelrpgpets.card.souls")
                .m_7220_(Component.m_237113_(getSoulCount(stack) + " / " + SOUL_SLOT_COUNT)
                        .m_130940_(ChatFormatting.WHITE)));
        tooltip.add(Component.m_237119_());

        // The blank separator after the description lines is added only when there is at least one
        // line, so an empty list adds no extra gap.
        final List<String> rpKeys = card.getRpDescriptionKeys();
        if (!rpKeys.isEmpty()) {
            for (String rpKey : rpKeys) {
                tooltip.add(Component.m_237115_(rpKey)
                        .m_130944_(ChatFormatting.GRAY, ChatFormatting.ITALIC));
            }
            tooltip.add(Component.m_237119_());
        }

        tooltip.add(Component.m_237115_("tooltip.aylelrpgpets.card.effects"));
        tooltip.add(Component.m_237115_("tooltip.aylelrpgpets.card.stat_bonuses"));
        // Base stats depend on the card level; every stat in STAT_ORDER gets a line, and stats
        // missing from the map show 0, e.g. "  + 4 " followed by the translated stat name.
        final Map<PetStatType, Integer> stats = card.getBaseStats(cardLevel);
        for (final PetStatType stat : STAT_ORDER) {
            final String bonusLine =
                    "  + " + stats.getOrDefault(stat, 0) + " ";
            tooltip.add(
                    Component.m_237113_(bonusLine)
                            .m_7220_(Component.m_237115_(stat.getTranslationKey()))
                            .m_130940_(ChatFormatting.GREEN));
        }

        // Bonus dinamicos de afinidade: propriedades derivadas que escalam com pontos em um atributo.
        final var affinities = PetDerivedStatsProvider.getPetAffinities(card.getSummonEntityType());
        // Affinities are keyed by source stat name, each mapping derived property keys to a
        // numeric bonus per point; one gold line is added for each pair.
        if (!affinities.isEmpty()) {
            tooltip.add(Component.m_237115_("tooltip.aylelrpgpets.card.affinity"));
            for (var statAffinity : affinities.entrySet()) {
                final PetStatType sourceStat;
                try {
                    // Names that do not match a PetStatType constant are skipped, so one bad entry
                    // does not break the tooltip.
                    sourceStat = PetStatType.valueOf(statAffinity.getKey());
                } catch (IllegalArgumentException ignored) {
                    continue; // atributo de origem desconhecido
                }
                for (var derivedEntry : statAffinity.getValue().entrySet()) {
                    final String formattedBonus =
                            formatAffinityValue(derivedEntry.getValue());
                    tooltip.add(Component.m_237110_(
                                    "tooltip.aylelrpgpets.card.affinity.line",
                                    formattedBonus,
                                    Component.m_237115_(
                                            "aylelrpgleveling.stat_tooltip.derived."
                                                    + derivedEntry.getKey()),
                                    Component.m_237115_(sourceStat.getTranslationKey()))
                            .m_130940_(ChatFormatting.GOLD));
                }
            }
        }
    }

    /** Formata o valor de afinidade com sinal explicito (+/-) e ate 2 casas decimais. */
    private static String formatAffinityValue(Double value) {
        // A null value is shown as "+0".
        final double v = value == null ? 0.0 : value;
        // The pattern keeps at most two decimals and drops trailing zeros: 2.0 formats as "2" and
        // 1.5 as "1.5".
        final String abs = new DecimalFormat("0.##").format(v);
        // Only non-negative values get a plus sign because the formatter already writes the minus:
        // 1.5 gives "+1.5", -0.25 gives "-0.25".
        return v >= 0.0 ? "+" + abs : abs;
    }
}
