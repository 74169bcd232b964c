// Stand-in for Minecraft's ExperienceOrb: experience points in the world; it drifts to the nearest
// player within 8 blocks and is collected on touch (PlayerXpEvent.PickupXp may cancel), one orb of its count at a time.
package net.minecraft.world.entity;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerXpEvent;

public class ExperienceOrb extends Entity {
    private static final int LIFETIME = 6000;

    private int age;
    private int value;
    private int count = 1;
    @Nullable
    private Player followingPlayer;

    public ExperienceOrb(EntityType<? extends ExperienceOrb> type, Level level) {
        super(type, level);
    }

    public ExperienceOrb(Level level, double x, double y, double z, int value) {
        this(EntityType.f_20570_, level);
        m_6034_(x, y, z);
        this.value = value;
    }

    /** Drops the amount as one orb at the position. */
    public static void award(ServerLevel level, Vec3 pos, int amount) {
        // The whole amount becomes one orb here, unlike vanilla, which splits it into several orbs
        // and merges with nearby ones.
        if (amount > 0) {
            level.m_7967_(new ExperienceOrb(level, pos.f_82479_, pos.f_82480_, pos.f_82481_, amount));
        }
    }

    /** getValue. */
    public int m_20801_() {
        return value;
    }

    @Override
    public void m_8119_() {
        baseTick();
        if (m_9236_() == null || m_9236_().m_5776_()) {
            return;
        }
        if (followingPlayer == null || !followingPlayer.m_6084_() || followingPlayer.m_5833_()
                || followingPlayer.m_20280_(this) > 64.0) {
            Player nearest = m_9236_().m_45930_(this, 8.0);
            followingPlayer = nearest;
        }
        Vec3 motion = m_20184_().m_82520_(0.0, -0.03, 0.0);
        if (followingPlayer != null) {
            Vec3 to = new Vec3(followingPlayer.m_20185_() - m_20185_(),
                    followingPlayer.m_20188_() - m_20186_() - 0.5, followingPlayer.m_20189_() - m_20189_());
            double length = to.m_82553_();
            if (length > 1.0E-4 && length < 8.0) {
                double pull = 1.0 - length / 8.0;
                motion = motion.m_82549_(to.m_82490_(pull * pull * 0.1 / length));
            }
        }
        m_20256_(motion);
        m_6478_(MoverType.SELF, motion);
        Vec3 after = m_20184_();
        // Ground drag assumes a friction of 0.6 for every block, and there is no bounce on
        // landing; vanilla uses the block's own friction.
        double drag = m_20096_() ? 0.6 * 0.98 : 0.98;
        m_20334_(after.f_82479_ * drag, after.f_82480_ * 0.98, after.f_82481_ * drag);
        // Only the followed player can collect the orb here; in vanilla any player who touches it
        // can.
        if (followingPlayer != null && followingPlayer.m_20191_().m_82377_(0.5, 0.5, 0.5).intersects(m_20191_())) {
            playerTouch(followingPlayer);
        }
        if (!m_213877_() && ++age >= LIFETIME) {
            m_146870_();
        }
    }

    /** Collection by a player who may take an orb now: PickupXp first (cancelled: left for later handling). */
    public void playerTouch(Player player) {
        if (m_213877_() || player.f_36101_ != 0) {
            return;
        }
        if (MinecraftForge.EVENT_BUS.post(new PlayerXpEvent.PickupXp(player, this))) {
            return;
        }
        player.f_36101_ = 2;
        player.m_7938_(this, 1);
        // The whole value goes to the player; vanilla first spends part of it repairing Mending
        // items.
        player.m_6756_(value);
        if (--count <= 0) {
            m_146870_();
        }
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        if (m_6673_(source) || m_9236_().m_5776_()) {
            return false;
        }
        // Any hit that is not ignored removes the orb; vanilla orbs have health and survive small
        // hits.
        m_146870_();
        return true;
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        tag.m_128405_("Age", age);
        tag.m_128405_("Value", value);
        tag.m_128405_("Count", count);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        age = tag.m_128451_("Age");
        value = tag.m_128451_("Value");
        count = Math.max(1, tag.m_128451_("Count"));
    }
}
