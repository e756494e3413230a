/*
 * Draws curse-mark overlays on top of a player model as a render layer. Each call first draws the
 * Hiruko mark when the player carries a Dark Release item and has that cosmetic on. It then looks
 * up the curse-mark entity tied to the player: stage 2 draws a separate per-type model, while
 * other stages pick a texture from the curse-mark item and redraw a copy of the player's body
 * parts with it. Overlay parts copy their pose from the renderer's main model on each call, and
 * each draw pushes and pops GL state around itself.
 */
package com.velralio.shinobiaddon.client.layer;

import com.velralio.shinobiaddon.client.model.ModelCursemark;
import com.velralio.shinobiaddon.client.model.ModelCursemarkSlim;
import com.velralio.shinobiaddon.client.model.ModelCursemarkStage2;
import com.velralio.shinobiaddon.client.model.ModelCursemarkStage2Kimi;
import com.velralio.shinobiaddon.client.model.ModelCursemarkStage2Tayuya;
import com.velralio.shinobiaddon.client.model.ModelUkonHead;
import com.velralio.shinobiaddon.entity.cursemark.EntityCurseMark;
import com.velralio.shinobiaddon.eyecolor.CosmeticManager;
import com.velralio.shinobiaddon.items.KGs.ItemCurseMarkSakon;
import com.velralio.shinobiaddon.items.KGs.ItemDarkRelease;
import com.velralio.shinobiaddon.jutsu.cursemark.CurseMarkJutsu;

import net.minecraft.client.Minecraft;
import net.minecraft.client.entity.AbstractClientPlayer;
import net.minecraft.client.model.ModelBiped;
import net.minecraft.client.model.ModelRenderer;
import net.minecraft.client.renderer.GlStateManager;
import net.minecraft.client.renderer.entity.RenderPlayer;
import net.minecraft.client.renderer.entity.layers.LayerRenderer;
import net.minecraft.entity.Entity;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.util.ResourceLocation;
import net.minecraftforge.fml.common.registry.ForgeRegistries;
import net.minecraftforge.fml.relauncher.Side;
import net.minecraftforge.fml.relauncher.SideOnly;
import org.lwjgl.opengl.GL11;

/**
 * The model fields are built once per layer and reused for every player this renderer draws, so
 * any state set on them, such as pose or hidden flags, carries over between calls unless it is set
 * again.
 */
@SideOnly(Side.CLIENT)
public class LayerCurseMark implements LayerRenderer<EntityPlayer> {

    /**
     * Supplies the main player model whose part angles and pivots the overlays copy.
     */
    private final RenderPlayer playerRenderer;

    private final ModelCursemark curseMarkModel;
    private final ModelCursemarkSlim curseMarkModelSlim;
    private final ModelUkonHead ukonHeadModel = new ModelUkonHead();
    private final ModelCursemarkStage2 stage2ModelSasuke = new ModelCursemarkStage2();
    private final ModelCursemarkStage2Kimi stage2ModelKimimaro = new ModelCursemarkStage2Kimi();
    private final ModelCursemarkStage2Tayuya stage2ModelTayuya = new ModelCursemarkStage2Tayuya();

    /**
     * Stage-2 and Hiruko textures are fixed here; stage 0/1 textures come from the curse-mark item
     * instead.
     */
    private static final ResourceLocation TEXTURE_SASUKE_S2 = new ResourceLocation("dynamicdojutsu", "textures/entity/sasuke_stage_2.png");
    private static final ResourceLocation TEXTURE_KIMIMARO_S2 = new ResourceLocation("dynamicdojutsu", "textures/entity/kimi_stage_2.png");
    private static final ResourceLocation TEXTURE_TAYUYA_S2 = new ResourceLocation("dynamicdojutsu", "textures/entity/tayuya_stage_2.png");
    private static final ResourceLocation TEXTURE_HIRUKO_MARK = new ResourceLocation("dynamicdojutsu", "textures/entity/hiruko_mark.png");

    public LayerCurseMark(RenderPlayer playerRendererIn) {
        this.playerRenderer = playerRendererIn;
        this.curseMarkModel = new ModelCursemark();
        this.curseMarkModelSlim = new ModelCursemarkSlim();
    }

