/*
 * Runs a server-side sweep around the caster. Each nearby entity is sorted by its class name and
 * type, checked against a forward cone and an ownership probe, and if it passes, it is removed and
 * counted as energy. Nearby ninja players other than the caster are separately drained of a tenth
 * of their current chakra. The per-entity amounts are summed and added once to the Dark Release
 * stack at the end, then reported to a player caster. Ownership is read through cached reflection
 * over a fixed list of field names, and chakra through reflection on the narutomod Chakra class,
 * resolved lazily once.
 */
package com.velralio.shinobiaddon.jutsu.dark;

import com.velralio.shinobiaddon.compat.ShinobiJutsuCallback;
import com.velralio.shinobiaddon.config.DarkReleaseConfig;
import com.velralio.shinobiaddon.items.KGs.ItemDarkRelease;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.projectile.EntityArrow;
import net.minecraft.entity.projectile.EntityFireball;
import net.minecraft.entity.projectile.EntityThrowable;
import net.minecraft.init.SoundEvents;
import net.minecraft.item.ItemStack;
import net.minecraft.potion.Potion;
import net.minecraft.potion.PotionEffect;
import net.minecraft.util.EnumParticleTypes;
import net.minecraft.util.SoundCategory;
import net.minecraft.util.math.AxisAlignedBB;
import net.minecraft.util.math.Vec3d;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.world.World;
import net.minecraft.world.WorldServer;
import net.narutomod.PlayerTracker;

/**
 * Shinobi Addon — Dark Release: Inhaling Maw
 *
 * Absorbs nearby jutsu entities in front of the caster and stores their energy in the
 * Dark Release item. Also drains 10% of the chakra of nearby enemy ninja players and
 * applies weakness and slowness to them.
 */
public class InhalingMawJutsu implements ShinobiJutsuCallback {

    /** Known strong jutsu / entity classnames — cannot be absorbed */
    private static final Set<String> STRONG_JUTSU_CLASSNAMES = new HashSet<>(Arrays.asList(
        "EntitySealing", "EntitySealingChains", "EntityShieldBase", "EntityKirin", "EntityChidori",
        "EntityRenderRegister", "EntityRasenshuriken", "EntityC4", "EntityChibakuTenseiBall", "EntityEnma",
        "EntityEightTails", "EntityFourTails", "EntityThreeTails", "EntityFiveTails", "EntitySixTails",
        "EntitySevenTails", "EntityNineTails", "EntityOneTails", "EntityTwoTails", "EntityTenTails",
        "EntityGedoStatue", "EntityHaku", "EntityHidan", "EntityGaara", "EntityGamabunta", "EntityGamarinsho",
        "EntityIrukaSensei", "EntityItachi", "EntityKakashi", "EntityKakuzu", "EntityKankuro",
        "EntityKingOfHell", "EntityKisameHoshigaki", "EntityPretaShield", "EntityNinjaMob",
        "EntityNinjaMerchant", "EntityNinjaIwa", "EntityNinjaKiri", "EntityNinjaKonoha", "EntityNinjaKumo",
        "EntityNinjaMightGuy", "EntityNinjaSuna", "EntitySakuraHaruno", "EntitySasori", "EntitySlug",
        "EntitySnake", "EntitySnake8Heads", "EntityTemari", "EntityTenten", "EntityTenseiBakuGold",
        "EntityTenseiBakuSilver", "EntityToad", "EntityToadFukasaku", "EntityToadShima",
        "EntityTruthSeekingOrb", "EntityZabuzaMomchi", "EntityTailedBeast", "EntitySusanooSkeleton",
        "EntitySusanooWinged", "EntitySusanooClothed", "EntitySummonAnimal", "EntityJinchurikiClone",
        "EntityAltCamView", "EntityBijuManager", "EntityBuddha1000", "EntityCellularActivation",
        "EntityRendererRegister", "EntityPuppet", "EntityHiruko", "EntityHundred", "EntityKarasu",
        "Entity3rdKazekage", "EntitySanshouo", "EntityParticle", "EntityKurotsuchi", "EntityBeamBase",
        "EntityAcidScattering", "EntityRasenshuriken", "EntityPretaShield", "EntityEarthBlocks",
        "ItemFuton$ChakraFlow", "EntityFlameSlice$EC", "EntityWaterShockwave$EC", "EntitySteelShieldDome",
        "EntityWoodGolem", "EntityLimboClone$EC", "EntityKikaichu$EntityCustom", "EntityHiraishin$EC",
        "ItemTenseiganChakraMode$EntityOrbs", "EntityKirin", "EntityRaiunkuha", "EntityCrystalArmor",
        "EntityCrystalDragon", "EntityJadeCrystalPrison", "EntityChakraMode", "EntityFalseDarkness",
        "EntityShadowlessFlight", "EntitySteelImperviousArmor", "EntityJudgmentBeam", "EntityWindColumn",
        "EntityTornado"
    ));

