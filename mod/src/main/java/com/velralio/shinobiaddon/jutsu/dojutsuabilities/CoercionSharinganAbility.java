/*
 * Casts a gaze genjutsu that pins a looked-at living entity in place, and tracks the resulting
 * hold through data stored on the target. A Mangekyo or custom-lineage cast enters through
 * executeCoercionSharingan or executeProcedure. A weaker cast from a 2-Tomoe or higher Sharingan
 * enters through executeBaseSharinganCoercion. Each path checks the helmet, cooldown and chakra,
 * picks the nearest entity on the line of sight, scales the duration by the target's dojutsu
 * resistance and then calls applyCoercionGenjutsu. That call writes a flag, end time, caster UUID
 * and lock position to the target; updateCoercionSharingan then snaps the target back each tick
 * until endCoercionGenjutsu clears the keys and effects.
 */
package com.velralio.shinobiaddon.jutsu.dojutsuabilities;

import com.velralio.shinobiaddon.config.MSAbilityConfig;
import com.velralio.shinobiaddon.handler.dojutsuabilites.EyeStrainHandler;
import com.velralio.shinobiaddon.handler.dojutsuabilites.GenjutsuBreakoutHandler;
import com.velralio.shinobiaddon.items.dojutsu.ItemDynamicSharingan;
import com.velralio.shinobiaddon.sound.ShinobiAddonSounds;
import com.velralio.shinobiaddon.stats.GenjutsuXpHelper;
import com.velralio.shinobiaddon.util.DojutsuSlotHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.init.MobEffects;
import net.minecraft.init.SoundEvents;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.potion.PotionEffect;
import net.minecraft.util.EnumParticleTypes;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.SoundCategory;
import net.minecraft.util.SoundEvent;
import net.minecraft.util.math.RayTraceResult;
import net.minecraft.util.math.Vec3d;
import net.minecraft.util.text.TextFormatting;
import net.minecraft.world.World;
import net.minecraft.world.WorldServer;
import net.narutomod.Chakra;

/**
 * Coercion Sharingan Ability - Mangekyo-level genjutsu that locks the target in place
 * 
 * Balance factors:
 * - Requires active Mangekyo Sharingan (custom lineages skip the Sharingan checks)
 * - Line of sight required
 * - Costs chakra and applies eye strain
 * - Target can resist based on their dojutsu
 */
public class CoercionSharinganAbility {

  /**
   * Holds the world time of the last Mangekyo-tier cast, not an expiry time; the base Sharingan
   * cast keeps its own key, which stores an expiry instead.
   */
  private static final String NBT_COERCION_COOLDOWN = "coercion_sharingan_cooldown";
  /**
   * This flag and the keys below live on the target's entity data. applyCoercionGenjutsu writes
   * all of them and endCoercionGenjutsu removes them; only the flag decides whether the hold is in
   * effect.
   */
  private static final String NBT_COERCION_ACTIVE = "coercion_sharingan_active";
  private static final String NBT_COERCION_END_TIME = "coercion_sharingan_end_time";
  private static final String NBT_COERCION_CASTER = "coercion_sharingan_caster";
  /**
   * The lock position is where the target stood at the moment of the cast, and it is the point the
   * target is pulled back to.
   */
  private static final String NBT_COERCION_LAST_POS_X = "coercion_last_pos_x";
  private static final String NBT_COERCION_LAST_POS_Y = "coercion_last_pos_y";
  private static final String NBT_COERCION_LAST_POS_Z = "coercion_last_pos_z";

  /**
   * Main procedure for casting Coercion Sharingan
   * 
   * @param player The player casting the genjutsu
   */
  public static void executeCoercionSharingan(EntityPlayer player) {
    if (player == null || player.field_70170_p == null)
      return;

    // Wraps the player in the same map shape that executeProcedure reads, so both entry points run
    // identical checks.
    Map<String, Object> dependencies = new HashMap<>();
    dependencies.put("entity", player);
    dependencies.put("world", player.field_70170_p);

    executeProcedure(dependencies);
  }

