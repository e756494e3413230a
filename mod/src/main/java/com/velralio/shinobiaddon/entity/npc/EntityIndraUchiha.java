/*
 * Drives a boss NPC whose health, chakra, damage, speed and armour come from BossStatsConfig, and
 * whose fight runs in three phases picked from its health ratio. Each onEliteUpdate counts
 * cooldowns down, recomputes the phase, keeps any Susanoo going, and then, against a living player
 * target, may launch a black-flame orb and a jutsu drawn at random from a fixed pool. Melee hits
 * scale with the phase multiplier. Flags, cooldowns and the phase are saved to NBT, while the
 * Susanoo state is rebuilt from zero after loading.
 */
package com.velralio.shinobiaddon.entity.npc;

import com.velralio.shinobiaddon.config.BossStatsConfig;
import com.velralio.shinobiaddon.config.MSAbilityConfig;
import com.velralio.shinobiaddon.entity.EntityEliteNinjaNPCBase;
import com.velralio.shinobiaddon.entity.dojutsu.EntityHinoKagutsuchi;
import com.velralio.shinobiaddon.items.KGs.ItemBlackLightningRelease;
import com.velralio.shinobiaddon.items.dojutsu.ItemDynamicSharingan;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import net.minecraft.block.material.Material;
import net.minecraft.entity.Entity;
import net.minecraft.entity.SharedMonsterAttributes;
import net.minecraft.entity.ai.EntityAIAttackMelee;
import net.minecraft.entity.ai.EntityAIHurtByTarget;
import net.minecraft.entity.ai.EntityAILookIdle;
import net.minecraft.entity.ai.EntityAIMoveTowardsTarget;
import net.minecraft.entity.ai.EntityAINearestAttackableTarget;
import net.minecraft.entity.ai.EntityAISwimming;
import net.minecraft.entity.ai.EntityAIWander;
import net.minecraft.entity.ai.EntityAIWatchClosest;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.init.MobEffects;
import net.minecraft.inventory.EntityEquipmentSlot;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.potion.PotionEffect;
import net.minecraft.util.DamageSource;
import net.minecraft.util.EnumHand;
import net.minecraft.util.EnumParticleTypes;
import net.minecraft.util.math.Vec3d;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.util.text.TextFormatting;
import net.minecraft.world.World;
import net.minecraft.world.WorldServer;
import net.narutomod.entity.EntitySusanooWinged;
import net.narutomod.item.ItemBakuton;
import net.narutomod.item.ItemDoton;
import net.narutomod.item.ItemFuton;
import net.narutomod.item.ItemJutsu;
import net.narutomod.item.ItemKaton;
import net.narutomod.item.ItemRaiton;
import net.narutomod.item.ItemRanton;
import net.narutomod.item.ItemSuiton;
import net.narutomod.procedure.ProcedureUtils;

public class EntityIndraUchiha extends EntityEliteNinjaNPCBase {
   /**
    * Makes sure the opening challenge is sent only once per NPC; it is saved to NBT, so a reload
    * does not send it again.
    */
   private boolean hasShownFirstAttackMessage = false;
   private boolean hasUsedHinokagutsuchi = false;
   /**
    * Counts down by one per onEliteUpdate; performHinokagutsuchi sets it to 140 in WRATH and 220
    * otherwise.
    */
   private int hinoCooldown = 0;
   private static final double SUSANOO_CHAKRA_COST = 700.0;
   private static final int SUSANOO_COOLDOWN_TICKS = 1200;
   private static final int SUSANOO_LIFESPAN_TICKS = 1800;
   /**
    * After each ranged Susanoo attack, maintainSusanoo resets magatamaTimer to this value, so the
    * Susanoo fires once every 45 calls while it has a living target.
    */
   private static final int SUSANOO_MAGATAMA_INTERVAL = 45;
   /**
    * Null when no Susanoo exists; maintainSusanoo clears it once the entity stops being alive.
    */
   private EntitySusanooWinged.EntityCustom susanooEntity;
   private int susanooCooldown = 0;
   /**
    * Remaining life of the current Susanoo, counted down in maintainSusanoo; it is not saved, and
    * readEliteFromNBT sets it to zero.
    */
   private int susanooActiveTicks = 0;
   private int magatamaTimer = 0;
   /**
    * Chosen from the health ratio in updatePhase; its ordinal also feeds the jutsu cooldown and
    * power formulas.
    */
   private FightPhase currentPhase;
   /**
    * A name-based UUID, so every helmet this class builds carries the same owner id on every run.
    */
   private static final UUID INDRA_UUID = UUID.nameUUIDFromBytes("Indra".getBytes());
   private static final ItemJutsu.JutsuEnum[] INDRA_JUTSU_POOL;

