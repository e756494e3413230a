/*
 * Server-side helpers that let NPCs cast eye-technique abilities on demand, with each cast method
 * returning whether it took effect. Most casts follow one pattern. They reject client-side or dead
 * callers, then use the given target if it is alive, or else the entity the caster is looking at
 * within a per-ability range. They snap the caster's rotation onto that target with faceInstant,
 * then spawn an entity or apply effects, followed by sound and particles. Kaiten and the 64-palm
 * combo last several ticks and keep their state in the caster's persistent entity NBT. tick must
 * run every server tick for such a caster so that palm strikes advance and stale dome ids are
 * cleared.
 */
package com.velralio.shinobiaddon.handler;

import com.velralio.shinobiaddon.config.ByakuganAbilityConfig;
import com.velralio.shinobiaddon.config.KetsuryuganAbilityConfig;
import com.velralio.shinobiaddon.config.MSAbilityConfig;
import com.velralio.shinobiaddon.entity.dojutsu.EntityCustomEightTrigrams;
import com.velralio.shinobiaddon.entity.dojutsu.EntityCustomKaiten;
import com.velralio.shinobiaddon.entity.dojutsu.EntityHinoKagutsuchi;
import com.velralio.shinobiaddon.entity.dojutsu.EntityShinobiBloodDragon;
import com.velralio.shinobiaddon.entity.npc.EntityIzanagiUchihaNPCBase;
import com.velralio.shinobiaddon.handler.dojutsuabilites.BloodDragonJutsuHandler;
import com.velralio.shinobiaddon.handler.dojutsuabilites.BloodExplodeJutsuHandler;
import com.velralio.shinobiaddon.handler.dojutsuabilites.IzanamiGenjutsuHandler;
import com.velralio.shinobiaddon.jutsu.dojutsuabilities.BloodPrisonGenjutsu;
import com.velralio.shinobiaddon.jutsu.dojutsuabilities.IzanagiAbility;
import com.velralio.shinobiaddon.jutsu.dojutsuabilities.KotoamatsukamiAbility;
import com.velralio.shinobiaddon.jutsu.dojutsuabilities.VacuumPalmAbility;
import com.velralio.shinobiaddon.potion.PotionDynamicAmaterasu;

import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.SharedMonsterAttributes;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.init.MobEffects;
import net.minecraft.init.SoundEvents;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.potion.PotionEffect;
import net.minecraft.util.DamageSource;
import net.minecraft.util.EnumParticleTypes;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.SoundCategory;
import net.minecraft.util.SoundEvent;
import net.minecraft.util.math.RayTraceResult;
import net.minecraft.util.math.Vec3d;
import net.minecraft.world.WorldServer;
import net.narutomod.potion.PotionAmaterasuFlame;
import net.narutomod.procedure.ProcedureUtils;

/**
 * Holds only static members; the private constructor prevents instances.
 */
public final class NpcDojutsu {

    private NpcDojutsu() {}


    /**
     * The Amaterasu amplifier and duration are in ticks, so 140 ticks is seven seconds at the
     * usual 20 ticks per second. The range in blocks bounds only the look-trace fallback.
     */
    private static final int    AMATERASU_AMPLIFIER   = 1;
    private static final int    AMATERASU_DURATION    = 140;
    private static final double AMATERASU_RANGE       = 26.0;

    /**
     * Size and power are handed to the spawned Kagutsuchi orb. The range limits only the
     * look-trace fallback, not a target passed in explicitly.
     */
    private static final float  KAGUTSUCHI_DIAMETER   = 3.5F;
    private static final float  KAGUTSUCHI_POWER      = 24F;
    private static final double KAGUTSUCHI_RANGE      = 34.0;

    /**
     * Serves both as the look-trace length and as a hard distance limit on the chosen victim.
     */
    private static final double KOTO_RANGE            = 24.0;


    /**
     * Caps the configured Izanami length for NPC casts before any counter multiplier is applied.
     */
    private static final int    IZANAMI_NPC_MAX_DURATION = 600;
    private static final double IZANAMI_RANGE          = 20.0;



    /**
     * Limits only the look-trace fallback. Without any target the palm still fires along the look
     * vector.
     */
    private static final double VACUUM_PALM_RANGE     = 30.0;

    /**
     * Caster NBT key holding the entity id of the live Kaiten dome; isActive treats the key's mere
     * presence as active.
     */
    private static final String KAITEN_ID              = "npc_kaiten_id";
    /**
     * Dome lifetime in ticks, passed to EntityCustomKaiten.
     */
    public  static final int  KAITEN_DURATION          = 120;

