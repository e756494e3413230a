/*
 * Static moves that NPC ninjas use for eye techniques; each takes a caster and a target and acts
 * immediately. Damaging moves take the caster's attack damage attribute times a per-move factor
 * and apply it through the normal damage call. Status moves add potion effects to the target or to
 * the caster. Some moves first require line of sight and return with no effect without it. Every
 * move that goes ahead ends with spawnParticles and playSound, which put a particle burst at an
 * entity's mid-height and a sound at the caster.
 */
package com.velralio.shinobiaddon.jutsu.npcdojutsu;

import com.velralio.shinobiaddon.entity.EntityNinjaNPCBase;
import com.velralio.shinobiaddon.potion.PotionDynamicAmaterasu;

import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.SharedMonsterAttributes;
import net.minecraft.init.MobEffects;
import net.minecraft.init.SoundEvents;
import net.minecraft.potion.PotionEffect;
import net.minecraft.util.DamageSource;
import net.minecraft.util.EnumParticleTypes;
import net.minecraft.util.SoundEvent;
import net.minecraft.util.math.Vec3d;
import net.minecraft.world.WorldServer;
import net.narutomod.potion.PotionAmaterasuFlame;

/**
 * Simple dojutsu package for Sharingan and Byakugan spawned NPC ninjas.
 */
public final class NpcDojutsuAbilities {
    /**
     * No instances are made; only the static moves are used.
     */
    private NpcDojutsuAbilities() {}

    /**
     * Sharingan ranged debuff: apply short genjutsu-style disorientation.
     */
    public static void castGenjutsuGlare(EntityNinjaNPCBase caster, EntityLivingBase target) {
        // Nothing happens, not even particles, unless the caster has an unobstructed line of sight
        // to the target.
        if (!caster.func_70685_l(target)) return;

        target.func_70690_d(new PotionEffect(MobEffects.field_76421_d, 70, 1));
        target.func_70690_d(new PotionEffect(MobEffects.field_76437_t, 70, 1));
        target.func_70690_d(new PotionEffect(MobEffects.field_76431_k, 60, 0));

        spawnParticles(caster, target, EnumParticleTypes.PORTAL, 20);
        playSound(caster, SoundEvents.field_187533_aW);
    }

    /**
     * Sharingan ranged damage package: applies the Amaterasu flame effects that are available.
     */
    public static void castAmaterasuBurn(EntityNinjaNPCBase caster, EntityLivingBase target) {
        if (!caster.func_70685_l(target)) return;

        int duration = 100;
        int amplifier = 1;
        // Each flame potion is applied only if its instance exists, so the move still works, with
        // fewer effects, when one is absent.
        if (PotionAmaterasuFlame.potion != null) {
            // The arguments give 100 ticks (5 s), amplifier 1 (level II), not ambient, with
            // particles shown.
            target.func_70690_d(new PotionEffect(PotionAmaterasuFlame.potion, duration, amplifier, false, true));
        }
        if (PotionDynamicAmaterasu.INSTANCE != null) {
            target.func_70690_d(new PotionEffect(PotionDynamicAmaterasu.INSTANCE, duration, amplifier, false, true));
        }

        spawnParticles(caster, target, EnumParticleTypes.SMOKE_LARGE, 15);
        playSound(caster, SoundEvents.field_187606_E);
    }

    /**
     * Single-target armor-piercing magic damage plus a slow and brief blindness.
     */
    public static void castShacklingStakesBurst(EntityNinjaNPCBase caster, EntityLivingBase target) {
        if (!caster.func_70685_l(target)) return;

        float baseDamage = (float) caster.func_110148_a(SharedMonsterAttributes.field_111264_e).func_111126_e();
        float moveDamage = baseDamage * 1.3f;
        // This custom source ignores armor and counts as magic; with attack damage 8 it deals
        // 10.4.
        target.func_70097_a(new DamageSource("shackling_stakes").func_76348_h().func_82726_p(), moveDamage);
        // Slowness IV for 3 s and blindness for 2 s follow the hit.
        target.func_70690_d(new PotionEffect(MobEffects.field_76421_d, 60, 3));
        target.func_70690_d(new PotionEffect(MobEffects.field_76440_q, 40, 0));

        spawnParticles(caster, target, EnumParticleTypes.REDSTONE, 20);
        playSound(caster, SoundEvents.field_187800_eb);
    }

