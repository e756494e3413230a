/*
 * Draws curse-mark overlays on NPCs that have an EntityCurseMark tied to them by entity id, found
 * each frame by scanning the world's loaded entities. Stages 0 and 1 look up the curse item from
 * the mark's curse type as a registry name, pick a texture from that item, and draw a wide or slim
 * overlay whose parts copy the renderer's current biped pose. Stage 2 skips the item lookup and
 * draws one dedicated model per substring that the curse type contains. All model instances are
 * fields shared by every NPC this layer draws, so per-frame state such as hidden parts is set
 * before drawing and reset after.
 */
package com.velralio.shinobiaddon.client.layer;

import com.velralio.shinobiaddon.client.model.ModelCursemark;
import com.velralio.shinobiaddon.client.model.ModelCursemarkSlim;
import com.velralio.shinobiaddon.client.model.ModelCursemarkStage2;
import com.velralio.shinobiaddon.client.model.ModelCursemarkStage2Kimi;
import com.velralio.shinobiaddon.client.model.ModelCursemarkStage2Tayuya;
import com.velralio.shinobiaddon.client.model.ModelUkonHead;
import com.velralio.shinobiaddon.entity.cursemark.EntityCurseMark;
import com.velralio.shinobiaddon.items.KGs.ItemCurseMarkSakon;
import com.velralio.shinobiaddon.jutsu.cursemark.CurseMarkJutsu;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.ModelBiped;
import net.minecraft.client.model.ModelRenderer;
import net.minecraft.client.renderer.GlStateManager;
import net.minecraft.client.renderer.entity.RenderBiped;
import net.minecraft.client.renderer.entity.layers.LayerRenderer;
import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLiving;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.util.ResourceLocation;
import net.minecraftforge.fml.common.registry.ForgeRegistries;
import net.minecraftforge.fml.relauncher.Side;
import net.minecraftforge.fml.relauncher.SideOnly;
import org.lwjgl.opengl.GL11;

/**
 * Renders the curse mark on NPC entities.
 * <p>
 * Stage 0: the curse item's stage 0 texture, or its partial texture at mastery tier 1.
 * Stage 1: the curse item's stage 1 texture, drawn without lighting.
 * Stage 2: the Sasuke, Kimimaro or Tayuya stage 2 model, chosen by the curse type.
 */
@SideOnly(Side.CLIENT)
public class LayerCurseMarkNPC<T extends EntityLiving> implements LayerRenderer<T> {

    /**
     * Supplies the main biped model whose current limb angles and pivots the overlays copy each
     * frame.
     */
    private final RenderBiped<T> renderer;
    /**
     * One instance of each model is reused for every NPC, so its pose is overwritten on each call
     * rather than kept per entity.
     */
    private final ModelCursemark wideModel = new ModelCursemark();
    private final ModelCursemarkSlim slimModel = new ModelCursemarkSlim();
    private final ModelUkonHead ukonHead = new ModelUkonHead();
    private final ModelCursemarkStage2 stage2Sasuke = new ModelCursemarkStage2();
    private final ModelCursemarkStage2Kimi stage2Kimimaro = new ModelCursemarkStage2Kimi();
    private final ModelCursemarkStage2Tayuya stage2Tayuya = new ModelCursemarkStage2Tayuya();

    /**
     * The stage 2 textures sit in the "dynamicdojutsu" namespace; the stage 0 and 1 textures come
     * from the curse item instead.
     */
    private static final ResourceLocation TEX_SASUKE_S2 = new ResourceLocation("dynamicdojutsu", "textures/entity/sasuke_stage_2.png");
    private static final ResourceLocation TEX_KIMIMARO_S2 = new ResourceLocation("dynamicdojutsu", "textures/entity/kimi_stage_2.png");
    private static final ResourceLocation TEX_TAYUYA_S2 = new ResourceLocation("dynamicdojutsu", "textures/entity/tayuya_stage_2.png");

    public LayerCurseMarkNPC(RenderBiped<T> rendererIn) {
        this.renderer = rendererIn;
    }

