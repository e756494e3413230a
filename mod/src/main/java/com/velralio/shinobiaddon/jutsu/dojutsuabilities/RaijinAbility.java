package com.velralio.shinobiaddon.jutsu.dojutsuabilities;

import com.velralio.shinobiaddon.config.MSAbilityConfig;
import com.velralio.shinobiaddon.entity.dojutsu.EntityRaijinLightning;
import com.velralio.shinobiaddon.handler.dojutsuabilites.EMSAbilityRegistry;
import com.velralio.shinobiaddon.handler.dojutsuabilites.EyeStrainHandler;
import com.velralio.shinobiaddon.items.ShinobiAddonItems;
import com.velralio.shinobiaddon.items.dojutsu.ItemDynamicSharingan;
import com.velralio.shinobiaddon.util.DojutsuSlotHelper;

import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.effect.EntityLightningBolt;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.init.SoundEvents;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.util.EnumParticleTypes;
import net.minecraft.util.SoundCategory;
import net.minecraft.util.math.RayTraceResult;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.util.text.TextFormatting;
import net.minecraft.world.World;
import net.minecraft.world.WorldServer;
import net.narutomod.Chakra;
import net.narutomod.procedure.ProcedureUtils;

/**
 * Raijin Kosen - Thunder God Ability (Mangekyo Sharingan)
 *
 * Two Modes:
 * 1. Chain Lightning (not sneaking) - Bounces to multiple targets
 * 2. Focused Thunder (Sneaking) - High single-target burst damage
 *
 * Eternal Version (EMS):
 * - Chain: Extra lightning bolts around the user
 * - Focused: More bolts and an impact burst on the target
 */
public class RaijinAbility {

    // Ability name
    private static final String ABILITY_NAME = "Raijin Kosen";

    /**
     * Get power multiplier from entity NBT
     */
    private static float getPowerMultiplier(EntityPlayer player) {
        float power = player.getEntityData().func_74760_g("sharingan_power_multiplier");
        // A missing NBT key reads back as 0, so exactly 0 is treated as unset and becomes 1.0.
        // This also keeps the cooldown division in executeRaijin from dividing by zero. Negative
        // values pass through unchanged.
        return power == 0 ? 1.0f : power;  // Default to 1.0 if not set
    }

