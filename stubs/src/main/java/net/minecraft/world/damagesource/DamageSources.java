// Stand-in for Minecraft's DamageSources: builds the DamageSource of each kind of damage.
package net.minecraft.world.damagesource;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/**
 * Only these builders exist, unlike Minecraft's DamageSources, which offers one for each vanilla
 * damage type.
 */
public class DamageSources {
    private final DamageSource generic = new DamageSource(DamageTypes.GENERIC);
    private final DamageSource magic = new DamageSource(DamageTypes.MAGIC);
    private final DamageSource fall = new DamageSource(DamageTypes.FALL);
    private final DamageSource genericKill = new DamageSource(DamageTypes.GENERIC_KILL);

    public DamageSource source(net.minecraft.resources.ResourceKey<DamageType> key, @Nullable Entity direct, @Nullable Entity causing) {
        return new DamageSource(key, direct, causing);
    }

    /** generic */
    public DamageSource m_269264_() {
        return generic;
    }

    /** magic */
    public DamageSource m_269425_() {
        return magic;
    }

    /** fall */
    public DamageSource m_268989_() {
        return fall;
    }

    /** genericKill: what kill() deals; bypasses invulnerability. */
    public DamageSource m_269341_() {
        return genericKill;
    }

    /** mobAttack */
    public DamageSource m_269333_(LivingEntity mob) {
        return new DamageSource(DamageTypes.MOB_ATTACK, mob);
    }

    /** playerAttack */
    public DamageSource m_269075_(Player player) {
        return new DamageSource(DamageTypes.PLAYER_ATTACK, player);
    }

    /** indirectMagic(direct, causing) */
    public DamageSource m_269104_(Entity direct, @Nullable Entity causing) {
        return new DamageSource(DamageTypes.INDIRECT_MAGIC, direct, causing);
    }
}
