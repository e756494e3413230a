/*
 * Defines a short-lived summoned clone whose every path to removal runs through func_70106_y. The
 * override calls explodeAcid exactly once, when field_72995_K is false and field_70128_L is not
 * yet set, and only then makes the base call. A melee hit through func_70652_k and the lifespan or
 * summoner checks in func_70071_h_ all end there. So each ending produces the same burst:
 * Corrosive on nearby living entities, six puddles, four splatters and smoke. Targeting skips
 * other acid clones and the summoner, and the nested renderer tints the model green.
 * SafeAIAttackMelee turns a missing or dead target, or an exception from the base melee task, into
 * a stopped task.
 */
package com.velralio.shinobiaddon.entity.acid;

import com.velralio.shinobiaddon.potion.PotionCorrosive;

import java.util.List;

import net.minecraft.client.renderer.GlStateManager;
import net.minecraft.client.renderer.entity.RenderManager;
import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.SharedMonsterAttributes;
import net.minecraft.entity.ai.EntityAIHurtByTarget;
import net.minecraft.entity.ai.EntityAINearestAttackableTarget;
import net.minecraft.entity.ai.EntityAISwimming;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.potion.PotionEffect;
import net.minecraft.util.DamageSource;
import net.minecraft.util.EnumParticleTypes;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;
import net.minecraft.world.WorldServer;
import net.minecraftforge.fml.relauncher.Side;
import net.minecraftforge.fml.relauncher.SideOnly;
import net.narutomod.Particles;
import net.narutomod.entity.EntityClone;

/**
 * Short-lived acid clone.
 * When it attacks or dies, it bursts into acid puddles and splatters,
 * applying Corrosive to nearby living entities.
 */
public class EntityAcidClone extends EntityClone._Base {

    /**
     * ARGB tint passed as the first entry of the particle data array in func_70071_h_.
     */
    private static final int ACID_COLOR = 0xFF50FF05;
    /**
     * Compared to field_70173_aa with a strict greater-than, so removal happens on tick 201, not
     * tick 200.
     */
    private static final int MAX_LIFESPAN = 200;

    public EntityAcidClone(World world) { super(world); }

    public EntityAcidClone(EntityPlayer summoner) { super(summoner); }

    @Override
    protected void func_110147_ax() {
        super.func_110147_ax();
        this.func_110148_a(SharedMonsterAttributes.field_111267_a).func_111128_a(4.0D); // health
        this.func_110148_a(SharedMonsterAttributes.field_111263_d).func_111128_a(0.42D);
        this.func_110148_a(SharedMonsterAttributes.field_111264_e).func_111128_a(2.0D);
        this.func_110148_a(SharedMonsterAttributes.field_111265_b).func_111128_a(32.0D);
    }

    @Override
    protected void func_184651_r() {
        // Both task lists are cleared first, so only the four tasks added below run, whatever the
        // base class registered.
        this.field_70714_bg.field_75782_a.clear();
        this.field_70715_bh.field_75782_a.clear();
        this.field_70714_bg.func_75776_a(0, new EntityAISwimming(this));
        this.field_70714_bg.func_75776_a(1, new SafeAIAttackMelee(this, 2.5D, true));
        this.field_70715_bh.func_75776_a(0, new EntityAIHurtByTarget(this, false, new Class[0]));
        // The predicate drops every acid clone and the summoner; if getSummoner returns null, the
        // second test is true for any candidate, and only acid clones are excluded.
        this.field_70715_bh.func_75776_a(1,
                new EntityAINearestAttackableTarget(this, EntityLivingBase.class, 0, true, false,
                        e -> !(e instanceof EntityAcidClone) && e != this.getSummoner()));
    }