    /**
     * Main entry point for Raijin Kosen
     */
    public static void executeRaijin(EntityPlayer player) {
        if (player == null || player.field_70170_p == null) return;

        World world = player.field_70170_p;
        if (world.field_72995_K) return; // Server-side only

        // Get the dojutsu helmet
        ItemStack dojutsuStack = DojutsuSlotHelper.getActiveDojutsuHelmet(player);

        // Check if player can use this ability (requires Mangekyo Sharingan)
        if (!canUseRaijin(player, dojutsuStack)) {
            return;
        }

        // Check if EMS (for enhanced effects)
        boolean isEternal = ItemDynamicSharingan.hasEternalMangekyo(dojutsuStack);

        // Get power multiplier for scaling
        float powerScale = getPowerMultiplier(player);

        // Check cooldown (reduced by power multiplier)
        int baseCooldown = isEternal ? MSAbilityConfig.raijin_emsCooldown : MSAbilityConfig.raijin_cooldown;
        // The cast truncates toward zero. A 200-tick base with power 1.5 gives 133 ticks, and
        // power 0.5 doubles it to 400. Power below 1 lengthens the cooldown.
        int cooldownTicks = (int)(baseCooldown / powerScale);  // Higher power = shorter cooldown

        long currentTime = world.func_82737_E();
        // A player who has never cast has no stored key, which reads as 0, so the first cast only
        // waits on total world time.
        long lastUse = player.getEntityData().func_74763_f("raijin_cooldown");

        if (currentTime - lastUse < cooldownTicks) {
            // Integer division by 20 ticks per second rounds down. 39 remaining ticks show as 1s
            // and 19 ticks show as 0s.
            long remaining = (cooldownTicks - (currentTime - lastUse)) / 20;
            player.func_146105_b(new TextComponentString(
                    TextFormatting.YELLOW + ABILITY_NAME + " is on cooldown! (" + remaining + "s)"
            ), true);
            return;
        }

        // Get target - calculate scaled range on demand (static config × power_scale)
        double chainRange = (isEternal ? MSAbilityConfig.raijin_emsChainRange : MSAbilityConfig.raijin_chainRange) * powerScale;
        // The look range uses the same power-scaled chain range that the chain entity later
        // receives, so the first hit and the bounces reach equally far.
        RayTraceResult hit = ProcedureUtils.objectEntityLookingAt(player, chainRange);
        EntityLivingBase target = null;

        // Only living entities count, and the caster is excluded so the ray cannot select the
        // player.
        if (hit != null && hit.field_72308_g instanceof EntityLivingBase && hit.field_72308_g != player) {
            target = (EntityLivingBase) hit.field_72308_g;
        }

        if (target == null) {
            player.func_146105_b(new TextComponentString(
                    TextFormatting.RED + ABILITY_NAME + " requires a target!"
            ), true);
            return;
        }

        // Determine mode (sneaking = focused/burst)
        boolean isFocusedMode = player.func_70093_af();

        // Check chakra cost
        double chakraCost = getChakraCost(isFocusedMode, isEternal);
        // The cooldown and target checks come first, and chakra is taken only after every check
        // has passed. A missing target or too little chakra therefore neither spends chakra nor
        // starts the cooldown.
        if (Chakra.pathway(player).getAmount() < chakraCost) {
            player.func_146105_b(new TextComponentString(
                    TextFormatting.RED + "Not enough chakra! Need " + (int)chakraCost + " chakra."
            ), true);
            return;
        }

        // Consume chakra
        Chakra.pathway(player).consume(chakraCost);

        // Set cooldown
        player.getEntityData().func_74772_a("raijin_cooldown", currentTime);

        // Play activation sound
        world.func_184148_a(null, player.field_70165_t, player.field_70163_u, player.field_70161_v,
                SoundEvents.field_187754_de, SoundCategory.PLAYERS,
                isEternal ? 1.5f : 1.0f, isFocusedMode ? 0.6f : 1.0f);

        // Apply eye strain (separate values for chain and focused)
        int strain = isFocusedMode ? MSAbilityConfig.raijin_focusedEyeStrain : MSAbilityConfig.raijin_chainEyeStrain;
        // Strain is applied once per successful cast, before either mode runs, using the sneaking
        // state read above.
        EyeStrainHandler.applyStrain(player, dojutsuStack, strain, ABILITY_NAME);

        // Execute the appropriate mode
        if (isFocusedMode) {
            // Focused Thunder - Burst Damage
            executeFocusedStrike(player, target, isEternal, world);
        } else {
            // Chain Lightning - Normal Bounce
            executeChainLightning(player, target, isEternal, world);
        }
    }

    /**
     * Execute Chain Lightning mode
     * Spawns EntityRaijinLightning that bounces to multiple targets
     * Power-scaled chain count, range, and damage
     */
    private static void executeChainLightning(EntityPlayer player, EntityLivingBase target,
                                              boolean isEternal, World world) {
        // Get power multiplier
        float powerScale = getPowerMultiplier(player);

        // Calculate power-scaled values (multiply by power_scale)
        int baseChainCount = isEternal ? MSAbilityConfig.raijin_emsChainMaxTargets : MSAbilityConfig.raijin_chainMaxTargets;
        // Truncation can reach 0 when power is low, so at least one target is always kept. A base
        // of 5 at power 0.1 gives 0.5, then 0, then 1. A base of 4 at power 1.5 gives 6.
        int maxTargets = Math.max(1, (int)(baseChainCount * powerScale));

        float baseDamageMult = isEternal ? MSAbilityConfig.raijin_emsChainDamageMult : MSAbilityConfig.raijin_chainDamageMult;
        // The damage multiplier scales linearly with power and has no floor, unlike the target
        // count.
        float scaledDamageMult = baseDamageMult * powerScale;

        double baseChainRange = isEternal ? MSAbilityConfig.raijin_emsChainRange : MSAbilityConfig.raijin_chainRange;
        double scaledChainRange = baseChainRange * powerScale;

        // Spawn the chain lightning entity
        EntityRaijinLightning lightning = new EntityRaijinLightning(
                world, player, target, maxTargets, false
        );
        // All settings are applied before the entity is added to the world at the spawn call.
        lightning.setDamageMultiplier(scaledDamageMult);
        lightning.setEMSVersion(isEternal);
        lightning.setChainRange(scaledChainRange); // Set scaled range in entity
        world.func_72838_d(lightning);

        // Visual effects for chain lightning
        playChainLightningEffects(player, target, isEternal, world);

        // Notify player
        if (isEternal) {
            player.func_146105_b(new TextComponentString(
                    TextFormatting.AQUA + "" + TextFormatting.BOLD + "ETERNAL Raijin: Thunder God's Wrath!"
            ), true);
        } else {
            player.func_146105_b(new TextComponentString(
                    TextFormatting.AQUA + "Raijin: Chain Lightning!"
            ), true);
        }
    }