    @Override
    public void func_177141_a(EntityPlayer player, float limbSwing, float limbSwingAmount, float partialTicks, float ageInTicks, float netHeadYaw, float headPitch, float scale) {
        // Check if player has Dark Release
        boolean hasDarkRelease = false;
        // Only the main inventory is scanned, not the armour slots; the offhand is checked
        // separately below.
        for (ItemStack s : player.field_71071_by.field_70462_a) {
            if (!s.func_190926_b() && s.func_77973_b() instanceof ItemDarkRelease) { hasDarkRelease = true; break; }
        }
        if (!hasDarkRelease) {
            ItemStack off = player.func_184592_cb();
            if (!off.func_190926_b() && off.func_77973_b() instanceof ItemDarkRelease) hasDarkRelease = true;
        }
        // This is drawn independently of any curse mark, so it still shows when the player has no
        // curse-mark entity.
        if (hasDarkRelease && CosmeticManager.isShowHiruko(player)) {
            renderHirukoMark(player, scale);
        }

        int playerId = player.func_145782_y();
        EntityCurseMark foundEntity = null;
        // A linear scan over all loaded entities on every render call; the first mark whose user
        // id equals this player's entity id wins.
        for (Entity entity : player.field_70170_p.field_72996_f) {
            if (!(entity instanceof EntityCurseMark)) continue;
            EntityCurseMark cm = (EntityCurseMark) entity;
            if (cm.getUserId() == playerId) { foundEntity = cm; break; }
        }
        if (foundEntity == null) return;
        int stage = foundEntity.getStage();

        // Stage 2 skips the item lookup and returns, so the stage 0/1 overlay is never drawn on
        // top of it.
        if (stage == 2) {
            renderStage2(player, foundEntity, scale, ageInTicks, limbSwingAmount);
            return;
        }

        // Stage 0/1: CurseMark item layer
        int mastery = foundEntity.getSyncedMastery();
        // The mastery tier only affects the stage-0 texture choice below.
        int tier = CurseMarkJutsu.getMasteryTier(mastery);

        ItemStack curseMarkStack = null;
        // For the local player, the real stack is searched for in the main inventory and then the
        // offhand. For any other player a fresh stack is built from the curse type, which this
        // branch treats as an item registry name.
        if (player == Minecraft.func_71410_x().field_71439_g) {
            for (ItemStack s : player.field_71071_by.field_70462_a) {
                if (CurseMarkJutsu.isCurseMarkStack(s)) { curseMarkStack = s; break; }
            }
            if (curseMarkStack == null && CurseMarkJutsu.isCurseMarkStack(player.func_184592_cb())) {
                curseMarkStack = player.func_184592_cb();
            }
        } else {
            String curseType = foundEntity.getCurseType();
            // An empty type yields no stack, so the method returns at the null check below.
            if (!curseType.isEmpty()) {
                Item item = ForgeRegistries.ITEMS.getValue(new ResourceLocation(curseType));
                if (item != null) curseMarkStack = new ItemStack(item);
            }
        }
        if (curseMarkStack == null) return;

        ResourceLocation texture = null;
        // Items that don't implement ICurseMarkItem leave the texture null, and nothing is drawn.
        if (curseMarkStack.func_77973_b() instanceof EntityCurseMark.ICurseMarkItem) {
            EntityCurseMark.ICurseMarkItem curseItem = (EntityCurseMark.ICurseMarkItem) curseMarkStack.func_77973_b();
            if (stage == 1) {
                texture = curseItem.getStage1Texture();
            } else {
                // Any stage other than 1 chooses by mastery tier: tier 1 gives the partial texture
                // and any other tier the stage-0 texture, e.g. stage 0 with tier 1 uses
                // getPartialTexture().
                switch (tier) {
                    case 1: texture = curseItem.getPartialTexture(); break;
                    default: texture = curseItem.getStage0Texture(); break;
                }
            }
        }
        // Every early return comes before any GL state is touched, so none of them needs cleanup.
        if (texture == null) return;

        // Only a client player whose skin type is exactly "slim" gets the thin-armed model; every
        // other case uses the wide one.
        boolean isSlim = false;
        if (player instanceof AbstractClientPlayer) {
            isSlim = "slim".equals(((AbstractClientPlayer) player).func_175154_l());
        }

        Minecraft.func_71410_x().func_110434_K().func_110577_a(texture);
        ModelBiped playerModel = this.playerRenderer.func_177087_b();

        // The matrix is pushed so the sneak translation is undone by the pop at the end.
        GlStateManager.func_179094_E();
        GlStateManager.func_179131_c(1.0F, 1.0F, 1.0F, 1.0F);
        // Moves the overlay 0.2 along Y while sneaking, so it follows the lowered sneaking pose.
        if (player.func_70093_af()) GlStateManager.func_179109_b(0.0F, 0.2F, 0.0F);
        GlStateManager.func_179147_l();
        // Standard alpha blending lets transparent texture pixels show the skin beneath.
        GlStateManager.func_187401_a(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA);

        boolean showSakonHead = curseMarkStack.func_77973_b() instanceof ItemCurseMarkSakon
                && CosmeticManager.isShowUkon(player);

        // Stage 1 is drawn without lighting, so it keeps full brightness; lighting is re-enabled
        // at the end only in the same case.
        if (stage == 1) GlStateManager.func_179140_f();

        if (isSlim) {
            renderSlimModel(playerModel, scale);
        } else {
            renderWideModel(playerModel, scale);
        }

        // The Ukon head is drawn twice with the same model: first with the player's own skin, then
        // with the curse-mark texture bound again so the mark lies over that skin. A player that
        // isn't an AbstractClientPlayer keeps the curse-mark texture for both passes.
        if (showSakonHead) {
            if (player instanceof AbstractClientPlayer) {
                Minecraft.func_71410_x().func_110434_K().func_110577_a(((AbstractClientPlayer) player).func_110306_p());
            }
            ukonHeadModel.renderHead(scale);
            Minecraft.func_71410_x().func_110434_K().func_110577_a(texture);
            ukonHeadModel.renderHead(scale);
        }

        if (stage == 1) GlStateManager.func_179145_e();
        // Blend is disabled and the matrix popped in reverse order of setup.
        GlStateManager.func_179084_k();
        GlStateManager.func_179121_F();
    }

