package com.velralio.shinobiaddon.entity.acid;

import com.velralio.shinobiaddon.potion.PotionCorrosive;

import net.minecraft.client.renderer.GlStateManager;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.SharedMonsterAttributes;
import net.minecraft.entity.ai.EntityAIHurtByTarget;
import net.minecraft.entity.ai.EntityAINearestAttackableTarget;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.util.DamageSource;
import net.minecraft.util.EnumParticleTypes;
import net.minecraft.world.World;
import net.minecraft.world.WorldServer;
import net.minecraftforge.fml.relauncher.Side;
import net.minecraftforge.fml.relauncher.SideOnly;
import net.narutomod.Particles;
import net.narutomod.entity.EntityClone;

/**
 * Acid body-clone summoned by a player. It is rendered with a toxic green
 * tint, attacks nearby living entities other than its summoner and other acid
 * clones, bursts into a corrosive area effect when it dies or lands a hit, and
 * despawns after {@value #MAX_LIFESPAN} ticks.
 *
 * <p>Targeting is implemented with two vanilla task-entries:
 * <ol>
 *   <li>{@link EntityAIHurtByTarget} — retaliate when attacked.</li>
 *   <li>{@link EntityAINearestAttackableTarget} — go after the nearest
 *       living entity that isn't the summoner and isn't an acid clone.</li>
 * </ol>
 *
 * <p>Rendering: uses {@link EntityClone.ClientRLM} so the clone's model and
 * skin are reused. A green colour tint is applied via
 * {@code GlStateManager.color} and a client-side particle-spawn in
 * {@code func_70071_h_} adds the acid smoke trail.
 */
public class EntityAcidClone extends EntityClone._Base {

    /**
     * Measured in ticks; the clone is removed once its age exceeds this, on tick 201.
     */
    private static final int MAX_LIFESPAN  = 200; // 10 s
    private static final int ACID_COLOR    = -11469051;

    public EntityAcidClone(World world) {
        super(world);
    }

    public EntityAcidClone(EntityPlayer summoner) {
        super(summoner);
    }

    // ── Attributes ────────────────────────────────────────────────────────────

    @Override
    protected void func_110147_ax() {
        super.func_110147_ax();
        // Four health points.
        func_110148_a(SharedMonsterAttributes.field_111267_a).func_111128_a(4.0);  // low HP
        func_110148_a(SharedMonsterAttributes.field_111263_d).func_111128_a(0.42); // movement speed
        func_110148_a(SharedMonsterAttributes.field_111264_e).func_111128_a(2.0);  // moderate melee damage
        // Follow range also bounds how far the nearest-target search looks.
        func_110148_a(SharedMonsterAttributes.field_111265_b).func_111128_a(32.0); // wide follow range
    }

    // ── AI ────────────────────────────────────────────────────────────────────

    @Override
    protected void func_184651_r() {
        // Drop the parent's tasks and targets
        this.field_70714_bg.field_75782_a.clear();
        // Both lists are emptied so none of the parent's tasks compete with the ones added below.
        // The nearest-target entry uses chance 0, so it searches every tick. Its predicate reads
        // the summoner on each check, so with no summoner only acid clones are excluded.
        this.field_70715_bh.field_75782_a.clear();

        this.field_70714_bg.func_75776_a(0, new net.minecraft.entity.ai.EntityAISwimming(this));
        // Speed multiplier 2.5; true keeps chasing the target while it is out of sight.
        this.field_70714_bg.func_75776_a(1, new SafeAIAttackMelee(this, 2.5D, true));
        // Retaliate when damaged
        this.field_70715_bh.func_75776_a(0, new EntityAIHurtByTarget(this, false));
        // Auto-aggro on the nearest living entity, excluding sibling acid clones
        // and the summoner.
        this.field_70715_bh.func_75776_a(1, new EntityAINearestAttackableTarget(this, EntityLivingBase.class, 0, true,
                false, e -> !(e instanceof EntityAcidClone) && e != this.getSummoner()));
    }

    // ── Tick ──────────────────────────────────────────────────────────────────

