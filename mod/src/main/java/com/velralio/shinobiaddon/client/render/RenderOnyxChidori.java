/*
 * Draws no model. Each render pass, it finds the user's hand from the user's biped model, with the
 * arm forced into a raised, forward-pointing pose, and spawns smoke and a dark lightning-arc
 * particle there. When the local view entity is that user, the computed hand position is sent to
 * the server. The hand is found by rotating a down-the-arm offset by the arm angles, shifting it
 * to the shoulder, turning it by body yaw and adding the interpolated world position.
 */
package com.velralio.shinobiaddon.client.render;

import com.velralio.shinobiaddon.entity.cursemark.EntityOnyxChidori;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.ModelBiped;
import net.minecraft.client.model.ModelRenderer;
import net.minecraft.client.renderer.culling.ICamera;
import net.minecraft.client.renderer.entity.Render;
import net.minecraft.client.renderer.entity.RenderLivingBase;
import net.minecraft.client.renderer.entity.RenderManager;
import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.util.EnumHandSide;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.math.Vec3d;
import net.minecraftforge.fml.relauncher.Side;
import net.minecraftforge.fml.relauncher.SideOnly;
import net.narutomod.Particles;
import net.narutomod.entity.EntityLightningArc;
import net.narutomod.procedure.ProcedureSync;
import net.narutomod.procedure.ProcedureUtils;

@SideOnly(Side.CLIENT)
public class RenderOnyxChidori extends Render<EntityOnyxChidori> {

    /**
     * Opaque, near-black ARGB color passed to the arc particle.
     */
    private static final int ARC_COLOR = 0xFF060606;

    public RenderOnyxChidori(RenderManager renderManager) {
        super(renderManager);
        this.field_76989_e = 0.0f;
    }

    /**
     * Returning true skips frustum culling, so particles keep spawning even when this entity's own
     * box is off screen.
     */
    @Override
    public boolean func_177071_a(EntityOnyxChidori entity, ICamera camera, double camX, double camY, double camZ) {
        return true;
    }

    @Override
    public void func_76986_a(EntityOnyxChidori entity, double x, double y, double z, float entityYaw, float partialTicks) {
        EntityLivingBase user = entity.getUser();
        if (user == null) return;

        // Reads the user's own renderer so its model's arm angles can be reused. Nothing is drawn
        // unless that model is a ModelBiped.
        RenderLivingBase<?> userRenderer = (RenderLivingBase<?>) this.field_76990_c.func_78713_a(user);
        if (userRenderer == null || !(userRenderer.func_177087_b() instanceof ModelBiped)) return;

        ModelBiped model = (ModelBiped) userRenderer.func_177087_b();
        ModelRenderer rightArm = model.field_178723_h;
        ModelRenderer leftArm  = model.field_178724_i;

        // The main hand side selects both the arm whose angles are read and the sign of the
        // shoulder offset.
        EnumHandSide mainSide = user.func_184591_cq();
        Vec3d armAngles = mainSide == EnumHandSide.RIGHT
                ? new Vec3d(rightArm.field_78795_f, rightArm.field_78796_g, rightArm.field_78808_h)
                : new Vec3d(leftArm.field_78795_f, leftArm.field_78796_g, leftArm.field_78808_h);


        // Only the z angle read from the model survives this call; x and y are replaced by the
        // forced pose.
        armAngles = forceArmBowPose(armAngles, user, partialTicks);

        // The offset (0, -0.7, 0) runs down the arm from the shoulder pivot toward the hand.
        Vec3d handPos = transform3rdPerson(new Vec3d(0, -0.7, 0), armAngles, user, mainSide, partialTicks);

        float growth = entity.getGrowth();

        // The second element varies per call from 5 to 59, because nextInt(55) returns 0 to 54.
        int[] smokeArg = new int[] { 0x20060010, 5 + user.func_70681_au().nextInt(55), 5, 0xF0, -1, 0 };
        Particles.spawnParticle(entity.field_70170_p, Particles.Types.SMOKE,
                handPos.field_72450_a, handPos.field_72448_b, handPos.field_72449_c, 1, 0, 0, 0, 0, 0, 0, smokeArg);

        // Spawns the arc at the same hand point, passing the entity's growth to spawnAsParticle.
        EntityLightningArc.spawnAsParticle(entity.field_70170_p,
                handPos.field_72450_a, handPos.field_72448_b, handPos.field_72449_c,
                growth, 0, 0, 0, new int[] { ARC_COLOR, 1 });

        // Only the client viewing as the user sends the position, so every other client that sees
        // the effect stays silent.
        Entity viewer = Minecraft.func_71410_x().func_175606_aa();
        if (viewer != null && viewer.equals(user)) {
            ProcedureSync.CPacketVec3d.sendToServer(entity, handPos);
        }
    }

    /**
     * Arm rotation is applied in Z, Y, X order with negated angles. The shoulder offset is then
     * added: x = ∓0.3516 (0.0586 × 6, negative on the right), y = 1.3 minus 0.3 when sneaking, and
     * z = -0.05. Next the point turns by the negated interpolated body yaw in radians. Last, the
     * position is added, interpolated between the previous and current tick.
     */
    private Vec3d transform3rdPerson(Vec3d startVec, Vec3d angles, EntityLivingBase entity,
                                     EnumHandSide side, float pt) {
        return new ProcedureUtils.RotationMatrix()
                .rotateZ((float) -angles.field_72449_c)
                .rotateY((float) -angles.field_72448_b)
                .rotateX((float) -angles.field_72450_a)
                .transform(startVec)
                .func_72441_c(0.0586f * (side == EnumHandSide.RIGHT ? -6 : 6),
                        1.3f - (entity.func_70093_af() ? 0.3f : 0.0f),
                        -0.05000000074505806)
                .func_178785_b(-interpolateRotation(entity.field_70760_ar, entity.field_70761_aq, pt) * 0.017453292f)
                .func_72441_c(entity.field_70142_S + (entity.field_70165_t - entity.field_70142_S) * pt,
                        entity.field_70137_T + (entity.field_70163_u - entity.field_70137_T) * pt,
                        entity.field_70136_U + (entity.field_70161_v - entity.field_70136_U) * pt);
    }

    /**
     * Pitch and the head-minus-body yaw are in degrees and become radians. For example, looking
     * level with head aligned gives x = -π/2 (arm straight forward) and y = -0.1.
     */
    private Vec3d forceArmBowPose(Vec3d ogVec, EntityLivingBase owner, float pt) {
        float bodyYaw = interpolateRotation(owner.field_70760_ar,
                owner.field_70761_aq, pt);
        float headYaw = interpolateRotation(owner.field_70758_at,
                owner.field_70759_as, pt);
        float yawDiff = (headYaw - bodyYaw) * 0.017453292f;
        float pitchRad = (owner.field_70127_C
                + (owner.field_70125_A - owner.field_70127_C) * pt) * 0.017453292f;
        return new Vec3d(-1.5707964f + pitchRad, -0.1f + yawDiff, ogVec.field_72449_c);
    }

    /**
     * Wrapping the difference keeps interpolation on the short way round. For example, prev 350
     * and curr 10 give a wrapped difference of 20, and at pt 0.5 the result is 360, not 180.
     */
    private float interpolateRotation(float prev, float curr, float pt) {
        return prev + ProcedureUtils.Vec2f.wrapDegrees(curr - prev) * pt;
    }

    /**
     * No texture is needed because this renderer binds and draws no model.
     */
    @Override
    protected ResourceLocation func_110775_a(EntityOnyxChidori entity) {
        return null;
    }
}
