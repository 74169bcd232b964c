// Stand-in for the Leveling mod's player HUD panel: level, XP, Valens and effect timers top-left, with its geometry for other HUDs.
package com.calnotia.aylelrpgleveling.client.hud;

import com.calnotia.aylelrpgleveling.LevelingStandIn;
import com.calnotia.aylelrpgleveling.api.CalnotiaRPGAPI;
import com.calnotia.aylelrpgleveling.core.PlayerProgress;
import com.calnotia.aylelrpgleveling.core.StatRules;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;

public final class PlayerRPGHudRenderer {

    private static final int TOP = 2;
    private static final int LEFT = 2;
    private static final int WIDTH = 120;
    private static final int LINE_H = 10;
    private static final int PAD = 2;

    /** The panel's lines for the client's player; empty when there is none. */
    public static List<Component> lines() {
        List<Component> out = new ArrayList<>();
        ServerPlayer player = LevelingStandIn.clientServerPlayer();
        if (player == null) return out;
        PlayerProgress p = PlayerProgress.of(player.m_20148_());
        out.add(Component.m_237110_("aylelrpgleveling.hud.level", p.level));
        out.add(Component.m_237110_("aylelrpgleveling.hud.xp", p.xp, StatRules.xpRequired(p.level)));
        out.add(Component.m_237110_("aylelrpgleveling.hud.valens", p.valens));
        for (CalnotiaRPGAPI.HudTimer timer : CalnotiaRPGAPI.hudTimers()) {
            MobEffect effect = timer.effect().get();
            if (effect == null) continue;
            MobEffectInstance instance = player.m_21124_(effect);
            if (instance == null) continue;
            int seconds = Math.max(0, instance.getDuration() / 20);
            out.add(Component.m_237110_("aylelrpgleveling.hud.timer",
                    Component.m_237115_(effect.getDescriptionId()), String.format("%d:%02d", seconds / 60, seconds % 60)));
        }
        return out;
    }

    public static void render(GuiGraphics g) {
        List<Component> lines = lines();
        if (lines.isEmpty()) return;
        var font = Minecraft.m_91087_().f_91062_;
        g.m_280509_(LEFT, TOP, LEFT + WIDTH, TOP + PAD * 2 + lines.size() * LINE_H, 0x90000000);
        int y = TOP + PAD;
        for (Component line : lines) {
            g.m_280614_(font, line, LEFT + PAD, y, 0xFFFFFFFF, false);
            y += LINE_H;
        }
    }

    public static int getBottomY() {
        int n = lines().size();
        return n == 0 ? 0 : TOP + PAD * 2 + n * LINE_H;
    }

    public static int getLeftX() { return LEFT; }

    public static int getPanelWidth() { return WIDTH; }

    public static float getScaleFactor() { return 1.0f; }

    private PlayerRPGHudRenderer() {}
}
