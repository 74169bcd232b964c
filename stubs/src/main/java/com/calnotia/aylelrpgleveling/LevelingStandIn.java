// Stand-in part of the Leveling mod: its game-bus hooks (XP and Valens on kills, drop pool, gear wear and repair, target lock, HUD) and the launcher's entry points.
package com.calnotia.aylelrpgleveling;

import com.calnotia.aylelrpgleveling.api.CalnotiaPlayerXPGainedEvent;
import com.calnotia.aylelrpgleveling.api.CalnotiaRPGAPI;
import com.calnotia.aylelrpgleveling.api.event.CalnotiaPetWornItemsChangedEvent;
import com.calnotia.aylelrpgleveling.api.event.CalnotiaPlayerGearRepairPulseEvent;
import com.calnotia.aylelrpgleveling.api.type.MajorStatType;
import com.calnotia.aylelrpgleveling.client.LevelingGrimoireScreen;
import com.calnotia.aylelrpgleveling.client.hud.PlayerRPGHudRenderer;
import com.calnotia.aylelrpgleveling.core.DropPool;
import com.calnotia.aylelrpgleveling.core.EntityStats;
import com.calnotia.aylelrpgleveling.core.Notoriety;
import com.calnotia.aylelrpgleveling.core.PlayerProgress;

import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.server.ServerLifecycleHooks;

public final class LevelingStandIn {

    /** Ticks between two gear-repair pulses. */
    public static final int REPAIR_PULSE_TICKS = 600;

    private static boolean started;
    private static final Set<UUID> ONLINE = ConcurrentHashMap.newKeySet();
    private static final Map<UUID, LivingEntity> LOCKED = new ConcurrentHashMap<>();
    private static final Map<UUID, Integer> PARTY = new ConcurrentHashMap<>();
    private static int nextParty = 1;

    /** Hooks Leveling into the game bus; runs once (the API class calls it when it loads). */
    public static synchronized void start() {
        if (started) return;
        started = true;
        var bus = MinecraftForge.EVENT_BUS;
        bus.addListener(EventPriority.LOW, false, LivingDeathEvent.class, LevelingStandIn::onDeath);
        bus.addListener(EventPriority.LOWEST, false, LivingAttackEvent.class, LevelingStandIn::onAttack);
        bus.addListener(EventPriority.NORMAL, false, EntityJoinLevelEvent.class, LevelingStandIn::onJoin);
        bus.addListener(EventPriority.NORMAL, false, TickEvent.PlayerTickEvent.class, LevelingStandIn::onPlayerTick);
        bus.addListener(EventPriority.NORMAL, false, PlayerEvent.PlayerLoggedInEvent.class, LevelingStandIn::onLogin);
        bus.addListener(EventPriority.NORMAL, false, PlayerEvent.PlayerLoggedOutEvent.class, LevelingStandIn::onLogout);
        bus.addListener(EventPriority.HIGH, false, RenderGuiEvent.Post.class, LevelingStandIn::onRenderGui);
        bus.addListener(EventPriority.NORMAL, false, InputEvent.Key.class, LevelingStandIn::onKey);
        // The key is registered only when Leveling starts before the client's key registration.
        FMLJavaModLoadingContext.get().getModEventBus().addListener(EventPriority.NORMAL, false,
                RegisterKeyMappingsEvent.class, event -> {
                    event.register(GRIMOIRE_KEY);
                    grimoireKeyActive = true;
                });
    }

    /** Leveling's grimoire key (V: the pets mod leaves V free when Leveling is present). */
    public static final KeyMapping GRIMOIRE_KEY = new KeyMapping("key.aylelrpgleveling.grimoire",
            InputConstants.Type.KEYSYM, 86, "key.categories.aylelrpgleveling");
    private static boolean grimoireKeyActive;

