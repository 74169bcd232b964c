/*
 * Does the client-only registration on the mod bus. During client setup, it binds the Pet Master
 * menu type to its screen and, when the aylelrpgleveling mod is present, turns on the leveling
 * grimoire and HUD integrations. During renderer registration, it gives each pet, wild creature,
 * projectile and the Pet Master entity a renderer factory, and the soul vial block entity its
 * renderer. Several pets reuse vanilla mob renderers. Wild variants share the renderer class of
 * the matching pet, and the wolf pet uses a renderer scaled up by 1.3.
 */
package com.calnotia.aylelrpgpets.client;

import com.calnotia.aylelrpgpets.block.PetSoulVialBlock;
import com.calnotia.aylelrpgpets.client.gui.PetMasterScreen;
import com.calnotia.aylelrpgpets.client.renderer.AuroraReindeerRenderer;
import com.calnotia.aylelrpgpets.client.renderer.FrostImpRenderer;
import com.calnotia.aylelrpgpets.client.renderer.IceShardRenderer;
import com.calnotia.aylelrpgpets.client.renderer.PetMasterRenderer;
import com.calnotia.aylelrpgpets.client.renderer.PetSoulVialRenderer;
import com.calnotia.aylelrpgpets.client.renderer.PilferingSpriteRenderer;
import com.calnotia.aylelrpgpets.client.renderer.SnowElfRenderer;
import com.calnotia.aylelrpgpets.client.renderer.SnowmanGuardRenderer;
import com.calnotia.aylelrpgpets.client.renderer.SoulTyrantRenderer;
import com.calnotia.aylelrpgpets.compat.leveling.LevelingGrimoireCompat;
import com.calnotia.aylelrpgpets.compat.leveling.LevelingHudCompat;
import com.calnotia.aylelrpgpets.entity.ModPetEntities;
import com.calnotia.aylelrpgpets.menu.ModPetMenus;
import com.calnotia.aylelrpgpets.menu.PetMasterMenu;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.renderer.entity.DrownedRenderer;
import net.minecraft.client.renderer.entity.PhantomRenderer;
import net.minecraft.client.renderer.entity.SkeletonRenderer;
import net.minecraft.client.renderer.entity.SpiderRenderer;
import net.minecraft.client.renderer.entity.StrayRenderer;
import net.minecraft.client.renderer.entity.WolfRenderer;
import net.minecraft.client.renderer.entity.ZombieRenderer;
import net.minecraft.world.entity.animal.Wolf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

@Mod.EventBusSubscriber(modid = "aylelrpgpets", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public class PetsClientSetup {

    @SubscribeEvent
    public static void onClientSetup(FMLClientSetupEvent event) {
        // FMLClientSetupEvent may run alongside other mods' setup; enqueueWork defers this block
        // to the main thread, where screen registration takes place.
        event.enqueueWork(() -> {
            // Once bound, a PetMasterMenu opened on the client is shown through a newly built
            // PetMasterScreen.
            MenuScreens.<PetMasterMenu, PetMasterScreen>m_96206_(
                    ModPetMenus.PET_MASTER_MENU.get(),
                    (menu, inv, title) -> new PetMasterScreen(menu, inv, title)
            );

            // Intégrations optionnelles avec aylelrpgleveling, seulement si le mod est chargé.
            if (ModList.get().isLoaded("aylelrpgleveling")) {
                LevelingGrimoireCompat.register();
                LevelingHudCompat.register();
            }
        });
    }

    @SubscribeEvent
    public static void onRegisterRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(ModPetEntities.ZOMBIE_PET.get(), ZombieRenderer::new);
        event.registerEntityRenderer(ModPetEntities.SKELETON_ARCHER_PET.get(), SkeletonRenderer::new);
        // An anonymous WolfRenderer subclass; its instance initializer runs after the parent
        // constructor has set the default shadow.
        event.registerEntityRenderer(ModPetEntities.WOLF_PET.get(),
                context -> new WolfRenderer(context) {
                    {
                        // Enlarge the shadow to match the scaled-up model.
                        this.f_114477_ *= 1.3f;
                    }

                    // A helper with no override annotation; it scales the pose uniformly by 1.3 on
                    // every axis, so a model one block tall draws 1.3 blocks tall.
                    protected void scale(Wolf wolf,
                                         PoseStack poseStack,
                                         float partialTickTime) {
                        float scale = 1.3f;
                        poseStack.m_85841_(scale, scale, scale);
                    }

                    // The overridden hook delegates to the helper above, so the scaling is applied
                    // when each wolf is rendered.
                    @Override
                    protected void m_7546_(Wolf wolf, PoseStack poseStack, float partialTickTime) {
                        scale(wolf, poseStack, partialTickTime);
                    }
                });
        // Spider, stray, drowned and phantom pets reuse the vanilla renderers unchanged.
        event.registerEntityRenderer(ModPetEntities.SPIDER_PET.get(), SpiderRenderer::new);
        event.registerEntityRenderer(ModPetEntities.STRAY_PET.get(), StrayRenderer::new);
        event.registerEntityRenderer(ModPetEntities.DROWNED_PET.get(), DrownedRenderer::new);
        event.registerEntityRenderer(ModPetEntities.SOUL_TYRANT_PET.get(), SoulTyrantRenderer::new);
        event.registerEntityRenderer(ModPetEntities.PHANTOM_PET.get(), PhantomRenderer::new);
        event.registerEntityRenderer(ModPetEntities.AURORA_REINDEER_PET.get(), AuroraReindeerRenderer::new);
        event.registerEntityRenderer(ModPetEntities.SNOWMAN_GUARD_PET.get(), SnowmanGuardRenderer::new);
        event.registerEntityRenderer(ModPetEntities.SNOW_ELF_PET.get(), SnowElfRenderer::new);
        event.registerEntityRenderer(ModPetEntities.ICE_SHARD.get(), IceShardRenderer::new);
        event.registerEntityRenderer(ModPetEntities.FROST_IMP_PET.get(), FrostImpRenderer::new);
        event.registerEntityRenderer(ModPetEntities.PILFERING_SPRITE_PET.get(), PilferingSpriteRenderer::new);
        // Wild creatures are registered with the same renderer classes as their pet counterparts,
        // so each pair looks alike.
        event.registerEntityRenderer(ModPetEntities.WILD_SNOW_ELF.get(), SnowElfRenderer::new);
        event.registerEntityRenderer(ModPetEntities.WILD_AURORA_REINDEER.get(), AuroraReindeerRenderer::new);
        event.registerEntityRenderer(ModPetEntities.WILD_SNOWMAN_GUARD.get(), SnowmanGuardRenderer::new);
        event.registerEntityRenderer(ModPetEntities.WILD_FROST_IMP.get(), FrostImpRenderer::new);
        event.registerEntityRenderer(ModPetEntities.WILD_PILFERING_SPRITE.get(), PilferingSpriteRenderer::new);
        // The block entity renderer factory ignores its context and builds a PetSoulVialRenderer
        // with no arguments.
        event.registerBlockEntityRenderer(PetSoulVialBlock.VIAL_ENTITY.get(),
                ctx -> new PetSoulVialRenderer());
        event.registerEntityRenderer(ModPetEntities.PET_MASTER.get(), PetMasterRenderer::new);
    }

    private PetsClientSetup() {
    }
}
