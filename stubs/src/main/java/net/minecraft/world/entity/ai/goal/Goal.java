// Stand-in for Minecraft's Goal: one AI behaviour with its control flags; GoalSelector starts, ticks and stops it.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

public abstract class Goal {
    private final EnumSet<Flag> flags = EnumSet.noneOf(Flag.class);

    // canUse
    public abstract boolean m_8036_();

    // canContinueToUse
    public boolean m_8045_() {
        return m_8036_();
    }

    public boolean isInterruptable() {
        return true;
    }

    // start
    public void m_8056_() {
    }

    // stop
    public void m_8041_() {
    }

    // requiresUpdateEveryTick (the stand-in ticks every running goal each tick anyway)
    public boolean m_183429_() {
        return false;
    }

    // tick
    public void m_8037_() {
    }

    // setFlags
    public void m_7021_(EnumSet<Flag> newFlags) {
        flags.clear();
        flags.addAll(newFlags);
    }

    public EnumSet<Flag> getFlags() {
        return flags;
    }

    // adjustedTickDelay: goals are ticked every tick here, so the delay stays as given
    protected int m_183277_(int ticks) {
        return ticks;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName();
    }

    public enum Flag {
        MOVE,
        LOOK,
        JUMP,
        TARGET
    }
}
