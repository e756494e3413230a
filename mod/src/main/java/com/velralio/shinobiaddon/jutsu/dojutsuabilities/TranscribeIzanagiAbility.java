/*
 * Lets a player wearing Baru's Mangekyo give an Izanagi scroll to another player they are looking
 * at. executeTranscribeIzanagi packs the player and world into a dependency map, and
 * executeProcedure unpacks it and runs only on the server. It checks, in turn, the caster's
 * helmet, the cooldown, chakra, a target found along the look direction, the target's active
 * Mangekyo, and whether the target already learned Izanagi or holds a scroll. Chakra is consumed
 * and the cooldown set only after every check passes, and then the scroll is given and effects and
 * messages sent. The cooldown is the world tick of last use, kept in the caster's entity NBT under
 * NBT_TRANSCRIBE_COOLDOWN.
 */
package com.velralio.shinobiaddon.jutsu.dojutsuabilities;

import com.velralio.shinobiaddon.config.MSAbilityConfig;
import com.velralio.shinobiaddon.handler.dojutsuabilites.EyeStrainHandler;
import com.velralio.shinobiaddon.items.ShinobiAddonItems;
import com.velralio.shinobiaddon.items.dojutsu.ItemDynamicSharingan;
import com.velralio.shinobiaddon.util.DojutsuSlotHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.entity.Entity;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.init.SoundEvents;
import net.minecraft.item.ItemStack;
import net.minecraft.util.EnumParticleTypes;
import net.minecraft.util.SoundCategory;
import net.minecraft.util.math.AxisAlignedBB;
import net.minecraft.util.math.Vec3d;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.util.text.TextFormatting;
import net.minecraft.world.World;
import net.minecraft.world.WorldServer;
import net.narutomod.Chakra;

/**
 * Baru's Transcribe Izanagi Ability - Only Baru can use this
 * Gives a player in eye contact an Izanagi scroll.
 */
public class TranscribeIzanagiAbility {

    /**
     * Key shared by isOnCooldown, getRemainingCooldown and setCooldown.
     */
    private static final String NBT_TRANSCRIBE_COOLDOWN = "transcribe_izanagi_cooldown";

    /**
     * Execute Transcribe Izanagi ability
     */
    public static void executeTranscribeIzanagi(EntityPlayer player) {
        if (player == null || player.field_70170_p == null) return;

        // Builds the entity and world keys that executeProcedure reads back.
        Map<String, Object> dependencies = new HashMap<>();
        dependencies.put("entity", player);
        dependencies.put("world", player.field_70170_p);

        executeProcedure(dependencies);
    }

