/*
 * Runs a timed Ketsuryugan buff. A toggle call checks the equipped dojutsu helmet, the cooldown
 * and chakra, then pays an activation cost. It records the active flag, end time and last drain
 * time in the player's entity NBT, applies speed, strength, resistance and regeneration, and sends
 * the state to clients for visuals. updateBloodTransformation must run repeatedly on the server to
 * drain chakra at the configured interval, refresh the short-lived effects, and end the technique
 * at its end time or when chakra runs out. Every ending path goes through
 * deactivateBloodTransformation, which clears the NBT, removes the effects and stamps the cooldown
 * start.
 */
package com.velralio.shinobiaddon.jutsu.dojutsuabilities;

import com.velralio.shinobiaddon.config.KetsuryuganAbilityConfig;
import com.velralio.shinobiaddon.handler.dojutsuabilites.EyeStrainHandler;
import com.velralio.shinobiaddon.items.dojutsu.ItemDynamicKetsuryugan;
import com.velralio.shinobiaddon.network.JutsuPacketHandler;
import com.velralio.shinobiaddon.network.packets.BloodTransformSyncPacket;
import com.velralio.shinobiaddon.util.DojutsuSlotHelper;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.init.MobEffects;
import net.minecraft.init.SoundEvents;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.potion.PotionEffect;
import net.minecraft.util.EnumParticleTypes;
import net.minecraft.util.SoundCategory;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.util.text.TextFormatting;
import net.minecraft.world.WorldServer;
import net.narutomod.Chakra;

public class BloodTransformationTechnique {
    private static final String NBT_BLOOD_TRANSFORM_ACTIVE = "blood_transform_active";
    /**
     * Absolute world time in ticks at which the technique expires, set to the start time plus the
     * configured duration.
     */
    private static final String NBT_BLOOD_TRANSFORM_END_TIME = "blood_transform_end_time";
    /**
     * World time of the latest passive drain, compared with the drain interval in
     * updateBloodTransformation.
     */
    private static final String NBT_BLOOD_TRANSFORM_LAST_DRAIN = "blood_transform_last_drain";
    /**
     * Holds the world time at which the technique last ended; the cooldown is measured forward
     * from this stamp.
     */
    private static final String NBT_BLOOD_TRANSFORM_COOLDOWN = "blood_transform_cooldown";
    
    public static void executeBloodTransformation(EntityPlayer player) {
        if (player == null || player.field_70170_p == null) return;
        if (player.field_70170_p.field_72995_K) return;
        
        // The helmet is fetched before the toggle check, but it is only used on the activation
        // path.
        ItemStack helmet = DojutsuSlotHelper.getActiveDojutsuHelmet(player);
        
        // Check if already active - toggle off
        if (isActive(player)) {
            deactivateBloodTransformation(player, false);
            return;
        }
        
        // Check requirements BEFORE consuming chakra (for activation only)
        if (!canUseBloodTransformation(player, helmet)) {
            return;
        }
        
        // Check cooldown
        if (isOnCooldown(player)) {
            // Remaining ticks are shown as whole seconds rounded down, so 450 ticks print as 22s.
            int remaining = getRemainingCooldown(player);
            int seconds = remaining / 20;
            player.func_146105_b(new TextComponentString(TextFormatting.YELLOW + 
                    "Blood Transformation on cooldown: " + seconds + "s remaining"), true);
            return;
        }
        
        // Check chakra
        if (Chakra.pathway(player).getAmount() < KetsuryuganAbilityConfig.bloodTransform_activationCost) {
            player.func_146105_b(new TextComponentString(TextFormatting.RED + 
                    "Not enough chakra! Need: " + (int)KetsuryuganAbilityConfig.bloodTransform_activationCost), true);
            return;
        }
        
        // Consume chakra for activation
        Chakra.pathway(player).consume(KetsuryuganAbilityConfig.bloodTransform_activationCost);
        
        // Activate the technique
        activateBloodTransformation(player);
        
        // Visual and sound effects
        playActivationEffects(player);
        
        // Both of these messages go to chat (status flag false), unlike the action-bar notices
        // used for failures.
        player.func_146105_b(new TextComponentString(TextFormatting.DARK_RED + "" + TextFormatting.BOLD + 
                "Blood Transformation Technique!"), false);
        player.func_145747_a(new TextComponentString(TextFormatting.GRAY + 
                "Your blood enhances your body! Duration: " + (KetsuryuganAbilityConfig.bloodTransform_duration / 20) + "s"));
    }
    
