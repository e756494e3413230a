/*
 * Draws eye textures on top of a worn dojutsu helmet as an extra layer of the player renderer. It
 * gets the helmet item's own armour model and copies the player model's pose and head rotation
 * onto it. It then picks a texture from the helmet type and its state, and renderPass binds that
 * texture and renders only the head part with alpha blending. Most branches end in a single pass.
 * The Sharingan with one active eye uses two passes instead.
 */
package com.velralio.shinobiaddon.client.render;

import com.velralio.shinobiaddon.eyecolor.CosmeticManager;
import com.velralio.shinobiaddon.items.ShinobiAddonItems;
import com.velralio.shinobiaddon.items.dojutsu.ItemDynamicByakugan;
import com.velralio.shinobiaddon.items.dojutsu.ItemDynamicKetsuryugan;
import com.velralio.shinobiaddon.items.dojutsu.ItemDynamicSharingan;
import com.velralio.shinobiaddon.jutsu.dojutsuabilities.IzanagiAbility;

import net.minecraft.client.entity.AbstractClientPlayer;
import net.minecraft.client.model.ModelBiped;
import net.minecraft.client.renderer.GlStateManager;
import net.minecraft.client.renderer.entity.RenderPlayer;
import net.minecraft.client.renderer.entity.layers.LayerRenderer;
import net.minecraft.inventory.EntityEquipmentSlot;
import net.minecraft.item.ItemStack;
import net.minecraft.util.ResourceLocation;
import net.minecraftforge.fml.relauncher.Side;
import net.minecraftforge.fml.relauncher.SideOnly;

@SideOnly(Side.CLIENT)
public class EyeColorLayer implements LayerRenderer<AbstractClientPlayer> {

    /**
     * Source of the base model whose pose is copied, and the object used to bind textures.
     */
    private final RenderPlayer playerRenderer;

    public EyeColorLayer(RenderPlayer playerRenderer) {
        this.playerRenderer = playerRenderer;
    }

    @Override
    public void func_177141_a(AbstractClientPlayer player,
                              float limbSwing,
                              float limbSwingAmount,
                              float partialTicks,
                              float ageInTicks,
                              float netHeadYaw,
                              float headPitch,
                              float scale) {

        ItemStack helmet = player.func_184582_a(EntityEquipmentSlot.HEAD);
        // An empty head slot means there is nothing to overlay.
        if (helmet.func_190926_b()) return;

        ModelBiped armorModel = helmet.func_77973_b()
                .getArmorModel(player, helmet, EntityEquipmentSlot.HEAD,
                        playerRenderer.func_177087_b());
        // A helmet item that supplies no model gets no eye overlay.
        if (armorModel == null) return;

        ModelBiped playerModel    = playerRenderer.func_177087_b();
        // Copying these flags and the head angles makes the overlay follow the player's rendered
        // head; without them it would stay in the model's default pose.
        armorModel.field_78091_s  = playerModel.field_78091_s;
        armorModel.field_78117_n  = playerModel.field_78117_n;
        armorModel.field_78093_q  = playerModel.field_78093_q;
        armorModel.field_78116_c.field_78795_f = playerModel.field_78116_c.field_78795_f;
        armorModel.field_78116_c.field_78796_g = playerModel.field_78116_c.field_78796_g;
        armorModel.field_78116_c.field_78808_h = playerModel.field_78116_c.field_78808_h;
        armorModel.field_78116_c.field_78806_j = true;
        armorModel.field_178720_f.field_78806_j = false;

        String texturePath = null;

        if (helmet.func_77973_b() == ShinobiAddonItems.DYNAMIC_SHARINGAN.helmet) {

            // A blinded Sharingan draws no overlay at all.
            if (ItemDynamicSharingan.isBlinded(helmet)) return;

            int    effectiveForm = ItemDynamicSharingan.getEffectiveForm(helmet);
            String activeEye     = ItemDynamicSharingan.getActiveEye(helmet);
            String blindedEye    = IzanagiAbility.getBlindedEye(helmet);

            // Form 0 uses the player's standard eye texture, with the Izanagi blinded eye passed
            // in so the cosmetic lookup can account for it.
            if (effectiveForm == 0) {
                texturePath = CosmeticManager.getStandardEyeTextureClient(player, blindedEye);

            } else {

                // With both eyes active no eye overlay is drawn.
                if (activeEye.equals("both")) {
                    return;
                }

                // Any value other than "right" is treated as left being active, e.g. "left" gives
                // inactive "right".
                String inactiveEye = activeEye.equals("right") ? "left" : "right";

                // Inactive eye uses the player's shared inactive-eye texture.
                renderPass(player, armorModel,
                        CosmeticManager.getSharedInactiveEyeTextureClient(player, inactiveEye),
                        scale);

                // Active eye uses the texture stored on the helmet, if any.
                String activeTexture = ItemDynamicSharingan.getSharedEyeActiveTexture(helmet);
                // The inactive pass is drawn first, so the active eye texture, when present, lands
                // on top of it.
                if (activeTexture != null) {
                    renderPass(player, armorModel, activeTexture, scale);
                }
                return;
            }

        } else if (helmet.func_77973_b() == ShinobiAddonItems.DYNAMIC_KETSURYUGAN.helmet) {

            int stage = ItemDynamicKetsuryugan.getStage(helmet);
            int form  = ItemDynamicKetsuryugan.getKetsuryuganForm(helmet);

            // Only when the stage or the form is 0 does the standard texture with eye "none" get
            // drawn; otherwise the overlay is skipped.
            if (stage != 0 && form != 0) {
                return;
            }
            texturePath = CosmeticManager.getStandardEyeTextureClient(player, "none");

        } else if (helmet.func_77973_b() == ShinobiAddonItems.DYNAMIC_BYAKUGAN.helmet) {

            // The Byakugan eye texture is drawn only when the helmet is neither active nor the
            // golden variant.
            if (ItemDynamicByakugan.isActive(helmet)) return;
            if (ItemDynamicByakugan.isGoldenVariant(helmet)) return;
            texturePath = CosmeticManager.getByakuganEyeTextureClient(player);

        } else {
            return;
        }

        if (texturePath == null) return;
        renderPass(player, armorModel, texturePath, scale);
    }

    private void renderPass(AbstractClientPlayer player,
                            ModelBiped armorModel,
                            String texturePath,
                            float scale) {

        // The path must contain a colon; the limit of 2 keeps any later colons in the path, e.g.
        // "abc:textures/eye:x.png" gives domain "abc" and path "textures/eye:x.png".
        String[] parts    = texturePath.split(":", 2);
        ResourceLocation tex = new ResourceLocation(parts[0], parts[1]);

        GlStateManager.func_179094_E();
        try {
            // Adjust Y position when sneaking
            if (player.func_70093_af()) {
                // Sneaking shifts the overlay 0.2 down the model's Y axis so it stays on the
                // lowered head.
                GlStateManager.func_179109_b(0.0F, 0.2F, 0.0F);
            }

            GlStateManager.func_179147_l();
            GlStateManager.func_187401_a(
                    GlStateManager.SourceFactor.SRC_ALPHA,
                    GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA);

            playerRenderer.func_110776_a(tex);
            // Only the head part is rendered, using the pose copied in the layer method.
            armorModel.field_78116_c.func_78785_a(scale);

        } finally {
            // Always restore blend state and matrix, even if drawing throws.
            GlStateManager.func_179084_k();
            GlStateManager.func_179121_F();
        }
    }

    @Override
    public boolean func_177142_b() {
        return false;
    }
}
