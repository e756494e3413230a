/*
 * Draws a steel armor overlay on both arms of client players while PlayerSteelArmorHandler reports
 * the effect active. Each frame it chooses the slim or default arm model from the player's skin
 * type and copies the player's current arm pose onto it. It draws under its own pushed matrix,
 * shifted when sneaking.
 */
package com.velralio.shinobiaddon.client.layer;

import com.velralio.shinobiaddon.client.model.ModelSteelArmor;
import com.velralio.shinobiaddon.client.model.ModelSteelArmorSlim;
import com.velralio.shinobiaddon.handler.steel.PlayerSteelArmorHandler;

import net.minecraft.client.Minecraft;
import net.minecraft.client.entity.AbstractClientPlayer;
import net.minecraft.client.model.ModelBiped;
import net.minecraft.client.model.ModelRenderer;
import net.minecraft.client.renderer.GlStateManager;
import net.minecraft.client.renderer.entity.RenderPlayer;
import net.minecraft.client.renderer.entity.layers.LayerRenderer;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.util.ResourceLocation;
import net.minecraftforge.fml.relauncher.Side;
import net.minecraftforge.fml.relauncher.SideOnly;

@SideOnly(Side.CLIENT)
public class LayerSteelArmor implements LayerRenderer<EntityLivingBase> {
    /**
     * The single texture is used for both the slim and default arm models.
     */
    private static final ResourceLocation STEEL_ARMOR_TEXTURE = new ResourceLocation("dynamicdojutsu:textures/entity/steel_armor.png");
    private final RenderPlayer renderPlayer;
    private final ModelSteelArmor armorModelDefault;
    private final ModelSteelArmorSlim armorModelSlim;
    private static final String NBT_KEY = "SteelImperviousActive";

    public LayerSteelArmor(RenderPlayer renderPlayer) {
        this.renderPlayer = renderPlayer;
        this.armorModelDefault = new ModelSteelArmor();
        this.armorModelSlim = new ModelSteelArmorSlim();
    }

    /**
     * Guards a null player or a player without a world before asking the handler.
     */
    private boolean isSteelArmorActive(AbstractClientPlayer player) {
        if (player == null || player.field_70170_p == null) return false;
        return PlayerSteelArmorHandler.isSteelArmorActive(player);
    }

    @Override
    public void func_177141_a(EntityLivingBase entity, float limbSwing, float limbSwingAmount, float partialTicks, float ageInTicks, float netHeadYaw, float headPitch, float scale) {
        // Only client players carry a skin type and reach the handler check; other entities are
        // skipped.
        if (!(entity instanceof AbstractClientPlayer)) return;

        AbstractClientPlayer player = (AbstractClientPlayer) entity;
        if (!isSteelArmorActive(player)) {
            return;
        }

        // Only the skin type "slim" selects the slim arms; every other value uses the default
        // model.
        boolean isSlim = "slim".equals(player.func_175154_l());
        ModelBiped playerModel = this.renderPlayer.func_177087_b();
        GlStateManager.func_179094_E();

        net.minecraft.client.Minecraft.func_71410_x().func_110434_K().func_110577_a(STEEL_ARMOR_TEXTURE);

        // When sneaking, the overlay is moved 0.2 along the model's Y axis to follow the lowered
        // sneaking pose.
        if (player.func_70093_af()) {
            GlStateManager.func_179109_b(0.0F, 0.2F, 0.0F);
        }

        if (isSlim) {
            syncArm(this.armorModelSlim.right_arm, playerModel.field_178723_h);
            syncArm(this.armorModelSlim.left_arm, playerModel.field_178724_i);

            this.armorModelSlim.right_arm.func_78785_a(scale);
            this.armorModelSlim.left_arm.func_78785_a(scale);
        } else {
            syncArm(this.armorModelDefault.right_arm, playerModel.field_178723_h);
            syncArm(this.armorModelDefault.left_arm, playerModel.field_178724_i);

            this.armorModelDefault.right_arm.func_78785_a(scale);
            this.armorModelDefault.left_arm.func_78785_a(scale);
        }

        GlStateManager.func_179121_F();
    }

    /**
     * Copies rotation angles and pivot so the armor arm follows the player arm's pose for this
     * frame.
     */
    private void syncArm(ModelRenderer to, ModelRenderer from) {
        to.field_78795_f = from.field_78795_f;
        to.field_78796_g = from.field_78796_g;
        to.field_78808_h = from.field_78808_h;

        to.field_78800_c = from.field_78800_c;
        to.field_78797_d = from.field_78797_d;
        to.field_78798_e = from.field_78798_e;
    }

    /**
     * Returning false keeps the armor from taking the damage tint used by combined-texture layers.
     */
    @Override
    public boolean func_177142_b() {
        return false;
    }
}
