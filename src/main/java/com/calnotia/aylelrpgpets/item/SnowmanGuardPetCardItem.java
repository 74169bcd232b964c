/*
 * Pet card item with card id snowman_guard, the same id its soul item uses.
 */
package com.calnotia.aylelrpgpets.item;

public class SnowmanGuardPetCardItem extends PetCardItem {

    @Override
    public String getCardId() {
        return "snowman_guard";
    }

}
