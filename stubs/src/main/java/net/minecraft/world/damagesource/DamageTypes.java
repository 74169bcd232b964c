// Stand-in for Minecraft's DamageTypes: keys of the damage types used, each with its DamageType.
package net.minecraft.world.damagesource;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.IForgeRegistry;

public class DamageTypes {
    /**
     * Each key maps here to a DamageType holding only a message id; in Minecraft the keys are
     * bare, and the types, with their scaling, exhaustion and effects, load from data packs into a
     * registry.
     */
    private static final Map<ResourceKey<DamageType>, DamageType> TYPES = new HashMap<>();
    public static final ResourceKey<IForgeRegistry<DamageType>> REGISTRY =
            ResourceKey.createRegistryKey(new ResourceLocation("minecraft", "damage_type"));

    /** IN_FIRE */
    public static final ResourceKey<DamageType> f_268631_ = register("in_fire", "inFire");
    /** ON_FIRE */
    public static final ResourceKey<DamageType> f_268546_ = register("on_fire", "onFire");
    /** LAVA */
    public static final ResourceKey<DamageType> f_268434_ = register("lava", "lava");
    /** THORNS */
    public static final ResourceKey<DamageType> f_268440_ = register("thorns", "thorns");

    public static final ResourceKey<DamageType> GENERIC = register("generic", "generic");
    public static final ResourceKey<DamageType> MAGIC = register("magic", "magic");
    public static final ResourceKey<DamageType> INDIRECT_MAGIC = register("indirect_magic", "indirectMagic");
    public static final ResourceKey<DamageType> FALL = register("fall", "fall");
    public static final ResourceKey<DamageType> MOB_ATTACK = register("mob_attack", "mob");
    public static final ResourceKey<DamageType> PLAYER_ATTACK = register("player_attack", "player");
    public static final ResourceKey<DamageType> GENERIC_KILL = register("generic_kill", "genericKill");

    private static ResourceKey<DamageType> register(String name, String msgId) {
        ResourceKey<DamageType> key = ResourceKey.create(REGISTRY, new ResourceLocation("minecraft", name));
        TYPES.put(key, new DamageType(msgId));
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