  /**
   * Procedure execution from a dependency map ("entity", "world")
   */
  public static void executeProcedure(Map<String, Object> dependencies) {
    // A missing key returns quietly, but a present entity value is then cast to EntityPlayer, so
    // the map must hold a player under "entity".
    if (dependencies.get("entity") == null) {
      return;
    }
    if (dependencies.get("world") == null) {
      return;
    }

    EntityPlayer player = (EntityPlayer) dependencies.get("entity");
    World world = (World) dependencies.get("world");

    // Client-side check
    if (world.field_72995_K) {
      return;
    }

    // This one helmet drives every later step: the access check, the EMS variant, and which eye
    // takes the strain.
    ItemStack helmet = DojutsuSlotHelper.getActiveDojutsuHelmet(player);

    // Validation
    if (!canUseCoercionSharingan(player, helmet)) {
      return;
    }

    // Determine ability variant
    boolean isEMS = ItemDynamicSharingan.hasEternalMangekyo(helmet);

    // Check cooldown
    if (isOnCooldown(player, isEMS)) {
      // Remaining ticks become whole seconds by integer division, e.g. 130 ticks left shows as 6s.
      int remaining = getRemainingCooldown(player, isEMS);
      int seconds = remaining / 20;
      player.func_146105_b(
          new net.minecraft.util.text.TextComponentString(
              TextFormatting.YELLOW + "Coercion Sharingan on cooldown: " + seconds + "s remaining"),
          true);
      return;
    }

    // Get range based on variant
    double range = isEMS ? MSAbilityConfig.coercion_emsRange : MSAbilityConfig.coercion_range;

    // Get target
    EntityLivingBase target = getTargetEntity(player, range);
    if (target == null) {
      player.func_146105_b(
          new net.minecraft.util.text.TextComponentString(TextFormatting.RED + "No target in sight!"),
          true);
      return;
    }

    // Can't cast on yourself
    if (target.equals(player)) {
      return;
    }

    // Check chakra
    double chakraCost = isEMS ? MSAbilityConfig.coercion_emsChakraCost : MSAbilityConfig.coercion_chakraCost;

    // Chakra is only checked here and is spent later, after the resistance check, so a fully
    // resisted cast costs nothing.
    if (Chakra.pathway(player).getAmount() < chakraCost) {
      player.func_146105_b(
          new net.minecraft.util.text.TextComponentString(TextFormatting.RED + "Not enough chakra! Need: "
              + (int) chakraCost),
          true);
      return;
    }

    // Calculate duration based on variant and target resistance
    int baseDuration = isEMS ? MSAbilityConfig.coercion_emsDuration : MSAbilityConfig.coercion_duration;

    // Apply target resistance
    float resistance = getTargetResistance(target);
    // Resistance is a multiplier and the cast to int truncates toward zero. For example, a
    // 200-tick base at 0.5 gives 100 ticks, while a multiplier small enough to give under one tick
    // counts as a full resist below.
    int actualDuration = (int) (baseDuration * resistance);

    // Check if already resisted
    if (actualDuration <= 0) {
      player.func_146105_b(new net.minecraft.util.text.TextComponentString(
              TextFormatting.GRAY + "Target's dojutsu resisted your genjutsu!"), true);
      return;
    }

    // Consume chakra
    Chakra.pathway(player).consume(chakraCost);

    // Apply eye strain
    EyeStrainHandler.applyStrain(player, helmet, MSAbilityConfig.coercion_eyeStrain, "Coercion Sharingan");

    // Set cooldown
    setCooldown(player);

    // Apply coercion genjutsu
    applyCoercionGenjutsu(player, target, actualDuration);
    // Every failure path has already returned, so XP is awarded only for a hold that was actually
    // applied.
    GenjutsuXpHelper.awardCastXp(player, target, 1);
    
    // Start breakout minigame for player targets
    if (target instanceof net.minecraft.entity.player.EntityPlayerMP) {
      // Only server-side player targets get a breakout challenge from this call; mob targets get
      // none.
      GenjutsuBreakoutHandler.startBreakoutChallenge(
              (net.minecraft.entity.player.EntityPlayerMP) target, 
              isEMS ? "Eternal Coercion" : "Coercion Sharingan",
              GenjutsuBreakoutHandler.TIER_STANDARD
      );
    }

    // Visual and sound effects
    playActivationEffects(player, target);

    // Messages
    String resistanceText = getResistanceText(resistance);

    // The EMS flag changes only the wording here. The resistance note follows as a separate chat
    // line when there is one.
    if (isEMS) {
      player.func_146105_b(
          new net.minecraft.util.text.TextComponentString(
              TextFormatting.LIGHT_PURPLE + "Eternal Coercion Sharingan!"),
          false);
    } else {
      player.func_146105_b(
          new net.minecraft.util.text.TextComponentString(TextFormatting.DARK_PURPLE + "Coercion Sharingan!"),
          false);
    }

    // Empty text means the resistance matched none of the three dojutsu values, so no note is
    // sent.
    if (!resistanceText.isEmpty()) {
      player.func_145747_a(new net.minecraft.util.text.TextComponentString(TextFormatting.GRAY + resistanceText));
    }
  }