    /**
     * NBT keys under which the 64-palm combo keeps its state between ticks. cast64Palms writes all
     * seven and finish64Palms removes them together.
     */
    private static final String P64_ACTIVE             = "npc_64p_active";
    private static final String P64_FORMATION          = "npc_64p_formation";
    private static final String P64_TARGET             = "npc_64p_target";
    private static final String P64_STRIKES            = "npc_64p_strikes";
    private static final String P64_TOTAL              = "npc_64p_total";
    private static final String P64_NEXT               = "npc_64p_next";
    private static final String P64_END                = "npc_64p_end";
    /**
     * Strikes per combo, ticks between strikes, and a hard cap in ticks. For example, 24 strikes
     * three ticks apart take about 72 ticks, well inside the 160 tick cap.
     */
    private static final int    P64_DEFAULT_STRIKES    = 24;
    private static final int    P64_STRIKE_INTERVAL    = 3;
    private static final int    P64_HARD_TIMEOUT       = 160;
    /**
     * Look-trace range for picking a palm target; cast64Palms separately refuses targets farther
     * than 8 blocks.
     */
    private static final double P64_RANGE              = 6.0;

    /**
     * Fallback blood transformation length in ticks, used when the config value is not positive.
     */
    private static final int    BLOOD_TF_DURATION      = 220;
    private static final double BLOOD_PRISON_RANGE     = 18.0;
    private static final double EXPLODING_HUMAN_RANGE  = 4.0;

    public static boolean castAmaterasu(EntityLivingBase caster, EntityLivingBase target) {
        if (caster == null || caster.field_70170_p.field_72995_K) return false;
        // A supplied living target wins. Otherwise a 26-block look-trace picks one, and a null
        // from either path cancels the cast.
        EntityLivingBase t = (target != null && target.func_70089_S()) ? target : lookTarget(caster, AMATERASU_RANGE);
        if (t == null || t == caster || !t.func_70089_S()) return false;
        faceInstant(caster, t);
        applyAmaterasu(t, AMATERASU_AMPLIFIER, AMATERASU_DURATION);
        // Sets the victim's revenge target so it turns on the caster.
        t.func_70604_c(caster);
        caster.field_70170_p.func_184148_a(null, caster.field_70165_t, caster.field_70163_u, caster.field_70161_v, SoundEvents.field_187606_E, SoundCategory.HOSTILE, 1.0F, 0.6F);
        // Particles are spawned only through a WorldServer, which the earlier client-side check
        // makes the expected case.
        if (caster.field_70170_p instanceof WorldServer) {
            WorldServer w = (WorldServer) caster.field_70170_p;
            w.func_175739_a(EnumParticleTypes.SMOKE_LARGE, caster.field_70165_t, caster.field_70163_u + caster.func_70047_e(), caster.field_70161_v,
                    6, 0.15D, 0.10D, 0.15D, 0.01D, new int[0]);
            w.func_175739_a(EnumParticleTypes.FLAME, t.field_70165_t, t.field_70163_u + t.field_70131_O * 0.5D, t.field_70161_v,
                    30, 0.4D, 0.6D, 0.4D, 0.02D, new int[0]);
            w.func_175739_a(EnumParticleTypes.SMOKE_LARGE, t.field_70165_t, t.field_70163_u + t.field_70131_O * 0.5D, t.field_70161_v,
                    14, 0.3D, 0.5D, 0.3D, 0.01D, new int[0]);
        }
        return true;
    }



    /**
     * Applies both the narutomod Amaterasu flame and the addon's dynamic Amaterasu with the same
     * duration and amplifier. Each is skipped while its potion reference is null, so with neither
     * registered the call does nothing.
     */
    public static void applyAmaterasu(EntityLivingBase target, int amplifier, int durationTicks) {
        if (target == null) return;
        // Negative amplifiers are raised to 0, the lowest effect level.
        int amp = Math.max(0, amplifier);
        if (PotionAmaterasuFlame.potion != null)
            target.func_70690_d(new PotionEffect(PotionAmaterasuFlame.potion, durationTicks, amp, false, true));
        if (PotionDynamicAmaterasu.INSTANCE != null)
            target.func_70690_d(new PotionEffect(PotionDynamicAmaterasu.INSTANCE, durationTicks, amp, false, true));
    }

