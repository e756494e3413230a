/*
 * Casts Six Paths techniques for NPC casters on the server. Instant techniques (the radial blast,
 * the pull, the beast summon and the multi-hit strike) act at once. Tengai Shinsei, the Preta
 * shield and the King of Hell are instead tracked as keys in the caster's entity data, with
 * entities stored by numeric world id and looked up again through resolve. tick must run each
 * server tick for a caster whose isActive is true, so that strikes land and expired entities are
 * removed and their keys cleared. Damage scales with the caster's attack attribute through atk.
 */
package com.velralio.shinobiaddon.handler;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.SharedMonsterAttributes;
import net.minecraft.entity.ai.attributes.IAttributeInstance;
import net.minecraft.init.MobEffects;
import net.minecraft.init.SoundEvents;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.potion.PotionEffect;
import net.minecraft.util.DamageSource;
import net.minecraft.util.EnumParticleTypes;
import net.minecraft.util.math.AxisAlignedBB;
import net.minecraft.util.math.RayTraceResult;
import net.minecraft.util.math.Vec3d;
import net.minecraft.world.WorldServer;
import net.narutomod.entity.EntityChibakuTenseiBall;
import net.narutomod.entity.EntityGiantDog2h;
import net.narutomod.entity.EntityKingOfHell;
import net.narutomod.entity.EntityPretaShield;
import net.narutomod.entity.EntitySummonAnimal;
import net.narutomod.item.ItemJutsu;

/**
 * Six Paths (Rikudou) techniques for NPCs: Shinra Tensei, Bansho Tenin,
 * Chibaku Tensei, Tengai Shinsei, Preta, Naraka, Animal and Asura paths.
 *
 * <p>Timed effects (Tengai Shinsei, Preta shield, King of Hell) are kept in the
 * caster's entity data and advanced by {@link #tick(EntityLivingBase)}.
 */
public final class NpcRikudo {

    /**
     * Never instantiated; every member is static.
     */
    private NpcRikudo() {}

    // ---------------------------------------------------------------- Shinra Tensei
    private static final double SHINRA_TENSEI_RADIUS = 12.0;

