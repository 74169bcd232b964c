/*
 * Pet card item with card id stray, the same id its soul item uses.
 */
package com.calnotia.aylelrpgpets.item;

public class StrayPetCardItem extends PetCardItem {

    @Override
    public String getCardId() {
        return "stray";
    }

}
