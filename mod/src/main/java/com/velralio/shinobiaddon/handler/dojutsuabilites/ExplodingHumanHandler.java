/*
 * Tracks the Exploding Human mark on players through five keys in each player's entity data.
 * tagPlayer writes the mark, start time and caster and syncs it at once. The per-player tick then
 * uses the elapsed ticks to move the animation from "grow" to "idle" and to set the glow, and it
 * sends chat messages and sounds along the way. syncToClients packs the current values into a
 * packet for tracking players and for the player. The end of each server tick hands pending
 * explosions to the technique class, and removeTag or clearTags delete all five keys.
 */
package com.velralio.shinobiaddon.handler.dojutsuabilites;

import com.velralio.shinobiaddon.jutsu.ketsuryugan.ExplodingHumanTechnique;
import com.velralio.shinobiaddon.network.JutsuPacketHandler;
import com.velralio.shinobiaddon.network.packets.PacketExplodingHumanSync;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.init.SoundEvents;
import net.minecraft.util.SoundCategory;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.util.text.TextFormatting;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;
import net.minecraftforge.fml.common.gameevent.TickEvent;

@Mod.EventBusSubscriber
public class ExplodingHumanHandler {
   /**
    * Length of the grow phase in ticks; glow rises from 0 toward 0.5 over this span.
    */
   private static final int GROW_DURATION = 20;
   /**
    * Ticks between idle warnings, counted from the end of the grow phase rather than from tagging.
    */
   private static final int WARNING_INTERVAL = 100;

   @SubscribeEvent
   public static void onServerTick(TickEvent.ServerTickEvent event) {
      // Acting only in the END phase makes pending explosions run once per server tick, not twice.
      if(event.phase != TickEvent.Phase.END) {
         return;
      }
      ExplodingHumanTechnique.processAllPendingExplosions();
   }

   @SubscribeEvent
   public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
      // Only the START phase is used, and only when the world's remote flag is clear, so the
      // entity data is updated once per tick on one side.
      if(event.phase != TickEvent.Phase.START || event.player.field_70170_p.field_72995_K) {
         return;
      }
      EntityPlayer player = event.player;
      if(!player.getEntityData().func_74767_n("exploding_human_tagged")) {
         return;
      }
      long tagTime = player.getEntityData().func_74763_f("exploding_human_tag_time");
      long currentTime = player.field_70170_p.func_82737_E();
      // Example: tagged at world time 1000 and now 1023 gives 23 ticks, which is past
      // GROW_DURATION and so in the idle phase.
      long timeSinceTag = currentTime - tagTime;

      updateAnimationState(player, timeSinceTag);

