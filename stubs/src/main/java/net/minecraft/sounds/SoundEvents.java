// Stand-in for Minecraft's SoundEvents: the vanilla sounds the mod plays, each with its id, registered under minecraft:<id>.
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Only the sounds listed here exist, unlike Minecraft, which defines every vanilla sound.
 */
public final class SoundEvents {
    public static final SoundEvent f_11685_ = register("entity.arrow.hit");
    public static final SoundEvent f_11687_ = register("entity.arrow.shoot");
    public static final SoundEvent f_11772_ = register("block.amethyst_block.chime");
    public static final SoundEvent f_11821_ = register("entity.drowned.shoot");
    public static final SoundEvent f_11862_ = register("entity.evoker.prepare_summon");
    public static final SoundEvent f_11887_ = register("entity.evoker.cast_spell");
    public static final SoundEvent f_11937_ = register("entity.generic.extinguish_fire");
    public static final SoundEvent f_11974_ = register("entity.horse.ambient");
    public static final SoundEvent f_11975_ = register("entity.horse.death");
    public static final SoundEvent f_11978_ = register("entity.horse.hurt");
    public static final SoundEvent f_11983_ = register("entity.generic.explode");
    public static final SoundEvent f_12275_ = register("entity.player.levelup");
    public static final SoundEvent f_12316_ = register("entity.player.attack.sweep");
    public static final SoundEvent f_12317_ = register("entity.player.attack.strong");
    public static final SoundEvent f_12346_ = register("item.shield.block");
    public static final SoundEvent f_12382_ = register("entity.skeleton.shoot");
    public static final SoundEvent f_12476_ = register("entity.snow_golem.ambient");
    public static final SoundEvent f_12477_ = register("entity.snow_golem.death");
    public static final SoundEvent f_12478_ = register("entity.snow_golem.hurt");
    public static final SoundEvent f_12479_ = register("entity.snow_golem.shoot");
    public static final SoundEvent f_12499_ = register("entity.vex.ambient");
    public static final SoundEvent f_12501_ = register("entity.vex.death");
    public static final SoundEvent f_12502_ = register("entity.vex.hurt");
    public static final SoundEvent f_12505_ = register("entity.villager.death");
    public static final SoundEvent f_12506_ = register("entity.villager.hurt");
    public static final SoundEvent f_12513_ = register("item.totem.use");
    public static final SoundEvent f_12598_ = register("entity.cat.hiss");
    public static final SoundEvent f_12619_ = register("entity.wolf.growl");
    public static final SoundEvent f_144170_ = register("entity.goat.ram_impact");
    public static final SoundEvent f_144205_ = register("entity.allay.hurt");
    public static final SoundEvent f_144242_ = register("entity.allay.death");
    public static final SoundEvent f_144243_ = register("entity.allay.item_given");
    public static final Holder.Reference<SoundEvent> f_12210_ = new Holder.Reference<>(register("block.note_block.bell"));
    public static final Holder.Reference<SoundEvent> f_12211_ = new Holder.Reference<>(register("block.note_block.chime"));

    private SoundEvents() {
    }

    private static SoundEvent register(String path) {
        ResourceLocation id = new ResourceLocation("minecraft", path);
        SoundEvent event = SoundEvent.m_262824_(id);
        ForgeRegistries.SOUND_EVENTS.register(id, event);
        return event;
    }
}
