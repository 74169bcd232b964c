// Stand-in for Minecraft's NaturalSpawner: each server tick, one try near each player to spawn a group of a mob that
// the biome there lists (the biome modifiers' spawners), asking the type's spawn placement and the mob's spawn checks.
package net.minecraft.world.level;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.common.world.ForgeBiomeModifiers;
import net.minecraftforge.event.entity.SpawnPlacementRegisterEvent;

public final class NaturalSpawner {
    /** Nothing spawns naturally closer than this to a player. */
    private static final double MIN_PLAYER_DISTANCE = 24.0;
    /** Spawns land at most this far from the player on each axis (the 4 x 4 chunks around him, what `look` shows). */
    private static final int RANGE = 32;
    /** Mobs of a category allowed in that area: vanilla's 70 monsters over 17 x 17 chunks, scaled to 4 x 4 chunks. */
    private static final int CAP = 70 * 16 / 289;
    /** How far the members of a group land from its first one, on each axis. */
    private static final int GROUP_SPREAD = 4;

    /** One try per player: a spot in range, a spawner of the biome there by weight, then its group. */
    public static void tick(ServerLevel level) {
        RandomSource random = level.m_213780_();
        for (ServerPlayer player : level.m_6907_()) {
            if (player.m_5833_() || !player.m_6084_()) continue;
            int x = (int) Math.floor(player.m_20185_()) + random.m_188503_(2 * RANGE + 1) - RANGE;
            int z = (int) Math.floor(player.m_20189_()) + random.m_188503_(2 * RANGE + 1) - RANGE;
            List<ForgeBiomeModifiers.Spawner> spawners = ForgeBiomeModifiers.spawnersIn(level.biomeAt(new BlockPos(x, 0, z)));
            ForgeBiomeModifiers.Spawner spawner = pick(spawners, random);
            if (spawner == null) continue;
            MobCategory category = spawner.type().m_20674_();
            AABB area = new AABB(player.m_20183_()).m_82400_(RANGE);
            int near = level.m_6443_(Mob.class, area, m -> m.m_6095_().m_20674_() == category).size();
            int count = spawner.minCount() + random.m_188503_(spawner.maxCount() - spawner.minCount() + 1);
            SpawnGroupData group = null;
            for (int i = 0; i < count && near < CAP; i++) {
                int mx = i == 0 ? x : x + random.m_188503_(2 * GROUP_SPREAD + 1) - GROUP_SPREAD;
                int mz = i == 0 ? z : z + random.m_188503_(2 * GROUP_SPREAD + 1) - GROUP_SPREAD;
                Mob mob = spawnOne(level, spawner.type(), mx, mz, random);
                if (mob == null) continue;
                group = mob.m_6518_(level, level.m_6436_(mob.m_20183_()), MobSpawnType.NATURAL, group, null);
                level.m_7967_(mob);
                near++;
            }
        }
    }

    private static ForgeBiomeModifiers.Spawner pick(List<ForgeBiomeModifiers.Spawner> spawners, RandomSource random) {
        int total = 0;
        for (ForgeBiomeModifiers.Spawner s : spawners) total += Math.max(0, s.weight());
        if (total <= 0) return null;
        int roll = random.m_188503_(total);
        for (ForgeBiomeModifiers.Spawner s : spawners) {
            roll -= Math.max(0, s.weight());
            if (roll < 0) return s;
        }
        return null;
    }

    /** A mob of the type placed at the column's surface if the spot suits it, or null. */
    private static Mob spawnOne(ServerLevel level, EntityType<?> type, int x, int z, RandomSource random) {
        for (ServerPlayer player : level.m_6907_()) {
            double dx = player.m_20185_() - (x + 0.5);
            double dz = player.m_20189_() - (z + 0.5);
            if (dx * dx + dz * dz < MIN_PLAYER_DISTANCE * MIN_PLAYER_DISTANCE) return null;
        }
        SpawnPlacementRegisterEvent.Placement<?> placement = SpawnPlacementRegisterEvent.getPlacements().get(type);
        Heightmap.Types heightmap = placement != null ? placement.heightmap() : Heightmap.Types.MOTION_BLOCKING_NO_LEAVES;
        BlockPos pos = new BlockPos(x, level.m_6924_(heightmap, x, z), z);
        if (placement != null && placement.placementType() == SpawnPlacements.Type.ON_GROUND
                && (!level.m_8055_(pos.m_7495_()).m_280296_() || level.m_8055_(pos).m_280296_())) return null;
        if (!SpawnPlacements.checkSpawnRules(type, level, MobSpawnType.NATURAL, pos, random)) return null;
        Entity entity = type.m_20615_(level);
        if (!(entity instanceof Mob mob)) return null;
        mob.m_7678_(x + 0.5, pos.m_123342_(), z + 0.5, random.m_188501_() * 360.0F, 0.0F);
        if (!level.m_45756_(mob, mob.m_20191_())) return null;
        return mob;
    }

    private NaturalSpawner() {
    }
}