   /**
    * Base stats are read from BossStatsConfig on every call, so changes to the config show up
    * wherever these getters are queried.
    */
   protected double getBaseMaxChakra() {
      return BossStatsConfig.indraChakra;
   }

   protected double getBaseHealth() {
      return BossStatsConfig.indraHealth;
   }

   protected double getBaseAttackDamage() {
      return BossStatsConfig.indraDamage;
   }

   protected double getBaseMoveSpeed() {
      return BossStatsConfig.indraSpeed;
   }

   /**
    * Follow range, knockback resistance and passive regen are fixed here rather than configured.
    */
   protected double getBaseFollowRange() {
      return 64.0D;
   }

   protected double getBaseKnockbackResistance() {
      return 0.9D;
   }

   protected double getBaseArmor() {
      return BossStatsConfig.indraArmor;
   }

   protected double getBaseArmorToughness() {
      return BossStatsConfig.indraArmorToughness;
   }

   /**
    * Passes only the configured health, narrowed to float, to func_70606_j; no other attribute is
    * set in this method.
    */
   protected void applyEliteAttributes() {
      this.func_70606_j((float)this.getBaseHealth());
   }

   protected double getPassiveChakraRegen() {
      return 300.0D;
   }

   public EntityIndraUchiha(World world) {
      super(world);
      // The fight always starts in DIVINE, the phase in which neither the orb nor the
      // chakra-infused strike is used.
      this.currentPhase = EntityIndraUchiha.FightPhase.DIVINE;
      this.equipIndraGear();
   }

   /**
    * Any exception while building the helmet is swallowed, so the NPC is still created, just
    * without headgear; the second call passes 0.0F for the head slot.
    */
   private void equipIndraGear() {
      try {
         ItemStack mangekyo = this.createIndraMangekyo();
         this.func_184201_a(EntityEquipmentSlot.HEAD, mangekyo);
         this.func_184642_a(EntityEquipmentSlot.HEAD, 0.0F);
      } catch (Exception e) {
      }
   }

   /**
    * Builds a new stack on each call: tomoe level 3, the "indra" mangekyo unlocked and selected,
    * owner set to INDRA_UUID. It serves both as worn gear and as a reward drop.
    */
   private ItemStack createIndraMangekyo() {
      ItemStack helmet = new ItemStack(ItemDynamicSharingan.helmet, 1);
      ItemDynamicSharingan.initializeSharingan(helmet);
      ItemDynamicSharingan.setTomoeLevel(helmet, 3);
      ItemDynamicSharingan.unlockMangekyo(helmet, "indra");
      ItemDynamicSharingan.setSharinganForm(helmet, ItemDynamicSharingan.FORM_MANGEKYO);
      ProcedureUtils.setOriginalOwner(helmet, INDRA_UUID);
      helmet.func_151001_c(TextFormatting.LIGHT_PURPLE + "Indra's Mangekyo Sharingan");
      return helmet;
   }

