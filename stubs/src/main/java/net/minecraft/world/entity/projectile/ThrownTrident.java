// Stand-in for Minecraft's ThrownTrident: a thrown trident that deals heavy damage once, then drops back and sticks where it lands.
package net.minecraft.world.entity.projectile;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;

public class ThrownTrident extends AbstractArrow {
    private static final float TRIDENT_DAMAGE = 8.0F;
    private ItemStack tridentItem = new ItemStack(Items.f_42713_);
    private boolean dealtDamage;

    public ThrownTrident(EntityType<? extends ThrownTrident> type, Level level) {
        super(type, level);
    }

    public ThrownTrident(Level level, LivingEntity thrower, ItemStack stack) {
        super(EntityType.f_20487_, thrower, level);
        this.tridentItem = stack.m_41777_();
    }

    @Override
    protected void m_8097_() {
    }

    public ItemStack getTridentItem() {
        return tridentItem;
    }

    @Override
    protected boolean m_5603_(Entity target) {
        return !dealtDamage && super.m_5603_(target);
    }

    // onHitEntity: one hit, then it bounces back and falls
    @Override
    protected void m_5790_(EntityHitResult result) {
        Entity target = result.m_82443_();
        Entity owner = this.m_19749_();
        dealtDamage = true;
        // The damage is always 8, unlike Minecraft, which adds enchantment damage; loyalty return
        // and channeling are also absent.
        target.m_6469_(this.m_269291_().m_269104_(this, owner == null ? this : owner), TRIDENT_DAMAGE);
        this.m_20256_(this.m_20184_().multiply(-0.01D, -0.1D, -0.01D));
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128379_("DealtDamage", dealtDamage);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        dealtDamage = tag.m_128471_("DealtDamage");
    }
}
