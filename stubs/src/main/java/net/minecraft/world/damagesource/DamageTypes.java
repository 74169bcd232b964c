// Stand-in for Minecraft's DamageTypes: keys of the damage types used, each with its DamageType.
package net.minecraft.world.damagesource;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.IForgeRegistry;

public class DamageTypes {
    private static final Map<ResourceKey<DamageType>, DamageType> TYPES = new HashMap<>();
    public static final ResourceKey<IForgeRegistry<DamageType>> REGISTRY =
            ResourceKey.createRegistryKey(new ResourceLocation("minecraft", "damage_type"));

    /** IN_FIRE */
    public static final ResourceKey<DamageType> f_268631_ = register("in_fire", "inFire", 0.1F);
    /** ON_FIRE */
    public static final ResourceKey<DamageType> f_268546_ = register("on_fire", "onFire", 0.0F);
    /** LAVA */
    public static final ResourceKey<DamageType> f_268434_ = register("lava", "lava", 0.1F);
    /** THORNS */
    public static final ResourceKey<DamageType> f_268440_ = register("thorns", "thorns", 0.1F);

    public static final ResourceKey<DamageType> GENERIC = register("generic", "generic", 0.0F);
    public static final ResourceKey<DamageType> MAGIC = register("magic", "magic", 0.0F);
    public static final ResourceKey<DamageType> INDIRECT_MAGIC = register("indirect_magic", "indirectMagic", 0.0F);
    public static final ResourceKey<DamageType> FALL = register("fall", "fall", 0.0F);
    public static final ResourceKey<DamageType> MOB_ATTACK = register("mob_attack", "mob", 0.1F);
    public static final ResourceKey<DamageType> PLAYER_ATTACK = register("player_attack", "player", 0.1F);
    public static final ResourceKey<DamageType> GENERIC_KILL = register("generic_kill", "genericKill", 0.0F);

    private static ResourceKey<DamageType> register(String name, String msgId, float exhaustion) {
        ResourceKey<DamageType> key = ResourceKey.create(REGISTRY, new ResourceLocation("minecraft", name));
        TYPES.put(key, new DamageType(msgId, exhaustion));
        return key;
    }

    /** The DamageType a key names. */
    public static DamageType get(ResourceKey<DamageType> key) {
        DamageType type = TYPES.get(key);
        if (type == null) {
            throw new IllegalArgumentException("Unknown damage type " + key);
        }
        return type;
    }

    private DamageTypes() {
    }
}
