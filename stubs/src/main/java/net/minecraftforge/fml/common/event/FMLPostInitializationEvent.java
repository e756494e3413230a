// Stand-in for FML's FMLPostInitializationEvent, written from this project's calls: the postInit
// event.
package net.minecraftforge.fml.common.event;

public class FMLPostInitializationEvent {
}
