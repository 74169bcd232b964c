// Stand-in for Minecraft's AttributeModifier: a UUID-keyed amount applied to an attribute by one of three operations.
package net.minecraft.world.entity.ai.attributes;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;

public class AttributeModifier {
    public enum Operation {
        ADDITION,
        MULTIPLY_BASE,
        MULTIPLY_TOTAL
    }

    private final UUID id;
    private final String name;
    private final double amount;
    private final Operation operation;

    public AttributeModifier(UUID id, String name, double amount, Operation operation) {
        this.id = id;
        this.name = name;
        this.amount = amount;
        this.operation = operation;
    }

    public UUID getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public double getAmount() {
        return amount;
    }

    public Operation getOperation() {
        return operation;
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.m_128359_("Name", name);
        tag.m_128347_("Amount", amount);
        tag.m_128405_("Operation", operation.ordinal());
        tag.m_128362_("UUID", id);
        return tag;
    }

    public static AttributeModifier load(CompoundTag tag) {
        int op = tag.m_128451_("Operation");
        // An out-of-range operation number is clamped to the nearest operation here, whereas
        // Minecraft's load rejects it and returns null instead of a modifier.
        Operation operation = Operation.values()[Math.max(0, Math.min(Operation.values().length - 1, op))];
        return new AttributeModifier(tag.m_128342_("UUID"), tag.m_128461_("Name"), tag.m_128459_("Amount"), operation);
    }

    @Override
    public String toString() {
        return "AttributeModifier{" + name + " " + operation + " " + amount + "}";
    }
}
