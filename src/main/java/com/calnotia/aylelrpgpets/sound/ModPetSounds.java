/*
 * Declares the mod's pet sound events through a Forge deferred register. Each static field calls
 * register with a path, which queues a supplier under the "aylelrpgpets" namespace. The sound
 * events themselves are built later, when Forge runs registration for this register.
 */
package com.calnotia.aylelrpgpets.sound;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Sounds of pet champions and their moves.
 */
public final class ModPetSounds {

    /**
     * This field must stay above the sound fields. Static initializers run top to bottom, so a
     * field declared earlier would call register while this is still null.
     */
    public static final DeferredRegister<SoundEvent> SOUND_EVENTS =
            DeferredRegister.create(ForgeRegistries.SOUND_EVENTS, "aylelrpgpets");

    // --- Soul Tyrant ---
    public static final RegistryObject<SoundEvent> SOUL_TYRANT_AMBIENT = register("soul_tyrant_ambient");
    public static final RegistryObject<SoundEvent> SOUL_TYRANT_HURT    = register("soul_tyrant_hurt");
    public static final RegistryObject<SoundEvent> SOUL_TYRANT_DEATH   = register("soul_tyrant_death");
    public static final RegistryObject<SoundEvent> SOUL_TYRANT_ROAR    = register("soul_tyrant_roar");
    public static final RegistryObject<SoundEvent> SOUL_TYRANT_CLEAVE  = register("soul_tyrant_cleave");

    // --- Snow Elf ---
    public static final RegistryObject<SoundEvent> SNOW_ELF_CAST       = register("snow_elf_cast");
    public static final RegistryObject<SoundEvent> ICE_SHARD_IMPACT    = register("ice_shard_impact");

    private static RegistryObject<SoundEvent> register(String name) {
        // The same name serves as both the registry path and the sound's resource location. For
        // example, "snow_elf_cast" becomes aylelrpgpets:snow_elf_cast.
        return SOUND_EVENTS.register(name,
                () -> SoundEvent.m_262824_(
                        new ResourceLocation("aylelrpgpets", name)));
    }

    private ModPetSounds() {}
}
