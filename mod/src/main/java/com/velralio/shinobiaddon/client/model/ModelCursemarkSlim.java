package com.velralio.shinobiaddon.client.model;

import net.minecraftforge.fml.relauncher.Side;
import net.minecraftforge.fml.relauncher.SideOnly;

/**
 * The curse mark overlay for slim skins: the same parts with 3-unit arms.
 */
@SideOnly(Side.CLIENT)
public class ModelCursemarkSlim extends ModelCursemark {
    public ModelCursemarkSlim() {
        super(3);
    }
}