    /**
     * Called once per rendered NPC per frame. Without a linked curse mark it draws nothing. Stage
     * 2 takes its own path, and the other stages need a registered ICurseMarkItem.
     */
    @Override
    public void func_177141_a(T entity, float limbSwing, float limbSwingAmount, float partialTicks, float ageInTicks, float netHeadYaw, float headPitch, float scale) {
        EntityCurseMark cm = findCurseMark(entity);
        // NPCs with no linked curse mark entity in the loaded list get no overlay.
        if (cm == null) return;

        int stage = cm.getStage();

        if (stage == 2) {
            renderStage2(entity, cm, scale, ageInTicks, limbSwingAmount);
            return;
        }

        // The mastery tier only matters at stage 0, where tier 1 swaps in the partial texture.
        int tier = CurseMarkJutsu.getMasteryTier(cm.getSyncedMastery());

        ItemStack curseStack = buildStackFromType(cm.getCurseType());
        // The type must resolve to an item implementing ICurseMarkItem. Otherwise, such as for an
        // unregistered name or an unrelated item, the layer silently draws nothing.
        if (curseStack == null || !(curseStack.func_77973_b() instanceof EntityCurseMark.ICurseMarkItem)) return;
        EntityCurseMark.ICurseMarkItem curseItem = (EntityCurseMark.ICurseMarkItem) curseStack.func_77973_b();

        ResourceLocation texture = null;
        if (stage == 1) {
            texture = curseItem.getStage1Texture();
        } else {
            texture = (tier == 1) ? curseItem.getPartialTexture() : curseItem.getStage0Texture();
        }
        // The item may return no texture for a stage, and binding null must be avoided.
        if (texture == null) return;

        // The flag is read from the entity's custom data; when the key is absent the boolean reads
        // false, so the wide model is used.
        boolean isSlim = entity.getEntityData().func_74767_n("NpcSlimVariant");
        ModelBiped base = (ModelBiped) this.renderer.func_177087_b();

        // The texture is bound before the matrix push; blending with SRC_ALPHA /
        // ONE_MINUS_SRC_ALPHA lets transparent texels of the mark show the skin drawn underneath.
        Minecraft.func_71410_x().func_110434_K().func_110577_a(texture);
        GlStateManager.func_179094_E();
        // The colour is reset to opaque white so a tint left by earlier rendering does not colour
        // the mark.
        GlStateManager.func_179131_c(1.0F, 1.0F, 1.0F, 1.0F);
        GlStateManager.func_179147_l();
        GlStateManager.func_187401_a(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA);

        if (stage == 1) {
            // Stage 1 is drawn without lighting so it keeps full brightness regardless of world
            // light; lighting is re-enabled further down for the same stage, and the two must stay
            // paired.
            GlStateManager.func_179140_f();
        }

        if (isSlim) {
            renderSlim(base, scale);
        } else {
            renderWide(base, scale);
        }

        // Sakon curse items also draw the ukonHead model with the same texture, rebinding it
        // between the two head draws.
        if (curseStack.func_77973_b() instanceof ItemCurseMarkSakon) {
            ukonHead.renderHead(scale);
            Minecraft.func_71410_x().func_110434_K().func_110577_a(texture);
            ukonHead.renderHead(scale);
        }

        if (stage == 1) {
            GlStateManager.func_179145_e();
        }

        // The state is undone in reverse order: blend off, then the matrix pushed at the start is
        // popped.
        GlStateManager.func_179084_k();
        GlStateManager.func_179121_F();
    }

