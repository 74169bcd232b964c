/*
 * Pet card item with card id frost_imp, the same id its soul item uses.
 */
package com.calnotia.aylelrpgpets.item;

public class FrostImpPetCardItem extends PetCardItem {

    @Override
    public String getCardId() {
        return "frost_imp";
    }

}
