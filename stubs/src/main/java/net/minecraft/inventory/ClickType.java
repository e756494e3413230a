// Stand-in for Minecraft's ClickType, written from this project's calls: the kind of a click on a
// container slot (the host's screens make plain pick-up clicks).
package net.minecraft.inventory;

public enum ClickType {
    PICKUP
}
