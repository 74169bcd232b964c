// Stand-in for the Leveling mod's public API: levels, XP, stats, Valens, party companions, notoriety, item sources, drop pool, grimoire and HUD hooks, kept in memory.
package com.calnotia.aylelrpgleveling.api;

import com.calnotia.aylelrpgleveling.LevelingStandIn;
import com.calnotia.aylelrpgleveling.api.type.MajorStatType;
import com.calnotia.aylelrpgleveling.core.DropPool;
import com.calnotia.aylelrpgleveling.core.EntityStats;
import com.calnotia.aylelrpgleveling.core.ItemSources;
import com.calnotia.aylelrpgleveling.core.Notoriety;
import com.calnotia.aylelrpgleveling.core.PlayerProgress;
import com.calnotia.aylelrpgleveling.core.StatRules;
import com.calnotia.aylelrpgleveling.api.client.PlayerItemSourceSnapshotClientCache;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiFunction;
import java.util.function.DoubleSupplier;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public final class CalnotiaRPGAPI {

    // ==================== types ====================

    /** One companion of a player's party, as shown by the HUD. */
    public record PartyCompanionInfo(LivingEntity entity, String customName, String speciesKey, int level,
                                     float mana, float maxMana) {
        public PartyCompanionInfo(LivingEntity entity, String customName, String speciesKey, int level) {
            this(entity, customName == null ? "" : customName, speciesKey, level,
                    entity == null ? 0f : Math.max(0f, EntityStats.of(entity).mana),
                    entity == null ? 0f : getPetMaxMana(entity));
        }
    }

    /** A player's notoriety with one NPC type. */
    public record NpcNotoriety(int level, long totalPoints, long pointsIntoLevel, long pointsForNextLevel) {}

    public record NpcNotorietyRankingEntry(UUID playerUuid, String playerName, NpcNotoriety notoriety, int rank) {}

    /** A notoriety page: builds its content for the player looking at it. */
    public interface NpcNotorietyPage {
        String npcType();

        NpcNotorietyPageSpec build(Player player);
    }

    @FunctionalInterface
    public interface PartyCompanionLister {
        List<PartyCompanionInfo> list(Player player);
    }

    @FunctionalInterface
    public interface CompanionResourceRestorer {
        void restore(LivingEntity companion, double fraction);
    }

    /** An effect whose remaining time the HUD shows, with its icon. */
    public record HudTimer(Supplier<? extends MobEffect> effect, Supplier<ItemStack> icon) {}

    // ==================== registrations ====================

    private static final List<IGrimoirePage> GRIMOIRE_TABS = new CopyOnWriteArrayList<>();
    private static final List<PartyCompanionLister> COMPANION_LISTERS = new CopyOnWriteArrayList<>();
    private static final List<CompanionResourceRestorer> RESTORERS = new CopyOnWriteArrayList<>();
    private static final List<HudTimer> HUD_TIMERS = new CopyOnWriteArrayList<>();
    private static final Map<UUID, List<PartyCompanionInfo>> OWN_COMPANIONS = new java.util.concurrent.ConcurrentHashMap<>();
    private static volatile int clientHudColumnBottom;
    private static volatile boolean alterationTick;

    static {
        LevelingStandIn.start();
    }

    public static void registerGrimoireTab(IGrimoirePage page) {
        if (page == null) return;
        GRIMOIRE_TABS.removeIf(p -> p.getTabId().equals(page.getTabId()));
        GRIMOIRE_TABS.add(page);
    }

    /** Registered grimoire tabs by sort order. */
    public static List<IGrimoirePage> grimoireTabs() {
        List<IGrimoirePage> out = new ArrayList<>(GRIMOIRE_TABS);
        out.sort(Comparator.comparingInt(IGrimoirePage::getSortOrder));
        return out;
    }

    public static void registerPartyCompanionLister(PartyCompanionLister lister) {
        if (lister != null) COMPANION_LISTERS.add(lister);
    }

    public static void registerCompanionResourceRestorer(CompanionResourceRestorer restorer) {
        if (restorer != null) RESTORERS.add(restorer);
    }

    public static void registerHudTimerEffect(Supplier<? extends MobEffect> effect, Supplier<ItemStack> icon) {
        if (effect != null) HUD_TIMERS.add(new HudTimer(effect, icon));
    }

    public static List<HudTimer> hudTimers() { return List.copyOf(HUD_TIMERS); }

    // ==================== companions and allies ====================

    /** Every companion of the player: Leveling's own and those the registered listers report. */
    public static List<PartyCompanionInfo> companionsOf(Player player) {
        List<PartyCompanionInfo> out = new ArrayList<>();
        if (player == null) return out;
        out.addAll(OWN_COMPANIONS.getOrDefault(player.m_20148_(), List.of()));
        for (PartyCompanionLister lister : COMPANION_LISTERS) {
            List<PartyCompanionInfo> listed = lister.list(player);
            if (listed != null) out.addAll(listed);
        }
        return out;
    }

    /** Gives back a fraction of every companion's resources, through the registered restorers. */
    public static void restoreCompanions(Player player, double fraction) {
        for (PartyCompanionInfo info : companionsOf(player)) {
            if (info.entity() == null) continue;
            for (CompanionResourceRestorer r : RESTORERS) r.restore(info.entity(), fraction);
        }
    }

    /** Leveling's own companions of the client's player (not those other mods list), still alive. */
    public static List<PartyCompanionInfo> getClientOwnCompanions() {
        ServerPlayer player = LevelingStandIn.clientServerPlayer();
        if (player == null) return List.of();
        List<PartyCompanionInfo> out = new ArrayList<>();
        for (PartyCompanionInfo info : OWN_COMPANIONS.getOrDefault(player.m_20148_(), List.of())) {
            if (info.entity() == null || !info.entity().m_6084_() || info.entity().m_213877_()) continue;
            out.add(new PartyCompanionInfo(info.entity(), info.customName(), info.speciesKey(), info.level()));
        }
        return out;
    }

    /** Gives the player a companion of Leveling's own (a summon), shown in the party HUD. */
    public static void addOwnCompanion(Player player, LivingEntity companion, String name, int level) {
        OWN_COMPANIONS.computeIfAbsent(player.m_20148_(), p -> new CopyOnWriteArrayList<>())
                .add(new PartyCompanionInfo(companion, name, null, level));
    }

    public static boolean areAllies(Entity first, Entity second) {
        if (first == null || second == null || first == second) return false;
        UUID a = LevelingStandIn.leaderOf(first);
        UUID b = LevelingStandIn.leaderOf(second);
        if (a == null || b == null) return false;
        return a.equals(b) || LevelingStandIn.sameParty(a, b);
    }

    // ==================== player progress ====================

    public static long getXPRequiredForNextLevel(int level) {
        return StatRules.xpRequired(level);
    }

    public static int getMaxLevelForTier(int tier) {
        return Math.max(1, tier) * StatRules.LEVELS_PER_TIER;
    }

    public static int getStatPointsPerLevel() { return StatRules.STAT_POINTS_PER_LEVEL; }

    public static int getInitialStatPoints() { return StatRules.INITIAL_STAT_POINTS; }

    /** Extra share of the owner's XP a pet gets: grows with the owner's SAGESSE, half for a dead card, capped at 0.5. */
    public static double getPlayerPetXpShareBonus(ServerPlayer player, boolean dead) {
        int sagesse = PlayerProgress.of(player.m_20148_()).majors.getOrDefault(MajorStatType.SAGESSE, 0);
        return Math.min(0.5, sagesse * (dead ? 0.0025 : 0.005));
    }

    public static int getItemRequiredLevel(ItemStack stack) {
        return EntityStats.requiredLevel(stack);
    }

    // ==================== Valens ====================

    public static boolean isValensEconomyAvailable() { return true; }

    public static long getValensBalance(ServerPlayer player) {
        return player == null ? 0L : PlayerProgress.of(player.m_20148_()).valens;
    }

    public static boolean depositValens(ServerPlayer player, long amount) {
        if (player == null || amount <= 0) return false;
        PlayerProgress.of(player.m_20148_()).valens += amount;
        return true;
    }

    public static boolean tryWithdrawValens(ServerPlayer player, long amount) {
        if (player == null || amount < 0) return false;
        PlayerProgress p = PlayerProgress.of(player.m_20148_());
        synchronized (p) {
            if (p.valens < amount) return false;
            p.valens -= amount;
            return true;
        }
    }

    // ==================== stat carriers and derived stats ====================

    public static boolean registerStatCarrierType(EntityType<?> type) {
        return type != null && EntityStats.CARRIER_TYPES.add(type);
    }

    public static Map<String, Double> calculateDerivedStats(Map<MajorStatType, Integer> majors,
                                                            Map<String, Double> derivedPercent,
                                                            EntityType<?> type) {
        return StatRules.derive(majors, EntityStats.affinities(type), derivedPercent);
    }

    public static Map<String, Double> calculateDerivedStats(Map<MajorStatType, Integer> majors,
                                                            Map<String, Double> derivedPercent) {
        return StatRules.derive(majors, null, derivedPercent);
    }

    public static double getPetBaseHealth() { return StatRules.BASE_HEALTH; }

    public static double getPetBaseMana() { return StatRules.BASE_MANA; }

    public static double getPetBaseEndurance() { return StatRules.BASE_ENDURANCE; }

    public static boolean areStatsConfigReadyForClient() { return true; }

    public static double getPetAttacksPerSecond(EntityType<?> type, double attackSpeed) {
        return Math.max(0.1, 1.0 * (1.0 + attackSpeed / 100.0));
    }

    public static double getPetWalkBlocksPerSecond(EntityType<?> type, double movementSpeed) {
        return Math.max(0.0, 4.3 * (1.0 + movementSpeed / 100.0));
    }

    public static double getPetAutoAttackDamage(EntityType<?> type, double power) {
        return 1.0 + Math.max(0.0, power);
    }

    public static Map<MajorStatType, Map<String, Double>> getPetStatAffinities(EntityType<?> type) {
        Map<MajorStatType, Map<String, Double>> out = new EnumMap<>(MajorStatType.class);
        EntityStats.affinities(type).forEach((k, v) -> out.put(k, new LinkedHashMap<>(v)));
        return out;
    }

    public static void addPetWornItemMajorStats(ItemStack[] gear, Map<MajorStatType, Integer> out) {
        EntityStats.addGearMajors(gear, out);
    }

    public static void addPetWornItemDerivedStats(ItemStack[] gear, Map<String, Double> out) {
        EntityStats.addGearDerived(gear, out);
    }

    /** Share of incoming damage stopped by an armour value: armor / (armor + 50), in percent. */
    public static double getArmorDamageReductionPercent(double armor) {
        if (armor <= 0) return 0.0;
        return 100.0 * armor / (armor + 50.0);
    }

    public static ItemStack[] getUsablePetWornItems(ItemStack[] gear, int petLevel) {
        return EntityStats.usable(gear, petLevel);
    }

    public static double getEntityDerivedStat(LivingEntity entity, String stat) {
        return entity == null ? 0.0 : EntityStats.derivedStat(entity, stat);
    }

    // ==================== pets: stats, gear, resources ====================

    /** Stores a carrier's major stats; false when its type is not a registered stat carrier. */
    public static boolean applyMajorStats(LivingEntity entity, Map<MajorStatType, Integer> majors) {
        if (entity == null || !EntityStats.CARRIER_TYPES.contains(entity.m_6095_())) return false;
        EntityStats.State s = EntityStats.of(entity);
        s.majors.clear();
        if (majors != null) majors.forEach((k, v) -> { if (k != null && v != null) s.majors.put(k, v); });
        return true;
    }

    public static void setPetWornItems(LivingEntity pet, ItemStack[] items, int level) {
        EntityStats.State s = EntityStats.of(pet);
        s.worn = items == null ? new ItemStack[0] : items.clone();
        s.wornLevel = level;
    }

    public static void setPetWornItems(LivingEntity pet, ItemStack[] items) {
        EntityStats.State s = EntityStats.of(pet);
        s.worn = items == null ? new ItemStack[0] : items.clone();
    }

    public static void setPetWornItemsLevel(LivingEntity pet, int level) {
        EntityStats.of(pet).wornLevel = level;
    }

    public static ItemStack[] getPetWornItems(LivingEntity pet) {
        return pet == null ? new ItemStack[0] : EntityStats.of(pet).worn.clone();
    }

    public static boolean repairPetWornItems(LivingEntity pet, double fraction) {
        ItemStack[] worn = EntityStats.of(pet).worn;
        boolean any = false;
        for (ItemStack piece : worn) any |= EntityStats.repair(piece, fraction);
        if (any) LevelingStandIn.postWornItemsChanged(pet, false);
        return any;
    }

    public static boolean repairItemByFraction(ItemStack stack, double fraction) {
        return EntityStats.repair(stack, fraction);
    }

    public static float getPetMaxHealth(LivingEntity pet) {
        return (float) (StatRules.BASE_HEALTH + EntityStats.derivedStat(pet, "hp_max"));
    }

    public static float getPetMaxMana(LivingEntity pet) {
        return (float) (StatRules.BASE_MANA + EntityStats.derivedStat(pet, "mana_max"));
    }

    public static float getPetMaxEndurance(LivingEntity pet) {
        return (float) (StatRules.BASE_ENDURANCE + EntityStats.derivedStat(pet, "endurance"));
    }

    /** One second of regeneration: the pet's derived regen stat, capped at the maximum. */
    public static float regeneratePetMana(LivingEntity pet, float current) {
        float max = getPetMaxMana(pet);
        float value = (float) Math.min(max, current + EntityStats.derivedStat(pet, "mana_regen"));
        EntityStats.of(pet).mana = value;
        return value;
    }

    public static float regeneratePetEndurance(LivingEntity pet, float current) {
        float max = getPetMaxEndurance(pet);
        float value = (float) Math.min(max, current + EntityStats.derivedStat(pet, "endurance_regen"));
        EntityStats.of(pet).endurance = value;
        return value;
    }

    /** Pays the cost from the pool; -1 when the pool cannot pay it. */
    public static float consumePetMana(LivingEntity pet, float current, float cost) {
        if (current < cost) return -1f;
        EntityStats.of(pet).mana = current - cost;
        return current - cost;
    }

    public static float consumePetEndurance(LivingEntity pet, float current, float cost) {
        if (current < cost) return -1f;
        EntityStats.of(pet).endurance = current - cost;
        return current - cost;
    }

    public static void setExternalStatBonus(LivingEntity entity, String sourceId,
                                            Map<MajorStatType, Integer> majors,
                                            Map<String, Double> derivedPercent) {
        EntityStats.State s = EntityStats.of(entity);
        s.externalMajors.remove(sourceId);
        s.externalPercent.remove(sourceId);
        if (majors != null && !majors.isEmpty()) s.externalMajors.put(sourceId, new EnumMap<>(majors));
        if (derivedPercent != null && !derivedPercent.isEmpty()) {
            s.externalPercent.put(sourceId, new HashMap<>(derivedPercent));
        }
    }

    public static void removeExternalStatBonus(LivingEntity entity, String sourceId) {
        EntityStats.State s = EntityStats.of(entity);
        s.externalMajors.remove(sourceId);
        s.externalPercent.remove(sourceId);
    }

    public static boolean isAlterationTickInProgress() { return alterationTick; }

    /** Runs damage dealt by an alteration (damage over time) with the flag raised. */
    public static void runAlterationTick(Runnable damage) {
        alterationTick = true;
        try { damage.run(); } finally { alterationTick = false; }
    }

    public static double getClientShieldAmount(LivingEntity entity) {
        return entity == null ? 0.0 : Math.max(0.0, EntityStats.of(entity).shield);
    }

    // ==================== combat ====================

    public static LivingEntity getLockedEnemyTarget(ServerPlayer player) {
        return LevelingStandIn.lockedTarget(player);
    }

    public static int getMobRank(LivingEntity mob) {
        return EntityStats.rank(mob);
    }

    public static double getMobRankMultiplier(LivingEntity mob) {
        return EntityStats.RANK_MULTIPLIERS[EntityStats.rank(mob)];
    }

    public static void markUnsellable(ItemStack stack) {
        if (stack != null && !stack.m_41619_()) stack.m_41784_().m_128379_(EntityStats.TAG_UNSELLABLE, true);
    }

    /** An NPC's hostile outcome: the target takes a blow past its health and armour and is finished off. */
    public static void executeHostileByNpc(Mob npc, Entity cause, LivingEntity target) {
        if (npc == null || target == null || !target.m_6084_()) return;
        Entity attacker = cause == null ? npc : cause;
        target.f_19802_ = 0;
        target.m_6469_(npc.m_269291_().m_269104_(npc, attacker), (target.m_21233_() + target.m_6103_()) * 4.0F + 10.0F);
        if (target.m_6084_()) target.m_6074_();
    }

    public static double getFusionFailureChance(String rarity, int tier) {
        int r = Math.max(0, StatRules.rarityIndex(rarity));
        double chance = 0.05 + 0.04 * r + 0.02 * (Math.max(1, tier) - 1);
        return Math.max(0.0, Math.min(0.95, chance));
    }

    // ==================== item sources ====================

    public static void registerPlayerItemSourceFilter(String id, Predicate<ItemStack> filter) {
        if (id != null && filter != null) ItemSources.FILTERS.put(id, filter);
    }

    public static IPlayerItemSource findPlayerItemSource(ServerPlayer player, String id, boolean includeInventory) {
        return player == null || id == null ? null : ItemSources.find(player, id, includeInventory);
    }

    public static List<IPlayerItemSource> getPlayerItemSources(ServerPlayer player, boolean includeInventory) {
        return player == null ? List.of() : ItemSources.sources(player, includeInventory);
    }

    public static List<PlayerItemSourceSnapshotEntry> collectPlayerItemSourceSnapshot(ServerPlayer player,
                                                                                      Predicate<ItemStack> filter) {
        return player == null ? List.of() : ItemSources.snapshot(player, filter);
    }

    /** Sends the snapshot of the stacks passing the registered filter to the player's client cache. */
    public static void sendPlayerItemSourceSnapshot(ServerPlayer player, String filterId) {
        if (player == null || filterId == null) return;
        Predicate<ItemStack> filter = ItemSources.FILTERS.get(filterId);
        List<PlayerItemSourceSnapshotEntry> entries = filter == null ? List.of() : ItemSources.snapshot(player, filter);
        PlayerItemSourceSnapshotClientCache.receive(filterId, entries);
    }

    // ==================== notoriety ====================

    public static NpcNotoriety getNpcNotoriety(ServerPlayer player, String npcType) {
        return Notoriety.get(player.m_20148_(), npcType);
    }

    public static NpcNotoriety addNpcNotorietyPoints(ServerPlayer player, String npcType, long points) {
        NpcNotoriety after = Notoriety.add(player, npcType, points);
        syncNpcNotoriety(player, npcType);
        return after;
    }

    /** Raw notoriety points of a rarity: 1 for BASIQUE, doubling with each rarity up. */
    public static long getNotorietyRarityPoints(String rarity) {
        int index = StatRules.rarityIndex(rarity);
        return index < 0 ? 0L : 1L << index;
    }

    public static long notorietyPointsScaled(String npcType, long rawPoints) {
        return Math.max(0L, rawPoints) * Notoriety.DEFAULT_SCALE;
    }

    /** A fusion attempt earns the rarity's points times the tier tried; a failure earns half. */
    public static long notorietyPointsForFusion(String npcType, String rarity, int attemptedTier, boolean success) {
        long raw = getNotorietyRarityPoints(rarity) * Math.max(1, attemptedTier);
        if (!success) raw = Math.max(1, raw / 2);
        return notorietyPointsScaled(npcType, raw);
    }

    public static NpcNotoriety getClientNpcNotoriety(String npcType) {
        NpcNotoriety n = Notoriety.CLIENT.get(npcType);
        return n != null ? n : Notoriety.fromPoints(0L);
    }

    public static void syncNpcNotoriety(ServerPlayer player, String npcType) {
        ServerPlayer client = LevelingStandIn.clientServerPlayer();
        if (player != null && (client == null || client.m_20148_().equals(player.m_20148_()))) {
            Notoriety.CLIENT.put(npcType, getNpcNotoriety(player, npcType));
        }
    }

    public static List<NpcNotorietyRankingEntry> getNpcNotorietyRanking(MinecraftServer server, String npcType, int limit) {
        return Notoriety.ranking(npcType, Math.max(0, limit));
    }

    public static void registerNpcNotorietyPage(String npcType, NpcNotorietyPage page) {
        if (npcType != null && page != null) Notoriety.PAGES.put(npcType, page);
    }

    /** The common notoriety page layout: the spec builder fills it for the viewing player. */
    public static NpcNotorietyPage commonNotorietyPage(String npcType, Function<Player, NpcNotorietyPageSpec> spec) {
        return new NpcNotorietyPage() {
            @Override public String npcType() { return npcType; }
            @Override public NpcNotorietyPageSpec build(Player player) { return spec.apply(player); }
        };
    }

    public static void registerNotorietyLetterCardOptions(String npcType, Function<String, List<ItemStack>> options) {
        if (npcType != null && options != null) Notoriety.LETTER_OPTIONS.put(npcType, options);
    }

    public static void registerNotorietyLetterCardFinisher(String npcType,
                                                           BiFunction<ServerPlayer, ItemStack, ItemStack> finisher) {
        if (npcType != null && finisher != null) Notoriety.LETTER_FINISHERS.put(npcType, finisher);
    }

    // ==================== HUD ====================

    public static void reportClientHudColumnBottom(int bottomY) {
        clientHudColumnBottom = bottomY;
    }

    public static int clientHudColumnBottom() { return clientHudColumnBottom; }

    // ==================== drop pool ====================

    public static boolean registerDroppableItem(Item item) {
        return DropPool.register(item, null);
    }

    public static boolean registerDroppableItem(Item item, Supplier<ItemStack> factory) {
        return DropPool.register(item, factory);
    }

    public static void registerItemStackFactory(Item item, Supplier<ItemStack> factory) {
        if (item != null && factory != null) DropPool.FACTORIES.put(item, factory);
    }

    public static void setDropWeightFactor(Item item, DoubleSupplier factor) {
        if (item != null && factor != null) DropPool.WEIGHT_FACTORS.put(item, factor);
    }

    private CalnotiaRPGAPI() {}
}
