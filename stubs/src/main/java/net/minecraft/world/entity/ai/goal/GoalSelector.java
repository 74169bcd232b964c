// Stand-in for Minecraft's GoalSelector: holds prioritised goals and, each tick, stops, starts and ticks them by their flags.
package net.minecraft.world.entity.ai.goal;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public class GoalSelector {
    private final List<WrappedGoal> goals = new ArrayList<>();
    private final Map<Goal.Flag, WrappedGoal> lockedFlags = new EnumMap<>(Goal.Flag.class);

    public GoalSelector() {
    }

    // addGoal: equal priorities keep insertion order
    public void m_25352_(int priority, Goal goal) {
        goals.add(new WrappedGoal(priority, goal));
        // The list is kept sorted by priority here, so the start pass tries goals in priority
        // order, while Minecraft keeps them in insertion order and uses priority only to decide
        // which running goal may be replaced.
        goals.sort((a, b) -> Integer.compare(a.getPriority(), b.getPriority()));
    }

    // removeAllGoals(filter): running ones are stopped first
    public void m_262460_(Predicate<Goal> filter) {
        for (WrappedGoal wrapped : new ArrayList<>(goals)) {
            if (filter.test(wrapped.getGoal())) {
                stopAndUnlock(wrapped);
                goals.remove(wrapped);
            }
        }
    }

    public void removeGoal(Goal goal) {
        m_262460_(g -> g == goal);
    }

    public List<WrappedGoal> getAvailableGoals() {
        return goals;
    }

    public List<WrappedGoal> getRunningGoals() {
        List<WrappedGoal> running = new ArrayList<>();
        for (WrappedGoal wrapped : goals) {
            if (wrapped.isRunning()) running.add(wrapped);
        }
        return running;
    }

    /** Called by Mob every tick: stop finished goals, start usable ones, tick the running ones. */
    public void tick() {
        List<WrappedGoal> snapshot = new ArrayList<>(goals);

        for (WrappedGoal wrapped : snapshot) {
            if (wrapped.isRunning() && !wrapped.m_8045_()) {
                stopAndUnlock(wrapped);
            }
        }

        for (WrappedGoal wrapped : snapshot) {
            if (wrapped.isRunning() || !goals.contains(wrapped)) continue;
            if (!flagsFreeFor(wrapped)) continue;
            if (!wrapped.m_8036_()) continue;
            for (Goal.Flag flag : wrapped.getFlags()) {
                WrappedGoal holder = lockedFlags.get(flag);
                if (holder != null && holder != wrapped) stopAndUnlock(holder);
                lockedFlags.put(flag, wrapped);
            }
            wrapped.m_8056_();
        }

        for (WrappedGoal wrapped : new ArrayList<>(goals)) {
            if (wrapped.isRunning()) wrapped.m_8037_();
        }
    }

    private boolean flagsFreeFor(WrappedGoal candidate) {
        for (Goal.Flag flag : candidate.getFlags()) {
            WrappedGoal holder = lockedFlags.get(flag);
            if (holder != null && holder.isRunning() && !holder.canBeReplacedBy(candidate)) return false;
        }
        return true;
    }

    private void stopAndUnlock(WrappedGoal wrapped) {
        wrapped.m_8041_();
        lockedFlags.values().removeIf(holder -> holder == wrapped);
    }
}
