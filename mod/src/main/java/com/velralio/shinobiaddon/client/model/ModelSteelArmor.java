/*
 * Builds two arm boxes, each 4 by 12 by 4 units and inflated by 0.25. It draws only those two when
 * rendered and ignores every motion argument, so any pose comes from angles set on the public arm
 * parts beforehand.
 */
package com.velralio.shinobiaddon.client.model;

import net.minecraft.client.model.ModelBase;
import net.minecraft.client.model.ModelBox;
import net.minecraft.client.model.ModelRenderer;
import net.minecraft.entity.Entity;
import net.minecraftforge.fml.relauncher.Side;
import net.minecraftforge.fml.relauncher.SideOnly;

/**
 * Steel armour over wide arms (4 units), on a 32x32 texture. The slim form is ModelSteelArmorSlim.
 */
@SideOnly(Side.CLIENT)
public class ModelSteelArmor extends ModelBase {
    public final ModelRenderer right_arm;
    public final ModelRenderer left_arm;

    public ModelSteelArmor() {
        // The texture size is set before the boxes are made, because each box works out its
        // texture coordinates against it when built.
        field_78090_t = 32;
        field_78089_u = 32;

        right_arm = new ModelRenderer(this);
        right_arm.func_78793_a(-5.0F, 2.0F, 0.0F);
        right_arm.field_78804_l.add(new ModelBox(right_arm, 0, 0, -3.0F, -2.0F, -2.0F, 4, 12, 4, 0.25F, false));

        left_arm = new ModelRenderer(this);
        left_arm.func_78793_a(5.0F, 2.0F, 0.0F);
        left_arm.field_78804_l.add(new ModelBox(left_arm, 0, 16, -1.0F, -2.0F, -2.0F, 4, 12, 4, 0.25F, false));
    }

    @Override
    public void func_78088_a(Entity entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch, float scale) {
        right_arm.func_78785_a(scale);
        left_arm.func_78785_a(scale);
    }
}
