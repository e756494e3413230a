/*
 * Implements a single-stack held item with a charge level from 0 to 7, kept as a float in the
 * stack's NBT beside an integer battle XP count. Holding right-click while sneaking raises the
 * charge by 0.05 per tick, up to a cap set by the XP thresholds in the per-level table; releasing
 * rounds it down to a whole level. While the stack is in a hand, each inventory tick applies that
 * level's table entry to the holder, and the stack adds a max-health modifier. Leaving the hands,
 * dying, logging out or changing dimension resets the charge through closeActivations. A listener
 * registered in the constructor awards XP on direct hits and draws hit effects, and a
 * self-targeted left click at level 4 or above dashes to and strikes the entity being looked at.
 */
package com.velralio.shinobiaddon.items.KGs;

import com.google.common.collect.Multimap;
import com.velralio.shinobiaddon.client.render.PlayerColorMultiplier;
import com.velralio.shinobiaddon.creativetab.ShinobiAddonTab;
import com.velralio.shinobiaddon.util.TrainingBoostUtils;

import java.util.List;
import java.util.UUID;

import net.minecraft.client.util.ITooltipFlag;
import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.SharedMonsterAttributes;
import net.minecraft.entity.ai.attributes.AttributeModifier;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.init.MobEffects;
import net.minecraft.init.SoundEvents;
import net.minecraft.inventory.EntityEquipmentSlot;
import net.minecraft.item.EnumAction;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.potion.PotionEffect;
import net.minecraft.util.ActionResult;
import net.minecraft.util.DamageSource;
import net.minecraft.util.EnumActionResult;
import net.minecraft.util.EnumHand;
import net.minecraft.util.SoundCategory;
import net.minecraft.util.math.MathHelper;
import net.minecraft.util.math.RayTraceResult;
import net.minecraft.util.math.Vec3d;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.util.text.TextFormatting;
import net.minecraft.world.World;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.util.Constants;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;
import net.minecraftforge.fml.common.gameevent.PlayerEvent;
import net.minecraftforge.fml.relauncher.Side;
import net.minecraftforge.fml.relauncher.SideOnly;
import net.narutomod.Particles;
import net.narutomod.procedure.ProcedureUtils;

public class ItemSevenHeavens extends Item {
   
   /**
    * Fixed UUID, so the modifier added in getAttributeModifiers is the same one closeActivations
    * removes from the max-health attribute.
    */
   private final UUID ACTIVATION_MODIFIER = UUID.fromString("a7b2c3d4-e5f6-4a5b-9c8d-7e6f5a4b3c2d");

   /**
    * NBT keys on the stack: the charge is stored as a float, so partial progress survives between
    * ticks, and the XP is stored as an int.
    */
   private static final String ACTIVATION_KEY = "activationOpened";
   private static final String XP_KEY = "battleExperience";

   /**
    * Stats for one level. The index in ACTIVATION equals the level, so activate and deActivate can
    * be looked up straight from the truncated charge value.
    */
   public static class Properties {
      final int activation;
      final String name;
      final int xpRequired;
      final int particles;
      final int particleColor;
      final int strength;
      final int speed;
      final int resistance;
      final int health;
      final float damage;
      final float healingFactor;