    /**
     * Can also be called directly with a map. Missing entries, a non-player entity or a client
     * world end it silently, before any message.
     */
    public static void executeProcedure(Map<String, Object> dependencies) {
        if (dependencies.get("entity") == null) return;
        if (dependencies.get("world") == null) return;

        Entity entity = (Entity) dependencies.get("entity");
        World world = (World) dependencies.get("world");

        if (!(entity instanceof EntityPlayer)) return;
        EntityPlayer sender = (EntityPlayer) entity;

        if (world.field_72995_K) return;

        // The caster's helmet is read once and validated by canUseTranscribe.
        ItemStack helmet = DojutsuSlotHelper.getActiveDojutsuHelmet(sender);

        // Check if player can use this ability
        if (!canUseTranscribe(sender, helmet)) return;

        // Check cooldown
        if (isOnCooldown(sender)) {
            // getRemainingCooldown returns ticks, converted here to truncated seconds, so 900
            // ticks show as 45s.
            int remaining = getRemainingCooldown(sender);
            int seconds = remaining / 20;
            sender.func_146105_b(new TextComponentString(
                    TextFormatting.YELLOW + "Transcribe Izanagi on cooldown: " + seconds + "s remaining"), true);
            return;
        }

        // Check chakra
        if (Chakra.pathway(sender).getAmount() < MSAbilityConfig.transcribeIzanagi_chakraCost) {
            sender.func_146105_b(new TextComponentString(
                    TextFormatting.RED + "Not enough chakra! Need: "
                            + (int) MSAbilityConfig.transcribeIzanagi_chakraCost), true);
            return;
        }

        // Find target player
        EntityPlayer target = findTargetPlayer(sender, world);
        // With no player in range along the look direction, the attempt ends and nothing is spent.
        if (target == null) {
            sender.func_146105_b(new TextComponentString(
                    TextFormatting.RED + "Transcribe Izanagi requires eye contact with another player!"),
                    true);
            return;
        }

        // Check if target's Mangekyo is active
        ItemStack targetHelmet = DojutsuSlotHelper.getActiveDojutsuHelmet(target);
        // The target must also wear an active Mangekyo, so an unequipped or inactive target is
        // refused.
        if (!isMangekyoActive(target, targetHelmet)) {
            sender.func_146105_b(new TextComponentString(
                    TextFormatting.RED + target.func_70005_c_()
                            + " must have their Mangekyo Sharingan active!"),
                    true);
            return;
        }

        // Check if target already knows Izanagi
        if (target.getEntityData().func_74767_n("learned_izanagi")) {
            sender.func_146105_b(new TextComponentString(
                    TextFormatting.YELLOW + target.func_70005_c_() + " already knows Izanagi."),
                    true);
            return;
        }

        // Check if target already has Izanagi scroll
        if (target.field_71071_by.func_70431_c(new ItemStack(ShinobiAddonItems.IZANAGI_SCROLL))) {
            sender.func_146105_b(new TextComponentString(
                    TextFormatting.YELLOW + target.func_70005_c_() + " already has an Izanagi scroll."),
                    true);
            return;
        }

        // Consume chakra
        Chakra.pathway(sender).consume(MSAbilityConfig.transcribeIzanagi_chakraCost);
        // Chakra and cooldown are charged only after every check above has passed, and before the
        // scroll is handed over. If the target's inventory cannot take the scroll, it is dropped
        // at the target.
        setCooldown(sender);

        // Give the Izanagi scroll to the target player
        ItemStack izanagiScroll = new ItemStack(ShinobiAddonItems.IZANAGI_SCROLL);

        // Try to add to inventory
        if (!target.field_71071_by.func_70441_a(izanagiScroll)) {
            // Inventory full, drop at player location
            target.func_71019_a(izanagiScroll, false);
        }

        // Effects
        playTranscribeEffects(sender, target);

        // Messages
        sender.func_145747_a(new TextComponentString(TextFormatting.LIGHT_PURPLE
                + "You have transcribed Izanagi into a scroll for " + target.func_70005_c_() + "."));
        sender.func_145747_a(new TextComponentString(
                TextFormatting.GRAY + "The forbidden technique has been recorded..."));

        target.func_145747_a(new TextComponentString(
                TextFormatting.LIGHT_PURPLE + "" + TextFormatting.BOLD + "=== IZANAGI SCROLL RECEIVED ==="));
        target.func_145747_a(new TextComponentString(
                TextFormatting.YELLOW + "Baru has transcribed the forbidden knowledge of Izanagi for you."));
        target.func_145747_a(new TextComponentString(
                TextFormatting.GRAY + "Use the scroll in your inventory to learn the technique."));
        target.func_145747_a(new TextComponentString(
                TextFormatting.RED + "Warning: Learning Izanagi prevents you from learning Izanami!"));

        // A console line is printed for each scroll given.
        System.out.println("[TranscribeIzanagi] " + sender.func_70005_c_()
                + " gave Izanagi scroll to " + target.func_70005_c_());
    }

