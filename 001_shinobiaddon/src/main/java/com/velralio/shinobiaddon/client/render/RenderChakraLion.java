/*
 * Draws a translucent chakra lion over each of a user's hands, reusing the user's biped arm pose.
 * The render call first stores a world-space point near each hand on the entity. It then moves its
 * origin from the lion's position to the user's and turns to the user's body yaw. For each hand it
 * applies the arm transform and draws the lion model twice, first with a scrolling second texture
 * and then larger and tinted blue, fading in over 20 ticks.
 */
package com.velralio.shinobiaddon.client.render;

import com.velralio.shinobiaddon.client.model.ModelChakraLion;
import com.velralio.shinobiaddon.entity.taijutsu.EntityChakraLion;

import net.minecraft.client.model.ModelBiped;
import net.minecraft.client.model.ModelRenderer;
import net.minecraft.client.renderer.GlStateManager;
import net.minecraft.client.renderer.OpenGlHelper;
import net.minecraft.client.renderer.culling.ICamera;
import net.minecraft.client.renderer.entity.Render;
import net.minecraft.client.renderer.entity.RenderLivingBase;
import net.minecraft.client.renderer.entity.RenderManager;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.util.EnumHandSide;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.math.Vec3d;
import net.minecraftforge.fml.relauncher.Side;
import net.minecraftforge.fml.relauncher.SideOnly;

@SideOnly(Side.CLIENT)
public class RenderChakraLion extends Render<EntityChakraLion> {
    private final ResourceLocation texture1 = new ResourceLocation("shinobiaddon", "textures/entity/whitelion.png");
    private final ResourceLocation texture2 = new ResourceLocation("narutomod", "textures/twotailsflames.png");
    private final ModelChakraLion lionModel = new ModelChakraLion();

    public RenderChakraLion(RenderManager renderManager) {
        super(renderManager);
    }

    /**
     * Always returns true, so the lion is drawn even when its own bounding box is outside the
     * camera frustum; it is drawn at the user's position anyway.
     */
    @Override
    public boolean func_177071_a(EntityChakraLion livingEntity, ICamera camera, double camX, double camY, double camZ) {
        return true;
    }

    @Override
    public void func_76986_a(EntityChakraLion entity, double x, double y, double z, float entityYaw, float pt) {
        EntityLivingBase user = entity.getUser();
        // With no user, or when the user's renderer model is not a ModelBiped whose arms the lion
        // follows, nothing is drawn and the hand points are not updated.
        if (user == null) return;
        RenderLivingBase userRenderer = (RenderLivingBase) this.field_76990_c.func_78713_a(user);
        if (!(userRenderer.func_177087_b() instanceof ModelBiped)) return;
        ModelBiped userModel = (ModelBiped) userRenderer.func_177087_b();
        // World-space points near each of the user's hands, following the arm's rotation.
        entity.clientVecRight = this.transform3rdPerson(new Vec3d(-0.0625, -0.625, 0.0).func_186678_a(0.9375), userModel.field_178723_h, user, 0.05859375F, pt);
        entity.clientVecLeft = this.transform3rdPerson(new Vec3d(0.0625, -0.625, 0.0).func_186678_a(0.9375), userModel.field_178724_i, user, 0.05859375F, pt);
        float ticks = pt + entity.field_70173_aa;
        // Fade-in factor: at 10 ticks it is 0.5, and from tick 20 on it stays at 1.0.
        float alpha = Math.min(ticks / 20.0F, 1.0F);
        float f = user.field_70173_aa + pt;
        float f1 = interpolateRotation(user.field_70760_ar, user.field_70761_aq, pt);
        double entityInterpX = entity.field_70142_S + (entity.field_70165_t - entity.field_70142_S) * pt;
        double entityInterpY = entity.field_70137_T + (entity.field_70163_u - entity.field_70137_T) * pt;
        double entityInterpZ = entity.field_70136_U + (entity.field_70161_v - entity.field_70136_U) * pt;
        double userInterpX = user.field_70142_S + (user.field_70165_t - user.field_70142_S) * pt;
        double userInterpY = user.field_70137_T + (user.field_70163_u - user.field_70137_T) * pt;
        double userInterpZ = user.field_70136_U + (user.field_70161_v - user.field_70136_U) * pt;
        // x, y and z arrive relative to the camera for the lion's position; adding the user's
        // interpolated position minus the lion's moves the drawing origin onto the user.
        x += userInterpX - entityInterpX;
        y += userInterpY - entityInterpY;
        z += userInterpZ - entityInterpZ;
        if (user.func_70093_af()) {
            y -= 0.125D;
        }

        GlStateManager.func_179094_E();
        GlStateManager.func_179137_b(x, y, z);
        // 180 minus the interpolated body yaw aligns the model with the direction the user's body
        // faces.
        GlStateManager.func_179114_b(180.0F - f1, 0.0F, 1.0F, 0.0F);
        float swing = userRenderer.func_188322_c(user, pt);

        for (EnumHandSide hand : EnumHandSide.values()) {
            boolean flag = hand == EnumHandSide.LEFT;
            this.func_110776_a(this.texture2);
            GlStateManager.func_179094_E();
            userModel.func_187073_a(swing, hand);
            GlStateManager.func_179109_b(flag ? 0.0625F : -0.0625F, 0.625F, 0.0F);
            GlStateManager.func_179114_b(45.0F, 1.0F, 0.0F, 0.0F);
            GlStateManager.func_179152_a(0.6F, 0.6F, 0.6F);
            // Mode 5890 is the texture matrix: translating it by age times 0.01 scrolls the
            // texture by 0.01 per tick, and mode 5888 then returns to the model-view matrix.
            GlStateManager.func_179128_n(5890);
            GlStateManager.func_179096_D();
            GlStateManager.func_179109_b(0.0F, f * 0.01F, 0.0F);
            GlStateManager.func_179128_n(5888);
            GlStateManager.func_179147_l();
            GlStateManager.func_179129_p();
            // During the fade-in, an alpha test of greater than 0.001 keeps faint pixels that the
            // 0.1 threshold, restored at the end of each hand, would discard.
            if (ticks < 20.0F) {
                GlStateManager.func_179092_a(516, 0.001F);
            }

            GlStateManager.func_179140_f();
            GlStateManager.func_179131_c(1.0F, 1.0F, 1.0F, 0.4F * alpha);
            GlStateManager.func_187401_a(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA);
            // Lightmap coordinates of 240 and 240 give full brightness, whatever the world
            // lighting.
            OpenGlHelper.func_77475_a(OpenGlHelper.field_77476_b, 240.0F, 240.0F);
            this.lionModel.func_78088_a(entity, 0.0F, 0.0F, f, 0.0F, 0.0F, swing);
            // Resets the texture matrix before the second pass, so that pass's texture does not
            // scroll.
            GlStateManager.func_179128_n(5890);
            GlStateManager.func_179096_D();
            GlStateManager.func_179128_n(5888);
            this.func_110776_a(this.texture1);
            // Scaled 1% larger, so the blue pass sits just outside the first pass instead of
            // z-fighting with it.
            GlStateManager.func_179152_a(1.01F, 1.01F, 1.01F);
            GlStateManager.func_179131_c(0.0F, 0.5F, 1.0F, 0.45F * alpha);
            this.lionModel.func_78088_a(entity, 0.0F, 0.0F, ticks, 0.0F, 0.0F, swing);
            GlStateManager.func_179131_c(1.0F, 1.0F, 1.0F, 1.0F);
            GlStateManager.func_179145_e();
            GlStateManager.func_179092_a(516, 0.1F);
            GlStateManager.func_179089_o();
            GlStateManager.func_179084_k();
            // Pops each hand's own push, so the second hand starts again from the user-body
            // transform.
            GlStateManager.func_179121_F();
        }

        GlStateManager.func_179121_F();
    }

