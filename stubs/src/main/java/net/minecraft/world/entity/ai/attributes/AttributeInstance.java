// Stand-in for Minecraft's AttributeInstance: base value plus modifiers, value computed as
// (base + additions) * (1 + sum of multiply-base) * product of (1 + multiply-total), then sanitized.
package net.minecraft.world.entity.ai.attributes;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.HashSet;
import java.util.function.Consumer;

import net.minecraft.nbt.CompoundTag;

public class AttributeInstance {
    private final Attribute attribute;
    private final Consumer<AttributeInstance> onDirty;
    private final Map<UUID, AttributeModifier> modifiers = new LinkedHashMap<>();
    private final Set<UUID> permanent = new HashSet<>();
    private double baseValue;
    private double cachedValue;
    private boolean dirty = true;

    public AttributeInstance(Attribute attribute, Consumer<AttributeInstance> onDirty) {
        this.attribute = attribute;
        this.onDirty = onDirty;
        this.baseValue = attribute.getDefaultValue();
    }

    public Attribute getAttribute() {
        return attribute;
    }

    /** getBaseValue. */
    public double m_22115_() {
        return baseValue;
    }

    /** setBaseValue. */
    public void m_22100_(double value) {
        if (value == baseValue) {
            return;
        }
        baseValue = value;
        setDirty();
    }

    /** getValue. */
    public double m_22135_() {
        if (dirty) {
            cachedValue = calculateValue();
            dirty = false;
        }
        return cachedValue;
    }

    public void addTransientModifier(AttributeModifier modifier) {
        if (modifiers.putIfAbsent(modifier.getId(), modifier) != null) {
            throw new IllegalArgumentException("Modifier is already applied on this attribute!");
        }
        setDirty();
    }

    /** addPermanentModifier: kept when the entity is saved. */
    public void m_22118_(AttributeModifier modifier) {
        addTransientModifier(modifier);
        permanent.add(modifier.getId());
    }

    /** removeModifier by id. */
    public void m_22120_(UUID id) {
        if (modifiers.remove(id) != null) {
            permanent.remove(id);
            setDirty();
        }
    }

    private void setDirty() {
        dirty = true;
        if (onDirty != null) {
            onDirty.accept(this);
        }
    }

    private double calculateValue() {
        double base = baseValue;
        for (AttributeModifier m : modifiers.values()) {
            if (m.getOperation() == AttributeModifier.Operation.ADDITION) {
                base += m.getAmount();
            }
        }
        double value = base;
        for (AttributeModifier m : modifiers.values()) {
            if (m.getOperation() == AttributeModifier.Operation.MULTIPLY_BASE) {
                value += base * m.getAmount();
            }
        }
        for (AttributeModifier m : modifiers.values()) {
            if (m.getOperation() == AttributeModifier.Operation.MULTIPLY_TOTAL) {
                value *= 1.0 + m.getAmount();
            }
        }
        return attribute.sanitizeValue(value);
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        // Modifiers go under numbered keys in a compound here; Minecraft writes a list and also
        // saves the attribute's name.
        tag.m_128347_("Base", baseValue);
        List<CompoundTag> saved = new ArrayList<>();
        for (AttributeModifier m : modifiers.values()) {
            if (permanent.contains(m.getId())) {
                saved.add(m.save());
            }
        }
        CompoundTag mods = new CompoundTag();
        for (int i = 0; i < saved.size(); i++) {
            mods.m_128365_(Integer.toString(i), saved.get(i));
        }
        tag.m_128365_("Modifiers", mods);
        return tag;
    }

    public void load(CompoundTag tag) {
        baseValue = tag.m_128459_("Base");
        // This stub drops every existing modifier, transient ones included, before loading;
        // Minecraft adds the saved ones to whatever is already there.
        modifiers.clear();
        permanent.clear();
        CompoundTag mods = tag.m_128469_("Modifiers");
        for (String key : mods.m_128431_()) {
            AttributeModifier m = AttributeModifier.load(mods.m_128469_(key));
            modifiers.put(m.getId(), m);
            permanent.add(m.getId());
        }
        setDirty();
    }
}