    /**
     * Check if player can use Transcribe Izanagi
     * Must be Baru with Mangekyo Sharingan
     */
    private static boolean canUseTranscribe(EntityPlayer player, ItemStack helmet) {
        // Compares the item with ItemDynamicSharingan.helmet. Checks then run through blindness,
        // Mangekyo form, active state and Mangekyo type, and each failure sends its own message
        // and stops.
        if (helmet.func_77973_b() != ItemDynamicSharingan.helmet) {
            player.func_146105_b(new TextComponentString(
                    TextFormatting.RED + "You need Mangekyo Sharingan to transcribe Izanagi!"), true);
            return false;
        }

        // Check if sharingan is blinded
        if (EyeStrainHandler.isBlinded(helmet)) {
            player.func_146105_b(new TextComponentString(
                    TextFormatting.DARK_GRAY + "Your blinded Sharingan cannot transcribe techniques..."),
                    true);
            return false;
        }

        // Must have Mangekyo active
        if (ItemDynamicSharingan.getSharinganForm(helmet) != ItemDynamicSharingan.FORM_MANGEKYO) {
            player.func_146105_b(new TextComponentString(
                    TextFormatting.RED + "You must activate your Mangekyo Sharingan first!"), true);
            return false;
        }

        if (!ItemDynamicSharingan.isActive(helmet)) {
            player.func_146105_b(new TextComponentString(
                    TextFormatting.RED + "You must activate your Sharingan first!"), true);
            return false;
        }

        // Only Baru's Mangekyo can transcribe Izanagi
        String mangekyoType = ItemDynamicSharingan.getMangekyoType(helmet);
        // A null type fails, and the comparison ignores case, so BARU or Baru also pass.
        if (mangekyoType == null || !mangekyoType.equalsIgnoreCase("baru")) {
            player.func_146105_b(new TextComponentString(
                    TextFormatting.RED + "Only Baru's Mangekyo can transcribe Izanagi!"), true);
            return false;
        }

        return true;
    }

    /**
     * Check if a player has their Mangekyo active
     */
    private static boolean isMangekyoActive(EntityPlayer player, ItemStack helmet) {
        // Unlike canUseTranscribe, this sends no message and checks neither blindness nor Mangekyo
        // type.
        if (helmet.func_77973_b() != ItemDynamicSharingan.helmet) return false;
        if (!ItemDynamicSharingan.isActive(helmet)) return false;

        int form = ItemDynamicSharingan.getSharinganForm(helmet);
        return form == 2; // Mangekyo form
    }

    /**
     * Find a target player based on eye contact (look direction)
     */
    private static EntityPlayer findTargetPlayer(EntityPlayer sender, World world) {
        // The ray runs from the caster's eyes along the look vector for the configured range.
        Vec3d eyePos = sender.func_174824_e(1.0f);
        Vec3d lookVec = sender.func_70040_Z();
        Vec3d rayEnd = eyePos.func_178787_e(lookVec.func_186678_a(MSAbilityConfig.transcribeIzanagi_range));

        // Box bounding the ray, widened by 2 blocks on every side so players near either end are
        // collected. For example, range 10 looking along +X from x=0 gives x from -2 to 12.
        AxisAlignedBB searchBox = new AxisAlignedBB(Math.min(eyePos.field_72450_a, rayEnd.field_72450_a) - 2,
                Math.min(eyePos.field_72448_b, rayEnd.field_72448_b) - 2,
                Math.min(eyePos.field_72449_c, rayEnd.field_72449_c) - 2,
                Math.max(eyePos.field_72450_a, rayEnd.field_72450_a) + 2,
                Math.max(eyePos.field_72448_b, rayEnd.field_72448_b) + 2,
                Math.max(eyePos.field_72449_c, rayEnd.field_72449_c) + 2);

        // The caster and dead players are dropped before distance and angle are tested.
        List<EntityPlayer> players = world.func_175647_a(EntityPlayer.class, searchBox,
                (EntityPlayer p) -> p != sender && !p.field_70128_L);

        EntityPlayer closestTarget = null;
        // Starting at the range means a candidate must be strictly closer than it. Each accepted
        // target lowers the bound, so the nearest valid player wins.
        double closestDistance = MSAbilityConfig.transcribeIzanagi_range;

        for (EntityPlayer potential : players) {
            // Distance is measured between entity positions, while the angle test below uses eye
            // positions.
            double distance = sender.func_70032_d(potential);
            if (distance < closestDistance) {
                // Unit vector from the caster's eyes to the candidate's eyes, so its dot product
                // with the look vector is the cosine of the angle between them.
                Vec3d toEntity = potential.func_174824_e(1.0f).func_178788_d(eyePos).func_72432_b();
                double dot = lookVec.func_72430_b(toEntity);

                // Must be looking at them, with no block between
                if (dot > 0.9 && sender.func_70685_l(potential)) {
                    closestTarget = potential;
                    closestDistance = distance;
                }
            }
        }

        return closestTarget;
    }

