/*
 * Defines a blue-flame fireball projectile, the jutsu callback that launches it, and its client
 * renderer. The shooter constructor fixes the target scale, explosion strength and damage from the
 * charged power. Each server tick grows the ball from scale 1 to that scale over 20 ticks, removes
 * it after its lifetime or in water, and can steer it toward a target. An impact damages nearby
 * entities, may apply the enflamed effect, and triggers an explosion. The renderer draws a
 * spinning textured quad that faces the camera, sized by the synced scale.
 */
package com.velralio.shinobiaddon.entity.blueflames;

import com.velralio.shinobiaddon.compat.ShinobiJutsuCallback;
import com.velralio.shinobiaddon.config.BlueFlamesConfig;
import com.velralio.shinobiaddon.handler.blueflames.BlueFlameEffects;
import com.velralio.shinobiaddon.potion.PotionEnflamed;

import java.lang.reflect.Field;

import net.minecraft.client.renderer.BufferBuilder;
import net.minecraft.client.renderer.GlStateManager;
import net.minecraft.client.renderer.OpenGlHelper;
import net.minecraft.client.renderer.Tessellator;
import net.minecraft.client.renderer.entity.Render;
import net.minecraft.client.renderer.entity.RenderManager;
import net.minecraft.client.renderer.vertex.DefaultVertexFormats;
import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLiving;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.network.datasync.DataParameter;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.SoundCategory;
import net.minecraft.util.SoundEvent;
import net.minecraft.util.math.RayTraceResult;
import net.minecraft.util.math.Vec3d;
import net.minecraft.world.World;
import net.minecraftforge.fml.relauncher.Side;
import net.minecraftforge.fml.relauncher.SideOnly;
import net.narutomod.NarutomodModVariables;
import net.narutomod.Particles;
import net.narutomod.entity.EntityScalableProjectile;
import net.narutomod.item.ItemJutsu;
import net.narutomod.procedure.ProcedureAoeCommand;
import net.narutomod.procedure.ProcedureUtils;
import org.lwjgl.opengl.GL11;

public class EntityBlueFlameFireball extends EntityScalableProjectile.Base implements ItemJutsu.IJutsu {
    /**
     * Scale the ball grows toward; it stays 1.0 for instances built with the world-only
     * constructor, since the NBT read and write below store nothing.
     */
    private float fullScale = 1.0F;
    private final int timeToFullscale = 20;
    /**
     * Strength passed to the world explosion on impact.
     */
    private int explosionSize;
    private float damage;
    private boolean guided;
    /**
     * Cached once found and never cleared, so a guided ball keeps chasing the same entity.
     */
    private Entity target;

    public EntityBlueFlameFireball(World world) {
        super(world);
        this.setOGSize(0.8F, 0.8F);
    }

    @Override
    protected void func_70088_a() {
        // Registers the parent's private MODEL_SCALE data parameter through reflection
        try {
            // The field is static, so get(null) reads it; if it is renamed or missing,
            // construction fails with a RuntimeException.
            Field modelScaleField = EntityScalableProjectile.Base.class.getDeclaredField("MODEL_SCALE");
            modelScaleField.setAccessible(true);
            @SuppressWarnings("unchecked")
            DataParameter<Float> modelScale = (DataParameter<Float>) modelScaleField.get(null);
            this.func_184212_Q().func_187214_a(modelScale, 1.0F);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("EntityBlueFlameFireball: failed to register MODEL_SCALE", e);
        }
    }

    public void func_70186_c(double x, double y, double z, float speed, float inaccuracy) {
        this.shoot(x, y, z, speed, inaccuracy, true);
    }

    public EntityBlueFlameFireball(EntityLivingBase shooter, float scale, boolean guided) {
        super(shooter);
        this.setOGSize(0.8F, 0.8F);
        this.fullScale = scale;
        // Scale is truncated, then reduced by one and floored at zero: scale 3.7 gives 2, and any
        // scale below 2 gives 0.
        this.explosionSize = Math.max((int)scale - 1, 0);
        this.damage = scale * BlueFlamesConfig.blueFlameBall_damagePerScale;
        this.guided = guided;
        Vec3d vec = shooter.func_70040_Z();
        // Spawns one look-vector length in front of the shooter, with the eye height lowered by
        // 0.2 per unit of scale so larger balls start lower.
        this.func_70107_b(shooter.field_70165_t + vec.field_72450_a, shooter.field_70163_u + shooter.func_70047_e() - 0.2D * scale + vec.field_72448_b, shooter.field_70161_v + vec.field_72449_c);
    }

