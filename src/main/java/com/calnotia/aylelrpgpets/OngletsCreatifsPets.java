/*
 * Registers one creative-mode tab under the mod namespace. The tab callback passes the thirteen
 * cards, then the thirteen matching souls, then three further items to its output. Its register
 * method must be called on the mod bus during construction, which the mod entry point does.
 */
package com.calnotia.aylelrpgpets;

import com.calnotia.aylelrpgpets.item.ModPetItems;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

public class OngletsCreatifsPets {

    /**
     * Entries queued here are created only after register(eventBus) attaches this register to the
     * mod bus.
     */
    public static final DeferredRegister<CreativeModeTab> CREATIVE_MODE_TABS =
            DeferredRegister.create(Registries.f_279569_, CalnotiaRPGPetsMod.MOD_ID);

    /**
     * The registry id combines MOD_ID with "calnotia_rpg_pets", and the translation key reuses
     * both parts. The ZOMBIE_CARD supplier and the contents callback run later, so they rely on
     * the items being registered by then.
     */
    public static final RegistryObject<CreativeModeTab> CALNOTIA_RPG_PETS = CREATIVE_MODE_TABS.register("calnotia_rpg_pets",
            () -> CreativeModeTab.builder().m_257941_(Component.m_237115_("itemGroup.aylelrpgpets.calnotia_rpg_pets"))
                    .m_257737_(() -> new ItemStack(ModPetItems.ZOMBIE_CARD.get()))
                    .m_257501_((parameters, output) -> {
                        // Cards appear in the same order as the definitions registered in
                        // commonSetup.
                        output.m_246326_(ModPetItems.ZOMBIE_CARD.get());
                        output.m_246326_(ModPetItems.SKELETON_ARCHER_CARD.get());
                        output.m_246326_(ModPetItems.WOLF_CARD.get());
                        output.m_246326_(ModPetItems.SPIDER_CARD.get());
                        output.m_246326_(ModPetItems.STRAY_CARD.get());
                        output.m_246326_(ModPetItems.DROWNED_CARD.get());
                        output.m_246326_(ModPetItems.SOUL_TYRANT_CARD.get());
                        output.m_246326_(ModPetItems.PHANTOM_CARD.get());
                        output.m_246326_(ModPetItems.AURORA_REINDEER_CARD.get());
                        output.m_246326_(ModPetItems.SNOWMAN_GUARD_CARD.get());
                        output.m_246326_(ModPetItems.SNOW_ELF_CARD.get());
                        output.m_246326_(ModPetItems.FROST_IMP_CARD.get());
                        output.m_246326_(ModPetItems.PILFERING_SPRITE_CARD.get());

                        // Souls follow the card order entry for entry, so a new pet family needs a
                        // line in both blocks.
                        output.m_246326_(ModPetItems.ZOMBIE_SOUL.get());
                        output.m_246326_(ModPetItems.SKELETON_ARCHER_SOUL.get());
                        output.m_246326_(ModPetItems.WOLF_SOUL.get());
                        output.m_246326_(ModPetItems.SPIDER_SOUL.get());
                        output.m_246326_(ModPetItems.STRAY_SOUL.get());
                        output.m_246326_(ModPetItems.DROWNED_SOUL.get());
                        output.m_246326_(ModPetItems.SOUL_TYRANT_SOUL.get());
                        output.m_246326_(ModPetItems.PHANTOM_SOUL.get());
                        output.m_246326_(ModPetItems.AURORA_REINDEER_SOUL.get());
                        output.m_246326_(ModPetItems.SNOWMAN_GUARD_SOUL.get());
                        output.m_246326_(ModPetItems.SNOW_ELF_SOUL.get());
                        output.m_246326_(ModPetItems.FROST_IMP_SOUL.get());
                        output.m_246326_(ModPetItems.PILFERING_SPRITE_SOUL.get());

                        output.m_246326_(ModPetItems.TAMER_TREAT.get());
                        output.m_246326_(ModPetItems.REVIVAL_VIAL.get());
                        output.m_246326_(ModPetItems.PET_MASTER.get());
                    }).m_257652_());

    /**
     * Called once from the mod constructor with the mod event bus.
     */
    public static void register(IEventBus eventBus) {
        CREATIVE_MODE_TABS.register(eventBus);
    }

    /**
     * The private constructor prevents instances, since the class holds only static registry
     * state.
     */
    private OngletsCreatifsPets() { }
}
