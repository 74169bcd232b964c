package com.calnotia.aylelrpgpets.stats;

import com.calnotia.aylelrpgpets.api.type.PetStatType;

import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;

/**
 * API pública para cálculo de stats derivados de pets desde la UI.
 * Delega en los proveedores instalados.
 */
public final class PetDerivedStatsProvider {

    /**
     * Interfaz para calcular stats derivados.
     */
    @FunctionalInterface
    public interface DerivedStatsCalculator {
        /**
         * Calcula todos los stats derivados de los stats mayores
         * con porcentajes opcionales y la especie de la carta.
         */
        Map<String, Double> calculate(Map<PetStatType, Integer> majorStats,
                                      Map<String, Double> derivedPercent,
                                      EntityType<?> petType);
    }

    /**
     * Interfaz para obtener bases de recursos.
     */
    @FunctionalInterface
    public interface BaseResourcesProvider {
        float getBase(String resourceType); // "hp", "mana", "endurance"
    }

    /**
     * Sonda de lectura: indica si los datos del cliente ya están listos
     * para pintar números. Sin sonda instalada se consideran listos.
     */
    @FunctionalInterface
    public interface ClientReadinessProbe {
        boolean isReady();
    }

    /**
     * Providers are volatile so an install on one thread is seen by the render thread. Every
     * getter reads its field once into a local, so an uninstall between the null check and the
     * call cannot cause a NullPointerException.
     */
    private static volatile DerivedStatsCalculator calculator = null;
    private static volatile BaseResourcesProvider baseProvider = null;
    private static volatile ClientReadinessProbe readiness = null;

    /**
     * Instala calculador + proveedor de bases + sonda de disponibilidad.
     * Una sonda nula deja la semántica de "sin confirmación = fiable".
     */
    public static void install(DerivedStatsCalculator calc, BaseResourcesProvider base,
                               ClientReadinessProbe probe) {
        calculator = calc;
        baseProvider = base;
        readiness = probe;
    }

    /**
     * ¿Hay un calculador de stats derivados instalado?
     */
    public static boolean isAvailable() {
        return calculator != null;
    }

    /**
     * ¿Son fiables los datos para pintar?
     *
     * <p>Requiere un calculador instalado y, si hay sonda, que esta
     * confirme que los datos están listos.
     */
    public static boolean isReadyForDisplay() {
        if (calculator == null) return false;
        ClientReadinessProbe probe = readiness;
        // The probe is asked on every call; nothing is cached.
        return probe == null || probe.isReady();
    }

    /**
     * Calcula stats derivados.
     */
    public static Map<String, Double> getDerivedStats(Map<PetStatType, Integer> majorStats) {
        return getDerivedStats(majorStats, null);
    }

    /**
     * Calcula stats derivados con porcentajes adicionales.
     */
    public static Map<String, Double> getDerivedStats(
            Map<PetStatType, Integer> majorStats,
            Map<String, Double> derivedPercent) {
        // The cast picks the EntityType overload; a bare null would also match the ItemStack[]
        // overload.
        return getDerivedStats(majorStats, derivedPercent, (net.minecraft.world.entity.EntityType<?>) null);
    }

    /**
     * Calcula stats derivados con porcentajes adicionales y la especie
     * de la carta.
     */
    public static Map<String, Double> getDerivedStats(
            Map<PetStatType, Integer> majorStats,
            Map<String, Double> derivedPercent,
            EntityType<?> petType) {
        DerivedStatsCalculator calc = calculator;
        // A null majorStats gives an empty map. A null derivedPercent or petType is handed to the
        // calculator unchanged.
        if (calc == null || majorStats == null) return Collections.emptyMap();
        return calc.calculate(majorStats, derivedPercent, petType);
    }

    /**
     * Obtiene HP base para pets.
     */
    public static float getBaseHealth() {
        BaseResourcesProvider p = baseProvider;
        // 0 without a provider; callers cannot tell this apart from a real base of 0.
        return p == null ? 0f : p.getBase("hp");
    }

    /**
     * Obtiene MANA base para pets.
     */
    public static float getBaseMana() {
        BaseResourcesProvider p = baseProvider;
        return p == null ? 0f : p.getBase("mana");
    }