    /**
     * Execute Focused Strike mode
     * Spawns EntityRaijinLightning with high single-target damage
     * Power-scaled damage
     */
    private static void executeFocusedStrike(EntityPlayer player, EntityLivingBase target,
                                             boolean isEternal, World world) {
        // Get power multiplier
        float powerScale = getPowerMultiplier(player);

        // Calculate power-scaled damage
        float baseDamagePercent = isEternal ? MSAbilityConfig.raijin_emsFocusedDamagePercent : MSAbilityConfig.raijin_focusedDamagePercent;
        float scaledDamagePercent = baseDamagePercent * powerScale;

        // Spawn the focused lightning entity
        EntityRaijinLightning lightning = new EntityRaijinLightning(
                world, player, target, 1, true
        );
        // Focused mode always passes a single target and the focused flag, so the chain range and
        // damage multiplier are never set here.
        lightning.setFocusedDamagePercent(scaledDamagePercent);
        lightning.setEMSVersion(isEternal);
        world.func_72838_d(lightning);

        // Visual effects for focused strike
        playFocusedStrikeEffects(player, target, isEternal, world);

        // Notify player
        if (isEternal) {
            player.func_146105_b(new TextComponentString(
                    TextFormatting.GOLD + "" + TextFormatting.BOLD + "ETERNAL Raijin: Divine Judgement!"
            ), true);
        } else {
            player.func_146105_b(new TextComponentString(
                    TextFormatting.GOLD + "Raijin: Crimson Judgement!"
            ), true);
        }
    }

    /**
     * Visual effects for chain lightning mode
     */
    private static void playChainLightningEffects(EntityPlayer player, EntityLivingBase target,
                                                  boolean isEternal, World world) {
        // Particle spawning with a count and spread needs WorldServer. Any other world skips all
        // visuals, including the bolts.
        if (!(world instanceof WorldServer)) return;
        WorldServer serverWorld = (WorldServer) world;

        // Strike lightning at player
        EntityLightningBolt lightning = new EntityLightningBolt(
                world, player.field_70165_t, player.field_70163_u, player.field_70161_v, true
        );
        // The final true marks each bolt as effect-only, so these bolts neither ignite blocks nor
        // deal damage. All damage comes from EntityRaijinLightning.
        world.func_72942_c(lightning);

        // Particle effects
        if (isEternal) {
            // EMS: More dramatic chain lightning
            for (int i = 0; i < 2; i++) {
                // Each offset falls in [-1.5, 1.5) blocks around the caster.
                double offsetX = (world.field_73012_v.nextDouble() - 0.5) * 3;
                double offsetZ = (world.field_73012_v.nextDouble() - 0.5) * 3;
                EntityLightningBolt bolt = new EntityLightningBolt(
                        world, player.field_70165_t + offsetX, player.field_70163_u, player.field_70161_v + offsetZ, true
                );
                world.func_72942_c(bolt);
            }

            // Blue chakra particles
            serverWorld.func_175739_a(EnumParticleTypes.CRIT_MAGIC,
                    player.field_70165_t, player.field_70163_u + 1, player.field_70161_v,
                    30, 0.5, 1.0, 0.5, 0.2);
        }
    }

