// Stand-in for Minecraft's MinecraftServer: the integrated server owning the overworld, nether and end, the
// player list and the tick loop that posts Forge's server, level and player tick events.
package net.minecraft.server;

import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.UUID;

import javax.annotation.Nullable;

import com.mojang.authlib.GameProfile;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.GameProfileCache;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.fml.LogicalSide;

public class MinecraftServer {
    private final Path gameDirectory;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList;
    private final GameProfileCache profileCache = new GameProfileCache();
    private final Queue<Runnable> pendingTasks = new ArrayDeque<>();
    private int tickCount;
    private boolean running = true;

    public MinecraftServer(Path gameDirectory) {
        this.gameDirectory = gameDirectory;
        levels.put(Level.f_46428_, new ServerLevel(this, Level.f_46428_));
        levels.put(Level.f_46429_, new ServerLevel(this, Level.f_46429_));
        levels.put(Level.f_46430_, new ServerLevel(this, Level.f_46430_));
        this.playerList = new PlayerList(this);
        // The overworld's one dungeon chest, under the ground near spawn, unopened as a player finds it.
        m_129783_().m_7731_(DUNGEON_CHEST, net.minecraft.world.level.block.Blocks.f_50087_.m_49966_(), 3);
        if (m_129783_().m_7702_(DUNGEON_CHEST) instanceof net.minecraft.world.level.block.entity.ChestBlockEntity chest) {
            chest.m_59626_(net.minecraft.world.level.storage.loot.LootDataManager.SIMPLE_DUNGEON, 0L);
        }
    }

    /** Internal: where the overworld's dungeon chest stands. */
    public static final net.minecraft.core.BlockPos DUNGEON_CHEST = new net.minecraft.core.BlockPos(3, 60, 3);

    /** overworld. */
    public ServerLevel m_129783_() {
        return levels.get(Level.f_46428_);
    }

    /** getLevel. */
    @Nullable
    public ServerLevel m_129880_(ResourceKey<Level> key) {
        return levels.get(key);
    }

    /** getPlayerList. */
    public PlayerList m_6846_() {
        return playerList;
    }

    /** getProfileCache. */
    public GameProfileCache m_129927_() {
        return profileCache;
    }

    /** execute: the task runs on the server thread at the next tick. */
    public void execute(Runnable task) {
        pendingTasks.add(task);
    }

    /** Internal: the game directory (run/), holding config and playerdata. */
    public Path gameDirectory() {
        return gameDirectory;
    }

    /* ------------------------------------------------------------------ internal entry points */

    /** Internal: one server tick: ServerTickEvent START, per level LevelTickEvent and PlayerTickEvent around the level tick, END. */
    public void tickServer() {
        tickCount++;
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START, this));
        runPendingTasks();
        for (ServerLevel level : new ArrayList<>(levels.values())) {
            MinecraftForge.EVENT_BUS.post(new TickEvent.LevelTickEvent(LogicalSide.SERVER, TickEvent.Phase.START, level));
            List<ServerPlayer> players = level.m_6907_();
            for (ServerPlayer player : players) {
                MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.START, player));
            }
            level.tick();
            for (ServerPlayer player : players) {
                if (player.m_9236_() == level) {
                    MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, player));
                }
            }
            MinecraftForge.EVENT_BUS.post(new TickEvent.LevelTickEvent(LogicalSide.SERVER, TickEvent.Phase.END, level));
        }
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END, this));
        runPendingTasks();
    }

    private void runPendingTasks() {
        Runnable task;
        while ((task = pendingTasks.poll()) != null) {
            task.run();
        }
    }

    /** Internal: logs in a player by name (offline UUID from the name). */
    public ServerPlayer login(String name) {
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(java.nio.charset.StandardCharsets.UTF_8));
        return playerList.login(new GameProfile(id, name));
    }

    /** Internal: logs a player out (NBT saved). */
    public void logout(ServerPlayer player) {
        playerList.logout(player);
    }

    /** Internal: respawns a player after death; returns the new player object. */
    public ServerPlayer respawn(ServerPlayer player) {
        return playerList.respawn(player, false);
    }

    /** Internal: moves a player to another dimension. */
    public boolean changeDimension(ServerPlayer player, ResourceKey<Level> destination) {
        return playerList.changeDimension(player, destination);
    }

    /** Internal: stops the server, saving the players. */
    public void stop() {
        playerList.saveAll();
        running = false;
    }
}
