package com.velralio.shinobiaddon.jutsu.taijutsu;

import com.velralio.shinobiaddon.stats.NinjaStatTracker;

import java.util.Map;

import net.minecraft.entity.Entity;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.util.EnumParticleTypes;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.util.text.TextFormatting;
import net.minecraft.world.WorldServer;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.common.eventhandler.EventPriority;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;

// ═════════════════════════════════════════════════════════════════════════════
//  MUON NO KEN
//  Passive Taijutsu bonus: while Silent Step is active, outgoing attacks deal
//  extra damage scaling with Taijutsu rank. The bonus is applied through
//  Forge's LivingHurtEvent; executeProcedure only shows a status message.
// ═════════════════════════════════════════════════════════════════════════════
@Mod.EventBusSubscriber(modid = "dynamicdojutsu")
public class MuonNoKenPassive {

    // Multiplier table: index = min(taijutsuRank, table.length - 1)
    private static final float[] CRIT_MULTIPLIER = {
        1.20f,  // 20% bonus
        1.30f,  // 30% bonus
        1.45f,  // 45% bonus
        1.60f,  // 60% bonus
        1.80f,  // 80% bonus
        2.00f   // 100% bonus
    };

    // ── Status hook: reports the current passive state ────────────────────────

    public static void executeProcedure(Map<String, Object> dependencies) {
        if (!(dependencies.get("entity") instanceof EntityPlayer)) return;
        EntityPlayer player = (EntityPlayer) dependencies.get("entity");
        // The rest runs only where the world's field_72995_K flag is false, so the message is sent
        // from that side only.
        if (player.field_70170_p.field_72995_K) return;

        boolean stanceActive = SilentStepAbility.isActive(player);
        boolean nodeUnlocked = NinjaStatTracker.isNodeUnlocked(player, "muon_no_ken");

        // The node must be unlocked before any rank-based text is shown; Silent Step being on is
        // not enough.
        if (!nodeUnlocked) {
            player.func_146105_b(
                new TextComponentString(
                    TextFormatting.GRAY + "Muon no Ken — not yet unlocked."), true);
            return;
        }

        int rank = NinjaStatTracker.getTaijutsuRank(player);
        // Ranks past the end of the table reuse its last entry: rank 2 gives 1.45, and rank 9
        // gives 2.00.
        float mult = CRIT_MULTIPLIER[Math.min(rank, CRIT_MULTIPLIER.length - 1)];
        // The value is rounded because float math can land just under the target: (1.45f - 1) *
        // 100 is about 44.99, shown as 45.
        int pct = Math.round((mult - 1.0f) * 100);

        if (stanceActive) {
            player.func_146105_b(
                new TextComponentString(
                    TextFormatting.DARK_AQUA + "Muon no Ken — +" + pct
                        + "% damage active (Silent Step stance ready)"), true);
        } else {
            player.func_146105_b(
                new TextComponentString(
                    TextFormatting.GRAY
                        + "Muon no Ken — passive. Toggle Silent Step to empower attacks."), true);
        }
    }

    // ── Core Passive: LivingHurtEvent ─────────────────────────────────────────

    /**
     * Fires before damage is applied to any living entity.
     * If the attacker is a player in Silent Step stance, the damage of their
     * outgoing hit is multiplied by a rank-scaled factor.
     *
     * Priority HIGH so the multiplier applies before lower-priority handlers.
     */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onLivingHurt(LivingHurtEvent event) {
        // Only hits whose func_76346_g is a player are boosted; all other damage leaves here.
        Entity attacker = event.getSource().func_76346_g();
        if (!(attacker instanceof EntityPlayer)) return;

        EntityPlayer player = (EntityPlayer) attacker;
        if (player.field_70170_p.field_72995_K) return;

        // Guard 1: Muon no Ken only activates while Silent Step is toggled on
        if (!SilentStepAbility.isActive(player)) return;

        // Guard 2: Node must be unlocked via the skill tree
        if (!NinjaStatTracker.isNodeUnlocked(player, "muon_no_ken")) return;

        // Guard 3: no bonus on self-damage
        if (event.getEntityLiving() == player) return;

        // This uses the same clamping as the status message, so the shown percentage matches the
        // applied factor.
        int  rank   = NinjaStatTracker.getTaijutsuRank(player);
        float multiplier = CRIT_MULTIPLIER[Math.min(rank, CRIT_MULTIPLIER.length - 1)];

        float originalDmg = event.getAmount();
        // Lower-priority handlers see the scaled amount; at rank 0 a 10-damage hit becomes 12.
        event.setAmount(originalDmg * multiplier);

        // Visual crit-like particle on hit
        if (event.getEntityLiving().field_70170_p instanceof WorldServer) {
            // Particles spawn in the victim's world, one block above its feet.
            WorldServer ws = (WorldServer) event.getEntityLiving().field_70170_p;
            ws.func_175739_a(
                EnumParticleTypes.CRIT_MAGIC,
                event.getEntityLiving().field_70165_t,
                event.getEntityLiving().field_70163_u + 1.0D,
                event.getEntityLiving().field_70161_v,
                5, 0.2D, 0.2D, 0.2D, 0.03D);
        }
    }
}