  /**
   * Validate base player for Coercion Sharingan usage
   */
  private static boolean canUseCoercionSharingan(EntityPlayer player, ItemStack helmet) {
    // Check for base Sharingan helmet
    boolean isCustomLineage = !helmet.func_190926_b() && helmet.func_77942_o() &&
        !helmet.func_77978_p().func_74779_i("custom_lineage").isEmpty();

    // A custom lineage is any helmet with a non-empty custom_lineage tag. It passes this check
    // even when the item is not the dynamic Sharingan helmet.
    if (helmet.func_77973_b() != ItemDynamicSharingan.helmet && !isCustomLineage) {
      player.func_146105_b(
          new net.minecraft.util.text.TextComponentString(TextFormatting.RED +
              "You need Mangekyo Sharingan to use Coercion Sharingan!"),
          true);
      return false;
    }

    // Custom lineages always have access
    if (isCustomLineage) {
      // Returning here skips the blindness, Mangekyo and activation checks below for custom
      // lineages.
      return true;
    }

    // Check for blindness
    if (EyeStrainHandler.isBlinded(helmet)) {
      player.func_146105_b(
          new net.minecraft.util.text.TextComponentString(TextFormatting.DARK_GRAY +
              "Your blinded Sharingan cannot cast genjutsu..."),
          true);
      return false;
    }

    // Must have Mangekyo
    if (!ItemDynamicSharingan.isMangekyoLevel(helmet)) {
      player.func_146105_b(
          new net.minecraft.util.text.TextComponentString(TextFormatting.RED +
              "You must activate your Mangekyo Sharingan first!"),
          true);
      return false;
    }

    // Must be active
    if (!ItemDynamicSharingan.isActive(helmet)) {
      player.func_146105_b(
          new net.minecraft.util.text.TextComponentString(TextFormatting.RED +
              "You must activate your Sharingan first!"),
          true);
      return false;
    }

    // The checks run in a fixed order, so a blinded, inactive user sees only the blindness
    // message.
    return true;
  }

