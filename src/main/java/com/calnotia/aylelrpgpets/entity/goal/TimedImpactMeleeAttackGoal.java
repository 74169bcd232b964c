package com.calnotia.aylelrpgpets.entity.goal;

import java.util.function.BiConsumer;
import java.util.function.Consumer;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;

/**
 * Variante de {@link net.minecraft.world.entity.ai.goal.MeleeAttackGoal} où le DÉGÂT
 * (hurt) n'est PAS appliqué immédiatement : il l'est à un tick précis, après que
 * l'animation de frappe a démarré (via {@code onSwingStart}).
 *
 * Permet de synchroniser le moment où les dégâts apparaissent à l'écran avec la
 * frame « impact » de l'animation du pet.
 */
public class TimedImpactMeleeAttackGoal extends MeleeAttackGoal {

    private final PathfinderMob attacker;
    private final int impactTicks;
    private final Consumer<PathfinderMob> onSwingStart;
    private final BiConsumer<PathfinderMob, LivingEntity> onImpact;

    private int impactIn = 0;
    private LivingEntity swingTarget;

    /**
     * @param attacker    le pet/mob d'attaque
     * @param impactTicks délai en ticks entre le démarrage de l'animation et l'application des dégâts (≥1)
     * @param onSwingStart appelé au démarrage du swing (déclencher l'anim visuelle)
     * @param onImpact    appelé au tick d'impact pour appliquer les dégâts
     */
    public TimedImpactMeleeAttackGoal(PathfinderMob attacker, int impactTicks,
                                      Consumer<PathfinderMob> onSwingStart,
                                      BiConsumer<PathfinderMob, LivingEntity> onImpact) {
        // Speed 1.0, and the mob keeps following the target even when it is out of sight.
        super(attacker, 1.0, true);
        this.attacker = attacker;
        // When super.m_8037_() starts the swing, the first decrement runs in that same tick. So
        // impactTicks 3 lands two ticks after the swing tick, and 1 lands within it.
        this.impactTicks = Math.max(1, impactTicks);
        this.onSwingStart = onSwingStart;
        this.onImpact = onImpact;
    }

    @Override
    protected void m_6739_(LivingEntity target, double distanceToEnemy) {
        // Ne pas relancer de swing tant qu'un impact est déjà en attente
        if (this.impactIn > 0) return;

        if (distanceToEnemy <= this.m_6639_(target) && this.m_25565_() <= 0) {
            this.m_25563_();
            this.swingTarget = target;
            this.impactIn = impactTicks;
            this.onSwingStart.accept(this.attacker);
            // Les dégâts ne sont PAS appliqués ici : ils le seront au tick d'impact (m_8037_()).
        }
    }

    @Override
    public void m_8037_() {
        super.m_8037_();

        if (this.impactIn <= 0) return;

        // Décompte normal : ne déclenche l'impact QUE quand on atteint EXACTEMENT 0.
        if (--this.impactIn > 0) return;

        LivingEntity target = this.swingTarget;
        this.swingTarget = null;
        // A dead or missing target uses up the swing without dealing damage.
        if (target == null || !target.m_6084_()) return;
        // La cible est peut-être déjà sortie de portée (marge de 20 %) : ne pas frapper dans le vide.
        if (this.attacker.m_20280_(target) > this.m_6639_(target) * 1.44) return;

        this.onImpact.accept(this.attacker, target);
    }

    @Override
    public void m_8041_() {
        super.m_8041_();
        // A pending impact is dropped when the goal stops, so its damage is never applied.
        this.impactIn = 0;
        this.swingTarget = null;
    }
}
