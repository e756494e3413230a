// Stand-in for Forge's ModelRegistryEvent, written from this project's calls: the point where item
// models are set.
package net.minecraftforge.client.event;

import net.minecraftforge.fml.common.eventhandler.Event;

public class ModelRegistryEvent extends Event {
}