    /**
     * Pushes entities within 12 blocks outward and damages living ones after cleansing the caster.
     * Base damage is twice the attack value, so 12 with the default of 6, scaled by 0.5 + falloff:
     * an entity 6 blocks away (falloff 0.5) takes 12 and one at the centre takes 18, and both hits
     * bypass armour.
     */
    public static boolean shinraTensei(EntityLivingBase caster) {
        if (caster == null || caster.field_70170_p.field_72995_K || !caster.func_70089_S()) return false;
        float dmg = atk(caster) * 2.0f;
        // Grants the caster 40 ticks of hurt immunity, then puts out any fire on it and resets its
        // fall distance.
        caster.field_70172_ad = 40;
        caster.func_70066_B();
        caster.field_70143_R = 0.0f;
        // Strip every negative effect from the user.
        for (PotionEffect pe : new ArrayList<>(caster.func_70651_bq()))
            if (pe.func_188419_a().func_76398_f()) caster.func_184589_d(pe.func_188419_a());

        // The search area is a box grown 12 blocks on every side, so its corners reach past the
        // radius. The distance check below trims hits to a sphere.
        List<Entity> hits = caster.field_70170_p.func_72839_b(caster,
                caster.func_174813_aQ().func_186662_g(SHINRA_TENSEI_RADIUS));
        for (Entity e : hits) {
            // Non-living jutsu entities are destroyed before the distance test, so even those in
            // the box corners beyond the 12-block sphere are removed.
            if (e instanceof ItemJutsu.IJutsu && !(e instanceof EntityLivingBase)) {
                e.func_70106_y();
                continue;
            }
            double d = caster.func_70032_d(e);
            if (d > SHINRA_TENSEI_RADIUS) continue;
            // Falloff is 1 at the caster and 0 at the edge. Push speed is 1.8 + 2.6 × falloff, for
            // example 3.1 at 6 blocks and 4.4 at the centre.
            double falloff = 1.0 - d / SHINRA_TENSEI_RADIUS;
            // The vertical part compares 30% of the target's height with 40% of the caster's, so a
            // same-sized entity on level ground gets a slightly downward direction until the clamp
            // below lifts it.
            Vec3d push = new Vec3d(e.field_70165_t - caster.field_70165_t,
                    (e.field_70163_u + e.field_70131_O * 0.3) - (caster.field_70163_u + caster.field_70131_O * 0.4),
                    e.field_70161_v - caster.field_70161_v);
            // A vector this short would normalise to an arbitrary direction, so a random
            // horizontal direction with a 0.4 rise is used instead.
            if (push.func_72433_c() < 0.1)
                push = new Vec3d(caster.func_70681_au().nextGaussian(), 0.4, caster.func_70681_au().nextGaussian());
            push = push.func_72432_b().func_186678_a(1.8 + falloff * 2.6);
            e.field_70159_w = push.field_72450_a;
            // Vertical speed never drops below 0.42, so everything pushed is lifted, even entities
            // below the caster.
            e.field_70181_x = Math.max(0.42, push.field_72448_b);
            e.field_70179_y = push.field_72449_c;
            // Marks the velocity as changed so the new motion is sent to clients.
            e.field_70133_I = true;
            if (e instanceof EntityLivingBase && e != caster) {
                EntityLivingBase le = (EntityLivingBase) e;
                // Clears the hurt timer so that a recent hit does not absorb this damage.
                le.field_70172_ad = 0;
                le.func_70097_a(DamageSource.func_76358_a(caster).func_76348_h(), dmg * (float) (0.5 + falloff));
            }
        }
        NpcDojutsu.playRegistrySound(caster, "narutomod:ShinraTensei", SoundEvents.field_187539_bB);
        if (caster.field_70170_p instanceof WorldServer) {
            WorldServer w = (WorldServer) caster.field_70170_p;
            // Particles are spawned only through a WorldServer: one large explosion, then 60 smoke
            // puffs on a 1.5-block ring, each drifting outward.
            w.func_175739_a(EnumParticleTypes.EXPLOSION_LARGE, caster.field_70165_t, caster.field_70163_u + 1.0, caster.field_70161_v, 1, 0, 0, 0, 0);
            for (int i = 0; i < 60; i++) {
                double a = i / 60.0 * Math.PI * 2;
                w.func_175739_a(EnumParticleTypes.SMOKE_LARGE, caster.field_70165_t + Math.cos(a) * 1.5, caster.field_70163_u + 0.3, caster.field_70161_v + Math.sin(a) * 1.5, 0, Math.cos(a) * 0.6, 0.05, Math.sin(a) * 0.6, 0.4);
            }
        }
        return true;
    }

    // ---------------------------------------------------------------- Bansho Tenin
    private static final double BANSHO_TENIN_RANGE = 40.0;

