/*
 * Déclare les types de menu du mod dans le registre différé de Forge sous l'espace "aylelrpgpets".
 * Le menu du Maître des Pets passe par IForgeMenuType, dont la fabrique reçoit aussi le tampon
 * réseau.
 */
package com.calnotia.aylelrpgpets.menu;

import net.minecraft.world.inventory.MenuType;
import net.minecraftforge.common.extensions.IForgeMenuType;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Enregistrements centralisés des menus (conteneurs) du mod.
 */
public class ModPetMenus {
    /**
     * Les entrées ne sont créées qu'une fois MENUS inscrit sur le bus d'événements du mod ; sinon
     * PET_MASTER_MENU reste vide.
     */
    public static final DeferredRegister<MenuType<?>> MENUS = DeferredRegister.create(
            ForgeRegistries.MENU_TYPES, "aylelrpgpets");

    /**
     * Menu d'interaction avec le PNJ Maître des Pets.
     */
    public static final RegistryObject<MenuType<PetMasterMenu>> PET_MASTER_MENU =
            MENUS.register("pet_master_menu",
                    () -> IForgeMenuType.create(PetMasterMenu::new));

    /**
     * Classe de constantes statiques uniquement, jamais instanciée.
     */
    private ModPetMenus() {
    }
}
