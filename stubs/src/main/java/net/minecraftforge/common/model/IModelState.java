// Stand-in for Forge's IModelState, written from this project's calls: the transform state a
// model is baked in.
package net.minecraftforge.common.model;

public interface IModelState {
}
