/*
 * Forge constructs this entry point once at load. The constructor attaches every deferred register
 * to the mod bus, adds the two setup listeners, and subscribes the instance to the game bus so
 * that onServerAboutToStart receives server events. Common setup fills the card registry with
 * thirteen built-in definitions and queues packet registration, while client setup queues the
 * Leveling stat providers. Each server start reloads all pet configs before resolving guards and
 * the targeting blacklist, and it wires the Leveling compatibility hooks only when the
 * aylelrpgleveling mod is loaded.
 */
package com.calnotia.aylelrpgpets;

import com.calnotia.aylelrpgpets.block.PetSoulVialBlock;
import com.calnotia.aylelrpgpets.card.PetCardRegistry;
import com.calnotia.aylelrpgpets.card.builtin.AuroraReindeerPetCardDefinition;
import com.calnotia.aylelrpgpets.card.builtin.DrownedPetCardDefinition;
import com.calnotia.aylelrpgpets.card.builtin.FrostImpPetCardDefinition;
import com.calnotia.aylelrpgpets.card.builtin.PhantomPetCardDefinition;
import com.calnotia.aylelrpgpets.card.builtin.PilferingSpritePetCardDefinition;
import com.calnotia.aylelrpgpets.card.builtin.SkeletonArcherPetCardDefinition;
import com.calnotia.aylelrpgpets.card.builtin.SnowElfPetCardDefinition;
import com.calnotia.aylelrpgpets.card.builtin.SnowmanGuardPetCardDefinition;
import com.calnotia.aylelrpgpets.card.builtin.SoulTyrantPetCardDefinition;
import com.calnotia.aylelrpgpets.card.builtin.SpiderPetCardDefinition;
import com.calnotia.aylelrpgpets.card.builtin.StrayPetCardDefinition;
import com.calnotia.aylelrpgpets.card.builtin.WolfPetCardDefinition;
import com.calnotia.aylelrpgpets.card.builtin.ZombiePetCardDefinition;
import com.calnotia.aylelrpgpets.compat.leveling.LevelingPetCardSourcesCompat;
import com.calnotia.aylelrpgpets.compat.leveling.LevelingPetMasterNotorietyCompat;
import com.calnotia.aylelrpgpets.compat.leveling.LevelingPetStatsCompat;
import com.calnotia.aylelrpgpets.compat.leveling.LevelingPetXPCompat;
import com.calnotia.aylelrpgpets.compat.leveling.LevelingStatCarrierCompat;
import com.calnotia.aylelrpgpets.config.ChristmasWildCreaturesConfigLoader;
import com.calnotia.aylelrpgpets.config.PetBehaviorConfigLoader;
import com.calnotia.aylelrpgpets.config.PetDeathConfigLoader;
import com.calnotia.aylelrpgpets.config.PetDropConfigLoader;
import com.calnotia.aylelrpgpets.config.PetEquipmentConfigLoader;
import com.calnotia.aylelrpgpets.config.PetLevelingConfigLoader;
import com.calnotia.aylelrpgpets.config.PetMasterConfigLoader;
import com.calnotia.aylelrpgpets.config.PetNamingConfigLoader;
import com.calnotia.aylelrpgpets.config.PetSkillConfigLoader;
import com.calnotia.aylelrpgpets.config.PetSoulConfigLoader;
import com.calnotia.aylelrpgpets.entity.ModPetEntities;
import com.calnotia.aylelrpgpets.handler.HostilePetTargetingInstallHandler;
import com.calnotia.aylelrpgpets.handler.ModPetLootModifiers;
import com.calnotia.aylelrpgpets.handler.PetVillageToleranceHandler;
import com.calnotia.aylelrpgpets.item.ModPetItems;
import com.calnotia.aylelrpgpets.item.TamerTreatItem;
import com.calnotia.aylelrpgpets.menu.ModPetMenus;
import com.calnotia.aylelrpgpets.network.PetNetworkChannel;
import com.calnotia.aylelrpgpets.sound.ModPetSounds;
import com.mojang.logging.LogUtils;

import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.server.ServerAboutToStartEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;

import org.slf4j.Logger;

/**
 * The annotation value must match the mod id declared in the mod metadata, or Forge will not bind
 * this class to the mod.
 */
@Mod(CalnotiaRPGPetsMod.MOD_ID)
public class CalnotiaRPGPetsMod {
    /**
     * Also serves as the namespace for the creative tab register, so every id registered through
     * it is prefixed with this string.
     */
    public static final String MOD_ID = "aylelrpgpets";
    /**
     * LogUtils.getLogger names the logger after the calling class.
     */
    private static final Logger LOGGER = LogUtils.getLogger();

