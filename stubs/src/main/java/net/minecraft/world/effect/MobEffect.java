// Stand-in for Minecraft's MobEffect: a status effect kind (category and colour); subclasses may act each tick.
package net.minecraft.world.effect;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.registries.ForgeRegistries;

public class MobEffect {
    private final MobEffectCategory category;
    private final int color;

    protected MobEffect(MobEffectCategory category, int color) {
        this.category = category;
        this.color = color;
    }

    public int getColor() {
        return color;
    }

    /** Whether applyEffectTick runs on this tick of the effect; none by default. */
    public boolean isDurationEffectTick(int duration, int amplifier) {
        return false;
    }

    /** The effect's action on its entity, for effects that act over time. */
    public void applyEffectTick(LivingEntity entity, int amplifier) {
    }

    /** getDescriptionId: "effect.<namespace>.<path>" from the registry name. */
    public String m_19481_() {
        ResourceLocation key = ForgeRegistries.MOB_EFFECTS.getKey(this);
        return key == null ? "effect.unregistered" : "effect." + key.m_135827_() + "." + key.m_135815_();
    }

    /** Same as m_19481_ (the Leveling stand-in reads it under this name). */
    public String getDescriptionId() {
        return m_19481_();
    }

    @Override
    public String toString() {
        ResourceLocation key = ForgeRegistries.MOB_EFFECTS.getKey(this);
        return key == null ? super.toString() : key.toString();
    }
}