   /**
    * Both task lists are cleared first, so only these goals run. Lower numbers take priority:
    * swimming, then melee at speed 1.7, then closing in within 28. For targets, retaliation comes
    * before picking the nearest player.
    */
   protected void initEliteAI() {
      this.field_70714_bg.field_75782_a.clear();
      this.field_70715_bh.field_75782_a.clear();
      this.field_70714_bg.func_75776_a(0, new EntityAISwimming(this));
      this.field_70714_bg.func_75776_a(1, new EntityAIAttackMelee(this, 1.7D, false));
      this.field_70714_bg.func_75776_a(2, new EntityAIMoveTowardsTarget(this, 1.4D, 28.0F));
      this.field_70714_bg.func_75776_a(5, new EntityAIWander(this, 1.0D));
      this.field_70714_bg.func_75776_a(6, new EntityAIWatchClosest(this, EntityPlayer.class, 24.0F));
      this.field_70714_bg.func_75776_a(7, new EntityAILookIdle(this));
      this.field_70715_bh.func_75776_a(0, new EntityAIHurtByTarget(this, false, new Class[0]));
      this.field_70715_bh.func_75776_a(1, new EntityAINearestAttackableTarget(this, EntityPlayer.class, true));
   }

   protected void onEliteUpdate() {
      // When func_70090_H holds but func_70055_a finds no water material, upward motion is set to
      // 0.08 so the NPC rises.
      if (this.func_70090_H() && !this.func_70055_a(Material.field_151586_h)) {
         this.field_70181_x = 0.08D;
         this.field_70122_E = true;
      }

      if (this.hinoCooldown > 0) {
         --this.hinoCooldown;
      }

      if (this.susanooCooldown > 0) {
         --this.susanooCooldown;
      }

      // The phase is updated before the ability checks so they see this call's health. The Susanoo
      // is maintained even without a player target, so its lifetime keeps running out.
      this.updatePhase();
      EntityPlayer target = this.func_70638_az() instanceof EntityPlayer ? (EntityPlayer)this.func_70638_az() : null;
      this.maintainSusanoo(target);
      if (target != null && target.func_70089_S()) {
         // A summon is tried only when field_70173_aa is a multiple of 20 and a 30% roll passes; a
         // summon ends the call early, so no orb or jutsu follows it in the same call.
         if (!this.isSusanooActive() && this.shouldSummonSusanoo() && this.field_70173_aa % 20 == 0 && this.func_70681_au().nextFloat() < 0.3F) {
            this.summonSusanoo();
            return;
         }

         // The orb needs a phase past DIVINE, a finished hinoCooldown, distance under 40, enough
         // chakra for its configured cost and a 50% roll.
         if (this.currentPhase != EntityIndraUchiha.FightPhase.DIVINE && this.hinoCooldown <= 0 && this.func_70032_d(target) < 40.0F && this.getChakra() >= MSAbilityConfig.hinokagutsuchi_chakraCost && this.func_70681_au().nextFloat() < 0.5F) {
            this.performHinokagutsuchi(target);
         }

         // Jutsu attempts happen only when field_70173_aa is a multiple of this value: 20 in
         // WRATH, 35 in AWAKENED, 60 in DIVINE. For example, AWAKENED tries at 35, 70, 105.
         int frequency = this.currentPhase == EntityIndraUchiha.FightPhase.WRATH ? 20 : (this.currentPhase == EntityIndraUchiha.FightPhase.AWAKENED ? 35 : 60);
         if (this.field_70173_aa % frequency == 0 && this.shouldUseJutsu(target)) {
            this.performJutsu(target);
         }
      }
   }

   /**
    * A ratio of 0.4 or less gives WRATH, 0.7 or less gives AWAKENED, anything higher gives DIVINE;
    * for example 300/1000 = 0.3 gives WRATH. Healing can move the phase back down.
    */
   private void updatePhase() {
      float healthPercent = this.func_110143_aJ() / this.func_110138_aP();
      EntityIndraUchiha.FightPhase old = this.currentPhase;
      if (healthPercent <= 0.4F) {
         this.currentPhase = EntityIndraUchiha.FightPhase.WRATH;
      } else if (healthPercent <= 0.7F) {
         this.currentPhase = EntityIndraUchiha.FightPhase.AWAKENED;
      } else {
         this.currentPhase = EntityIndraUchiha.FightPhase.DIVINE;
      }

      if (this.currentPhase != old) {
         this.onPhaseTransition(this.currentPhase);
      }

   }

