/*
 * Registers the summon entity type of each pet card with the Leveling API as a stat carrier and
 * logs how many registrations succeeded. It then installs callbacks into PetLevelingConfigLoader
 * and PetDerivedStatsProvider that hand progression rules, derived-stat math, grimoire display
 * rows, the XP curve, value text, tooltips, affinities, section data and worn-gear rules to
 * CalnotiaRPGAPI. installProviders runs at the end of registerStatCarriers, but it is public and
 * can also be called on its own. Several callbacks convert between PetStatType and MajorStatType
 * through valueOf on the constant name, so both enums must share names. Every worn-gear callback
 * falls back to a neutral result when its API call throws.
 */
package com.calnotia.aylelrpgpets.compat.leveling;

import com.calnotia.aylelrpgleveling.api.CalnotiaRPGAPI;
import com.calnotia.aylelrpgleveling.api.client.MajorStatTooltipLines;
import com.calnotia.aylelrpgleveling.api.type.MajorStatType;
import com.calnotia.aylelrpgpets.api.card.IPetCard;
import com.calnotia.aylelrpgpets.api.type.PetStatType;
import com.calnotia.aylelrpgpets.card.PetCardRegistry;
import com.mojang.logging.LogUtils;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;

import org.slf4j.Logger;

/**
 * Branche Calnotia RPG Leveling sur Calnotia RPG Pets : les especes invoquees par les
 * cartes deviennent porteuses de stats RPG, et les calculs de progression, de
 * stats derivees et d'affichage du Carnet sont confies a l'API de Leveling.
 */
public final class LevelingStatCarrierCompat {

    /**
     * Used only to report the registration count.
     */
    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Inscrit l'espece invoquee par chaque carte comme porteuse de stats auprès
     * de Leveling, puis branche les fournisseurs.
     */
    public static void registerStatCarriers() {
        // Counts only the types for which registerStatCarrierType returned true. With five cards,
        // one having a null summon and one refused by the API, the log reports 3.
        int registered = 0;
        for (IPetCard card : PetCardRegistry.getAll()) {
            EntityType<? extends Mob> summon = card.getSummonEntityType();
            // A card that summons nothing has no species to register.
            if (summon == null) continue;
            if (CalnotiaRPGAPI.registerStatCarrierType(summon)) registered++;
        }
        LOGGER.info("Calnotia RPG Pets : {} espece(s) inscrite(s) comme porteuses de stats RPG.", registered);

        // Providers are installed even when no species was registered.
        installProviders();
    }

