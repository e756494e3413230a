/*
 * Raises the damage a player deals while SilentStepAbility reports the player active and the
 * muon_no_ken node is unlocked. The size of the boost comes from CRIT_MULTIPLIER, chosen by
 * Taijutsu rank. executeProcedure changes nothing and only reports the current state as a status
 * message. The damage change itself happens in onLivingHurt, which Forge calls through the event
 * bus subscription. Both methods look up the rank and the multiplier the same way.
 */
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

/**
 * Muon no Ken — damage-empowerment passive.
 *
 * While Silent Step is active, damage the player deals to other entities
 * is multiplied based on Taijutsu rank.
 */
@Mod.EventBusSubscriber(modid = "shinobiaddon")
public class MuonNoKenPassive {

    /**
     * Indexed by Taijutsu rank: rank 0 gets 1.2, rank 2 gets 1.45, and rank 5 or above is capped
     * to the last entry, 2.0.
     */
    private static final float[] CRIT_MULTIPLIER = { 1.2f, 1.3f, 1.45f, 1.6f, 1.8f, 2.0f };

    public static void executeProcedure(Map<String, Object> dependencies) {
        if (!(dependencies.get("entity") instanceof EntityPlayer))
            return;
        EntityPlayer player = (EntityPlayer) dependencies.get("entity");
        if (player.field_70170_p.field_72995_K)
            return;

        boolean stanceActive = SilentStepAbility.isActive(player);
        boolean nodeUnlocked = NinjaStatTracker.isNodeUnlocked(player, "muon_no_ken");

        // The unlock check comes before the stance check, so a locked node reports "not yet
        // unlocked" even while Silent Step is active.
        if (!nodeUnlocked) {
            player.func_146105_b(
                    new TextComponentString(TextFormatting.GRAY + "Muon no Ken — not yet unlocked."), true);
            return;
        }

        int rank = NinjaStatTracker.getTaijutsuRank(player);
        float mult = CRIT_MULTIPLIER[Math.min(rank, CRIT_MULTIPLIER.length - 1)];
        // pct shows the bonus as a whole percentage, so 1.45 gives 45. The rounding absorbs float
        // error in mult - 1.
        int pct = Math.round((mult - 1f) * 100f);

        if (stanceActive) {
            player.func_146105_b(
                    new TextComponentString(TextFormatting.DARK_AQUA
                            + "Muon no Ken — +" + pct + "% damage active (Silent Step stance ready)"),
                    true);
        } else {
            player.func_146105_b(
                    new TextComponentString(TextFormatting.GRAY
                            + "Muon no Ken — passive. Toggle Silent Step to empower attacks."),
                    true);
        }
    }

    /**
     * HIGH priority runs this before normal-priority handlers of the same event, so those handlers
     * see the multiplied amount.
     */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onLivingHurt(LivingHurtEvent event) {
        Entity attacker = event.getSource().func_76346_g();
        if (!(attacker instanceof EntityPlayer))
            return;

        EntityPlayer player = (EntityPlayer) attacker;
        if (player.field_70170_p.field_72995_K)
            return;
        if (!SilentStepAbility.isActive(player))
            return;
        if (!NinjaStatTracker.isNodeUnlocked(player, "muon_no_ken"))
            return;
        // Damage a player deals to themself is left unchanged.
        if (event.getEntityLiving() == player)
            return;

        int rank = NinjaStatTracker.getTaijutsuRank(player);
        float multiplier = CRIT_MULTIPLIER[Math.min(rank, CRIT_MULTIPLIER.length - 1)];
        // For example, 8 damage at rank 3 becomes 8 * 1.6 = 12.8.
        event.setAmount(event.getAmount() * multiplier);

        if (event.getEntityLiving().field_70170_p instanceof WorldServer) {
            WorldServer ws = (WorldServer) event.getEntityLiving().field_70170_p;
            ws.func_175739_a(EnumParticleTypes.CRIT_MAGIC,
                    event.getEntityLiving().field_70165_t,
                    event.getEntityLiving().field_70163_u + 1.0,
                    event.getEntityLiving().field_70161_v,
                    5, 0.2, 0.2, 0.2, 0.03);
        }
    }
}
