// Stand-in for the Leveling mod's derived-stat display table: which derived stats are shown, their format and group.
package com.calnotia.aylelrpgleveling.api;

import java.util.List;

public final class DerivedStatDisplayTable {

    public record Row(String statName, String translationKey, String format, String group) {}

    private static final List<Row> ROWS = List.of(
            row("physical_damage", "%.1f", "physical"),
            row("crit_chance", "%.1f%%", "physical"),
            row("crit_power", "%.1f%%", "physical"),
            row("attack_speed", "%.1f%%", "physical"),
            row("ranged_damage", "%.1f", "ranged"),
            row("magic_damage", "%.1f", "magic"),
            row("mana_max", "%.0f", "magic"),
            row("mana_regen", "%.2f", "magic"),
            row("hp_max", "%.0f", "defense"),
            row("physical_armor", "%.1f", "defense"),
            row("magic_resist", "%.1f", "defense"),
            row("physical_dodge", "%.1f%%", "defense"),
            row("endurance", "%.0f", "defense"),
            row("endurance_regen", "%.2f", "defense"),
            row("movement_speed", "%.1f%%", "utility"),
            row("drop_rate", "%.1f%%", "utility"));

    private static Row row(String stat, String format, String group) {
        return new Row(stat, "aylelrpgleveling.grimoire.derived." + stat, format, group);
    }

    public static List<Row> getRows() { return ROWS; }

    public static String getGroupTitleKey(String group) {
        return "aylelrpgleveling.grimoire.group." + group;
    }

    /** The derived stat that powers a group's automatic attack, or null when the group has none. */
    public static String getAutoAttackPowerStat(String group) {
        if (group == null) return null;
        return switch (group) {
            case "physical" -> "physical_damage";
            case "ranged" -> "ranged_damage";
            case "magic" -> "magic_damage";
            default -> null;
        };
    }

    private DerivedStatDisplayTable() {}
}
