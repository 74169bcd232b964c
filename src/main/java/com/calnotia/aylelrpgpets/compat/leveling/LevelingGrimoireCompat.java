package com.calnotia.aylelrpgpets.compat.leveling;

import com.calnotia.aylelrpgpets.client.gui.PetsGrimoirePage;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Compatibilité optionnelle : enregistre l'onglet des familiers dans le grimoire
 * d'aylelrpgleveling via son API publique.
 */
@OnlyIn(Dist.CLIENT)
public class LevelingGrimoireCompat {

    /**
     * Links the leveling mod's API directly, so calling this without that mod present fails when
     * the class is resolved.
     */
    public static void register() {
        com.calnotia.aylelrpgleveling.api.CalnotiaRPGAPI
                .registerGrimoireTab(PetsGrimoirePage.INSTANCE);
    }

    private LevelingGrimoireCompat() {}
}
