// Stand-in for the Leveling mod's client cache of item-source snapshots: per filter id, the last entries received and a revision count.
package com.calnotia.aylelrpgleveling.api.client;

import com.calnotia.aylelrpgleveling.LevelingStandIn;
import com.calnotia.aylelrpgleveling.api.CalnotiaRPGAPI;
import com.calnotia.aylelrpgleveling.api.PlayerItemSourceSnapshotEntry;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;

public final class PlayerItemSourceSnapshotClientCache {

    private static final Map<String, List<PlayerItemSourceSnapshotEntry>> ENTRIES = new ConcurrentHashMap<>();
    private static final Map<String, Integer> REVISIONS = new ConcurrentHashMap<>();
    private static final Set<String> WAITING = ConcurrentHashMap.newKeySet();

    /** Asks the server for a snapshot; in the single JVM the server answers at once. */
    public static void request(String filterId) {
        WAITING.add(filterId);
        ServerPlayer player = LevelingStandIn.clientServerPlayer();
        if (player != null) CalnotiaRPGAPI.sendPlayerItemSourceSnapshot(player, filterId);
    }

    /** A snapshot arrives from the server. */
    public static void receive(String filterId, List<PlayerItemSourceSnapshotEntry> entries) {
        ENTRIES.put(filterId, List.copyOf(entries));
        REVISIONS.merge(filterId, 1, Integer::sum);
        WAITING.remove(filterId);
    }

    public static List<PlayerItemSourceSnapshotEntry> getEntries(String filterId) {
        return ENTRIES.getOrDefault(filterId, List.of());
    }

    public static int getRevision(String filterId) {
        return REVISIONS.getOrDefault(filterId, 0);
    }

    public static boolean isWaiting(String filterId) {
        return WAITING.contains(filterId);
    }

    public static void clear() {
        ENTRIES.clear();
        WAITING.clear();
    }

    private PlayerItemSourceSnapshotClientCache() {}
}
