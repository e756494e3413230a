package com.velralio.shinobiaddon.client.model;

import net.minecraft.client.model.ModelBase;
import net.minecraft.client.model.ModelBox;
import net.minecraft.client.model.ModelRenderer;
import net.minecraftforge.fml.relauncher.Side;
import net.minecraftforge.fml.relauncher.SideOnly;

/**
 * Curse mark overlay over a player skin (64 x 64 layout), with wide 4-unit arms. The boxes sit a
 * little outside the skin; the layers copy each part's pose from the player model before drawing.
 */
@SideOnly(Side.CLIENT)
public class ModelCursemark extends ModelBase {
    public final ModelRenderer Head;
    public final ModelRenderer Body;
    public final ModelRenderer RightArm;
    public final ModelRenderer LeftArm;
    public final ModelRenderer RightLeg;
    public final ModelRenderer LeftLeg;

    public ModelCursemark() {
        this(4);
    }

    /**
     * The arm boxes are armWidth wide and lie against the body, as the player's arms do.
     */
    protected ModelCursemark(int armWidth) {
        field_78090_t = 64;
        field_78089_u = 64;

        Head = part(0, 0, -4.0F, -8.0F, -4.0F, 8, 8, 8);
        Body = part(16, 16, -4.0F, 0.0F, -2.0F, 8, 12, 4);
        RightArm = part(40, 16, 1.0F - armWidth, -2.0F, -2.0F, armWidth, 12, 4);
        LeftArm = part(32, 48, -1.0F, -2.0F, -2.0F, armWidth, 12, 4);
        RightLeg = part(0, 16, -2.0F, 0.0F, -2.0F, 4, 12, 4);
        LeftLeg = part(16, 48, -2.0F, 0.0F, -2.0F, 4, 12, 4);
    }

    private ModelRenderer part(int u, int v, float x, float y, float z, int dx, int dy, int dz) {
        ModelRenderer part = new ModelRenderer(this);
        part.field_78804_l.add(new ModelBox(part, u, v, x, y, z, dx, dy, dz, 0.05F, false));
        return part;
    }
}
