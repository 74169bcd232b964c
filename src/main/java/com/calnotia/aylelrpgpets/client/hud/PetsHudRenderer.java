package com.calnotia.aylelrpgpets.client.hud;

import com.calnotia.aylelrpgpets.api.card.IPetCard;
import com.calnotia.aylelrpgpets.api.entity.PetAiMode;
import com.calnotia.aylelrpgpets.capability.player.PlayerPetData;
import com.calnotia.aylelrpgpets.capability.player.PlayerPetDataProvider;
import com.calnotia.aylelrpgpets.client.PetLivePetsClientCache;
import com.calnotia.aylelrpgpets.item.PetCardItem;
import com.calnotia.aylelrpgpets.stats.PetDerivedStatsProvider;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.function.ToDoubleFunction;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * HUD column of the active party.
 *
 * One panel per equipped pet card (read from the player's {@link PlayerPetData}), followed by
 * one panel per extra companion from the registered {@link ExtraCompanionSource}.
 *
 * Layout per pet panel:
 *   - derived stats available, alive → full: HP + MP + EP + XP (+ shield).
 *   - derived stats available, dead   → death line + downed bar + XP.
 *   - no derived stats                → name + identity + HP (or death line).
 */
@Mod.EventBusSubscriber(value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public class PetsHudRenderer {

    // ── Geometry (the width adapts via PetHudAnchor) ───
    private static final int BH = 4;   // bar height
    private static final int LINE_H = 14;
    private static final int PAD = 9;  // left inset inside the panel
    /** Minimum auto-scale of a line: 75%. Beyond that the text is ellipsized with "...". */
    private static final float MIN_FIT_SCALE = 0.75f;

    /** Usable bar/line width. */
    private static int barWidth() { return PetHudAnchor.getWidth() - PAD * 2; }

    // ── Colors ────────────────────────────────────────────
    private static final int C_BG = 0xCC1A0E04;      // panel background
    private static final int C_BORDER = 0xFF8B6914;      // hairline panel frame
    private static final int C_CORNER = 0xFFC8A050;      // bronze corner ornaments
    private static final int C_NAME = 0xFFFFD070;      // name gold (active)
    private static final int C_SPECIES = 0xFFA07830;      // species (default identity color)
    private static final int C_VAL = 0xFFC8B090;      // values text
    private static final int C_SUMMON = 0xFF4FD1E0;      // summon identity tag (teal)
    private static final int C_HP_LBL = 0xFFCC4444;      // HP red
    private static final int C_MP_LBL = 0xFF4466CC;      // MP blue
    private static final int C_EP_LBL = 0xFF66AA22;      // endurance green
    private static final int C_XP_LBL = 0xFFC8860A;      // XP gold
    private static final int C_HP_BG = 0xFF3A0808;
    private static final int C_HP_FILL = 0xFF8B1A1A;      // dark red
    private static final int C_MP_BG = 0xFF08083A;
    private static final int C_MP_FILL = 0xFF1A3F8B;      // dark blue
    private static final int C_EP_BG = 0xFF0A1E04;
    private static final int C_EP_FILL = 0xFF4A7A1A;      // dark green
    private static final int C_XP_BG = 0xFF1E1400;
    private static final int C_XP_FILL = 0xFFC8860A;
    private static final int C_SHIELD_LBL = 0xFFF3E2A6;      // shield value label
    private static final int C_SHIELD_FILL = 0xFFE8D48A;      // shield (absorption) part of the HP bar
    /** Shield source: entity → absorption amount. */
    private static ToDoubleFunction<LivingEntity> shieldSource;

    /** Registers the shield (absorption) source. */
    public static void setShieldSource(ToDoubleFunction<LivingEntity> source) { shieldSource = source; }

    /** Shield (absorption) amount of the entity; 0 without registered source. */
    private static float shieldOf(LivingEntity e) {
        if (e == null || shieldSource == null) return 0f;
        // A negative source value is clamped to 0. A null entity or no registered source gives 0.
        return (float) Math.max(0d, shieldSource.applyAsDouble(e));
    }

    // ── Dead pet colors ──
    private static final int C_DEAD_BG = 0xFF1E1E1E;      // downed bar background
    private static final int C_DEAD_FILL = 0xFF4A4A4A;      // downed bar fill
    private static final int C_DEAD_TEXT = 0xFF9A9A9A;      // death text gray

    // ── Extra companions (entity accessors)
    /** Source of extra companions. entity(int): the living entity (or null if not loaded).
     * level(int) &gt; 0 shows the level in the identity line. {@link #count()} 0 → only slot pets. */
    public interface ExtraCompanionSource {
        int count();
        LivingEntity entity(int i);
        String name(int i);
        int level(int i);
        /** Current mana; 0 by default. */
        default float mana(int i) { return 0f; }
        /** Max mana; 0 by default (no mana bar). */
        default float maxMana(int i) { return 0f; }
    }
    private static ExtraCompanionSource extraCompanions;
    /** Registers the extra-companion source. */
    public static void setExtraCompanionSource(ExtraCompanionSource s) { extraCompanions = s; }

    @SubscribeEvent
    public static void onRenderGui(RenderGuiEvent.Post event) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || mc.f_91066_.f_92062_) return;
        // Hidden while the debug overlay is shown.
        if (mc.f_91066_.f_92063_) return;

        PlayerPetData data = mc.f_91074_.getCapability(PlayerPetDataProvider.PLAYER_PET_DATA).resolve().orElse(null);
        if (data == null) return;
        int slotCount = data.getSlotCount();
        int extraCount = extraCompanions == null ? 0 : extraCompanions.count();
        // Nothing is drawn, and no bottom is reported, when there are no slots and no extras.
        if (slotCount <= 0 && extraCount == 0) return;

        GuiGraphics g = event.getGuiGraphics();
        float s = PetHudAnchor.getScale();

        PoseStack pose = g.m_280168_();
        pose.m_85836_();
        pose.m_85841_(s, s, 1f);

        // Column layout: each drawn panel returns its bottom and the next one starts
        // at bottom + GAP.
        int y = PetHudAnchor.getFirstPanelTop();
        // 1) slot pets
        for (int slot = 0; slot < slotCount; slot++) {
            ItemStack card = data.getEquippedPetCard(slot);
            // Null or empty slots get no panel and no gap, so the following panels move up.
            if (card == null || card.m_41619_()) continue;
            y = PetHudAnchor.getNextPanelTop(drawPetPanel(g, mc, card, slot, y));
        }
        // 2) extra companions in the same column, one panel per living entity.
        ExtraCompanionSource extras = extraCompanions;
        int exCount = extras == null ? 0 : extras.count();
        for (int i = 0; i < exCount; i++) {
            LivingEntity ent = extras.entity(i);
            // Companions that are null or fail the check get no panel and add no gap.
            if (ent == null || !ent.m_6084_()) continue;
            y = PetHudAnchor.getNextPanelTop(
                    drawCompanionPanel(g, mc, ent, extras.name(i), extras.level(i), extras.mana(i), extras.maxMana(i), y));
        }
        // Publishes the column bottom.
        PetHudAnchor.reportColumnBottom(y);
        pose.m_85849_();
    }

    /**
     * Draws a pet panel (fixed height per mode) and RETURNS its bottom y.
     */
    private static int drawPetPanel(GuiGraphics g, Minecraft mc, ItemStack card, int slot, int top) {
        boolean dead = PetCardItem.isDead(card);
        boolean full = PetDerivedStatsProvider.isAvailable() && !dead;
        boolean withProgress = PetDerivedStatsProvider.isAvailable(); // also dead → XP bar

        // HP: live entity if present, otherwise from the card's health ratio.
        net.minecraft.world.entity.LivingEntity live = dead ? null : PetLivePetsClientCache.getLivePet(slot);
        float hp, hpMax;
        if (live != null) {
            hp = live.m_21223_();
            hpMax = live.m_21233_();
        } else {
            // Without a live entity, HP is rebuilt from the card's stored health ratio and max
            // health.
            hpMax = (float) com.calnotia.aylelrpgpets.stats.PetHealthProvider.getMaxHealth(card);
            hp = dead ? 0f : com.calnotia.aylelrpgpets.stats.PetHealthProvider.toAbsolute(
                    PetCardItem.getHealthRatio(card), hpMax);
        }

        // Fixed height per mode: base 40; full adds mana + endurance + XP, progress-only adds XP.
        int panelH = 40;
        if (full) {
            panelH += 42;
        } else if (withProgress) {
            panelH += LINE_H;
        }

        int px = PetHudAnchor.getLeft();
        int pw = PetHudAnchor.getWidth();
        int bx = px + PAD;

        // ── Panel background (frame + bronze corner ornaments) ──
        g.m_280509_(px, top, px + pw, top + panelH, C_BG);
        g.m_280509_(px, top, px + pw, top + 1, C_BORDER);
        g.m_280509_(px, top + panelH - 1, px + pw, top + panelH, C_BORDER);
        g.m_280509_(px, top, px + 1, top + panelH, C_BORDER);
        g.m_280509_(px + pw - 1, top, px + pw, top + panelH, C_BORDER);
        drawCorners(g, px, top, pw, panelH);
        int y = top + 4;

        // ── LINE 1: name = custom name (fallback species), fitted to the panel width ──
        String petName = resolvePetName(card);
        if (!dead) {
            // AI mode label at the right of the first line, colored like the mode selector.
            PetAiMode mode = PetCardItem.getAiMode(card);
            Component modeLabel = Component.m_237115_(mode.getTranslationKey())
                    .m_130940_(com.calnotia.aylelrpgpets.client.PetsAiModeKeyBindingHandler.modeColor(mode));
            int modeW = mc.f_91062_.m_92852_(modeLabel);
            // The name and the mode label share one scale. The 4 is the gap between them, measured
            // in unscaled text pixels.
            float scale = fitScale(mc.f_91062_.m_92895_(petName) + 4 + modeW, barWidth());
            // This is the width in unscaled text pixels that fits the bar width at this scale. For
            // example, 144 / 0.75 = 192.
            int avail = (int) (barWidth() / scale);
            // The label is right-aligned using its width after scaling, so it ends exactly at the
            // bar's right edge.
            drawScaled(g, mc, modeLabel, bx + barWidth() - modeW * scale, y, scale, 0xFFFFFFFF);
            drawScaled(g, mc, Component.m_237113_(
                    ellipsize(mc, petName, avail - modeW - 4)), bx, y, scale, C_NAME);
        } else {
            drawFitted(g, mc, petName, bx, y, barWidth(), C_DEAD_TEXT);
        }
        y += 9;

        // ── LINE 2: species + level suffix, in the rarity color ──
        drawIdentityLine(g, mc, card, bx, y, dead, withProgress);
        y += 9;

        // ── Death line + downed bar, or the HP bar ──
        if (dead) {
            String deadTxt = Component.m_237115_("hud.aylelrpgpets.pet.dead").getString();
            g.m_280056_(mc.f_91062_, deadTxt, bx, y, C_DEAD_TEXT, false);
            // 8 matches the label offset in drawBar, so the dead row is as tall as a bar row.
            y += 8; // = drawBar label offset
            int deadBarW = barWidth();
            g.m_280509_(bx, y, bx + deadBarW, y + BH, C_DEAD_BG);
            g.m_280509_(bx, y, bx + deadBarW, y + BH, C_DEAD_FILL);
            drawBarBorder(g, bx, y, deadBarW, BH);
            y += BH + 2;
        } else {
            y = drawHealthBar(g, mc, bx, y, Component.m_237115_("hud.aylelrpgpets.hp").getString(),
                    hp, hpMax, shieldOf(live));
        }

        // ── MP / EP (full mode) ──
        if (full) {
            float mp = com.calnotia.aylelrpgpets.client.PetResourceClientCache.getMana(slot);
            float mpMax = com.calnotia.aylelrpgpets.client.PetResourceClientCache.getManaMax(slot);
            float ep = com.calnotia.aylelrpgpets.client.PetResourceClientCache.getEndurance(slot);
            float epMax = com.calnotia.aylelrpgpets.client.PetResourceClientCache.getEnduranceMax(slot);
            y = drawBar(g, mc, bx, y, Component.m_237115_("hud.aylelrpgpets.mana").getString(), mp, mpMax,
                    C_MP_LBL, C_MP_BG, C_MP_FILL, String.format("%.1f / %.1f", mp, mpMax));
            y = drawBar(g, mc, bx, y, Component.m_237115_("hud.aylelrpgpets.endurance").getString(), ep, epMax,
                    C_EP_LBL, C_EP_BG, C_EP_FILL, String.format("%.1f / %.1f", ep, epMax));
        }

        // ── XP (whenever derived stats are available, also dead) ──
        if (withProgress) {
            int petLevel = PetCardItem.getPetLevel(card);
            long xp = PetCardItem.getPetXP(card);
            // Level cap = levelsPerTier * card level.
            int maxLevel = com.calnotia.aylelrpgpets.config.PetLevelingConfigLoader.getLevelsPerTier()
                    * PetCardItem.getCardLevel(card);
            if (petLevel >= maxLevel) {
                drawBar(g, mc, bx, y, Component.m_237115_("hud.aylelrpgpets.xp").getString(), 1.0, 1.0,
                        C_XP_LBL, C_XP_BG, C_XP_FILL, Component.m_237115_("aylelrpgpets.grimoire.xp_max").getString());
            } else {
                long xpNext = com.calnotia.aylelrpgpets.stats.PetDerivedStatsProvider.getXpRequiredForNextLevel(petLevel);
                // The range is at least 1, so a required XP of 0 still gives a positive range. The
                // text shows the raw value.
                drawBar(g, mc, bx, y, Component.m_237115_("hud.aylelrpgpets.xp").getString(), xp, Math.max(xpNext, 1),
                        C_XP_LBL, C_XP_BG, C_XP_FILL, xp + " / " + xpNext);
            }
        }
        // This returns the fixed panel height, not the running y. Any row added above needs panelH
        // raised to match, or it draws past the frame.
        return top + panelH;
    }

    /**
     * Draws a companion entity's panel and RETURNS its bottom (= top + panelH).
     * level &gt; 0 → hud.aylelrpgpets.summon.identity_level; otherwise hud.aylelrpgpets.summon.identity.
     * The mana bar is shown only when maxMp &gt; 0.
     */
    private static int drawCompanionPanel(GuiGraphics g, Minecraft mc, LivingEntity e,
                                           String name, int level, float mp, float maxMp, int top) {
        boolean withMana = maxMp > 0f;
        // 36 (inset, name, identity, HP row) + 14 for the mana row + 4 bottom gives 40 without
        // mana and 54 with it.
        int panelH = 36 + (withMana ? LINE_H : 0) + 4;

        int px = PetHudAnchor.getLeft();
        int pw = PetHudAnchor.getWidth();
        int bx = px + PAD;

        g.m_280509_(px, top, px + pw, top + panelH, C_BG);
        g.m_280509_(px, top, px + pw, top + 1, C_BORDER);
        g.m_280509_(px, top + panelH - 1, px + pw, top + panelH, C_BORDER);
        g.m_280509_(px, top, px + 1, top + panelH, C_BORDER);
        g.m_280509_(px + pw - 1, top, px + pw, top + panelH, C_BORDER);
        drawCorners(g, px, top, pw, panelH);
        int y = top + 4;

        // Name (fitted to the panel) + identity line.
        drawFitted(g, mc, name, bx, y, barWidth(), C_NAME);
        y += 9;
        String identity = level > 0
                ? Component.m_237110_("hud.aylelrpgpets.summon.identity_level", level).getString()
                : Component.m_237115_("hud.aylelrpgpets.summon.identity").getString();
        drawFitted(g, mc, identity, bx, y, barWidth(), C_SUMMON);
        y += 9;

        float hp = e.m_21223_(), hpMax = e.m_21233_();
        y = drawHealthBar(g, mc, bx, y, Component.m_237115_("hud.aylelrpgpets.hp").getString(),
                hp, hpMax, shieldOf(e));
        if (withMana) {
            drawBar(g, mc, bx, y, Component.m_237115_("hud.aylelrpgpets.mana").getString(),
                    mp, maxMp, C_MP_LBL, C_MP_BG, C_MP_FILL, String.format("%.1f / %.1f", mp, maxMp));
        }
        return top + panelH;
    }

    /** Identity line: species + optional " — level" suffix, in the rarity color
     * (gray when dead). */
    private static void drawIdentityLine(GuiGraphics g, Minecraft mc, ItemStack card, int bx, int y, boolean dead, boolean showLevel) {
        IPetCard petCard = PetCardItem.getPetCard(card);
        String species = petCard != null
                ? Component.m_237115_(petCard.getTranslationKey()).getString()
                : Component.m_237115_("item.aylelrpgpets.pet_card").getString();
        String levelSuffix = showLevel
                ? " — " + Component.m_237110_("hud.aylelrpgpets.pet.level",
                        PetCardItem.getPetLevel(card)).getString() : "";
        // Scale down to fit, then ellipsize the species so the level suffix stays visible.
        int levelW = mc.f_91062_.m_92895_(levelSuffix);
        float fs = fitScale(mc.f_91062_.m_92895_(species) + levelW, barWidth());
        // The species is cut to the room left after the level suffix, in unscaled pixels, so the
        // suffix is never the part ellipsized.
        species = ellipsize(mc, species, (int) (barWidth() / fs) - levelW);
        String fullId = species + levelSuffix;
        int color = C_SPECIES;
        if (dead) color = C_DEAD_TEXT;
        else if (petCard != null && petCard.getRarity() != null) {
            Integer rc = petCard.getRarity().getColor().m_126665_();
            // The rarity color is forced opaque. A rarity without a color keeps the species color.
            if (rc != null) color = 0xFF000000 | rc;
        }
        drawScaled(g, mc, Component.m_237113_(fullId), bx, y, fs, color);
    }

    /** Auto-scale to fit a line into the panel width: 1.0 if it fits, otherwise the
     * ratio with a floor of {@link #MIN_FIT_SCALE}. */
    private static float fitScale(int textW, int maxW) {
        // Zero or negative widths skip scaling.
        if (textW <= maxW || textW <= 0 || maxW <= 0) return 1f;
        // For example, 180 px into 144 scales to 0.8. 300 px into 144 would be 0.48, so it is
        // floored to 0.75 and the rest is ellipsized.
        return Math.max(MIN_FIT_SCALE, maxW / (float) textW);
    }

    /** Truncates with "..." if the text does not fit the width. */
    private static String ellipsize(Minecraft mc, String text, int maxW) {
        if (mc.f_91062_.m_92895_(text) <= maxW) return text;
        String ell = "...";
        // Room for "..." is reserved first and never goes below 0. Trailing spaces are stripped so
        // the dots follow the last visible character.
        return mc.f_91062_.m_92834_(text, Math.max(0, maxW - mc.f_91062_.m_92895_(ell))).stripTrailing() + ell;
    }

    /** drawString at a scale &lt;1 (pose translate + scale; scale 1 = normal draw). */
    private static void drawScaled(GuiGraphics g, Minecraft mc, net.minecraft.network.chat.Component text,
                                    float x, int y, float scale, int color) {
        if (scale >= 1f) {
            // At scale 1 the float x is rounded. Below 1 it is kept fractional in the translate.
            g.m_280614_(mc.f_91062_, text, Math.round(x), y, color, false);
        } else {
            g.m_280168_().m_85836_();
            // shifted down so the smaller text stays vertically centered on the line
            g.m_280168_().m_252880_(x, y + 4f * (1f - scale), 0f);
            g.m_280168_().m_85841_(scale, scale, 1f);
            g.m_280614_(mc.f_91062_, text, 0, 0, color, false);
            g.m_280168_().m_85849_();
        }
    }

    /** Draws a string scaled down and ellipsized to fit maxW. */
    private static void drawFitted(GuiGraphics g, Minecraft mc, String text, int x, int y, int maxW, int color) {
        float fs = fitScale(mc.f_91062_.m_92895_(text), maxW);
        // The text is ellipsized against maxW / fs because it is drawn at fs. For example, 144 /
        // 0.75 = 192 unscaled pixels.
        drawScaled(g, mc, Component.m_237113_(ellipsize(mc, text, (int) (maxW / fs))), x, y, fs, color);
    }

    /** Draws a bar: label above left, value text right-aligned. Returns the next y. */
    private static int drawBar(GuiGraphics g, Minecraft mc, int bx, int y, String label,
                               double current, double max, int labelColor, int bgColor, int fillColor, String value) {
        int bw = barWidth();
        g.m_280056_(mc.f_91062_, label, bx, y, labelColor, false);
        g.m_280056_(mc.f_91062_, value, bx + bw - mc.f_91062_.m_92895_(value), y, C_VAL, false);
        y += 8;
        g.m_280509_(bx, y, bx + bw, y + BH, bgColor);
        if (max > 0) {
            // The ratio is capped at 1. A negative current gives a fill width ≤ 0, which draws
            // nothing. A max ≤ 0 leaves only the background.
            double ratio = Math.min(current / max, 1.0D);
            int fillW = (int) (bw * ratio);
            if (fillW > 0) g.m_280509_(bx, y, bx + fillW, y + BH, fillColor);
        }
        drawBarBorder(g, bx, y, bw, BH);
        // 8 label + 4 bar + 2 spacing = 14 = LINE_H, which the panel heights rely on.
        return y + BH + 2;
    }

    /** HP bar with shield: like {@link #drawBar} but two-tone — HP + shield right after it,
     * with value "HP / max" and a "+shield" number when the shield is at least 0.05.
     * The bar range is max(hpMax, hp + shield). Returns the next y. */
    private static int drawHealthBar(GuiGraphics g, Minecraft mc, int bx, int y, String label,
                                     float hp, float hpMax, float shield) {
        int bw = barWidth();
        g.m_280056_(mc.f_91062_, label, bx, y, C_HP_LBL, false);
        int right = bx + bw;
        // The shield text is placed first at the right edge, and the HP value is shifted left by
        // its width. A shield under 0.05 gets no text but still counts in the bar.
        if (shield >= 0.05f) {
            String sh = String.format(" +%.1f", shield);
            right -= mc.f_91062_.m_92895_(sh);
            g.m_280056_(mc.f_91062_, sh, right, y, C_SHIELD_LBL, false);
        }
        String value = String.format("%.1f / %.1f", hp, hpMax);
        g.m_280056_(mc.f_91062_, value, right - mc.f_91062_.m_92895_(value), y, C_VAL, false);
        y += 8;
        g.m_280509_(bx, y, bx + bw, y + BH, C_HP_BG);
        // For example, hp 15, max 20, shield 10 gives a range of 25. On 144 px, HP fills 86 and
        // shield fills up to 144. Without the shield, HP fills 108.
        float total = Math.max(hpMax, hp + shield); // the bar range is HP + shield
        if (total > 0f) {
            int hpW = (int) (bw * Math.max(0f, Math.min(1f, hp / total)));
            // Both widths are clamped to 0..1 of the bar, so negative values draw nothing and
            // overflow is cut at the right edge.
            int shW = (int) (bw * Math.max(0f, Math.min(1f, (hp + shield) / total)));
            if (hpW > 0) g.m_280509_(bx, y, bx + hpW, y + BH, C_HP_FILL);
            if (shW > hpW) g.m_280509_(bx + hpW, y, bx + shW, y + BH, C_SHIELD_FILL);
        }
        drawBarBorder(g, bx, y, bw, BH);
        return y + BH + 2;
    }

    /** Resolves the pet name: custom > species. */
    private static String resolvePetName(ItemStack card) {
        if (PetCardItem.hasCustomName(card)) return PetCardItem.getCustomName(card);
        IPetCard petCard = PetCardItem.getPetCard(card);
        if (petCard == null) return Component.m_237115_("item.aylelrpgpets.pet_card").getString();
        return Component.m_237115_(petCard.getTranslationKey()).getString();
    }

    // ── Primitives ────────────────────────────────────────

    /** Envolvente 1px de una barra (hairline). */
    private static void drawBarBorder(GuiGraphics g, int x, int y, int w, int h) {
        // The border is a translucent dark line drawn over the bar fill, not an opaque frame.
        int c = 0x44000000;
        g.m_280509_(x, y, x + w, y + 1, c);
        g.m_280509_(x, y + h - 1, x + w, y + h, c);
        g.m_280509_(x, y, x + 1, y + h, c);
        g.m_280509_(x + w - 1, y, x + w, y + h, c);
    }

    /** Ornamentos bronze de las 4 esquinas del panel (sobre el marco). */
    private static void drawCorners(GuiGraphics g, int x, int y, int w, int h) {
        // Each corner is an L of two 4 px strokes, inset 2 px so it sits inside the 1 px frame.
        int len = 4;
        // top-left
        g.m_280509_(x + 2, y + 2, x + 2 + len, y + 3, C_CORNER);
        g.m_280509_(x + 2, y + 2, x + 3, y + 2 + len, C_CORNER);
        // top-right
        g.m_280509_(x + w - 2 - len, y + 2, x + w - 2, y + 3, C_CORNER);
        g.m_280509_(x + w - 3, y + 2, x + w - 2, y + 2 + len, C_CORNER);
        // bottom-left
        g.m_280509_(x + 2, y + h - 3, x + 2 + len, y + h - 2, C_CORNER);
        g.m_280509_(x + 2, y + h - 2 - len, x + 3, y + h - 2, C_CORNER);
        // bottom-right
        g.m_280509_(x + w - 2 - len, y + h - 3, x + w - 2, y + h - 2, C_CORNER);
        g.m_280509_(x + w - 3, y + h - 2 - len, x + w - 2, y + h - 2, C_CORNER);
    }

    private PetsHudRenderer() {}
}
