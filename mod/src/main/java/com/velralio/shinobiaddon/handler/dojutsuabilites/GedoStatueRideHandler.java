package com.velralio.shinobiaddon.handler.dojutsuabilites;

import com.velralio.shinobiaddon.items.dojutsu.ItemDynamicByakugan;
import com.velralio.shinobiaddon.items.dojutsu.ItemDynamicSharingan;
import com.velralio.shinobiaddon.util.DojutsuSlotHelper;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.ItemStack;
import net.minecraftforge.event.entity.EntityMountEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.fml.common.eventhandler.EventPriority;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;
import net.minecraftforge.fml.common.gameevent.TickEvent;
import net.narutomod.Chakra;
import net.narutomod.entity.EntityGedoStatue;

/**
 * Allows Rinnegan or Tenseigan users to ride Gedo Statues.
 * 
 * Riding consumes chakra while the statue is not sitting.
 */
public class GedoStatueRideHandler {

    // NBT key for tracking if player is riding (used for chakra deduction)
    private static final String CUSTOM_GEDO_RIDER = "shinobiaddon_gedo_rider";

    /**
     * Intercept mounting attempt on Gedo Statue.
     * Only allow mounting if:
     * - The entity is a Gedo Statue
     * - The player has an active Rinnegan or Tenseigan form
     * - The statue is at least 40 ticks old
     */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public void onEntityInteract(PlayerInteractEvent.EntityInteract event) {
        // This runs only on the server; client-side interaction is left to default handling.
        if (event.getWorld().field_72995_K) return;
        
        // Check if the entity is a Gedo Statue
        if (!(event.getTarget() instanceof EntityGedoStatue.EntityCustom)) return;
        
        EntityPlayer player = event.getEntityPlayer();
        // Statues younger than 40 ticks fall through to default handling, and no rider flag is
        // set.
        EntityGedoStatue.EntityCustom gedo = (EntityGedoStatue.EntityCustom) event.getTarget();
        
        // Check if statue has finished aging
        if (gedo.getAge() < 40) return;
        
        // Check if player has Rinnegan or Tenseigan
        if (hasValidRinneganForm(player) || hasValidTenseiganForm(player)) {
            // Mark player as gedo rider
            player.getEntityData().func_74757_a(CUSTOM_GEDO_RIDER, true);
            
            // Try to mount
            if (player.func_184220_m(gedo)) {
                // The event is cancelled only when mounting succeeds. On failure the flag stays
                // set until the tick handler sees the player is not on a statue and clears it.
                event.setCanceled(true);
            }
        }
    }

    /**
     * Tick handler to consume chakra while mounted and handle dismount.
     * If chakra runs out, forcibly dismount the player.
     */
    @SubscribeEvent
    public void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // This runs once per tick, in the END phase, on the server only.
        if (event.phase != TickEvent.Phase.END) return;
        if (event.player.field_70170_p.field_72995_K) return;
        
        EntityPlayer player = event.player;
        
        // Check if player is riding a Gedo Statue
        if (!(player.func_184187_bx() instanceof EntityGedoStatue.EntityCustom)) {
            // Clear rider flag if not on a Gedo Statue
            if (player.getEntityData().func_74767_n(CUSTOM_GEDO_RIDER)) {
                player.getEntityData().func_82580_o(CUSTOM_GEDO_RIDER);
            }
            return;
        }
        
        // Players riding a statue without the flag are neither drained nor dismounted here.
        EntityGedoStatue.EntityCustom gedo = (EntityGedoStatue.EntityCustom) player.func_184187_bx();
        
        // Check if player is flagged as Gedo rider
        if (!player.getEntityData().func_74767_n(CUSTOM_GEDO_RIDER)) return;
        
        // Verify player still has the required form
        if (!hasValidRinneganForm(player) && !hasValidTenseiganForm(player)) {
            // Forcibly dismount if form is lost
            player.getEntityData().func_82580_o(CUSTOM_GEDO_RIDER);
            // The flag is cleared before dismounting, so onDismount lets this dismount through.
            player.func_184210_p();
            return;
        }
        