    public static boolean castKagutsuchi(EntityLivingBase caster, EntityLivingBase target) {
        if (caster == null || caster.field_70170_p.field_72995_K) return false;
        EntityLivingBase t = (target != null && target.func_70089_S()) ? target : lookTarget(caster, KAGUTSUCHI_RANGE);
        if (t == null || t == caster) return false;
        faceInstant(caster, t);

        // Aims from the caster's eye to the target's mid-height, then normalises the vector so
        // speed alone sets the orb's velocity.
        double sx = caster.field_70165_t, sy = caster.field_70163_u + caster.func_70047_e(), sz = caster.field_70161_v;
        Vec3d dir = new Vec3d(t.field_70165_t - sx, (t.field_70163_u + t.field_70131_O * 0.5D) - sy, t.field_70161_v - sz);
        double len = dir.func_72433_c();
        // Rejects a near-zero vector, which would otherwise be divided by its length below.
        if (len < 1.0E-4D) return false;
        dir = dir.func_186678_a(1.0D / len);

        // Config speed is used only when positive, else 1.5 blocks per tick along the aim
        // direction.
        double speed = (MSAbilityConfig.hinokagutsuchi_speed > 0.0D) ? MSAbilityConfig.hinokagutsuchi_speed : 1.5D;
        EntityHinoKagutsuchi orb = new EntityHinoKagutsuchi(caster.field_70170_p, caster, KAGUTSUCHI_DIAMETER);
        orb.setPower(KAGUTSUCHI_POWER);
        orb.field_70159_w = dir.field_72450_a * speed;
        orb.field_70181_x = dir.field_72448_b * speed;
        orb.field_70179_y = dir.field_72449_c * speed;
        caster.field_70170_p.func_72838_d(orb);

        caster.field_70170_p.func_184148_a(null, caster.field_70165_t, caster.field_70163_u, caster.field_70161_v, SoundEvents.field_187606_E, SoundCategory.HOSTILE, 1.2F, 0.5F);
        if (caster.field_70170_p instanceof WorldServer) {
            ((WorldServer) caster.field_70170_p).func_175739_a(EnumParticleTypes.FLAME, sx, sy, sz, 24, 0.3D, 0.3D, 0.3D, 0.05D, new int[0]);
        }
        return true;
    }

    public static boolean castKotoamatsukami(EntityLivingBase caster, EntityLivingBase victim) {
        if (caster == null || caster.field_70170_p.field_72995_K) return false;
        // Kotoamatsukami accepts only players. A non-player victim is replaced by a look-trace,
        // and that result must also be a player.
        EntityLivingBase v = victim instanceof EntityPlayer ? victim : lookTarget(caster, KOTO_RANGE);
        if (!(v instanceof EntityPlayer)) return false;
        // Distance and line of sight are checked even for an explicitly supplied victim.
        if (caster.func_70032_d(v) > KOTO_RANGE) return false;
        if (!caster.func_70685_l(v)) return false;
        faceInstant(caster, v);

        // The final outcome comes from KotoamatsukamiAbility.castByNpc.
        return KotoamatsukamiAbility.castByNpc(caster, (EntityPlayer) v, false);

    }



    /**
     * Delegates to NpcIzanagi.activate with the configured duration, or 200 ticks when that is not
     * positive. The sound plays only when activation reports success.
     */
    public static boolean castIzanagi(EntityLivingBase caster) {
        int dur = (MSAbilityConfig.izanagi_duration > 0) ? MSAbilityConfig.izanagi_duration : 200;
        boolean ok = NpcIzanagi.activate(caster, dur);
        if (ok) {
            caster.field_70170_p.func_184148_a(null, caster.field_70165_t, caster.field_70163_u, caster.field_70161_v, SoundEvents.field_190021_aL, SoundCategory.HOSTILE, 1.4F, 0.7F);
        }
        return ok;
    }

    public static boolean castIzanami(EntityLivingBase caster, EntityLivingBase target) {
        if (caster == null || caster.field_70170_p.field_72995_K) return false;
        EntityLivingBase t = (target != null && target.func_70089_S()) ? target : lookTarget(caster, IZANAMI_RANGE);
        if (t == null || t == caster || !t.func_70089_S()) return false;
        if (caster.func_70032_d(t) > IZANAMI_RANGE) return false;
        // A target already in Izanami is refused, so a second cast cannot restart its loop.
        if (IzanamiGenjutsuHandler.isTrappedInIzanami(t)) return false;

        // An active Izanagi on the target is cancelled and lengthens the Izanami loop
        boolean countered = false;
        // Player and Izanagi-NPC targets each have their own cancel path. Either one marks the
        // cast as a counter.
        if (t instanceof EntityPlayer && IzanagiAbility.isIzanagiActive((EntityPlayer) t)) {
            IzanagiAbility.cancelIzanagi((EntityPlayer) t, "Izanami has trapped you in an inescapable loop!");
            countered = true;
        } else if (t instanceof EntityIzanagiUchihaNPCBase && ((EntityIzanagiUchihaNPCBase) t).isIzanagiActive()) {
            ((EntityIzanagiUchihaNPCBase) t).counterIzanagi("Izanami has closed the loop");
            countered = true;
        }
        int base = (MSAbilityConfig.izanami_duration > 0) ? MSAbilityConfig.izanami_duration : 1800;
        // Example: with the default base of 1800 the cap gives 600 ticks. A counter with a
        // multiplier of 3 then gives 1800, and a multiplier below 1 is treated as 1.
        int duration = Math.min(IZANAMI_NPC_MAX_DURATION, base);
        if (countered) duration *= Math.max(1, MSAbilityConfig.izanami_counterMultiplier);

        faceInstant(caster, t);
        // The countered flag is passed on so the handler knows the loop came from breaking
        // Izanagi.
        IzanamiGenjutsuHandler.applyIzanami(t, caster, duration, countered);
        if (caster.field_70170_p instanceof WorldServer) {
            ((WorldServer) caster.field_70170_p).func_175739_a(EnumParticleTypes.PORTAL, t.field_70165_t, t.field_70163_u + 1.0D, t.field_70161_v,
                    40, 0.6D, 1.0D, 0.6D, 0.1D, new int[0]);
        }
        caster.field_70170_p.func_184148_a(null, caster.field_70165_t, caster.field_70163_u, caster.field_70161_v, SoundEvents.field_187514_aD, SoundCategory.HOSTILE, 0.8F, 0.6F);
        return true;
    }


