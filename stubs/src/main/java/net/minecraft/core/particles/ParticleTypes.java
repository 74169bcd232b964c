// Stand-in for Minecraft's ParticleTypes: the particle kinds the mod spawns, each with its id.
package net.minecraft.core.particles;

import net.minecraft.resources.ResourceLocation;

public final class ParticleTypes {
    /**
     * These are plain objects holding their ids and registered nowhere, unlike Minecraft, which
     * registers each in the particle type registry.
     */
    public static final ParticleType<DustParticleOptions> DUST = new ParticleType<>(id("dust"));
    public static final ParticleType<ItemParticleOption> f_123752_ = new ParticleType<>(id("item"));
    public static final SimpleParticleType f_123755_ = simple("end_rod");
    public static final SimpleParticleType f_123759_ = simple("explosion");
    public static final SimpleParticleType f_123766_ = simple("sweep_attack");
    public static final SimpleParticleType f_123767_ = simple("totem_of_undying");
    public static final SimpleParticleType f_123771_ = simple("enchant");
    public static final SimpleParticleType f_123797_ = simple("crit");
    public static final SimpleParticleType f_123810_ = simple("happy_villager");
    public static final SimpleParticleType f_175821_ = simple("snowflake");
    public static final SimpleParticleType f_175834_ = simple("smoke");

    private ParticleTypes() {
    }

    private static ResourceLocation id(String path) {
        return new ResourceLocation("minecraft", path);
    }

    private static SimpleParticleType simple(String path) {
        return new SimpleParticleType(id(path));
    }
}
