// Stand-in for Forge's ForgeRegistries: the game's registries (vanilla entries fill in when their holder class loads).
package net.minecraftforge.registries;

import com.mojang.serialization.Codec;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraftforge.common.loot.IGlobalLootModifier;

public class ForgeRegistries {
    /**
     * Vanilla entries appear only once the named holder class is initialized on the first lookup,
     * while in Forge these registries wrap the game's built-in registries, which already hold
     * them.
     */
    public static final IForgeRegistry<Block> BLOCKS =
            RegistryManager.getOrCreate(Keys.BLOCKS, "net.minecraft.world.level.block.Blocks");
    public static final IForgeRegistry<Item> ITEMS =
            RegistryManager.getOrCreate(Keys.ITEMS, "net.minecraft.world.item.Items");
    public static final IForgeRegistry<MobEffect> MOB_EFFECTS =
            RegistryManager.getOrCreate(Keys.MOB_EFFECTS, "net.minecraft.world.effect.MobEffects");
    public static final IForgeRegistry<SoundEvent> SOUND_EVENTS =
            RegistryManager.getOrCreate(Keys.SOUND_EVENTS, "net.minecraft.sounds.SoundEvents");
    public static final IForgeRegistry<EntityType<?>> ENTITY_TYPES =
            RegistryManager.getOrCreate(Keys.ENTITY_TYPES, "net.minecraft.world.entity.EntityType");
    public static final IForgeRegistry<BlockEntityType<?>> BLOCK_ENTITY_TYPES =
            RegistryManager.getOrCreate(Keys.BLOCK_ENTITY_TYPES, "net.minecraft.world.level.block.entity.BlockEntityType");
    public static final IForgeRegistry<MenuType<?>> MENU_TYPES =
            RegistryManager.getOrCreate(Keys.MENU_TYPES, "net.minecraft.world.inventory.MenuType");
    public static final IForgeRegistry<Attribute> ATTRIBUTES =
            RegistryManager.getOrCreate(Keys.ATTRIBUTES, "net.minecraft.world.entity.ai.attributes.Attributes");

    public static final class Keys {
        public static final ResourceKey<IForgeRegistry<Block>> BLOCKS = key("minecraft", "block");
        public static final ResourceKey<IForgeRegistry<Item>> ITEMS = key("minecraft", "item");
        public static final ResourceKey<IForgeRegistry<MobEffect>> MOB_EFFECTS = key("minecraft", "mob_effect");
        public static final ResourceKey<IForgeRegistry<SoundEvent>> SOUND_EVENTS = key("minecraft", "sound_event");
        public static final ResourceKey<IForgeRegistry<EntityType<?>>> ENTITY_TYPES = key("minecraft", "entity_type");
        public static final ResourceKey<IForgeRegistry<BlockEntityType<?>>> BLOCK_ENTITY_TYPES = key("minecraft", "block_entity_type");
        public static final ResourceKey<IForgeRegistry<MenuType<?>>> MENU_TYPES = key("minecraft", "menu");
        public static final ResourceKey<IForgeRegistry<Attribute>> ATTRIBUTES = key("minecraft", "attribute");
        /**
         * Only the key exists here, with no registry field for it as Forge provides.
         */
        public static final ResourceKey<IForgeRegistry<Codec<? extends IGlobalLootModifier>>> GLOBAL_LOOT_MODIFIER_SERIALIZERS =
                key("forge", "global_loot_modifier_serializers");

        private static <T> ResourceKey<IForgeRegistry<T>> key(String namespace, String path) {
            return ResourceKey.createRegistryKey(new ResourceLocation(namespace, path));
        }

        private Keys() {
        }
    }

    private ForgeRegistries() {
    }
}