    /**
     * Visual effects for focused strike mode
     */
    private static void playFocusedStrikeEffects(EntityPlayer player, EntityLivingBase target,
                                                 boolean isEternal, World world) {
        if (!(world instanceof WorldServer)) return;
        WorldServer serverWorld = (WorldServer) world;

        // Strike directly on target
        int strikeCount = isEternal ? 5 : 3;
        for (int i = 0; i < strikeCount; i++) {
            // Each offset falls in [-1, 1) blocks, which keeps the strikes on and around the
            // target.
            double offsetX = (world.field_73012_v.nextDouble() - 0.5) * 2;
            double offsetZ = (world.field_73012_v.nextDouble() - 0.5) * 2;
            EntityLightningBolt bolt = new EntityLightningBolt(
                    world, target.field_70165_t + offsetX, target.field_70163_u, target.field_70161_v + offsetZ, true
            );
            world.func_72942_c(bolt);
        }

        // Impact particles
        if (isEternal) {
            // Half the target's height puts the burst at body centre rather than at the feet.
            serverWorld.func_175739_a(EnumParticleTypes.EXPLOSION_LARGE,
                    target.field_70165_t, target.field_70163_u + target.field_70131_O / 2, target.field_70161_v,
                    3, 0.3, 0.3, 0.3, 0.0);

            serverWorld.func_175739_a(EnumParticleTypes.REDSTONE,
                    target.field_70165_t, target.field_70163_u + target.field_70131_O / 2, target.field_70161_v,
                    50, 0.5, 0.5, 0.5, 1.0);

            // Impact sound
            world.func_184148_a(null, target.field_70165_t, target.field_70163_u, target.field_70161_v,
                    SoundEvents.field_187539_bB, SoundCategory.PLAYERS,
                    0.8f, 1.2f);
        }
    }

    /**
     * Validate ability access for Raijin
     */
    private static boolean canUseRaijin(EntityPlayer player, ItemStack dojutsuStack) {
        // An empty stack is rejected first, before its item or NBT is read.
        if (dojutsuStack.func_190926_b()) {
            player.func_146105_b(new TextComponentString(
                    TextFormatting.RED + "You need a Mangekyo Sharingan to use " + ABILITY_NAME + "!"
            ), true);
            return false;
        }

        Item item = dojutsuStack.func_77973_b();
        // This is an identity check against one specific helmet item. Any other dojutsu item fails
        // here, even if it is a Mangekyo.
        if (item != ShinobiAddonItems.DYNAMIC_SHARINGAN.helmet) {
            player.func_146105_b(new TextComponentString(
                    TextFormatting.RED + "You need a Mangekyo Sharingan to use " + ABILITY_NAME + "!"
            ), true);
            return false;
        }

        // Check if blinded
        if (EyeStrainHandler.isBlinded(dojutsuStack)) {
            player.func_146105_b(new TextComponentString(
                    TextFormatting.DARK_GRAY + "Your blinded Sharingan cannot use " + ABILITY_NAME + "..."
            ), true);
            return false;
        }

        // Check if Mangekyo level
        if (!ItemDynamicSharingan.isMangekyoLevel(dojutsuStack)) {
            player.func_146105_b(new TextComponentString(
                    TextFormatting.RED + "You must activate your Mangekyo Sharingan first!"
            ), true);
            return false;
        }

        // Check power-specific access
        if (!EMSAbilityRegistry.hasAbilityAccess(dojutsuStack, "raijin")) {
            player.func_146105_b(new TextComponentString(
                    TextFormatting.RED + "You don't have access to Raijin!"
            ), true);
            return false;
        }

        // Check active and ownership
        return validateOwnershipAndActive(player, dojutsuStack);
    }

    /**
     * Check ownership and active state
     */
    private static boolean validateOwnershipAndActive(EntityPlayer player, ItemStack dojutsuStack) {
        // Being active is checked before ownership, so a foreign eye that is inactive reports the
        // activation message.
        if (!ItemDynamicSharingan.isActive(dojutsuStack)) {
            player.func_146105_b(new TextComponentString(
                    TextFormatting.RED + "You must activate your Sharingan first!"
            ), true);
            return false;
        }

        if (!EyeStrainHandler.checkOwnership(dojutsuStack, player)) {
            player.func_146105_b(new TextComponentString(
                    TextFormatting.DARK_RED + "These foreign eyes resist your command..."
            ), true);
            return false;
        }

        return true;
    }

    /**
     * Get chakra cost based on mode
     */
    private static double getChakraCost(boolean isFocusedMode, boolean isEternal) {
        // Each of the four mode and EMS combinations reads its own config cost. Nothing here
        // scales the cost by power.
        if (isFocusedMode) {
            return isEternal ? MSAbilityConfig.raijin_emsFocusedChakraCost : MSAbilityConfig.raijin_focusedChakraCost;
        } else {
            return isEternal ? MSAbilityConfig.raijin_emsChainChakraCost : MSAbilityConfig.raijin_chainChakraCost;
        }
    }
}