    /** Branche les fournisseurs de regles, de stats derivees, d'affichage et d'equipement. */
    public static void installProviders() {
        // 1) Réglages de progression.
        com.calnotia.aylelrpgpets.config.PetLevelingConfigLoader.installRulesProvider(
                new com.calnotia.aylelrpgpets.config.PetLevelingConfigLoader.ProgressionRulesProvider() {
                    @Override public int getLevelsPerTier() {
                        // The size of a tier is taken from the highest level Leveling allows for
                        // tier 1.
                        return CalnotiaRPGAPI.getMaxLevelForTier(1);
                    }
                    @Override public int getStatPointsPerLevel() {
                        return CalnotiaRPGAPI.getStatPointsPerLevel();
                    }
                    @Override public int getInitialStatPoints() {
                        return CalnotiaRPGAPI.getInitialStatPoints();
                    }
                });

        // 2) Stats dérivées et valeurs de base.
        com.calnotia.aylelrpgpets.stats.PetDerivedStatsProvider.install(
                (petStats, derivedPercent, petType) -> {
                    // Every PetStatType gets an entry, and a stat absent from petStats counts as
                    // 0. valueOf throws IllegalArgumentException if MajorStatType has no constant
                    // with the same name.
                    java.util.EnumMap<MajorStatType, Integer> major = new java.util.EnumMap<>(MajorStatType.class);
                    for (PetStatType stat : PetStatType.values()) {
                        major.put(MajorStatType.valueOf(stat.name()),
                                petStats.getOrDefault(stat, 0));
                    }
                    try {
                        // The species-aware overload is tried first. If the loaded Leveling API
                        // lacks it, the NoSuchMethodError selects the two-argument form, which
                        // ignores petType.
                        return CalnotiaRPGAPI.calculateDerivedStats(major, derivedPercent, petType);
                    } catch (NoSuchMethodError tooOld) {
                        // Version de Leveling sans variante par espèce.
                        return CalnotiaRPGAPI.calculateDerivedStats(major, derivedPercent);
                    }
                },
                statId -> switch (statId) {
                    // Base values are matched by stat id. Any id other than hp, mana or endurance
                    // yields 0f.
                    case "hp" -> (float) CalnotiaRPGAPI.getPetBaseHealth();
                    case "mana" -> (float) CalnotiaRPGAPI.getPetBaseMana();
                    case "endurance" -> (float) CalnotiaRPGAPI.getPetBaseEndurance();
                    default -> 0f;
                },
                CalnotiaRPGAPI::areStatsConfigReadyForClient);

        // 3) Plomberie du Carnet : table d'affichage, courbe, infobulle, affinités,
        //    découpage par catégories.
        com.calnotia.aylelrpgpets.stats.PetDerivedStatsProvider.installDisplayTable(
                () -> com.calnotia.aylelrpgleveling.api.DerivedStatDisplayTable.getRows().stream()
                        .map(r -> new com.calnotia.aylelrpgpets.stats.PetDerivedStatsProvider.DerivedStatLine(
                                r.statName(), r.translationKey(), r.format(), r.group()))
                        .toList());
        // Delegates the XP needed for the next level straight to the Leveling curve.
        com.calnotia.aylelrpgpets.stats.PetDerivedStatsProvider.installXpCurve(
                CalnotiaRPGAPI::getXPRequiredForNextLevel);
        com.calnotia.aylelrpgpets.stats.PetDerivedStatsProvider.installValueFormatter(
                (petType, statName, value) -> {
                    // Only attack speed and movement speed get custom text. Every other stat falls
                    // through to the null return.
                    if ("attack_speed".equals(statName)) {
                        // Selon l'espèce du familier.
                        double aps = CalnotiaRPGAPI.getPetAttacksPerSecond(petType, value);
                        // The rate is printed with two decimals, so 1.256 becomes "1.26".
                        // String.format uses the default locale, which decides the decimal
                        // separator.
                        return Component.m_237110_("aylelrpgleveling.grimoire.value.attacks_per_second",
                                String.format("%.2f", aps)).getString();
                    }
                    if ("movement_speed".equals(statName)) {
                        // Movement is shown with three decimals, so 4.3171 becomes "4.317".
                        double bps = CalnotiaRPGAPI.getPetWalkBlocksPerSecond(petType, value);
                        return Component.m_237110_("aylelrpgleveling.grimoire.value.blocks_per_second",
                                String.format("%.3f", bps)).getString();
                    }
                    return null;
                });
        com.calnotia.aylelrpgpets.stats.PetDerivedStatsProvider.installMajorStatTooltip(
                (statName, totalPoints, fromGear, petType) -> {
                    // The incoming name must match a MajorStatType constant exactly, or valueOf
                    // throws.
                    MajorStatType stat = MajorStatType.valueOf(statName);
                    return MajorStatTooltipLines.build(stat, totalPoints, fromGear,
                            true, // familier : son affinité s'applique
                            CalnotiaRPGAPI.getPetStatAffinities(petType).get(stat),
                            "aylelrpgpets.stat_tooltip.pet_affinity");
                });
        com.calnotia.aylelrpgpets.stats.PetDerivedStatsProvider.installAffinityProvider(petType -> {
            // Re-keys the API's affinity map by enum name. LinkedHashMap keeps the order in which
            // the API map iterates, and each inner conversion map is stored exactly as the API
            // returned it.
            java.util.Map<String, java.util.Map<String, Double>> out = new java.util.LinkedHashMap<>();
            CalnotiaRPGAPI.getPetStatAffinities(petType).forEach((stat, conversions) ->
                    out.put(stat.name(), conversions));
            return out;
        });
        com.calnotia.aylelrpgpets.stats.PetDerivedStatsProvider.installSectionProvider(
                new com.calnotia.aylelrpgpets.stats.PetDerivedStatsProvider.DerivedSectionProvider() {
                    @Override public String groupTitleKey(String group) {
                        return com.calnotia.aylelrpgleveling.api.DerivedStatDisplayTable.getGroupTitleKey(group);
                    }
                    @Override public double autoDamage(EntityType<?> petType, String group,
                                                       java.util.Map<String, Double> derived) {
                        String powerStat =
                                com.calnotia.aylelrpgleveling.api.DerivedStatDisplayTable.getAutoAttackPowerStat(group);
                        // NaN marks a group that has no auto-attack power stat. A power stat
                        // missing from derived counts as 0.0.
                        if (powerStat == null) return Double.NaN;
                        return CalnotiaRPGAPI.getPetAutoAttackDamage(petType,
                                derived.getOrDefault(powerStat, 0.0));
                    }
                    @Override public String autoDamageLabelKey() {
                        return "aylelrpgleveling.grimoire.derived.auto_damage";
                    }
                    @Override public String autoDamageFormat() {
                        // Auto damage is shown with one decimal.
                        return "%.1f";
                    }
                });

        // Équipement porté par le familier : bonus de stats, armure et pièces
        // utilisables selon son niveau.
        com.calnotia.aylelrpgpets.stats.PetDerivedStatsProvider.installWornGearRules(
                new com.calnotia.aylelrpgpets.stats.PetDerivedStatsProvider.WornGearRules() {
                    @Override public void addMajorStats(net.minecraft.world.item.ItemStack[] gear,
                                                        java.util.Map<PetStatType, Integer> majors) {
                        try {
                            // The gear bonus is gathered in its own map and then summed into
                            // majors, so a stat at 4 with a gear bonus of 2 ends at 6.
                            java.util.EnumMap<MajorStatType, Integer> bonus =
                                    new java.util.EnumMap<>(MajorStatType.class);
                            CalnotiaRPGAPI.addPetWornItemMajorStats(gear, bonus);
                            bonus.forEach((stat, value) ->
                                    majors.merge(PetStatType.valueOf(stat.name()), value, Integer::sum));
                        } catch (Throwable ignored) {
                            // Leveling trop ancien : aucun bonus ajouté.
                        }
                    }
                    @Override public void addDerivedStats(net.minecraft.world.item.ItemStack[] gear,
                                                          java.util.Map<String, Double> derived) {
                        try {
                            // The API writes directly into derived. If the call throws, the error
                            // is swallowed.
                            CalnotiaRPGAPI.addPetWornItemDerivedStats(gear, derived);
                        } catch (Throwable ignored) {
                        }
                    }
                    @Override public double armorReductionPercent(double armor) {
                        try {
                            return CalnotiaRPGAPI.getArmorDamageReductionPercent(armor);
                        } catch (Throwable tooOld) {
                            // NaN tells the caller that no reduction figure is available.
                            return Double.NaN;
                        }
                    }
                    @Override public net.minecraft.world.item.ItemStack[] usableGear(
                            net.minecraft.world.item.ItemStack[] gear, int petLevel) {
                        try {
                            return CalnotiaRPGAPI.getUsablePetWornItems(gear, petLevel);
                        } catch (Throwable tooOld) {
                            // On failure the array is passed back unchanged, so no piece is
                            // filtered out by level.
                            return gear; // rien ne dit qu'une piece est trop haute
                        }
                    }
                });
    }

    /**
     * Static-only holder, never instantiated.
     */
    private LevelingStatCarrierCompat() {}
}
