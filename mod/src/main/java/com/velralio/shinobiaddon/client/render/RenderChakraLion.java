/*
 * Draws a chakra lion effect anchored on its user rather than on the lion entity's own position.
 * For each arm side it draws two passes under the user's body yaw: a translucent flame texture
 * scrolled upward over time, then a slightly larger blue-tinted lion-texture shell. Before
 * drawing, it writes world-space arm points into the entity's clientVecRight and clientVecLeft
 * fields through transform3rdPerson. Culling always passes, and drawing proceeds only when the
 * user's renderer model is a ModelBiped.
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
import org.lwjgl.opengl.GL11;

@SideOnly(Side.CLIENT)
public class  RenderChakraLion extends Render<EntityChakraLion> {

    private final ResourceLocation lionTexture = new ResourceLocation("dynamicdojutsu", "textures/entity/whitelion.png");
    private final ResourceLocation flameTexture = new ResourceLocation("narutomod", "textures/twotailsflames.png");
    private final ModelChakraLion lionModel = new ModelChakraLion();


    public RenderChakraLion(RenderManager renderManager) {
        super(renderManager);
    }

    @Override
    public boolean func_177071_a(EntityChakraLion livingEntity, ICamera camera, double camX, double camY, double camZ) {
        // Never culled, since the drawing sits at the user and not inside the lion entity's own
        // bounding box.
        return true;
    }

    @Override
    public void func_76986_a(EntityChakraLion entity, double x, double y, double z, float entityYaw, float pt) {
        EntityLivingBase user = entity.getUser();
        // Without a user nothing is drawn and the clientVec fields are left unchanged.
        if (user == null) {
            return;
        }

        // The user's renderer is taken as a RenderLivingBase; only a ModelBiped model lets the arm
        // data below be read.
        RenderLivingBase userRenderer = (RenderLivingBase) field_76990_c.func_78713_a(user);
        if (!(userRenderer.func_177087_b() instanceof ModelBiped)) {
            return;
        }

        ModelBiped userModel = (ModelBiped) userRenderer.func_177087_b();
        // The start offset becomes (−0.0586, −0.586, 0) after ×0.9375, and 0.05859375 is
        // 0.9375/16, converting model units to blocks at that size.
        entity.clientVecRight = transform3rdPerson(new Vec3d(-0.0625d, -0.625d, 0d).func_186678_a(0.9375d),
                userModel.field_178723_h, user, 0.05859375f, pt);
        entity.clientVecLeft = transform3rdPerson(new Vec3d(0.0625d, -0.625d, 0d).func_186678_a(0.9375d),
                userModel.field_178724_i, user, 0.05859375f, pt);

        // Passing ticks to model in order to use elsewhere
        float ticks = pt + entity.field_70173_aa;
        // Fades in over the entity's first 20 ticks, e.g. ticks 10 gives alpha 0.5, capped at 1.
        float alpha = Math.min(ticks / 20f, 1f);
        float userTicks = user.field_70173_aa + pt;
        float bodyYaw = interpolateRotation(user.field_70760_ar, user.field_70761_aq, pt);

        double entityInterpX = entity.field_70142_S + (entity.field_70165_t - entity.field_70142_S) * pt;
        double entityInterpY = entity.field_70137_T + (entity.field_70163_u - entity.field_70137_T) * pt;
        double entityInterpZ = entity.field_70136_U + (entity.field_70161_v - entity.field_70136_U) * pt;

        double userInterpX = user.field_70142_S + (user.field_70165_t - user.field_70142_S) * pt;
        double userInterpY = user.field_70137_T + (user.field_70163_u - user.field_70137_T) * pt;
        double userInterpZ = user.field_70136_U + (user.field_70161_v - user.field_70136_U) * pt;

        // Shifting by user minus entity position moves the origin onto the user, e.g. a user 2
        // blocks east of the lion adds 2 to x.
        x += userInterpX - entityInterpX;
        y += userInterpY - entityInterpY;
        z += userInterpZ - entityInterpZ;

        if (user.func_70093_af()) {
            // The same check lowers the draw by 0.125 here and lowers the arm points by 0.2 in
            // transform3rdPerson.
            y -= 0.125;
        }

        GlStateManager.func_179094_E();

        GlStateManager.func_179137_b(x, y, z);
        // 180 − body yaw turns the effect to face the way the user's body faces.
        GlStateManager.func_179114_b(180.0F - bodyYaw, 0.0F, 1.0F, 0.0F);

        // This value is handed to the arm call and to the last argument of both lion model draws.
        float swing = userRenderer.func_188322_c(user, pt);

        for (EnumHandSide side : EnumHandSide.values()) {
            // The texture is rebound each pass because the second draw of the previous pass
            // switched to lionTexture.
            this.func_110776_a(flameTexture);

            GlStateManager.func_179094_E();

            // Called with this side inside the pass's own matrix push, before the side-mirrored
            // offsets below.
            userModel.func_187073_a(swing, side);
            boolean leftHand = (side == EnumHandSide.LEFT);

            // The x offset is mirrored per side: +0.0625 for left, −0.0625 for right.
            GlStateManager.func_179109_b(leftHand ? 0.0625f : -0.0625f, 0.625f, 0.0f);

            GlStateManager.func_179114_b(45.0f, 1.0f, 0.0f, 0.0f);
            GlStateManager.func_179152_a(0.6f, 0.6f, 0.6f);

            // The userTicks * 0.01 offset is applied under the GL_TEXTURE mode and cleared under it again after
            // the first draw, so the second draw and later frames do not inherit the offset.
            GlStateManager.func_179128_n(GL11.GL_TEXTURE);
            GlStateManager.func_179096_D();
            GlStateManager.func_179109_b(0.0F, userTicks * 0.01F, 0.0F);
            GlStateManager.func_179128_n(GL11.GL_MODELVIEW);

            GlStateManager.func_179147_l();
            GlStateManager.func_179129_p();

            if (ticks < 20.0f) {
                GlStateManager.func_179092_a(GL11.GL_GREATER, 0.001F);
            }

            GlStateManager.func_179140_f();
            GlStateManager.func_179131_c(1.0F, 1.0F, 1.0F, 0.4F * alpha);
            GlStateManager.func_187401_a(GlStateManager.SourceFactor.SRC_ALPHA,
                    GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA);
            // Lightmap coordinates of 240, 240 give full brightness regardless of the surrounding
            // light.
            OpenGlHelper.func_77475_a(OpenGlHelper.field_77476_b, 240.0F,
                    240.0F);

            // The flame pass feeds userTicks as the animation value, while the shell pass below
            // feeds the lion's own ticks.
            lionModel.func_78088_a(entity, 0.0F, 0.0F, userTicks, 0.0F, 0.0F, swing);

            GlStateManager.func_179128_n(GL11.GL_TEXTURE);
            GlStateManager.func_179096_D();
            GlStateManager.func_179128_n(GL11.GL_MODELVIEW);

            this.func_110776_a(lionTexture);

            // The 1.01 scale puts the tinted lionTexture shell just outside the first draw, so the
            // two surfaces do not fight for depth.
            GlStateManager.func_179152_a(1.01F, 1.01F, 1.01F);
            // Tint is pure blue-cyan at 45% of the fade-in alpha.
            GlStateManager.func_179131_c(0.00F, 0.5f, 1f, 0.45F * alpha);

            lionModel.func_78088_a(entity, 0.0F, 0.0F, ticks, 0.0F, 0.0F, swing);

            GlStateManager.func_179131_c(1.0F, 1.0F, 1.0F, 1.0F);

            // Lighting, alpha test, culling and blending are restored inside the loop, so the
            // second side starts from the same state as the first.
            GlStateManager.func_179145_e();
            GlStateManager.func_179092_a(GL11.GL_GREATER, 0.1F);
            GlStateManager.func_179089_o();
            GlStateManager.func_179084_k();

            GlStateManager.func_179121_F();
        }

        GlStateManager.func_179121_F();
    }

    /**
     * Applies the arm part's rotations in reverse (Z, then Y, then X), adds its pivot converted to
     * blocks, and turns the result by the interpolated body yaw. It then adds the interpolated
     * world position. 24 − pivotY flips the model's downward Y into upward world height measured
     * from the feet.
     */
    private Vec3d transform3rdPerson(Vec3d startvec, ModelRenderer armpart, EntityLivingBase entity, float scale, float pt) {
        Vec3d v = rotateZ(startvec, -armpart.field_78808_h);
        v = rotateY(v, -armpart.field_78796_g);
        v = rotateX(v, -armpart.field_78795_f);
        v = v.func_72441_c(scale * armpart.field_78800_c, (24f - armpart.field_78797_d) * scale - (entity.func_70093_af() ? 0.2F : 0f), scale * armpart.field_78798_e);
        // 0.017453292 is π/180, converting degrees to radians; the sign is negated to match the
        // world's yaw direction.
        float yawRadians = -interpolateRotation(entity.field_70760_ar, entity.field_70761_aq, pt) * 0.017453292F;
        v = v.func_178785_b(yawRadians);
        return v.func_72441_c(entity.field_70142_S + (entity.field_70165_t - entity.field_70142_S) * pt, entity.field_70137_T + (entity.field_70163_u - entity.field_70137_T) * pt, entity.field_70136_U + (entity.field_70161_v - entity.field_70136_U) * pt);
    }

    /**
     * A zero angle returns the same instance; otherwise this is a standard rotation about Z in the
     * XY plane.
     */
    private static Vec3d rotateZ(Vec3d v, float angle) {
        if (angle == 0f) return v;
        double cos = Math.cos(angle);
        double sin = Math.sin(angle);
        return new Vec3d(v.field_72450_a * cos - v.field_72448_b * sin, v.field_72450_a * sin + v.field_72448_b * cos, v.field_72449_c);
    }

    private static Vec3d rotateY(Vec3d v, float angle) {
        if (angle == 0f) return v;
        double cos = Math.cos(angle);
        double sin = Math.sin(angle);
        return new Vec3d(v.field_72450_a * cos + v.field_72449_c * sin, v.field_72448_b, -v.field_72450_a * sin + v.field_72449_c * cos);
    }    private static Vec3d rotateX(Vec3d v, float angle) {
        if (angle == 0f) return v;
        double cos = Math.cos(angle);
        double sin = Math.sin(angle);
        return new Vec3d(v.field_72450_a, v.field_72448_b * cos - v.field_72449_c * sin, v.field_72448_b * sin + v.field_72449_c * cos);
    }
    /**
     * Wraps the yaw change into [−180, 180) so turns take the short way, e.g. prev 350 and yaw 10
     * give delta 20, and pt 0.5 gives 360.
     */
    private static float interpolateRotation(float prevYaw, float yaw, float pt) {
        float delta;
        for (delta = yaw - prevYaw; delta < -180f; delta += 360f) {}
        for (; delta >= 180f; delta -= 360f) {}
        return prevYaw + pt * delta;
    }




    /**
     * Only lionTexture is reported, although the render binds the flame texture as well.
     */
    @Override
    protected ResourceLocation func_110775_a(EntityChakraLion entity) {
        return lionTexture;
    }
}