    /**
     * Damage plus a knockback impulse away from the caster.
     */
    public static void castVacuumPalmBurst(EntityNinjaNPCBase caster, EntityLivingBase target) {
        // Runs without a sight check, unlike the glare and stakes moves.
        float baseDamage = (float) caster.func_110148_a(SharedMonsterAttributes.field_111264_e).func_111126_e();
        float moveDamage = baseDamage * 1.5f;
        target.func_70097_a(DamageSource.func_76358_a(caster), moveDamage);

        // Horizontal offset from caster to target with a small fixed y. For example, a caster at x
        // 0, z 0 and a target at x 3, z 4 give a length of about 5.0; after normalizing and
        // scaling by 1.4, the push is about 0.84 along x and 1.12 along z.
        Vec3d from = new Vec3d(target.field_70165_t - caster.field_70165_t, 0.15D, target.field_70161_v - caster.field_70161_v);
        if (from.func_72433_c() > 0.0001D) {
            from = from.func_72432_b().func_186678_a(1.4D);
            // Only x and z of the scaled vector are used, and the lift is always 0.35; if caster
            // and target share x and z, the vector points straight up and only the lift applies.
            target.func_70024_g(from.field_72450_a, 0.35D, from.field_72449_c);
        }

        spawnParticles(caster, target, EnumParticleTypes.SWEEP_ATTACK, 3);
        playSound(caster, SoundEvents.field_187539_bB);
    }

    /**
     * Close-range AOE repel: pushes back and damages nearby entities, grants the caster resistance.
     */
    public static void castKaitenRepel(EntityNinjaNPCBase caster, EntityLivingBase target) {
        // Each nearby entity takes 0.6 times the caster's attack damage, so an attack of 10 gives
        // 6.
        float hitDamage = (float) caster.func_110148_a(SharedMonsterAttributes.field_111264_e).func_111126_e() * 0.6f;
        for (EntityLivingBase nearby : caster.field_70170_p.func_72872_a(EntityLivingBase.class,
                caster.func_174813_aQ().func_186662_g(3.5D))) {
            // The caster lies inside its own box and must be skipped so it does not push or hurt
            // itself.
            if (nearby == caster) continue;
            Vec3d from = new Vec3d(nearby.field_70165_t - caster.field_70165_t, 0.1D, nearby.field_70161_v - caster.field_70161_v);
            if (from.func_72433_c() > 0.0001D) {
                from = from.func_72432_b().func_186678_a(1.6D);
                nearby.func_70024_g(from.field_72450_a, 0.4D, from.field_72449_c);
                // Damage sits inside the branch, so an entity is hurt only when it is also pushed.
                nearby.func_70097_a(DamageSource.func_76358_a(caster), hitDamage);
            }
        }
        // The caster gains resistance II for 3 s after the repel.
        caster.func_70690_d(new PotionEffect(MobEffects.field_76429_m, 60, 1));

        // Particles centre on the caster rather than the target.
        spawnParticles(caster, caster, EnumParticleTypes.CLOUD, 30);
        playSound(caster, SoundEvents.field_187539_bB);
    }

    /**
     * Byakugan signature single-target high-damage follow-up.
     */
    public static void castSixtyFourPalmsBurst(EntityNinjaNPCBase caster, EntityLivingBase target) {
        if (!caster.func_70685_l(target)) return;

        float baseDamage = (float) caster.func_110148_a(SharedMonsterAttributes.field_111264_e).func_111126_e();
        // Six hits of 0.35 times attack damage add up to 2.1 times before armor; an attack of 10
        // gives 3.5 per hit and 21 in total.
        float perHit = baseDamage * 0.35f;
        for (int i = 0; i < 6; i++) {
            // Clear hurt immunity so every hit lands
            target.field_70172_ad = 0;
            // Without the reset at the top of each pass, hits two to six would fall inside the
            // first hit's hurt window and add nothing.
            target.func_70097_a(DamageSource.func_76358_a(caster), perHit);
        }
        target.func_70690_d(new PotionEffect(MobEffects.field_76421_d, 80, 2));
        target.func_70690_d(new PotionEffect(MobEffects.field_76437_t, 80, 1));

        spawnParticles(caster, target, EnumParticleTypes.CRIT, 40);
        playSound(caster, SoundEvents.field_187539_bB);
    }

