// Stand-in for Minecraft's AttributeMap: the live attribute instances of one living entity, made from its supplier.
package net.minecraft.world.entity.ai.attributes;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

public class AttributeMap {
    private final AttributeSupplier supplier;
    private final Map<Attribute, AttributeInstance> instances = new LinkedHashMap<>();

    public AttributeMap(AttributeSupplier supplier) {
        this.supplier = supplier;
        for (Attribute attribute : supplier.baseValues().keySet()) {
            instances.put(attribute, supplier.createInstance(attribute, i -> { }));
        }
    }

    public AttributeInstance getInstance(Attribute attribute) {
        return instances.get(attribute);
    }

    public double getValue(Attribute attribute) {
        AttributeInstance instance = instances.get(attribute);
        // An attribute missing from this map gives its clamped default value here, while
        // Minecraft's AttributeMap falls back to its supplier, which throws
        // IllegalArgumentException for an attribute the supplier lacks.
        return instance != null ? instance.m_22135_() : attribute.sanitizeValue(attribute.getDefaultValue());
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        for (AttributeInstance instance : instances.values()) {
            ResourceLocation key = ForgeRegistries.ATTRIBUTES.getKey(instance.getAttribute());
            if (key != null) {
                tag.m_128365_(key.toString(), instance.save());
            }
        }
        return tag;
    }

    public void load(CompoundTag tag) {
        for (String key : tag.m_128431_()) {
            Attribute attribute = ForgeRegistries.ATTRIBUTES.getValue(new ResourceLocation(key));
            AttributeInstance instance = attribute == null ? null : instances.get(attribute);
            if (instance != null) {
                instance.load(tag.m_128469_(key));
            }
        }
    }

}