  /**
   * Weakened Coercion genjutsu for the base Sharingan, usable from 2-Tomoe on.
   */
  public static void executeBaseSharinganCoercion(EntityPlayer player) {
    // Unlike the Mangekyo path, this returns without any message on the client or when the helmet
    // is not the dynamic Sharingan.
    if (player == null || player.field_70170_p == null || player.field_70170_p.field_72995_K) return;

    ItemStack helmet = DojutsuSlotHelper.getActiveDojutsuHelmet(player);
    if (helmet.func_77973_b() != ItemDynamicSharingan.helmet) {
      return;
    }

    // Blindness check
    if (EyeStrainHandler.isBlinded(helmet)) {
      player.func_146105_b(new net.minecraft.util.text.TextComponentString(
              TextFormatting.DARK_GRAY + "Your blinded Sharingan cannot cast genjutsu..."), true);
      return;
    }

    if (!ItemDynamicSharingan.isActive(helmet)) {
      player.func_146105_b(new net.minecraft.util.text.TextComponentString(
              TextFormatting.RED + "Activate your Sharingan first!"), true);
      return;
    }

    // Only usable in normal Sharingan form
    if (ItemDynamicSharingan.getEffectiveForm(helmet) != 1) {
      // Form 1 is the plain Sharingan; any other effective form returns here without a message.
      return;
    }

    // Tomoe level scales range and duration
    int tomoe = ItemDynamicSharingan.getTomoeLevel(helmet);
    if (tomoe < 2) {
      player.func_146105_b(new net.minecraft.util.text.TextComponentString(
              TextFormatting.RED + "You need at least 2-Tomoe to use genjutsu!"), true);
      return;
    }

    // This cooldown sits on the caster under its own key, apart from the Mangekyo timestamp, so
    // using one never blocks the other.
    NBTTagCompound data = player.getEntityData();
    long currentTime = player.field_70170_p.func_82737_E();
    String cooldown_nbt = "base_sharingan_coercion_cooldown";
    // With a configured cooldown of 300 ticks, this gives 600.
    int cooldown = MSAbilityConfig.coercion_cooldown * 2; // 2x cooldown for weakened version

    // The stored value is an expiry time, so the check is only whether now is still before it. A
    // missing key means no cooldown.
    if (data.func_74764_b(cooldown_nbt) && currentTime < data.func_74763_f(cooldown_nbt)) {
      // The int cast applies to the tick difference before the division, so 130 ticks left shows
      // as 6.
      int remaining = (int) (data.func_74763_f(cooldown_nbt) - currentTime) / 20;
      player.func_146105_b(new net.minecraft.util.text.TextComponentString(
              TextFormatting.YELLOW + "Coercion Sharingan on cooldown: " + remaining + "s"), true);
      return;
    }

    // Chakra cost for weakened version: 1.5x base coercion
    double base_cost = MSAbilityConfig.coercion_chakraCost * 1.5;
    Chakra.Pathway chakra = Chakra.pathway(player);
    if (chakra.getAmount() < base_cost) {
      player.func_146105_b(new net.minecraft.util.text.TextComponentString(
              TextFormatting.RED + "Not enough chakra! Need " + (int) base_cost), true);
      return;
    }

    // Find a target similar to normal coercion
    double maxRangeBase = (tomoe >= 3 ? MSAbilityConfig.coercion_range * 0.6 : MSAbilityConfig.coercion_range * 0.4);
    // Range shrinks with tomoe count. If coercion_range were 20, a 3-Tomoe user would reach 12
    // blocks and a 2-Tomoe user 8.
    EntityLivingBase target = getTargetEntity(player, maxRangeBase);
    if (target == null) {
      player.func_146105_b(new net.minecraft.util.text.TextComponentString(
              TextFormatting.RED + "No target in sight!"), true);
      return;
    }

    if (target.equals(player)) return;

    // Base (no Mangekyo): shorter duration - apply resistance
    int baseDuration = tomoe >= 3 ? MSAbilityConfig.coercion_duration / 2 : MSAbilityConfig.coercion_duration / 3;
    float resistance = getTargetResistance(target);
    // Integer division happens before resistance is applied. A 200-tick configured duration gives
    // 100 ticks at 3-Tomoe or 66 at 2-Tomoe, and 66 × 0.5 then truncates to 33.
    int actualDuration = (int) (baseDuration * resistance);

    // Check if already resisted
    if (actualDuration <= 0) {
      player.func_146105_b(new net.minecraft.util.text.TextComponentString(
              TextFormatting.GRAY + "Target's dojutsu resisted your genjutsu!"), true);
      return;
    }

    // Consume chakra and set cooldown
    chakra.consume(base_cost);
    // The expiry is now plus the doubled cooldown, and it is written only after the resistance
    // check has passed.
    data.func_74772_a(cooldown_nbt, currentTime + cooldown);

    applyCoercionGenjutsu(player, target, actualDuration);
    GenjutsuXpHelper.awardCastXp(player, target, 1);
    
    // Start breakout minigame for player targets
    if (target instanceof net.minecraft.entity.player.EntityPlayerMP) {
      GenjutsuBreakoutHandler.startBreakoutChallenge(
              (net.minecraft.entity.player.EntityPlayerMP) target, 
              "Coercion Sharingan",
              GenjutsuBreakoutHandler.TIER_STANDARD
      );
    }

    // Sound
    player.field_70170_p.func_184148_a(null, player.field_70165_t, player.field_70163_u, player.field_70161_v,
            ShinobiAddonSounds.GENJUTSU,
            SoundCategory.PLAYERS, 0.8f, 0.8f);

    // Unlike the Mangekyo path, no particle ring, target sound or resistance note accompanies this
    // message.
    String tomoeStr = tomoe + "-Tomoe";
    player.func_146105_b(new net.minecraft.util.text.TextComponentString(
            TextFormatting.DARK_PURPLE + "Coercion Sharingan! (" + tomoeStr + ")"), true);
  }