    /**
     * Obtiene ENDURANCE base para pets.
     */
    public static float getBaseEndurance() {
        BaseResourcesProvider p = baseProvider;
        return p == null ? 0f : p.getBase("endurance");
    }

    private PetDerivedStatsProvider() {}

    /** Una línea de la tabla de stats derivados del tooltip de carta. */
    public record DerivedStatLine(String statName, String translationKey,
                                  String format, String group) {}

    /**
     * Origen de filas de la tabla de stats derivados.
     */
    @FunctionalInterface
    public interface DisplayTableProvider {
        List<DerivedStatLine> getRows();
    }

    /**
     * Cálculo de XP para subir de nivel.
     */
    @FunctionalInterface
    public interface XpCurveProvider {
        long getXpRequired(int currentLevel);
    }

    private static volatile XpCurveProvider xpCurve = null;

    /** Instala la curva de XP. */
    public static void installXpCurve(XpCurveProvider provider) { xpCurve = provider; }

    /** XP necesaria para subir desde el nivel dado, o 0 sin curva. */
    public static long getXpRequiredForNextLevel(int currentLevel) {
        XpCurveProvider p = xpCurve;
        // Also 0 without a curve, so 0 does not mean "no XP needed".
        return p == null ? 0L : p.getXpRequired(currentLevel);
    }

    private static volatile List<DerivedStatLine> displayRows = List.of();

    /** Instala la tabla de displays. */
    public static void installDisplayTable(DisplayTableProvider provider) {
        // getRows is called once, here. Later changes to the provider's list are not seen.
        // List.copyOf rejects a null list or null rows.
        displayRows = provider == null ? List.of() : List.copyOf(provider.getRows());
    }

    /** Filas de la tabla de displays, vacía sin proveedor instalado. */
    public static List<DerivedStatLine> getDisplayRows() { return displayRows; }

    /**
     * Proveedor del tooltip de los stats mayores de carta.
     */
    @FunctionalInterface
    public interface MajorStatTooltipProvider {
        /**
         * Líneas del tooltip para un stat mayor de la carta.
         * @param totalPoints total del stat en la carta
         * @param fromGear parte aportada por el equipo equipado
         * @param petType especie de la carta
         */
        List<net.minecraft.network.chat.Component> lines(String statName, int totalPoints,
                                                         int fromGear, EntityType<?> petType);
    }

    private static volatile MajorStatTooltipProvider majorStatTooltip = null;

    /** Instala el proveedor de tooltips de stats mayores. */
    public static void installMajorStatTooltip(MajorStatTooltipProvider provider) {
        majorStatTooltip = provider;
    }

    /**
     * Líneas del tooltip de un stat mayor, o vacío si no hay proveedor o
     * este falla.
     */
    public static List<net.minecraft.network.chat.Component> getMajorStatTooltip(
            String statName, int totalPoints, int fromGear, EntityType<?> petType) {
        MajorStatTooltipProvider p = majorStatTooltip;
        if (p == null) return List.of();
        try {
            return p.lines(statName, totalPoints, fromGear, petType);
        } catch (Throwable t) {
            // Un proveedor que falla se desinstala en lugar de reintentarlo en cada llamada.
            majorStatTooltip = null;
            return List.of();
        }
    }

    /** Proveedor de afinidades de la especie. */
    @FunctionalInterface
    public interface PetAffinityProvider {
        /**
         * Afinidades de la pasiva de la especie, agrupadas por tipo.
         */
        Map<String, Map<String, Double>> affinities(EntityType<?> petType);
    }

    private static volatile PetAffinityProvider affinityProvider = null;

    /** Instala el proveedor de afinidades. */
    public static void installAffinityProvider(PetAffinityProvider provider) {
        affinityProvider = provider;
    }

    /**
     * Afinidades de la especie, o vacío si no hay proveedor, no hay especie
     * o el proveedor falla.
     */
    public static Map<String, Map<String, Double>> getPetAffinities(EntityType<?> petType) {
        PetAffinityProvider p = affinityProvider;
        // Without a species the provider is never called.
        if (p == null || petType == null) return Collections.emptyMap();
        try {
            Map<String, Map<String, Double>> result = p.affinities(petType);
            // Unlike getMajorStatTooltip, a null result is turned into an empty map here.
            return result == null ? Collections.emptyMap() : result;
        } catch (Throwable tooOld) {
            // Un proveedor incompatible se desinstala; se sigue sin afinidades.
            affinityProvider = null;
            return Collections.emptyMap();
        }
    }

