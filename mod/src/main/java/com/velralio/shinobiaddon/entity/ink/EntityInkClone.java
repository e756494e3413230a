/*
 * A clone built on the shared clone base. It swaps in its own AI lists, hunts hostile mobs and
 * refuses damage from its summoner. The server removes it after 1200 ticks, or once a summoner it
 * has is dead. On the client it trails dark smoke. On removal the server blinds nearby living
 * entities, spawns an ink puddle owned by the summoner and bursts smoke. A nested melee task
 * guards against dead targets and errors in the base AI, and a nested renderer draws the clone
 * darkened.
 */
package com.velralio.shinobiaddon.entity.ink;

import java.util.List;

import net.minecraft.client.renderer.GlStateManager;
import net.minecraft.client.renderer.entity.RenderManager;
import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityCreature;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.SharedMonsterAttributes;
import net.minecraft.entity.ai.EntityAIAttackMelee;
import net.minecraft.entity.ai.EntityAIHurtByTarget;
import net.minecraft.entity.ai.EntityAILookIdle;
import net.minecraft.entity.ai.EntityAINearestAttackableTarget;
import net.minecraft.entity.ai.EntityAISwimming;
import net.minecraft.entity.ai.EntityAIWander;
import net.minecraft.entity.monster.EntityMob;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.init.MobEffects;
import net.minecraft.potion.PotionEffect;
import net.minecraft.util.DamageSource;
import net.minecraft.util.EnumParticleTypes;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.math.AxisAlignedBB;
import net.minecraft.world.World;
import net.minecraft.world.WorldServer;
import net.minecraftforge.fml.relauncher.Side;
import net.minecraftforge.fml.relauncher.SideOnly;
import net.narutomod.Particles;
import net.narutomod.entity.EntityClone;

/**
 * Ink Clone — a summoned clone built on EntityClone.
 * Has ink-themed abilities and appearance.
 */
public class EntityInkClone extends EntityClone._Base {

    private static final int INK_COLOR = 0xFF060608; // deep black with blue tint
    /**
     * Compared against the entity's age rather than counted down, so the clone goes once it has
     * existed more than 1200 ticks.
     */
    private static final int MAX_LIFESPAN = 1200; // 60 seconds

    public EntityInkClone(World world) {
        super(world);
    }

    public EntityInkClone(EntityPlayer summoner) {
        super(summoner);
    }

    @Override
    protected void func_110147_ax() {
        // Only these four attributes are overridden after the base setup; any others keep whatever
        // the base assigns.
        super.func_110147_ax();
        this.func_110148_a(SharedMonsterAttributes.field_111267_a).func_111128_a(10.0);
        this.func_110148_a(SharedMonsterAttributes.field_111263_d).func_111128_a(0.28);
        this.func_110148_a(SharedMonsterAttributes.field_111264_e).func_111128_a(3.0);
        this.func_110148_a(SharedMonsterAttributes.field_111265_b).func_111128_a(24.0);
    }

    @Override
    protected void func_184651_r() {
        // Both lists are emptied first, so only the tasks added below remain in either one.
        this.field_70714_bg.field_75782_a.clear();
        this.field_70715_bh.field_75782_a.clear();

        this.field_70714_bg.func_75776_a(0, new EntityAISwimming(this));
        // Uses the guarded melee task defined below, with long memory on, so the chase continues
        // when the target drops out of sight.
        this.field_70714_bg.func_75776_a(1, new SafeAIAttackMelee(this, 1.0, true));
        this.field_70714_bg.func_75776_a(2, new EntityClone.AIFollowSummoner(this, 0.8, 5.0F));
        this.field_70714_bg.func_75776_a(3, new EntityAIWander(this, 0.6));
        this.field_70714_bg.func_75776_a(4, new EntityAILookIdle(this));

        this.field_70715_bh.func_75776_a(0, new EntityAIHurtByTarget(this, true));
        // Hurt-by targeting outranks mob targeting here; the mob search passes a chance of 10, so
        // it does not look for a new mob on every tick.
        this.field_70715_bh.func_75776_a(1, new EntityAINearestAttackableTarget(this, EntityMob.class, 10, true, false, null));
    }

    @Override
    public void func_70071_h_() {
        super.func_70071_h_();
        if (!this.field_70170_p.field_72995_K) {
            EntityLivingBase summoner = this.getSummoner();
            // A null summoner does not trigger removal; only a summoner that exists and is dead
            // does.
            if (this.field_70173_aa > MAX_LIFESPAN || (summoner != null && !summoner.func_70089_S())) {
                this.func_70106_y();
            }
        } else if (this.field_70173_aa % 4 == 0) {
            // Ink particle trail
            double ox = (this.field_70146_Z.nextDouble() - 0.5) * this.field_70130_N;
            double oy = this.field_70146_Z.nextDouble() * this.field_70131_O * 0.5;
            double oz = (this.field_70146_Z.nextDouble() - 0.5) * this.field_70130_N;
            Particles.spawnParticle(this.field_70170_p, Particles.Types.SMOKE,
                this.field_70165_t + ox, this.field_70163_u + oy, this.field_70161_v + oz,
                1, 0.0, 0.0, 0.0, 0.0, -0.025, 0.0,
                new int[]{INK_COLOR, 4, 14, 0});
        }
    }