    /**
     * Pulls the given target toward the caster, or, if that target is null or dead, whatever
     * lookTarget finds within 40 blocks. Returns false when nothing valid is found, when the
     * target is out of range, or when it is already close.
     */
    public static boolean banshoTenin(EntityLivingBase caster, EntityLivingBase target) {
        if (caster == null || caster.field_70170_p.field_72995_K) return false;
        EntityLivingBase t = (target != null && target.func_70089_S()) ? target
                : NpcDojutsu.lookTarget(caster, BANSHO_TENIN_RANGE);
        // The range is checked again because a target passed in directly may be farther than 40
        // blocks away.
        if (t == null || t == caster || !t.func_70089_S() || caster.func_70032_d(t) > BANSHO_TENIN_RANGE) return false;
        NpcDojutsu.faceInstant(caster, t);
        // Pull toward the user; the pull grows with distance, up to a cap.
        Vec3d dir = new Vec3d(caster.field_70165_t - t.field_70165_t, (caster.field_70163_u + 0.6) - (t.field_70163_u + t.field_70131_O * 0.5),
                caster.field_70161_v - t.field_70161_v);
        double len = dir.func_72433_c();
        // Targets within 1.2 blocks are left alone, which also avoids normalising a near-zero
        // vector.
        if (len < 1.2) return false;
        dir = dir.func_72432_b();
        // Worked example: at 20 blocks the power is 0.7 + 1.6 = 2.3. The 2.4 cap is reached at
        // 21.25 blocks.
        double power = Math.min(2.4, 0.7 + len * 0.08);
        t.field_70159_w = dir.field_72450_a * power;
        // Adds a fixed 0.25 upward on top of the scaled pull.
        t.field_70181_x = dir.field_72448_b * power + 0.25;
        t.field_70179_y = dir.field_72449_c * power;
        t.field_70133_I = true;
        t.field_70143_R = 0.0f;
        // Applies Slowness II (amplifier 1) for 30 ticks.
        t.func_70690_d(new PotionEffect(MobEffects.field_76421_d, 30, 1));
        NpcDojutsu.playRegistrySound(caster, "narutomod:banshotenin", SoundEvents.field_187534_aX);
        if (caster.field_70170_p instanceof WorldServer)
            ((WorldServer) caster.field_70170_p).func_175739_a(EnumParticleTypes.PORTAL, t.field_70165_t,
                    t.field_70163_u + t.field_70131_O * 0.5, t.field_70161_v, 30, 0.4, 0.6, 0.4, 0.4);
        return true;
    }

    // ---------------------------------------------------------------- Chibaku Tensei
    public static boolean chibakuTensei(EntityLivingBase caster) {
        if (caster == null || caster.field_70170_p.field_72995_K || !caster.func_70089_S()) return false;
        NBTTagCompound nbt = caster.getEntityData();
        // One instance at a time per caster.
        if (nbt.func_74767_n("chibakutensei_active")) return true;
        // The ball takes the caster in its constructor, and the constructor chooses where it
        // spawns.
        caster.field_70170_p.func_72838_d(new EntityChibakuTenseiBall.EntityCustom(caster));
        NpcDojutsu.playRegistrySound(caster, "narutomod:chibakutensei", SoundEvents.field_187855_gD);
        return true;
    }

    // ---------------------------------------------------------------- Tengai Shinsei
    private static final String TENGAI_ACTIVE = "npc_tengai_active";
    private static final String TENGAI_X = "npc_tengai_x";
    private static final String TENGAI_Y = "npc_tengai_y";
    private static final String TENGAI_Z = "npc_tengai_z";
    private static final String TENGAI_AT = "npc_tengai_at";
    private static final int TENGAI_DELAY = 60;          // ticks before impact
    private static final float TENGAI_POWER = 5.0f;
    private static final double TENGAI_AOE = 7.0;