  /**
   * Get the closest living entity the player is looking at within range.
   * Blocks in the line of sight limit the reach.
   */
  private static EntityLivingBase getTargetEntity(EntityPlayer player, double range) {
    // Both vectors use a partial tick of 1.0, which gives the player's current eye position and
    // facing.
    Vec3d eyePos = player.func_174824_e(1.0F);
    Vec3d lookVec = player.func_70676_i(1.0F);
    // The search segment runs from the eyes straight along the look direction for range blocks.
    Vec3d endPos = eyePos.func_72441_c(lookVec.field_72450_a * range, lookVec.field_72448_b * range,
      lookVec.field_72449_c * range);

    // Check for block obstruction
    RayTraceResult blockResult = player.field_70170_p.func_147447_a(eyePos, endPos, false, true, false);
    // Without a block hit, the full range is the limit. With one, only entities nearer than that
    // block can be picked, so walls hide targets.
    double blockDist = range;
    if (blockResult != null) {
      blockDist = blockResult.field_72307_f.func_72438_d(eyePos);
    }

    // Search for entities in a box along the look direction
    net.minecraft.util.math.AxisAlignedBB searchBox = player.func_174813_aQ()
      .func_72321_a(lookVec.field_72450_a * range, lookVec.field_72448_b * range, lookVec.field_72449_c * range)
      .func_186662_g(1.0D);

    EntityLivingBase closestEntity = null;
    double closestDist = blockDist;

    // The box is the player's own box stretched along the look vector and grown by one block. It
    // is only a coarse filter; the exact ray test follows.
    List<Entity> entities = player.field_70170_p.func_72839_b(player, searchBox);

    for (Entity entity : entities) {
      if (!(entity instanceof EntityLivingBase)) continue;
      // Each candidate's box is grown by 0.3, so a ray that just grazes a thin entity still counts
      // as a hit.
      net.minecraft.util.math.AxisAlignedBB entityBox = entity.func_174813_aQ().func_186662_g(0.3D);
      RayTraceResult entityResult = entityBox.func_72327_a(eyePos, endPos);
      if (entityResult != null) {
        double dist = eyePos.func_72438_d(entityResult.field_72307_f);
        // Strict less-than keeps the nearest hit. An entity exactly at the block distance is not
        // chosen, and a tie keeps the first entity found.
        if (dist < closestDist) {
          closestDist = dist;
          closestEntity = (EntityLivingBase) entity;
        }
      }
    }

    // Null when nothing living lies on the ray before the first block or the range limit.
    return closestEntity;
  }

  /**
   * Get target's resistance to genjutsu based on their dojutsu
   * Returns a multiplier applied to the genjutsu duration
   */
  private static float getTargetResistance(EntityLivingBase target) {
    // All non-players use the normal multiplier.
    if (!(target instanceof EntityPlayer)) {
      return MSAbilityConfig.coercion_resistanceNormal; // Use config for mobs
    }

    EntityPlayer targetPlayer = (EntityPlayer) target;
    ItemStack targetHelmet = DojutsuSlotHelper.getActiveDojutsuHelmet(targetPlayer);

    // Players with an empty slot or a different dojutsu item also get the normal multiplier.
    if (targetHelmet.func_190926_b() || targetHelmet.func_77973_b() != ItemDynamicSharingan.helmet) {
      return MSAbilityConfig.coercion_resistanceNormal; // Use config for non-Sharingan
    }

    // Check their Sharingan level/lineage
    if (ItemDynamicSharingan.hasEternalMangekyo(targetHelmet)) {
      // EMS is checked before the form switch, so it wins whatever form is stored.
      return MSAbilityConfig.coercion_resistanceEMS; // Use config for EMS
    }

    int targetForm = ItemDynamicSharingan.getSharinganForm(targetHelmet);
    // Form 2 maps to Mangekyo, and forms 0 and 3 fall back to normal. Every other value, including
    // 1, gets the Sharingan multiplier.
    switch (targetForm) {
      case 2: // Mangekyo
        return MSAbilityConfig.coercion_resistanceMangekyo; // Use config for Mangekyo
      case 0:
      case 3:
        return MSAbilityConfig.coercion_resistanceNormal;
      default: // Sharingan
        return MSAbilityConfig.coercion_resistanceSharingan;
    }
  }

  /**
   * Get flavor text for resistance level
   */
  private static String getResistanceText(float resistance) {
    // Use configured resistance values for text thresholds
    if (resistance == MSAbilityConfig.coercion_resistanceEMS) {
      // Matching uses exact float equality against the config values, in this order, so the first
      // configured value equal to the resistance picks the text.
      return "Target's Eternal Mangekyo resists most of the genjutsu!";
    } else if (resistance == MSAbilityConfig.coercion_resistanceMangekyo) {
      return "Target's Mangekyo Sharingan weakens the genjutsu!";
    } else if (resistance == MSAbilityConfig.coercion_resistanceSharingan) {
      return "Target's Sharingan partially resists the genjutsu.";
    } else {
      // Any value matching none of the three, such as a distinct normal multiplier, yields an
      // empty note.
      return "";
    }
  }

