/*
 * Creates the deferred register for global loot modifier codecs under the mod id and adds
 * PetCardChestDropHandler's codec as "pets_chest_drop". The entry only exists once LOOT_MODIFIERS
 * is registered on a mod event bus.
 */
package com.calnotia.aylelrpgpets.handler;

import com.mojang.serialization.Codec;

import net.minecraftforge.common.loot.IGlobalLootModifier;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class ModPetLootModifiers {

    public static final DeferredRegister<Codec<? extends IGlobalLootModifier>> LOOT_MODIFIERS =
            DeferredRegister.create(ForgeRegistries.Keys.GLOBAL_LOOT_MODIFIER_SERIALIZERS,
                    "aylelrpgpets");

    /**
     * Supplies the shared CODEC, so every use of this serializer id decodes through the same
     * Codec.unit.
     */
    public static final RegistryObject<Codec<PetCardChestDropHandler>> PETS_CHEST_DROP =
            LOOT_MODIFIERS.register("pets_chest_drop", () -> PetCardChestDropHandler.CODEC);

}
