/*
 * Hands a ranking page sent by the server to the Pet Master screen. If no local player exists, or
 * a different screen is showing, the data is dropped.
 */
package com.calnotia.aylelrpgpets.client;

import com.calnotia.aylelrpgpets.client.gui.PetMasterScreen;
import com.calnotia.aylelrpgpets.data.PetRankingData;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public final class PetRankingClientApplier {

    public static void apply(
            String activeViewKey,
            List<String> tabKeys,
            List<PetRankingData.PetRankingEntry> entries,
            int page,
            int totalPages,
            int totalEntries
    ) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null) {
            return;
        }
        // Nothing is cached here, so only a PetMasterScreen that is open at this moment receives
        // the tabs, entries and page counters.
        if (mc.f_91080_ instanceof PetMasterScreen screen) {
            screen.receivePetRanking(activeViewKey, tabKeys, entries, page, totalPages, totalEntries);
        }
    }

    private PetRankingClientApplier() {
    }
}