    private static boolean canUseBloodTransformation(EntityPlayer player, ItemStack helmet) {
        // Check if player has Ketsuryugan equipped (activation only)
        boolean isCustomLineage = !helmet.func_190926_b() && helmet.func_77942_o()
                && !helmet.func_77978_p().func_74779_i("custom_lineage").isEmpty();
        // Any other item, including an empty slot, is rejected unless it qualified as a custom
        // lineage above.
        if (helmet.func_77973_b() != ItemDynamicKetsuryugan.helmet && !isCustomLineage) {
            player.func_146105_b(new TextComponentString(TextFormatting.RED + 
                    "You need Ketsuryugan to use Blood Transformation!"), true);
            return false;
        }
        // Custom lineages skip the blindness, awakening-stage and activation checks below.
        if (isCustomLineage) return true;

        // Check if Ketsuryugan is blinded
        if (EyeStrainHandler.isBlinded(helmet)) {
            player.func_146105_b(new TextComponentString(TextFormatting.DARK_GRAY +
                    "Your blinded Ketsuryugan cannot manipulate blood..."), true);
            return false;
        }

        // Check if Ketsuryugan is awakened (at least stage 1)
        int stage = ItemDynamicKetsuryugan.getStage(helmet);
        if (stage < 1) {
            player.func_146105_b(new TextComponentString(TextFormatting.DARK_GRAY +
                    "Your Ketsuryugan hasn't awakened yet!"), true);
            return false;
        }

        // Check if Ketsuryugan is activated
        if (!ItemDynamicKetsuryugan.isActive(helmet)) {
            player.func_146105_b(new TextComponentString(TextFormatting.RED + 
                    "You must activate your Ketsuryugan first!"), true);
            return false;
        }
        
        return true;
    }
    
    private static void activateBloodTransformation(EntityPlayer player) {
        NBTTagCompound playerData = player.getEntityData();
        
        // Save to NBT
        playerData.func_74757_a(NBT_BLOOD_TRANSFORM_ACTIVE, true);
        // Example: a start at world time 1000 with a 600-tick duration stores 1600, and
        // updateBloodTransformation ends the technique once world time reaches it.
        playerData.func_74772_a(NBT_BLOOD_TRANSFORM_END_TIME, 
                player.field_70170_p.func_82737_E() + KetsuryuganAbilityConfig.bloodTransform_duration);
        // Starting the drain clock at activation means no passive drain is taken until a full
        // interval has passed.
        playerData.func_74772_a(NBT_BLOOD_TRANSFORM_LAST_DRAIN, player.field_70170_p.func_82737_E());

        // Sync to client for VFX
        syncToClients(player, true);

        // Apply initial potion effects
        applyTransformationEffects(player, KetsuryuganAbilityConfig.bloodTransform_duration);
    }
    
    /**
     * Each effect is built with ambient false and particles shown; the duration passed in decides
     * how long it lasts unless it is renewed.
     */
    private static void applyTransformationEffects(EntityPlayer player, int duration) {
        player.func_70690_d(new PotionEffect(MobEffects.field_76424_c, duration, 
                KetsuryuganAbilityConfig.bloodTransform_speedAmplifier, false, true));
        player.func_70690_d(new PotionEffect(MobEffects.field_76420_g, duration, 
                KetsuryuganAbilityConfig.bloodTransform_strengthAmplifier, false, true));
        player.func_70690_d(new PotionEffect(MobEffects.field_76429_m, duration, 
                KetsuryuganAbilityConfig.bloodTransform_resistanceAmplifier, false, true));
        player.func_70690_d(new PotionEffect(MobEffects.field_76428_l, duration, 
                KetsuryuganAbilityConfig.bloodTransform_regenAmplifier, false, true));
    }
    
