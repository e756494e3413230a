// Stand-in for FML's EventPriority, written from this project's calls: listener order on the bus.
package net.minecraftforge.fml.common.eventhandler;

public enum EventPriority {
    HIGHEST, HIGH, NORMAL, LOW, LOWEST
}
