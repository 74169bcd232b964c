/*
 * Pet card item whose only change from PetCardItem is the id "wolf".
 */
package com.calnotia.aylelrpgpets.item;

public class WolfPetCardItem extends PetCardItem {

    @Override
    public String getCardId() {
        return "wolf";
    }
}
