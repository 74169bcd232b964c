package com.calnotia.aylelrpgpets.entity.goal;

import com.calnotia.aylelrpgpets.api.entity.IPetEntity;
import com.calnotia.aylelrpgpets.api.entity.PetAiMode;
import com.calnotia.aylelrpgpets.compat.leveling.LevelingPetStatsCompat;
import com.calnotia.aylelrpgpets.compat.leveling.LevelingTargetLockCompat;
import com.calnotia.aylelrpgpets.config.PetBehaviorConfigLoader;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;

/**
 * Équivalent de {@link net.minecraft.world.entity.ai.goal.target.OwnerHurtTargetGoal}
 * adapté à IPetEntity :
 * - s'active dans {@link #m_8036_()} : si le propriétaire vient de frapper un mob,
 * ce pet cible le même mob automatiquement (une seule fois par swing).
 * - ne fait rien en mode PASSIF.
 * - exclut les alliés du propriétaire, le propriétaire lui-même et les pets du même propriétaire ;
 * les joueurs et les pets d'autres joueurs ne sont visés que si le PvP des pets est activé.
 */
@Mod.EventBusSubscriber(modid = "aylelrpgpets")
public class PetOwnerHurtTargetGoal extends Goal {

    private final IPetEntity pet;
    private final Mob mob;
    private LivingEntity victim;
    /**
     * Long.MIN_VALUE differs from any recorded game time, so the first recorded hit is always
     * handled.
     */
    private long lastHandledAttackTime = Long.MIN_VALUE;

    public PetOwnerHurtTargetGoal(IPetEntity pet) {
        this.pet = pet;
        this.mob = pet.asMob();
        this.m_7021_(EnumSet.of(Flag.TARGET));
    }

    @Override
    public boolean m_8036_() {
        if (pet.getPetAiMode() == PetAiMode.PASSIF) return false;

        Player owner = pet.getPetOwner();
        if (owner == null) return false;

        // Priorité 1 : si Leveling a verrouillé une cible,
        // on cible directement cette entité (s'ignorant des swings naturels).
        // Vérifié AVANT la rate-limit pour laisser changer de cible immédiatement.
        if (LEVELING_LOADED && owner instanceof ServerPlayer serverOwner) {
            LivingEntity locked = LevelingTargetLockCompat.getLockedEnemy(serverOwner);
            if (locked != null) {
                // The pet is already on the locked target, and returning false keeps the goal from
                // restarting on it every tick.
                if (mob.m_5448_() == locked) return false;
                // An invalid locked target falls through to the owner's last hits.
                if (isValidTarget(locked, owner)) {
                    victim = locked;
                    return true;
                }
            }
        }

        // Priorité 2 : victimes du dernier coup du propriétaire, mémorisées par onOwnerAttack.
        // Elles sont oubliées au-delà de la durée de mémoire configurée.
        OwnerAttack attack = OWNER_ATTACKS.get(owner.m_20148_());
        if (attack == null || attack.victims.isEmpty()) return false;
        long now = mob.m_9236_().m_46467_();
        // Example: with a memory of 100 ticks, a hit recorded at tick 1000 is dropped from tick
        // 1101 on. The list is shared per owner, so clearing it affects all of that owner's pets.
        if (now - attack.gameTime > PetBehaviorConfigLoader.getOwnerFocusMemoryTicks()) {
            attack.victims.clear();
            return false;
        }

        // Le pet est libre s'il n'a pas de cible vivante. Un pet occupé ne réagit
        // qu'à un nouveau coup du propriétaire, et garde sa cible si elle fait
        // partie des victimes de ce coup.
        LivingEntity currentTarget = mob.m_5448_();
        boolean petIsFree = (currentTarget == null || !currentTarget.m_6084_());

        // Pet OCCUPÉ : un même coup (même gameTime) n'est traité qu'une fois.
        if (!petIsFree && attack.gameTime == lastHandledAttackTime) return false;
        // This is recorded even when the pet is free, so a free pet that takes a target from this
        // hit won't retarget from the same hit once it is busy.
        lastHandledAttackTime = attack.gameTime;

        // A busy pet keeps its target when the new hit touched that target too.
        if (!petIsFree && attack.victims.contains(currentTarget)) return false;

        // Prend la première victime valide, dans l'ordre où elles ont été touchées.
        for (LivingEntity candidate : attack.victims) {
            if (isValidTarget(candidate, owner)) {
                victim = candidate;
                return true;
            }
        }
        return false;
    }

    @Override
    public void m_8056_() {
        mob.m_6710_(victim);
    }

    @Override
    public boolean m_8045_() {
        // Le goal s'arrête dès que la cible est posée ;
        // m_8036_() sera rappelé au cycle suivant.
        return false;
    }

    private boolean isValidTarget(LivingEntity target, Player owner) {
        if (target == mob) return false;
        if (!target.m_6084_()) return false;
        if (target.m_20148_().equals(owner.m_20148_())) return false;

        if (pet.isAllyOfPetOwner(target)) return false;

        if (target instanceof IPetEntity otherPet) {
            if (pet.hasSamePetOwnerAs(otherPet)) return false;
            return PetBehaviorConfigLoader.isPetsParticipateInPvpEnabled();
        }

        if (target instanceof Player) {
            return PetBehaviorConfigLoader.isPetsParticipateInPvpEnabled();
        }

        return true;
    }

    // -------------------------------------------------------------------
    // Mémoire statique des attaques de chaque propriétaire, alimentée par LivingAttackEvent.
    // -------------------------------------------------------------------

    private static final boolean LEVELING_LOADED =
            ModList.get().isLoaded("aylelrpgleveling");

    /** Mémoire d'une attaque récente du owner : gameTime + liste des victimes. */
    private static final class OwnerAttack {
        long gameTime = Long.MIN_VALUE;
        final List<LivingEntity> victims = new ArrayList<>(4);
    }

    /**
     * One entry per owner UUID, shared by all of that owner's pets and removed only on logout.
     */
    private static final Map<UUID, OwnerAttack> OWNER_ATTACKS =
            new HashMap<>();

    /**
     * Mémorise les entités frappées par un joueur pendant le tick courant.
     * Ignore le côté client, les dégâts d'épines et les dégâts émis pendant
     * un tick d'altération Leveling ({@link LevelingPetStatsCompat#isAlterationTickInProgress}).
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onOwnerAttack(LivingAttackEvent event) {
        DamageSource source = event.getSource();
        // Only damage whose source entity is a Player is recorded.
        if (!(source.m_7639_() instanceof Player owner)) return;

        LivingEntity victim = event.getEntity();
        if (victim.m_9236_().m_5776_()) return;
        if (victim == owner) return;
        if (source.m_276093_(DamageTypes.f_268440_)) return;
        if (LEVELING_LOADED && LevelingPetStatsCompat.isAlterationTickInProgress()) return;

        OwnerAttack attack = OWNER_ATTACKS.computeIfAbsent(owner.m_20148_(), k -> new OwnerAttack());
        long now = victim.m_9236_().m_46467_();
        // A new game time starts a new hit, and hits landed in the same tick accumulate in one
        // list.
        if (attack.gameTime != now) {
            attack.gameTime = now;
            attack.victims.clear();
        }
        // A victim hit twice in the same tick is kept once, at its first position.
        if (!attack.victims.contains(victim)) {
            attack.victims.add(victim);
        }
    }

    @SubscribeEvent
    public static void onOwnerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        OWNER_ATTACKS.remove(event.getEntity().m_20148_());
    }
}