  /**
   * Apply coercion genjutsu to target
   */
  public static void applyCoercionGenjutsu(EntityLivingBase caster, EntityLivingBase target, int duration) {
    // State is kept on the target, so an entity holds at most one coercion at a time. A second
    // cast overwrites the end time, caster and lock position.
    NBTTagCompound targetData = target.getEntityData();

    // Set coercion state
    targetData.func_74757_a(NBT_COERCION_ACTIVE, true);
    // The end time is absolute world time; a cast at tick 1000 with 100 ticks of duration ends at
    // 1100.
    targetData.func_74772_a(NBT_COERCION_END_TIME, caster.field_70170_p.func_82737_E() + duration);
    targetData.func_186854_a(NBT_COERCION_CASTER, caster.func_110124_au());

    // Store lock position
    targetData.func_74780_a(NBT_COERCION_LAST_POS_X, target.field_70165_t);
    targetData.func_74780_a(NBT_COERCION_LAST_POS_Y, target.field_70163_u);
    targetData.func_74780_a(NBT_COERCION_LAST_POS_Z, target.field_70161_v);

    // Apply blinding and immobilizing effects
    target.func_70690_d(new PotionEffect(MobEffects.field_76440_q, duration + 10, 1, false, false));
    // Both effects last 10 ticks past the end time, so they are still present when
    // endCoercionGenjutsu removes them. This one uses amplifier 255.
    target.func_70690_d(new PotionEffect(MobEffects.field_76421_d, duration + 10, 255, false, false));

    // Notify player targets
    if (target instanceof EntityPlayer) {
      ((EntityPlayer) target).func_146105_b(
          new net.minecraft.util.text.TextComponentString(TextFormatting.DARK_RED +
              "You're trapped in a genjutsu! Your body won't move!"),
          false);
    }
  }

  /**
   * Update coercion effects each server tick
   */
  public static void updateCoercionSharingan(EntityLivingBase entity) {
    // Runs on the server only; nothing on the client reads or changes the hold here.
    if (entity.field_70170_p.field_72995_K)
      return;

    NBTTagCompound entityData = entity.getEntityData();

    // An entity that was never coerced has no flag, which reads as false, so the method returns at
    // once.
    if (!entityData.func_74767_n(NBT_COERCION_ACTIVE)) {
      return;
    }

    long endTime = entityData.func_74763_f(NBT_COERCION_END_TIME);
    long currentTime = entity.field_70170_p.func_82737_E();

    // Duration expired
    if (currentTime >= endTime) {
      // The end tick itself counts as expired, so a hold cast at tick 1000 for 100 ticks is
      // released at tick 1100.
      endCoercionGenjutsu(entity);
      return;
    }

    // Enforce lock position
    enforcePosition(entity, entityData);
  }

  /**
   * Prevent entity from moving
   */
  private static void enforcePosition(EntityLivingBase entity, NBTTagCompound entityData) {
    double lockX = entityData.func_74769_h(NBT_COERCION_LAST_POS_X);
    double lockY = entityData.func_74769_h(NBT_COERCION_LAST_POS_Y);
    double lockZ = entityData.func_74769_h(NBT_COERCION_LAST_POS_Z);

    // This is the straight-line distance from the entity's current position to the lock point.
    double distMoved = entity.func_70011_f(lockX, lockY, lockZ);

    // Drift up to 0.1 block is tolerated. Beyond that, the entity is moved back and its velocity
    // zeroed so it does not keep sliding on the next tick.
    if (distMoved > 0.1) {
      entity.func_70634_a(lockX, lockY, lockZ);
      entity.field_70159_w = 0;
      entity.field_70181_x = 0;
      entity.field_70179_y = 0;
    }
  }

