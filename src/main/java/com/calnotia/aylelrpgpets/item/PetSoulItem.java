package com.calnotia.aylelrpgpets.item;

import com.calnotia.aylelrpgpets.api.card.IPetCard;
import com.calnotia.aylelrpgpets.api.style.PetTooltipStyle;
import com.calnotia.aylelrpgpets.api.type.PetStatType;
import com.calnotia.aylelrpgpets.block.PetSoulVialBlock;
import com.calnotia.aylelrpgpets.card.PetCardRegistry;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * Âme figée d'une espèce de familier: un stock de points par stat (NBT). Cliquer sur un bloc la
 * pose en vial. Rareté = celle de l'espèce.
 */
public class PetSoulItem extends Item implements PetTooltipStyle.RarityStyledItem {

    /**
     * Single-stat format: stat name plus points. Multi-stat souls use NBT_BONUSES instead;
     * readBonuses accepts both.
     */
    public static final String NBT_STAT = "petSoulStat";
    public static final String NBT_POINTS = "petSoulPoints";
    /** NBT multi-stats : compound {@code stat name -> points}. */
    public static final String NBT_BONUSES = "petSoulBonuses";

    /**
     * Used for the rarity lookup and inside the per-species tooltip translation key.
     */
    private final String speciesId;

    public PetSoulItem(String speciesId) {
        super(new Item.Properties().m_41487_(16));
        this.speciesId = speciesId;
    }

    public String getSpeciesId() { return speciesId; }

    /** Crée une âme portant ces bonus. Délègue à l'écriture multi-stats commune. */
    public ItemStack create(Map<PetStatType, Integer> bonus) {
        ItemStack soul = new ItemStack(this);
        // A null or empty map leaves no bonus keys, so the soul reads back as unset (null).
        writeBonuses(soul.m_41784_(), bonus, NBT_STAT, NBT_POINTS, NBT_BONUSES);
        return soul;
    }

    /** Bonus stockés dans une âme, ou {@code null} si non définis. */
    @Nullable
    public static Map<PetStatType, Integer> getStoredBonuses(ItemStack stack) {
        // A stack with no tag is unset (null), the same as a tag with no bonus keys.
        CompoundTag tag = stack.m_41783_();
        return tag == null ? null : readBonuses(tag, NBT_STAT, NBT_POINTS, NBT_BONUSES);
    }

    /** Bonus stockés, ou {@code fallback} si non définis. */
    public static Map<PetStatType, Integer> bonusesOrDefault(ItemStack stack, Map<PetStatType, Integer> fallback) {
        Map<PetStatType, Integer> stored = getStoredBonuses(stack);
        return stored != null ? stored : fallback;
    }

    /** Somme totale des points d'une âme (ou 0). */
    public static int totalPoints(Map<PetStatType, Integer> bonuses) {
        // Plain int sum; a null map gives 0, and very large totals wrap around.
        int sum = 0;
        if (bonuses != null) {
            for (int v : bonuses.values()) {
                sum += v;
            }
        }
        return sum;
    }

    /** Ligne de tooltip listant les stats boostées, séparées par des virgules. */
    public static Component bonusLine(String partKey, Map<PetStatType, Integer> bonuses) {
        // An empty map gives an empty line. Parts follow the map's iteration order, which is enum
        // order for maps built by readBonuses.
        MutableComponent line = Component.m_237119_();
        boolean first = true;
        for (Map.Entry<PetStatType, Integer> entry : bonuses.entrySet()) {
            if (!first) {
                line.m_130946_(", ");
            }
            line.m_7220_(Component.m_237110_(partKey, String.valueOf(entry.getValue()),
                    Component.m_237115_(entry.getKey().getTranslationKey())));
            first = false;
        }
        return line;
    }