    /**
     * Stage 2 rendering: each matching stage 2 model is synced to the NPC's model and its
     * root part is drawn with polygon offset and alpha test enabled.
     */
    private void renderStage2(T entity, EntityCurseMark cm, float scale, float ageInTicks, float limbSwingAmount) {
        // Matching is case-insensitive by substring; for example a type "SasukeCurse" lowers to
        // "sasukecurse" and draws the Sasuke model. A type containing several keys draws each
        // matching model in turn.
        String type = cm.getCurseType();
        if (type == null || type.isEmpty()) return;
        String lower = type.toLowerCase();
        ModelBiped base = (ModelBiped) this.renderer.func_177087_b();

        // --- Sasuke stage 2 ---
        if (lower.contains("sasuke")) {
            GlStateManager.func_179094_E();
            GlStateManager.func_179131_c(1.0F, 1.0F, 1.0F, 1.0F);
            GlStateManager.func_179147_l();
            GlStateManager.func_187401_a(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA);
            // The polygon offset (-1, -10) pulls the overlay toward the camera so it does not
            // z-fight with the body surface at the same depth. The alpha test then discards texels
            // with alpha 0.1 or less.
            GlStateManager.func_179088_q();
            GlStateManager.func_179136_a(-1.0F, -10.0F);
            GlStateManager.func_179141_d();
            GlStateManager.func_179092_a(GL11.GL_GREATER, 0.1F);

            this.stage2Sasuke.syncToPlayerModel(base);
            // The wings take their airborne animation whenever the NPC is not on the ground.
            this.stage2Sasuke.animateWings(ageInTicks, !entity.field_70122_E);

            Minecraft.func_71410_x().func_110434_K().func_110577_a(TEX_SASUKE_S2);
            // Only Body is rendered directly; ModelRenderer.render also draws any children
            // attached to it.
            this.stage2Sasuke.Body.func_78785_a(scale);

            // The offset is zeroed before disabling it so later geometry is not shifted.
            GlStateManager.func_179136_a(0.0F, 0.0F);
            GlStateManager.func_179113_r();
            GlStateManager.func_179092_a(GL11.GL_GREATER, 0.1F);
            GlStateManager.func_179084_k();
            GlStateManager.func_179121_F();
        }

        // --- Kimimaro stage 2 ---
        if (lower.contains("kimi")) {
            // Bone parts are hidden when the mark has no Shikotsumyaku. Because the model is
            // shared, these flags are cleared again after drawing so the next NPC starts with
            // every bone visible.
            boolean bones = cm.hasShikotsumyaku();
            this.stage2Kimimaro.bone_root_left.field_78807_k = !bones;
            this.stage2Kimimaro.bone_root_right.field_78807_k = !bones;
            this.stage2Kimimaro.cube_r1.field_78807_k = !bones;
            this.stage2Kimimaro.cube_r2.field_78807_k = !bones;
            this.stage2Kimimaro.cube_r4.field_78807_k = !bones;
            this.stage2Kimimaro.cube_r5.field_78807_k = !bones;
            this.stage2Kimimaro.cube_r7.field_78807_k = !bones;
            this.stage2Kimimaro.cube_r8.field_78807_k = !bones;
            this.stage2Kimimaro.cube_r10.field_78807_k = !bones;
            this.stage2Kimimaro.cube_r11.field_78807_k = !bones;

            GlStateManager.func_179094_E();
            GlStateManager.func_179131_c(1.0F, 1.0F, 1.0F, 1.0F);
            GlStateManager.func_179147_l();
            GlStateManager.func_187401_a(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA);
            GlStateManager.func_179088_q();
            GlStateManager.func_179136_a(-1.0F, -10.0F);
            GlStateManager.func_179141_d();
            GlStateManager.func_179092_a(GL11.GL_GREATER, 0.1F);

            this.stage2Kimimaro.syncToPlayerModel(base);
            // Any limbSwingAmount above 0.05 gives the moving tail animation.
            this.stage2Kimimaro.animateTail(ageInTicks, limbSwingAmount > 0.05F);

            Minecraft.func_71410_x().func_110434_K().func_110577_a(TEX_KIMIMARO_S2);
            this.stage2Kimimaro.Body.func_78785_a(scale);

            this.stage2Kimimaro.bone_root_left.field_78807_k = false;
            this.stage2Kimimaro.bone_root_right.field_78807_k = false;
            this.stage2Kimimaro.cube_r1.field_78807_k = false;
            this.stage2Kimimaro.cube_r2.field_78807_k = false;
            this.stage2Kimimaro.cube_r4.field_78807_k = false;
            this.stage2Kimimaro.cube_r5.field_78807_k = false;
            this.stage2Kimimaro.cube_r7.field_78807_k = false;
            this.stage2Kimimaro.cube_r8.field_78807_k = false;
            this.stage2Kimimaro.cube_r10.field_78807_k = false;
            this.stage2Kimimaro.cube_r11.field_78807_k = false;

            GlStateManager.func_179136_a(0.0F, 0.0F);
            GlStateManager.func_179113_r();
            GlStateManager.func_179092_a(GL11.GL_GREATER, 0.1F);
            GlStateManager.func_179084_k();
            GlStateManager.func_179121_F();
        }

        // --- Tayuya stage 2 ---
        if (lower.contains("tayuya")) {
            GlStateManager.func_179094_E();
            GlStateManager.func_179131_c(1.0F, 1.0F, 1.0F, 1.0F);
            GlStateManager.func_179147_l();
            GlStateManager.func_187401_a(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA);
            GlStateManager.func_179088_q();
            GlStateManager.func_179136_a(-1.0F, -10.0F);
            GlStateManager.func_179141_d();
            GlStateManager.func_179092_a(GL11.GL_GREATER, 0.1F);

            this.stage2Tayuya.syncToPlayerModel(base);

            Minecraft.func_71410_x().func_110434_K().func_110577_a(TEX_TAYUYA_S2);
            // Only the Head part is drawn for this model.
            this.stage2Tayuya.Head.func_78785_a(scale);

            GlStateManager.func_179136_a(0.0F, 0.0F);
            GlStateManager.func_179113_r();
            GlStateManager.func_179092_a(GL11.GL_GREATER, 0.1F);
            GlStateManager.func_179084_k();
            GlStateManager.func_179121_F();
        }
    }

