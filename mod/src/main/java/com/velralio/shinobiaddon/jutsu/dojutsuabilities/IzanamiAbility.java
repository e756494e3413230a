/*
 * Casts a genjutsu on the living entity the caster is looking at, and runs only on the server. It
 * first checks the worn dojutsu helmet, what the caster has learned, chakra and the target, then
 * spends chakra and hands the target to IzanamiGenjutsuHandler. Before that hand-off it records
 * two things: on the helmet, which eye will be lost, and on the caster's entity data, a pending
 * flag. onTargetBreaksFree is the second half and does nothing until executeProcedure has set that
 * flag. It clears the flag, blinds the recorded eye in the helmet NBT and raises eye strain. The
 * helmet's NBT keys and the caster's entity-data keys are the only state the two halves share.
 */
package com.velralio.shinobiaddon.jutsu.dojutsuabilities;

import com.velralio.shinobiaddon.config.MSAbilityConfig;
import com.velralio.shinobiaddon.handler.dojutsuabilites.EyeStrainHandler;
import com.velralio.shinobiaddon.handler.dojutsuabilites.IzanamiGenjutsuHandler;
import com.velralio.shinobiaddon.items.dojutsu.ItemDynamicSharingan;
import com.velralio.shinobiaddon.util.DojutsuSlotHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.init.SoundEvents;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.util.EnumParticleTypes;
import net.minecraft.util.SoundCategory;
import net.minecraft.util.math.AxisAlignedBB;
import net.minecraft.util.math.Vec3d;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.util.text.TextFormatting;
import net.minecraft.world.World;
import net.minecraft.world.WorldServer;
import net.narutomod.Chakra;

public class IzanamiAbility {

    /**
     * Caster entity-data flag. executeProcedure sets it, onTargetBreaksFree clears it, and while
     * it is set canUseIzanami refuses another cast.
     */
    public static final String NBT_IZANAMI_PENDING = "izanami_pending_blind";
    /**
     * Written to the caster's own data together with the pending flag, holding the caster's UUID
     * as a string.
     */
    public static final String NBT_IZANAMI_CASTER_UUID = "izanami_caster_uuid";
    /**
     * Caster entity-data flag that every caster needs unless the helmet has the Naori pattern.
     */
    public static final String NBT_LEARNED_IZANAMI = "learned_izanami";
    /**
     * Caster entity-data string compared against "right" and "left". Casters without the Naori
     * pattern must have this key before they can cast.
     */
    private static final String NBT_SCROLL_CHOSEN_EYE = "izanami_scroll_chosen_eye";

    /**
     * Puts the player and the player's world into the map shape that executeProcedure reads, under
     * the keys "entity" and "world".
     */
    public static void executeIzanami(EntityPlayer player) {
        Map<String, Object> dependencies = new HashMap<>();
        dependencies.put("entity", player);
        dependencies.put("world", player.field_70170_p);
        executeProcedure(dependencies);
    }

