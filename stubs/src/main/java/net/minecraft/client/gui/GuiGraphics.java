// Stand-in for Minecraft's GuiGraphics: records every text, rectangle, item, image, tooltip and entity drawn (in screen coordinates) so a frame can be read back.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

import net.minecraftforge.client.event.RenderTooltipEvent;
import net.minecraftforge.common.MinecraftForge;

import org.joml.Vector3f;

public class GuiGraphics {

    /** What a drawn element is. */
    public enum Kind { TEXT, RECT, ITEM, IMAGE, TOOLTIP, ENTITY }

    /** One drawn element; x/y (and x2/y2 for rectangles and images) are screen coordinates after the pose. */
    public record Drawn(Kind kind, String text, int x, int y, int x2, int y2, int color) {
        @Override
        public String toString() {
            return switch (kind) {
                case TEXT, TOOLTIP -> kind + " (" + x + "," + y + ") #" + String.format("%08X", color) + " " + text;
                case RECT -> "RECT (" + x + "," + y + ")-(" + x2 + "," + y2 + ") #" + String.format("%08X", color);
                default -> kind + " (" + x + "," + y + ") " + text;
            };
        }
    }

    private final PoseStack pose = new PoseStack();
    private final List<Drawn> drawn = new ArrayList<>();

    public PoseStack m_280168_() {
        return pose;
    }

    // ── Rectangles ──

    public void m_280509_(int x1, int y1, int x2, int y2, int color) {
        addRect("", x1, y1, x2, y2, color);
    }

    private void addRect(String text, int x1, int y1, int x2, int y2, int color) {
        Vector3f a = pose.transform(x1, y1, 0);
        Vector3f b = pose.transform(x2, y2, 0);
        int minX = Math.round(Math.min(a.x, b.x));
        int minY = Math.round(Math.min(a.y, b.y));
        int maxX = Math.round(Math.max(a.x, b.x));
        int maxY = Math.round(Math.max(a.y, b.y));
        drawn.add(new Drawn(Kind.RECT, text, minX, minY, maxX, maxY, color));
    }

    // ── Text ──

    public int m_280056_(Font font, String text, int x, int y, int color, boolean dropShadow) {
        addText(Kind.TEXT, text, x, y, color);
        return x + font.m_92895_(text);
    }

    public int m_280614_(Font font, Component text, int x, int y, int color, boolean dropShadow) {
        return m_280056_(font, text.getString(), x, y, color, dropShadow);
    }

    public int m_280649_(Font font, FormattedCharSequence text, int x, int y, int color, boolean dropShadow) {
        return m_280056_(font, text.getText(), x, y, color, dropShadow);
    }

    public void m_280653_(Font font, Component text, int centerX, int y, int color) {
        String s = text.getString();
        m_280056_(font, s, centerX - font.m_92895_(s) / 2, y, color, true);
    }

    // ── Items ──

    public void m_280480_(ItemStack stack, int x, int y) {
        if (stack.m_41619_()) {
            return;
        }
        Vector3f p = pose.transform(x, y, 0);
        String label = stack.m_41786_().getString() + (stack.m_41613_() > 1 ? " x" + stack.m_41613_() : "");
        drawn.add(new Drawn(Kind.ITEM, label, Math.round(p.x), Math.round(p.y),
                Math.round(p.x) + 16, Math.round(p.y) + 16, 0xFFFFFFFF));
    }

    /** The stack count in the slot's corner (when above 1) and the damage bar's share, as text. */
    public void m_280370_(Font font, ItemStack stack, int x, int y) {
        if (stack.m_41619_()) {
            return;
        }
        if (stack.m_41613_() > 1) {
            String count = String.valueOf(stack.m_41613_());
            m_280056_(font, count, x + 19 - 2 - font.m_92895_(count), y + 6 + 3, 0xFFFFFFFF, true);
        }
        if (stack.m_41768_() && stack.m_41776_() > 0) {
            int left = stack.m_41776_() - stack.m_41773_();
            m_280509_(x + 2, y + 13, x + 2 + Math.round(13f * left / stack.m_41776_()), y + 15, 0xFF00FF00);
        }
    }

    // ── Images ──

    public void m_280163_(ResourceLocation texture, int x, int y, float u, float v, int width, int height,
                          int textureWidth, int textureHeight) {
        addImage(texture.toString(), x, y, width, height);
    }