   /**
    * Speaks to players inside the bounding box grown by 35 and applies 9999-duration effects. Only
    * AWAKENED and WRATH have cases, so falling back to DIVINE sends nothing and removes no
    * effects. Entering a phase again reapplies its effects.
    */
   private void onPhaseTransition(EntityIndraUchiha.FightPhase newPhase) {
      List<EntityPlayer> nearby = this.field_70170_p.func_72872_a(EntityPlayer.class, this.func_174813_aQ().func_186662_g(35.0D));
      switch(newPhase) {
      case AWAKENED:
         nearby.forEach((p) -> {
            p.func_145747_a(new TextComponentString(TextFormatting.LIGHT_PURPLE + "Indra Otsutsuki: " + TextFormatting.WHITE + "Interesting. You have forced me to awaken my Mangekyo. This power was granted by the Sage himself."));
         });
         this.func_70690_d(new PotionEffect(MobEffects.field_76424_c, 9999, 1));
         this.func_70690_d(new PotionEffect(MobEffects.field_76420_g, 9999, 1));
         break;
      case WRATH:
         nearby.forEach((p) -> {
            p.func_145747_a(new TextComponentString(TextFormatting.LIGHT_PURPLE + "Indra Otsutsuki: " + TextFormatting.RED + "You DARE wound the eldest son of the Sage of Six Paths?! I will reduce you to ash."));
         });
         this.func_70690_d(new PotionEffect(MobEffects.field_76424_c, 9999, 2));
         this.func_70690_d(new PotionEffect(MobEffects.field_76420_g, 9999, 2));
         this.func_70690_d(new PotionEffect(MobEffects.field_76429_m, 9999, 1));
         this.func_70690_d(new PotionEffect(MobEffects.field_76426_n, 9999, 0));
      }

   }

   private boolean isSusanooActive() {
      return this.susanooEntity != null && this.susanooEntity.func_70089_S();
   }

   private boolean shouldSummonSusanoo() {
      return false;
   }

   private void summonSusanoo() {
   }

   /**
    * While the Susanoo is alive it burns one tick of life, keeps the NPC mounted, faces the target
    * and sets field_191988_bg to 1 beyond distance 6. If the Susanoo died some other way, the
    * else-branch clears it and starts the cooldown without a broadcast.
    */
   private void maintainSusanoo(EntityPlayer target) {
      if (this.isSusanooActive()) {
         --this.susanooActiveTicks;
         if (this.susanooActiveTicks <= 0) {
            this.dismissSusanoo();
         } else {
            if (this.func_184187_bx() != this.susanooEntity) {
               this.func_184205_a(this.susanooEntity, true);
            }

            if (target != null && target.func_70089_S()) {
               this.faceEntityInstant(target);
               this.field_191988_bg = this.func_70032_d(target) > 6.0F ? 1.0F : 0.0F;
               if (--this.magatamaTimer <= 0) {
                  this.magatamaTimer = SUSANOO_MAGATAMA_INTERVAL;
                  double dx = target.field_70165_t - this.susanooEntity.field_70165_t;
                  // Aims from the Susanoo's mid-height to the target's mid-height; a target at y
                  // 64 with height 1.8 is aimed at 64.9.
                  double dy = target.field_70163_u + target.field_70131_O * 0.5D - (this.susanooEntity.field_70163_u + this.susanooEntity.field_70131_O * 0.5D);
                  double dz = target.field_70161_v - this.susanooEntity.field_70161_v;
                  this.susanooEntity.attackEntityRanged(dx, dy, dz);
               }
            } else {
               this.field_191988_bg = 0.0F;
            }
         }
      } else if (this.susanooEntity != null) {
         this.susanooEntity = null;
         this.susanooActiveTicks = 0;
         this.susanooCooldown = SUSANOO_COOLDOWN_TICKS;
         this.field_191988_bg = 0.0F;
      }

   }

   /**
    * The NPC dismounts only if it is riding this Susanoo before the Susanoo is removed. The
    * counters, the cooldown and the broadcast apply even when no Susanoo exists.
    */
   private void dismissSusanoo() {
      if (this.susanooEntity != null) {
         if (this.func_184187_bx() == this.susanooEntity) {
            this.func_184210_p();
         }

         this.susanooEntity.func_70106_y();
         this.susanooEntity = null;
      }

      this.susanooActiveTicks = 0;
      this.susanooCooldown = SUSANOO_COOLDOWN_TICKS;
      this.field_191988_bg = 0.0F;
      this.broadcastMessage(TextFormatting.LIGHT_PURPLE + "Indra's Susanoo dissipates.");
   }