    /**
     * Every guard returns before consumeChakra, so a failed cast costs nothing. The checks run in
     * order: helmet and learned state, chakra, eye-contact target, already trapped, undead.
     * Failure messages go to the action bar, because the second argument is true.
     */
    public static void executeProcedure(Map<String, Object> dependencies) {
        if (dependencies.get("entity") == null) return;
        if (dependencies.get("world") == null) return;

        Entity entity = (Entity) dependencies.get("entity");
        World world = (World) dependencies.get("world");

        if (!(entity instanceof EntityPlayer)) return;
        EntityPlayer caster = (EntityPlayer) entity;

        // Returns on a client world, so the NBT writes and the chakra cost happen only on the
        // server.
        if (world.field_72995_K) return;

        // The stack may be empty or a different item, and canUseIzanami rejects both before the
        // helmet NBT is touched below.
        ItemStack helmet = DojutsuSlotHelper.getActiveDojutsuHelmet(caster);
        if (!canUseIzanami(caster, helmet)) return;

        double chakraCost = MSAbilityConfig.izanami_chakraCost;
        if (!hasEnoughChakra(caster, chakraCost)) {
            caster.func_146105_b(new TextComponentString(
                    TextFormatting.RED + "Not enough chakra for Izanami! Need: " + (int) chakraCost
            ), true);
            return;
        }

        EntityLivingBase target = findTargetThroughEyeContact(caster, world);
        if (target == null) {
            caster.func_146105_b(new TextComponentString(
                    TextFormatting.RED + "Izanami requires direct eye contact!"
            ), true);
            return;
        }

        if (IzanamiGenjutsuHandler.isTrappedInIzanami(target)) {
            caster.func_146105_b(new TextComponentString(
                    TextFormatting.YELLOW + "Target is already trapped in Izanami!"
            ), true);
            return;
        }

        if (!canBeAffectedByGenjutsu(target)) {
            caster.func_146105_b(new TextComponentString(
                    TextFormatting.RED + "Target cannot be affected by genjutsu!"
            ), true);
            return;
        }

        // Chakra is spent only here, after every check has passed.
        consumeChakra(caster, chakraCost);
        // The duration is currently the configured value alone, whatever caster or target are
        // passed.
        int duration = calculateGenjutsuDuration(caster, target);

        // If the target is a player with Izanagi active, that Izanagi is cancelled and the
        // duration is multiplied. For example, a duration of 200 with a multiplier of 3 becomes
        // 600.
        boolean counteredIzanagi = false;
        if (target instanceof EntityPlayer) {
            EntityPlayer targetPlayer = (EntityPlayer) target;
            if (IzanagiAbility.isIzanagiActive(targetPlayer)) {
                counteredIzanagi = true;
                IzanagiAbility.cancelIzanagi(targetPlayer, "Izanami has trapped you in an inescapable loop!");
                duration *= MSAbilityConfig.izanami_counterMultiplier;

                caster.func_145747_a(new TextComponentString(
                        TextFormatting.GOLD + "" + TextFormatting.BOLD + "IZANAMI COUNTERS IZANAGI!"
                ));
                caster.func_145747_a(new TextComponentString(
                        TextFormatting.YELLOW + "Their reality manipulation has been nullified!"
                ));
                targetPlayer.func_145747_a(new TextComponentString(
                        TextFormatting.DARK_RED + "" + TextFormatting.BOLD + "YOUR IZANAGI HAS BEEN COUNTERED!"
                ));
                targetPlayer.func_145747_a(new TextComponentString(
                        TextFormatting.RED + "Izanami has trapped you - death cannot save you now!"
                ));
            }
        }

        // The fallback "right" is used when the scroll key is missing, which only Naori casters
        // can reach, since canUseIzanami lets them skip the scroll.
        String chosenEye = caster.getEntityData().func_74764_b(NBT_SCROLL_CHOSEN_EYE)
                ? caster.getEntityData().func_74779_i(NBT_SCROLL_CHOSEN_EYE)
                : "right";

        // Remember on the helmet which eye is lost once the target breaks free
        NBTTagCompound nbt = helmet.func_77978_p();
        // Attaches a new compound when the helmet has none, so the eye choice is stored on the
        // stack itself.
        if (nbt == null) {
            nbt = new NBTTagCompound();
            helmet.func_77982_d(nbt);
        }
        nbt.func_74778_a("izanami_chosen_eye", chosenEye);

        NBTTagCompound casterData = caster.getEntityData();
        // The flag is set before the genjutsu is applied. From here until onTargetBreaksFree
        // clears it, canUseIzanami turns away new casts.
        casterData.func_74757_a(NBT_IZANAMI_PENDING, true);
        casterData.func_74778_a(NBT_IZANAMI_CASTER_UUID, caster.func_110124_au().toString());

        // The countered branch has already sent its own chat lines, so this announcement is sent
        // only for a normal cast.
        if (!counteredIzanagi) {
            caster.func_146105_b(new TextComponentString(
                    TextFormatting.DARK_PURPLE + "" + TextFormatting.BOLD + "IZANAMI: THE INFINITE LOOP!"
            ), false);
            caster.func_145747_a(new TextComponentString(
                    TextFormatting.YELLOW + "Your " + chosenEye + " eye will be sacrificed when " + target.func_70005_c_() + " breaks free..."
            ));
        }

        IzanamiGenjutsuHandler.applyIzanami(target, caster, duration, counteredIzanagi);
        playIzanamiActivationEffects(caster, target, counteredIzanagi);
    }

