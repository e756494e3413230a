// Stand-in for CustomNPCs' IEntityLivingBase, written from this project's calls: a script wrapper around a
// living entity.
package noppes.npcs.api.entity;

import net.minecraft.entity.EntityLivingBase;

public interface IEntityLivingBase<T extends EntityLivingBase> {

    T getMCEntity();
}
