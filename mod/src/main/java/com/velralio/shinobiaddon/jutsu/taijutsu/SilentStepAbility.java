/*
 * Arms a one-shot counter and fires it later: activation sets a boolean flag in the player's
 * entity data, and activating again clears it. On the server, when an armed player is attacked by
 * another entity, the player is moved 1.5 blocks behind that attacker, smoke and a sound play, the
 * flag is cleared and a 300-tick cooldown starts. The flag lives on the entity, while cooldown end
 * times are kept in a static map keyed by player UUID. The cooldown starts only when the counter
 * fires, so cancelling or arming never starts it.
 */
package com.velralio.shinobiaddon.jutsu.taijutsu;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.init.SoundEvents;
import net.minecraft.util.EnumParticleTypes;
import net.minecraft.util.SoundCategory;
import net.minecraft.util.math.Vec3d;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.util.text.TextFormatting;
import net.minecraft.world.WorldServer;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;

// Silent Step — once activated, the next hit from any attacker teleports the player
// behind that attacker. 15-second cooldown.
@Mod.EventBusSubscriber(modid = "dynamicdojutsu")
public class SilentStepAbility {

    public static final String NBT_ACTIVE = "silent_step_active";

    private static final int COOLDOWN_TICKS = 300; // 15 seconds
    private static final double BEHIND_OFFSET = 1.5; // blocks behind attacker

    // Manual cooldown tracking
    private static final Map<UUID, Long> cooldowns = new HashMap<>();

    // ── Activation ───────────────────────────────────────────────────────────

    public static void executeProcedure(Map<String, Object> dependencies) {
        if (!(dependencies.get("entity") instanceof EntityPlayer)) return;
        EntityPlayer player = (EntityPlayer) dependencies.get("entity");
        if (player.field_70170_p.field_72995_K) return;
        
        // Read once and used only for the cooldown check below.
        long now = player.field_70170_p.func_82737_E();
        
        // Toggle off if already active
        if (isActive(player)) {
            // Cancelling writes nothing to the cooldown map, so the player may re-arm at once.
            deactivate(player);
            player.func_146105_b(new TextComponentString(TextFormatting.GRAY + "Silent Step cancelled."), true);
            return;
        }
        
        // Check cooldown
        Long cd = cooldowns.get(player.func_110124_au());
        // A null entry means the counter has never fired for this player. For example, end 1300
        // and now 1000 gives 300/20 = 15s; integer division shows 19 remaining ticks as 0s.
        if (cd != null && now < cd) {
            long remaining = (cd - now) / 20L;
            player.func_146105_b(new TextComponentString(
                TextFormatting.YELLOW + "Silent Step on cooldown: " + remaining + "s"), true);
            return;
        }
        
        // Activate
        player.getEntityData().func_74757_a(NBT_ACTIVE, true);
        player.func_146105_b(new TextComponentString(
            TextFormatting.DARK_AQUA + "Silent Step — ready. Next hit will counter."), true);
    }

    // ── Counter fires on LivingAttackEvent ───────────────────────────────────

    @SubscribeEvent
    public static void onLivingAttack(net.minecraftforge.event.entity.living.LivingAttackEvent event) {
        if (!(event.getEntityLiving() instanceof EntityPlayer)) return;
        EntityPlayer player = (EntityPlayer) event.getEntityLiving();
        if (player.field_70170_p.field_72995_K) return;

        // Only when Silent Step is active
        if (!isActive(player)) return;

        // This is the entity responsible for the damage, such as the shooter of an arrow.
        // Sourceless damage such as a fall gives null, and then the flag stays armed.
        net.minecraft.entity.Entity source = event.getSource().func_76346_g();
        if (source == null) return;
        if (source == player) return;

        // Vanish — smoke at player's position before moving
        if (player.field_70170_p instanceof WorldServer) {
            WorldServer ws = (WorldServer) player.field_70170_p;
            ws.func_175739_a(EnumParticleTypes.SMOKE_NORMAL,
                    player.field_70165_t, player.field_70163_u + 1.0, player.field_70161_v, 8, 0.2, 0.4, 0.2, 0.02);
        }

        // Reposition behind the attacker
        Vec3d attackerLook = source.func_70040_Z();
        // Goes backwards along the attacker's look vector. For an attacker at x=10 looking due +X,
        // destX is 8.5. The look's vertical part is ignored, so a steep downward look puts the
        // player almost on the attacker.
        double destX = source.field_70165_t - attackerLook.field_72450_a * BEHIND_OFFSET;
        // The player lands at the attacker's feet height, not their own.
        double destY = source.field_70163_u;
        double destZ = source.field_70161_v - attackerLook.field_72449_c * BEHIND_OFFSET;
        player.func_70634_a(destX, destY, destZ);

        // Puff at destination
        if (player.field_70170_p instanceof WorldServer) {
            WorldServer ws = (WorldServer) player.field_70170_p;
            ws.func_175739_a(EnumParticleTypes.SMOKE_NORMAL,
                    destX, destY + 1.0, destZ, 8, 0.2, 0.4, 0.2, 0.02);
        }

        player.field_70170_p.func_184148_a(null, destX, destY, destZ,
                SoundEvents.field_187534_aX, SoundCategory.PLAYERS, 0.4f, 1.8f);
        player.func_146105_b(new TextComponentString(
                TextFormatting.DARK_AQUA + "Silent Step!"), true);

        // Consume the active state and start cooldown
        deactivate(player);
        // The end time is the world time when the counter fires plus 300 ticks, and the check at
        // activation compares against it.
        cooldowns.put(player.func_110124_au(), player.field_70170_p.func_82737_E() + COOLDOWN_TICKS);
    }

    // ── Helpers ─────────────────────────────────────────────────────────────

    public static boolean isActive(EntityPlayer player) {
        // A missing key reads as false, so a player who never activated is not armed.
        return player.getEntityData().func_74767_n(NBT_ACTIVE);
    }

    private static void deactivate(EntityPlayer player) {
        player.getEntityData().func_74757_a(NBT_ACTIVE, false);
    }
}