    /**
     * Does nothing for a null caster or when no cast is pending. The flag is cleared before
     * blinding, so a repeated call cannot blind a second eye. targetAccepted changes only the
     * message.
     */
    public static void onTargetBreaksFree(EntityPlayer caster, boolean targetAccepted) {
        if (caster == null) return;

        NBTTagCompound casterData = caster.getEntityData();
        if (!casterData.func_74767_n(NBT_IZANAMI_PENDING)) return;

        casterData.func_74757_a(NBT_IZANAMI_PENDING, false);
        blindCasterEye(caster);

        if (targetAccepted) {
            caster.func_145747_a(new TextComponentString(
                    TextFormatting.LIGHT_PURPLE + "Your target has accepted their fate! Izanami is complete."
            ));
        } else {
            caster.func_145747_a(new TextComponentString(
                    TextFormatting.GRAY + "Your Izanami has ended."
            ));
        }

        caster.func_145747_a(new TextComponentString(
                TextFormatting.DARK_RED + "Your eye has now been sacrificed..."
        ));

        playEyeBlindingEffects(caster);
    }

    /**
     * Uses the eye stored on the helmet at cast time, not the caster's current scroll choice. If
     * the active helmet is no longer the dynamic Sharingan, it returns with no change.
     */
    private static void blindCasterEye(EntityPlayer caster) {
        ItemStack helmet = DojutsuSlotHelper.getActiveDojutsuHelmet(caster);
        if (helmet.func_190926_b() || helmet.func_77973_b() != ItemDynamicSharingan.helmet) return;

        NBTTagCompound nbt = helmet.func_77978_p();
        if (nbt == null) {
            nbt = new NBTTagCompound();
            helmet.func_77982_d(nbt);
        }

        String chosenEye = nbt.func_74764_b("izanami_chosen_eye")
                ? nbt.func_74779_i("izanami_chosen_eye")
                : "right";
        // Removes the stored choice so it cannot carry over into a later cast.
        nbt.func_82580_o("izanami_chosen_eye");

        boolean leftBlind = nbt.func_74767_n("left_eye_blinded");
        boolean rightBlind = nbt.func_74767_n("right_eye_blinded");

        // Blinds only an eye that is still unblinded. A stored value other than "right" or "left"
        // matches neither branch and blinds nothing.
        if (chosenEye.equals("right") && !rightBlind) {
            nbt.func_74757_a("right_eye_blinded", true);
            caster.func_145747_a(new TextComponentString(
                    TextFormatting.DARK_RED + "Your right eye has been sacrificed to Izanami..."
            ));
        } else if (chosenEye.equals("left") && !leftBlind) {
            nbt.func_74757_a("left_eye_blinded", true);
            caster.func_145747_a(new TextComponentString(
                    TextFormatting.DARK_RED + "Your left eye has been sacrificed to Izanami..."
            ));
        }

        // Reads the flags again after the write. Once both eyes are blinded, the whole dojutsu is
        // marked blinded as well.
        boolean newLeft = nbt.func_74767_n("left_eye_blinded");
        boolean newRight = nbt.func_74767_n("right_eye_blinded");
        if (newLeft && newRight) {
            nbt.func_74757_a("dojutsu_blinded", true);
        }

        // Raise eye strain to at least half
        int strainTo50 = 300;
        // Strain can only be raised here, never lowered. A strain of 100 becomes 300 with
        // percentage 0.50, while a strain of 450 keeps both its value and its percentage.
        if (nbt.func_74762_e("dojutsu_eye_strain") < strainTo50) {
            nbt.func_74768_a("dojutsu_eye_strain", strainTo50);
            nbt.func_74776_a("eye_strain_percentage", 0.50f);
        }
    }