  /**
   * End coercion genjutsu
   */
  public static void endCoercionGenjutsu(EntityLivingBase entity) {
    if (entity.field_70170_p.field_72995_K)
      return;

    NBTTagCompound entityData = entity.getEntityData();

    // The flag guard makes repeat calls no-ops, so the release effects and message happen once per
    // hold.
    if (!entityData.func_74767_n(NBT_COERCION_ACTIVE)) {
      return;
    }

    // Clear state
    entityData.func_74757_a(NBT_COERCION_ACTIVE, false);
    // The flag is kept as false, while the timing, caster and position keys are removed outright.
    entityData.func_82580_o(NBT_COERCION_END_TIME);
    entityData.func_82580_o(NBT_COERCION_CASTER);
    entityData.func_82580_o(NBT_COERCION_LAST_POS_X);
    entityData.func_82580_o(NBT_COERCION_LAST_POS_Y);
    entityData.func_82580_o(NBT_COERCION_LAST_POS_Z);

    // Remove effects
    entity.func_184589_d(MobEffects.field_76440_q);
    // This removes the entity's blindness and slowness entirely, including any that came from
    // other sources.
    entity.func_184589_d(MobEffects.field_76421_d);

    // Visual effects
    playReleaseEffects(entity);

    // Only players get the release message; mobs get just the particles and sound.
    if (entity instanceof EntityPlayer) {
      ((EntityPlayer) entity).func_146105_b(
          new net.minecraft.util.text.TextComponentString(TextFormatting.GREEN +
              "The genjutsu fades... you can move again!"),
          true);
    }
  }

  /**
   * Force break free: ends the genjutsu early if it is active
   */
  public static void forceBreakFree(EntityLivingBase entity) {
    // The same flag check also runs inside endCoercionGenjutsu, which additionally skips the
    // client world.
    if (entity.getEntityData().func_74767_n(NBT_COERCION_ACTIVE)) {
      endCoercionGenjutsu(entity);
    }
  }

  // ===== COOLDOWN SYSTEM =====

  private static boolean isOnCooldown(EntityPlayer player, boolean isEMS) {
    // The wait length is chosen from the current variant at check time. The same stored time can
    // therefore still be cooling for EMS but free for the other variant, or the reverse.
    long lastUse = player.getEntityData().func_74763_f(NBT_COERCION_COOLDOWN);
    long currentTime = player.field_70170_p.func_82737_E();
    int cooldown = isEMS ? MSAbilityConfig.coercion_emsCooldown : MSAbilityConfig.coercion_cooldown;
    // For example, last use at 1000, now 1200 and a cooldown of 300 give 200 < 300, so the ability
    // is still cooling.
    return (currentTime - lastUse) < cooldown;
  }

  private static int getRemainingCooldown(EntityPlayer player, boolean isEMS) {
    long lastUse = player.getEntityData().func_74763_f(NBT_COERCION_COOLDOWN);
    long currentTime = player.field_70170_p.func_82737_E();
    long elapsed = currentTime - lastUse;
    int cooldown = isEMS ? MSAbilityConfig.coercion_emsCooldown : MSAbilityConfig.coercion_cooldown;
    // Clamped at zero; the example above returns 100, which is shown as 5s.
    return Math.max(0, cooldown - (int) elapsed);
  }

  private static void setCooldown(EntityPlayer player) {
    // Records the current world time under one key shared by EMS and non-EMS casts.
    player.getEntityData().func_74772_a(NBT_COERCION_COOLDOWN, player.field_70170_p.func_82737_E());
  }

  // ===== VISUAL & SOUND EFFECTS =====

  private static void playActivationEffects(EntityPlayer caster, EntityLivingBase target) {
    // Particles are spawned through the server world's call, so any other world gets no effects.
    if (!(caster.field_70170_p instanceof WorldServer)) {
      return;
    }

    WorldServer world = (WorldServer) caster.field_70170_p;

    // Smoke ring around target
    for (int i = 0; i < 20; i++) {
      // Twenty points 18 degrees apart form a ring of radius 0.8. For example, i = 5 gives an
      // angle of π/2, so the x offset is 0 and the z offset is +0.8.
      double angle = (i / 20.0) * Math.PI * 2;
      double x = target.field_70165_t + Math.cos(angle) * 0.8;
      double z = target.field_70161_v + Math.sin(angle) * 0.8;

      // The ring sits at half the target's height, with two particles per point and a small
      // spread.
      world.func_175739_a(EnumParticleTypes.SMOKE_NORMAL, x, target.field_70163_u + target.field_70131_O / 2, z,
          2, 0.1, 0.2, 0.1, 0.01);
    }

    // Sounds
    world.func_184133_a(null, caster.func_180425_c(),
        ShinobiAddonSounds.GENJUTSU,
        SoundCategory.PLAYERS, 0.9f, 1.0f);
    // A second, quieter and higher-pitched sound plays at the target, while the first plays at the
    // caster.
    world.func_184148_a(null, target.field_70165_t, target.field_70163_u, target.field_70161_v,
        SoundEvents.field_187514_aD, SoundCategory.PLAYERS, 0.5f, 1.5f);
  }

