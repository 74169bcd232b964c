package com.calnotia.aylelrpgpets.compat.leveling;

import com.calnotia.aylelrpgleveling.api.CalnotiaRPGAPI;
import com.calnotia.aylelrpgleveling.client.hud.PlayerRPGHudRenderer;
import com.calnotia.aylelrpgpets.client.hud.PetHudAnchor;
import com.calnotia.aylelrpgpets.client.hud.PetsHudRenderer;

import java.util.List;
import java.util.function.ToDoubleFunction;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Client-side bridge between the pets HUD and the leveling mod: HUD geometry,
 * the local player's companions and shield amounts, all via CalnotiaRPGAPI.
 * Calls the leveling API may lack are wrapped so an older runtime degrades
 * instead of crashing.
 */
@OnlyIn(Dist.CLIENT)
public class LevelingHudCompat {

    /**
     * The geometry method references and the bottom sink are not wrapped in a try like the sources
     * below, so this must only run when the leveling mod's classes are present.
     */
    public static void register() {
        // Geometry + column-bottom sink from the leveling HUD.
        PetHudAnchor.setGeometrySources(
                PlayerRPGHudRenderer::getBottomY,
                PlayerRPGHudRenderer::getLeftX,
                PlayerRPGHudRenderer::getPanelWidth,
                PlayerRPGHudRenderer::getScaleFactor);
        PetHudAnchor.setBottomSink(CalnotiaRPGAPI::reportClientHudColumnBottom);

        // The local player's own companions from the leveling mod — entity,
        // name, level, mana/maxMana. An older leveling jar simply shows none.
        PetsHudRenderer.setExtraCompanionSource(new PetsHudRenderer.ExtraCompanionSource() {
            // Each flag is sticky: after the first Throwable, that call is never tried again for
            // this source instance.
            private boolean missing;
            private boolean manaMissing;

            /** The live roster; empty when the leveling API lacks it. */
            private List<CalnotiaRPGAPI.PartyCompanionInfo> list() {
                // The roster is fetched again on every accessor call, so an index that was valid
                // for count() may be past the end by the next call. Each accessor checks the bound
                // and returns null, "" or 0 instead.
                if (missing) return List.of();
                try { return CalnotiaRPGAPI.getClientOwnCompanions(); }
                catch (Throwable tooOld) { missing = true; return List.of(); }
            }

            @Override
            public int count() {
                return list().size();
            }

            @Override
            public LivingEntity entity(int index) {
                List<CalnotiaRPGAPI.PartyCompanionInfo> all = list();
                return index < all.size() ? all.get(index).entity() : null;
            }

            @Override
            public String name(int index) {
                List<CalnotiaRPGAPI.PartyCompanionInfo> all = list();
                if (index >= all.size()) return "";
                CalnotiaRPGAPI.PartyCompanionInfo info = all.get(index);
                // An empty custom name falls back to the translated species key.
                return info.customName().isEmpty()
                        ? Component.m_237115_(
                        info.speciesKey()).getString()
                        : info.customName();
            }

            @Override
            public int level(int index) {
                List<CalnotiaRPGAPI.PartyCompanionInfo> all = list();
                return index < all.size() ? all.get(index).level() : 0;
            }

            @Override public float mana(int index) {
                if (manaMissing) return 0f;
                List<CalnotiaRPGAPI.PartyCompanionInfo> all = list();
                // The try also covers the entry's mana accessor, which an older API may lack. One
                // failure in either mana or maxMana disables both.
                try { return index < all.size() ? all.get(index).mana() : 0f; }
                catch (Throwable tooOld) { manaMissing = true; return 0f; }
            }

            @Override public float maxMana(int index) {
                if (manaMissing) return 0f;
                List<CalnotiaRPGAPI.PartyCompanionInfo> all = list();
                try { return index < all.size() ? all.get(index).maxMana() : 0f; }
                catch (Throwable tooOld) { manaMissing = true; return 0f; }
            }
        });

        // Shield amount from the leveling mod; 0 when the API lacks it.
        PetsHudRenderer.setShieldSource(new ToDoubleFunction<LivingEntity>() {
            private boolean missing;

            @Override
            public double applyAsDouble(LivingEntity entity) {
                if (missing) return 0.0;
                // Once the shield query throws, every later entity gets 0.
                try { return CalnotiaRPGAPI.getClientShieldAmount(entity); }
                catch (Throwable tooOld) { missing = true; return 0.0; }
            }
        });
    }

    private LevelingHudCompat() {}
}
