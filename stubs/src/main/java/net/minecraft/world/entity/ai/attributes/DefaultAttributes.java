// Stand-in for Minecraft's DefaultAttributes: each living entity type's default attribute set:
// the vanilla ones, and those given through Forge's EntityAttributeCreationEvent.
package net.minecraft.world.entity.ai.attributes;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.animal.SnowGolem;
import net.minecraft.world.entity.animal.Wolf;
import net.minecraft.world.entity.monster.AbstractSkeleton;
import net.minecraft.world.entity.monster.EnderMan;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.Spider;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.monster.ZombifiedPiglin;
import net.minecraftforge.common.ForgeHooks;

public class DefaultAttributes {
    private static Map<EntityType<?>, AttributeSupplier> vanilla;
    private static AttributeSupplier fallback;

    private static synchronized Map<EntityType<?>, AttributeSupplier> vanilla() {
        if (vanilla == null) {
            Map<EntityType<?>, AttributeSupplier> map = new HashMap<>();
            // Only the types put in this map have vanilla defaults in this stub, while Minecraft's
            // table lists every vanilla living entity type, so other types give null here unless a
            // mod registers them.
            map.put(EntityType.f_20501_, Zombie.m_34328_().m_22265_());
            map.put(EntityType.f_20562_, Zombie.m_34328_().m_22265_());
            map.put(EntityType.f_20524_, AbstractSkeleton.m_32166_().m_22265_());
            map.put(EntityType.f_20481_, AbstractSkeleton.m_32166_().m_22265_());
            map.put(EntityType.f_20499_, Wolf.m_30425_().m_22265_());
            map.put(EntityType.f_20479_, Spider.m_33815_().m_22265_());
            map.put(EntityType.f_20509_, Monster.m_33035_().m_22265_());
            map.put(EntityType.IRON_GOLEM, IronGolem.createAttributes().m_22265_());
            map.put(EntityType.SNOW_GOLEM, SnowGolem.createAttributes().m_22265_());
            map.put(EntityType.ENDERMAN, EnderMan.createAttributes().m_22265_());
            map.put(EntityType.ZOMBIFIED_PIGLIN, ZombifiedPiglin.createAttributes().m_22265_());
            map.put(EntityType.f_20532_, LivingEntity.createLivingAttributes()
                    .m_22268_(Attributes.f_22281_, 1.0)
                    .m_22268_(Attributes.f_22279_, 0.1)
                    .m_22268_(Attributes.f_22283_, 4.0)
                    .m_22268_(Attributes.f_22286_, 0.0)
                    .m_22265_());
            vanilla = map;
        }
        return vanilla;
    }

    /** getSupplier: the type's default attributes, or null when it has none. */
    @Nullable
    public static AttributeSupplier m_22297_(EntityType<? extends LivingEntity> type) {
        AttributeSupplier modded = ForgeHooks.getAttributesView().get(type);
        return modded != null ? modded : vanilla().get(type);
    }

    /** The set a living entity gets when its type has none registered: the plain mob attributes. */
    public static synchronized AttributeSupplier fallbackSupplier() {
        // Minecraft's DefaultAttributes has no such fallback set, so this supplier exists only in
        // the stub.
        if (fallback == null) {
            fallback = Mob.m_21552_().m_22268_(Attributes.f_22281_, 1.0).m_22265_();
        }
        return fallback;
    }

    private DefaultAttributes() {
    }
}