    /**
     * Schedules a strike on a target or an aimed point. The strike lands 60 ticks later in
     * tickTengai, as long as tick keeps being called for this caster.
     */
    public static boolean tengaiShinsei(EntityLivingBase caster, EntityLivingBase target) {
        if (caster == null || caster.field_70170_p.field_72995_K || !caster.func_70089_S()) return false;
        NBTTagCompound nbt = caster.getEntityData();
        // Casting again while a strike is pending keeps the original aim and impact time.
        if (nbt.func_74767_n(TENGAI_ACTIVE)) return true; // already descending
        // Aim: a nearby target, else a point along the eye ray.
        EntityLivingBase t = (target != null && target.func_70089_S()) ? target
                : NpcDojutsu.lookTarget(caster, 50.0);
        double tx, ty, tz;
        if (t != null) {
            tx = t.field_70165_t;
            ty = t.field_70163_u;
            tz = t.field_70161_v;
        } else {
            // With no target, traces blocks up to 40 blocks along the look vector from the eyes.
            // If nothing is hit, the aim is the far end of the ray, which may be in mid-air.
            Vec3d eye = caster.func_174824_e(1.0f);
            Vec3d end = eye.func_178787_e(caster.func_70040_Z().func_186678_a(40.0));
            RayTraceResult r = caster.field_70170_p.func_147447_a(eye, end, false, true, false);
            Vec3d hit = (r != null) ? r.field_72307_f : end;
            tx = hit.field_72450_a;
            ty = hit.field_72448_b;
            tz = hit.field_72449_c;
        }
        // Store the aim point and impact time; tickTengai lands the strike.
        nbt.func_74757_a(TENGAI_ACTIVE, true);
        nbt.func_74780_a(TENGAI_X, tx);
        nbt.func_74780_a(TENGAI_Y, ty);
        nbt.func_74780_a(TENGAI_Z, tz);
        // Stored as an absolute total world time and compared with the current time each tick.
        nbt.func_74772_a(TENGAI_AT, caster.field_70170_p.func_82737_E() + TENGAI_DELAY);
        // Registers the caster with AffectedEntityRegistry, as pretaPath also does.
        AffectedEntityRegistry.mark(caster);
        NpcDojutsu.playRegistrySound(caster, "narutomod:tengaishinsei", SoundEvents.field_187539_bB);
        return true;
    }

    /** Server-tick the active Tengai: fall effects during the drop, then impact. */
    private static void tickTengai(EntityLivingBase caster) {
        NBTTagCompound nbt = caster.getEntityData();
        if (!nbt.func_74767_n(TENGAI_ACTIVE)) return;
        double x = nbt.func_74769_h(TENGAI_X);
        double y = nbt.func_74769_h(TENGAI_Y);
        double z = nbt.func_74769_h(TENGAI_Z);
        long now = caster.field_70170_p.func_82737_E();
        if (now < nbt.func_74763_f(TENGAI_AT)) {
            // Descending: smoke above and lava at the aim point every third tick.
            if (caster.field_70170_p instanceof WorldServer && now % 3L == 0L) {
                WorldServer w = (WorldServer) caster.field_70170_p;
                w.func_175739_a(EnumParticleTypes.SMOKE_LARGE, x, y + 16.0, z, 6, 0.6, 0.4, 0.6, 0.02);
                w.func_175739_a(EnumParticleTypes.LAVA, x, y + 0.2, z, 4, 1.2, 0.1, 1.2, 0.0);
            }
            return;
        }
        // Impact.
        nbt.func_82580_o(TENGAI_ACTIVE);
        nbt.func_82580_o(TENGAI_X);
        nbt.func_82580_o(TENGAI_Y);
        nbt.func_82580_o(TENGAI_Z);
        nbt.func_82580_o(TENGAI_AT);
        // Explosion of strength 5 credited to the caster, with fire and block damage enabled.
        caster.field_70170_p.func_72885_a(caster, x, y, z, TENGAI_POWER, true, true);
        // Living entities within 7 blocks on each axis of the aim point take atk × 2.2 + 6 (19.2
        // with the default attack of 6) and burn for 5 seconds. The caster is skipped.
        for (EntityLivingBase le : caster.field_70170_p.func_72872_a(EntityLivingBase.class,
                new AxisAlignedBB(x - TENGAI_AOE, y - TENGAI_AOE, z - TENGAI_AOE,
                        x + TENGAI_AOE, y + TENGAI_AOE, z + TENGAI_AOE))) {
            if (le == caster || !le.func_70089_S()) continue;
            // The explosion has just hit these entities, so their hurt timer is cleared first;
            // otherwise this damage would be absorbed.
            le.field_70172_ad = 0;
            le.func_70097_a(DamageSource.func_76358_a(caster), atk(caster) * 2.2f + 6.0f);
            le.func_70015_d(5);
        }
        if (caster.field_70170_p instanceof WorldServer)
            ((WorldServer) caster.field_70170_p).func_175739_a(EnumParticleTypes.EXPLOSION_HUGE, x, y + 1.0, z, 6, 2.0, 1.0, 2.0, 0.0);
    }

