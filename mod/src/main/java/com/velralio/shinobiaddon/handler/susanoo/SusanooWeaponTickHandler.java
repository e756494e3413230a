/*
 * At the start of each server-side player tick, checks both hands for the Kagutsuchi sword. If the
 * config requires Amaterasu and the active dojutsu helmet lacks it, the handler applies the
 * Amaterasu flame effect, sends a rate-limited warning and spawns smoke. If the helmet has the
 * ability, it strips low-amplifier flame effects instead. The only shared state is
 * burnWarningCooldowns, which is filled when a warning is sent and counted down on every tick
 * afterwards. Weak keys let a player's entry go once nothing else references that player.
 */
package com.velralio.shinobiaddon.handler.susanoo;

import com.velralio.shinobiaddon.config.DojutsuSettingsConfig;
import com.velralio.shinobiaddon.items.dojutsu.ItemDynamicSharingan;
import com.velralio.shinobiaddon.util.DojutsuSlotHelper;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.ItemStack;
import net.minecraft.potion.PotionEffect;
import net.minecraft.util.EnumHand;
import net.minecraft.util.EnumParticleTypes;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.util.text.TextFormatting;
import net.minecraft.world.WorldServer;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;
import net.minecraftforge.fml.common.gameevent.TickEvent;
import net.narutomod.item.ItemKagutsuchiSwordRanged;
import net.narutomod.potion.PotionAmaterasuFlame;

/**
 * Handles Susanoo weapon logic
 */
@Mod.EventBusSubscriber
public class SusanooWeaponTickHandler {

    // Prevent spam warnings
    private static final Map<EntityPlayer, Integer> burnWarningCooldowns = new WeakHashMap<>();

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Only the START phase counts, so each player is handled once per tick, and the isRemote
        // flag keeps it to the server.
        if (event.phase != TickEvent.Phase.START) return;
        if (event.player.field_70170_p.field_72995_K) return; // Server side only
        
        EntityPlayer player = event.player;
        
        // Check if player is holding Kagutsuchi Sword
        ItemStack mainHand = player.func_184586_b(EnumHand.MAIN_HAND);
        ItemStack offHand = player.func_184586_b(EnumHand.OFF_HAND);
        
        // A sword in either hand triggers the same handling.
        boolean holdingKagutsuchi = isKagutsuchiSword(mainHand) || isKagutsuchiSword(offHand);
        
        if (holdingKagutsuchi) {
            handleKagutsuchiHolding(player);
        }
        
        // Update cooldowns
        Integer cooldown = burnWarningCooldowns.get(player);
        // The countdown runs every tick even when no sword is held, so a warning window keeps
        // expiring after the sword is put away.
        if (cooldown != null) {
            // Kept per player: a warning to one player holds back only that player's warnings.
            if (cooldown <= 1) burnWarningCooldowns.remove(player);
            else burnWarningCooldowns.put(player, cooldown - 1);
        }
    }
    
    private static boolean isKagutsuchiSword(ItemStack stack) {
        if (stack.func_190926_b()) return false;
        
        // Check if it's the Kagutsuchi Sword
        return stack.func_77973_b() == ItemKagutsuchiSwordRanged.block;
    }
    
    /**
     * Called only while the sword is held, and it both burns and heals. With the config flag off,
     * neither the burn nor the removal in the else branch happens.
     */
    private static void handleKagutsuchiHolding(EntityPlayer player) {
        // Check if burn effect is disabled
        if (!DojutsuSettingsConfig.kagutsuchiSword_requireAmaterasu) {
            return;
        }
        
        // Check if player has Amaterasu
        ItemStack helmetStack = DojutsuSlotHelper.getActiveDojutsuHelmet(player);
        boolean hasAmaterasu = ItemDynamicSharingan.hasAmaterasuAbility(helmetStack);
        
        if (!hasAmaterasu) {
            // The 100-tick effect is reapplied every 20 ticks at amplifier 0, so it stays active
            // without gaps while the sword is held.
            if (player.field_70173_aa % 20 == 0) {
                player.func_70690_d(new PotionEffect(PotionAmaterasuFlame.potion, 100, 0));
                
                // Show warning message (with cooldown to prevent spam)
                if (!burnWarningCooldowns.containsKey(player)) {
                    player.func_146105_b(
                        new TextComponentString(TextFormatting.DARK_RED + "⚠ The black flames burn you! " + 
                                               TextFormatting.RED + "You lack the Amaterasu Mangekyo!"), 
                        true
                    );
                    // Traced with the countdown above: set to 100 at tick T, it drops to 99 in the
                    // same tick and is removed at T+99. At T+100, a multiple of 20, the warning
                    // shows again, once per 100 ticks.
                    burnWarningCooldowns.put(player, 100); // Show warning every 100 ticks
                }
            }
            
            // Spawn smoke effects occasionally
            if (player.field_70170_p instanceof WorldServer && player.field_70173_aa % 5 == 0) {
                WorldServer serverWorld = (WorldServer) player.field_70170_p;
                for (int i = 0; i < 3; i++) {
                    // X and Z fall within half the player's width either side of centre, for
                    // example ±0.3 for a 0.6 width, and Y falls between the feet and the top of
                    // the box.
                    double offsetX = (player.func_70681_au().nextDouble() - 0.5) * player.field_70130_N;
                    double offsetY = player.func_70681_au().nextDouble() * player.field_70131_O;
                    double offsetZ = (player.func_70681_au().nextDouble() - 0.5) * player.field_70130_N;
                    
                    // Each call spawns one particle with a small upward spread of 0.1 and speed
                    // 0.05, and the loop runs it three times.
                    serverWorld.func_175739_a(
                        EnumParticleTypes.SMOKE_LARGE,
                        player.field_70165_t + offsetX,
                        player.field_70163_u + offsetY,
                        player.field_70161_v + offsetZ,
                        1, 0, 0.1, 0, 0.05
                    );
                }
            }
        } else {
            // Player has Amaterasu - remove a low-amplifier burn effect
            if (player.func_70644_a(PotionAmaterasuFlame.potion)) {
                PotionEffect effect = player.func_70660_b(PotionAmaterasuFlame.potion);
                // Only amplifier 0 or 1 is removed, which covers the amplifier-0 burn applied
                // above while stronger flame effects stay.
                if (effect != null && effect.func_76458_c() <= 1) {
                    player.func_184589_d(PotionAmaterasuFlame.potion);
                }
            }
        }
    }
}
