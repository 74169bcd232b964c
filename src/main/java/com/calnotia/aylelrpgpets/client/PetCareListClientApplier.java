package com.calnotia.aylelrpgpets.client;

import com.calnotia.aylelrpgpets.client.gui.PetMasterScreen;
import com.calnotia.aylelrpgpets.menu.PetMasterMenu;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public final class PetCareListClientApplier {

    /**
     * Met à jour la liste de soin dans le menu courant et, si le MiniGUI est ouvert,
     * repeuple la liste de renommage et affiche le message.
     */
    public static void apply(List<PetMasterMenu.CareEntry> entries, String messageKey, boolean messageSuccess) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null) {
            return;
        }
        // When the open container is not a PetMasterMenu, the entries are dropped. Nothing is
        // buffered for later.
        if (!(mc.f_91074_.f_36096_ instanceof PetMasterMenu menu)) {
            return;
        }
        menu.setCareEntries(entries);
        // The menu is updated even without the screen. The message and the rename list only
        // refresh when a PetMasterScreen is shown.
        if (mc.f_91080_ instanceof PetMasterScreen screen) {
            screen.setCareMessage(messageKey, messageSuccess);
            screen.refreshRenameList();
        }
    }

    private PetCareListClientApplier() {
    }
}
