/*
 * Registers the entity types for the pets, the wild creatures, the ice shard projectile and the
 * pet master on a single deferred register, then fills in their attributes and spawn rules through
 * two handlers on the mod event bus. Each type is built lazily inside a supplier, and the handlers
 * call `.get()` on the resulting RegistryObjects, so they depend on the registry having been
 * populated first; Forge fires these two events after registration. The attribute handler gives
 * every living type an attribute set, several of them reusing another type's set. The spawn
 * handler gives a placement rule only to the five wild types, and all five use the same predicate
 * from the config loader.
 */
package com.calnotia.aylelrpgpets.entity;

import com.calnotia.aylelrpgpets.config.ChristmasWildCreaturesConfigLoader;
import com.calnotia.aylelrpgpets.entity.builtin.AuroraReindeerPetEntity;
import com.calnotia.aylelrpgpets.entity.builtin.DrownedPetEntity;
import com.calnotia.aylelrpgpets.entity.builtin.FrostImpPetEntity;
import com.calnotia.aylelrpgpets.entity.builtin.PhantomPetEntity;
import com.calnotia.aylelrpgpets.entity.builtin.PilferingSpritePetEntity;
import com.calnotia.aylelrpgpets.entity.builtin.SkeletonArcherPetEntity;
import com.calnotia.aylelrpgpets.entity.builtin.SnowElfPetEntity;
import com.calnotia.aylelrpgpets.entity.builtin.SnowmanGuardPetEntity;
import com.calnotia.aylelrpgpets.entity.builtin.SoulTyrantPetEntity;
import com.calnotia.aylelrpgpets.entity.builtin.SpiderPetEntity;
import com.calnotia.aylelrpgpets.entity.builtin.StrayPetEntity;
import com.calnotia.aylelrpgpets.entity.builtin.WolfPetEntity;
import com.calnotia.aylelrpgpets.entity.builtin.ZombiePetEntity;
import com.calnotia.aylelrpgpets.entity.projectile.IceShardProjectileEntity;
import com.calnotia.aylelrpgpets.entity.wild.WildAuroraReindeerEntity;
import com.calnotia.aylelrpgpets.entity.wild.WildFrostImpEntity;
import com.calnotia.aylelrpgpets.entity.wild.WildPilferingSpriteEntity;
import com.calnotia.aylelrpgpets.entity.wild.WildSnowElfEntity;
import com.calnotia.aylelrpgpets.entity.wild.WildSnowmanGuardEntity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.Wolf;
import net.minecraft.world.entity.monster.AbstractSkeleton;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.Spider;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.event.entity.SpawnPlacementRegisterEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Enregistre les EntityType des compagnons, des créatures sauvages et du maître des
 * compagnons, ainsi que leurs attributs et leurs règles de placement au spawn.
 */
@Mod.EventBusSubscriber(modid = "aylelrpgpets", bus = Mod.EventBusSubscriber.Bus.MOD)
public class ModPetEntities {

