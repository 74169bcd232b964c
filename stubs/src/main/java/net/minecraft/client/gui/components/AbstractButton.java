// Stand-in for Minecraft's AbstractButton: a widget that runs onPress when clicked (or Enter/Space while focused) and draws its label.
package net.minecraft.client.gui.components;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/**
 * Draws a flat grey or dark rectangle as the button face, where the game draws its button texture;
 * pressing plays no click sound here.
 */
public abstract class AbstractButton extends AbstractWidget {

    public AbstractButton(int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
    }

    public abstract void m_5691_();

    @Override
    protected void onClick(double mouseX, double mouseY) {
        m_5691_();
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (m_142518_() && m_93696_() && (keyCode == 257 || keyCode == 32 || keyCode == 335)) {
            m_5691_();
            return true;
        }
        return false;
    }

    @Override
    protected void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        int x = m_252754_();
        int y = m_252907_();
        graphics.m_280509_(x, y, x + f_93618_, y + f_93619_, m_142518_() ? 0xFF6F6F6F : 0xFF2F2F2F);
        Font font = Minecraft.m_91087_().f_91062_;
        String label = m_6035_().getString();
        graphics.m_280056_(font, label, x + (f_93618_ - font.m_92895_(label)) / 2, y + (f_93619_ - 8) / 2,
                m_142518_() ? 0xFFFFFFFF : 0xFFA0A0A0, true);
    }
}