    public static boolean castVacuumPalm(EntityLivingBase caster, EntityLivingBase target) {
        if (caster == null || caster.field_70170_p.field_72995_K) return false;
        EntityLivingBase t = (target != null && target.func_70089_S()) ? target : lookTarget(caster, VACUUM_PALM_RANGE);
        Vec3d dir;
        // With no usable target the palm fires along the caster's look vector instead of failing.
        // Only a target overlapping the caster's eye aborts the cast.
        if (t != null && t != caster) {
            faceInstant(caster, t);
            double sx = caster.field_70165_t, sy = caster.field_70163_u + caster.func_70047_e(), sz = caster.field_70161_v;
            dir = new Vec3d(t.field_70165_t - sx, (t.field_70163_u + t.field_70131_O * 0.5D) - sy, t.field_70161_v - sz);
            if (dir.func_72433_c() < 1.0E-4D) return false;
            dir = dir.func_72432_b();
        } else {
            dir = caster.func_70040_Z();
        }
        VacuumPalmAbility.EntityVacuumPalm proj = new VacuumPalmAbility.EntityVacuumPalm(caster.field_70170_p, caster, dir);
        // The projectile starts at eye height so its path matches the aim vector computed from the
        // eyes.
        proj.func_70107_b(caster.field_70165_t, caster.field_70163_u + caster.func_70047_e(), caster.field_70161_v);
        // Example: a configured base damage of 20 gives 16 for NPCs. A non-positive config value
        // gives a flat 10.
        float dmg = (ByakuganAbilityConfig.vacuumPalm_baseDamage > 0.0F) ? ByakuganAbilityConfig.vacuumPalm_baseDamage * 0.8F : 10.0F;
        proj.setDamage(dmg);
        caster.field_70170_p.func_72838_d(proj);
        caster.field_70170_p.func_184148_a(null, caster.field_70165_t, caster.field_70163_u, caster.field_70161_v, SoundEvents.field_187730_dW, SoundCategory.HOSTILE, 1.0F, 0.7F);
        if (caster.field_70170_p instanceof WorldServer) {
            ((WorldServer) caster.field_70170_p).func_175739_a(EnumParticleTypes.SWEEP_ATTACK, caster.field_70165_t, caster.field_70163_u + caster.func_70047_e(), caster.field_70161_v, 3, 0.2D, 0.2D, 0.2D, 0.0D, new int[0]);
        }
        return true;
    }


    public static boolean castKaiten(EntityLivingBase caster) {
        if (caster == null || caster.field_70170_p.field_72995_K || !caster.func_70089_S()) return false;
        // Recasting during an active dome reports success without spawning a second one.
        if (isKaitenActive(caster)) return true;
        EntityCustomKaiten dome = new EntityCustomKaiten(caster, KAITEN_DURATION);
        caster.field_70170_p.func_72838_d(dome);
        // The dome's entity id is stored so later ticks can find it again by id in the same world.
        caster.getEntityData().func_74768_a(KAITEN_ID, dome.func_145782_y());
        AffectedEntityRegistry.mark(caster);
        playRegistrySound(caster, "narutomod:HakkeshoKaiten", SoundEvents.field_187646_bt);
        if (caster.field_70170_p instanceof WorldServer) {
            ((WorldServer) caster.field_70170_p).func_175739_a(EnumParticleTypes.CLOUD, caster.field_70165_t, caster.field_70163_u + 1.0D, caster.field_70161_v,
                    40, 1.0D, 1.2D, 1.0D, 0.1D, new int[0]);
        }
        return true;
    }