      /**
       * Accepts levels 0 to 7 so that the filler entry at index 0 can be built; anything outside
       * that range throws.
       */
      protected Properties(int activation, String name, int xpRequired, int particles, int particleColor, int strength, int speed, int resistance, int health, float damage, float healingFactor) {
         if (activation >= 0 && activation <= 7) {
            this.activation = activation;
            this.name = name;
            this.xpRequired = xpRequired;
            this.particles = particles;
            this.particleColor = particleColor;
            this.strength = strength;
            this.speed = speed;
            this.resistance = resistance;
            this.health = health;
            this.damage = damage;
            this.healingFactor = healingFactor;
         } else {
            throw new IllegalArgumentException("Seven Heavens has 7 activations!");
         }
      }
      /**
       * Runs every inventory tick while the level is open, but only on the server and only for
       * levels 1 to 7, so the filler entry does nothing.
       */
      public void activate(EntityLivingBase entity) {
      if (!(activation<1 || activation>7 || entity.field_70170_p.field_72995_K)) {

         if (particles > 0) {
            Particles.spawnParticle(entity.field_70170_p, Particles.Types.SMOKE, entity.field_70165_t, entity.field_70163_u + 0.8D, entity.field_70161_v, particles, 0.2D, 0.4D, 0.2D, 0.0D, 0.1D, 0.0D, new int[] { particleColor, 40, 5, 240,
                  entity.func_145782_y() });
         }
         // Clears fall distance each tick, so an open activation cancels any accumulated fall.
         entity.field_70143_R = 0.0f;
         entity.func_184589_d(MobEffects.field_76443_y);

         // Effects are reapplied every 10 ticks. The 42-tick and 12-tick durations both outlast
         // that gap, so they never lapse while the level stays open.
         if (entity.field_70173_aa % 10 == 0) {
            // Amplifier grows with the level but is capped: level 2 gives 1, and levels 4 to 7 all
            // give 3.
            entity.func_70690_d(new PotionEffect(MobEffects.field_76438_s, 42, Math.min(activation - 1, 3), false, false));

            entity.func_70690_d(new PotionEffect(MobEffects.field_76430_j, 12, 8, false, false));
            entity.func_70690_d(new PotionEffect(MobEffects.field_76422_e, 12, 3, false, false));

            // The strength, resistance and speed fields are used directly as potion amplifiers,
            // not as levels counted from 1.
            entity.func_70690_d(new PotionEffect(MobEffects.field_76420_g, 42, strength, false, false));
            entity.func_70690_d(new PotionEffect(MobEffects.field_76429_m, 42, resistance, false, false));
            entity.func_70690_d(new PotionEffect(MobEffects.field_76424_c, 42, speed, false, false));
            if (healingFactor > 0.0f) {
               entity.func_70690_d(new PotionEffect(MobEffects.field_76428_l, 12, (int) healingFactor, false, false));
            }

            // Applied at level 4 and above with a 220-tick duration, so it keeps running for a
            // while after the level closes.
            if (activation >= 4) {
               entity.func_70690_d(new PotionEffect(MobEffects.field_76439_r, 220, 0, false, false));
            }
         }

         // Self-damage is skipped once health is 1 or below, and for creative players.
         if (damage > 0.0f && entity.func_110143_aJ() > 1.0f
               && !(entity instanceof EntityPlayer && ((EntityPlayer) entity).func_184812_l_())) {
            // Ticks between self-hits: level 1 gives 110, and level 7 gives 50. The 20-tick floor
            // is not reached for levels 1 to 7.
            int interval = Math.max(20, 120 - (activation * 10));

            if (entity.field_70173_aa % interval == 0) {
               // Hurt-resistance is reset so the self-hit lands even if the entity was hurt
               // moments ago.
               entity.field_70172_ad = 0;

               entity.func_70097_a(ProcedureUtils.SPECIAL_DAMAGE, damage);
            }
         }
      }
   }

   /**
    * Called from closeActivations with the level that was open, after the stored charge has
    * already been set to 0.
    */
   public void deActivate(EntityLivingBase entity) {
      if (!(activation < 1 || activation > 7)) {

         // On the client it only clears the player's highlight colour. The effect and flight
         // changes below run only on the server.
         if (entity.field_70170_p.field_72995_K && entity instanceof EntityPlayer) {
            int newColor = PlayerColorMultiplier.getColorMultiplier((EntityPlayer) entity);
            if (newColor != 0) {
               PlayerColorMultiplier.setColorMultiplier((EntityPlayer) entity, 0);
            }

         } else if (!entity.field_70170_p.field_72995_K) {
            // Closing level 4 or higher applies one 200-tick effect, regardless of game mode.
            if (activation >= 4) {
               entity.func_70690_d(new PotionEffect(MobEffects.field_76440_q, 200, 0));

               if (activation >= 7 && entity instanceof EntityPlayer && !((EntityPlayer) entity).func_184812_l_()) {
                  EntityPlayer player = (EntityPlayer) entity;
                  // Closing level 7 takes away both flight flags from a non-creative player, and
                  // the call after them sends the updated abilities.
                  player.field_71075_bZ.field_75100_b = false;
                  player.field_71075_bZ.field_75101_c = false;
                  player.func_71016_p();

               }

            }
         }
      }
   }
}