    public static void deactivateBloodTransformation(EntityPlayer player, boolean expired) {
        // Client-side calls are ignored, so ending the technique and starting the cooldown happen
        // only on the server.
        if (player.field_70170_p.field_72995_K) return;
        
        NBTTagCompound playerData = player.getEntityData();
        // Guarding on the flag turns repeated calls into no-ops, so the cooldown stamp and the
        // messages are not applied twice.
        if (!playerData.func_74767_n(NBT_BLOOD_TRANSFORM_ACTIVE)) return;
        
        // Clear NBT data
        playerData.func_74757_a(NBT_BLOOD_TRANSFORM_ACTIVE, false);
        // The timing keys are removed rather than zeroed, so getRemainingDuration relies on the
        // active flag instead of these values.
        playerData.func_82580_o(NBT_BLOOD_TRANSFORM_END_TIME);
        playerData.func_82580_o(NBT_BLOOD_TRANSFORM_LAST_DRAIN);

        // Sync to client for VFX
        syncToClients(player, false);
        
        // Set cooldown
        setCooldown(player);
        
        // Remove potion effects
        player.func_184589_d(MobEffects.field_76424_c);
        player.func_184589_d(MobEffects.field_76420_g);
        player.func_184589_d(MobEffects.field_76429_m);
        player.func_184589_d(MobEffects.field_76428_l);
        
        // Visual feedback
        playDeactivationEffects(player);
        
        if (expired) {
            player.func_146105_b(new TextComponentString(TextFormatting.GRAY + 
                    "Blood Transformation ended."), true);
        } else {
            player.func_146105_b(new TextComponentString(TextFormatting.YELLOW + 
                    "Blood Transformation deactivated early."), true);
        }
    }
    
    private static void syncToClients(EntityPlayer player, boolean active) {
        // Only server-side player instances get packets. The broadcast to trackers is followed by
        // a direct send, so the player's own client also learns the state.
        if (!(player instanceof EntityPlayerMP)) return;
        EntityPlayerMP mp = (EntityPlayerMP) player;
        BloodTransformSyncPacket packet = new BloodTransformSyncPacket(player.func_145782_y(), active);
        JutsuPacketHandler.INSTANCE.sendToAllTracking(packet, player);
        JutsuPacketHandler.INSTANCE.sendTo(packet, mp);
    }

    public static void updateBloodTransformation(EntityPlayer player) {
        if (player.field_70170_p.field_72995_K) return;

        NBTTagCompound playerData = player.getEntityData();
        if (!playerData.func_74767_n(NBT_BLOOD_TRANSFORM_ACTIVE)) return;
        
        // All timing uses total world time in ticks, the same clock used by activation and the
        // cooldown.
        long currentTime = player.field_70170_p.func_82737_E();
        long endTime = playerData.func_74763_f(NBT_BLOOD_TRANSFORM_END_TIME);
        long lastDrain = playerData.func_74763_f(NBT_BLOOD_TRANSFORM_LAST_DRAIN);
        
        // Check if it's time for passive chakra drain
        if (currentTime - lastDrain >= KetsuryuganAbilityConfig.bloodTransform_drainInterval) {
            // Passive chakra drain
            if (Chakra.pathway(player).getAmount() < KetsuryuganAbilityConfig.bloodTransform_drainPerSecond) {
                player.func_146105_b(new TextComponentString(TextFormatting.RED + 
                        "Not enough chakra to maintain Blood Transformation!"), true);
                deactivateBloodTransformation(player, false);
                return;
            }
            
            Chakra.pathway(player).consume(KetsuryuganAbilityConfig.bloodTransform_drainPerSecond);
            playerData.func_74772_a(NBT_BLOOD_TRANSFORM_LAST_DRAIN, currentTime);
            
            // Refresh potion effects (since they expire every drain interval)
            int remainingTicks = (int)(endTime - currentTime);
            // Effects are renewed for the interval plus 10 ticks so that they overlap the next
            // refresh. Example: an interval of 20 with 150 ticks left gives 30 ticks, while 5
            // ticks left gives just 5, so the effects stop near the end time.
            applyTransformationEffects(player, Math.min(remainingTicks, KetsuryuganAbilityConfig.bloodTransform_drainInterval + 10));
            
            // Ambient visual effects
            if (currentTime % 10 == 0) {
                playAmbientEffects(player);
            }
        }
        
        // Check if duration expired
        if (currentTime >= endTime) {
            deactivateBloodTransformation(player, true);
        }
    }

    /**
     * Public wrapper that ends the technique as an early stop and does nothing when it is not
     * running.
     */
    public static void forceDeactivate(EntityPlayer player) {
        if (isActive(player)) {
            deactivateBloodTransformation(player, false);
        }
    }
    
