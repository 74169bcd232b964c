/*
 * Pet card item with card id phantom, the same id its soul item uses.
 */
package com.calnotia.aylelrpgpets.item;

public class PhantomPetCardItem extends PetCardItem {

    @Override
    public String getCardId() {
        return "phantom";
    }

}
