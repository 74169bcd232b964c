// Stand-in for Minecraft's EntityDataSerializers: the serializers of the synched value kinds the mod uses.
package net.minecraft.network.syncher;

import net.minecraft.world.item.ItemStack;

public class EntityDataSerializers {
    /** BYTE */
    public static final EntityDataSerializer<Byte> f_135027_ = EntityDataSerializer.simple();
    /** INT */
    public static final EntityDataSerializer<Integer> f_135028_ = EntityDataSerializer.simple();
    /** ITEM_STACK: handed out as copies so a stored stack can't be changed behind the data's back */
    public static final EntityDataSerializer<ItemStack> f_135033_ = ItemStack::m_41777_;
    /** LONG */
    public static final EntityDataSerializer<Long> f_244073_ = EntityDataSerializer.simple();

    private EntityDataSerializers() {
    }
}
