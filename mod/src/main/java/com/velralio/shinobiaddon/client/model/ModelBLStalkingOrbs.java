package com.velralio.shinobiaddon.client.model;

import net.minecraft.client.model.ModelBase;
import net.minecraft.client.model.ModelBox;
import net.minecraft.client.model.ModelRenderer;
import net.minecraft.entity.Entity;
import net.minecraftforge.fml.relauncher.Side;
import net.minecraftforge.fml.relauncher.SideOnly;

/**
 * One orb as a 10-unit cube standing on the origin, about the 0.6-block box of a stalking orb.
 * The orb renderers draw it without flipping, so it rises above the entity's position.
 */
@SideOnly(Side.CLIENT)
public class ModelBLStalkingOrbs extends ModelBase {
    private final ModelRenderer orb;

    public ModelBLStalkingOrbs() {
        field_78090_t = 64;
        field_78089_u = 32;

        orb = new ModelRenderer(this);
        orb.func_78793_a(0.0F, 0.0F, 0.0F);
        orb.field_78804_l.add(new ModelBox(orb, 0, 0, -5.0F, 0.0F, -5.0F, 10, 10, 10, 0.0F, false));
    }

    @Override
    public void func_78088_a(Entity entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch, float scale) {
        orb.func_78785_a(scale);
    }
}
