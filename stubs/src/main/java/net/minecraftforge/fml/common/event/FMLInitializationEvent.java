// Stand-in for FML's FMLInitializationEvent, written from this project's calls: the init event.
package net.minecraftforge.fml.common.event;

public class FMLInitializationEvent {
}
