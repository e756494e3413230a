/*
 * Keeps a steel armor flag in each entity's NBT data and turns it into effects through Forge event
 * callbacks. Players read and write the flag under "SteelArmorActive" here, while other living
 * entities are read through NpcSteelArmorHandler, which uses the same key. While the flag is set,
 * the tick handler runs the shared SteelArmorJutsu for players and refreshes Resistance. The hurt
 * handler halves damage when an EntitySteelImperviousArmor is also found. Logout clears the flag,
 * the effect and the armor entity.
 */
package com.velralio.shinobiaddon.handler.steel;

import com.velralio.shinobiaddon.entity.steel.EntitySteelImperviousArmor;
import com.velralio.shinobiaddon.jutsu.steel.SteelArmorJutsu;

import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.init.MobEffects;
import net.minecraft.init.SoundEvents;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.potion.PotionEffect;
import net.minecraft.util.SoundCategory;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;
import net.minecraftforge.fml.common.gameevent.PlayerEvent;
import net.narutomod.procedure.ProcedureSync;

public class PlayerSteelArmorHandler {

    /**
     * A single static instance serves the tick of every armored player.
     */
    private static final SteelArmorJutsu ARMOR_JUTSU = new SteelArmorJutsu();
    private static final String NBT_STEEL_ARMOR_ACTIVE = "SteelArmorActive";

    /**
     * A missing key reads as false, and any exception while reading is also turned into false, so
     * callers never see an error.
     */
    public static boolean isSteelArmorActive(EntityPlayer player) {
        if (player == null) return false;
        if (player.field_70170_p == null) return false;
        try {
            NBTTagCompound data = player.getEntityData();
            return data.func_74767_n(NBT_STEEL_ARMOR_ACTIVE);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Writes the flag even when it already holds that value; errors are printed, not thrown.
     */
    public static void setSteelArmorActive(EntityPlayer player, boolean active, boolean sync) {
        if (player == null) return;
        if (player.field_70170_p == null) return;
        try {
            NBTTagCompound data = player.getEntityData();
            data.func_74757_a(NBT_STEEL_ARMOR_ACTIVE, active);
            // Sync runs only when asked for and only for a server-side EntityPlayerMP; logout
            // passes false, so the cleared flag is not broadcast.
            if (sync && !player.field_70170_p.field_72995_K && player instanceof EntityPlayerMP) {
                syncToClient((EntityPlayerMP) player, active);
            }
        } catch (Exception e) {
            System.err.println("Error setting steel armor state: " + e.getMessage());
        }
    }

    /**
     * Failures while sending are ignored; the caller's NBT write has already happened by then.
     */
    private static void syncToClient(EntityPlayerMP player, boolean active) {
        try {
            ProcedureSync.EntityNBTTag.sendToTracking(player, NBT_STEEL_ARMOR_ACTIVE, active);
        } catch (Exception e) {}
    }

    /**
     * Rendering follows the flag alone, not whether an armor entity exists.
     */
    public static boolean shouldRenderArmor(EntityPlayer player) {
        return isSteelArmorActive(player);
    }

    @SubscribeEvent
    public void onLivingUpdate(LivingEvent.LivingUpdateEvent event) {
        EntityLivingBase living = event.getEntityLiving();
        // Everything below runs only on the server side.
        if (living.field_70170_p.field_72995_K) return;
        
        if (living instanceof EntityPlayer) {
            EntityPlayer player = (EntityPlayer) living;
            if (isSteelArmorActive(player)) {
                // Run per-tick controls
                ARMOR_JUTSU.onUpdate(player, player.func_184614_ca(), 1.0f);
                // Apply resistance periodically
                if (player.field_70173_aa % 20 == 0) {
                    // A duration of 60 ticks at amplifier 1 (level II), reapplied every 20 ticks,
                    // overlaps itself and so never lapses while the flag stays set; after the flag
                    // clears it can linger up to 60 ticks unless removed, as logout does.
                    player.func_70690_d(new PotionEffect(
                        MobEffects.field_76429_m, 60, 1, false, false));
                }
            }
        } else {
            // NPC: apply resistance periodically if the armor flag is set and the armor entity exists
            if (living.field_70173_aa % 20 == 0 &&
                NpcSteelArmorHandler.isSteelArmorActive(living) &&
                EntitySteelImperviousArmor.getActive(living) != null) {
                // Unlike players, NPCs need the armor entity as well as the flag before they get
                // the same Resistance refresh.
                living.func_70690_d(new PotionEffect(
                    MobEffects.field_76429_m, 60, 1, false, false));
            }
        }
    }

    // Reduce incoming damage when armor box is present
    @SubscribeEvent
    public void onLivingHurt(LivingHurtEvent event) {
        EntityLivingBase living = event.getEntityLiving();
        if (living.field_70170_p.field_72995_K) return;

        // Both branches can only return early; falling through means the flag is set and an armor
        // entity exists, and the damage is then halved, e.g. 8 becomes 4.
        if (living instanceof EntityPlayer) {
            EntityPlayer player = (EntityPlayer) living;
            if (!isSteelArmorActive(player)) return;
            EntitySteelImperviousArmor armor = EntitySteelImperviousArmor.getActive(player);
            if (armor == null) return;
        } else {
            if (!NpcSteelArmorHandler.isSteelArmorActive(living)) return;
            EntitySteelImperviousArmor armor = EntitySteelImperviousArmor.getActive(living);
            if (armor == null) return;
        }

        // 50% general damage reduction
        event.setAmount(event.getAmount() * 0.5f);

        // A 30% roll per hit plays a sound at volume 0.5 with a pitch between 1.5 and 1.7.
        if (living.field_70170_p.field_73012_v.nextFloat() < 0.3f) {
            living.field_70170_p.func_184148_a(
                null,
                living.field_70165_t, living.field_70163_u, living.field_70161_v,
                SoundEvents.field_187689_f,
                SoundCategory.PLAYERS,
                0.5f,
                1.5f + living.field_70170_p.field_73012_v.nextFloat() * 0.2f 
            );
        }
    }

    // Clean up if player logs out while active
    @SubscribeEvent
    public void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        EntityPlayer player = event.player;
        if (player.field_70170_p.field_72995_K) return;

        // Clearing the flag, the Resistance effect and the armor entity leaves none of them behind
        // once the player is gone.
        setSteelArmorActive(player, false, false);
        player.func_184589_d(MobEffects.field_76429_m);

        // Remove the active armor box entity
        EntitySteelImperviousArmor armor = EntitySteelImperviousArmor.getActive(player);
        if (armor != null) armor.func_70106_y();
    }
}