    /**
     * Resolves the stored id in the caster's current world. The dome counts only while it exists
     * as an EntityCustomKaiten that is not dead.
     */
    public static boolean isKaitenActive(EntityLivingBase caster) {
        if (caster == null) return false;
        NBTTagCompound d = caster.getEntityData();
        if (!d.func_74764_b(KAITEN_ID)) return false;
        Entity dome = caster.field_70170_p.func_73045_a(d.func_74762_e(KAITEN_ID));
        return dome instanceof EntityCustomKaiten && !dome.field_70128_L;
    }

    /**
     * Drops the stored id once its dome has gone or died, which is what makes isActive stop
     * reporting Kaiten. A live dome is left untouched.
     */
    private static void tickKaiten(EntityLivingBase caster) {
        NBTTagCompound d = caster.getEntityData();
        if (!d.func_74764_b(KAITEN_ID)) return;
        Entity dome = caster.field_70170_p.func_73045_a(d.func_74762_e(KAITEN_ID));
        if (!(dome instanceof EntityCustomKaiten) || dome.field_70128_L) {
            d.func_82580_o(KAITEN_ID);
        }
    }

    public static boolean cast64Palms(EntityLivingBase caster, EntityLivingBase target) {
        if (caster == null || caster.field_70170_p.field_72995_K || !caster.func_70089_S()) return false;
        // A second cast during the combo returns true without resetting the strike count or the
        // timers.
        if (caster.getEntityData().func_74767_n(P64_ACTIVE)) return true;
        EntityLivingBase t = (target != null && target.func_70089_S()) ? target : lookTarget(caster, P64_RANGE);
        if (t == null || t == caster || !t.func_70089_S()) return false;
        // Targets passed in explicitly may be up to 8 blocks away, beyond the 6-block look-trace
        // range.
        if (caster.func_70032_d(t) > 8.0D) return false;

        EntityCustomEightTrigrams formation = new EntityCustomEightTrigrams(caster);
        caster.field_70170_p.func_72838_d(formation);
        long now = caster.field_70170_p.func_82737_E();
        NBTTagCompound d = caster.getEntityData();
        d.func_74757_a(P64_ACTIVE, true);
        d.func_74768_a(P64_FORMATION, formation.func_145782_y());
        d.func_74768_a(P64_TARGET, t.func_145782_y());
        d.func_74768_a(P64_STRIKES, 0);
        d.func_74768_a(P64_TOTAL, P64_DEFAULT_STRIKES);
        // The next-strike time is set to now, so the first strike lands on the first tick call.
        d.func_74772_a(P64_NEXT, now);
        // An absolute end time, so the combo finishes even if the target keeps dodging or strikes
        // stall.
        d.func_74772_a(P64_END, now + P64_HARD_TIMEOUT);
        AffectedEntityRegistry.mark(caster);
        // Speed and haste buffs on the caster last exactly as long as the hard timeout.
        caster.func_70690_d(new PotionEffect(MobEffects.field_76424_c, P64_HARD_TIMEOUT, 1, false, false));
        caster.func_70690_d(new PotionEffect(MobEffects.field_76422_e, P64_HARD_TIMEOUT, 3, false, false));
        faceInstant(caster, t);
        playRegistrySound(caster, "narutomod:HakkeRokujuuyonShou", SoundEvents.field_187727_dV);
        return true;
    }

    public static boolean is64PalmsActive(EntityLivingBase caster) {
        return caster != null && caster.getEntityData().func_74767_n(P64_ACTIVE);
    }