    /**
     * Entries register under the "aylelrpgpets" namespace. Each supplier below runs only when this
     * register is processed, not when the class loads, so calling `.get()` on a RegistryObject
     * earlier than that fails.
     */
    public static final DeferredRegister<EntityType<?>> ENTITY_TYPES =
            DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "aylelrpgpets");

    /**
     * Pet types use MobCategory.CREATURE, unlike the wild variants, which use MONSTER. The string
     * passed to m_20712_ repeats the registry path.
     */
    public static final RegistryObject<EntityType<ZombiePetEntity>> ZOMBIE_PET =
            ENTITY_TYPES.register("zombie_pet",
                    () -> EntityType.Builder.m_20704_(ZombiePetEntity::new, MobCategory.CREATURE)
                            .m_20699_(0.6f, 1.95f)
                            .m_20702_(8)
                            .m_20712_("zombie_pet"));

    /**
     * Passes the same m_20699_ pair (0.6, 1.99) as STRAY_PET, and both later receive the same
     * AbstractSkeleton attribute set.
     */
    public static final RegistryObject<EntityType<SkeletonArcherPetEntity>> SKELETON_ARCHER_PET =
            ENTITY_TYPES.register("skeleton_archer_pet",
                    () -> EntityType.Builder.m_20704_(SkeletonArcherPetEntity::new, MobCategory.CREATURE)
                            .m_20699_(0.6f, 1.99f)
                            .m_20702_(8)
                            .m_20712_("skeleton_archer_pet"));

    /**
     * Takes a non-round first float, 0.78000003, and an m_20702_ of 10, unlike the 8 used by the
     * undead pets above.
     */
    public static final RegistryObject<EntityType<WolfPetEntity>> WOLF_PET =
            ENTITY_TYPES.register("wolf_pet",
                    () -> EntityType.Builder.m_20704_(WolfPetEntity::new, MobCategory.CREATURE)
                            .m_20699_(0.78000003f, 1.105f)
                            .m_20702_(10)
                            .m_20712_("wolf_pet"));

    /**
     * This is the only pet whose first m_20699_ value (1.4) is larger than its second (0.9).
     */
    public static final RegistryObject<EntityType<SpiderPetEntity>> SPIDER_PET =
            ENTITY_TYPES.register("spider_pet",
                    () -> EntityType.Builder.m_20704_(SpiderPetEntity::new, MobCategory.CREATURE)
                            .m_20699_(1.4f, 0.9f)
                            .m_20702_(8)
                            .m_20712_("spider_pet"));

    /**
     * Registered like SKELETON_ARCHER_PET in every builder argument except the class and the name.
     */
    public static final RegistryObject<EntityType<StrayPetEntity>> STRAY_PET =
            ENTITY_TYPES.register("stray_pet",
                    () -> EntityType.Builder.m_20704_(StrayPetEntity::new, MobCategory.CREATURE)
                            .m_20699_(0.6f, 1.99f)
                            .m_20702_(8)
                            .m_20712_("stray_pet"));

    /**
     * Shares ZOMBIE_PET's builder values and, in onEntityAttributeCreation, the same zombie-based
     * attribute set with f_22287_ forced to 0.0.
     */
    public static final RegistryObject<EntityType<DrownedPetEntity>> DROWNED_PET =
            ENTITY_TYPES.register("drowned_pet",
                    () -> EntityType.Builder.m_20704_(DrownedPetEntity::new, MobCategory.CREATURE)
                            .m_20699_(0.6f, 1.95f)
                            .m_20702_(8)
                            .m_20712_("drowned_pet"));

    /**
     * Has the largest m_20699_ pair here (1.4, 2.75), and its attributes come from its own
     * createAttributes rather than from a vanilla mob.
     */
    public static final RegistryObject<EntityType<SoulTyrantPetEntity>> SOUL_TYRANT_PET =
            ENTITY_TYPES.register("soul_tyrant_pet",
                    () -> EntityType.Builder.m_20704_(SoulTyrantPetEntity::new, MobCategory.CREATURE)
                            .m_20699_(1.4f, 2.75f)
                            .m_20702_(10)
                            .m_20712_("soul_tyrant_pet"));

    /**
     * Its attribute set is the plain Monster base, with nothing added to it.
     */
    public static final RegistryObject<EntityType<PhantomPetEntity>> PHANTOM_PET =
            ENTITY_TYPES.register("phantom_pet",
                    () -> EntityType.Builder.m_20704_(PhantomPetEntity::new, MobCategory.CREATURE)
                            .m_20699_(0.9f, 0.5f)
                            .m_20702_(8)
                            .m_20712_("phantom_pet"));

    /**
     * Its m_20699_ values (1.0, 1.4) are repeated by WILD_AURORA_REINDEER, so changing one pair
     * without the other makes the pet and wild forms differ.
     */
    public static final RegistryObject<EntityType<AuroraReindeerPetEntity>> AURORA_REINDEER_PET =
            ENTITY_TYPES.register("aurora_reindeer_pet",
                    () -> EntityType.Builder.m_20704_(AuroraReindeerPetEntity::new, MobCategory.CREATURE)
                            .m_20699_(1.0f, 1.4f)
                            .m_20702_(10)
                            .m_20712_("aurora_reindeer_pet"));

    /**
     * Shares its m_20699_ pair (0.8, 1.1) and its createAttributes with WILD_SNOWMAN_GUARD.
     */
    public static final RegistryObject<EntityType<SnowmanGuardPetEntity>> SNOWMAN_GUARD_PET =
            ENTITY_TYPES.register("snowman_guard_pet",
                    () -> EntityType.Builder.m_20704_(SnowmanGuardPetEntity::new, MobCategory.CREATURE)
                            .m_20699_(0.8f, 1.1f)
                            .m_20702_(10)
                            .m_20712_("snowman_guard_pet"));

    /**
     * Shares its m_20699_ pair (0.6, 1.85) and its createAttributes with WILD_SNOW_ELF.
     */
    public static final RegistryObject<EntityType<SnowElfPetEntity>> SNOW_ELF_PET =
            ENTITY_TYPES.register("snow_elf_pet",
                    () -> EntityType.Builder.m_20704_(SnowElfPetEntity::new, MobCategory.CREATURE)
                            .m_20699_(0.6f, 1.85f)
                            .m_20702_(10)
                            .m_20712_("snow_elf_pet"));

    /**
     * Shares its m_20699_ pair (0.7, 1.25) and its createAttributes with WILD_FROST_IMP.
     */
    public static final RegistryObject<EntityType<FrostImpPetEntity>> FROST_IMP_PET =
            ENTITY_TYPES.register("frost_imp_pet",
                    () -> EntityType.Builder.m_20704_(FrostImpPetEntity::new, MobCategory.CREATURE)
                            .m_20699_(0.7f, 1.25f)
                            .m_20702_(10)
                            .m_20712_("frost_imp_pet"));

    /**
     * Shares its m_20699_ pair (0.6, 0.95) and its createAttributes with WILD_PILFERING_SPRITE.
     */
    public static final RegistryObject<EntityType<PilferingSpritePetEntity>> PILFERING_SPRITE_PET =
            ENTITY_TYPES.register("pilfering_sprite_pet",
                    () -> EntityType.Builder.m_20704_(PilferingSpritePetEntity::new, MobCategory.CREATURE)
                            .m_20699_(0.6f, 0.95f)
                            .m_20702_(10)
                            .m_20712_("pilfering_sprite_pet"));

    /** Projectile éclat de glace. */
    public static final RegistryObject<EntityType<IceShardProjectileEntity>> ICE_SHARD =
            ENTITY_TYPES.register("ice_shard",
                    () -> EntityType.Builder.<IceShardProjectileEntity>m_20704_(
                                    IceShardProjectileEntity::new, MobCategory.MISC)
                            .m_20699_(0.3f, 0.3f)
                            .m_20702_(4)
                            .m_20717_(10)
                            .m_20712_("ice_shard"));

    // Wild Christmas Creatures. They reuse the pet attribute sets.
    public static final RegistryObject<EntityType<WildSnowElfEntity>> WILD_SNOW_ELF =
            ENTITY_TYPES.register("wild_snow_elf",
                    () -> EntityType.Builder.m_20704_(WildSnowElfEntity::new, MobCategory.MONSTER)
                            .m_20699_(0.6f, 1.85f).m_20702_(8)
                            .m_20712_("wild_snow_elf"));

    /**
     * Uses the MONSTER category and an m_20702_ of 8 instead of the pet's 10. Every other builder
     * argument matches AURORA_REINDEER_PET.
     */
    public static final RegistryObject<EntityType<WildAuroraReindeerEntity>> WILD_AURORA_REINDEER =
            ENTITY_TYPES.register("wild_aurora_reindeer",
                    () -> EntityType.Builder.m_20704_(WildAuroraReindeerEntity::new, MobCategory.MONSTER)
                            .m_20699_(1.0f, 1.4f).m_20702_(8)
                            .m_20712_("wild_aurora_reindeer"));

    /**
     * Same pattern as the other wild entries: MONSTER category, an m_20702_ of 8, and the snowman
     * guard pet's m_20699_ pair.
     */
    public static final RegistryObject<EntityType<WildSnowmanGuardEntity>> WILD_SNOWMAN_GUARD =
            ENTITY_TYPES.register("wild_snowman_guard",
                    () -> EntityType.Builder.m_20704_(WildSnowmanGuardEntity::new, MobCategory.MONSTER)
                            .m_20699_(0.8f, 1.1f).m_20702_(8)
                            .m_20712_("wild_snowman_guard"));

    /**
     * Mirrors FROST_IMP_PET except for the MONSTER category and an m_20702_ of 8.
     */
    public static final RegistryObject<EntityType<WildFrostImpEntity>> WILD_FROST_IMP =
            ENTITY_TYPES.register("wild_frost_imp",
                    () -> EntityType.Builder.m_20704_(WildFrostImpEntity::new, MobCategory.MONSTER)
                            .m_20699_(0.7f, 1.25f).m_20702_(8)
                            .m_20712_("wild_frost_imp"));

    /**
     * Mirrors PILFERING_SPRITE_PET except for the MONSTER category and an m_20702_ of 8.
     */
    public static final RegistryObject<EntityType<WildPilferingSpriteEntity>> WILD_PILFERING_SPRITE =
            ENTITY_TYPES.register("wild_pilfering_sprite",
                    () -> EntityType.Builder.m_20704_(WildPilferingSpriteEntity::new, MobCategory.MONSTER)
                            .m_20699_(0.6f, 0.95f).m_20702_(8)
                            .m_20712_("wild_pilfering_sprite"));

    /**
     * Uses the MISC category, like ICE_SHARD, but still receives attributes below. Its m_20712_
     * argument is the namespaced "aylelrpgpets:pet_master", while the registry path is
     * "pet_master".
     */
    public static final RegistryObject<EntityType<PetMasterEntity>> PET_MASTER =
            ENTITY_TYPES.register("pet_master",
                    () -> EntityType.Builder.m_20704_(PetMasterEntity::new, MobCategory.MISC)
                            .m_20699_(0.6f, 1.95f)
                            .m_20702_(10)
                            .m_20712_("aylelrpgpets:pet_master"));

    /**
     * Makes exactly one put per registered type except ICE_SHARD, which gives 19 entries for 20
     * types. A new living type added above needs a matching put here. Each builder is finished
     * with m_22265_ before it is handed to the event.
     */
    @SubscribeEvent
    public static void onEntityAttributeCreation(EntityAttributeCreationEvent event) {
        // Starts from the zombie base builder and sets Attributes.f_22287_ to 0.0 through m_22268_
        // before building. DROWNED_PET repeats exactly this chain.
        event.put(ZOMBIE_PET.get(), Zombie.m_34328_().m_22268_(Attributes.f_22287_, 0.0).m_22265_());
        // The skeleton archer and the stray get separately built copies of the same
        // AbstractSkeleton base set.
        event.put(SKELETON_ARCHER_PET.get(), AbstractSkeleton.m_32166_().m_22265_());
        // Uses the vanilla wolf base set unchanged.
        event.put(WOLF_PET.get(), Wolf.m_30425_().m_22265_());
        // Uses the vanilla spider base set unchanged.
        event.put(SPIDER_PET.get(), Spider.m_33815_().m_22265_());
        event.put(STRAY_PET.get(), AbstractSkeleton.m_32166_().m_22265_());
        // Identical to the zombie line, including f_22287_ at 0.0.
        event.put(DROWNED_PET.get(), Zombie.m_34328_().m_22268_(Attributes.f_22287_, 0.0).m_22265_());
        event.put(SOUL_TYRANT_PET.get(), SoulTyrantPetEntity.createAttributes().m_22265_());
        // Gets only the generic Monster base set, so no stat specific to a phantom is added here.
        event.put(PHANTOM_PET.get(), Monster.m_33035_().m_22265_());
        event.put(AURORA_REINDEER_PET.get(), AuroraReindeerPetEntity.createAttributes().m_22265_());
        event.put(SNOWMAN_GUARD_PET.get(), SnowmanGuardPetEntity.createAttributes().m_22265_());
        event.put(SNOW_ELF_PET.get(), SnowElfPetEntity.createAttributes().m_22265_());
        event.put(FROST_IMP_PET.get(), FrostImpPetEntity.createAttributes().m_22265_());
        event.put(PILFERING_SPRITE_PET.get(), PilferingSpritePetEntity.createAttributes().m_22265_());
        // The pet master's set comes from its own class, like the custom pets above.
        event.put(PET_MASTER.get(), PetMasterEntity.createAttributes().m_22265_());
        // Wild creatures call the pet classes' createAttributes, so any change to a pet's stats
        // also applies to its wild counterpart.
        event.put(WILD_SNOW_ELF.get(), SnowElfPetEntity.createAttributes().m_22265_());
        // Gets the reindeer pet's attribute set, as the elf line above does for the elf.
        event.put(WILD_AURORA_REINDEER.get(), AuroraReindeerPetEntity.createAttributes().m_22265_());
        // Gets the snowman guard pet's attribute set.
        event.put(WILD_SNOWMAN_GUARD.get(), SnowmanGuardPetEntity.createAttributes().m_22265_());
        // Gets the frost imp pet's attribute set.
        event.put(WILD_FROST_IMP.get(), FrostImpPetEntity.createAttributes().m_22265_());
        // Gets the pilfering sprite pet's attribute set.
        event.put(WILD_PILFERING_SPRITE.get(), PilferingSpritePetEntity.createAttributes().m_22265_());
    }

    /**
     * Gives a placement rule only to the five wild types; pets and the pet master get none. All
     * five share ON_GROUND, MOTION_BLOCKING_NO_LEAVES and the config loader's
     * canSpawnWildCreature, so spawn conditions are decided by that loader. Operation.REPLACE
     * overwrites any rule already registered for the type rather than combining with it.
     */
    @SubscribeEvent
    public static void onRegisterSpawnPlacements(SpawnPlacementRegisterEvent event) {
        // Snow elves spawn on the ground surface, judged by the heightmap that ignores leaves.
        event.register(WILD_SNOW_ELF.get(), SpawnPlacements.Type.ON_GROUND,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                ChristmasWildCreaturesConfigLoader::canSpawnWildCreature,
                SpawnPlacementRegisterEvent.Operation.REPLACE);
        // The reindeer uses the same three settings as the elf, so only canSpawnWildCreature can
        // tell the five types apart.
        event.register(WILD_AURORA_REINDEER.get(), SpawnPlacements.Type.ON_GROUND,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                ChristmasWildCreaturesConfigLoader::canSpawnWildCreature,
                SpawnPlacementRegisterEvent.Operation.REPLACE);
        // Same ground rule for the snowman guard.
        event.register(WILD_SNOWMAN_GUARD.get(), SpawnPlacements.Type.ON_GROUND,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                ChristmasWildCreaturesConfigLoader::canSpawnWildCreature,
                SpawnPlacementRegisterEvent.Operation.REPLACE);
        // Same ground rule for the frost imp.
        event.register(WILD_FROST_IMP.get(), SpawnPlacements.Type.ON_GROUND,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                ChristmasWildCreaturesConfigLoader::canSpawnWildCreature,
                SpawnPlacementRegisterEvent.Operation.REPLACE);
        // Same ground rule for the pilfering sprite, the last of the five wild types.
        event.register(WILD_PILFERING_SPRITE.get(), SpawnPlacements.Type.ON_GROUND,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                ChristmasWildCreaturesConfigLoader::canSpawnWildCreature,
                SpawnPlacementRegisterEvent.Operation.REPLACE);
    }

    // Utilitaire statique sans état, classe non instanciable.
    private ModPetEntities() { }
}