    @Override
    public void func_70071_h_() {
        super.func_70071_h_();
        if (!this.field_70170_p.field_72995_K) {
            EntityLivingBase summoner = this.getSummoner();
            // A null summoner does not trigger removal, only one that exists and fails
            // func_70089_S. The field_70128_L guard stops func_70106_y, and so the burst, from
            // being called again on later ticks.
            if ((this.field_70173_aa > MAX_LIFESPAN || (summoner != null && !summoner.func_70089_S())) && !this.field_70128_L)
                this.func_70106_y();
        } else {
            // Every third tick spawns one smoke particle inside the body. For example, with width
            // 0.6, ox falls in [-0.3, 0.3), and oy stays in the lower 60% of the height.
            if (this.field_70173_aa % 3 == 0) {
                double ox = (this.field_70146_Z.nextDouble() - 0.5D) * this.field_70130_N;
                double oy = this.field_70146_Z.nextDouble() * this.field_70131_O * 0.6D;
                double oz = (this.field_70146_Z.nextDouble() - 0.5D) * this.field_70130_N;
                Particles.spawnParticle(this.field_70170_p, Particles.Types.SMOKE,
                        this.field_70165_t + ox, this.field_70163_u + oy, this.field_70161_v + oz,
                        1, 0, 0, 0, 0.0D, 0.02D, 0.0D,
                        new int[]{ACID_COLOR, 5, 12, 0});
            }
        }
    }

    @Override
    public boolean func_70652_k(Entity target) {
        // The clone is spent on its first attack, and the burst fires before the base attack
        // logic, so a target in range gets Corrosive before the hit lands.
        if (!this.field_70128_L)
            this.func_70106_y();
        return super.func_70652_k(target);
    }

    @Override
    public void func_70106_y() {
        // Keeps explodeAcid to a single run and to the side where field_72995_K is false; the base
        // call still happens in every case.
        if (!this.field_70170_p.field_72995_K && !this.field_70128_L)
            this.explodeAcid();
        super.func_70106_y();
    }

    private void explodeAcid() {
        EntityLivingBase summoner = this.getSummoner();
        java.util.UUID ownerUUID = summoner != null ? summoner.func_110124_au() : null;

        List<EntityLivingBase> nearby = this.field_70170_p.func_72872_a(EntityLivingBase.class,
                this.func_174813_aQ().func_72314_b(2.0D, 1.5D, 2.0D));
        for (EntityLivingBase e : nearby) {
            // The clone and its summoner are skipped; with a null summoner, equals(null) is false
            // and nobody else is skipped.
            if (e == this || e.equals(summoner)) continue;
            PotionEffect existing = e.func_70660_b(PotionCorrosive.INSTANCE);
            // A fresh target gets amplifier 1; an existing Corrosive rises by 2, capped at 9. For
            // example, 3 becomes 5 and 8 becomes 9. The duration is reset to 120 ticks each time.
            int amp = existing != null ? Math.min(existing.func_76458_c() + 2, 9) : 1;
            e.func_70690_d(new PotionEffect(PotionCorrosive.INSTANCE, 120, amp, false, true));
        }

        for (int i = 0; i < 6; i++) {
            // The six puddles sit about 60 degrees apart, with up to ±0.2 rad of jitter, at a
            // distance between 0.5 and 2.0 blocks.
            double angle = (Math.PI * 2.0D) * i / 6.0D + (this.field_70146_Z.nextDouble() - 0.5D) * 0.4D;
            double dist = 0.5D + this.field_70146_Z.nextDouble() * 1.5D;
            double px = this.field_70165_t + Math.cos(angle) * dist;
            double pz = this.field_70161_v + Math.sin(angle) * dist;
            double py = this.field_70163_u;
            // Probes dy = 0 down to -3 and places the puddle one block above the first position
            // where func_175623_d is false. For example, at y = 64.0 with a hit at dy = -1, py
            // becomes 64.0; with no hit, py stays at the clone's height.
            for (int dy = 0; dy >= -3; dy--) {
                if (!this.field_70170_p.func_175623_d(new BlockPos(px, py + dy, pz))) { py = py + dy + 1.0D; break; }
            }
            EntityAcidPuddle puddle = new EntityAcidPuddle(this.field_70170_p, px, py, pz, true);
            // Puddles and splatters carry the summoner's UUID; with no summoner, they are spawned
            // without an owner.
            if (ownerUUID != null) puddle.setOwner(ownerUUID);
            this.field_70170_p.func_72838_d(puddle);
        }

        for (int i = 0; i < 4; i++) {
            // Each splatter gets a random heading with 0.3 horizontal speed and 0.4 to 0.7 upward
            // speed, launched 0.5 above the clone's feet.
            double angle = this.field_70146_Z.nextDouble() * 2.0D * Math.PI;
            EntityAcidSplatter splatter = new EntityAcidSplatter(this.field_70170_p,
                    this.field_70165_t, this.field_70163_u + 0.5D, this.field_70161_v,
                    Math.cos(angle) * 0.3D,
                    0.4D + this.field_70146_Z.nextDouble() * 0.3D,
                    Math.sin(angle) * 0.3D);
            if (ownerUUID != null) splatter.setOwner(ownerUUID);
            this.field_70170_p.func_72838_d(splatter);
        }

        // func_175739_a exists only on WorldServer, hence the cast. It emits 16 large smoke
        // particles within a 0.6-wide, 1.8-high box.
        if (this.field_70170_p instanceof WorldServer) {
            WorldServer ws = (WorldServer) this.field_70170_p;
            for (int i = 0; i < 16; i++) {
                ws.func_175739_a(EnumParticleTypes.SMOKE_LARGE,
                        this.field_70165_t + (this.field_70146_Z.nextDouble() - 0.5D) * 0.6D,
                        this.field_70163_u + this.field_70146_Z.nextDouble() * 1.8D,
                        this.field_70161_v + (this.field_70146_Z.nextDouble() - 0.5D) * 0.6D,
                        1, 0.0D, 0.0D, 0.0D, 0.02D, new int[0]);
            }
        }
    }