    // ---------------------------------------------------------------- Preta Path
    private static final String PRETA_ID = "npc_preta_id";
    private static final String PRETA_END = "npc_preta_end";
    /**
     * Shield lifetime in ticks. A recast while the shield is up resets the end time to now plus
     * this value.
     */
    public static final int PRETA_DURATION = 300;

    /**
     * Spawns a Preta shield at the caster's position and angles, force-mounts the caster on it,
     * and records the shield's id and end time.
     */
    public static boolean pretaPath(EntityLivingBase caster) {
        if (caster == null || caster.field_70170_p.field_72995_K || !caster.func_70089_S()) return false;
        NBTTagCompound nbt = caster.getEntityData();
        // Refresh the duration if the shield is still up.
        Entity ex = resolve(caster, nbt.func_74762_e(PRETA_ID));
        if (ex instanceof EntityPretaShield.EntityCustom && !ex.field_70128_L) {
            nbt.func_74772_a(PRETA_END, caster.field_70170_p.func_82737_E() + PRETA_DURATION);
            return true;
        }
        EntityPretaShield.EntityCustom shield = new EntityPretaShield.EntityCustom(caster.field_70170_p);
        shield.setSummoner(caster);
        shield.func_70012_b(caster.field_70165_t, caster.field_70163_u, caster.field_70161_v, caster.field_70177_z, caster.field_70125_A);
        caster.field_70170_p.func_72838_d(shield);
        caster.func_184205_a(shield, true);
        // Only the numeric entity id is kept. If a later lookup finds no shield, tickPreta treats
        // it as gone and clears the keys.
        nbt.func_74768_a(PRETA_ID, shield.func_145782_y());
        nbt.func_74772_a(PRETA_END, caster.field_70170_p.func_82737_E() + PRETA_DURATION);
        AffectedEntityRegistry.mark(caster);
        NpcDojutsu.playRegistrySound(caster, "narutomod:kamui", SoundEvents.field_187767_eL);
        return true;
    }

    public static boolean isPretaActive(EntityLivingBase caster) {
        if (caster == null) return false;
        Entity s = resolve(caster, caster.getEntityData().func_74762_e(PRETA_ID));
        return s instanceof EntityPretaShield.EntityCustom && !s.field_70128_L;
    }

    /**
     * Clears the Preta keys when the stored id no longer resolves to a live shield, or when the
     * end time is reached. In the second case a shield that is still alive is killed first.
     */
    private static void tickPreta(EntityLivingBase caster) {
        NBTTagCompound nbt = caster.getEntityData();
        if (!nbt.func_74764_b(PRETA_ID)) return;
        Entity s = resolve(caster, nbt.func_74762_e(PRETA_ID));
        boolean gone = !(s instanceof EntityPretaShield.EntityCustom) || s.field_70128_L;
        if (gone || caster.field_70170_p.func_82737_E() >= nbt.func_74763_f(PRETA_END)) {
            if (!gone) s.func_70106_y();
            nbt.func_82580_o(PRETA_ID);
            nbt.func_82580_o(PRETA_END);
        }
    }

    // ---------------------------------------------------------------- Naraka Path (King of Hell)
    private static final String KOH_ID = "npc_koh_id";
    private static final String KOH_END = "npc_koh_end";
    public static final int KOH_DURATION = 600;

    public static boolean narakaPath(EntityLivingBase caster) {
        return false; // not cast by NPCs
    }

