// Stand-in for Minecraft's DamageSource: a damage type with the direct entity (e.g. a projectile)
// and the causing entity (who is to blame); checks by type key and by tag.
package net.minecraft.world.damagesource;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public class DamageSource {
    private final ResourceKey<DamageType> typeKey;
    private final DamageType type;
    @Nullable
    private final Entity directEntity;
    @Nullable
    private final Entity causingEntity;

    public DamageSource(ResourceKey<DamageType> typeKey, @Nullable Entity directEntity, @Nullable Entity causingEntity) {
        this.typeKey = typeKey;
        this.type = DamageTypes.get(typeKey);
        this.directEntity = directEntity;
        this.causingEntity = causingEntity;
    }

    public DamageSource(ResourceKey<DamageType> typeKey, @Nullable Entity entity) {
        this(typeKey, entity, entity);
    }

    public DamageSource(ResourceKey<DamageType> typeKey) {
        this(typeKey, null, null);
    }

    /** getEntity: the entity to blame. */
    @Nullable
    public Entity m_7639_() {
        return causingEntity;
    }

    @Nullable
    public Entity getDirectEntity() {
        return directEntity;
    }

    /** is(ResourceKey): this damage is of that type. */
    public boolean m_276093_(ResourceKey<DamageType> key) {
        return typeKey.equals(key);
    }

    /** is(TagKey): this damage's type is in that tag. */
    public boolean m_269533_(TagKey<DamageType> tag) {
        return tag.contains(typeKey.location());
    }

    public ResourceKey<DamageType> typeKey() {
        return typeKey;
    }

    @Override
    public String toString() {
        return "DamageSource (" + type.msgId() + ")";
    }
}
