/*
 * Pet card item with card id aurora_reindeer, the same id its soul item uses.
 */
package com.calnotia.aylelrpgpets.item;

public class AuroraReindeerPetCardItem extends PetCardItem {

    @Override
    public String getCardId() {
        return "aurora_reindeer";
    }

}