    @Override
    public void func_70071_h_() {
        super.func_70071_h_();
        if (!this.field_70170_p.field_72995_K) {
            // Despawn on lifespan expiry, or when a known summoner is no longer alive.
            EntityLivingBase summoner = this.getSummoner();
            // A null summoner never triggers this, so the lifespan alone removes the clone then.
            boolean summonerDead = summoner != null && !summoner.func_70089_S();
            // Both paths go through the removal override, so expiry and summoner death also
            // trigger the acid burst.
            if ((this.field_70173_aa > MAX_LIFESPAN || summonerDead) && !this.field_70128_L) {
                this.func_70106_y();
            }
        } else if (this.field_70173_aa % 3 == 0) {
            // Constant toxic smoke drip
            double ox = (this.field_70146_Z.nextDouble() - 0.5) * this.field_70130_N;
            // Smoke within the clone's width and the lower 60% of its height, every third client
            // tick.
            double oy = this.field_70146_Z.nextDouble() * this.field_70131_O * 0.6;
            double oz = (this.field_70146_Z.nextDouble() - 0.5) * this.field_70130_N;
            Particles.spawnParticle(this.field_70170_p, Particles.Types.SMOKE,
                    this.field_70165_t + ox, this.field_70163_u + oy, this.field_70161_v + oz,
                    1, 0.0, 0.0, 0.0, 0.0, 0.02, 0.0,
                    new int[]{ ACID_COLOR, 5, 12, 0 });
        }
    }

    // ── Death explosion ────────────────────────────────────────────────────────

    @Override
    public boolean func_70652_k(net.minecraft.entity.Entity target) {
        // Melee suicide — detonate on hit
        if (!this.field_70128_L) this.func_70106_y();
        // Removal runs first, so the burst lands before the parent's melee damage and the clone is
        // already dead when it strikes.
        return super.func_70652_k(target);
    }

    @Override
    public void func_70106_y() {
        // The isDead check means repeat removal calls burst only once, and client-side removal
        // never bursts.
        if (!this.field_70170_p.field_72995_K && !this.field_70128_L) {
            this.explodeAcid();
        }
        super.func_70106_y();
    }

    private void explodeAcid() {
        EntityLivingBase summoner = this.getSummoner();
        // Null when there is no summoner; puddles and splatters then get no owner.
        java.util.UUID ownerUUID = summoner != null ? summoner.func_110124_au() : null;

        // Corrosive AoE (2-block radius)
        java.util.List<EntityLivingBase> nearby = this.field_70170_p.func_72872_a(EntityLivingBase.class,
                this.func_174813_aQ().func_72314_b(2.0, 1.5, 2.0));
        for (EntityLivingBase e : nearby) {
            // Only self and the summoner are spared; other acid clones get the effect too.
            if (e == this || e.equals(summoner)) continue;
            net.minecraft.potion.PotionEffect existing = e.func_70660_b(PotionCorrosive.INSTANCE);
            // A fresh target gets amplifier 1, and an existing amplifier 3 becomes 5, capped at 9.
            // Duration is always 120 ticks.
            int amp = existing != null ? Math.min(existing.func_76458_c() + 2, 9) : 1;
            e.func_70690_d(new net.minecraft.potion.PotionEffect(PotionCorrosive.INSTANCE, 120, amp, false, true));
        }

        // 6 acid puddles radiating on death
        for (int i = 0; i < 6; i++) {
            // Six 60° slices with ±0.2 rad jitter, placed 0.5–2.0 blocks out.
            double angle = Math.PI * 2 * i / 6.0 + (this.field_70146_Z.nextDouble() - 0.5) * 0.4;
            double dist  = 0.5 + this.field_70146_Z.nextDouble() * 1.5;
            double px = this.field_70165_t + Math.cos(angle) * dist;
            double pz = this.field_70161_v + Math.sin(angle) * dist;
            double py = this.field_70163_u;
            // Same ground search as the acid ball, but over four blocks instead of five.
            for (int dy = 0; dy >= -3; dy--) {
                net.minecraft.util.math.BlockPos bp = new net.minecraft.util.math.BlockPos(px, py + dy, pz);
                if (!this.field_70170_p.func_175623_d(bp)) { py = py + dy + 1.0; break; }
            }
            EntityAcidPuddle puddle = new EntityAcidPuddle(this.field_70170_p, px, py, pz, true);
            if (ownerUUID != null) puddle.setOwner(ownerUUID);
            this.field_70170_p.func_72838_d(puddle);
        }

        // 4 splatters upward on death
        for (int i = 0; i < 4; i++) {
            double angle = this.field_70146_Z.nextDouble() * 2 * Math.PI;
            EntityAcidSplatter splatter = new EntityAcidSplatter(this.field_70170_p,
                    this.field_70165_t, this.field_70163_u + 0.5, this.field_70161_v,
                    Math.cos(angle) * 0.3, 0.4 + this.field_70146_Z.nextDouble() * 0.3,
                    Math.sin(angle) * 0.3);
            if (ownerUUID != null) splatter.setOwner(ownerUUID);
            this.field_70170_p.func_72838_d(splatter);
        }

        if (this.field_70170_p instanceof WorldServer) {
            WorldServer ws = (WorldServer) this.field_70170_p;
            for (int i = 0; i < 16; i++) {
                ws.func_175739_a(EnumParticleTypes.SMOKE_LARGE,
                        this.field_70165_t + (this.field_70146_Z.nextDouble() - 0.5) * 0.6,
                        this.field_70163_u + this.field_70146_Z.nextDouble() * 1.8,
                        this.field_70161_v + (this.field_70146_Z.nextDouble() - 0.5) * 0.6,
                        1, 0.0, 0.0, 0.0, 0.02);
            }
        }
    }

