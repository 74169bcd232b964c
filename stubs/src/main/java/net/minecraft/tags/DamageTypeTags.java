// Stand-in for Minecraft's DamageTypeTags: the damage-type tags the mod checks, with their member damage types.
package net.minecraft.tags;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageType;

/**
 * Tag members are fixed in code here, unlike Minecraft, where data packs fill the tags as they
 * load.
 */
public final class DamageTypeTags {
    private static final ResourceLocation DAMAGE_TYPE = new ResourceLocation("minecraft", "damage_type");

    // bypasses invulnerability
    public static final TagKey<DamageType> f_268738_ = TagKey.<DamageType>create(DAMAGE_TYPE,
            new ResourceLocation("minecraft", "bypasses_invulnerability"))
            .withMembers("minecraft:out_of_world", "minecraft:generic_kill");

    // fire damage
    public static final TagKey<DamageType> f_268581_ = TagKey.<DamageType>create(DAMAGE_TYPE,
            new ResourceLocation("minecraft", "is_fire"))
            .withMembers("minecraft:in_fire", "minecraft:on_fire", "minecraft:lava", "minecraft:hot_floor",
                    "minecraft:fireball", "minecraft:unattributed_fireball");

    private DamageTypeTags() {
    }
}