    public ItemJutsu.JutsuEnum.Type getJutsuType() {
        return ItemJutsu.JutsuEnum.Type.KATON;
    }

    public boolean func_180427_aV() {
        return true;
    }

    protected void onImpact(RayTraceResult rtr) {
        // Block hits are ignored while a ball of scale 2 or more has flown fewer than 15 ticks, so
        // it keeps flying instead of detonating there.
        if (rtr.field_72313_a == RayTraceResult.Type.BLOCK && this.fullScale >= 2.0F && this.ticksInAir < 15) {
            return;
        }
        if (!this.field_70170_p.field_72995_K) {
            if (this.shootingEntity != null) {
                // Set before the self-hit check, so the shooter's entity data gets this value even
                // when the hit is skipped.
                this.shootingEntity.getEntityData().func_74780_a(NarutomodModVariables.InvulnerableTime, 20.0D);
            }
            // Hits on the shooter, or on another of these fireballs from the same shooter, neither
            // detonate nor remove the ball.
            if (rtr.field_72308_g != null && (rtr.field_72308_g.equals(this.shootingEntity) || 
                (rtr.field_72308_g instanceof EntityBlueFlameFireball && 
                ((EntityBlueFlameFireball)rtr.field_72308_g).shootingEntity == this.shootingEntity))) {
                return;
            }
            // Damage radius is 0.4 per unit of scale, so scale 5 reaches 2 blocks; the shooter is
            // excluded.
            ProcedureAoeCommand cmd = ProcedureAoeCommand.set(this, 0.0D, (double)(this.fullScale * 0.4F)).exclude(this.shootingEntity)
                .damageEntities(ItemJutsu.causeJutsuDamage(this, this.shootingEntity), this.damage);
            if (PotionEnflamed.INSTANCE != null) {
                // Integer division of the configured ticks by 20, so 100 ticks becomes 5 and
                // anything under 20 becomes 0.
                cmd.effect(PotionEnflamed.INSTANCE, BlueFlamesConfig.enflamed_durationTicks / 20, 0, true);
            }
            this.field_70170_p.func_72885_a(this.shootingEntity, this.field_70165_t, this.field_70163_u, this.field_70161_v, this.explosionSize, false, false);
            this.func_70106_y();
        }
    }

    public void renderParticles() {
        // ORs a random value from 64 to 191 into the zero second-lowest byte; a roll of 0 gives
        // 0xff0040ff.
        int color = 0xff0000ff | ((64 + this.field_70146_Z.nextInt(128)) << 8);
        // Particle count is twice the truncated scale, so scale 2.6 spawns 4.
        Particles.spawnParticle(this.field_70170_p, Particles.Types.FLAME, this.field_70165_t, this.field_70163_u + (double)(this.field_70131_O / 2.0F), this.field_70161_v,
            (int)this.fullScale * 2, 0.3D * (double)this.field_70130_N, 0.3D * (double)this.field_70131_O, 0.3D * (double)this.field_70130_N, 0.0D, 0.0D, 0.0D,
            new int[]{color, 30});
    }

    /**
     * Empty override, so ground contact triggers nothing here.
     */
    protected void checkOnGround() {
    }

