/*
 * Pet card item with card id soul_tyrant, the same id its soul item uses.
 */
package com.calnotia.aylelrpgpets.item;

public class SoulTyrantPetCardItem extends PetCardItem {

    @Override
    public String getCardId() {
        return "soul_tyrant";
    }

}
