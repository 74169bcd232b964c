// Stand-in for Minecraft's Items: the vanilla items the mod names, registered under minecraft:<name>.
package net.minecraft.world.item;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

public class Items {
    public static final Item f_41852_ = register("air", new Item(new Item.Properties()));
    public static final Item f_41980_ = register("snowball", new Item(new Item.Properties().m_41487_(16)));
    public static final Item f_42411_ = register("bow", new BowItem(new Item.Properties().m_41503_(384)));
    public static final Item f_42412_ = register("arrow", new Item(new Item.Properties()));
    public static final Item f_42616_ = register("emerald", new Item(new Item.Properties()));
    public static final Item f_42713_ = register("trident", new Item(new Item.Properties().m_41503_(250)));
    public static final Item f_42446_ = register("bucket", new Item(new Item.Properties().m_41487_(16)));
    // The player's way to clear their effects (the tamer treat's effect refuses to go while it runs).
    public static final Item f_42455_ = register("milk_bucket", new MilkBucketItem(new Item.Properties().m_41487_(1)));

    static {
        // Gear a player can give a pet (nothing in the mod names them).
        register("iron_helmet", new ArmorItem(net.minecraft.world.entity.EquipmentSlot.HEAD, new Item.Properties().m_41503_(165)));
        register("iron_sword", new Item(new Item.Properties().m_41503_(250)));
    }

    private static Item register(String name, Item item) {
        ForgeRegistries.ITEMS.register(new ResourceLocation("minecraft", name), item);
        return item;
    }
}