    /** The grimoire key opens Leveling's grimoire; when Leveling started after key registration, V pressed does. */
    private static void onKey(InputEvent.Key event) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || mc.f_91080_ != null) return;
        boolean pressed = grimoireKeyActive ? GRIMOIRE_KEY.m_90859_() : event.getKey() == 86 && event.getAction() == 1;
        if (pressed) openGrimoire(null);
    }

    // ==================== entry points for the launcher and tests ====================

    /** Gives a player XP: posts CalnotiaPlayerXPGainedEvent, then levels up as the curve allows. */
    public static void giveXp(ServerPlayer player, long amount) {
        if (player == null || amount <= 0) return;
        MinecraftForge.EVENT_BUS.post(new CalnotiaPlayerXPGainedEvent(player, amount));
        PlayerProgress progress = PlayerProgress.of(player.m_20148_());
        int gained = progress.addXp(amount);
        if (gained > 0) {
            player.m_213846_(Component.m_237110_("aylelrpgleveling.message.level_up", progress.level));
            CalnotiaRPGAPI.restoreCompanions(player, 1.0);
        }
    }

    public static void setValens(ServerPlayer player, long balance) {
        PlayerProgress.of(player.m_20148_()).valens = Math.max(0L, balance);
    }

    public static long getValens(ServerPlayer player) {
        return PlayerProgress.of(player.m_20148_()).valens;
    }

    public static PlayerProgress progress(Player player) {
        return PlayerProgress.of(player.m_20148_());
    }

    public static boolean spendStatPoint(Player player, MajorStatType stat) {
        return PlayerProgress.of(player.m_20148_()).spendPoint(stat);
    }

    /** Opens Leveling's grimoire on the client, on the tab with that id (null: the tab last open). */
    public static void openGrimoire(String tabId) {
        Minecraft.m_91087_().m_91152_(new LevelingGrimoireScreen(tabId));
    }

    public static void setMobRank(LivingEntity mob, int rank) {
        EntityStats.setRank(mob, rank);
    }

    public static void setShield(LivingEntity entity, double amount) {
        EntityStats.of(entity).shield = Math.max(0.0, amount);
    }

    public static void lockTarget(Player player, LivingEntity target) {
        if (target == null) LOCKED.remove(player.m_20148_());
        else LOCKED.put(player.m_20148_(), target);
    }

    /** Puts two players in the same party. */
    public static synchronized void joinParty(Player a, Player b) {
        Integer party = PARTY.get(a.m_20148_());
        if (party == null) party = PARTY.getOrDefault(b.m_20148_(), nextParty++);
        PARTY.put(a.m_20148_(), party);
        PARTY.put(b.m_20148_(), party);
    }

    // ==================== helpers used by the API ====================

    /** The server-side player behind the client's player (one JVM: same UUID). */
    public static ServerPlayer clientServerPlayer() {
        Minecraft mc = Minecraft.m_91087_();
        if (mc == null || mc.f_91074_ == null) return null;
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        return server == null ? null : server.m_6846_().m_11259_(mc.f_91074_.m_20148_());
    }

    public static ServerPlayer onlinePlayer(UUID id) {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        return server == null ? null : server.m_6846_().m_11259_(id);
    }

    /** The player an entity fights for: itself, or the online player listing it as a companion. */
    public static UUID leaderOf(Entity entity) {
        if (entity instanceof Player p) return p.m_20148_();
        for (UUID id : ONLINE) {
            ServerPlayer player = onlinePlayer(id);
            if (player == null) continue;
            for (CalnotiaRPGAPI.PartyCompanionInfo info : CalnotiaRPGAPI.companionsOf(player)) {
                if (info.entity() == entity) return id;
            }
        }
        return null;
    }

    public static boolean sameParty(UUID a, UUID b) {
        Integer pa = PARTY.get(a);
        return pa != null && pa.equals(PARTY.get(b));
    }

    public static LivingEntity lockedTarget(ServerPlayer player) {
        if (player == null) return null;
        LivingEntity t = LOCKED.get(player.m_20148_());
        if (t != null && (!t.m_6084_() || t.m_213877_())) {
            LOCKED.remove(player.m_20148_());
            return null;
        }
        return t;
    }

    public static void postWornItemsChanged(LivingEntity pet, boolean broken) {
        MinecraftForge.EVENT_BUS.post(new CalnotiaPetWornItemsChangedEvent(pet, broken));
    }

    // ==================== listeners ====================

    private static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        ONLINE.add(player.m_20148_());
        for (String npcType : Notoriety.PAGES.keySet()) CalnotiaRPGAPI.syncNpcNotoriety(player, npcType);
    }

    private static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        ONLINE.remove(event.getEntity().m_20148_());
        LOCKED.remove(event.getEntity().m_20148_());
    }

    private static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player)) return;
        ONLINE.add(player.m_20148_());
        if (player.f_19797_ <= 0 || player.f_19797_ % REPAIR_PULSE_TICKS != 0) return;
        // Each pulse mends 1 % of the gear's durability, plus 0.1 % per VOLONTE point.
        int volonte = PlayerProgress.of(player.m_20148_()).majors.getOrDefault(MajorStatType.VOLONTE, 0);
        double fraction = 0.01 + 0.001 * volonte;
        for (EquipmentSlot slot : EquipmentSlot.values()) EntityStats.repair(player.m_6844_(slot), fraction);
        MinecraftForge.EVENT_BUS.post(new CalnotiaPlayerGearRepairPulseEvent(player, fraction));
    }

    /** A mob's rank is rolled when it joins a server level. */
    private static void onJoin(EntityJoinLevelEvent event) {
        if (event.getEntity() instanceof Mob mob && !mob.m_9236_().m_5776_()) EntityStats.rank(mob);
    }

    /** Player attacks lock their target; a hit wears the gear a pet is wearing. */
    private static void onAttack(LivingAttackEvent event) {
        LivingEntity victim = event.getEntity();
        if (victim.m_9236_().m_5776_()) return;
        Entity attacker = event.getSource().m_7639_();
        if (attacker instanceof ServerPlayer player && victim != player) {
            UUID leader = leaderOf(victim);
            if (leader == null || !leader.equals(player.m_20148_())) LOCKED.put(player.m_20148_(), victim);
        }
        EntityStats.State state = EntityStats.of(victim);
        if (state.worn.length == 0) return;
        boolean changed = false;
        boolean broken = false;
        for (int i = 0; i < state.worn.length; i++) {
            ItemStack piece = state.worn[i];
            if (piece == null || piece.m_41619_() || !piece.m_41768_()) continue;
            int damage = piece.m_41773_() + 1;
            changed = true;
            if (damage >= piece.m_41776_()) {
                state.worn[i] = ItemStack.f_41583_;
                broken = true;
            } else {
                piece.m_41721_(damage);
            }
        }
        if (changed) postWornItemsChanged(victim, broken);
    }

    /** A kill by a player or one of their companions gives XP and Valens and rolls the drop pool. */
    private static void onDeath(LivingDeathEvent event) {
        LivingEntity victim = event.getEntity();
        if (victim instanceof Player || victim.m_9236_().m_5776_()) return;
        Entity killer = event.getSource().m_7639_();
        if (killer == null) return;
        UUID leader = leaderOf(killer);
        ServerPlayer player = leader == null ? null : onlinePlayer(leader);
        if (player == null || leaderOf(victim) != null) return;

        double rankMultiplier = CalnotiaRPGAPI.getMobRankMultiplier(victim);
        long xp = Math.max(1L, Math.round(victim.m_21233_() * rankMultiplier));
        giveXp(player, xp);
        CalnotiaRPGAPI.depositValens(player, Math.max(1L, xp / 5));

        if (victim instanceof Mob mob
                && (mob.m_6095_().m_20674_() == MobCategory.MONSTER || mob instanceof Enemy)) {
            double dropRate = CalnotiaRPGAPI.getEntityDerivedStat(player, "drop_rate");
            double chance = DropPool.baseChance * rankMultiplier * (1.0 + dropRate / 100.0);
            ItemStack drop = DropPool.roll(mob.m_217043_(), chance);
            if (!drop.m_41619_()) mob.m_19983_(drop);
        }
    }

    private static void onRenderGui(RenderGuiEvent.Post event) {
        PlayerRPGHudRenderer.render(event.getGuiGraphics());
    }

    private LevelingStandIn() {}
}