    /**
     * Uses the same setup as the stage 0/1 path, but is always unlit and always uses the fixed
     * Hiruko texture.
     */
    private void renderHirukoMark(EntityPlayer player, float scale) {
        Minecraft.func_71410_x().func_110434_K().func_110577_a(TEXTURE_HIRUKO_MARK);
        ModelBiped playerModel = this.playerRenderer.func_177087_b();
        boolean isSlim = player instanceof AbstractClientPlayer
                && "slim".equals(((AbstractClientPlayer) player).func_175154_l());
        GlStateManager.func_179094_E();
        GlStateManager.func_179131_c(1.0F, 1.0F, 1.0F, 1.0F);
        if (player.func_70093_af()) GlStateManager.func_179109_b(0.0F, 0.2F, 0.0F);
        GlStateManager.func_179147_l();
        GlStateManager.func_187401_a(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA);
        GlStateManager.func_179140_f();
        if (isSlim) renderSlimModel(playerModel, scale);
        else renderWideModel(playerModel, scale);
        GlStateManager.func_179145_e();
        GlStateManager.func_179084_k();
        GlStateManager.func_179121_F();
    }

    /**
     * The curse type is matched by substring, ignoring case, and the three branches below are
     * independent. A type containing more than one keyword therefore draws each matching model in
     * turn, while a null, empty or unmatched type draws nothing.
     */
    private void renderStage2(EntityPlayer player, EntityCurseMark curseEntity, float scale, float ageInTicks, float limbSwingAmount) {
        String curseType = curseEntity.getCurseType();
        if (curseType == null || curseType.isEmpty()) return;
        String lower = curseType.toLowerCase();
        boolean isSasuke = lower.contains("sasuke");
        boolean isKimimaro = lower.contains("kimi");
        boolean isTayuya = lower.contains("tayuya");
        if (!isSasuke && !isKimimaro && !isTayuya) return;

        // Fetched once and passed to whichever branches run below.
        ModelBiped playerModel = this.playerRenderer.func_177087_b();

        // Sasuke stage 2
        if (isSasuke) {
            GlStateManager.func_179094_E();
            GlStateManager.func_179131_c(1.0F, 1.0F, 1.0F, 1.0F);
            if (player.func_70093_af()) GlStateManager.func_179109_b(0.0F, 0.2F, 0.0F);
            GlStateManager.func_179147_l();
            GlStateManager.func_187401_a(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA);
            // Prevent z-fighting by offsetting our overlay closer to the camera in the depth buffer
            GlStateManager.func_179088_q(); // enable polygon offset fill
            GlStateManager.func_179136_a(-1.0F, -10.0F);
            GlStateManager.func_179141_d();
            // Discard near-transparent pixels so overlay doesn't occlude the base skin through wings edges
            GlStateManager.func_179092_a(GL11.GL_GREATER, 0.1F);

            stage2ModelSasuke.syncToPlayerModel(playerModel);
            // Animate wings; second argument is whether the player is airborne
            stage2ModelSasuke.animateWings(ageInTicks, !player.field_70122_E);
            Minecraft.func_71410_x().func_110434_K().func_110577_a(TEXTURE_SASUKE_S2);
            // Only Body is rendered; any parts attached to it as children are drawn along with it.
            stage2ModelSasuke.Body.func_78785_a(scale);

            // Reset polygon offset and alpha func
            GlStateManager.func_179136_a(0.0F, 0.0F);
            // The offset is zeroed before being disabled, so later draws that enable it start
            // without this bias.
            GlStateManager.func_179113_r();
            GlStateManager.func_179092_a(GL11.GL_GREATER, 0.1F);
            GlStateManager.func_179084_k();
            GlStateManager.func_179121_F();
        }

        // Kimimaro stage 2
        if (isKimimaro) {
            // bone parts are only shown with Shikotsumyaku
            boolean hasShikotsumyaku = curseEntity.hasShikotsumyaku();
            // The Kimimaro model is a shared field, so the bone parts' hidden flags are set from
            // the mark's current state on every call, before drawing.
            stage2ModelKimimaro.bone_root_left.field_78807_k = !hasShikotsumyaku;
            stage2ModelKimimaro.bone_root_right.field_78807_k = !hasShikotsumyaku;
            stage2ModelKimimaro.cube_r1.field_78807_k = !hasShikotsumyaku;
            stage2ModelKimimaro.cube_r2.field_78807_k = !hasShikotsumyaku;
            stage2ModelKimimaro.cube_r4.field_78807_k = !hasShikotsumyaku;
            stage2ModelKimimaro.cube_r5.field_78807_k = !hasShikotsumyaku;
            stage2ModelKimimaro.cube_r7.field_78807_k = !hasShikotsumyaku;
            stage2ModelKimimaro.cube_r8.field_78807_k = !hasShikotsumyaku;
            stage2ModelKimimaro.cube_r10.field_78807_k = !hasShikotsumyaku;
            stage2ModelKimimaro.cube_r11.field_78807_k = !hasShikotsumyaku;

            GlStateManager.func_179094_E();
            GlStateManager.func_179131_c(1.0F, 1.0F, 1.0F, 1.0F);
            if (player.func_70093_af()) GlStateManager.func_179109_b(0.0F, 0.2F, 0.0F);
            GlStateManager.func_179147_l();
            GlStateManager.func_187401_a(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA);
            GlStateManager.func_179088_q();
            GlStateManager.func_179136_a(-1.0F, -10.0F);
            GlStateManager.func_179141_d();
            GlStateManager.func_179092_a(GL11.GL_GREATER, 0.1F);

            stage2ModelKimimaro.syncToPlayerModel(playerModel);
            // Animate tail; second argument is whether the player is moving
            stage2ModelKimimaro.animateTail(ageInTicks, limbSwingAmount > 0.05f);
            Minecraft.func_71410_x().func_110434_K().func_110577_a(TEXTURE_KIMIMARO_S2);
            stage2ModelKimimaro.Body.func_78785_a(scale);

            // ensure bone parts are shown for other rendering contexts
            stage2ModelKimimaro.bone_root_left.field_78807_k = false;
            stage2ModelKimimaro.bone_root_right.field_78807_k = false;
            stage2ModelKimimaro.cube_r1.field_78807_k = false;
            stage2ModelKimimaro.cube_r2.field_78807_k = false;
            stage2ModelKimimaro.cube_r4.field_78807_k = false;
            stage2ModelKimimaro.cube_r5.field_78807_k = false;
            stage2ModelKimimaro.cube_r7.field_78807_k = false;
            stage2ModelKimimaro.cube_r8.field_78807_k = false;
            stage2ModelKimimaro.cube_r10.field_78807_k = false;
            stage2ModelKimimaro.cube_r11.field_78807_k = false;

            GlStateManager.func_179136_a(0.0F, 0.0F);
            GlStateManager.func_179113_r();
            GlStateManager.func_179092_a(GL11.GL_GREATER, 0.1F);
            GlStateManager.func_179084_k();
            GlStateManager.func_179121_F();
        }

        // Tayuya stage 2
        if (isTayuya) {
            GlStateManager.func_179094_E();
            GlStateManager.func_179131_c(1.0F, 1.0F, 1.0F, 1.0F);
            if (player.func_70093_af()) GlStateManager.func_179109_b(0.0F, 0.2F, 0.0F);
            GlStateManager.func_179147_l();
            GlStateManager.func_187401_a(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA);
            GlStateManager.func_179088_q();
            GlStateManager.func_179136_a(-1.0F, -10.0F);
            GlStateManager.func_179141_d();
            GlStateManager.func_179092_a(GL11.GL_GREATER, 0.1F);

            stage2ModelTayuya.syncToPlayerModel(playerModel);
            Minecraft.func_71410_x().func_110434_K().func_110577_a(TEXTURE_TAYUYA_S2);
            // Tayuya's overlay is rendered from Head, unlike the other two, which start from Body.
            stage2ModelTayuya.Head.func_78785_a(scale);

            GlStateManager.func_179136_a(0.0F, 0.0F);
            GlStateManager.func_179113_r();
            GlStateManager.func_179092_a(GL11.GL_GREATER, 0.1F);
            GlStateManager.func_179084_k();
            GlStateManager.func_179121_F();
        }
    }