    @Override
    public void func_70071_h_() {
        super.func_70071_h_();
        // Lifetime counts ticks in air and uses the guided or plain config limit; only the server
        // removes the ball.
        if (!this.field_70170_p.field_72995_K && (this.ticksInAir > (guided ? BlueFlamesConfig.blueFlameBall_guidedLifetimeTicks : BlueFlamesConfig.blueFlameBall_maxLifetimeTicks) || this.func_70090_H())) {
            this.func_70106_y();
        } else {
            if (!this.field_70170_p.field_72995_K && this.ticksAlive <= this.timeToFullscale) {
                // Linear growth from 1 toward fullScale: with fullScale 5, tick 10 gives 1 + 4 ×
                // 10 / 20 = 3, and from tick 20 on it holds 5. A fullScale below 1 shrinks the
                // ball instead.
                this.setEntityScale(1.0F + (this.fullScale - 1.0F) * (float)this.ticksAlive / (float)this.timeToFullscale);
            }
            if (this.guided && this.shootingEntity != null) {
                Vec3d vec;
                if (this.target != null) {
                    vec = this.target.func_174824_e(1.0F).func_178788_d(this.func_174791_d());
                } else {
                    // A mob shooter uses its attack target; any other shooter uses what it looks
                    // at within 50 blocks. If neither is found, the search repeats next tick.
                    this.target = this.shootingEntity instanceof EntityLiving ? 
                        ((EntityLiving)this.shootingEntity).func_70638_az() : 
                        ProcedureUtils.objectEntityLookingAt(this.shootingEntity, 50.0D, 3.0D, EntityBlueFlameFireball.class).field_72308_g;
                    // With no target the ball follows the shooter's current look direction.
                    vec = this.target != null ? this.target.func_174824_e(1.0F).func_178788_d(this.func_174791_d()) : this.shootingEntity.func_70040_Z();
                }
                // Damping the old velocity by 0.9 before re-aiming makes the turn gradual rather
                // than instant.
                this.field_70159_w *= 0.9D;
                this.field_70181_x *= 0.9D;
                this.field_70179_y *= 0.9D;
                this.shoot(vec.field_72450_a, vec.field_72448_b, vec.field_72449_c, 0.99F, 0.0F, false);
            }
            // About one tick in five plays the sound, at volume 5 for scale 10 or more and pitch
            // between 0.6 and 1.1.
            if (this.field_70146_Z.nextFloat() <= 0.2F) {
                SoundEvent sound = SoundEvent.field_187505_a.func_82594_a(new ResourceLocation("narutomod:flamethrow"));
                if (sound != null) {
                    this.field_70170_p.func_184148_a(null, this.field_70165_t, this.field_70163_u, this.field_70161_v, 
                        sound, SoundCategory.PLAYERS, this.fullScale >= 10.0F ? 5.0F : 1.0F, this.field_70146_Z.nextFloat() * 0.5F + 0.6F);
                }
            }
        }
    }

    /**
     * Nothing is read or written, so scale, damage and guidance fall back to field defaults after
     * a reload.
     */
    protected void func_70037_a(NBTTagCompound compound) {
    }

    protected void func_70014_b(NBTTagCompound compound) {
    }

    /**
     * Jutsu entry point that turns a charged power value into a fireball launch.
     */
    public static class Jutsu implements ShinobiJutsuCallback {
        @Override
        public boolean createJutsu(ItemStack stack, EntityLivingBase entity, float power) {
            // Power below 0.5 spawns nothing and returns false; otherwise it fires unguided along
            // the caster's look vector and grants caster immunity.
            if (power >= 0.5F) {
                this.createJutsu(entity, entity.func_70040_Z().field_72450_a, entity.func_70040_Z().field_72448_b, entity.func_70040_Z().field_72449_c, power, false);
                BlueFlameEffects.grantCasterImmunity(entity);
                return true;
            }
            return false;
        }

        /**
         * Unguided shortcut to the six-argument overload.
         */
        public void createJutsu(EntityLivingBase entity, double x, double y, double z, float power) {
            this.createJutsu(entity, x, y, z, power, false);
        }

        public void createJutsu(EntityLivingBase entity, double x, double y, double z, float power, boolean guided) {
            // Power becomes the fireball's full scale, so it also sets damage and explosion size.
            EntityBlueFlameFireball entityFireball = new EntityBlueFlameFireball(entity, power, guided);
            entityFireball.shoot(x, y, z, 0.99F, 0.0F, false);
            entity.field_70170_p.func_72838_d(entityFireball);
        }

        public float getBasePower() {
            return BlueFlamesConfig.blueFlameBall_basePower;
        }