    /**
     * Écriture NBT d'une map de bonus (les trois clés sont d'abord retirées). Un seul bonus reste
     * au format {@code (statKey,pointsKey)} ; sinon un compound {@code bonusesKey}
     * {@code stat -> points} (points bornés à 0 minimum). {@code null}/vide =
     * tag nettoyé uniquement.
     */
    public static void writeBonuses(CompoundTag tag, Map<PetStatType, Integer> bonuses,
                                    String statKey, String pointsKey, String bonusesKey) {
        // All three keys are cleared first. The compound is read before the pair, so a stale
        // compound would otherwise hide a newly written single bonus.
        tag.m_128473_(statKey);
        tag.m_128473_(pointsKey);
        tag.m_128473_(bonusesKey);
        if (bonuses == null || bonuses.isEmpty()) {
            return;
        }
        // One bonus keeps the pair format, for example {X=-4} stores stat "X" with 0 points after
        // clamping.
        if (bonuses.size() == 1) {
            Map.Entry<PetStatType, Integer> only = bonuses.entrySet().iterator().next();
            tag.m_128359_(statKey, only.getKey().name());
            tag.m_128405_(pointsKey, Math.max(0, only.getValue()));
            return;
        }
        // Two or more bonuses go into one compound; the order of keys in it does not matter when
        // reading.
        CompoundTag list = new CompoundTag();
        bonuses.forEach((s, p) -> list.m_128405_(s.name(), Math.max(0, p)));
        tag.m_128365_(bonusesKey, list);
    }

    /**
     * Lecture des bonus : compound (n stats) prioritaire, sinon couple (1 stat).
     * {@code null} si rien de défini ou stat inconnue.
     */
    @Nullable
    public static Map<PetStatType, Integer> readBonuses(CompoundTag tag, String statKey, String pointsKey,
                                                        String bonusesKey) {
        Map<PetStatType, Integer> result = new EnumMap<>(PetStatType.class);
        try {
            // Type 10 is the NBT compound type, so a non-compound value under bonusesKey falls
            // through to the pair check.
            if (tag.m_128425_(bonusesKey, 10)) {
                CompoundTag list = tag.m_128469_(bonusesKey);
                for (String name : list.m_128431_()) {
                    // One unknown stat name throws in valueOf and invalidates the whole soul, even
                    // when the other names are valid.
                    result.put(PetStatType.valueOf(name), Math.max(0, list.m_128451_(name)));
                }
            } else if (tag.m_128441_(statKey) && tag.m_128441_(pointsKey)) {
                result.put(PetStatType.valueOf(tag.m_128461_(statKey)), Math.max(0, tag.m_128451_(pointsKey)));
            }
        } catch (IllegalArgumentException e) {
            return null; // stat inconnue → âme invalide
        }
        // An empty compound also counts as unset.
        return result.isEmpty() ? null : result;
    }

    @Override
    public PetTooltipStyle.Rarity getRarity() {
        return rarityOfSpecies(speciesId);
    }

    /**
     * A null or unregistered species falls back to BASIQUE.
     */
    public static PetTooltipStyle.Rarity rarityOfSpecies(String speciesId) {
        IPetCard card = speciesId == null ? null : PetCardRegistry.get(speciesId);
        return card == null ? PetTooltipStyle.Rarity.BASIQUE : card.getRarity();
    }

    /** Clic sur un bloc = poser un vial. */
    @Override
    public InteractionResult m_6225_(UseOnContext context) {
        return PetSoulVialBlock.placeFromSoul(context);
    }

    @Override
    public Component m_7626_(ItemStack stack) {
        return PetTooltipStyle.buildTranslatedItemName(m_5524_(), getRarity());
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        PetTooltipStyle.Rarity rarity = getRarity();
        tooltip.add(Component.m_237115_("tooltip.aylelrpgpets.rarity_label").m_7220_(
                rarity.getTranslatedName().m_6881_().m_130940_(rarity.getColor())));
        tooltip.add(Component.m_237119_());
        // The key is built from speciesId, so each species needs its own .rp translation entry.
        tooltip.add(Component.m_237115_("tooltip.aylelrpgpets.soul." + speciesId + ".rp")
                .m_130944_(ChatFormatting.GRAY, ChatFormatting.ITALIC));
        tooltip.add(Component.m_237119_());

        // Stored values were clamped at 0 when read, so negative points show as 0.
        Map<PetStatType, Integer> bonuses = getStoredBonuses(stack);
        if (bonuses != null) {
            tooltip.add(Component.m_237110_("tooltip.aylelrpgpets.soul.bonus",
                    bonusLine("aylelrpgpets.soul.bonus_part", bonuses))
                    .m_130940_(ChatFormatting.GREEN));
        } else {
            tooltip.add(Component.m_237115_("tooltip.aylelrpgpets.soul.bonus_unset")
                    .m_130940_(ChatFormatting.GREEN));
        }

        tooltip.add(Component.m_237115_("tooltip.aylelrpgpets.soul.where")
                .m_130940_(ChatFormatting.DARK_GRAY));
        tooltip.add(Component.m_237115_("tooltip.aylelrpgpets.soul.place")
                .m_130940_(ChatFormatting.DARK_GRAY));
    }

}
