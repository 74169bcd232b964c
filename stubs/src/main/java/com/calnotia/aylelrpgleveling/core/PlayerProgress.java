// Stand-in part of the Leveling mod: each player's level, XP, stat points, major stats and Valens balance, kept in memory.
package com.calnotia.aylelrpgleveling.core;

import com.calnotia.aylelrpgleveling.api.type.MajorStatType;

import java.util.EnumMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class PlayerProgress {
    public int level = 1;
    public long xp;
    public int statPoints = StatRules.INITIAL_STAT_POINTS;
    public long valens;
    public final EnumMap<MajorStatType, Integer> majors = new EnumMap<>(MajorStatType.class);

    private static final Map<UUID, PlayerProgress> ALL = new ConcurrentHashMap<>();

    public PlayerProgress() {
        for (MajorStatType t : MajorStatType.values()) majors.put(t, 0);
    }

    public static PlayerProgress of(UUID player) {
        return ALL.computeIfAbsent(player, id -> new PlayerProgress());
    }

    public static boolean has(UUID player) {
        return ALL.containsKey(player);
    }

    /** Adds XP and returns the number of levels gained. */
    public int addXp(long amount) {
        if (amount <= 0) return 0;
        xp += amount;
        int gained = 0;
        while (true) {
            long needed = StatRules.xpRequired(level);
            if (needed <= 0 || xp < needed) break;
            xp -= needed;
            level++;
            statPoints += StatRules.STAT_POINTS_PER_LEVEL;
            gained++;
        }
        return gained;
    }

    public boolean spendPoint(MajorStatType stat) {
        if (stat == null || statPoints <= 0) return false;
        statPoints--;
        majors.merge(stat, 1, Integer::sum);
        return true;
    }
}