      // Syncs on elapsed ticks 0, 5, 10 and so on instead of every tick; a tick that is skipped
      // misses its sync.
      if(timeSinceTag % 5 == 0) {
         syncToClients(player);
      }
   }

   private static void updateAnimationState(EntityPlayer player, long timeSinceTag) {
      if(timeSinceTag < GROW_DURATION) {
         player.getEntityData().func_74778_a("exploding_human_animation", "grow");
         // Example: at tick 10 progress is 0.5, so glow is 0.25.
         float progress = (float) timeSinceTag / GROW_DURATION;
         player.getEntityData().func_74776_a("exploding_human_glow", progress * 0.5f);

         // The equality test makes these messages and the sound fire only once, at tick 1.
         if(timeSinceTag == 1) {
            player.func_145747_a(new TextComponentString(
               TextFormatting.DARK_RED + "\u26a0 " + TextFormatting.RED + "You've been marked with Exploding Human Technique!"
            ));
            player.func_145747_a(new TextComponentString(
               TextFormatting.GRAY + "Blood seals are spreading across your body..."
            ));
            player.field_70170_p.func_184148_a(null, player.field_70165_t, player.field_70163_u, player.field_70161_v,
               SoundEvents.field_187514_aD, SoundCategory.PLAYERS, 0.5f, 0.5f);
         }
      } else {
         player.getEntityData().func_74778_a("exploding_human_animation", "idle");
         // Glow swings between 0.5 and 0.7 around 0.6, with a period of about 63 ticks.
         float pulse = 0.6f + (float) Math.sin(timeSinceTag * 0.1) * 0.1f;
         player.getEntityData().func_74776_a("exploding_human_glow", pulse);

         long idleTime = timeSinceTag - GROW_DURATION;
         // Example: tick 120 gives idleTime 100, so a warning fires; the idleTime > 0 test stops a
         // warning at tick 20, the first idle tick.
         if(idleTime % WARNING_INTERVAL == 0 && idleTime > 0) {
            player.func_146105_b(new TextComponentString(
               TextFormatting.RED + "\u26a0 The blood seals pulse ominously..."
            ), true);
            player.field_70170_p.func_184148_a(null, player.field_70165_t, player.field_70163_u, player.field_70161_v,
               SoundEvents.field_187676_dE, SoundCategory.PLAYERS, 0.3f, 0.5f);
         }
      }
   }

   public static void triggerExplodeAnimation(EntityPlayer player) {
      if(player.field_70170_p.field_72995_K) return;

      // Sets full glow and syncs at once rather than waiting for the five-tick sync cycle.
      player.getEntityData().func_74778_a("exploding_human_animation", "explode");
      player.getEntityData().func_74776_a("exploding_human_glow", 1.0f);

      player.func_146105_b(new TextComponentString(
         TextFormatting.DARK_RED + "" + TextFormatting.BOLD + "\u26a0\u26a0\u26a0 EXPLODING!!!"
      ), true);

      syncToClients(player);
   }

   public static void syncToClients(EntityPlayer player) {
      // The cast below needs a server-side EntityPlayerMP, so any other player returns before a
      // packet is built.
      if(player.field_70170_p.field_72995_K || !(player instanceof EntityPlayerMP)) return;

      boolean tagged = player.getEntityData().func_74767_n("exploding_human_tagged");
      String animation = player.getEntityData().func_74779_i("exploding_human_animation");
      float glow = player.getEntityData().func_74760_g("exploding_human_glow");

      PacketExplodingHumanSync packet = new PacketExplodingHumanSync(player, tagged, animation, glow);
      JutsuPacketHandler.INSTANCE.sendToAllTracking(packet, player);
      // Sent to the player as well as to the tracking set.
      JutsuPacketHandler.INSTANCE.sendTo(packet, (EntityPlayerMP) player);
   }

   public static void tagPlayer(EntityPlayer caster, EntityPlayer target) {
      target.getEntityData().func_74757_a("exploding_human_tagged", true);
      target.getEntityData().func_74778_a("exploding_human_animation", "grow");
      target.getEntityData().func_74776_a("exploding_human_glow", 0.0f);
      // Holds the world time at tagging; onPlayerTick subtracts it to get the elapsed ticks.
      target.getEntityData().func_74772_a("exploding_human_tag_time", target.field_70170_p.func_82737_E());
      target.getEntityData().func_74778_a("exploding_human_caster", caster.func_110124_au().toString());

      syncToClients(target);

      caster.func_146105_b(new TextComponentString(
         TextFormatting.DARK_RED + "Marked " + TextFormatting.RED + target.func_70005_c_() +
         TextFormatting.DARK_RED + " with Exploding Human!"
      ), true);

      System.out.println("[ExplodingHuman] " + caster.func_70005_c_() + " tagged " + target.func_70005_c_());
   }

   public static void removeTag(EntityPlayer player) {
      // Clears first, so the next player tick finds no mark and stops the animation.
      clearTags(player);

      if(!player.field_70170_p.field_72995_K && player instanceof EntityPlayerMP) {
         // Sends an unmarked state with an empty animation and zero glow, so clients drop the
         // effect.
         PacketExplodingHumanSync packet = new PacketExplodingHumanSync(player, false, "", 0f);
         JutsuPacketHandler.INSTANCE.sendToAllTracking(packet, player);
         JutsuPacketHandler.INSTANCE.sendTo(packet, (EntityPlayerMP) player);
      }

      player.func_146105_b(new TextComponentString(
         TextFormatting.GREEN + "Exploding Human seals dispelled!"
      ), true);
   }

   /**
    * Only deletes the keys; nothing is sent to clients here.
    */
   public static void clearTags(EntityPlayer player) {
      player.getEntityData().func_82580_o("exploding_human_tagged");
      player.getEntityData().func_82580_o("exploding_human_animation");
      player.getEntityData().func_82580_o("exploding_human_glow");
      player.getEntityData().func_82580_o("exploding_human_tag_time");
      player.getEntityData().func_82580_o("exploding_human_caster");
   }
}