    /**
     * The six wide overlay parts copy head, body, arms and legs from the base model, then each is
     * drawn at the given scale.
     */
    private void renderWide(ModelBiped base, float scale) {
        sync(this.wideModel.Head, base.field_78116_c);
        sync(this.wideModel.Body, base.field_78115_e);
        sync(this.wideModel.RightArm, base.field_178723_h);
        sync(this.wideModel.LeftArm, base.field_178724_i);
        sync(this.wideModel.RightLeg, base.field_178721_j);
        sync(this.wideModel.LeftLeg, base.field_178722_k);
        this.wideModel.Head.func_78785_a(scale);
        this.wideModel.Body.func_78785_a(scale);
        this.wideModel.RightArm.func_78785_a(scale);
        this.wideModel.LeftArm.func_78785_a(scale);
        this.wideModel.RightLeg.func_78785_a(scale);
        this.wideModel.LeftLeg.func_78785_a(scale);
    }

    /**
     * Same as the wide path, but uses the slim model's parts so the arms match slim NPCs.
     */
    private void renderSlim(ModelBiped base, float scale) {
        sync(this.slimModel.Head, base.field_78116_c);
        sync(this.slimModel.Body, base.field_78115_e);
        sync(this.slimModel.RightArm, base.field_178723_h);
        sync(this.slimModel.LeftArm, base.field_178724_i);
        sync(this.slimModel.RightLeg, base.field_178721_j);
        sync(this.slimModel.LeftLeg, base.field_178722_k);
        this.slimModel.Head.func_78785_a(scale);
        this.slimModel.Body.func_78785_a(scale);
        this.slimModel.RightArm.func_78785_a(scale);
        this.slimModel.LeftArm.func_78785_a(scale);
        this.slimModel.RightLeg.func_78785_a(scale);
        this.slimModel.LeftLeg.func_78785_a(scale);
    }

    /**
     * Copies the three rotation angles and the pivot point so the overlay part moves with the
     * animated base part. Values the base model holds for the current frame are what get copied.
     */
    private static void sync(ModelRenderer dest, ModelRenderer src) {
        dest.field_78795_f = src.field_78795_f;
        dest.field_78796_g = src.field_78796_g;
        dest.field_78808_h = src.field_78808_h;
        dest.field_78800_c = src.field_78800_c;
        dest.field_78797_d = src.field_78797_d;
        dest.field_78798_e = src.field_78798_e;
    }

    /**
     * Linear scan of every loaded entity in the NPC's world on each render call. It returns the
     * first curse mark whose user id equals this entity's id, or null.
     */
    private static EntityCurseMark findCurseMark(EntityLiving entity) {
        int id = entity.func_145782_y();
        for (Entity e : entity.field_70170_p.field_72996_f) {
            if (e instanceof EntityCurseMark && ((EntityCurseMark) e).getUserId() == id) {
                return (EntityCurseMark) e;
            }
        }
        return null;
    }

    /**
     * The curse type is read as an item registry name. A null or empty type yields null, otherwise
     * a single-item stack of whatever item the registry returns, which is checked by the caller.
     */
    private static ItemStack buildStackFromType(String curseType) {
        if (curseType == null || curseType.isEmpty()) return null;
        Item item = ForgeRegistries.ITEMS.getValue(new ResourceLocation(curseType));
        return item == null ? null : new ItemStack(item);
    }

    /**
     * Returning false keeps this layer from sharing the hurt or death tint that combined-texture
     * layers get.
     */
    @Override
    public boolean func_177142_b() { return false; }
}
