// Stand-in for Forge's Capability, written from this project's calls: the key of a capability an
// entity may provide.
package net.minecraftforge.common.capabilities;

public class Capability<T> {
}