        // Consume chakra while riding — only while the statue is NOT in Sit state.
        // The sit-form is passive (no chakra drain).
        // Drain on a 20-tick (1 second) schedule.
        if (!gedo.isSitting() && player.field_70173_aa % 20 == 8) {
            // A drain happens once per second, on ticks where the counter modulo 20 is 8.
            double chakraCost = 100.0; // Cost per second while riding in active mode
            Chakra.Pathway pathway = Chakra.pathway(player);

            if (!pathway.consume(chakraCost)) {
                // Chakra depleted — forcibly dismount
                player.getEntityData().func_82580_o(CUSTOM_GEDO_RIDER);
                // The flag must be cleared first. The form is still valid here, so onDismount
                // would otherwise cancel a non-sneaking rider's dismount and leave them riding
                // with no chakra.
                player.func_184210_p();
                pathway.warningDisplay();
            }
        }
    }

    /**
     * Prevent dismounting while the rider keeps the required form,
     * unless the player is sneaking.
     */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public void onDismount(EntityMountEvent event) {
        // Only handle dismounting (not mounting)
        if (event.isMounting()) return;
        // Only server-side dismounts are checked; client-side ones are not blocked here.
        if (event.getWorldObj().field_72995_K) return;
        
        // Get the entity being mounted
        if (!(event.getEntityBeingMounted() instanceof EntityGedoStatue.EntityCustom)) return;
        
        // Get the riding player
        if (!(event.getEntityMounting() instanceof EntityPlayer)) return;
        
        // Flagged riders are held in place; they can leave only by sneaking or by losing the form.
        EntityPlayer player = (EntityPlayer) event.getEntityMounting();
        
        // If player is flagged as Gedo rider, prevent dismounting
        if (player.getEntityData().func_74767_n(CUSTOM_GEDO_RIDER)) {
            // Allow only if player has lost the required form or is sneaking
            if (!hasValidRinneganForm(player) && !hasValidTenseiganForm(player)) {
                // Player lost form, allow dismount
                return;
            }
            
            // Check if player is sneaking (plans to dismount)
            if (!player.func_70093_af()) {
                // Prevent automatic dismount while not sneaking
                event.setCanceled(true);
            }
        }
    }

    /**
     * Helper to check if player has an active Rinnegan (form IDs 4 or 5).
     */
    private boolean hasValidRinneganForm(EntityPlayer player) {
        ItemStack helmet = DojutsuSlotHelper.getActiveDojutsuHelmet(player);
        if (helmet.func_190926_b() || helmet.func_77973_b() != ItemDynamicSharingan.helmet) return false;
        
        if (!ItemDynamicSharingan.isActive(helmet)) return false;
        
        // This reads the effective form, while the Tenseigan check reads the current form. The eye
        // must also be active.
        int form = ItemDynamicSharingan.getEffectiveForm(helmet);
        // Rinnegan forms: 4 and 5
        return form == ItemDynamicSharingan.FORM_RINNEGAN || form == ItemDynamicSharingan.FORM_RINNE_TOMOE;
    }

    /**
     * Helper to check if player has an active Tenseigan form (form ID 2 = TENSEIGAN).
     */
    private boolean hasValidTenseiganForm(EntityPlayer player) {
        ItemStack helmet = DojutsuSlotHelper.getActiveDojutsuHelmet(player);
        // This requires the Byakugan item itself, active, with current form 2.
        if (helmet.func_190926_b() || helmet.func_77973_b() != ItemDynamicByakugan.helmet) return false;

        if (!ItemDynamicByakugan.isActive(helmet)) return false;

        // TENSEIGAN = 2
        return ItemDynamicByakugan.getCurrentForm(helmet) == ItemDynamicByakugan.FORM_TENSEIGAN;
    }
}