        @Override
        public float getPowerupDelay() {
            return BlueFlamesConfig.blueFlameBall_powerupDelay;
        }

        @Override
        public float getMaxPower() {
            return BlueFlamesConfig.blueFlameBall_maxPower;
        }
    }

    @SideOnly(Side.CLIENT)
    public static class RenderBlueFlameFireball extends Render<EntityBlueFlameFireball> {
        private static final ResourceLocation TEXTURE = new ResourceLocation("dynamicdojutsu:textures/entity/blue_fireball.png");

        public RenderBlueFlameFireball(RenderManager renderManagerIn) {
            super(renderManagerIn);
        }

        @Override
        public void func_76986_a(EntityBlueFlameFireball entity, double x, double y, double z, float entityYaw, float partialTicks) {
            GlStateManager.func_179094_E();
            this.func_180548_c(entity);
            float scale = entity.getEntityScale();
            // The quad spans ±0.375 before scaling, so this lift of 0.375 × scale rests its lower
            // edge at the entity's position.
            GlStateManager.func_179137_b(x, y + 0.375D * (double)scale, z);
            GlStateManager.func_179091_B();
            GlStateManager.func_179152_a(scale, scale, scale);
            Tessellator tessellator = Tessellator.func_178181_a();
            BufferBuilder bufferbuilder = tessellator.func_178180_c();
            // Rotating by the view yaw and then the view pitch makes the quad face the camera;
            // pitch is negated in third-person front view (mode 2).
            GlStateManager.func_179114_b(180.0F - this.field_76990_c.field_78735_i, 0.0F, 1.0F, 0.0F);
            GlStateManager.func_179114_b((float)(this.field_76990_c.field_78733_k.field_74320_O == 2 ? -1 : 1) * -this.field_76990_c.field_78732_j, 1.0F, 0.0F, 0.0F);
            // Spins 30 degrees per tick about the facing axis, with partial ticks for smooth
            // motion.
            GlStateManager.func_179114_b(30.0F * (partialTicks + (float)entity.field_70173_aa), 0.0F, 0.0F, 1.0F);
            GlStateManager.func_179147_l();
            GlStateManager.func_179140_f();
            // Full lightmap coordinates, so the ball shows at full brightness in darkness too.
            OpenGlHelper.func_77475_a(OpenGlHelper.field_77476_b, 240.0F, 240.0F);
            GlStateManager.func_179131_c(1.0F, 1.0F, 1.0F, 1.0F);
            // A single quad with position, texture and normal, its UVs covering the whole texture.
            bufferbuilder.func_181668_a(GL11.GL_QUADS, DefaultVertexFormats.field_181710_j);
            bufferbuilder.func_181662_b(-0.375D, -0.375D, 0.0D).func_187315_a(0.0D, 1.0D).func_181663_c(0.0F, 1.0F, 0.0F).func_181675_d();
            bufferbuilder.func_181662_b(0.375D, -0.375D, 0.0D).func_187315_a(1.0D, 1.0D).func_181663_c(0.0F, 1.0F, 0.0F).func_181675_d();
            bufferbuilder.func_181662_b(0.375D, 0.375D, 0.0D).func_187315_a(1.0D, 0.0D).func_181663_c(0.0F, 1.0F, 0.0F).func_181675_d();
            bufferbuilder.func_181662_b(-0.375D, 0.375D, 0.0D).func_187315_a(0.0D, 0.0D).func_181663_c(0.0F, 1.0F, 0.0F).func_181675_d();
            tessellator.func_78381_a();
            GlStateManager.func_179131_c(1.0F, 1.0F, 1.0F, 1.0F);
            GlStateManager.func_179145_e();
            GlStateManager.func_179084_k();
            GlStateManager.func_179101_C();
            // Restores lighting, blending and the matrix pushed at the start so later renders are
            // unaffected.
            GlStateManager.func_179121_F();
            super.func_76986_a(entity, x, y, z, entityYaw, partialTicks);
        }

        @Override
        protected ResourceLocation func_110775_a(EntityBlueFlameFireball entity) {
            // Every instance uses the same texture.
            return TEXTURE;
        }
    }
}