    private static boolean isOnCooldown(EntityPlayer player) {
        long lastUse = player.getEntityData().func_74763_f(NBT_BLOOD_TRANSFORM_COOLDOWN);
        long currentTime = player.field_70170_p.func_82737_E();
        // The cooldown is counted in ticks. Example: a 600-tick cooldown stamped at 1000 blocks
        // reuse until world time 1600.
        return currentTime - lastUse < KetsuryuganAbilityConfig.bloodTransform_cooldown;
    }
    
    private static int getRemainingCooldown(EntityPlayer player) {
        long lastUse = player.getEntityData().func_74763_f(NBT_BLOOD_TRANSFORM_COOLDOWN);
        long currentTime = player.field_70170_p.func_82737_E();
        long elapsed = currentTime - lastUse;
        // Example: a 600-tick cooldown with 150 ticks elapsed leaves 450. The floor at 0 covers
        // elapsed times beyond the cooldown.
        return Math.max(0, KetsuryuganAbilityConfig.bloodTransform_cooldown - (int)elapsed);
    }
    
    private static void setCooldown(EntityPlayer player) {
        player.getEntityData().func_74772_a(NBT_BLOOD_TRANSFORM_COOLDOWN, player.field_70170_p.func_82737_E());
    }
    
    private static void playActivationEffects(EntityPlayer player) {
        // Particles and sounds are sent through the server world, so nearby clients see them
        // without the sync packet.
        if (!(player.field_70170_p instanceof WorldServer)) return;
        WorldServer world = (WorldServer) player.field_70170_p;
        
        // Blood aura effect
        for (int i = 0; i < 30; i++) {
            // Thirty evenly spaced points on a one-block circle, each at a random height within
            // the player's height.
            double angle = (i / 30.0) * Math.PI * 2;
            double x = player.field_70165_t + Math.cos(angle) * 1.0;
            double z = player.field_70161_v + Math.sin(angle) * 1.0;
            double y = player.field_70163_u + Math.random() * player.field_70131_O;
            
            // Red particles for blood
            world.func_175739_a(EnumParticleTypes.REDSTONE, x, y, z, 
                    3, 0.8, 0.0, 0.0, 1.0);
        }
        
        // Rising blood pillar
        for (int i = 0; i < 20; i++) {
            // The 4π factor spreads 20 points over two turns of a half-block helix, rising from
            // the feet to 1.9 blocks.
            double angle = (i / 20.0) * Math.PI * 4;
            double x = player.field_70165_t + Math.cos(angle) * 0.5;
            double z = player.field_70161_v + Math.sin(angle) * 0.5;
            double y = player.field_70163_u + (i / 20.0) * 2.0;
            
            world.func_175739_a(EnumParticleTypes.REDSTONE, x, y, z, 
                    1, 0.8, 0.0, 0.0, 1.0);
        }
        
        // Explosion effect
        world.func_175739_a(EnumParticleTypes.EXPLOSION_LARGE, 
                player.field_70165_t, player.field_70163_u + 1.0, player.field_70161_v, 
                1, 0.0, 0.0, 0.0, 0.0);
        
        // Sounds
        world.func_184148_a(null, player.field_70165_t, player.field_70163_u, player.field_70161_v,
                SoundEvents.field_187514_aD, SoundCategory.PLAYERS, 
                1.0f, 1.2f);
        world.func_184148_a(null, player.field_70165_t, player.field_70163_u, player.field_70161_v,
                SoundEvents.field_187800_eb, SoundCategory.PLAYERS, 
                0.8f, 0.5f);
    }
    
    private static void playAmbientEffects(EntityPlayer player) {
        if (!(player.field_70170_p instanceof WorldServer)) return;
        WorldServer world = (WorldServer) player.field_70170_p;
        
        // Subtle blood particles around player
        for (int i = 0; i < 3; i++) {
            // Three particles at random angles, each at a radius between 0.5 and 1.0 blocks.
            double angle = Math.random() * Math.PI * 2;
            double radius = 0.5 + Math.random() * 0.5;
            double x = player.field_70165_t + Math.cos(angle) * radius;
            double z = player.field_70161_v + Math.sin(angle) * radius;
            double y = player.field_70163_u + Math.random() * player.field_70131_O;
            
            world.func_175739_a(EnumParticleTypes.REDSTONE, x, y, z, 
                    1, 0.8, 0.0, 0.0, 1.0);
        }
    }
    