    /**
     * Byakugan blood control ranged burst (corrosion/internal damage fantasy).
     */
    public static void castBloodBurst(EntityNinjaNPCBase caster, EntityLivingBase target) {
        float baseDamage = (float) caster.func_110148_a(SharedMonsterAttributes.field_111264_e).func_111126_e();
        float bloodDamage = baseDamage * 1.2f;
        // Deals 1.2 times attack damage as ordinary mob damage, so armor applies, and no sight
        // check is made.
        target.func_70097_a(DamageSource.func_76358_a(caster), bloodDamage);
        target.func_70690_d(new PotionEffect(MobEffects.field_76440_q, 40, 0));

        spawnParticles(caster, target, EnumParticleTypes.REDSTONE, 25);
        playSound(caster, SoundEvents.field_187800_eb);
    }

    /**
     * Byakugan blood transformation self-buff for sustained combat.
     */
    public static void castBloodTransformationSelfBuff(EntityNinjaNPCBase caster, EntityLivingBase target) {
        int duration = 200;
        caster.func_70690_d(new PotionEffect(MobEffects.field_76424_c, duration, 1));
        caster.func_70690_d(new PotionEffect(MobEffects.field_76420_g, duration, 1));
        caster.func_70690_d(new PotionEffect(MobEffects.field_76429_m, duration, 0));
        caster.func_70690_d(new PotionEffect(MobEffects.field_76428_l, duration, 0));

        spawnParticles(caster, caster, EnumParticleTypes.REDSTONE, 30);
        playSound(caster, SoundEvents.field_187514_aD);
    }

    /**
     * Byakugan blood-prison style bind: movement/focus lockdown.
     */
    public static void castBloodPrisonBind(EntityNinjaNPCBase caster, EntityLivingBase target) {
        float baseDamage = (float) caster.func_110148_a(SharedMonsterAttributes.field_111264_e).func_111126_e();
        // The damage is only half of attack damage; the bind comes from slowness VI, weakness III
        // and mining fatigue III for 5 s.
        float lockDamage = baseDamage * 0.5f;
        target.func_70097_a(DamageSource.func_76358_a(caster), lockDamage);
        target.func_70690_d(new PotionEffect(MobEffects.field_76421_d, 100, 5));
        target.func_70690_d(new PotionEffect(MobEffects.field_76437_t, 100, 2));
        target.func_70690_d(new PotionEffect(MobEffects.field_76419_f, 100, 2));

        spawnParticles(caster, target, EnumParticleTypes.REDSTONE, 25);
        playSound(caster, SoundEvents.field_187514_aD);
    }

    private static void spawnParticles(EntityNinjaNPCBase caster, EntityLivingBase target, EnumParticleTypes type, int count) {
        // Particles are only sent from a server world; any other world returns, because the cast
        // below would fail there.
        if (!(caster.field_70170_p instanceof WorldServer)) return;
        ((WorldServer) caster.field_70170_p).func_175739_a(
                type,
                target.field_70165_t,
                target.field_70163_u + target.field_70131_O * 0.5D,
                target.field_70161_v,
                count,
                0.3D,
                0.3D,
                0.3D,
                0.02D
        );
    }

    private static void playSound(EntityNinjaNPCBase caster, SoundEvent sound) {
        // A null player argument excludes no listener, so every player in range hears it; the
        // category follows the caster's own sound category.
        caster.field_70170_p.func_184148_a(null, caster.field_70165_t, caster.field_70163_u, caster.field_70161_v, sound, caster.func_184176_by(), 1.0F, 1.0F);
    }
}