   /**
    * The table indexed by level. Entry 0 is filler so that ACTIVATION[level] lines up, and
    * xpRequired rises with the level, which getMaxOpenableActivation relies on when scanning
    * downward.
    */
   private final Properties[] ACTIVATION = new Properties[] {
         new Properties(0, "", 0, 0, 0, 0, 0, 0, 0, 0f, 0f),//default filler
         new Properties(1, "First Breathing Activation", 150, 15, 0x30FFFF00, 2, 5, 0, 10, 0.3f, 0.5f),
         new Properties(2, "Second Breathing Activation", 300, 20, 0x30FFFF00, 4, 10, 0, 20, 0.8f, 1.5f), 
         new Properties(3, "Third Breathing Activation", 500, 25, 0x30FFD700, 7, 15, 1, 40, 1.0f, 4.0f),
         new Properties(4, "Fourth Breathing Activation", 840, 30, 0x30FFD700, 12, 20, 2, 40, 2.0f, 2.0f),
         new Properties(5, "Fifth Breathing Activation", 1480, 35, 0x30FF9F00, 19, 27, 3, 40, 5.0f, 1.0f),
         new Properties(6, "Sixth Breathing Activation", 2400, 40, 0x30FF9F00, 28, 35, 3, 40, 8.0f, 0.5f),
         new Properties(7, "Seventh Breathing Activation", 3600, 50, 0x30FF8200, 39, 45, 4, 40, 12.0f, 0.0f)
   };

   /**
    * Max damage 0 and stack size 1 keep a single, non-damageable stack.
    */
   public ItemSevenHeavens() {
      this.func_77656_e(0);
      this.field_77777_bU = 1;

      this.func_77655_b("sevenheavens");
      this.setRegistryName("sevenheavens");
      
      this.func_77637_a(ShinobiAddonTab.SHINOBI_ADDON_TAB);
         

      // Each instance registers its own listener, and the listener's handlers all act for this
      // particular item.
      MinecraftForge.EVENT_BUS.register(new AttackHook());
   }

   /**
    * Inner class, so its handlers can pass the enclosing item to the static helpers and call
    * closeActivations on it.
    */
   public class AttackHook {
      @SubscribeEvent
      public void onLivingAttack(LivingAttackEvent event) {
         // Only hits whose true source is a living entity and matches the immediate source count;
         // projectiles and other indirect damage are ignored.
         if (!(event.getSource().func_76346_g() instanceof EntityLivingBase)) {
            return;
         }
         if (event.getSource().func_76346_g() != event.getSource().func_76364_f()) {
            return;
         }
         EntityLivingBase attacker = (EntityLivingBase) event.getSource().func_76346_g();
         int activationLevel = getActivationLevel(attacker, ItemSevenHeavens.this);
         EntityLivingBase target = event.getEntityLiving();
         // A player holding the item in either hand gains 1 base XP per hit at any level,
         // including 0, passed through the training boost in addBattleXP.
         if (attacker instanceof EntityPlayer) {
            ItemStack activateStack = getStack(attacker, ItemSevenHeavens.this);
            if (!activateStack.func_190926_b()) {
               addBattleXP((EntityPlayer) attacker, ItemSevenHeavens.this, 1);
            }
         }

         // Level 3 and above draws a trail at the target; level 5 and above also plays a sound,
         // with pitch randomised between 0.7 and 1.2.
         if (activationLevel >= 3) {
            if (activationLevel >= 5) {
               target.field_70170_p.func_184148_a(null, target.field_70165_t, target.field_70163_u, target.field_70161_v,
                     SoundEvents.field_187539_bB, SoundCategory.NEUTRAL, 0.8f,
                     target.func_70681_au().nextFloat() * 0.5f + 0.7f);
            }
            // Unit vector pointing from the target toward the attacker. Particle i moves along it
            // at speed 0.06×i, so particle 20 moves at 1.2.
            Vec3d vec = attacker.func_174791_d().func_178788_d(target.func_174791_d()).func_72432_b();
            int j = 20;
            for (int i = 1; i <= j; i++) {
               Vec3d vec1 = vec.func_186678_a(0.06d * i);
               // The last array value grows from 5 for i=1 to (int)7.5 = 7 for i=20.
               Particles.spawnParticle(attacker.field_70170_p, Particles.Types.SONIC_BOOM, target.field_70165_t, target.field_70163_u + 1.4D,
                     target.field_70161_v, 1, 0.0, 0.0, 0.0, vec1.field_72450_a, vec1.field_72448_b, vec1.field_72449_c, new int[] { 0x40EEEEEE, 2 * i, (int) (5.0f * (1.0f + ((float) i / j * 0.5f))) });
            }
         }

         // Level 7 adds a horizontal ring of 30 particles at 12-degree steps, each moving outward
         // at 0.3 with a slight upward drift.
         if (activationLevel >= 7) {
            for (int i = 0; i < 30; i++) {
               double angle = ((double) i / 30) * Math.PI * 2;

               double xVel = Math.cos(angle) * 0.3;
               double zVel = Math.sin(angle) * 0.3;

               Particles.spawnParticle(target.field_70170_p, Particles.Types.SMOKE, target.field_70165_t, target.field_70163_u + 1D, target.field_70161_v,
                     1,
                     0.0D, 0.0D, 0.0D, xVel, 0.1, zVel,
                     new int[] { 0x40FFFFFF, 30, 12 });
            }
         }

      }

