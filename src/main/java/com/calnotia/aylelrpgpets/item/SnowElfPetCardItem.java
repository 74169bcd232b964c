/*
 * Pet card item with card id snow_elf, the same id its soul item uses.
 */
package com.calnotia.aylelrpgpets.item;

public class SnowElfPetCardItem extends PetCardItem {

    @Override
    public String getCardId() {
        return "snow_elf";
    }

}