   /**
    * Chakra is spent first, and a failed consumeChakra aborts everything. WRATH picks size 4.5,
    * power 46 and the emsSpeed setting, against 3.5, 32 and the normal speed otherwise. Velocity
    * is the look vector times that speed.
    */
   private void performHinokagutsuchi(EntityPlayer target) {
      try {
         double cost = MSAbilityConfig.hinokagutsuchi_chakraCost;
         if (!consumeChakra(cost)) {
            return;
         }

         faceEntityInstant(target);

         this.hasUsedHinokagutsuchi = true;
         boolean wrath = this.currentPhase == EntityIndraUchiha.FightPhase.WRATH;
         double speed = wrath ? MSAbilityConfig.hinokagutsuchi_emsSpeed : MSAbilityConfig.hinokagutsuchi_speed;

         EntityHinoKagutsuchi orb = new EntityHinoKagutsuchi(this.field_70170_p, this, wrath ? 4.5F : 3.5F);
         orb.setPower(wrath ? 46.0F : 32.0F);
         Vec3d look = this.func_70040_Z();
         orb.field_70159_w = look.field_72450_a * speed;
         orb.field_70181_x = look.field_72448_b * speed;
         orb.field_70179_y = look.field_72449_c * speed;
         this.field_70170_p.func_72838_d(orb);
         this.hinoCooldown = wrath ? 140 : 220;
         // Also blocks the regular jutsu path for 60, so a pool jutsu does not follow the orb
         // right away.
         setJutsuCooldown(60);

         // The chat line is sent only when field_72995_K is false, and particles only when the
         // world is a WorldServer.
         if (!this.field_70170_p.field_72995_K) {
            target.func_146105_b(new TextComponentString(TextFormatting.LIGHT_PURPLE + "Indra: \"Blaze Release: Kagutsuchi! Black flames that never die!\""), false);
         }

         if (this.field_70170_p instanceof WorldServer) {
            ((WorldServer)this.field_70170_p).func_175739_a(EnumParticleTypes.FLAME, this.field_70165_t, this.field_70163_u + 1.0D, this.field_70161_v, 30, 0.5D, 0.5D, 0.5D, 0.1D, new int[0]);
         }
      } catch (Exception e) {
      }

   }

   /**
    * Casting needs the target closer than 45, a finished shared jutsu cooldown and at least 80
    * chakra.
    */
   protected boolean shouldUseJutsu(EntityPlayer target) {
      return this.func_70032_d(target) < 45.0F && this.getJutsuCooldown() <= 0 && this.getChakra() >= 80.0D;
   }

   /**
    * Tries pool entries in shuffled order until one casts. Entries are skipped while canUseJutsu
    * fails or chakra is below usage plus 20. If nothing casts, the cooldown is set to 20 for a
    * quick retry.
    */
   protected void performJutsu(EntityPlayer target) {
      this.func_70661_as().func_75499_g();
      faceEntityInstant(target);

      List<Integer> order = new ArrayList();

      for(int i = 0; i < INDRA_JUTSU_POOL.length; ++i) {
         order.add(i);
      }

      Collections.shuffle(order, this.func_70681_au());
      // Cooldown by ordinal: DIVINE 170, AWAKENED 125, WRATH 80. Power: 9, 13.5, 18.
      int cooldown = Math.max(45, 170 - this.currentPhase.ordinal() * 45);
      float power = 9.0F + this.currentPhase.ordinal() * 4.5F;
      Iterator iterator = order.iterator();

      while(true) {
         Integer idx;
         ItemJutsu.JutsuEnum jutsu;
         do {
            do {
               if (!iterator.hasNext()) {
                  this.setJutsuCooldown(20);
                  return;
               }

               idx = (Integer)iterator.next();
               jutsu = INDRA_JUTSU_POOL[idx];
            } while(!this.canUseJutsu());
         } while(this.getChakra() < jutsu.chakraUsage + 20.0D);

         boolean cast = false;

         try {
            // The jutsu is created with an empty stack. An exception counts as a failed cast and
            // the loop moves on to the next candidate.
            cast = jutsu.jutsu.createJutsu(ItemStack.field_190927_a, this, power);
         } catch (Exception e) {
            cast = false;
         }

         if (cast) {
            // Chakra, including the extra 20, is charged only after a successful cast.
            this.consumeChakra(jutsu.chakraUsage + 20.0D);
            this.setJutsuCooldown(cooldown);
            this.func_70690_d(new PotionEffect(MobEffects.field_76426_n, 140, 0));
            target.func_146105_b(new TextComponentString(TextFormatting.LIGHT_PURPLE + "Indra: \"" + jutsu.getName() + "!\""), false);
            return;
         }
      }
   }