    private static boolean isOnCooldown(EntityPlayer player) {
        // A missing tag means the ability was never used, so there is no cooldown.
        if (!player.getEntityData().func_74764_b(NBT_TRANSCRIBE_COOLDOWN)) return false;
        long lastUse = player.getEntityData().func_74763_f(NBT_TRANSCRIBE_COOLDOWN);
        long currentTime = player.field_70170_p.func_82737_E();
        // Compares ticks since last use with the configured cooldown in ticks: last use 1000, now
        // 1300 and cooldown 1200 give 300 elapsed, so the caster is still on cooldown.
        return (currentTime - lastUse) < MSAbilityConfig.transcribeIzanagi_cooldown;
    }

    /**
     * Returns ticks, clamped at 0. It is called only after isOnCooldown found the tag, so the
     * stored tick is a real last use there.
     */
    private static int getRemainingCooldown(EntityPlayer player) {
        long lastUse = player.getEntityData().func_74763_f(NBT_TRANSCRIBE_COOLDOWN);
        long currentTime = player.field_70170_p.func_82737_E();
        long elapsed = currentTime - lastUse;
        return Math.max(0, MSAbilityConfig.transcribeIzanagi_cooldown - (int) elapsed);
    }

    /**
     * Stores the current total world time as the last use.
     */
    private static void setCooldown(EntityPlayer player) {
        player.getEntityData().func_74772_a(NBT_TRANSCRIBE_COOLDOWN, player.field_70170_p.func_82737_E());
    }

    private static void playTranscribeEffects(EntityPlayer caster, EntityPlayer target) {
        // A server world is needed to broadcast particles and sounds to nearby players.
        if (!(caster.field_70170_p instanceof WorldServer)) return;
        WorldServer world = (WorldServer) caster.field_70170_p;

        // Line of particles between caster and target
        Vec3d from = caster.func_174824_e(1.0f);
        Vec3d to = target.func_174824_e(1.0f);
        Vec3d direction = to.func_178788_d(from).func_72432_b();
        double dist = from.func_72438_d(to);

        // Eight particle steps per block of eye-to-eye distance. At 5 blocks that gives 40 steps
        // with t from 0 to 39/40, so the line stops just short of the target's eyes, and a gap
        // under 1/8 block gives none.
        for (int i = 0; i < (int) (dist * 8); i++) {
            double t = (double) i / (dist * 8);
            double x = from.field_72450_a + direction.field_72450_a * dist * t;
            double y = from.field_72448_b + direction.field_72448_b * dist * t;
            double z = from.field_72449_c + direction.field_72449_c * dist * t;

            world.func_175739_a(EnumParticleTypes.SPELL_WITCH, x, y, z, 1, 0.05, 0.05, 0.05, 0, new int[0]);
            world.func_175739_a(EnumParticleTypes.ENCHANTMENT_TABLE, x, y, z, 1, 0.1, 0.1, 0.1, 0.02,
                    new int[0]);
        }

        // Particles around target (receiving)
        for (int i = 0; i < 20; i++) {
            // Twenty particles jittered up to 0.25 blocks on X and Z and 0.15 vertically around a
            // point one block above the target's feet.
            world.func_175739_a(EnumParticleTypes.SPELL_WITCH, target.field_70165_t
                    + (Math.random() - 0.5) * 0.5, target.field_70163_u
                            + 1.0 + (Math.random() - 0.5) * 0.3, target.field_70161_v
                                    + (Math.random() - 0.5) * 0.5, 2, 0.1, 0.1, 0.1, 0.02, new int[0]);
        }

        // Sound
        world.func_184148_a(null, caster.field_70165_t, caster.field_70163_u, caster.field_70161_v,
                SoundEvents.field_190021_aL, SoundCategory.PLAYERS, 1.0f, 0.7f);
        // A separate sound plays at the target's position after the caster's one.
        world.func_184148_a(null, target.field_70165_t, target.field_70163_u, target.field_70161_v,
                SoundEvents.field_187638_cR, SoundCategory.PLAYERS, 1.0f, 0.8f);
    }
}
