// Stand-in for the Leveling mod's notoriety page content: how notoriety is earned, rarity weights and what each level unlocks.
package com.calnotia.aylelrpgleveling.api;

import com.calnotia.aylelrpgleveling.core.StatRules;

import java.util.List;

import net.minecraft.network.chat.Component;

public record NpcNotorietyPageSpec(List<Line> earn, int[] rarityPoints, String unlocksTitleKey, List<Unlock> unlocks) {

    /** A translated line with its arguments. */
    public record Line(String key, Object[] args) {
        public static Line of(String key, Object... args) {
            return new Line(key, args == null ? new Object[0] : args);
        }

        public Component toComponent() {
            return Component.m_237110_(key, args);
        }
    }

    /** Something unlocked at a notoriety level. */
    public record Unlock(Line label, Line requirement, int level) {}

    /** The raw notoriety points of each rarity, lowest rarity first. */
    public static int[] commonRarityPoints() {
        int[] points = new int[StatRules.RARITIES.size()];
        for (int i = 0; i < points.length; i++) {
            points[i] = (int) CalnotiaRPGAPI.getNotorietyRarityPoints(StatRules.RARITIES.get(i));
        }
        return points;
    }

    /** The usual "fusion earns" line: its argument is a success's points per tier for the lowest rarity. */
    public static Line fusionEarnLine(String key) {
        return Line.of(key, CalnotiaRPGAPI.notorietyPointsScaled(null,
                CalnotiaRPGAPI.getNotorietyRarityPoints(StatRules.RARITIES.get(0))));
    }
}