   /**
    * Damage is the attack attribute times the phase multiplier, so 20 becomes 32 in WRATH.
    * Knockback is the horizontal direction with y 0.3, normalized and scaled by 0.7. Outside
    * DIVINE, 60 chakra buys the func_70015_d(4) effect, and only if it can be paid.
    */
   public boolean func_70652_k(Entity entityIn) {
      float damage = (float)this.func_110148_a(SharedMonsterAttributes.field_111264_e).func_111126_e();
      damage *= this.currentPhase.damageMultiplier;
      boolean success = entityIn.func_70097_a(DamageSource.func_76358_a(this), damage);
      if (success && entityIn instanceof EntityPlayer) {
         EntityPlayer player = (EntityPlayer)entityIn;
         this.func_184609_a(EnumHand.MAIN_HAND);
         Vec3d knockback = (new Vec3d(entityIn.field_70165_t - this.field_70165_t, 0.3D, entityIn.field_70161_v - this.field_70161_v)).func_72432_b().func_186678_a(0.7D);
         entityIn.func_70024_g(knockback.field_72450_a, knockback.field_72448_b, knockback.field_72449_c);
         if (this.currentPhase != EntityIndraUchiha.FightPhase.DIVINE && this.consumeChakra(60.0D)) {
            entityIn.func_70015_d(4);
            if (!this.field_70170_p.field_72995_K) {
               player.func_146105_b(new TextComponentString(TextFormatting.LIGHT_PURPLE + "Indra's Chakra-Infused Strike!"), true);
            }
         }
      }

      return success;
   }

   protected boolean shouldUseSpecialAttack(EntityPlayer target) {
      return false;
   }

   protected void performSpecialAttack(EntityPlayer target) {
   }

   /**
    * Reuses the phase-scaled melee hit.
    */
   protected void performBasicChakraAttack(EntityPlayer target) {
      this.func_70652_k(target);
   }

   /**
    * Speaks once to players within 35 of the bounding box; the flag then suppresses it for good.
    */
   protected void onFirstAttack(EntityPlayer attacker) {
      if (!this.hasShownFirstAttackMessage) {
         this.field_70170_p.func_72872_a(EntityPlayer.class, this.func_174813_aQ().func_186662_g(35.0D)).forEach((p) -> {
            p.func_145747_a(new TextComponentString(TextFormatting.LIGHT_PURPLE + "Indra Otsutsuki: " + TextFormatting.WHITE + "You challenge me? I am the pioneer of ninjutsu itself. Your existence is an insult to the Otsutsuki name."));
         });
         this.hasShownFirstAttackMessage = true;
      }

   }

   /**
    * Makes the attacker both the attack target and the revenge target; damage is not used.
    */
   protected void onAttackedBy(EntityPlayer attacker, float damage) {
      this.func_70624_b(attacker);
      this.func_70604_c(attacker);
   }

   protected List<ItemStack> getRewardItems(EntityPlayer player) {
      List<ItemStack> rewards = new ArrayList();
      // Ryo worth 1000 with a count of 3 to 5, since nextInt(3) yields 0 to 2.
      rewards.add(this.ryoDrop(1000, 3 + this.func_70681_au().nextInt(3)));
      // The helmet drops with probability indraDropChance as a new stack.
      if (this.func_70681_au().nextFloat() < BossStatsConfig.indraDropChance) {
         rewards.add(this.createIndraMangekyo());
      }

      return rewards;
   }