    /**
     * Advances the combo by at most one strike per call. Ending conditions are checked before any
     * strike, so the call after the last strike, or after a timeout or loss of target, runs the
     * finisher.
     */
    private static void tick64Palms(EntityLivingBase caster) {
        NBTTagCompound d = caster.getEntityData();
        if (!d.func_74767_n(P64_ACTIVE)) return;
        long now = caster.field_70170_p.func_82737_E();
        Entity rawT = caster.field_70170_p.func_73045_a(d.func_74762_e(P64_TARGET));
        EntityLivingBase t = rawT instanceof EntityLivingBase ? (EntityLivingBase) rawT : null;
        int strikes = d.func_74762_e(P64_STRIKES);
        // The total is clamped to at least 1, which guards the division in the damage formula
        // below.
        int total = Math.max(1, d.func_74762_e(P64_TOTAL));
        // A missing or dead target, all strikes used, or reaching the end time each finish the
        // combo, with or without the target.
        boolean done = (t == null || !t.func_70089_S() || strikes >= total || now >= d.func_74763_f(P64_END));
        if (done) { finish64Palms(caster, t); return; }
        if (now < d.func_74763_f(P64_NEXT)) return;
        // Example: a strike at tick 100 schedules the next for 103, and calls in between return
        // early.
        d.func_74772_a(P64_NEXT, now + P64_STRIKE_INTERVAL);
        strikes++;
        d.func_74768_a(P64_STRIKES, strikes);
        faceInstant(caster, t);
        float atk = (float) caster.func_110148_a(SharedMonsterAttributes.field_111264_e).func_111126_e();
        // Damage ramps with progress. With 10 attack damage and 24 strikes, strike 1 deals about
        // 2.43 and strike 24 deals 7.7.
        float dmg = atk * (0.22F + 0.55F * strikes / total);
        // Zeroing the hurt-resistance timer lets each strike, three ticks apart, land despite
        // invulnerability after the previous hit.
        t.field_70172_ad = 0;
        t.func_70097_a(DamageSource.func_76358_a(caster), dmg);
        if (caster.field_70170_p instanceof WorldServer) {
            ((WorldServer) caster.field_70170_p).func_175739_a(EnumParticleTypes.CRIT, t.field_70165_t, t.field_70163_u + t.field_70131_O * 0.5D, t.field_70161_v,
                    6, 0.3D, 0.3D, 0.3D, 0.02D, new int[0]);
        }
        // At the combo's midpoint, strike 12 of 24, the target gets a short slowness.
        if (strikes == total / 2) t.func_70690_d(new PotionEffect(MobEffects.field_76421_d, 60, 1));
        // A hit sound plays on every fourth strike, for example strikes 4, 8 and so on up to 24.
        if (strikes % 4 == 0) {
            caster.field_70170_p.func_184148_a(null, t.field_70165_t, t.field_70163_u, t.field_70161_v,
                    SoundEvents.field_187721_dT, SoundCategory.HOSTILE, 0.6F, 1.4F);
        }
    }

    /**
     * Removes the formation entity and clears every combo key even when the target is null. The
     * stored strike count is read before the keys are cleared.
     */
    private static void finish64Palms(EntityLivingBase caster, EntityLivingBase target) {
        NBTTagCompound d = caster.getEntityData();
        Entity formation = caster.field_70170_p.func_73045_a(d.func_74762_e(P64_FORMATION));
        if (formation instanceof EntityCustomEightTrigrams) formation.func_70106_y();
        int strikes = d.func_74762_e(P64_STRIKES);
        d.func_82580_o(P64_ACTIVE);
        d.func_82580_o(P64_FORMATION);
        d.func_82580_o(P64_TARGET);
        d.func_82580_o(P64_STRIKES);
        d.func_82580_o(P64_TOTAL);
        d.func_82580_o(P64_NEXT);
        d.func_82580_o(P64_END);
        // The finisher needs a living target and at least one landed strike. A timeout before the
        // first strike ends the combo silently.
        if (target != null && target.func_70089_S() && strikes > 0) {
            float atk = (float) caster.func_110148_a(SharedMonsterAttributes.field_111264_e).func_111126_e();
            target.field_70172_ad = 0;
            // The closing blow deals 2.5 times attack damage, for example 25 for an attack of 10,
            // again ignoring hurt resistance.
            target.func_70097_a(DamageSource.func_76358_a(caster), atk * 2.5F);
            target.func_70690_d(new PotionEffect(MobEffects.field_76421_d, 120, 3));
            target.func_70690_d(new PotionEffect(MobEffects.field_76437_t, 120, 2));
            target.func_70690_d(new PotionEffect(MobEffects.field_76419_f, 120, 2));
            // Knockback is horizontal, away from the caster, scaled to 1.8 with a fixed 0.7
            // upward. It is skipped when the two stand at the same x and z.
            Vec3d push = new Vec3d(target.field_70165_t - caster.field_70165_t, 0.0D, target.field_70161_v - caster.field_70161_v);
            if (push.func_72433_c() > 1.0E-4D) {
                push = push.func_72432_b().func_186678_a(1.8D);
                target.func_70024_g(push.field_72450_a, 0.7D, push.field_72449_c);
                // Marks the velocity as changed so the added motion takes effect for the target.
                target.field_70133_I = true;
            }
            caster.field_70170_p.func_184148_a(null, caster.field_70165_t, caster.field_70163_u, caster.field_70161_v, SoundEvents.field_187539_bB, SoundCategory.HOSTILE, 1.0F, 1.2F);
            if (caster.field_70170_p instanceof WorldServer) {
                ((WorldServer) caster.field_70170_p).func_175739_a(EnumParticleTypes.SPELL_INSTANT, target.field_70165_t, target.field_70163_u + target.field_70131_O * 0.5D, target.field_70161_v,
                        50, 0.6D, 0.8D, 0.6D, 0.15D, new int[0]);
            }
        }
    }