    /**
     * Checks each condition in turn and stops at the first failure, which sends an action-bar
     * message and returns false. A true result means the helmet is the dynamic Sharingan, is not
     * blinded, is in form 2 or 3 and is active, and that no cast is pending.
     */
    private static boolean canUseIzanami(EntityPlayer caster, ItemStack helmet) {
        if (helmet.func_77973_b() != ItemDynamicSharingan.helmet) {
            caster.func_146105_b(new TextComponentString(
                    TextFormatting.RED + "You need Mangekyo Sharingan to use Izanami!"
            ), true);
            return false;
        }

        if (EyeStrainHandler.isBlinded(helmet)) {
            caster.func_146105_b(new TextComponentString(
                    TextFormatting.DARK_GRAY + "Your blinded Sharingan cannot use Izanami..."
            ), true);
            return false;
        }

        int form = ItemDynamicSharingan.getSharinganForm(helmet);
        // Only forms 2 and 3 pass. Every other form value is rejected here.
        if (form != 2 && form != 3) {
            caster.func_146105_b(new TextComponentString(
                    TextFormatting.RED + "You must activate your Mangekyo Sharingan first!"
            ), true);
            return false;
        }

        if (!ItemDynamicSharingan.isActive(helmet)) {
            caster.func_146105_b(new TextComponentString(
                    TextFormatting.RED + "You must activate your Sharingan first!"
            ), true);
            return false;
        }

        // Naori patterns (own or donor) know Izanami without the scroll
        String mangekyoType = ItemDynamicSharingan.getMangekyoType(helmet);
        // equalsIgnoreCase returns false for a null type, so a helmet with no Mangekyo type simply
        // falls through to the donor-pattern check.
        boolean isNaori = "naori".equalsIgnoreCase(mangekyoType);
        // The tag-presence check guards the donor-pattern read from a stack without NBT. A Naori
        // match on either key skips the learned and scroll checks.
        if (!isNaori && helmet.func_77942_o()) {
            isNaori = "naori".equalsIgnoreCase(helmet.func_77978_p().func_74779_i("ems_donor_pattern"));
        }

        if (!isNaori && !caster.getEntityData().func_74767_n(NBT_LEARNED_IZANAMI)) {
            caster.func_146105_b(new TextComponentString(
                    TextFormatting.GRAY + "You don't know this forbidden jutsu yet..."
            ), true);
            return false;
        }

        if (!isNaori && !caster.getEntityData().func_74764_b(NBT_SCROLL_CHOSEN_EYE)) {
            caster.func_146105_b(new TextComponentString(
                    TextFormatting.RED + "You must read the Izanami scroll first to choose which eye to sacrifice!"
            ), true);
            return false;
        }

        if (helmet.func_77942_o()) {
            NBTTagCompound nbt = helmet.func_77978_p();
            boolean leftBlind = nbt.func_74767_n("left_eye_blinded");
            boolean rightBlind = nbt.func_74767_n("right_eye_blinded");
            if (leftBlind && rightBlind) {
                caster.func_146105_b(new TextComponentString(
                        TextFormatting.DARK_GRAY + "Both of your eyes have already been sacrificed..."
                ), true);
                return false;
            }
            // A missing key reads as an empty string, which matches neither eye, so Naori casters
            // without a scroll pass this per-eye check. The both-eyes check above still applies to
            // them. Tracing the ternary: "right" tests rightBlind, "left" tests leftBlind, and
            // anything else gives false.
            String chosen = caster.getEntityData().func_74779_i(NBT_SCROLL_CHOSEN_EYE);
            if (chosen.equals("right") ? rightBlind : (chosen.equals("left") && leftBlind)) {
                caster.func_146105_b(new TextComponentString(
                        TextFormatting.DARK_GRAY + "Your " + chosen + " eye has already been sacrificed..."
                ), true);
                return false;
            }
        }

        if (caster.getEntityData().func_74767_n(NBT_IZANAMI_PENDING)) {
            caster.func_146105_b(new TextComponentString(
                    TextFormatting.YELLOW + "You already have an active Izanami! Wait for your target to break free."
            ), true);
            return false;
        }

        return true;
    }

