package com.calnotia.aylelrpgpets.handler;

import com.calnotia.aylelrpgpets.api.entity.IPetEntity;

import net.minecraft.world.entity.projectile.ThrownTrident;
import net.minecraft.world.phys.HitResult;
import net.minecraftforge.event.entity.ProjectileImpactEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Arrête sans dégâts l'impact contre un bloc des tridents lancés par un compagnon,
 * pour qu'ils ne se plantent pas dans le sol.
 *
 * <p>Tridents dont le lanceur n'est pas un compagnon : on ne touche à rien,
 * comportement vanilla conservé.</p>
 */
@Mod.EventBusSubscriber(modid = "aylelrpgpets")
public final class PetThrownTridentCleanupHandler {

    @SubscribeEvent
    public static void onPetTridentImpact(ProjectileImpactEvent event) {
        // Projectiles other than tridents are left untouched.
        if (!(event.getProjectile() instanceof ThrownTrident trident)) return;
        if (trident.m_9236_().m_5776_()) return;

        // Seul l'impact contre un BLOC est concerné.
        if (event.getRayTraceResult().m_6662_() != HitResult.Type.BLOCK) return;

        // Uniquement les tridents lancés par un compagnon.
        if (!(trident.m_19749_() instanceof IPetEntity)) return;

        // The trident stops where it hit and deals no damage. Entity hits keep their normal
        // result, because only block hits get this far.
        event.setImpactResult(ProjectileImpactEvent.ImpactResult.STOP_AT_CURRENT_NO_DAMAGE);
    }

    private PetThrownTridentCleanupHandler() {}
}
