// Stand-in for the Leveling mod's major-stat tooltip: the stat's points, gear share and what each point converts to.
package com.calnotia.aylelrpgleveling.api.client;

import com.calnotia.aylelrpgleveling.api.type.MajorStatType;
import com.calnotia.aylelrpgleveling.core.StatRules;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;

public final class MajorStatTooltipLines {

    /**
     * Lines for one major stat: total and gear points, then each derived stat it gives for those
     * points; with applyAffinity, the species' extra conversions on the affinity line key.
     */
    public static List<Component> build(MajorStatType stat, int totalPoints, int fromGear, boolean applyAffinity,
                                        Map<String, Double> affinity, String affinityKey) {
        List<Component> lines = new ArrayList<>();
        lines.add(Component.m_237110_("aylelrpgleveling.stat_tooltip.total",
                Component.m_237115_(stat.getTranslationKey()), totalPoints).m_130940_(ChatFormatting.GOLD));
        if (fromGear != 0) {
            lines.add(Component.m_237110_("aylelrpgleveling.stat_tooltip.from_gear", fromGear)
                    .m_130940_(ChatFormatting.GRAY));
        }
        for (Map.Entry<String, Double> e : StatRules.CONVERSIONS.getOrDefault(stat, Map.of()).entrySet()) {
            lines.add(Component.m_237110_("aylelrpgleveling.stat_tooltip.derived." + e.getKey(),
                    String.format("%.2f", e.getValue() * totalPoints)).m_130940_(ChatFormatting.GRAY));
        }
        if (applyAffinity && affinity != null) {
            for (Map.Entry<String, Double> e : affinity.entrySet()) {
                lines.add(Component.m_237110_(affinityKey,
                        Component.m_237115_("aylelrpgleveling.stat_tooltip.derived." + e.getKey()),
                        String.format("%.2f", e.getValue() * totalPoints)).m_130940_(ChatFormatting.DARK_AQUA));
            }
        }
        return lines;
    }

    private MajorStatTooltipLines() {}
}
