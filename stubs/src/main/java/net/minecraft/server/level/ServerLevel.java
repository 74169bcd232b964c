// Stand-in for Minecraft's ServerLevel: a server-side level of a MinecraftServer with its players and data storage.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.NaturalSpawner;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;

public class ServerLevel extends Level implements ServerLevelAccessor {
    private final MinecraftServer server;
    private final DimensionDataStorage dataStorage = new DimensionDataStorage();

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension, false);
        this.server = server;
    }

    @Override
    public MinecraftServer m_7654_() {
        return server;
    }

    @Override
    public ServerLevel m_6018_() {
        return this;
    }

    /** Internal: natural spawning near the players, then the level's own tick. */
    @Override
    public void tick() {
        NaturalSpawner.tick(this);
        super.tick();
    }

    /**
     * Internal: the biome at a position. The overworld is a single-biome world, its biome set by
     * -Dstandin.biome (minecraft:plains unless set); the nether and the end have their own.
     */
    public ResourceLocation biomeAt(BlockPos pos) {
        if (m_46472_() == Level.f_46429_) return new ResourceLocation("minecraft", "nether_wastes");
        if (m_46472_() == Level.f_46430_) return new ResourceLocation("minecraft", "the_end");
        return new ResourceLocation(System.getProperty("standin.biome", "minecraft:plains"));
    }

    /** getDataStorage. */
    public DimensionDataStorage m_8895_() {
        return dataStorage;
    }

    /** getCurrentDifficultyAt: the level's difficulty, the same everywhere. */
    public DifficultyInstance m_6436_(BlockPos pos) {
        return new DifficultyInstance(m_46791_(), m_46791_().m_19028_());
    }

    /** getEntity by UUID. */
    @Nullable
    public Entity m_8791_(UUID uuid) {
        return entityByUuid(uuid);
    }

    @Override
    public List<ServerPlayer> m_6907_() {
        List<ServerPlayer> out = new ArrayList<>();
        for (Entity entity : allEntities()) {
            if (entity instanceof ServerPlayer player) {
                out.add(player);
            }
        }
        return out;
    }

    /** sendParticles: accepted, nothing is drawn; returns how many would be sent. */
    public <T extends ParticleOptions> int m_8767_(T particle, double x, double y, double z, int count,
                                                   double dx, double dy, double dz, double speed) {
        return m_6907_().isEmpty() ? 0 : count;
    }

    /** Internal: puts a player into this level (login, respawn, dimension change); posts EntityJoinLevelEvent. */
    public void addPlayer(ServerPlayer player) {
        MinecraftForge.EVENT_BUS.post(new EntityJoinLevelEvent(player, this));
        addEntityDirectly(player);
    }

    /** Internal: takes a player out of this level. */
    public void removePlayer(ServerPlayer player) {
        removeEntityDirectly(player);
    }

    @Override
    public String toString() {
        return "ServerLevel[" + m_46472_() + "]";
    }
}