    /**
     * Maps an arm-local offset to world space. It undoes the arm's Z, Y and X rotations in that
     * order, then adds the arm pivot converted from model pixels, with Y flipped from 24 and 0.2
     * lower when sneaking. Finally it turns by the body yaw and adds the user position, both
     * interpolated. The caller's scale of 0.05859375 is 0.9375/16, matching the 0.9375 applied to
     * the offset.
     */
    private Vec3d transform3rdPerson(Vec3d startvec, ModelRenderer armpart, EntityLivingBase entity, float scale, float pt) {
        Vec3d v = rotateZ(startvec, -armpart.field_78808_h);
        v = rotateY(v, -armpart.field_78796_g);
        v = rotateX(v, -armpart.field_78795_f);
        v = v.func_72441_c(scale * armpart.field_78800_c, (24.0F - armpart.field_78797_d) * scale - (entity.func_70093_af() ? 0.2F : 0.0F), scale * armpart.field_78798_e);
        float yawRad = -interpolateRotation(entity.field_70760_ar, entity.field_70761_aq, pt) * 0.017453292F;
        v = v.func_178785_b(yawRad);
        return v.func_72441_c(entity.field_70142_S + (entity.field_70165_t - entity.field_70142_S) * pt, entity.field_70137_T + (entity.field_70163_u - entity.field_70137_T) * pt, entity.field_70136_U + (entity.field_70161_v - entity.field_70136_U) * pt);
    }

    /**
     * Rotates about Z by the angle in radians; an angle of exactly zero returns the same vector
     * instance unchanged.
     */
    private static Vec3d rotateZ(Vec3d v, float angle) {
        if (angle == 0.0F) {
            return v;
        } else {
            double cos = Math.cos(angle);
            double sin = Math.sin(angle);
            return new Vec3d(v.field_72450_a * cos - v.field_72448_b * sin, v.field_72450_a * sin + v.field_72448_b * cos, v.field_72449_c);
        }
    }

    private static Vec3d rotateY(Vec3d v, float angle) {
        if (angle == 0.0F) {
            return v;
        } else {
            double cos = Math.cos(angle);
            double sin = Math.sin(angle);
            return new Vec3d(v.field_72450_a * cos + v.field_72449_c * sin, v.field_72448_b, -v.field_72450_a * sin + v.field_72449_c * cos);
        }
    }

    private static Vec3d rotateX(Vec3d v, float angle) {
        if (angle == 0.0F) {
            return v;
        } else {
            double cos = Math.cos(angle);
            double sin = Math.sin(angle);
            return new Vec3d(v.field_72450_a, v.field_72448_b * cos - v.field_72449_c * sin, v.field_72448_b * sin + v.field_72449_c * cos);
        }
    }

    /**
     * Wraps the yaw difference into [-180, 180) before blending. For example, prev 350 and current
     * 10 give a difference of 20, not -340, so pt 0.5 yields 360.
     */
    private static float interpolateRotation(float prev, float current, float pt) {
        float f;
        for (f = current - prev; f < -180.0F; f += 360.0F) {
        }

        while (f >= 180.0F) {
            f -= 360.0F;
        }

        return prev + pt * f;
    }

    @Override
    protected ResourceLocation func_110775_a(EntityChakraLion entity) {
        return this.texture1;
    }
}