  private static void playReleaseEffects(EntityLivingBase entity) {
    if (!(entity.field_70170_p instanceof WorldServer)) {
      return;
    }

    WorldServer world = (WorldServer) entity.field_70170_p;

    // Dispersing particles
    for (int i = 0; i < 15; i++) {
      // Fifteen particles scatter within ±0.75 blocks horizontally and anywhere from feet to head
      // height.
      double x = entity.field_70165_t + (Math.random() - 0.5) * 1.5;
      double y = entity.field_70163_u + Math.random() * entity.field_70131_O;
      double z = entity.field_70161_v + (Math.random() - 0.5) * 1.5;

      world.func_175739_a(EnumParticleTypes.SPELL_MOB, x, y, z, 0, 0.5, 0.5, 0.5, 1.0);
    }

    // The release sound is played at the freed entity's position.
    world.func_184148_a(null, entity.field_70165_t, entity.field_70163_u, entity.field_70161_v,
        SoundEvents.field_187561_bM, SoundCategory.PLAYERS, 0.5f, 1.5f);
  }

  // ===== PUBLIC HELPER METHODS =====

  public static boolean isAffectedByCoercion(EntityLivingBase entity) {
    // Reads only the flag and not the end time, so this stays true past the end tick until
    // endCoercionGenjutsu runs.
    return entity.getEntityData().func_74767_n(NBT_COERCION_ACTIVE);
  }

  public static int getRemainingDuration(EntityLivingBase entity) {
    if (!isAffectedByCoercion(entity)) {
      return 0;
    }
    long endTime = entity.getEntityData().func_74763_f(NBT_COERCION_END_TIME);
    long currentTime = entity.field_70170_p.func_82737_E();
    // Clamped at zero for any tick between the end time and the update that clears the state.
    return Math.max(0, (int) (endTime - currentTime));
  }

  public static UUID getCaster(EntityLivingBase entity) {
    if (!isAffectedByCoercion(entity)) {
      return null;
    }
    // Returns null when no hold is active; otherwise it returns the UUID stored at cast time.
    return entity.getEntityData().func_186857_a(NBT_COERCION_CASTER);
  }

  /**
   * Durations and cooldowns are shown in whole seconds by integer division of ticks, e.g. 130
   * ticks reads as 6s. Range and chakra are truncated to int.
   */
  public static String getAbilityInfo(boolean isEMS) {
    if (isEMS) {
      return TextFormatting.LIGHT_PURPLE + "Eternal Coercion Sharingan\n" +
          TextFormatting.GRAY + "Base Duration: " + TextFormatting.WHITE
          + (MSAbilityConfig.coercion_emsDuration / 20) + "s\n" +
          TextFormatting.GRAY + "Range: " + TextFormatting.WHITE + (int) MSAbilityConfig.coercion_emsRange
          + " blocks\n" +
          TextFormatting.GRAY + "Cooldown: " + TextFormatting.WHITE
          + (MSAbilityConfig.coercion_emsCooldown / 20) + "s\n" +
          TextFormatting.GRAY + "Chakra: " + TextFormatting.BLUE + (int) MSAbilityConfig.coercion_emsChakraCost
          + "\n" +
          TextFormatting.GREEN + "\u2713 No eye strain\n" +
          TextFormatting.DARK_GRAY + "Target resistance reduces duration";
    } else {
      // The non-EMS text adds a strain line that prints the raw coercion_eyeStrain config value.
      return TextFormatting.DARK_PURPLE + "Coercion Sharingan\n" +
          TextFormatting.GRAY + "Base Duration: " + TextFormatting.WHITE
          + (MSAbilityConfig.coercion_duration / 20) + "s\n" +
          TextFormatting.GRAY + "Range: " + TextFormatting.WHITE + (int) MSAbilityConfig.coercion_range
          + " blocks\n" +
          TextFormatting.GRAY + "Cooldown: " + TextFormatting.WHITE
          + (MSAbilityConfig.coercion_cooldown / 20) + "s\n" +
          TextFormatting.GRAY + "Chakra: " + TextFormatting.BLUE + (int) MSAbilityConfig.coercion_chakraCost
          + "\n" +
          TextFormatting.GRAY + "Strain: " + TextFormatting.RED + MSAbilityConfig.coercion_eyeStrain + "\n" +
          TextFormatting.DARK_GRAY + "Target resistance reduces duration";
    }
  }
}
