/*
 * Pet card item with card id pilfering_sprite, the same id its soul item uses.
 */
package com.calnotia.aylelrpgpets.item;

public class PilferingSpritePetCardItem extends PetCardItem {

    @Override
    public String getCardId() {
        return "pilfering_sprite";
    }

}