    /**
     * Searches a box around the gaze segment from the caster's eyes to the configured range,
     * padded by 2 blocks on every side. Dead entities and the caster are excluded. The result is
     * the nearest candidate that is inside the gaze cone and in line of sight, or null when there
     * is none.
     */
    private static EntityLivingBase findTargetThroughEyeContact(EntityPlayer caster, World world) {
        double maxRange = MSAbilityConfig.izanami_range;
        Vec3d start = caster.func_174824_e(1.0F);
        Vec3d lookVec = caster.func_70040_Z();
        Vec3d end = start.func_178787_e(lookVec.func_186678_a(maxRange));

        AxisAlignedBB searchBox = new AxisAlignedBB(
                Math.min(start.field_72450_a, end.field_72450_a) - 2, Math.min(start.field_72448_b, end.field_72448_b) - 2, Math.min(start.field_72449_c, end.field_72449_c) - 2,
                Math.max(start.field_72450_a, end.field_72450_a) + 2, Math.max(start.field_72448_b, end.field_72448_b) + 2, Math.max(start.field_72449_c, end.field_72449_c) + 2
        );

        List<EntityLivingBase> entities = world.func_175647_a(EntityLivingBase.class, searchBox,
                entity -> entity != caster && !entity.field_70128_L);

        EntityLivingBase closestTarget = null;
        // Starting at maxRange means an entity at or beyond the range is never picked. Distance is
        // measured entity to entity, while the cone uses eye positions.
        double closestDistance = maxRange;

        for (EntityLivingBase potential : entities) {
            double distance = caster.func_70032_d(potential);
            // For example, with a range of 20, a visible entity at 10 blocks with a dot product of
            // 0.95 replaces one found earlier at 15.
            if (distance < closestDistance) {
                Vec3d toEntity = potential.func_174824_e(1.0F).func_178788_d(start).func_72432_b();
                // Only entities within a narrow cone of the caster's gaze count
                double dot = lookVec.func_72430_b(toEntity);
                // With unit vectors, a dot product above 0.9 means the entity is within about 25.8
                // degrees of the look direction. A nearer entity outside that cone does not shrink
                // closestDistance. Nor does one behind a block, with no eye contact.
                if (dot > 0.9 && caster.func_70685_l(potential)) {
                    closestTarget = potential;
                    closestDistance = distance;
                }
            }
        }

        return closestTarget;
    }

    private static boolean canBeAffectedByGenjutsu(EntityLivingBase target) {
        // Entities the game flags as undead are immune. All other living entities pass.
        if (target.func_70662_br()) return false;
        return true;
    }

    private static int calculateGenjutsuDuration(EntityPlayer caster, EntityLivingBase target) {
        return MSAbilityConfig.izanami_duration;
    }

