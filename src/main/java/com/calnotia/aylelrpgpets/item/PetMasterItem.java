/*
 * Item that spawns a PetMasterEntity in the block next to the clicked face, sets the using player
 * as its owner, and takes one item from the stack unless m_7500_ holds for that player. The name
 * and tooltip come from PetTooltipStyle, using the fixed LEGENDAIRE rarity and translation keys
 * built from TRANSLATION_BASE.
 */
package com.calnotia.aylelrpgpets.item;

import com.calnotia.aylelrpgpets.api.style.PetTooltipStyle;
import com.calnotia.aylelrpgpets.entity.ModPetEntities;
import com.calnotia.aylelrpgpets.entity.PetMasterEntity;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Pet Master item.
 *
 * Right-clicking a block places a PetMasterEntity next to the clicked face,
 * owned by the player who used the item.
 */
public class PetMasterItem extends Item implements PetTooltipStyle.RarityStyledItem {

    /**
     * getRarity returns this value, and both the name and the tooltip read it through getRarity,
     * so changing it restyles both.
     */
    private static final PetTooltipStyle.Rarity RARITY = PetTooltipStyle.Rarity.LEGENDAIRE;
    private static final String TRANSLATION_BASE = "item.aylelrpgpets.pet_master";
    /**
     * Tooltip keys are this base plus a suffix, e.g. item.aylelrpgpets.pet_master.tooltip.rp.1 or
     * item.aylelrpgpets.pet_master.tooltip.effect.2.
     */
    private static final String TOOLTIP_BASE     = TRANSLATION_BASE + ".tooltip";

    public PetMasterItem() {
        super(new Properties().m_41487_(1));
    }

    @Override
    public PetTooltipStyle.Rarity getRarity() {
        return RARITY;
    }

    public Component m_7626_(ItemStack stack) {
        return PetTooltipStyle.buildTranslatedItemName(m_5524_(), getRarity());
    }

    @Override
    public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
        List<Component> rp = List.of(
                Component.m_237115_(TOOLTIP_BASE + ".rp.1"),
                Component.m_237115_(TOOLTIP_BASE + ".rp.2")
        );
        List<Component> effects = List.of(
                Component.m_237115_(TOOLTIP_BASE + ".effect.1"),
                Component.m_237115_(TOOLTIP_BASE + ".effect.2")
        );
        // The styled lines are added before the super call, so anything the parent appends follows
        // them.
        PetTooltipStyle.addStandardTranslatedTooltip(tooltip, getRarity(), rp, effects);
        super.m_7373_(stack, level, tooltip, flag);
    }

    public InteractionResult m_6225_(UseOnContext ctx) {
        Level level = ctx.m_43725_();
        // When level.f_46443_ is set, this reports SUCCESS without spawning anything or using up
        // the item.
        if (level.f_46443_) return InteractionResult.SUCCESS;

        // Place entity in the block adjacent to the clicked face
        BlockPos placePos = ctx.m_8083_().m_121945_(ctx.m_43719_());
        // Gives FAIL before any entity is built when the level rejects the target position.
        if (!level.m_46859_(placePos)) return InteractionResult.FAIL;

        PetMasterEntity entity = ModPetEntities.PET_MASTER.get().m_20615_(level);
        // A null from the entity type also gives FAIL and leaves the stack untouched.
        if (entity == null) return InteractionResult.FAIL;

        Player player = ctx.m_43723_();

        Vec3 spawnPos = Vec3.m_82539_(placePos);
        entity.m_7678_(spawnPos.f_82479_, spawnPos.f_82480_, spawnPos.f_82481_, 0f, 0f);

        // The context player can be null; the entity then spawns with no owner and no item is
        // taken.
        if (player != null) {
            entity.setOwner(player.m_20148_(), player.m_7755_().getString());
        }

        // The owner is set before this call, so the entity already has it when it is added to the
        // level.
        level.m_7967_(entity);

        if (player != null && !player.m_7500_()) {
            ctx.m_43722_().m_41774_(1);
        }

        // CONSUME is returned whether or not an item was taken from the stack.
        return InteractionResult.CONSUME;
    }
}