    public void m_280159_(int x, int y, int blitOffset, int width, int height, TextureAtlasSprite sprite) {
        addImage(sprite.toString(), x, y, width, height);
    }

    // ── Tooltips ──

    /** renderTooltip of an item: the stack's tooltip lines, its colours asked of RenderTooltipEvent.Color with the stack. */
    public void m_280153_(Font font, ItemStack stack, int mouseX, int mouseY) {
        List<Component> lines = new ArrayList<>();
        lines.add(stack.m_41786_());
        if (!stack.m_41619_()) {
            stack.m_41720_().m_7373_(stack, Minecraft.m_91087_().f_91073_, lines, TooltipFlag.f_256752_);
        }
        renderTooltip(font, stack, lines, mouseX, mouseY);
    }

    public void m_280557_(Font font, Component text, int mouseX, int mouseY) {
        m_280666_(font, List.of(text), mouseX, mouseY);
    }

    public void m_280666_(Font font, List<Component> lines, int mouseX, int mouseY) {
        renderTooltip(font, ItemStack.f_41583_, lines, mouseX, mouseY);
    }

    /** Text of the two rectangles recording a tooltip's border: the top edge (start colour) and the bottom edge (end colour). */
    public static final String TOOLTIP_BORDER = "tooltip border";

    /** Draws a tooltip: the game's default colours go through RenderTooltipEvent.Color (with the stack, or the empty stack), then background, border edges and lines are recorded. */
    private void renderTooltip(Font font, ItemStack stack, List<Component> lines, int mouseX, int mouseY) {
        RenderTooltipEvent.Color colors = new RenderTooltipEvent.Color(stack, 0xF0100010, 0x505000FF, 0x5028007F);
        MinecraftForge.EVENT_BUS.post(colors);
        int x = mouseX + 12;
        int top = mouseY - 12;
        int width = 0;
        for (Component line : lines) width = Math.max(width, font.m_92895_(line.getString()));
        int bottom = top + lines.size() * 10;
        m_280509_(x - 3, top - 3, x + width + 3, bottom + 3, colors.getBackground());
        addRect(TOOLTIP_BORDER, x - 3, top - 3, x + width + 3, top - 2, colors.getBorderStart());
        addRect(TOOLTIP_BORDER, x - 3, bottom + 2, x + width + 3, bottom + 3, colors.getBorderEnd());
        int y = top;
        for (Component line : lines) {
            addText(Kind.TOOLTIP, line.getString(), x, y, 0xFFFFFFFF);
            y += 10;
        }
    }

    // ── Read-back (used by the stand-in's screens and the launcher) ──

    /** An entity drawn into the GUI (inventory-style preview). */
    public void recordEntity(LivingEntity entity, int x, int y) {
        Vector3f p = pose.transform(x, y, 0);
        drawn.add(new Drawn(Kind.ENTITY, entity.m_7755_().getString(), Math.round(p.x), Math.round(p.y),
                Math.round(p.x), Math.round(p.y), 0));
    }

    /** Everything drawn since the frame started, in drawing order. */
    public List<Drawn> drawn() {
        return Collections.unmodifiableList(drawn);
    }

    /** The texts drawn (strings and tooltip lines), in drawing order. */
    public List<String> drawnTexts() {
        List<String> texts = new ArrayList<>();
        for (Drawn d : drawn) {
            if (d.kind() == Kind.TEXT || d.kind() == Kind.TOOLTIP) {
                texts.add(d.text());
            }
        }
        return texts;
    }

    /** Starts a fresh frame: forgets what was drawn. */
    public void clear() {
        drawn.clear();
    }

    private void addText(Kind kind, String text, int x, int y, int color) {
        Vector3f p = pose.transform(x, y, 0);
        drawn.add(new Drawn(kind, text, Math.round(p.x), Math.round(p.y), Math.round(p.x), Math.round(p.y), color));
    }

    private void addImage(String name, int x, int y, int width, int height) {
        Vector3f a = pose.transform(x, y, 0);
        Vector3f b = pose.transform(x + width, y + height, 0);
        drawn.add(new Drawn(Kind.IMAGE, name, Math.round(a.x), Math.round(a.y), Math.round(b.x), Math.round(b.y), 0));
    }
}