    /**
     * Proveedor del formato de los valores derivados.
     */
    @FunctionalInterface
    public interface DerivedValueFormatter {
        /**
         * Valor ya formateado del stat derivado para la especie dada.
         */
        String format(EntityType<?> petType, String statName, double finalValue);
    }

    private static volatile DerivedValueFormatter valueFormatter = null;

    /** Instala el formateador. */
    public static void installValueFormatter(DerivedValueFormatter formatter) {
        valueFormatter = formatter;
    }

    /**
     * Valor derivado formateado, o {@code null} sin formateador instalado
     * o sin especie.
     */
    public static String formatDerivedValue(EntityType<?> petType, String statName, double value) {
        DerivedValueFormatter f = valueFormatter;
        // Exceptions from the formatter are not caught here, unlike tooltips and affinities.
        return f == null || petType == null ? null : f.format(petType, statName, value);
    }

    /**
     * Contrato de las secciones del tooltip de carta: el título del
     * agrupador y el auto-daño.
     */
    public interface DerivedSectionProvider {
        /**
         * Clave de traducción del título para el grupo dado.
         */
        String groupTitleKey(String group);

        /**
         * Auto-daño de un ataque para el grupo dado a partir de sus derivados.
         */
        double autoDamage(EntityType<?> petType, String group, Map<String, Double> derivedStats);

        /** Clave de traducción de la etiqueta del auto-daño. */
        String autoDamageLabelKey();

        /** Formato del número de auto-daño (p. ej. "%.1f"). */
        String autoDamageFormat();
    }

    private static volatile DerivedSectionProvider sectionProvider = null;

    /** Instala el provider de sección. */
    public static void installSectionProvider(DerivedSectionProvider provider) {
        sectionProvider = provider;
    }

    /** Título del grupo, o {@code null} sin provider instalado. */
    public static String getGroupTitleKey(String group) {
        DerivedSectionProvider p = sectionProvider;
        return p == null ? null : p.groupTitleKey(group);
    }

    /** Auto-daño, {@code NaN} sin provider instalado o sin especie. */
    public static double getAutoDamage(EntityType<?> petType, String group,
                                       Map<String, Double> derivedStats) {
        DerivedSectionProvider p = sectionProvider;
        // NaN marks "no value", so callers must test it with Double.isNaN; comparisons with NaN
        // are always false.
        return p == null || petType == null ? Double.NaN : p.autoDamage(petType, group, derivedStats);
    }

    public static String getAutoDamageLabelKey() {
        DerivedSectionProvider p = sectionProvider;
        // null without a provider.
        return p == null ? null : p.autoDamageLabelKey();
    }

    /** Formato del auto-daño; sin provider devuelve uno por defecto. */
    public static String getAutoDamageFormat() {
        DerivedSectionProvider p = sectionProvider;
        // One decimal by default, e.g. 12.34 shows as 12.3 in a dot-decimal locale.
        return p == null ? "%.1f" : p.autoDamageFormat();
    }

    /**
     * Reglas del equipo de los pets: qué stats mayores y derivados aporta,
     * qué reducción da la armadura y qué piezas cuentan.
     */
    public interface WornGearRules {
        /** Suma al mapa de stats mayores los de las piezas. */
        void addMajorStats(ItemStack[] gear, Map<PetStatType, Integer> out);

        /** Suma al mapa de derivados los flat de equipo (physical_armor, ...). */
        void addDerivedStats(ItemStack[] gear, Map<String, Double> out);

        /**
         * Reducción porcentual del ataque enemigo por un stat de armadura dado.
         */
        double armorReductionPercent(double armorStat);

        /**
         * Qué piezas del equipo cuentan para un pet de ese nivel. Por defecto todas.
         */
        default ItemStack[] usableGear(ItemStack[] gear, int petLevel) { return gear; }
    }

    private static volatile WornGearRules gearRules = null;

