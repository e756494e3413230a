// Stand-in for NarutoMod's EntityRendererRegister, written from this project's calls: a renderer
// registration run at pre-init.
package net.narutomod.entity;

public abstract class EntityRendererRegister {

    public abstract void register();
}