    /**
     * Reads the same id-and-liveness test as isPretaActive, but for the King of Hell id.
     */
    public static boolean isKingOfHellActive(EntityLivingBase caster) {
        if (caster == null) return false;
        Entity k = resolve(caster, caster.getEntityData().func_74762_e(KOH_ID));
        return k instanceof EntityKingOfHell.EntityCustom && !k.field_70128_L;
    }

    /**
     * Same expiry rule as tickPreta, applied to the King of Hell id and end time.
     */
    private static void tickKoh(EntityLivingBase caster) {
        NBTTagCompound nbt = caster.getEntityData();
        if (!nbt.func_74764_b(KOH_ID)) return;
        Entity k = resolve(caster, nbt.func_74762_e(KOH_ID));
        boolean gone = !(k instanceof EntityKingOfHell.EntityCustom) || k.field_70128_L;
        if (gone || caster.field_70170_p.func_82737_E() >= nbt.func_74763_f(KOH_END)) {
            if (!gone) k.func_70106_y();
            nbt.func_82580_o(KOH_ID);
            nbt.func_82580_o(KOH_END);
        }
    }

    // ---------------------------------------------------------------- Animal Path (beast summon)
    public static boolean animalPath(EntityLivingBase caster, EntityLivingBase target, String kind) {
        if (caster == null || caster.field_70170_p.field_72995_K || !caster.func_70089_S()) return false;
        // Toggle: dismiss every beast owned by this caster if any are already out.
        UUID casterId = caster.func_110124_au();
        List<EntityGiantDog2h.EntityCustom> existing = new ArrayList<>();
        for (Entity e : caster.field_70170_p.field_72996_f)
            if (e instanceof EntityGiantDog2h.EntityCustom
                    && casterId.equals(((EntitySummonAnimal.Base) e).getOwnerId()))
                existing.add((EntityGiantDog2h.EntityCustom) e);
        if (!existing.isEmpty()) {
            for (EntityGiantDog2h.EntityCustom dog : existing)
                dog.func_70106_y();
            return true;
        }
        // Spawns a single beast per cast; its owner and position come from the constructor.
        EntityGiantDog2h.EntityCustom beast = new EntityGiantDog2h.EntityCustom(caster);
        caster.field_70170_p.func_72838_d(beast);
        // The attack target is set only if the given target is alive, and the beast is spawned
        // either way.
        if (target != null && target.func_70089_S()) beast.func_70624_b(target);
        NpcDojutsu.playRegistrySound(caster, "narutomod:kuchiyosenojutsu", SoundEvents.field_187861_gG);
        if (caster.field_70170_p instanceof WorldServer) {
            WorldServer w = (WorldServer) caster.field_70170_p;
            w.func_175739_a(EnumParticleTypes.EXPLOSION_HUGE, beast.field_70165_t, beast.field_70163_u + 1.0, beast.field_70161_v, 20, 3.0, 2.0, 3.0, 0.0);
        }
        return true;
    }