   protected List<String> getRewardMessages() {
      List<String> messages = new ArrayList();
      messages.add(TextFormatting.LIGHT_PURPLE + "Indra Otsutsuki has been defeated!");
      messages.add(TextFormatting.GRAY + "\"...Father... I understand now... why you chose Ashura...\"");
      return messages;
   }

   /**
    * The Susanoo is removed before the base death handling so it is not left behind.
    */
   public void func_70645_a(DamageSource cause) {
      if (this.isSusanooActive()) {
         this.dismissSusanoo();
      }

      this.broadcastMessage(TextFormatting.DARK_PURPLE + "Indra's flames finally gutter out.");
      super.func_70645_a(cause);
   }

   /**
    * Saves flags, both cooldowns and the phase name; the Susanoo reference, its lifetime and
    * magatamaTimer are not saved.
    */
   protected void writeEliteToNBT(NBTTagCompound compound) {
      compound.func_74757_a("hasShownFirstAttackMessage", this.hasShownFirstAttackMessage);
      compound.func_74757_a("hasUsedHinokagutsuchi", this.hasUsedHinokagutsuchi);
      compound.func_74768_a("hinoCooldown", this.hinoCooldown);
      compound.func_74768_a("susanooCooldown", this.susanooCooldown);
      compound.func_74778_a("currentPhase", this.currentPhase.name());
   }

   /**
    * Missing keys read as false or 0. A missing or unknown phase name makes valueOf throw, and the
    * phase falls back to DIVINE.
    */
   protected void readEliteFromNBT(NBTTagCompound compound) {
      this.hasShownFirstAttackMessage = compound.func_74767_n("hasShownFirstAttackMessage");
      this.hasUsedHinokagutsuchi = compound.func_74767_n("hasUsedHinokagutsuchi");
      this.hinoCooldown = compound.func_74762_e("hinoCooldown");
      this.susanooCooldown = compound.func_74762_e("susanooCooldown");
      this.susanooActiveTicks = 0;

      try {
         this.currentPhase = EntityIndraUchiha.FightPhase.valueOf(compound.func_74779_i("currentPhase"));
      } catch (Exception e) {
         this.currentPhase = EntityIndraUchiha.FightPhase.DIVINE;
      }

   }

   public String func_70005_c_() {
      return "Indra Otsutsuki";
   }

   static {
      // Only indices into this array are shuffled, so its order does not change how often an entry
      // is picked.
      INDRA_JUTSU_POOL = new ItemJutsu.JutsuEnum[]{ItemKaton.GREATFIREBALL, ItemKaton.GREATFLAME, ItemKaton.GFANNIHILATION, ItemSuiton.WATERBULLET, ItemSuiton.WATERDRAGON, ItemSuiton.WATERSHARK, ItemSuiton.WATERBOMB, ItemSuiton.WATERSHOCK, ItemDoton.SPEARS, ItemDoton.EARTHWALL, ItemDoton.SANDWICH, ItemDoton.GOLEM, ItemRaiton.GIAN, ItemFuton.BIGBLOW, ItemFuton.WINDBLADE, ItemFuton.VACWAVE, ItemFuton.VACUUMS, ItemRanton.CLOUD, ItemRanton.LASERCIRCUS, ItemBakuton.CLONE, ItemBlackLightningRelease.CONDUCTERS_GRIP, ItemBlackLightningRelease.THOUSAND_STRIKE_DESCENT};
   }

   /**
    * performJutsu uses the ordinal, so reordering these constants changes cooldowns and power;
    * damageMultiplier scales every melee hit.
    */
   private static enum FightPhase {
      DIVINE(1.0F),
      AWAKENED(1.25F),
      WRATH(1.6F);

      public final float damageMultiplier;

      private FightPhase(float damageMultiplier) {
         this.damageMultiplier = damageMultiplier;
      }
   }
}
