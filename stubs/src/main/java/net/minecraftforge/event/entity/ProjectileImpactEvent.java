// Stand-in for Forge's ProjectileImpactEvent: fired when a projectile hits something; listeners choose what the impact does.
package net.minecraftforge.event.entity;

import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.phys.HitResult;

public class ProjectileImpactEvent extends EntityEvent {
    public enum ImpactResult {
        /** The projectile acts as usual. */
        DEFAULT,
        /** An entity hit is ignored and the projectile flies on. */
        SKIP_ENTITY,
        /** The projectile acts on the hit, then stops where it is. */
        STOP_AT_CURRENT,
        /** The projectile stops where it is without acting on the hit (no damage). */
        STOP_AT_CURRENT_NO_DAMAGE
    }

    private final HitResult ray;
    private final Projectile projectile;
    private ImpactResult result = ImpactResult.DEFAULT;

    public ProjectileImpactEvent(Projectile projectile, HitResult ray) {
        super(projectile);
        this.ray = ray;
        this.projectile = projectile;
    }

    public HitResult getRayTraceResult() {
        return ray;
    }

    public Projectile getProjectile() {
        return projectile;
    }

    public void setImpactResult(ImpactResult result) {
        this.result = result;
    }

    public ImpactResult getImpactResult() {
        return result;
    }
}
