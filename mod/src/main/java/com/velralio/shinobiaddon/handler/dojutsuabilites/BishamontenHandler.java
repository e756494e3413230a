/*
 * Counts down Bishamonten timers kept in player entity data once per server tick. A caster carries
 * bishamonten_active and a protected player carries bishamonten_protected, each alongside a
 * bishamonten_duration tick count in its own data. When that count reaches 0, the flag, caster
 * reference and duration are removed and the player is told. A target listener stops a player
 * caster from keeping a protected entity as its target.
 */
package com.velralio.shinobiaddon.handler.dojutsuabilites;

import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.util.text.TextFormatting;
import net.minecraftforge.event.entity.living.LivingSetAttackTargetEvent;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;
import net.minecraftforge.fml.common.gameevent.TickEvent;

public class BishamontenHandler {

    @SubscribeEvent
    public void onEntityTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        if (event.player.field_70170_p.field_72995_K) return;

        EntityPlayer player = event.player;
        NBTTagCompound nbt = player.getEntityData();

        // If this player IS the active Bishamonten caster, check duration
        if (nbt.func_74767_n("bishamonten_active")) {
            // A missing duration reads as 0, so an active flag without one is released at once.
            int duration = nbt.func_74762_e("bishamonten_duration");
            if (duration <= 0) {
                releaseBishamonten(player);
            } else {
                nbt.func_74768_a("bishamonten_duration", duration - 1);
                // Every 100 ticks the remaining seconds, duration / 20, are shown; e.g. 300 ticks
                // shows 15s. Release happens on the tick after the count reaches 0.
                if (duration % 100 == 0) {
                    player.func_146105_b(new TextComponentString(
                            TextFormatting.RED + "Bishamonten: " + (duration / 20) + "s remaining"), true);
                }
            }
        }

        // If this player is the protected entity, tick down their protection
        if (nbt.func_74767_n("bishamonten_protected")) {
            int duration = nbt.func_74762_e("bishamonten_duration");
            if (duration <= 0) {
                nbt.func_82580_o("bishamonten_protected");
                nbt.func_82580_o("bishamonten_caster");
                nbt.func_82580_o("bishamonten_duration");
                player.func_146105_b(new TextComponentString(
                        TextFormatting.GRAY + "Bishamonten protection faded."), true);
            } else {
                nbt.func_74768_a("bishamonten_duration", duration - 1);
            }
        }
    }

    // Clears the target of a player caster that targets a protected entity
    @SubscribeEvent
    public void onSetAttackTarget(LivingSetAttackTargetEvent event) {
        EntityLivingBase attacker = event.getEntityLiving();
        EntityLivingBase target = event.getTarget();
        // Runs server-side only, and skips events where the target is being cleared.
        if (target == null || attacker.field_70170_p.field_72995_K) return;

        NBTTagCompound attackerNBT = attacker.getEntityData();

        // The CASTER must not target/attack the protected entity
        if (attackerNBT.func_74767_n("bishamonten_active")) {
            NBTTagCompound targetNBT = target.getEntityData();
            if (targetNBT.func_74767_n("bishamonten_protected")) {
                if (attacker instanceof EntityPlayer) {
                    // Passes null to the attacker's revenge-target setter; only player casters are
                    // handled.
                    event.getEntityLiving().func_70604_c(null);
                }

            }
        }
    }

    /**
     * Clears only the caster's keys; bishamonten_protected on the other entity is untouched and
     * runs out on its own timer.
     */
    private void releaseBishamonten(EntityPlayer player) {
        NBTTagCompound nbt = player.getEntityData();
        nbt.func_82580_o("bishamonten_active");
        nbt.func_82580_o("bishamonten_caster");
        nbt.func_82580_o("bishamonten_duration");
        player.func_146105_b(new TextComponentString(
                TextFormatting.GREEN + "You've broken free from Bishamonten!"), true);
    }
}