      /**
       * On death, the charge is closed for whichever hand holds this item.
       */
      @SubscribeEvent
      public void onDeath(LivingDeathEvent event) {
         EntityLivingBase entity = event.getEntityLiving();
         ItemStack stack = getStack(entity, ItemSevenHeavens.this);
         if (!stack.func_190926_b()) {
            closeActivations(stack, entity);
         }
      }

      /**
       * Logout and dimension change also close the charge, so it does not persist on the stack
       * across those transitions.
       */
      @SubscribeEvent
      public void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
         closeActivationsStatic(event.player, ItemSevenHeavens.this);
      }

      @SubscribeEvent
      public void onDimChange(PlayerEvent.PlayerChangedDimensionEvent event) {
         closeActivationsStatic(event.player, ItemSevenHeavens.this);
      }
   }

   /**
    * Acts only on the server, at level 4 or above, and only when the reported target is the
    * attacker itself; the real target is then found by ray trace.
    */
   @Override
   public boolean onLeftClickEntity(ItemStack itemstack, EntityPlayer attacker, Entity target) {
      if (attacker.field_70170_p.field_72995_K)
         return false;
      int activationLevel = (int) getActivationOpened(itemstack);
      if (activationLevel >= 4 && attacker.equals(target)) {
         // Reach grows by 4 per level beyond 4: level 4 gives 18, and level 7 gives 30.
         final double range = 18.0 + (4.0 * (activationLevel - 4));

         RayTraceResult result = ProcedureUtils.objectEntityLookingAt(attacker, range, 3.0);

         if (result != null && result.field_72308_g instanceof EntityLivingBase) {
            target = result.field_72308_g;
            Vec3d vec = target.func_174791_d().func_178788_d(attacker.func_174791_d()).func_72432_b();
            attacker.field_70177_z = ProcedureUtils.getYawFromVec(vec);
            attacker.field_70125_A = ProcedureUtils.getPitchFromVec(vec);
            // Teleports the attacker one block short of the target along the line between them,
            // already turned to face it.
            attacker.func_70634_a(target.field_70165_t - vec.field_72450_a, target.field_70163_u - vec.field_72448_b, target.field_70161_v - vec.field_72449_c);
            ((EntityLivingBase) target).field_70172_ad = 0;
            // The damage is the attacker's modified attack damage plus the level's damage value,
            // so at level 5 it is the attack damage plus 5. The damage source has one extra flag
            // set by the chained call.
            target.func_70097_a(DamageSource.func_76365_a(attacker).func_76348_h(),
                  (float) ProcedureUtils.getModifiedAttackDamage(attacker) + ACTIVATION[activationLevel].damage);
            for (int i = 1; i <= 10; i++) {
               double factor = i / 10.0d;
               Particles.spawnParticle(attacker.field_70170_p, Particles.Types.SMOKE, attacker.field_70165_t - vec.field_72450_a * factor * 3.0D,
                     attacker.field_70163_u + 1D, attacker.field_70161_v - vec.field_72449_c * factor * 3.0D, 1,
                     0.1D, 0.1D, 0.1D,
                     0.0D, 0.02D, 0.0D,
                     new int[] { ACTIVATION[activationLevel].particleColor, 15, 3 });
            }
            // Both the hit and the miss return true, which tells Forge to skip the normal attack
            // on the self-target.
            return true;
         }

         return true;

      }

      return false;
   }

   /**
    * Adds XP only while level 7 is still locked: the cap is 7.1 once 3600 XP is reached, and at
    * most 6.1 before that.
    */
   public static void logBattleXP(EntityPlayer player, Item item) {
      if (!(item instanceof ItemSevenHeavens))
         return;
      ItemSevenHeavens sevenHeavens = (ItemSevenHeavens) item;

      ItemStack itemstack = getStack(player, item);
      if (itemstack.func_190926_b()) {
         return;
      }

      final float max = sevenHeavens.getMaxOpenableActivation(itemstack);
      if (max < 7) {
         sevenHeavens.addBattleXP(itemstack, player, 1);
      }

   }

   /**
    * Static entry point that finds the stack in the player's hands before adding XP; it does
    * nothing if neither hand holds this item.
    */
   public static void addBattleXP(EntityPlayer player, Item item, int value) {
      if (!(item instanceof ItemSevenHeavens))
         return;

      ItemStack itemstack = getStack(player, item);
      if (itemstack.func_190926_b()) {
         return;
      }
      ItemSevenHeavens sevenHeavens = (ItemSevenHeavens) item;

      sevenHeavens.addBattleXP(itemstack, player, value);
   }

   /**
    * Truncates the stored float, so a charge of 3.65 reports level 3. Returns 0 when no hand holds
    * the item.
    */
   public static int getActivationLevel(EntityLivingBase entity, Item item) {
      ItemStack stack = getStack(entity, item);
      if (!stack.func_190926_b()) {
         return (int) ((ItemSevenHeavens) stack.func_77973_b()).getActivationOpened(stack);
      }
      return 0;
   }

   private static void closeActivationsStatic(EntityLivingBase base, Item item) {
      if (!(item instanceof ItemSevenHeavens))
         return;
      ItemStack stack = getStack(base, item);
      if (!stack.func_190926_b()) {
         ((ItemSevenHeavens) item).closeActivations(stack, base);
      }
   }

   /**
    * Checks the main hand first, so a stack held in both hands is read from the main hand. Returns
    * the empty stack when neither hand holds the item.
    */
   private static ItemStack getStack(EntityLivingBase base, Item item) {
      ItemStack mainHeld = base.func_184614_ca();
      if (!mainHeld.func_190926_b()) {
         if (mainHeld.func_77973_b() == item) {
            return mainHeld; // Early return
         }
      }

      ItemStack offHeld = base.func_184592_cb();
      if (!offHeld.func_190926_b()) {
         if (offHeld.func_77973_b() == item) {
            return offHeld; // Early return
         }
      }

      return ItemStack.field_190927_a;
   }

   /**
    * Scans from 7 downward and returns the first level whose threshold is met: 500 XP gives 3.1,
    * 499 gives 2.1, and under 150 gives 0.
    */
   private float getMaxOpenableActivation(ItemStack itemstack) {
      int battleXp = getBattleXP(itemstack);
      for (int i = 7; i > 0; i--) {
         if (battleXp >= ACTIVATION[i].xpRequired) {
            return i + 0.1f; // Slightly above i so charging can fully reach level i
         }
      }
      return 0.0f;
   }

   /**
    * A stack without a tag counts as charge 0.
    */
   public float getActivationOpened(ItemStack itemstack) {
      return itemstack.func_77942_o() ? itemstack.func_77978_p().func_74760_g(ACTIVATION_KEY) : 0f;
   }

   /**
    * Creates the tag if it is missing, then clamps the value into the range 0 to the cap. Creative
    * players get a cap of 7.0, and everyone else gets the XP-based cap.
    */
   private void setActivationOpened(ItemStack itemstack, EntityLivingBase playerIn, float value) {
      if (!itemstack.func_77942_o()) {
         itemstack.func_77982_d(new NBTTagCompound());
      }

      final float max = playerIn instanceof EntityPlayer && ((EntityPlayer) playerIn).func_184812_l_() ? 7
            : getMaxOpenableActivation(itemstack);
      value = MathHelper.func_76131_a(value, 0, max);

      itemstack.func_77978_p().func_74776_a(ACTIVATION_KEY, value);
   }

   /**
    * Creates the tag if it is missing; the new value replaces the old one without any bounds
    * check.
    */
   private void setBattleXp(ItemStack itemstack, int value) {
      if (!itemstack.func_77942_o()) {
         itemstack.func_77982_d(new NBTTagCompound());
      }

      itemstack.func_77978_p().func_74768_a(XP_KEY, value);
   }

   /**
    * The base amount is first passed through the training boost, and the result is added to the
    * stored total.
    */
   private void addBattleXP(ItemStack itemstack, EntityPlayer player, int value) {
      value = TrainingBoostUtils.getSevenHeavensXP(player, value);
      setBattleXp(itemstack, getBattleXP(itemstack) + value);
   }

   /**
    * 
    * @param itemstack
    * @return the battle experience stored on the stack, or 0 if it has no tag
    */
   private int getBattleXP(ItemStack itemstack) {
      return itemstack.func_77942_o() ? itemstack.func_77978_p().func_74762_e(XP_KEY) : 0;
   }