    // ---------------------------------------------------------------- Asura Path
    private static final double ASURA_RANGE = 40.0;
    /**
     * Asura Path: five quick hits on the target plus a lofting shove, shown as a
     * dotted particle line from the caster's eyes to the target.
     */
    public static boolean asuraPath(EntityLivingBase caster, EntityLivingBase target) {
        if (caster == null || caster.field_70170_p.field_72995_K || !caster.func_70089_S()) return false;
        // The target is chosen and range-checked the same way as in banshoTenin.
        EntityLivingBase t = (target != null && target.func_70089_S()) ? target
                : NpcDojutsu.lookTarget(caster, ASURA_RANGE);
        if (t == null || t == caster || !t.func_70089_S() || caster.func_70032_d(t) > ASURA_RANGE) return false;
        NpcDojutsu.faceInstant(caster, t);
        // Five hits with invulnerability frames cleared, then a lofting shove.
        float per = atk(caster) * 0.6f;
        for (int i = 0; i < 5; i++) {
            t.field_70172_ad = 0;
            t.func_70097_a(DamageSource.func_76358_a(caster), per);
        }
        // A horizontal direction with a fixed 0.1 rise. It is skipped when caster and target share
        // x and z, which avoids normalising a zero vector. The vertical push is always a flat
        // 0.45.
        Vec3d k = new Vec3d(t.field_70165_t - caster.field_70165_t, 0.1, t.field_70161_v - caster.field_70161_v);
        if (k.func_72433_c() > 0.0001) {
            k = k.func_72432_b().func_186678_a(1.3);
            t.func_70024_g(k.field_72450_a, 0.45, k.field_72449_c);
            t.field_70133_I = true;
        }
        // A dotted line of particles from the caster to the target, plus a burst at the target.
        if (caster.field_70170_p instanceof WorldServer) {
            WorldServer w = (WorldServer) caster.field_70170_p;
            Vec3d from = caster.func_174824_e(1.0f);
            Vec3d to = new Vec3d(t.field_70165_t, t.field_70163_u + t.field_70131_O * 0.5, t.field_70161_v);
            Vec3d step = to.func_178788_d(from);
            // n is the distance truncated to a whole number, but at least 4: 10 blocks gives 10
            // particles 1 block apart, and 2 blocks gives 4 particles 0.5 apart. The loop stops
            // one step short of the target, where the burst is drawn.
            int n = (int) Math.max(4.0, step.func_72433_c());
            step = step.func_186678_a(1.0 / n);
            for (int i = 0; i < n; i++)
                w.func_175739_a(EnumParticleTypes.END_ROD, from.field_72450_a + step.field_72450_a * i,
                        from.field_72448_b + step.field_72448_b * i, from.field_72449_c + step.field_72449_c * i, 1, 0, 0, 0, 0.0);
            w.func_175739_a(EnumParticleTypes.EXPLOSION_LARGE, to.field_72450_a, to.field_72448_b, to.field_72449_c, 3, 0.4, 0.4, 0.4, 0.0);
        }
        NpcDojutsu.playRegistrySound(caster, "narutomod:explosion", SoundEvents.field_187539_bB);
        return true;
    }

    // ---------------------------------------------------------------- tick
    /** True while any timed path effect is active. */
    public static boolean isActive(EntityLivingBase e) {
        if (e == null) return false;
        NBTTagCompound nbt = e.getEntityData();
        // Tengai is tested by its boolean flag, while Preta and King of Hell are tested by whether
        // their id key is present, matching how each tick method clears them.
        return nbt.func_74767_n(TENGAI_ACTIVE) || nbt.func_74764_b(PRETA_ID) || nbt.func_74764_b(KOH_ID);
    }

    /** Per-server-tick upkeep — Tengai, Preta, King of Hell. */
    public static void tick(EntityLivingBase e) {
        // Does nothing on the client or for a dead caster, so a dead caster's timed keys stay in
        // its data.
        if (e == null || e.field_70170_p.field_72995_K || !e.func_70089_S()) return;
        tickTengai(e);
        tickPreta(e);
        tickKoh(e);
    }

    // ---------------------------------------------------------------- helpers
    private static Entity resolve(EntityLivingBase caster, int id) {
        // Id 0 means nothing is stored, because a missing integer key reads as 0. Any other id is
        // looked up in the caster's world, which gives null if no loaded entity has it.
        return (id == 0) ? null : caster.field_70170_p.func_73045_a(id);
    }

    /**
     * Returns the attack damage attribute value, or 6 if the attribute is missing or the lookup
     * throws.
     */
    private static float atk(EntityLivingBase e) {
        try {
            IAttributeInstance a = e.func_110148_a(SharedMonsterAttributes.field_111264_e);
            return (a == null) ? 6.0f : (float) a.func_111126_e();
        } catch (Exception ex) {
            return 6.0f;
        }
    }
}