    /**
     * Copies each main-model part's angles and pivot onto the matching overlay part, then draws
     * all six. The copy must come first, because the shared model would otherwise keep the pose of
     * the last player drawn.
     */
    private void renderWideModel(ModelBiped playerModel, float scale) {
        syncPart(curseMarkModel.Head, playerModel.field_78116_c);
        syncPart(curseMarkModel.Body, playerModel.field_78115_e);
        syncPart(curseMarkModel.RightArm, playerModel.field_178723_h);
        syncPart(curseMarkModel.LeftArm, playerModel.field_178724_i);
        syncPart(curseMarkModel.RightLeg, playerModel.field_178721_j);
        syncPart(curseMarkModel.LeftLeg, playerModel.field_178722_k);

        curseMarkModel.Head.func_78785_a(scale);
        curseMarkModel.Body.func_78785_a(scale);
        curseMarkModel.RightArm.func_78785_a(scale);
        curseMarkModel.LeftArm.func_78785_a(scale);
        curseMarkModel.RightLeg.func_78785_a(scale);
        curseMarkModel.LeftLeg.func_78785_a(scale);
    }

    /**
     * Works like renderWideModel, but on the slim-armed overlay model.
     */
    private void renderSlimModel(ModelBiped playerModel, float scale) {
        syncPart(curseMarkModelSlim.Head, playerModel.field_78116_c);
        syncPart(curseMarkModelSlim.Body, playerModel.field_78115_e);
        syncPart(curseMarkModelSlim.RightArm, playerModel.field_178723_h);
        syncPart(curseMarkModelSlim.LeftArm, playerModel.field_178724_i);
        syncPart(curseMarkModelSlim.RightLeg, playerModel.field_178721_j);
        syncPart(curseMarkModelSlim.LeftLeg, playerModel.field_178722_k);

        curseMarkModelSlim.Head.func_78785_a(scale);
        curseMarkModelSlim.Body.func_78785_a(scale);
        curseMarkModelSlim.RightArm.func_78785_a(scale);
        curseMarkModelSlim.LeftArm.func_78785_a(scale);
        curseMarkModelSlim.RightLeg.func_78785_a(scale);
        curseMarkModelSlim.LeftLeg.func_78785_a(scale);
    }

    /**
     * Copies the X, Y and Z rotation angles and the rotation point only; other part state, such as
     * hidden flags, is left as it is.
     */
    private void syncPart(ModelRenderer dest, ModelRenderer source) {
        dest.field_78795_f = source.field_78795_f;
        dest.field_78796_g = source.field_78796_g;
        dest.field_78808_h = source.field_78808_h;
        dest.field_78800_c = source.field_78800_c;
        dest.field_78797_d = source.field_78797_d;
        dest.field_78798_e = source.field_78798_e;
    }

    /**
     * Returning false means the renderer does not apply its hurt-flash brightness pass to this
     * layer.
     */
    @Override
    public boolean func_177142_b() {
        return false;
    }
}