/**
 * Returns null when the stack has no owner id; otherwise it looks up a living entity with that id.
 */
public EntityLivingBase getOwner(ItemStack stack) {
    UUID id = ProcedureUtils.getOwnerId(stack);

    return id == null ? null : ProcedureUtils.searchLivingMatchingId(id);
}

/**
 * Records the entity as owner and appends its name in parentheses to the current display name.
 */
protected void setOwner(ItemStack stack, EntityLivingBase entity) {
    ProcedureUtils.setOriginalOwner(entity, stack);
    stack.func_151001_c(stack.func_82833_r() + " (" + entity.func_70005_c_() + ")");
}

/**
 * The first entity to be checked claims an unowned stack. After that, only the owner or a creative
 * player passes.
 */
private boolean isOwner(ItemStack stack, EntityLivingBase entity) {
    if (ProcedureUtils.getOwnerId(stack) == null) {
        setOwner(stack, entity);
    }

    return ProcedureUtils.isOriginalOwner(entity, stack)
            || (entity instanceof EntityPlayer && ((EntityPlayer) entity).func_184812_l_());
}


   /**
    * The level is read before the charge is reset, so deActivate receives the level that was open.
    * Nothing happens at charge 0.
    */
   private void closeActivations(ItemStack itemstack, EntityLivingBase player) {
      final float activationOpened = getActivationOpened(itemstack);

      if (activationOpened > 0.0f) {
         setActivationOpened(itemstack, player, 0.0f);
         ACTIVATION[(int) activationOpened].deActivate(player);
         if (player instanceof EntityPlayer) {
            EntityPlayer entityPlayer = (EntityPlayer) player;
            if (!entityPlayer.func_184812_l_()) {
               // Cooldown of 200 ticks per level: closing level 3 gives 600 ticks. Creative
               // players get neither the cooldown nor the modifier removal.
               entityPlayer.func_184811_cZ().func_185145_a(this, (int) activationOpened * 200);
               player.func_110148_a(SharedMonsterAttributes.field_111267_a).func_188479_b(ACTIVATION_MODIFIER);
            }
         }
      }
   }

   /**
    * Runs for the stack every tick while it is in an inventory, on both sides. Non-living holders
    * and non-owners are skipped before anything else.
    */
   @Override
   public void func_77663_a(ItemStack itemstack, World world, Entity entity, int itemSlot, boolean isSelected) {
      super.func_77663_a(itemstack, world, entity, itemSlot, isSelected);
      if (!(entity instanceof EntityLivingBase))
         return;

      final EntityLivingBase player = (EntityLivingBase) entity;
      
            if(!isOwner(itemstack, player)) {
               return;
         }

      final float activationOpened = getActivationOpened(itemstack);
      // Compares by reference, so only this exact stack in a hand counts as held.
      boolean heldItem = player.func_184614_ca() == itemstack || player.func_184592_cb() == itemstack;
      if (!heldItem) {
         // Any stack that is not in a hand is reset to 0. Because closeActivations does nothing at
         // 0, repeating this every tick is harmless.
         closeActivations(itemstack, player);

         return;
      } else if(activationOpened <= 0 && player instanceof EntityPlayer && world.field_72995_K) {
         PlayerColorMultiplier.setColorMultiplier((EntityPlayer) player, 0);
      }

      // Truncates the charge, so 2.4 applies entry 2. The entry itself runs only on the server.
      if (activationOpened > 0.0f) {
         ACTIVATION[(int) activationOpened].activate(player);
      }

      // Passive XP, 1 base point every 40 ticks, is given only while the charge sits at its cap.
      // At 500 XP the cap is 3.1; after release the charge is floored to 3.0, which is below the
      // cap, so this stops.
      if (activationOpened >= 1.0f && activationOpened >= getMaxOpenableActivation(itemstack)) {
         if (player.field_70173_aa % 40 == 8) {
            if (player instanceof EntityPlayer) {
               addBattleXP(itemstack, (EntityPlayer) player, 1);
            }
         }
      }

      // Releasing sneak while the item is still in use ends the use on the server, so charging
      // requires sneaking the whole time.
      if (!world.field_72995_K && player instanceof EntityPlayer && ((EntityPlayer) player).func_184587_cr()) {
         EntityPlayer entityPlayer = (EntityPlayer) player;
         if (!entityPlayer.func_70093_af()) {
            final ItemStack activeItem = entityPlayer.func_184607_cu();
            if (!activeItem.func_190926_b() && activeItem.func_77973_b() == this) {
               entityPlayer.func_184602_cy();
            }
         }
      }
   }

   /**
    * Bow-style use with a 72000-tick duration keeps the use going until the player lets go.
    */
   @Override
   public EnumAction func_77661_b(ItemStack itemstack) {
      return EnumAction.BOW;
   }

   @Override
   public int func_77626_a(ItemStack itemstack) {
      return 72000;
   }

   /**
    * Called for each tick of use. Without sneaking nothing happens, and the charge does not rise.
    */
   @Override
   public void onUsingTick(ItemStack stack, EntityLivingBase player, int count) {
      if (!player.func_70093_af()) {
         return;
      }

      // Check that player is using this item
      if (player instanceof EntityPlayer) {
         EntityPlayer entityPlayer = (EntityPlayer) player;
         // Ends the use if the player is not actively using this exact stack.
         if (!(entityPlayer.func_184587_cr() && entityPlayer.func_184607_cu() == stack) || entityPlayer.func_184607_cu().func_190926_b()) {
            entityPlayer.func_184602_cy();
            return;
         }
      }

      // At 0.05 per tick a whole level takes 20 ticks, so reaching the 3.1 cap from 0 takes 62
      // ticks.
      float increments = 0.05F;
      float activationOpened = getActivationOpened(stack);
      if (activationOpened >= 1.0f) {
         // The particle count is ten times the whole level: level 3 spawns 30 per tick.
         for (int i = 0; i < (int) activationOpened * 10; i++) {
            Particles.spawnParticle(player.field_70170_p, Particles.Types.SMOKE, player.field_70165_t,
                  player.field_70163_u, player.field_70161_v, 1, 1D, 0.0, 1D,
                  (field_77697_d.nextDouble() - 0.5D) * 2D, 0.5, (field_77697_d.nextDouble() - 0.5D) * 2D,
                  new int[] { 0x10FFFFFF, 30, 0 });
         }

         // The full-volume sound plays while the charge is in [1.0, 1.05), which normally lasts
         // one tick as level 1 is first reached. After that a quieter version plays every 10
         // ticks.
         if (activationOpened < 1.0f + increments) {
            player.field_70170_p.func_184148_a(null, player.field_70165_t, player.field_70163_u, player.field_70161_v, SoundEvents.field_189109_ed,
                  SoundCategory.NEUTRAL, 1.0F, 1.0F);
         } else if (player.field_70173_aa % 10 == 0) {
            player.field_70170_p.func_184148_a(null, player.field_70165_t, player.field_70163_u, player.field_70161_v, SoundEvents.field_189109_ed,
                  SoundCategory.NEUTRAL, 0.1F, 0.9F - (field_77697_d.nextFloat() * 0.3F));
         }

      }

      // The highlight is set only on the client: red from level 3 if no colour is set yet, and a
      // deeper red at level 7.
      if (player instanceof EntityPlayer) { // Client only so player highlights
         if (player.field_70170_p.field_72995_K) {
            int activationL = (int) activationOpened;

            if (activationL >= 3 && PlayerColorMultiplier.getColorMultiplier((EntityPlayer) player) == 0) {
                  PlayerColorMultiplier.setColorMultiplier((EntityPlayer) player, 0xFFFF3A3A); // Red
            }

            if (activationL >= 7 && PlayerColorMultiplier.getColorMultiplier((EntityPlayer) player) != 0xFFF80C0C) {
                  PlayerColorMultiplier.setColorMultiplier((EntityPlayer) player, 0xFFF80C0C);
            }
         }
      }

      // Adds the step last. setActivationOpened clamps the result to the cap, so holding at the
      // cap leaves it unchanged.
      setActivationOpened(stack, player, activationOpened + increments);
   }

   /**
    * On release, on the server, a fractional charge is floored: 3.1 becomes 3.0 and 2.45 becomes
    * 2.0. A remainder of 0.01 or less is left as it is.
    */
   @Override
   public void func_77615_a(ItemStack stack, World world, EntityLivingBase entity, int timeLeft) {
      if (!world.field_72995_K) {
         final float activationOpened = getActivationOpened(stack);
         if (activationOpened > 0.0f) {
            if ((activationOpened % 1f) > 0.01F) { // Reset values down to lowest whole number
               float newActivationLevel = (float) Math.floor(activationOpened);
               setActivationOpened(stack, entity, newActivationLevel);
            }
         }
      }
   }

   /**
    * Sneaking starts the use. Without sneaking the call passes, and non-owners fail.
    */
   @Override
   public ActionResult<ItemStack> func_77659_a(World world, EntityPlayer entity, EnumHand hand) {
      ItemStack stack = entity.func_184586_b(hand);
      
            if(!isOwner(stack, entity)) {
               return new ActionResult(EnumActionResult.FAIL, stack);
            }
      // A non-creative player already at or above the cap gets an action-bar message instead of
      // starting the use.
      if (entity.func_70093_af() && !(getActivationOpened(stack) < getMaxOpenableActivation(stack)) && !entity.func_184812_l_()) {
         if (!world.field_72995_K) entity.func_146105_b(new TextComponentString(TextFormatting.YELLOW + "Breathing is at maximum activation!"), true);
         return new ActionResult(EnumActionResult.PASS, stack);
      }
      
       if (entity.func_70093_af()) {
       entity.func_184598_c(hand);
       return new ActionResult(EnumActionResult.SUCCESS, stack);
  }
      return new ActionResult(EnumActionResult.PASS, stack);
  }
   
    @Override
  public Multimap<String, AttributeModifier> getAttributeModifiers(EntityEquipmentSlot equipmentSlot,
      ItemStack stack) {
       Multimap<String, AttributeModifier> multimap = super.getAttributeModifiers(equipmentSlot, stack);

         // Adds the level's max-health bonus in either hand slot for levels 1 to 7: level 1 adds
         // 10, and levels 3 to 7 add 40.
         if (equipmentSlot == EntityEquipmentSlot.MAINHAND || equipmentSlot == EntityEquipmentSlot.OFFHAND) {
            int activationL = (int) getActivationOpened(stack);
            if (activationL < 1 || activationL > 7) {
               return multimap;
            }
         multimap.put(SharedMonsterAttributes.field_111267_a.func_111108_a(), new AttributeModifier(ACTIVATION_MODIFIER, "sevenheavens.maxhealth", ACTIVATION[activationL].health, Constants.AttributeModifierOperation.ADD));
         }
         return multimap;
      }
   

   /**
    * Forge skips the drop when this returns false, so a player cannot drop this item.
    */
   @Override
   public boolean onDroppedByPlayer(ItemStack item, EntityPlayer player) {
      return false;
   }

   @Override
   @SideOnly(Side.CLIENT)
   public void func_77624_a(ItemStack itemstack, World world, List<String> list, ITooltipFlag flag) {
      super.func_77624_a(itemstack, world, list, flag);
      list.add(TextFormatting.AQUA + "Hold right-click while " + TextFormatting.YELLOW + "SNEAKING" + TextFormatting.AQUA
            + " to gather oxygen");
      list.add(TextFormatting.ITALIC + "Activations must be engaged in order" + TextFormatting.RESET);
      // Unlocked levels are shown in gray and locked ones in dark gray, based on the truncated
      // cap.
      int max = (int) getMaxOpenableActivation(itemstack);
      for (int i = 1; i <= 7; i++) {
         TextFormatting color = i <= max ? TextFormatting.GRAY : TextFormatting.DARK_GRAY;
         list.add(color + ACTIVATION[i].name + " " + TextFormatting.ITALIC + "XP: " + ACTIVATION[i].xpRequired + TextFormatting.RESET);
      }
      list.add(TextFormatting.GREEN + "Battle Experience: " + getBattleXP(itemstack) + TextFormatting.WHITE);
      
   }
}
