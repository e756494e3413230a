/*
 * Draws the Doki entity with ModelDoki through the standard living-entity renderer, binding one
 * fixed texture for every instance.
 */
package com.velralio.shinobiaddon.client.render;

import com.velralio.shinobiaddon.client.model.ModelDoki;
import com.velralio.shinobiaddon.entity.flute.EntityDoki;

import net.minecraft.client.renderer.entity.RenderLiving;
import net.minecraft.client.renderer.entity.RenderManager;
import net.minecraft.util.ResourceLocation;
import net.minecraftforge.fml.relauncher.Side;
import net.minecraftforge.fml.relauncher.SideOnly;

@SideOnly(Side.CLIENT)
public class RenderDoki extends RenderLiving<EntityDoki> {

    private static final ResourceLocation TEXTURE =
            new ResourceLocation("shinobiaddon:textures/entity/doki3.png");

    public RenderDoki(RenderManager rm) {
        // The third argument sets a shadow radius of 0.5 blocks.
        super(rm, new ModelDoki(), 0.5f);
    }

    @Override
    protected ResourceLocation func_110775_a(EntityDoki entity) {
        return TEXTURE;
    }
}
