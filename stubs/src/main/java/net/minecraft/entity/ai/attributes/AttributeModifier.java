// Stand-in for Minecraft's AttributeModifier, written from this project's calls.
package net.minecraft.entity.ai.attributes;

import java.util.UUID;

public class AttributeModifier {
    private final double amount;
    private final int operation;
    private final String name;
    private final UUID id;

    public AttributeModifier(String name, double amount, int operation) {
        this(UUID.randomUUID(), name, amount, operation);
    }

    /**
     * A null or empty name passes here, while Minecraft rejects it as well as an operation outside
     * 0 to 2.
     */
    public AttributeModifier(UUID id, String name, double amount, int operation) {
        if (operation < 0 || operation > 2) {
            throw new IllegalArgumentException("Invalid operation");
        }
        this.id = id;
        this.name = name;
        this.amount = amount;
        this.operation = operation;
    }

    public UUID func_111167_a() {
        return this.id;
    }

    public int func_111169_c() {
        return this.operation;
    }

    public double func_111164_d() {
        return this.amount;
    }

    public boolean equals(Object other) {
        return other instanceof AttributeModifier && this.id.equals(((AttributeModifier) other).id);
    }

    public int hashCode() {
        return this.id.hashCode();
    }

    public String toString() {
        return "AttributeModifier{amount=" + this.amount + ", operation=" + this.operation + ", name='" + this.name + "', id=" + this.id + "}";
    }
}
