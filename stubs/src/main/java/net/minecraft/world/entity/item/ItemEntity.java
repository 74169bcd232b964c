// Stand-in for Minecraft's ItemEntity: an item stack lying in the world; it falls to the ground, is
// picked up by a player standing on it once its pickup delay ran out, and vanishes after 5 minutes.
package net.minecraft.world.entity.item;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class ItemEntity extends Entity {
    private static final int LIFETIME = 6000;

    private ItemStack item = ItemStack.f_41583_;
    private int age;
    private int pickupDelay;
    @Nullable
    private UUID thrower;

    public ItemEntity(EntityType<? extends ItemEntity> type, Level level) {
        super(type, level);
    }

    public ItemEntity(Level level, double x, double y, double z, ItemStack stack) {
        this(EntityType.f_20461_, level);
        // Only the yaw is randomised here; Minecraft's constructor also gives the item a small
        // random starting push up and sideways.
        m_6034_(x, y, z);
        m_146922_(level.f_46441_.m_188501_() * 360.0F);
        this.item = stack;
    }

    public ItemStack getItem() {
        return item;
    }

    public void setItem(ItemStack stack) {
        this.item = stack;
    }

    /** setPickUpDelay. */
    public void m_32010_(int ticks) {
        this.pickupDelay = ticks;
    }

    /** setThrower. */
    public void m_266426_(@Nullable UUID thrower) {
        this.thrower = thrower;
    }

    @Override
    public Component m_7755_() {
        return m_8077_() ? super.m_7755_() : item.m_41786_();
    }

    @Override
    public void m_8119_() {
        if (item.m_41619_()) {
            m_146870_();
            return;
        }
        baseTick();
        if (pickupDelay > 0) {
            pickupDelay--;
        }
        Vec3 motion = m_20184_().m_82520_(0.0, hasGravity() ? -0.04 : 0.0, 0.0);
        m_20256_(motion);
        m_6478_(MoverType.SELF, motion);
        // Ground drag uses a fixed friction of 0.6, unlike Minecraft, which takes the friction of
        // the block below, so ice gives no slide here.
        double drag = m_20096_() ? 0.6 * 0.98 : 0.98;
        Vec3 after = m_20184_();
        m_20334_(after.f_82479_ * drag, after.f_82480_ * 0.98, after.f_82481_ * drag);
        if (m_9236_() != null && !m_9236_().m_5776_()) {
            // Age always counts up here; Minecraft skips the count, and so the despawn, for an age
            // of -32768.
            if (++age >= LIFETIME) {
                m_146870_();
                return;
            }
            if (pickupDelay == 0) {
                for (Player player : m_9236_().m_6443_(Player.class, m_20191_().m_82377_(1.0, 0.5, 1.0),
                        p -> p.m_6084_() && !p.m_5833_())) {
                    playerTouch(player);
                    if (m_213877_()) {
                        break;
                    }
                }
            }
        }
    }

    /** A player standing on the item takes as much of the stack as fits in the inventory. */
    public void playerTouch(Player player) {
        if (pickupDelay > 0 || item.m_41619_()) {
            return;
        }
        int before = item.m_41613_();
        player.m_150109_().m_36054_(item);
        if (item.m_41613_() < before) {
            player.m_7938_(this, before - item.m_41613_());
        }
        if (item.m_41619_()) {
            m_146870_();
        }
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        if (m_6673_(source) || m_9236_().m_5776_()) {
            return false;
        }
        // Any hit removes the item in this stub, unlike Minecraft, where the item has 5 health
        // that the damage must use up.
        m_146870_();
        return true;
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        tag.m_128405_("Age", age);
        tag.m_128405_("PickupDelay", pickupDelay);
        if (thrower != null) {
            tag.m_128362_("Thrower", thrower);
        }
        if (!item.m_41619_()) {
            tag.m_128365_("Item", item.m_41739_(new CompoundTag()));
        }
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        age = tag.m_128451_("Age");
        pickupDelay = tag.m_128451_("PickupDelay");
        thrower = tag.m_128403_("Thrower") ? tag.m_128342_("Thrower") : null;
        item = tag.m_128441_("Item") ? ItemStack.m_41712_(tag.m_128469_("Item")) : ItemStack.f_41583_;
        if (item.m_41619_()) {
            m_146870_();
        }
    }
}
