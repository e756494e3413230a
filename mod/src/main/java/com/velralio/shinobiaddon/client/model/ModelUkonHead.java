package com.velralio.shinobiaddon.client.model;

import net.minecraft.client.model.ModelBase;
import net.minecraft.client.model.ModelBox;
import net.minecraft.client.model.ModelRenderer;
import net.minecraftforge.fml.relauncher.Side;
import net.minecraftforge.fml.relauncher.SideOnly;

/**
 * Ukon's head coming out of the wearer's back beside the left shoulder: one head-sized box on the
 * skin's head texture (64 x 64 layout), turned a little outward.
 */
@SideOnly(Side.CLIENT)
public class ModelUkonHead extends ModelBase {
    private final ModelRenderer head;

    public ModelUkonHead() {
        field_78090_t = 64;
        field_78089_u = 64;

        head = new ModelRenderer(this);
        head.func_78793_a(5.0F, 2.0F, 5.0F);
        head.field_78808_h = 0.2618F;
        head.field_78804_l.add(new ModelBox(head, 0, 0, -4.0F, -8.0F, -4.0F, 8, 8, 8, 0.0F, false));
    }

    public void renderHead(float scale) {
        head.func_78785_a(scale);
    }
}
