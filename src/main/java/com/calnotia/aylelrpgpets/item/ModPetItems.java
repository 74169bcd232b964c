/*
 * Registers the mod's items under the aylelrpgpets namespace through one Forge DeferredRegister:
 * thirteen pet cards, thirteen pet souls keyed by species id, and three utility items. Each
 * register call only queues a supplier, so item instances exist only once the registry events have
 * run, and any RegistryObject.get() before that point fails. soulOf is the only logic here: it
 * maps a species id back to its soul item by scanning the soul constants.
 */
package com.calnotia.aylelrpgpets.item;

import java.util.List;

import net.minecraft.world.item.Item;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class ModPetItems {

    /**
     * Nothing listed below reaches the game registry until this register is attached to an event
     * bus.
     */
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, "aylelrpgpets");

    /**
     * Card registry names are the card id plus "_pet_card", e.g. "zombie" becomes
     * "zombie_pet_card"; the constructor references are suppliers, so cards are built at
     * registration, not at class load.
     */
    public static final RegistryObject<ZombiePetCardItem> ZOMBIE_CARD = ITEMS.register("zombie_pet_card", ZombiePetCardItem::new);
    public static final RegistryObject<SkeletonArcherPetCardItem> SKELETON_ARCHER_CARD = ITEMS.register("skeleton_archer_pet_card", SkeletonArcherPetCardItem::new);
    public static final RegistryObject<WolfPetCardItem> WOLF_CARD = ITEMS.register("wolf_pet_card", WolfPetCardItem::new);
    public static final RegistryObject<SpiderPetCardItem> SPIDER_CARD = ITEMS.register("spider_pet_card", SpiderPetCardItem::new);
    public static final RegistryObject<StrayPetCardItem> STRAY_CARD = ITEMS.register("stray_pet_card", StrayPetCardItem::new);
    public static final RegistryObject<DrownedPetCardItem> DROWNED_CARD = ITEMS.register("drowned_pet_card", DrownedPetCardItem::new);
    public static final RegistryObject<SoulTyrantPetCardItem> SOUL_TYRANT_CARD = ITEMS.register("soul_tyrant_pet_card", SoulTyrantPetCardItem::new);
    public static final RegistryObject<PhantomPetCardItem> PHANTOM_CARD = ITEMS.register("phantom_pet_card", PhantomPetCardItem::new);
    public static final RegistryObject<AuroraReindeerPetCardItem> AURORA_REINDEER_CARD = ITEMS.register("aurora_reindeer_pet_card", AuroraReindeerPetCardItem::new);
    public static final RegistryObject<SnowmanGuardPetCardItem> SNOWMAN_GUARD_CARD = ITEMS.register("snowman_guard_pet_card", SnowmanGuardPetCardItem::new);
    public static final RegistryObject<SnowElfPetCardItem> SNOW_ELF_CARD = ITEMS.register("snow_elf_pet_card", SnowElfPetCardItem::new);
    public static final RegistryObject<FrostImpPetCardItem> FROST_IMP_CARD = ITEMS.register("frost_imp_pet_card", FrostImpPetCardItem::new);
    public static final RegistryObject<PilferingSpritePetCardItem> PILFERING_SPRITE_CARD = ITEMS.register("pilfering_sprite_pet_card", PilferingSpritePetCardItem::new);

    /**
     * Soul registry names are the species id plus "_pet_soul"; the string passed to PetSoulItem is
     * what soulOf compares against, so it has to match that species' card id.
     */
    public static final RegistryObject<PetSoulItem> ZOMBIE_SOUL = ITEMS.register("zombie_pet_soul", () -> new PetSoulItem("zombie"));
    public static final RegistryObject<PetSoulItem> SKELETON_ARCHER_SOUL = ITEMS.register("skeleton_archer_pet_soul", () -> new PetSoulItem("skeleton_archer"));
    public static final RegistryObject<PetSoulItem> WOLF_SOUL = ITEMS.register("wolf_pet_soul", () -> new PetSoulItem("wolf"));
    public static final RegistryObject<PetSoulItem> SPIDER_SOUL = ITEMS.register("spider_pet_soul", () -> new PetSoulItem("spider"));
    public static final RegistryObject<PetSoulItem> STRAY_SOUL = ITEMS.register("stray_pet_soul", () -> new PetSoulItem("stray"));
    public static final RegistryObject<PetSoulItem> DROWNED_SOUL = ITEMS.register("drowned_pet_soul", () -> new PetSoulItem("drowned"));
    public static final RegistryObject<PetSoulItem> SOUL_TYRANT_SOUL = ITEMS.register("soul_tyrant_pet_soul", () -> new PetSoulItem("soul_tyrant"));
    public static final RegistryObject<PetSoulItem> PHANTOM_SOUL = ITEMS.register("phantom_pet_soul", () -> new PetSoulItem("phantom"));
    public static final RegistryObject<PetSoulItem> AURORA_REINDEER_SOUL = ITEMS.register("aurora_reindeer_pet_soul", () -> new PetSoulItem("aurora_reindeer"));
    public static final RegistryObject<PetSoulItem> SNOWMAN_GUARD_SOUL = ITEMS.register("snowman_guard_pet_soul", () -> new PetSoulItem("snowman_guard"));
    public static final RegistryObject<PetSoulItem> SNOW_ELF_SOUL = ITEMS.register("snow_elf_pet_soul", () -> new PetSoulItem("snow_elf"));
    public static final RegistryObject<PetSoulItem> FROST_IMP_SOUL = ITEMS.register("frost_imp_pet_soul", () -> new PetSoulItem("frost_imp"));
    public static final RegistryObject<PetSoulItem> PILFERING_SPRITE_SOUL = ITEMS.register("pilfering_sprite_pet_soul", () -> new PetSoulItem("pilfering_sprite"));

    /**
     * Returns the registered soul item whose species id equals the argument, or null when none
     * matches.
     */
    public static PetSoulItem soulOf(String speciesId) {
        // Linear scan over a fixed list; a soul constant left out of this list can never be
        // returned, even if it is registered.
        for (var ro : List.of(ZOMBIE_SOUL, SKELETON_ARCHER_SOUL, WOLF_SOUL, SPIDER_SOUL, STRAY_SOUL,
                DROWNED_SOUL, SOUL_TYRANT_SOUL, PHANTOM_SOUL, AURORA_REINDEER_SOUL, SNOWMAN_GUARD_SOUL,
                SNOW_ELF_SOUL, FROST_IMP_SOUL, PILFERING_SPRITE_SOUL)) {
            // get() needs registration to have completed, so soulOf only works after the item
            // registry has been populated.
            if (ro.get().getSpeciesId().equals(speciesId)) {
                return ro.get();
            }
        }
        // Unknown ids, e.g. "creeper", end here, and so does a null argument, because equals(null)
        // is false for every species id.
        return null;
    }

    /**
     * Utility items, unrelated to any species.
     */
    public static final RegistryObject<TamerTreatItem> TAMER_TREAT = ITEMS.register("tamer_treat", TamerTreatItem::new);
    public static final RegistryObject<RevivalVialItem> REVIVAL_VIAL = ITEMS.register("revival_vial", RevivalVialItem::new);
    public static final RegistryObject<PetMasterItem> PET_MASTER = ITEMS.register("pet_master", PetMasterItem::new);

    /**
     * Only static constants and helpers; never instantiated.
     */
    private ModPetItems() {
    }

}
