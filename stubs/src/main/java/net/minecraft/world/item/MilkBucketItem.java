// Stand-in for Minecraft's MilkBucketItem: drinking it (at once here: no use duration) cures the drinker's effects, each removal asked of MobEffectEvent.Remove, and leaves an empty bucket.
package net.minecraft.world.item;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class MilkBucketItem extends Item {
    public MilkBucketItem(Item.Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        return InteractionResultHolder.m_19092_(m_5922_(player.m_21120_(hand), level, player), level.f_46443_);
    }

    /** finishUsingItem. */
    @Override
    public ItemStack m_5922_(ItemStack stack, Level level, LivingEntity entity) {
        if (!level.f_46443_) entity.curePotionEffects(stack);
        if (entity instanceof Player player && player.m_150110_().f_35937_) return stack;
        return new ItemStack(Items.f_42446_);
    }
}
