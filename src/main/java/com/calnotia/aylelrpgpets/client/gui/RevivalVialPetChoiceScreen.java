/*
 * Builds one button per dead equipped pet slot, as reported by RevivalVialItem.deadSlots for the
 * local player, plus a cancel button, inside a centred panel sized to the row count. slots and
 * cards are parallel lists filled together in m_7856_, so index i refers to the same pet in both.
 * The buttons and the icons drawn in m_88315_ share the same row positions. Choosing a row sends
 * the hand and slot to the server and closes the screen.
 */
package com.calnotia.aylelrpgpets.client.gui;

import com.calnotia.aylelrpgpets.capability.player.PlayerPetData;
import com.calnotia.aylelrpgpets.capability.player.PlayerPetDataProvider;
import com.calnotia.aylelrpgpets.item.RevivalVialItem;
import com.calnotia.aylelrpgpets.network.PacketClientToServerUseRevivalVialOnPet;
import com.calnotia.aylelrpgpets.network.PetNetworkChannel;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Compact panel listing the player's dead equipped pets, each as a button
 * with the pet card's name next to its icon. Picking one sends
 * PacketClientToServerUseRevivalVialOnPet.
 */
@OnlyIn(Dist.CLIENT)
public class RevivalVialPetChoiceScreen extends Screen {

    private static final int ROW_H = 22;
    private static final int PAD = 10;
    private static final int PANEL_W = 220;

    private static final int C_BG = 0xF02A1C10;
    private static final int C_BORDER = 0xFF8B6914;
    private static final int C_TITLE = 0xFFD4AF37;
    private static final int C_TEXT = 0xFFEDE0C0;

    private final InteractionHand hand;
    private final List<Integer> slots = new ArrayList<>();
    private final List<ItemStack> cards = new ArrayList<>();
    private int left;
    private int top;
    private int panelH;

    /**
     * The constructor is private; the screen is reached through open, which supplies the hand sent
     * with the choice.
     */
    private RevivalVialPetChoiceScreen(InteractionHand hand) {
        super(Component.m_237115_("gui.aylelrpgpets.revival_vial.title"));
        this.hand = hand;
    }

    public static void open(InteractionHand hand) {
        Minecraft.m_91087_().m_91152_(new RevivalVialPetChoiceScreen(hand));
    }

    @Override
    protected void m_7856_() {
        // Both lists are cleared so each run of m_7856_ starts over without duplicate rows.
        slots.clear();
        cards.clear();
        Minecraft mc = Minecraft.m_91087_();
        // With no player or no capability, the lists stay empty and only the cancel button is
        // built.
        if (mc.f_91074_ != null) {
            PlayerPetData data = mc.f_91074_.getCapability(PlayerPetDataProvider.PLAYER_PET_DATA).orElse(null);
            if (data != null) {
                for (int slot : RevivalVialItem.deadSlots(mc.f_91074_)) {
                    slots.add(slot);
                    cards.add(data.getEquippedPetCard(slot));
                }
            }
        }
        // At least one row of height is kept, so an empty list still leaves space. Two slots give
        // panelH = 10 + 24 + 44 + 6 + 20 + 10 = 114; none gives 92.
        int rows = Math.max(1, slots.size());
        panelH = PAD + 24 + rows * ROW_H + 6 + 20 + PAD;
        left = (this.f_96543_ - PANEL_W) / 2;
        top = (this.f_96544_ - panelH) / 2;

        // Each row leaves room on the left for the card icon.
        int rowW = PANEL_W - PAD * 2 - 22;
        // Rows start 24 px below the top padding and step by ROW_H. Buttons begin 22 px in, which
        // leaves rowW = 220 - 20 - 22 = 178, and m_88315_ draws each card icon in that gap.
        for (int i = 0; i < slots.size(); i++) {
            // Copied to a final local so each lambda captures its own slot value.
            final int slot = slots.get(i);
            this.m_142416_(Button.m_253074_(cards.get(i).m_41786_(), b -> pick(slot))
                    .m_252987_(left + PAD + 22, top + PAD + 24 + i * ROW_H, rowW, 20)
                    .m_253136_());
        }

        // Cancel spans the full inner width of 200 px and sits PAD above the panel's bottom edge.
        this.m_142416_(Button.m_253074_(Component.m_237115_("gui.aylelrpgpets.revival_vial.cancel"), b -> m_7379_())
                .m_252987_(left + PAD, top + panelH - PAD - 20, PANEL_W - PAD * 2, 20).m_253136_());
    }

    private void pick(int slot) {
        PetNetworkChannel.CHANNEL.sendToServer(new PacketClientToServerUseRevivalVialOnPet(hand, slot));
        m_7379_();
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(g);
        // The border is a rectangle 1 px larger than the panel on each side, then covered by the
        // fill, leaving a 1 px frame.
        g.m_280509_(left - 1, top - 1, left + PANEL_W + 1, top + panelH + 1, C_BORDER);
        g.m_280509_(left, top, left + PANEL_W, top + panelH, C_BG);
        g.m_280653_(this.f_96547_, this.f_96539_, left + PANEL_W / 2, top + PAD, C_TITLE);
        g.m_280653_(this.f_96547_,
                Component.m_237115_("gui.aylelrpgpets.revival_vial.subtitle"),
                left + PANEL_W / 2, top + PAD + 12, C_TEXT);
        for (int i = 0; i < cards.size(); i++) {
            int rowTop = top + PAD + 24 + i * ROW_H;
            g.m_280480_(cards.get(i), left + PAD + 2, rowTop + 2);
        }
        super.m_88315_(g, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean m_7043_() {
        return false;
    }
}