    private static void playDeactivationEffects(EntityPlayer player) {
        if (!(player.field_70170_p instanceof WorldServer)) return;
        WorldServer world = (WorldServer) player.field_70170_p;
        
        // Dissipating effect
        for (int i = 0; i < 20; i++) {
            // Twenty smoke puffs on a one-block ring at half the player's height.
            double angle = (i / 20.0) * Math.PI * 2;
            double x = player.field_70165_t + Math.cos(angle) * 1.0;
            double z = player.field_70161_v + Math.sin(angle) * 1.0;
            
            world.func_175739_a(EnumParticleTypes.SMOKE_NORMAL, x, 
                    player.field_70163_u + player.field_70131_O / 2, z,
                    5, 0.1, 0.3, 0.1, 0.02);
        }
        
        // Blood splatter
        world.func_175739_a(EnumParticleTypes.REDSTONE, 
                player.field_70165_t, player.field_70163_u + player.field_70131_O / 2, player.field_70161_v,
                15, 0.3, 0.3, 0.3, 0.8);
        
        // Sound
        world.func_184148_a(null, player.field_70165_t, player.field_70163_u, player.field_70161_v,
                SoundEvents.field_187604_bf, SoundCategory.PLAYERS, 
                0.8f, 0.8f);
    }

    public static boolean isActive(EntityPlayer player) {
        return player.getEntityData().func_74767_n(NBT_BLOOD_TRANSFORM_ACTIVE);
    }

    /**
     * Returns ticks until the end time, floored at 0 for the gap before the update notices expiry;
     * returns 0 when the technique is inactive.
     */
    public static int getRemainingDuration(EntityPlayer player) {
        if (!isActive(player)) return 0;
        
        long endTime = player.getEntityData().func_74763_f(NBT_BLOOD_TRANSFORM_END_TIME);
        long currentTime = player.field_70170_p.func_82737_E();
        return Math.max(0, (int)(endTime - currentTime));
    }
    
    public static int getRemainingSeconds(EntityPlayer player) {
        // Integer division rounds down, so 19 remaining ticks display as 0s.
        return getRemainingDuration(player) / 20;
    }

    /**
     * Built only from config values, so it shows the current settings rather than any player's
     * state; tick values are divided by 20 for seconds.
     */
    public static String getAbilityInfo() {
        return TextFormatting.DARK_RED + "Blood Transformation Technique\n" +
               TextFormatting.GRAY + "Duration: " + TextFormatting.WHITE + (KetsuryuganAbilityConfig.bloodTransform_duration / 20) + "s\n" +
               TextFormatting.GRAY + "Cooldown: " + TextFormatting.WHITE + (KetsuryuganAbilityConfig.bloodTransform_cooldown / 20) + "s\n" +
               TextFormatting.GRAY + "Activation: " + TextFormatting.BLUE + (int)KetsuryuganAbilityConfig.bloodTransform_activationCost + " chakra\n" +
               TextFormatting.GRAY + "Drain: " + TextFormatting.BLUE + (int)KetsuryuganAbilityConfig.bloodTransform_drainPerSecond + " chakra/s\n" +
               TextFormatting.GREEN + "✓ Speed " + toRomanNumeral(KetsuryuganAbilityConfig.bloodTransform_speedAmplifier + 1) + ", Strength " + toRomanNumeral(KetsuryuganAbilityConfig.bloodTransform_strengthAmplifier + 1) + "\n" +
               TextFormatting.GREEN + "✓ Resistance " + toRomanNumeral(KetsuryuganAbilityConfig.bloodTransform_resistanceAmplifier + 1) + ", Regeneration " + toRomanNumeral(KetsuryuganAbilityConfig.bloodTransform_regenAmplifier + 1) + "\n" +
               TextFormatting.DARK_GRAY + "Toggle on/off with G key";
    }
    
    private static String toRomanNumeral(int num) {
        String[] numerals = {"I", "II", "III", "IV", "V", "VI", "VII", "VIII", "IX", "X"};
        if (num >= 1 && num <= 10) {
            return numerals[num - 1];
        }
        return String.valueOf(num);
    }
    
    public static String getStatusDisplay(EntityPlayer player) {
        if (!isActive(player)) {
            return TextFormatting.GRAY + "Blood Transformation: Inactive";
        }
        
        // Whole seconds from getRemainingSeconds, so the display reads 0s during the final second.
        int remaining = getRemainingSeconds(player);
        return TextFormatting.DARK_RED + "Blood Transformation: " + TextFormatting.WHITE + remaining + "s";
    }
}
