// Stand-in part of the Leveling mod: stats of stat-carrying entities (pets): major points, worn items, bonuses, resources, shields, ranks.
package com.calnotia.aylelrpgleveling.core;

import com.calnotia.aylelrpgleveling.api.type.MajorStatType;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public final class EntityStats {

    public static final String TAG_MAJOR = "CalnotiaMajorStats";
    public static final String TAG_DERIVED = "CalnotiaDerivedStats";
    public static final String TAG_REQUIRED_LEVEL = "CalnotiaRequiredLevel";
    public static final String TAG_UNSELLABLE = "CalnotiaUnsellable";
    public static final String TAG_RANK = "aylelrpgleveling:rank";

    /** Rank multipliers: normal, elite, champion, boss. */
    public static final double[] RANK_MULTIPLIERS = {1.0, 1.5, 2.5, 4.0};

    public static final class State {
        public EntityType<?> type;
        public final EnumMap<MajorStatType, Integer> majors = new EnumMap<>(MajorStatType.class);
        public ItemStack[] worn = new ItemStack[0];
        public int wornLevel = -1;
        public final Map<String, Map<MajorStatType, Integer>> externalMajors = new HashMap<>();
        public final Map<String, Map<String, Double>> externalPercent = new HashMap<>();
        public float mana = -1f;
        public float endurance = -1f;
        public double shield;
    }

    private static final Map<UUID, State> STATES = new ConcurrentHashMap<>();
    /** Species' extra conversions, set per entity type. */
    private static final Map<EntityType<?>, Map<MajorStatType, Map<String, Double>>> AFFINITIES =
            new ConcurrentHashMap<>();
    public static final Set<EntityType<?>> CARRIER_TYPES = ConcurrentHashMap.newKeySet();

    public static State of(Entity entity) {
        State s = STATES.computeIfAbsent(entity.m_20148_(), id -> new State());
        if (s.type == null) s.type = entity.m_6095_();
        return s;
    }

    public static Map<MajorStatType, Map<String, Double>> affinities(EntityType<?> type) {
        if (type == null) return Map.of();
        return AFFINITIES.getOrDefault(type, Map.of());
    }

    public static void setAffinity(EntityType<?> type, MajorStatType stat, String derived, double perPoint) {
        AFFINITIES.computeIfAbsent(type, t -> new EnumMap<>(MajorStatType.class))
                .computeIfAbsent(stat, s -> new LinkedHashMap<>()).put(derived, perPoint);
    }

    /** Major points of an entity: a player's spent points, or a carrier's applied points, plus gear and external bonuses. */
    public static Map<MajorStatType, Integer> totalMajors(Entity entity) {
        EnumMap<MajorStatType, Integer> total = new EnumMap<>(MajorStatType.class);
        if (entity instanceof Player player) {
            total.putAll(PlayerProgress.of(player.m_20148_()).majors);
        }
        State s = of(entity);
        s.majors.forEach((k, v) -> total.merge(k, v, Integer::sum));
        addGearMajors(usable(s.worn, s.wornLevel), total);
        s.externalMajors.values().forEach(m -> m.forEach((k, v) -> total.merge(k, v, Integer::sum)));
        return total;
    }

    public static Map<String, Double> derived(Entity entity) {
        State s = of(entity);
        Map<String, Double> percent = new HashMap<>();
        s.externalPercent.values().forEach(m -> m.forEach((k, v) -> percent.merge(k, v, Double::sum)));
        Map<String, Double> out = StatRules.derive(totalMajors(entity), affinities(s.type), percent);
        addGearDerived(usable(s.worn, s.wornLevel), out);
        return out;
    }

    public static double derivedStat(Entity entity, String name) {
        return derived(entity).getOrDefault(name, 0.0);
    }

    // ---- items ----

    public static int requiredLevel(ItemStack stack) {
        if (stack == null || stack.m_41619_()) return 0;
        CompoundTag tag = stack.m_41783_();
        if (tag == null || !tag.m_128441_(TAG_REQUIRED_LEVEL)) return 1;
        return tag.m_128451_(TAG_REQUIRED_LEVEL);
    }

    /** Gear a wearer of the given level can use: pieces above its level become empty. A negative level uses all. */
    public static ItemStack[] usable(ItemStack[] gear, int level) {
        if (gear == null) return new ItemStack[0];
        ItemStack[] out = new ItemStack[gear.length];
        for (int i = 0; i < gear.length; i++) {
            ItemStack piece = gear[i] == null ? ItemStack.f_41583_ : gear[i];
            out[i] = level >= 0 && requiredLevel(piece) > level ? ItemStack.f_41583_ : piece;
        }
        return out;
    }

    public static void addGearMajors(ItemStack[] gear, Map<MajorStatType, Integer> out) {
        if (gear == null) return;
        for (ItemStack piece : gear) {
            if (piece == null || piece.m_41619_()) continue;
            CompoundTag tag = piece.m_41783_();
            if (tag == null || !tag.m_128441_(TAG_MAJOR)) continue;
            CompoundTag majors = tag.m_128469_(TAG_MAJOR);
            for (MajorStatType t : MajorStatType.values()) {
                if (majors.m_128441_(t.name())) out.merge(t, majors.m_128451_(t.name()), Integer::sum);
            }
        }
    }

    public static void addGearDerived(ItemStack[] gear, Map<String, Double> out) {
        if (gear == null) return;
        for (ItemStack piece : gear) {
            if (piece == null || piece.m_41619_()) continue;
            CompoundTag tag = piece.m_41783_();
            if (tag == null || !tag.m_128441_(TAG_DERIVED)) continue;
            CompoundTag derived = tag.m_128469_(TAG_DERIVED);
            for (String key : derived.m_128431_()) {
                out.merge(key, (double) derived.m_128457_(key), Double::sum);
            }
        }
    }

    /** Repairs a fraction of the item's maximum durability (at least one point); true when something was repaired. */
    public static boolean repair(ItemStack stack, double fraction) {
        if (stack == null || stack.m_41619_() || !stack.m_41768_() || fraction <= 0) return false;
        int damage = stack.m_41773_();
        if (damage <= 0) return false;
        int amount = Math.max(1, (int) Math.ceil(stack.m_41776_() * fraction));
        stack.m_41721_(Math.max(0, damage - amount));
        return true;
    }

    // ---- ranks ----

    /** The mob's rank, rolled once on first query (normal 80 %, elite 12 %, champion 6 %, boss 2 %) and kept on the entity. */
    public static int rank(LivingEntity mob) {
        if (mob == null || mob instanceof Player || CARRIER_TYPES.contains(mob.m_6095_())) return 0;
        CompoundTag data = mob.getPersistentData();
        if (!data.m_128441_(TAG_RANK)) {
            double roll = mob.m_217043_().m_188500_();
            int rank = roll < 0.80 ? 0 : roll < 0.92 ? 1 : roll < 0.98 ? 2 : 3;
            data.m_128405_(TAG_RANK, rank);
        }
        return Math.max(0, Math.min(3, data.m_128451_(TAG_RANK)));
    }

    public static void setRank(LivingEntity mob, int rank) {
        mob.getPersistentData().m_128405_(TAG_RANK, Math.max(0, Math.min(3, rank)));
    }

    public static void forget(Entity entity) {
        STATES.remove(entity.m_20148_());
    }

    private EntityStats() {}
}