    public static boolean castBloodTransformation(EntityLivingBase caster) {
        if (caster == null || caster.field_70170_p.field_72995_K || !caster.func_70089_S()) return false;
        // Config duration when positive, else 220 ticks. Every buff's amplifier is clamped to at
        // least 0.
        int dur = (KetsuryuganAbilityConfig.bloodTransform_duration > 0) ? KetsuryuganAbilityConfig.bloodTransform_duration : BLOOD_TF_DURATION;
        caster.func_70690_d(new PotionEffect(MobEffects.field_76424_c, dur, Math.max(0, KetsuryuganAbilityConfig.bloodTransform_speedAmplifier), false, true));
        caster.func_70690_d(new PotionEffect(MobEffects.field_76420_g, dur, Math.max(0, KetsuryuganAbilityConfig.bloodTransform_strengthAmplifier), false, true));
        caster.func_70690_d(new PotionEffect(MobEffects.field_76429_m, dur, Math.max(0, KetsuryuganAbilityConfig.bloodTransform_resistanceAmplifier), false, true));
        caster.func_70690_d(new PotionEffect(MobEffects.field_76428_l, dur, Math.max(0, KetsuryuganAbilityConfig.bloodTransform_regenAmplifier), false, true));
        caster.field_70170_p.func_184148_a(null, caster.field_70165_t, caster.field_70163_u, caster.field_70161_v, SoundEvents.field_187514_aD, SoundCategory.HOSTILE, 1.0F, 0.7F);
        // Forty red particles around the caster mark the transformation.
        bloodBurst(caster, 40);
        return true;
    }

    public static boolean castBloodPrison(EntityLivingBase caster, EntityLivingBase target) {
        if (caster == null || caster.field_70170_p.field_72995_K) return false;
        EntityLivingBase t = (target != null && target.func_70089_S()) ? target : lookTarget(caster, BLOOD_PRISON_RANGE);
        if (t == null || t == caster || !t.func_70089_S()) return false;
        if (caster.func_70032_d(t) > BLOOD_PRISON_RANGE) return false;
        // A target already held by Blood Prison is refused rather than re-applied.
        if (BloodPrisonGenjutsu.isAffectedByBloodPrison(t)) return false;
        faceInstant(caster, t);
        // Duration, damage interval and damage per tick each fall back to 120, 6 and 2.0 when
        // their config values are not positive.
        int dur = (KetsuryuganAbilityConfig.bloodPrison_duration > 0) ? KetsuryuganAbilityConfig.bloodPrison_duration : 120;
        int dot = (KetsuryuganAbilityConfig.bloodPrison_dotTicks > 0) ? KetsuryuganAbilityConfig.bloodPrison_dotTicks : 6;
        float dmg = (KetsuryuganAbilityConfig.bloodPrison_damagePerTick > 0.0F) ? KetsuryuganAbilityConfig.bloodPrison_damagePerTick : 2.0F;
        BloodPrisonGenjutsu.applyBloodPrison(caster, t, dur, dot, dmg);
        AffectedEntityRegistry.mark(t);
        caster.field_70170_p.func_184148_a(null, caster.field_70165_t, caster.field_70163_u, caster.field_70161_v, SoundEvents.field_187514_aD, SoundCategory.HOSTILE, 0.9F, 0.4F);
        bloodBurst(t, 24);
        return true;
    }

    public static boolean castExplodingHuman(EntityLivingBase caster, EntityLivingBase target) {
        if (caster == null || caster.field_70170_p.field_72995_K || !caster.func_70089_S()) return false;
        // The 4-block look-trace only decides whom to face. The jutsu is created regardless of
        // whether a target was found.
        EntityLivingBase t = (target != null && target.func_70089_S()) ? target : lookTarget(caster, EXPLODING_HUMAN_RANGE);
        if (t != null && t != caster) faceInstant(caster, t);
        // Success is whatever BloodExplodeJutsuHandler.createJutsu reports, and the sound plays
        // only on success.
        boolean marked = new BloodExplodeJutsuHandler().createJutsu(ItemStack.field_190927_a, caster, 1.0F);
        if (marked) {
            caster.field_70170_p.func_184148_a(null, caster.field_70165_t, caster.field_70163_u, caster.field_70161_v, SoundEvents.field_187853_gC, SoundCategory.HOSTILE, 0.8F, 0.6F);
        }
        return marked;
    }