    @Override
    public void func_70106_y() {
        // The dead-flag check makes the blinding, puddle and smoke run once even if removal is
        // requested repeatedly. Super is called last, so the flag is still clear here on the first
        // call.
        if (!this.field_70170_p.field_72995_K && !this.field_70128_L) {
            // Blind nearby entities and leave an ink puddle on death
            AxisAlignedBB area = this.func_174813_aQ().func_72314_b(3.0D, 2.0D, 3.0D);
            List<EntityLivingBase> nearby = this.field_70170_p.func_72872_a(EntityLivingBase.class, area);
            EntityLivingBase summoner = this.getSummoner();

            for (EntityLivingBase e : nearby) {
                if (e != this && !e.equals(summoner)) {
                    e.func_70690_d(new PotionEffect(
                        MobEffects.field_76440_q, 60, 0, false, true));
                }
            }

            EntityInkPuddle deathPuddle = new EntityInkPuddle(this.field_70170_p, this.field_70165_t, this.field_70163_u, this.field_70161_v);
            // The puddle carries the summoner's UUID when there is one; with no summoner it is
            // spawned without an owner.
            if (summoner != null) deathPuddle.setOwner(summoner.func_110124_au());
            this.field_70170_p.func_72838_d(deathPuddle);

            if (this.field_70170_p instanceof WorldServer) {
                WorldServer ws = (WorldServer) this.field_70170_p;
                // Twenty large smoke particles, each within 0.4 of the centre horizontally and up
                // to 1.8 above the base.
                for (int i = 0; i < 20; ++i) {
                    ws.func_175739_a(EnumParticleTypes.SMOKE_LARGE,
                        this.field_70165_t + (this.field_70146_Z.nextDouble() - 0.5) * 0.8,
                        this.field_70163_u + this.field_70146_Z.nextDouble() * 1.8,
                        this.field_70161_v + (this.field_70146_Z.nextDouble() - 0.5) * 0.8,
                        1, 0.0, 0.0, 0.0, 0.02, new int[0]);
                }
            }
        }
        super.func_70106_y();
    }

    @Override
    public boolean func_70692_ba() { return false; }

    @Override
    public boolean func_70097_a(DamageSource source, float amount) {
        // Damage whose source traces back to the summoner is refused outright, so the summoner's
        // own hits pass through the clone.
        Entity attacker = source.func_76346_g();
        if (attacker != null && attacker.equals(this.getSummoner())) return false;
        return super.func_70097_a(source, amount);
    }

    /**
     * Melee attack AI that only runs with a living target and swallows errors from the base AI.
     */
    public static class SafeAIAttackMelee extends EntityAIAttackMelee {
        /**
         * Kept as its own reference so the target can be read before the base checks run.
         */
        private final EntityCreature creature;

        public SafeAIAttackMelee(EntityCreature creature, double speedIn, boolean useLongMemory) {
            super(creature, speedIn, useLongMemory);
            this.creature = creature;
        }

        @Override
        public boolean func_75250_a() {
            EntityLivingBase target = this.creature.func_70638_az();
            if (target == null || !target.func_70089_S()) return false;
            try { return super.func_75250_a(); } catch (Exception e) { return false; }
        }

        @Override
        public boolean func_75253_b() {
            EntityLivingBase target = this.creature.func_70638_az();
            if (target == null || !target.func_70089_S()) return false;
            try { return super.func_75253_b(); } catch (Exception e) { return false; }
        }

        @Override
        public void func_75251_c() {
            try { super.func_75251_c(); } catch (Exception e) { }
            this.creature.func_70624_b(null);
        }
    }

    @SideOnly(Side.CLIENT)
    public static class RenderInkClone extends EntityClone.ClientRLM.RenderClone<EntityInkClone> {
        public RenderInkClone(RenderManager renderManager) {
            EntityClone.ClientRLM.getInstance().super(renderManager);
            this.field_76989_e = 0.3F;
        }

        @Override
        public void func_76986_a(EntityInkClone entity, double x, double y, double z, float entityYaw, float partialTicks) {
            GlStateManager.func_179094_E();
            // Tint dark blue
            GlStateManager.func_179131_c(0.05F, 0.05F, 0.08F, 1.0F);
            super.func_76986_a(entity, x, y, z, entityYaw, partialTicks);
            GlStateManager.func_179131_c(1.0F, 1.0F, 1.0F, 1.0F);
            GlStateManager.func_179121_F();
        }

        @Override
        public ResourceLocation func_110775_a(EntityInkClone entity) {
            return super.func_110775_a(entity);
        }
    }
}
