package com.calnotia.aylelrpgpets.api.card;

import com.calnotia.aylelrpgpets.api.style.PetTooltipStyle;
import com.calnotia.aylelrpgpets.api.type.PetStatType;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

/**
 * Contract for one pet card family. Implementations are registered with PetCardRegistry during
 * common setup.
 */
public interface IPetCard {

    /** Identifiant de la carte. */
    String getCardId();

    /** Type d'entité représenté par la carte. */
    EntityType<? extends LivingEntity> getEntityType();

    /** Type d'entité invoqué comme pet. */
    EntityType<? extends Mob> getSummonEntityType();

    /** Clé de traduction du nom de la carte. */
    String getTranslationKey();

    /** Rareté de la carte. */
    PetTooltipStyle.Rarity getRarity();

    /** Numéro de la carte dans la collection. */
    int getCollectionNumber();

    /** Clés de traduction des lignes de description RP ; vide par défaut. */
    default List<String> getRpDescriptionKeys() {
        // The default list is immutable, so callers must not add to it. Families with lore
        // override this method.
        return Collections.emptyList();
    }

    /** Niveau maximum du pet selon le palier. */
    int getMaxPetLevel(int tier);

    /** Stats de base du pet selon le palier. */
    Map<PetStatType, Integer> getBaseStats(int tier);

    /** Points d'ancrage de l'équipement ; null par défaut. */
    default float[] getGearAnchors() {
        // Null means the card defines no anchors, so callers must check for null before indexing.
        return null;
    }

    /** Orientation de la vue de l'équipement ; 25 par défaut. */
    default float getGearViewYaw() {
        return 25f;
    }

    /** Échelle de la vue de l'équipement ; 1.0 par défaut. */
    default float getGearViewScale() {
        return 1.0f;
    }
}
