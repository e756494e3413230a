// Stand-in for Minecraft's EntityEquipmentSlot, written from this project's calls.
package net.minecraft.inventory;

/**
 * The game's enum also keeps a slot index and a lookup by name, absent here.
 */
public enum EntityEquipmentSlot {
    MAINHAND(EntityEquipmentSlot.Type.HAND, 0, "mainhand"),
    OFFHAND(EntityEquipmentSlot.Type.HAND, 1, "offhand"),
    FEET(EntityEquipmentSlot.Type.ARMOR, 0, "feet"),
    LEGS(EntityEquipmentSlot.Type.ARMOR, 1, "legs"),
    CHEST(EntityEquipmentSlot.Type.ARMOR, 2, "chest"),
    HEAD(EntityEquipmentSlot.Type.ARMOR, 3, "head");

    private final EntityEquipmentSlot.Type slotType;
    private final int index;
    private final String name;

    EntityEquipmentSlot(EntityEquipmentSlot.Type slotType, int index, String name) {
        this.slotType = slotType;
        this.index = index;
        this.name = name;
    }

    public EntityEquipmentSlot.Type func_188453_a() {
        return this.slotType;
    }

    public int func_188454_b() {
        return this.index;
    }

    public String func_188450_d() {
        return this.name;
    }

    public enum Type {
        HAND,
        ARMOR
    }
}
