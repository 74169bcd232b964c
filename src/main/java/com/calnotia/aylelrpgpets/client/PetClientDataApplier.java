package com.calnotia.aylelrpgpets.client;

import com.calnotia.aylelrpgpets.capability.player.PlayerPetData;
import com.calnotia.aylelrpgpets.capability.player.PlayerPetDataImpl;
import com.calnotia.aylelrpgpets.capability.player.PlayerPetDataProvider;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Applies a point-in-time snapshot of the server's equipped pet cards to the local client player,
 * fully replacing whatever the client previously believed.
 */
@OnlyIn(Dist.CLIENT)
public final class PetClientDataApplier {

    public static void apply(int slotCount, List<ItemStack> cards) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null) {
            return;
        }
        mc.f_91074_.getCapability(PlayerPetDataProvider.PLAYER_PET_DATA).ifPresent(cap -> {
            if (!(cap instanceof PlayerPetDataImpl impl)) {
                return;
            }
            // Wipe every slot before resizing and refilling.
            for (int i = 0; i < impl.getSlotCount(); i++) {
                impl.setEquippedPetCard(i, ItemStack.f_41583_);
            }
            // Because every slot was cleared first, slots cut by a shrink and slots past the last
            // card end up empty rather than stale.
            impl.resizeSlots(slotCount);
            // The list may be shorter or longer than slotCount, and resizeSlots may give fewer
            // slots. Example: slotCount 4 with 2 cards fills slots 0 and 1 only.
            int limit = Math.min(slotCount, Math.min(cards.size(), impl.getSlotCount()));
            for (int i = 0; i < limit; i++) {
                impl.setEquippedPetCard(i, cards.get(i));
            }
            // Marked clean because the state was just copied from the server snapshot.
            impl.clearDirty();
        });
    }

    private PetClientDataApplier() {
    }
}