    /** Field names that hold the jutsu-owner (checked across class hierarchy) */
    private static final String[] OWNER_FIELD_NAMES = {
        "shootingEntity", "user", "owner", "ownerCached", "ownerPlayer",
        "excludeEntity", "thrower",
    };

    /** Cache of reflected owner fields per class */
    private static final Map<Class<?>, List<Field>> FIELD_CACHE = new ConcurrentHashMap<>();
    /**
     * Shared empty list cached for classes with no matching owner fields, so those classes are
     * also scanned only once and not re-reflected on every cast.
     */
    private static final List<Field> NO_FIELDS = Collections.emptyList();

    /**
     * These three handles are filled by initChakraReflection. They stay null if the Chakra classes
     * or methods cannot be resolved, and the chakra helpers then return without effect.
     */
    private static Method chakraPathwayMethod;
    private static Method chakraGetAmountMethod;
    private static Method chakraConsumeMethod;
    /**
     * Marks that the lookup has been attempted, not that it succeeded; success is judged by
     * whether chakraPathwayMethod is non-null.
     */
    private static boolean chakraReflectionReady = false;

    /** Half-angle (in dot-product terms) of the facing cone — 0.5 ≈ 60 degrees */
    private static final double CONE_COS = 0.5;

    /**
     * Resolves the Chakra reflection handles at most once per run. Later calls return only whether
     * the pathway method was found, so a failed lookup is never retried.
     */
    private static boolean initChakraReflection() {
        if (chakraReflectionReady) return chakraPathwayMethod != null;
        // Set before the lookups run, so an exception part-way through still counts as the single
        // attempt.
        chakraReflectionReady = true;
        try {
            Class<?> chakraClass = Class.forName("net.narutomod.Chakra");
            chakraPathwayMethod = chakraClass.getMethod("pathway", EntityPlayer.class);
            Class<?> pathwayClass = Class.forName("net.narutomod.Chakra$Pathway");
            chakraGetAmountMethod = pathwayClass.getMethod("getAmount");
            chakraConsumeMethod = pathwayClass.getMethod("consume", double.class, boolean.class);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * The three power values come straight from DarkReleaseConfig, so charge behaviour is tuned
     * there rather than in this class.
     */
    public float getBasePower() { return DarkReleaseConfig.inhalingMawBasePower; }

    @Override
    public float getPowerupDelay() { return DarkReleaseConfig.inhalingMawPowerupDelay; }

    @Override
    public float getMaxPower() { return DarkReleaseConfig.inhalingMawMaxPower; }

    @Override
    public boolean createJutsu(ItemStack itemstack, EntityLivingBase entity, float power) {
        World world = entity.field_70170_p;
        // Only the server side does the sweep; a client-side world returns false before anything
        // is read or removed.
        if (world.field_72995_K) return false;

        // Null for non-player casters. This turns off the held-item fallback, chat messages,
        // chakra restore and the energy affordability check for them.
        EntityPlayer player = (entity instanceof EntityPlayer) ? (EntityPlayer) entity : null;

        // Fall back to the player's main-hand stack when the given stack isn't a Dark Release item.
        ItemStack held = (itemstack != null && !itemstack.func_190926_b()
            && itemstack.func_77973_b() instanceof ItemDarkRelease)
            ? itemstack
            : (player != null ? player.func_184614_ca() : ItemStack.field_190927_a);
        // Energy is read once, before the loop, so the affordability check for chakra drains uses
        // the value from before this cast adds anything. A stack that is not a Dark Release item
        // counts as 0.
        int currentEnergy = held.func_77973_b() instanceof ItemDarkRelease
                ? ItemDarkRelease.getStoredEnergy(held) : 0;

        double radius = DarkReleaseConfig.inhalingMawAbsorptionRadius;
        // The box spans radius blocks horizontally but only 2 blocks above and below the caster's
        // feet. With radius 8, for example, it covers a 16×4×16 volume.
        AxisAlignedBB box = new AxisAlignedBB(
            entity.field_70165_t - radius, entity.field_70163_u - 2, entity.field_70161_v - radius,
            entity.field_70165_t + radius, entity.field_70163_u + 2, entity.field_70161_v + radius);

        // ── Absorb nearby jutsu projectiles within facing cone ───────────────────
        List<Entity> entities = world.func_175647_a(
                Entity.class, box, e -> e != entity && e != null);

        // Sums the fixed per-jutsu energy and the truncated chakra drained from players. It is
        // stored only once the loop ends.
        int totalEnergyAbsorbed = 0;
        // Ensures each owner gets at most one chat message per cast, even when several of their
        // jutsu are absorbed.
        Set<EntityLivingBase> notifiedTargets = new HashSet<>();

        // The absorb branch and the drain branch are independent, so one entity is tested by both.
        for (Entity e : entities) {
            if (e == null) continue;
            // A failure on one entity skips the rest of that entity's steps but keeps the loop
            // going. Energy added before the failure stays counted.
            try {
                // Only absorb jutsu if it's in front of the caster AND not cast by them
                boolean absorbable = isAbsorbableJutsu(e);
                // The checks are ordered cheapest first, and short-circuiting means
                // isCastersOwnJutsu runs only for absorbable entities in the cone. It also fills
                // FIELD_CACHE for every class in the hierarchy, which getEntityOwner needs on the
                // next step.
                if (absorbable && isInFacingCone(entity, e) && !isCastersOwnJutsu(e, entity)) {
                    // Notify the jutsu's owner
                    EntityLivingBase jutsuOwner = getEntityOwner(e);
                    if (jutsuOwner instanceof EntityPlayer && !notifiedTargets.contains(jutsuOwner)) {
                        ((EntityPlayer) jutsuOwner).func_146105_b(
                            new TextComponentString("\u00a7c" + entity.func_70005_c_()
                                + " absorbed your jutsu with Dark Release: Inhaling Maw!"), true);
                        // The set is keyed by entity identity, so the same player is recognised
                        // across several of their projectiles in this sweep.
                        notifiedTargets.add(jutsuOwner);
                    }
                    // Every absorbed entity is worth the same configured amount, whatever its
                    // type.
                    int energy = getEnergyValueOfJutsu(e);
                    totalEnergyAbsorbed += energy;
                    // The entity is marked dead only after its owner was read, since the owner
                    // lookup reads fields from the live entity.
                    e.func_70106_y();
                    // Portal particles are spawned at the absorbed entity's position as visible
                    // feedback, and only when the world is a server world.
                    if (world instanceof WorldServer) {
                        ((WorldServer) world).func_175739_a(
                            EnumParticleTypes.PORTAL,
                            e.field_70165_t, e.field_70163_u, e.field_70161_v,
                            16, 0.3, 0.7, 0.3, 0.05);
                    }
                    // Absorbing a jutsu also restores chakra to the absorber
                    if (player != null && DarkReleaseConfig.inhalingMawChakraRestorePerAbsorb > 0) {
                        // Restore is applied per absorbed entity, so absorbing three jutsu
                        // restores three times the configured amount.
                        restoreChakra(player, DarkReleaseConfig.inhalingMawChakraRestorePerAbsorb);
                    }
                }

                // ── Also drain 10% of enemy player chakra (if caster has enough energy for secondary cost)
                if (e instanceof EntityPlayer && isEnemyNinja(entity, (EntityPlayer) e)) {
                    EntityPlayer playerTarget = (EntityPlayer) e;
                    // The energy gate applies only to player casters, and the continue skips to
                    // the next entity without draining. Non-player casters drain every ninja
                    // player in range.
                    if (player != null && currentEnergy < DarkReleaseConfig.inhalingMawChakraDrainEnergyCost) {
                        continue; // can't afford this chakra drain
                    }
                    // Returns 0 when reflection is unavailable, the pathway is missing or chakra
                    // is already zero; in those cases no debuffs or message follow.
                    double drained = drainTenPercentChakra(playerTarget);
                    if (drained > 0) {
                        // The drained chakra is added as energy after truncation. For example, a
                        // target with 155 chakra loses 15.5, which adds 15 energy.
                        totalEnergyAbsorbed += (int) drained;
                        applyDebuffs(playerTarget);
                        playerTarget.func_146105_b(
                            new TextComponentString("\u00a75" + entity.func_70005_c_()
                                + " drained " + (int) drained + " chakra with Dark Release: Inhaling Maw!"), true);
                    }
                }
            } catch (Exception ex) {
                // Ignore per-entity absorption errors
            }
        }

        // ── Store absorbed energy in the item ───────────────────────────────────
        if (totalEnergyAbsorbed > 0 && held.func_77973_b() instanceof ItemDarkRelease) {
            // Runs once with the total rather than per entity. The Dark Release check is repeated
            // because held may be the empty stack or another item.
            ItemDarkRelease.addStoredEnergy(held, totalEnergyAbsorbed);
            if (player != null) {
                // The stored value is re-read after adding, so the message shows whatever
                // addStoredEnergy actually kept next to the configured maximum.
                int afterEnergy = ItemDarkRelease.getStoredEnergy(held);
                player.func_146105_b(
                    new TextComponentString("\u00a75Absorbed " + totalEnergyAbsorbed
                        + " energy. Stored: " + afterEnergy + " / "
                        + DarkReleaseConfig.inhalingMawMaxStoredEnergy),
                    true);
            }
        }

        // Sound
        world.func_184148_a(null, entity.field_70165_t, entity.field_70163_u, entity.field_70161_v,
            SoundEvents.field_187534_aX,
            SoundCategory.PLAYERS, 1.5F, 0.5F + world.field_73012_v.nextFloat() * 0.3F);

        // Particles — large smoke around the caster
        if (world instanceof WorldServer) {
            ((WorldServer) world).func_175739_a(
                EnumParticleTypes.SMOKE_LARGE,
                entity.field_70165_t, entity.field_70163_u + 1, entity.field_70161_v,
                40, 2.0, 2.0, 2.0, 0.1);
        }

        // Returns true on every server-side cast, even when nothing was absorbed or drained, so
        // the sound and smoke always play.
        return true;
    }

    // ── Jutsu Ownership & Classification Helpers ────────────────────────────

    /**
     * Check if a jutsu entity was cast by the caster via common ownership patterns.
     */
    private boolean isCastersOwnJutsu(Entity jutsuEntity, EntityLivingBase caster) {
        // Comparisons use UUIDs rather than object identity, so an owner reference to another
        // instance of the same entity still counts as the caster.
        UUID casterUUID = caster.func_110124_au();

        // Pattern 1: Projectile with thrower/shooter (EntityThrowable, EntityArrow)
        if (jutsuEntity instanceof EntityThrowable) {
            // This early exit covers thrown projectiles; a null thrower falls through to the field
            // scan.
            EntityLivingBase thrower = ((EntityThrowable) jutsuEntity).func_85052_h();
            if (thrower != null && thrower.func_110124_au().equals(casterUUID)) {
                return true;
            }
        }
        // The arrow check is a separate if, since a class could match either vanilla projectile
        // base.
        if (jutsuEntity instanceof EntityArrow) {
            Entity shooter = ((EntityArrow) jutsuEntity).field_70250_c;
            if (shooter != null && shooter.func_110124_au().equals(casterUUID)) {
                return true;
            }
        }

        // Pattern 2: Check entity fields for an owner entity or UUID
        Class<?> cls = jutsuEntity.getClass();
        // getDeclaredFields only returns fields declared on one class, so the loop climbs
        // superclasses to reach owner fields inherited from a base entity.
        while (cls != null && cls != Object.class) {
            // Each class is scanned once and cached, including classes with no matches. Matched
            // fields are made accessible at cache time so later reads skip that step.
            List<Field> ownerFields = FIELD_CACHE.computeIfAbsent(cls, c -> {
                List<Field> matched = new ArrayList<>();
                try {
                    Set<String> names = new HashSet<>(Arrays.asList(OWNER_FIELD_NAMES));
                    for (Field f : c.getDeclaredFields()) {
                        if (names.contains(f.getName())) {
                            f.setAccessible(true);
                            matched.add(f);
                        }
                    }
                } catch (Exception ex) { /* ignore */ }
                // Maps an empty result to the shared NO_FIELDS list so empty classes do not each
                // hold their own list.
                return matched.isEmpty() ? NO_FIELDS : matched;
            });

            // A field can hold either an Entity or a raw UUID, and either form matching the caster
            // counts as ownership.
            for (Field f : ownerFields) {
                try {
                    Object val = f.get(jutsuEntity);
                    // The first matching field decides. A field holding someone else is ignored,
                    // and the scan goes on to other fields and superclasses.
                    if (val instanceof Entity && ((Entity) val).func_110124_au().equals(casterUUID)) {
                        return true;
                    }
                    if (val instanceof UUID && val.equals(casterUUID)) {
                        return true;
                    }
                } catch (Exception ex) { /* ignore */ }
            }

            // Moves to the superclass. The loop stops before Object, which declares no owner
            // fields.
            cls = cls.getSuperclass();
        }
        return false;
    }

    /**
     * Get the owner of a jutsu entity (for notification).
     * Returns null if no owner found.
     */
    @Nullable
    private EntityLivingBase getEntityOwner(Entity jutsuEntity) {
        // Quick checks for common projectile types
        if (jutsuEntity instanceof EntityThrowable) {
            EntityLivingBase thrower = ((EntityThrowable) jutsuEntity).func_85052_h();
            if (thrower != null) return thrower;
        }
        if (jutsuEntity instanceof EntityArrow) {
            Entity shooter = ((EntityArrow) jutsuEntity).field_70250_c;
            if (shooter instanceof EntityLivingBase) return (EntityLivingBase) shooter;
        }

        // Field-based lookup (slower fallback)
        Class<?> cls = jutsuEntity.getClass();
        while (cls != null && cls != Object.class) {
            // Reads the cache without filling it, so it finds fields only for classes
            // isCastersOwnJutsu has already scanned. A UUID-valued owner field yields null here.
            List<Field> ownerFields = FIELD_CACHE.getOrDefault(cls, NO_FIELDS);
            for (Field f : ownerFields) {
                try {
                    Object val = f.get(jutsuEntity);
                    if (val instanceof EntityLivingBase) {
                        return (EntityLivingBase) val;
                    }
                } catch (Exception ex) { /* ignore */ }
            }
            cls = cls.getSuperclass();
        }
        return null;
    }

    /**
     * Check if a target jutsu is within the caster's forward-facing cone (60° / CONE_COS).
     * Uses dot-product between caster's look vector and the direction to the target.
     * If target is outside the cone (dot < CONE_COS), it won't be absorbed.
     */
    private boolean isInFacingCone(EntityLivingBase caster, Entity target) {
        Vec3d look = caster.func_70040_Z();
        double dx = target.field_70165_t - caster.field_70165_t;
        // Aims from the caster's eye height to the target's mid-height, so a projectile level with
        // the caster's face has dy near zero.
        double dy = (target.field_70163_u + target.field_70131_O * 0.5) - (caster.field_70163_u + caster.func_70047_e());
        double dz = target.field_70161_v - caster.field_70161_v;
        double len = Math.sqrt(dx * dx + dy * dy + dz * dz);
        // A target at almost the caster's own position has no usable direction, so it counts as
        // inside the cone rather than dividing by about zero.
        if (len < 0.001) return true; // point-blank — absorb it
        double dot = (look.field_72450_a * dx + look.field_72448_b * dy + look.field_72449_c * dz) / len;
        // With a look vector of (0,0,1) and a target at dx=1, dz=1, the dot is 1/√2 ≈ 0.707, so it
        // is inside. At dx=2, dz=1 it is 1/√5 ≈ 0.447, so it is outside.
        return dot >= CONE_COS;
    }

    /**
     * Check if a jutsu entity is absorbable (not too strong).
     * Strong jutsu (Chidori, tailed beasts, puppets) cannot be absorbed.
     * Small-scale techniques (shuriken, arrows, bombs, clones) can be absorbed.
     */
    private boolean isAbsorbableJutsu(Entity entity) {
        try {
            // ── Explicitly strong/special jutsu — never absorb ──────────────
            String binaryName = entity.getClass().getName();
            // Both forms are checked because getSimpleName gives only "EC" for a nested class. The
            // binary-name suffix gives "EntityFlameSlice$EC", which is how the $ entries in the
            // set match.
            if (STRONG_JUTSU_CLASSNAMES.contains(entity.getClass().getSimpleName())
                    || STRONG_JUTSU_CLASSNAMES.contains(binaryName.substring(binaryName.lastIndexOf('.') + 1))) {
                return false;
            }

            // ── Known projectile superclasses — always absorbable ────────────
            if (entity instanceof EntityArrow
                    || entity instanceof EntityFireball
                    || entity instanceof EntityThrowable) {
                // Vanilla projectile subclasses are accepted here, before the net.minecraft
                // package exclusion below, so vanilla arrows and fireballs stay absorbable.
                return true;
            }

            // ── All remaining entities — keyword heuristic ──────────────────
            // Covers classes NOT extending EntityArrow / EntityFireball / EntityThrowable.
            String className      = entity.getClass().getSimpleName().toLowerCase();
            String fullClassName  = entity.getClass().getName().toLowerCase();
            String[] keywords = {
                "rasengan", "chidori", "c1", "c2", "c3", "spikes", "release",
                "shuriken", "bomb", "fireball", "dragon", "bullet", "disruption",
                "wave", "arrow", "orb", "flower", "phoenix", "sand", "water", "wind",
                "lightning", "mud", "bone", "ice", "laser", "melting", "lava", "ash",
                "false", "clone", "sandwich", "chakra", "mist", "earth", "steel",
                "spears", "storm", "great", "shadow", "explosive", "rock", "cloud",
                "imitation", "kagebunshin", "lasercircus", "muddoll"
            };
            // Any other vanilla entity, including players, is rejected before the keyword scan,
            // since short keywords could match vanilla names.
            if (fullClassName.startsWith("net.minecraft.")) {
                return false;
            }
            // Matching is by lowercase substring on both the simple and the full name, so a
            // package segment can match too. For example, a class named EntityWaterBullet matches
            // on "water".
            for (String keyword : keywords) {
                if (className.contains(keyword) || fullClassName.contains(keyword)) {
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Get the energy value of an absorbable jutsu (fixed config value).
     */
    private int getEnergyValueOfJutsu(Entity jutsuProjectile) {
        // The entity argument is not read, so every absorbed jutsu is worth
        // inhalingMawEnergyPerJutsu.
        return DarkReleaseConfig.inhalingMawEnergyPerJutsu;
    }

    /**
     * Check if the target is a ninja player other than the caster.
     */
    private boolean isEnemyNinja(EntityLivingBase caster, EntityPlayer target) {
        try {
            // Here "enemy" means only a ninja player who is not the caster; there is no team or
            // ally check.
            return !caster.func_110124_au().equals(target.func_110124_au()) &&
                   PlayerTracker.isNinja(target);
        } catch (Exception e) {
            return false;
        }
    }

    // ── Chakra Manipulation via Reflection ──────────────────────────────

    private void restoreChakra(EntityPlayer player, double amount) {
        if (!initChakraReflection() || chakraPathwayMethod == null) {
            return;
        }
        try {
            Object pathway = chakraPathwayMethod.invoke(null, player);
            // A null pathway is skipped silently, and any reflection failure is swallowed below.
            if (pathway != null) {
                // Use consume with negative value to restore chakra
                chakraConsumeMethod.invoke(pathway, -amount, false);
            }
        } catch (Exception e) {
            // silently fail
        }
    }

    private double drainTenPercentChakra(EntityPlayer player) {
        if (!initChakraReflection() || chakraPathwayMethod == null) {
            return 0;
        }
        try {
            Object pathway = chakraPathwayMethod.invoke(null, player);
            if (pathway == null) {
                return 0;
            }
            // Unboxes the reflective result as a Double. Any other return type throws, is caught,
            // and reports 0 drained.
            double currentChakra = (Double) chakraGetAmountMethod.invoke(pathway);
            if (currentChakra <= 0) {
                return 0;
            }
            // For example, 200 current chakra gives a drain of 20.0, which is both consumed and
            // returned to the caller.
            double tenPercentDrain = currentChakra * 0.10;
            // consume(amount, boolean)
            chakraConsumeMethod.invoke(pathway, tenPercentDrain, true);
            // The returned value is the computed tenth and is not read back from the pathway after
            // consume.
            return tenPercentDrain;
        } catch (Exception e) {
            return 0;
        }
    }

    private void applyDebuffs(EntityLivingBase target) {
        try {
            // Apply weakness
            if (DarkReleaseConfig.inhalingMawWeaknessDuration > 0) {
                // Applied only when the configured duration is positive, with amplifier and
                // duration taken from config.
                target.func_70690_d(new PotionEffect(
                    Potion.func_188412_a(18),  // weakness
                    DarkReleaseConfig.inhalingMawWeaknessDuration,
                    DarkReleaseConfig.inhalingMawWeaknessAmplifier,
                    false, false));
            }

            // Apply slowness
            if (DarkReleaseConfig.inhalingMawSlownessDuration > 0) {
                // Same rule as above: a duration of zero or less turns this effect off without
                // affecting the other one.
                target.func_70690_d(new PotionEffect(
                    Potion.func_188412_a(2),  // slowness
                    DarkReleaseConfig.inhalingMawSlownessDuration,
                    DarkReleaseConfig.inhalingMawSlownessAmplifier,
                    false, false));
            }
        } catch (Exception e) {
            // Ignore potion application errors
        }
    }
}