    /** Instala las reglas de equipo. Sin ellas el equipo no se tiene en cuenta. */
    public static void installWornGearRules(WornGearRules rules) { gearRules = rules; }

    /** ¿Hay reglas de equipo instaladas? */
    public static boolean hasWornGearRules() { return gearRules != null; }

    /**
     * Stats derivados sobre los stats mayores más los del equipo, con los
     * flat del equipo sumados a los derivados.
     *
     * @param gear piezas equipadas (pueden ser null)
     */
    public static Map<String, Double> getDerivedStats(
            Map<PetStatType, Integer> majorStats,
            Map<String, Double> derivedPercent,
            ItemStack[] gear) {
        return getDerivedStats(majorStats, derivedPercent, gear, null);
    }

    /** Variante con especie de carta. */
    public static Map<String, Double> getDerivedStats(
            Map<PetStatType, Integer> majorStats,
            Map<String, Double> derivedPercent,
            ItemStack[] gear,
            EntityType<?> petType) {
        WornGearRules rules = gearRules;
        DerivedStatsCalculator calc = calculator;
        // Same empty-map rule as the overload without gear, applied before gear is looked at.
        if (calc == null || majorStats == null) return Collections.emptyMap();
        // Sin reglas de equipo o sin equipo solo cuentan los stats de carta.
        if (rules == null || gear == null) {
            return calc.calculate(majorStats, derivedPercent, petType);
        }
        // The caller's majorStats is copied, so addMajorStats never changes it.
        Map<PetStatType, Integer> withGear = new EnumMap<>(PetStatType.class);
        withGear.putAll(majorStats);
        // Gear major stats are merged before the calculation, so they feed every derived value.
        // Gear flat values are added afterwards, so the calculator never sees them.
        rules.addMajorStats(gear, withGear);
        // Copia mutable: el resultado del cálculo puede ser inmutable y
        // addDerivedStats debe poder sumar sobre él.
        Map<String, Double> derived = new HashMap<>(calc.calculate(withGear, derivedPercent, petType));
        rules.addDerivedStats(gear, derived);
        return derived;
    }

    /** Bonos de stats mayores aportados por el equipo. */
    public static Map<PetStatType, Integer> getGearMajorBonuses(ItemStack[] gear) {
        WornGearRules rules = gearRules;
        Map<PetStatType, Integer> bonus = new EnumMap<>(PetStatType.class);
        // Always a new mutable map, empty without rules or gear.
        if (rules == null || gear == null) return bonus;
        rules.addMajorStats(gear, bonus);
        return bonus;
    }

    /** Bonos flat de derivados aportados por el equipo (armadura, daño plano, penetración plana). */
    public static final String[] GEAR_FLAT_KEYS = {
            "physical_armor", "magic_armor", "physical_damage", "magic_damage",
            "armor_pen_physical", "armor_pen_magical"
    };

    /**
     * Only the flat derived values from gear, without any calculation. Useful to show what gear
     * adds on top of the card.
     */
    public static Map<String, Double> getGearFlatContribution(ItemStack[] gear) {
        Map<String, Double> contribution = new HashMap<>();
        for (String key : GEAR_FLAT_KEYS) {
            // Every one of the six keys is present with 0.0, even without rules or gear. Rules add
            // onto these, and any extra key they write also appears.
            contribution.put(key, 0.0);
        }
        WornGearRules rules = gearRules;
        if (rules == null || gear == null) return contribution;
        rules.addDerivedStats(gear, contribution);
        return contribution;
    }

    /**
     * Piezas del equipo que cuentan para un pet de ese nivel. Sin reglas
     * devuelve las piezas tal cual.
     */
    public static ItemStack[] usableGear(ItemStack[] gear, int petLevel) {
        WornGearRules rules = gearRules;
        // Without rules the same array comes back, which may be null.
        if (rules == null || gear == null) return gear;
        return rules.usableGear(gear, petLevel);
    }

    /**
     * Reducción porcentual de un stat de armadura, {@code NaN} sin reglas.
     */
    public static double getArmorReductionPercent(double armorStat) {
        WornGearRules rules = gearRules;
        return rules == null ? Double.NaN : rules.armorReductionPercent(armorStat);
    }
}