    /**
     * Draws a particle trail from the caster's eyes to the target's eyes, a burst around the
     * target and, when Izanagi was countered, portal particles, then plays two sounds. On a
     * non-server world it returns before any of this, sounds included.
     */
    private static void playIzanamiActivationEffects(EntityPlayer caster, EntityLivingBase target, boolean countered) {
        if (!(caster.field_70170_p instanceof WorldServer)) return;
        WorldServer world = (WorldServer) caster.field_70170_p;

        Vec3d start = caster.func_174824_e(1.0F);
        Vec3d end = target.func_174824_e(1.0F);
        Vec3d direction = end.func_178788_d(start).func_72432_b();
        double distance = start.func_72438_d(end);

        // The trail uses five particles per block. At a distance of 8 that is 40 particles, with t
        // running from 0 to 0.975 in steps of 0.025, so the last particle stops just short of the
        // target. A distance of zero gives no iterations, so t is never divided by zero.
        for (int i = 0; i < (int)(distance * 5); i++) {
            double t = (double) i / (distance * 5);
            double x = start.field_72450_a + direction.field_72450_a * distance * t;
            double y = start.field_72448_b + direction.field_72448_b * distance * t;
            double z = start.field_72449_c + direction.field_72449_c * distance * t;
            world.func_175739_a(EnumParticleTypes.SPELL_WITCH, x, y, z, 1, 0.1, 0.1, 0.1, 0);
        }

        for (int i = 0; i < 50; i++) {
            double offsetX = (Math.random() - 0.5) * 2;
            double offsetY = Math.random() * 2;
            double offsetZ = (Math.random() - 0.5) * 2;
            world.func_175739_a(EnumParticleTypes.SPELL_WITCH,
                    target.field_70165_t + offsetX, target.field_70163_u + offsetY, target.field_70161_v + offsetZ,
                    3, 0.2, 0.2, 0.2, 0);
        }

        if (countered) {
            for (int i = 0; i < 30; i++) {
                world.func_175739_a(EnumParticleTypes.PORTAL,
                        target.field_70165_t + (Math.random() - 0.5) * 2,
                        target.field_70163_u + Math.random() * 2,
                        target.field_70161_v + (Math.random() - 0.5) * 2,
                        3, 0.3, 0.3, 0.3, 0.1);
            }
        }

        // A null player argument makes the sound play for everyone near the caster.
        caster.field_70170_p.func_184148_a(null, caster.field_70165_t, caster.field_70163_u, caster.field_70161_v,
                SoundEvents.field_187534_aX,
                SoundCategory.PLAYERS, 1.5F, 0.5F);

        target.field_70170_p.func_184148_a(null, target.field_70165_t, target.field_70163_u, target.field_70161_v,
                SoundEvents.field_187925_gy,
                SoundCategory.HOSTILE, 1.0F, 0.8F);
    }

    private static void playEyeBlindingEffects(EntityPlayer caster) {
        if (!(caster.field_70170_p instanceof WorldServer)) return;
        WorldServer world = (WorldServer) caster.field_70170_p;

        // The smoke is centred on the caster's eye height, offset by up to a quarter block
        // horizontally.
        for (int i = 0; i < 20; i++) {
            world.func_175739_a(EnumParticleTypes.SMOKE_LARGE,
                    caster.field_70165_t + (Math.random() - 0.5) * 0.5,
                    caster.field_70163_u + caster.func_70047_e() + (Math.random() - 0.5) * 0.3,
                    caster.field_70161_v + (Math.random() - 0.5) * 0.5,
                    1, 0.1, 0.1, 0.1, 0.02);
        }

        world.func_184148_a(null, caster.field_70165_t, caster.field_70163_u, caster.field_70161_v,
                SoundEvents.field_187851_gB,
                SoundCategory.PLAYERS, 0.5F, 0.5F);
    }

    /**
     * Compares the caster's current chakra with the cost and changes nothing. executeProcedure
     * consumes separately, with the target checks in between.
     */
    private static boolean hasEnoughChakra(EntityPlayer player, double cost) {
        return Chakra.pathway(player).getAmount() >= cost;
    }

    /**
     * Deducts the cost through the same chakra pathway that hasEnoughChakra reads.
     */
    private static void consumeChakra(EntityPlayer player, double cost) {
        Chakra.pathway(player).consume(cost);
    }

    /**
     * Gives other code read-only access to the pending flag without knowing the NBT key.
     */
    public static boolean hasPendingIzanami(EntityPlayer player) {
        return player.getEntityData().func_74767_n(NBT_IZANAMI_PENDING);
    }
}