    public static boolean castBloodDragon(EntityLivingBase caster, EntityLivingBase target) {
        if (caster == null || caster.field_70170_p.field_72995_K || !caster.func_70089_S()) return false;
        if (target != null && target.func_70089_S()) faceInstant(caster, target);
        int max = (KetsuryuganAbilityConfig.bloodDragon_maxCount > 0) ? KetsuryuganAbilityConfig.bloodDragon_maxCount : 3;
        // At most two dragons are requested. A configured maximum of 1 limits this to 1, and the
        // default of 3 gives 2.
        int count = Math.min(2, max);
        boolean ok = new BloodDragonJutsuHandler().createJutsu(ItemStack.field_190927_a, caster, count);
        if (ok && target != null && target.func_70089_S()) {
            // Reads the dragon ids stored under this caster key, and each id that resolves to a
            // blood dragon is told to track and shoot the target.
            for (int id : caster.getEntityData().func_74759_k("ShinobiKetsuryuganBloodDragonIDs")) {
                Entity e = caster.field_70170_p.func_73045_a(id);
                if (e instanceof EntityShinobiBloodDragon) {
                    ((EntityShinobiBloodDragon) e).trackAndShoot(target);
                }
            }
        }
        return ok;
    }




    /**
     * Scatters n red particles on a ring 0.4 to 1.1 blocks from the entity's centre, at random
     * heights up to its height or 1 block, whichever is greater.
     */
    private static void bloodBurst(EntityLivingBase e, int n) {
        if (!(e.field_70170_p instanceof WorldServer)) return;
        WorldServer w = (WorldServer) e.field_70170_p;
        for (int i = 0; i < n; i++) {
            double a = e.field_70170_p.field_73012_v.nextDouble() * Math.PI * 2.0D;
            double r = 0.4D + e.field_70170_p.field_73012_v.nextDouble() * 0.7D;
            // count 0 makes the offsets act as the redstone particle's colour
            w.func_175739_a(EnumParticleTypes.REDSTONE, e.field_70165_t + Math.cos(a) * r,
                    e.field_70163_u + e.field_70170_p.field_73012_v.nextDouble() * Math.max(1.0D, e.field_70131_O), e.field_70161_v + Math.sin(a) * r,
                    0, 0.75D, 0.03D, 0.03D, 1.0D, new int[0]);
        }
    }

    /**
     * Reports Kaiten from the key alone, so a dead dome still counts until tickKaiten next clears
     * its id.
     */
    public static boolean isActive(EntityLivingBase e) {
        if (e == null) return false;
        NBTTagCompound d = e.getEntityData();
        return d.func_74767_n(P64_ACTIVE) || d.func_74764_b(KAITEN_ID);
    }

    /**
     * Must be called every server tick for an NPC using these abilities. It does nothing on the
     * client or for dead entities, so combo state then waits until the next live server tick.
     */
    public static void tick(EntityLivingBase e) {
        if (e == null || e.field_70170_p.field_72995_K || !e.func_70089_S()) return;
        tickKaiten(e);
        tick64Palms(e);
    }

    /**
     * Returns the living entity the caster looks at within range, passing 3.0 as the helper's last
     * argument. Any exception or non-living hit yields null, which every caller treats as no
     * target.
     */
    static EntityLivingBase lookTarget(EntityLivingBase caster, double range) {
        try {
            RayTraceResult r = ProcedureUtils.objectEntityLookingAt(caster, range, 3.0D);
            if (r == null || !(r.field_72308_g instanceof EntityLivingBase)) return null;
            return (EntityLivingBase) r.field_72308_g;
        } catch (Exception e) { return null; }
    }

    /**
     * Looks the sound up by registry name and uses the fallback when the name is absent or the
     * lookup throws. Nothing plays only if both are null.
     */
    static void playRegistrySound(EntityLivingBase e, String registryName, SoundEvent fallback) {
        SoundEvent sound = null;
        try { sound = SoundEvent.field_187505_a.func_82594_a(new ResourceLocation(registryName)); } catch (Exception ignored) {}
        if (sound == null) sound = fallback;
        if (sound != null) {
            e.field_70170_p.func_184148_a(null, e.field_70165_t, e.field_70163_u, e.field_70161_v, sound, SoundCategory.HOSTILE, 1.0F, 1.0F);
        }
    }

    /**
     * Sets yaw and pitch directly so the caster faces the target's eyes on the same tick. Example:
     * a target 5 blocks along +z gives atan2 of 90 degrees, so yaw 0. A target 3 blocks up and 3
     * blocks away gives pitch -45.
     */
    static void faceInstant(EntityLivingBase caster, EntityLivingBase target) {
        double dx = target.field_70165_t - caster.field_70165_t;
        double dy = (target.field_70163_u + target.func_70047_e()) - (caster.field_70163_u + caster.func_70047_e());
        double dz = target.field_70161_v - caster.field_70161_v;
        double horiz = Math.sqrt(dx * dx + dz * dz);
        caster.field_70177_z = (float) (Math.toDegrees(Math.atan2(dz, dx)) - 90.0D);
        caster.field_70125_A = (float) -Math.toDegrees(Math.atan2(dy, horiz));
        // The head yaw is copied too, so the head faces the target along with the body.
        caster.field_70759_as = caster.field_70177_z;
    }
}