    // ── Immunity: can't be hurt by its own summoner ────────────────────────────

    @Override
    public boolean func_70097_a(DamageSource source, float amount) {
        net.minecraft.entity.Entity attacker = source.func_76346_g();
        // Uses the true source, so the summoner's projectiles are rejected too. Returning before
        // the parent call also keeps the summoner from becoming a revenge target.
        if (attacker != null && attacker.equals(this.getSummoner())) return false;
        return super.func_70097_a(source, amount);
    }

    // ── Summon lifecycle ──────────────────────────────────────────────────────

    protected boolean shouldDespawn() {
        // Despawn is handled by the lifespan check in the tick.
        return false;
    }

    // ── Renderer ──────────────────────────────────────────────────────────────

    /**
     * Renders the clone with a toxic green tint. We reuse
     * {@link EntityClone.ClientRLM.RenderClone} so no custom texture ships
     * with the mod.
     */
    @SideOnly(Side.CLIENT)
    public static class RenderAcidClone extends EntityClone.ClientRLM.RenderClone<EntityAcidClone> {
        public RenderAcidClone(net.minecraft.client.renderer.entity.RenderManager renderManager) {
            // RenderClone is an inner class of ClientRLM, so its constructor needs an enclosing
            // instance.
            EntityClone.ClientRLM.getInstance().super(renderManager);
            // Shadow radius.
            this.field_76989_e = 0.3F;
        }

        /**
         * Tint the render pass green before delegating to the parent renderer.
         */
        @Override
        public void doRender(EntityAcidClone entity, double x, double y, double z,
                             float entityYaw, float partialTicks) {
            GlStateManager.func_179094_E();
            GlStateManager.func_179131_c(0.10F, 0.90F, 0.02F, 0.85F);
            super.doRender(entity, x, y, z, entityYaw, partialTicks);
            // Colour is GL state, not part of the matrix stack, so the pop alone would leave the
            // tint on later renders.
            GlStateManager.func_179131_c(1.0F, 1.0F, 1.0F, 1.0F); // reset
            GlStateManager.func_179121_F();
        }

        /**
         * Uses the parent renderer's clone texture.
         */
        @Override
        public net.minecraft.util.ResourceLocation getEntityTexture(EntityAcidClone entity) {
            return super.getEntityTexture(entity);
        }
    }

    // ── Melee AI that tolerates failures of the parent task ────────────────────

    /**
     * Drop-in wrapper for {@code EntityAIAttackMelee} that only runs while the
     * creature has a live attack target, and treats any exception thrown by the
     * parent task as a failed check instead of letting it escape the AI tick.
     */
    public static class SafeAIAttackMelee extends net.minecraft.entity.ai.EntityAIAttackMelee {
        private final net.minecraft.entity.EntityCreature creature;
        public SafeAIAttackMelee(net.minecraft.entity.EntityCreature creature, double speed,
                                 boolean longMemory) {
            super(creature, speed, longMemory);
            this.creature = creature;
        }

        @Override
        public boolean func_75250_a() {
            // No live target -> don't start the task.
            net.minecraft.entity.EntityLivingBase target = this.creature.func_70638_az();
            // Checked before the parent so a dead or missing target never starts the task.
            if (target == null || !target.func_70089_S()) return false;
            try {
                return super.func_75250_a();
            } catch (Exception ex) {
                // Only Exceptions are swallowed; Errors still propagate.
                return false;
            }
        }
        @Override
        public boolean func_75253_b() {
            net.minecraft.entity.EntityLivingBase target = this.creature.func_70638_az();
            if (target == null || !target.func_70089_S()) return false;
            try {
                return super.func_75253_b();
            } catch (Exception ex) {
                return false;
            }
        }
        @Override
        public void func_75251_c() {
            // A failing parent reset must not skip the target clear below.
            try { super.func_75251_c(); } catch (Exception ex) { /* swallow */ }
            // Also clear our own attack target so the HurtBy / NearestAttackable
            // tasks pick a fresh one on the next tick.
            this.creature.func_70624_b(null);
        }
    }

}
