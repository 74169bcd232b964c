// Stand-in part of the Leveling mod: NPC notoriety per player and NPC type, its levels, ranking, pages and letter cards.
package com.calnotia.aylelrpgleveling.core;

import com.calnotia.aylelrpgleveling.api.CalnotiaRPGAPI;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiFunction;
import java.util.function.Function;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

public final class Notoriety {

    /** Points are multiplied by this for an NPC type without its own scale. */
    public static final long DEFAULT_SCALE = 10L;

    /** A letter card waiting for its player to pick one of the options. */
    public record Letter(String npcType, String rarity, List<ItemStack> options) {}

    /** npcType -> player -> total points. */
    private static final Map<String, Map<UUID, Long>> POINTS = new ConcurrentHashMap<>();
    public static final Map<UUID, String> NAMES = new ConcurrentHashMap<>();
    public static final Map<String, CalnotiaRPGAPI.NpcNotorietyPage> PAGES = new ConcurrentHashMap<>();
    public static final Map<String, Function<String, List<ItemStack>>> LETTER_OPTIONS = new ConcurrentHashMap<>();
    public static final Map<String, BiFunction<ServerPlayer, ItemStack, ItemStack>> LETTER_FINISHERS =
            new ConcurrentHashMap<>();
    private static final Map<UUID, List<Letter>> LETTERS = new ConcurrentHashMap<>();
    /** What the client last received, per NPC type. */
    public static final Map<String, CalnotiaRPGAPI.NpcNotoriety> CLIENT = new ConcurrentHashMap<>();

    /** Total points needed to reach a level: 100, 300, 600, 1000... */
    public static long threshold(int level) {
        return 50L * level * (level + 1);
    }

    public static CalnotiaRPGAPI.NpcNotoriety fromPoints(long total) {
        int level = 0;
        while (threshold(level + 1) <= total) level++;
        long into = total - threshold(level);
        long span = threshold(level + 1) - threshold(level);
        return new CalnotiaRPGAPI.NpcNotoriety(level, total, into, span);
    }

    public static long points(UUID player, String npcType) {
        return POINTS.getOrDefault(npcType, Map.of()).getOrDefault(player, 0L);
    }

    public static CalnotiaRPGAPI.NpcNotoriety get(UUID player, String npcType) {
        return fromPoints(points(player, npcType));
    }

    public static CalnotiaRPGAPI.NpcNotoriety add(ServerPlayer player, String npcType, long amount) {
        UUID id = player.m_20148_();
        NAMES.put(id, player.m_36316_().getName());
        int before = get(id, npcType).level();
        long total = Math.max(0L, points(id, npcType) + amount);
        POINTS.computeIfAbsent(npcType, t -> new ConcurrentHashMap<>()).put(id, total);
        CalnotiaRPGAPI.NpcNotoriety after = fromPoints(total);
        for (int level = before + 1; level <= after.level(); level++) {
            grantLetter(id, npcType, level);
        }
        return after;
    }

    /** One letter card per level reached: its rarity climbs with the level. */
    private static void grantLetter(UUID player, String npcType, int level) {
        Function<String, List<ItemStack>> options = LETTER_OPTIONS.get(npcType);
        if (options == null) return;
        int index = Math.max(0, Math.min(StatRules.RARITIES.size() - 1, level - 1));
        // Walk down to a rarity that has options.
        for (int i = index; i >= 0; i--) {
            String rarity = StatRules.RARITIES.get(i);
            List<ItemStack> cards = options.apply(rarity);
            if (cards != null && !cards.isEmpty()) {
                LETTERS.computeIfAbsent(player, p -> new ArrayList<>())
                        .add(new Letter(npcType, rarity, List.copyOf(cards)));
                return;
            }
        }
    }

    public static List<Letter> letters(UUID player, String npcType) {
        List<Letter> out = new ArrayList<>();
        for (Letter l : LETTERS.getOrDefault(player, List.of())) {
            if (npcType == null || l.npcType().equals(npcType)) out.add(l);
        }
        return out;
    }

    /** Claims option optionIndex of the player's letter: the finisher runs and the card goes to the inventory. */
    public static ItemStack claim(ServerPlayer player, Letter letter, int optionIndex) {
        List<Letter> list = LETTERS.get(player.m_20148_());
        if (list == null || !list.remove(letter)) return ItemStack.f_41583_;
        if (optionIndex < 0 || optionIndex >= letter.options().size()) return ItemStack.f_41583_;
        ItemStack card = letter.options().get(optionIndex).m_41777_();
        BiFunction<ServerPlayer, ItemStack, ItemStack> finisher = LETTER_FINISHERS.get(letter.npcType());
        if (finisher != null) card = finisher.apply(player, card);
        if (card == null || card.m_41619_()) return ItemStack.f_41583_;
        ItemStack given = card.m_41777_();
        if (!player.m_150109_().m_36054_(card)) player.m_19983_(card);
        return given;
    }

    public static List<CalnotiaRPGAPI.NpcNotorietyRankingEntry> ranking(String npcType, int limit) {
        List<Map.Entry<UUID, Long>> entries = new ArrayList<>(POINTS.getOrDefault(npcType, Map.of()).entrySet());
        entries.removeIf(e -> e.getValue() <= 0);
        entries.sort((a, b) -> Long.compare(b.getValue(), a.getValue()));
        List<CalnotiaRPGAPI.NpcNotorietyRankingEntry> out = new ArrayList<>();
        for (int i = 0; i < entries.size() && i < limit; i++) {
            Map.Entry<UUID, Long> e = entries.get(i);
            out.add(new CalnotiaRPGAPI.NpcNotorietyRankingEntry(e.getKey(), NAMES.get(e.getKey()),
                    fromPoints(e.getValue()), i + 1));
        }
        return out;
    }

    private Notoriety() {}
}