    /** Charge le mod : inscrit les registres et les écouteurs d'événements. */
    public CalnotiaRPGPetsMod() {
        // Deferred registers must be attached to this mod-specific bus during construction, before
        // the registry events fire, or their entries are never created.
        IEventBus modEventBus = FMLJavaModLoadingContext.get().getModEventBus();

        // Inscription des registres (items, effets, entités, blocs, sons, loot, menus)
        ModPetItems.ITEMS.register(modEventBus);
        // The tab's icon and contents reach the items only through RegistryObject.get() inside
        // lambdas, so registering the tab here does not need the items to exist yet.
        OngletsCreatifsPets.register(modEventBus);
        TamerTreatItem.MOB_EFFECTS.register(modEventBus);
        ModPetEntities.ENTITY_TYPES.register(modEventBus);
        PetSoulVialBlock.BLOCKS.register(modEventBus);
        PetSoulVialBlock.BLOCK_ENTITIES.register(modEventBus);
        ModPetSounds.SOUND_EVENTS.register(modEventBus);
        ModPetLootModifiers.LOOT_MODIFIERS.register(modEventBus);
        ModPetMenus.MENUS.register(modEventBus);

        // Enregistrez les écouteurs d'événements
        modEventBus.addListener(this::commonSetup);
        modEventBus.addListener(this::clientSetup);

        // This subscribes only the @SubscribeEvent instance methods, here onServerAboutToStart, to
        // the game bus. The setup methods are attached to the mod bus through addListener instead,
        // because lifecycle events fire there.
        MinecraftForge.EVENT_BUS.register(this);

        LOGGER.info("Calnotia RPG Pets : chargement du mod.");
    }

    /** Inscrit les familles de cartes de pet et les paquets réseau. */
    private void commonSetup(final FMLCommonSetupEvent event) {
        // Inscription des cartes de pet.
        PetCardRegistry.register(new ZombiePetCardDefinition());
        // Cards are registered directly on the setup call, unlike packet registration below, which
        // is queued.
        PetCardRegistry.register(new SkeletonArcherPetCardDefinition());
        PetCardRegistry.register(new WolfPetCardDefinition());
        PetCardRegistry.register(new SpiderPetCardDefinition());
        PetCardRegistry.register(new StrayPetCardDefinition());
        PetCardRegistry.register(new DrownedPetCardDefinition());
        PetCardRegistry.register(new SoulTyrantPetCardDefinition());
        PetCardRegistry.register(new PhantomPetCardDefinition());
        PetCardRegistry.register(new AuroraReindeerPetCardDefinition());
        PetCardRegistry.register(new SnowmanGuardPetCardDefinition());
        PetCardRegistry.register(new SnowElfPetCardDefinition());
        PetCardRegistry.register(new FrostImpPetCardDefinition());
        PetCardRegistry.register(new PilferingSpritePetCardDefinition());
        // enqueueWork defers packet registration until after the parallel setup phase, when it
        // runs on the main thread.
        event.enqueueWork(PetNetworkChannel::registerPackets);
    }

    /** Installe, côté client, les fournisseurs de stats de Leveling si ce mod est présent. */
    private void clientSetup(final FMLClientSetupEvent event) {
        // Runs only on a physical client, because this listener receives only the client setup
        // event.
        event.enqueueWork(() -> {
            // The same mod id is checked again at server start, so both sides skip the
            // compatibility code when Leveling is absent.
            if (ModList.get().isLoaded("aylelrpgleveling")) {
                LevelingStatCarrierCompat.installProviders();
            }
        });
    }

    // ========================================================================
    // onServerAboutToStart — lancement du serveur
    // ========================================================================
    @SubscribeEvent
    public void onServerAboutToStart(ServerAboutToStartEvent event) {
        // Chargement des configs de pet
        PetLevelingConfigLoader.load();
        // The loaders run on every server start, including each single-player world load, so
        // config edits take effect the next time a world starts.
        PetDropConfigLoader.load();
        PetEquipmentConfigLoader.load();
        PetBehaviorConfigLoader.load();
        PetDeathConfigLoader.load();
        PetNamingConfigLoader.load();
        ChristmasWildCreaturesConfigLoader.load();
        PetSoulConfigLoader.load();
        PetMasterConfigLoader.load();
        PetSkillConfigLoader.load();

        // Résolution des gardes de village qui tolèrent les pets.
        PetVillageToleranceHandler.resolveToleratedGuards();

        // Résolution de la liste noire du ciblage des pets par les mobs hostiles,
        // une fois les configs ci-dessus chargées.
        HostilePetTargetingInstallHandler.resolveBlacklist();

        // Au démarrage du serveur, on vérifie si Leveling est présent
        if (ModList.get().isLoaded("aylelrpgleveling")) {
            // Stat carriers and the notoriety page are registered outside the try, so a failure
            // here is not caught and is not turned into the warning below.
            LevelingStatCarrierCompat.registerStatCarriers();
            LevelingPetMasterNotorietyCompat.registerPage();
            // Les lettres et le minuteur de la friandise demandent une version
            // récente de Leveling ; sur une version plus ancienne, on les escamote.
            try {
                // If registerLetterCards throws, registerHudTimer is skipped as well, because both
                // sit in the same try block.
                LevelingPetMasterNotorietyCompat.registerLetterCards();
                // Le minuteur n'est inscrit qu'en jeu client.
                if (FMLEnvironment.dist.isClient()) {
                    // An integrated server runs on the client distribution and registers the
                    // timer, while a dedicated server skips it.
                    LevelingPetMasterNotorietyCompat.registerHudTimer();
                }
            } catch (Throwable tooOld) {
                // Any Throwable, including linkage errors, is logged as a warning, and startup
                // continues with the three registrations that follow.
                LOGGER.warn("[CalnotiaRPGPets] Calnotia RPG Leveling 1.45.0+ requis pour la Lettre de Valeras et le minuteur de la friandise.");
            }
            // These run whether or not the try block above succeeded.
            LevelingPetXPCompat.register();
            LevelingPetStatsCompat.registerPartyCompanionLister();
            LevelingPetCardSourcesCompat.registerFilter();
        }
    }
}
