// Stand-in for Minecraft's PlayerList: the online players; login, logout (NBT kept in memory and in
// run/playerdata), respawn and dimension change, each posting its Forge event.
package net.minecraft.server.players;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import com.mojang.authlib.GameProfile;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.TagBinary;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraft.core.registries.Registries;

/**
 * Nothing here sends packets to clients, unlike Minecraft's PlayerList, which tells the other
 * players of joins, leaves and respawns.
 */
public class PlayerList {
    public static final double SPAWN_X = 0.5;
    public static final double SPAWN_Y = Level.GROUND_TOP_Y + 1;
    public static final double SPAWN_Z = 0.5;

    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();
    private final Map<UUID, ServerPlayer> playersByUuid = new HashMap<>();
    private final Map<UUID, CompoundTag> savedPlayerData = new HashMap<>();

    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    /** getPlayers. */
    public List<ServerPlayer> m_11314_() {
        return players;
    }

    /** getPlayer(uuid). */
    @Nullable
    public ServerPlayer m_11259_(UUID uuid) {
        return playersByUuid.get(uuid);
    }

    /* ------------------------------------------------------------------ internal entry points */

    /** Internal: logs a player in: builds it, loads its saved NBT, places it, posts PlayerLoggedInEvent. */
    public ServerPlayer login(GameProfile profile) {
        ServerPlayer existing = m_11259_(profile.getId());
        if (existing != null) {
            logout(existing);
        }
        server.m_129927_().m_10991_(profile);
        CompoundTag saved = loadPlayerData(profile.getId());
        ServerLevel level = server.m_129783_();
        if (saved != null && saved.m_128441_("Dimension")) {
            ServerLevel savedLevel = server.m_129880_(dimensionKey(saved.m_128461_("Dimension")));
            if (savedLevel != null) {
                level = savedLevel;
            }
        }
        ServerPlayer player = new ServerPlayer(server, level, profile);
        if (saved != null) {
            player.m_20258_(saved);
        } else {
            // A player with no saved data starts at this fixed point, unlike Minecraft, which
            // starts it at the level's shared spawn position.
            player.m_7678_(SPAWN_X, SPAWN_Y, SPAWN_Z, 0.0F, 0.0F);
        }
        players.add(player);
        playersByUuid.put(player.m_20148_(), player);
        level.addPlayer(player);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        return player;
    }

    /** Internal: logs a player out: posts PlayerLoggedOutEvent, saves its NBT (ForgeCaps included), removes it. */
    public void logout(ServerPlayer player) {
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        if (player.f_36096_ != player.f_36095_) {
            player.m_6915_();
        }
        savePlayerData(player);
        player.m_284548_().removePlayer(player);
        player.m_142687_(Entity.RemovalReason.UNLOADED_WITH_PLAYER);
        players.remove(player);
        playersByUuid.remove(player.m_20148_());
    }

    /** Internal: respawns a (dead) player as a new ServerPlayer in the overworld; posts Clone then PlayerRespawnEvent. */
    public ServerPlayer respawn(ServerPlayer old, boolean keepEverything) {
        old.m_284548_().removePlayer(old);
        if (!old.m_213877_()) {
            old.m_142687_(Entity.RemovalReason.DISCARDED);
        }
        players.remove(old);
        playersByUuid.remove(old.m_20148_());
        ServerLevel level = keepEverything ? old.m_284548_() : server.m_129783_();
        ServerPlayer fresh = new ServerPlayer(server, level, old.m_36316_());
        fresh.f_8906_ = old.f_8906_;
        fresh.m_20234_(old.m_19879_());
        fresh.m_9015_(old, keepEverything);
        if (keepEverything) {
            fresh.m_7678_(old.m_20185_(), old.m_20186_(), old.m_20189_(), old.m_146908_(), old.m_146909_());
        } else {
            // Respawn always lands at the fixed spawn point, unlike Minecraft, which uses the
            // player's bed or anchor respawn position when one is set.
            fresh.m_7678_(SPAWN_X, SPAWN_Y, SPAWN_Z, 0.0F, 0.0F);
        }
        players.add(fresh);
        playersByUuid.put(fresh.m_20148_(), fresh);
        level.addPlayer(fresh);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(fresh, keepEverything));
        return fresh;
    }

    /** Internal: moves a player to another level (same object), posts PlayerChangedDimensionEvent. */
    public boolean changeDimension(ServerPlayer player, ResourceKey<Level> destination) {
        ServerLevel from = player.m_284548_();
        ServerLevel to = server.m_129880_(destination);
        if (to == null || to == from) {
            return false;
        }
        if (player.f_36096_ != player.f_36095_) {
            player.m_6915_();
        }
        from.removePlayer(player);
        player.setLevel(to);
        // The player lands at the fixed spawn point in the new level, unlike Minecraft, which
        // places it by portal or dimension rules.
        player.m_7678_(SPAWN_X, SPAWN_Y, SPAWN_Z, player.m_146908_(), player.m_146909_());
        to.addPlayer(player);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerChangedDimensionEvent(player, from.m_46472_(), to.m_46472_()));
        return true;
    }

    /** Internal: saves every online player's NBT (at server stop). */
    public void saveAll() {
        for (ServerPlayer player : players) {
            savePlayerData(player);
        }
    }

    /** The NBT last saved for a player (memory first, then run/playerdata). */
    @Nullable
    private CompoundTag loadPlayerData(UUID id) {
        CompoundTag tag = savedPlayerData.get(id);
        if (tag != null) {
            return tag.copy();
        }
        Path file = playerDataFile(id);
        if (Files.isRegularFile(file)) {
            try {
                return TagBinary.fromBytes(Files.readAllBytes(file));
            } catch (IOException | RuntimeException e) {
                return null;
            }
        }
        return null;
    }

    private void savePlayerData(ServerPlayer player) {
        CompoundTag tag = player.m_20240_(new CompoundTag());
        tag.m_128359_("Dimension", player.m_284548_().m_46472_().location().toString());
        savedPlayerData.put(player.m_20148_(), tag.copy());
        Path file = playerDataFile(player.m_20148_());
        // A failed write is dropped silently here, while Minecraft's player data storage logs a
        // warning.
        try {
            Files.createDirectories(file.getParent());
            Files.write(file, TagBinary.toBytes(tag));
        } catch (IOException e) {
            // the copy in memory still serves this run
        }
    }

    private Path playerDataFile(UUID id) {
        return server.gameDirectory().resolve("playerdata").resolve(id + ".dat");
    }

    private static ResourceKey<Level> dimensionKey(String id) {
        return ResourceKey.create(Registries.DIMENSION, new ResourceLocation(id));
    }
}