    @Override
    public boolean func_70097_a(DamageSource source, float amount) {
        Entity attacker = source.func_76346_g();
        // Damage whose source entity equals the summoner returns false without reaching super.
        if (attacker != null && attacker.equals(this.getSummoner())) return false;
        return super.func_70097_a(source, amount);
    }

    @Override
    public boolean func_70692_ba() { return false; }

    /**
     * Acid-tinted clone renderer.
     */
    @SideOnly(Side.CLIENT)
    public static class RenderAcidClone extends net.narutomod.entity.EntityClone.ClientRLM.RenderClone<EntityAcidClone> {
        public RenderAcidClone(RenderManager renderManager) {
            // RenderClone is an inner class, so its constructor is called qualified by the
            // ClientRLM instance.
            net.narutomod.entity.EntityClone.ClientRLM.getInstance().super(renderManager);
            this.field_76989_e = 0.3f;
        }

        @Override
        public void func_76986_a(EntityAcidClone entity, double x, double y, double z,
                             float entityYaw, float partialTicks) {
            // The color is reset to opaque white before the matrix pop, so the green tint applies
            // only to this clone's draw.
            GlStateManager.func_179094_E();
            GlStateManager.func_179131_c(0.1f, 0.9f, 0.02f, 0.85f);
            super.func_76986_a(entity, x, y, z, entityYaw, partialTicks);
            GlStateManager.func_179131_c(1.0f, 1.0f, 1.0f, 1.0f);
            GlStateManager.func_179121_F();
        }

        @Override
        public ResourceLocation func_110775_a(EntityAcidClone entity) {
            return super.func_110775_a(entity);
        }
    }

    /**
     * Keeps its own reference to the creature so the overrides can read its target before
     * delegating.
     */
    public static class SafeAIAttackMelee extends net.minecraft.entity.ai.EntityAIAttackMelee {
        private final net.minecraft.entity.EntityCreature creature;
        public SafeAIAttackMelee(net.minecraft.entity.EntityCreature creature, double speed, boolean longMemory) {
            super(creature, speed, longMemory);
            this.creature = creature;
        }
        @Override
        public boolean func_75250_a() {
            EntityLivingBase t = this.creature.func_70638_az();
            // A null or dead target is rejected before super runs, and any exception from super
            // reads as "do not start".
            if (t == null || !t.func_70089_S()) return false;
            try { return super.func_75250_a(); } catch (Exception e) { return false; }
        }
        @Override
        public boolean func_75253_b() {
            EntityLivingBase t = this.creature.func_70638_az();
            if (t == null || !t.func_70089_S()) return false;
            try { return super.func_75253_b(); } catch (Exception e) { return false; }
        }
        @Override
        public void func_75251_c() {
            // The exception is swallowed so that func_70624_b(null) always runs and the target is
            // cleared when the task ends.
            try { super.func_75251_c(); } catch (Exception ignored) {}
            this.creature.func_70624_b(null);
        }
    }
}
