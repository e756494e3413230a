/*
 * Handles the Outer Path ability on the server. execute checks the player's ninja level and the
 * Ten Tails jinchuriki state, then aims a 5-block ray trace. It then either dismisses an existing
 * Gedo Mazo or Ten Tails or, after the cooldown and chakra checks, summons one of them at the
 * aimed column. The cooldown end is kept as an absolute world tick in the player's entity data and
 * is written only after a successful spawn. The static queries report whether either creature
 * exists in a given world.
 */
package com.velralio.shinobiaddon.jutsu.dojutsuabilities;

import com.velralio.shinobiaddon.config.RinneganAbilityConfig;
import com.velralio.shinobiaddon.items.dojutsu.ItemDynamicByakugan;
import com.velralio.shinobiaddon.items.dojutsu.ItemDynamicSharingan;

import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.item.ItemStack;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.EnumHand;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.SoundCategory;
import net.minecraft.util.SoundEvent;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.RayTraceResult;
import net.minecraft.util.math.Vec3d;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.util.text.TextFormatting;
import net.minecraft.util.text.translation.I18n;
import net.minecraft.world.World;
import net.minecraftforge.fml.common.FMLCommonHandler;
import net.narutomod.Chakra;
import net.narutomod.NarutomodModVariables;
import net.narutomod.PlayerTracker;
import net.narutomod.entity.EntityBijuManager;
import net.narutomod.entity.EntityGedoStatue;
import net.narutomod.entity.EntityTailedBeast;
import net.narutomod.entity.EntityTenTails;
import net.narutomod.procedure.ProcedureUtils;

public class TenseiganOuterPathAbility {
    /**
     * Key in the player's entity data holding the world tick at which the cooldown ends. A missing
     * key reads as 0, so a player who has never summoned is not on cooldown.
     */
    private static final String NBT_COOLDOWN = "tenseigan_outer_path_cd";

    public static void execute(EntityPlayerMP player) {
        // Runs only on the logical server; with no player, no world or a client-side world it does
        // nothing.
        if (player == null || player.field_70170_p == null || player.field_70170_p.field_72995_K) return;
        
        World world = player.field_70170_p;

        double ninjaLevel = PlayerTracker.getNinjaLevel(player);
        // The level check comes first, so a low-level player cannot dismiss a creature either.
        if (ninjaLevel < RinneganAbilityConfig.outerPath_requiredNinjaLevel) {
            player.func_146105_b(new TextComponentString(
                TextFormatting.RED + I18n.func_74838_a("chattext.outerpath.notenoughxp")), false);
            return;
        }

        boolean isJinchuriki = EntityBijuManager.isJinchurikiOf(player, EntityTenTails.EntityCustom.class);
        // While someone else holds the Ten Tails as jinchuriki the ability is refused outright;
        // only that jinchuriki gets past this check.
        if (EntityTenTails.getBijuManager().hasJinchuriki() && !isJinchuriki) {
            player.func_146105_b(new TextComponentString(
                TextFormatting.RED + I18n.func_74838_a("chattext.outerpath.hasjinchuriki")), false);
            return;
        }

        player.func_184609_a(EnumHand.MAIN_HAND);

        Vec3d eyePos = player.func_174824_e(1.0f);
        // The ray runs 5 blocks along the look vector from the eye position, so a block farther
        // away leaves the target at the player's own column.
        Vec3d rayEnd = eyePos.func_178787_e(player.func_70040_Z().func_186678_a(5.0D));
        RayTraceResult rtr = world.func_147447_a(eyePos, rayEnd, false, false, true);

        // The target defaults to the player's position, and a block hit replaces only X and Z, so
        // Y stays at the player's height. The positions are floored, e.g. -3.7 becomes -4.
        int targetX = (int)Math.floor(player.field_70165_t);
        int targetY = (int)Math.floor(player.field_70163_u);
        int targetZ = (int)Math.floor(player.field_70161_v);
        if (rtr != null && rtr.func_178782_a() != null) {
            targetX = rtr.func_178782_a().func_177958_n();
            targetZ = rtr.func_178782_a().func_177952_p();
        }
        
        // Dismissal is checked before the cooldown and chakra, so an existing creature can be
        // removed at any time and at no cost. A Gedo statue takes precedence over a Ten Tails when
        // both exist.
        EntityLivingBase existingGedo = EntityGedoStatue.getThisEntity(world);
        if (existingGedo != null) {
            handleExistingGedo(player, existingGedo);
            return;
        }

        // No owner is compared here, so any Ten Tails in the world is removed.
        EntityTailedBeast.Base entityInWorld = EntityTenTails.getBijuManager().getEntityInWorld(world);
        if (entityInWorld != null) {
            entityInWorld.field_70170_p.func_72900_e(entityInWorld);
            player.func_146105_b(new TextComponentString(
                TextFormatting.GRAY + "Outer Path: Ten Tails dismissed"), true);
            return;
        }

        // Reached only when no creature is out; a Ten Tails jinchuriki gets a notice and nothing
        // is summoned.
        if (isJinchuriki) {
            player.func_146105_b(new TextComponentString(
                TextFormatting.YELLOW + "The Ten Tails resides within you..."), true);
            return;
        }
        
        long now = world.func_82737_E();
        long cdEnd = player.getEntityData().func_74763_f(NBT_COOLDOWN);
        
        if (now < cdEnd) {
            // Remaining ticks are shown as whole seconds at 20 ticks each, truncated: 39 ticks
            // left shows 1s, and 19 shows 0s.
            player.func_146105_b(new TextComponentString(
                TextFormatting.YELLOW + "Outer Path on cooldown: " + (cdEnd - now) / 20 + "s"), true);
            return;
        }
        summonEntity(player, world, targetX, targetY, targetZ);
    }
    
    /**
     * Refuses only when the statue is sitting and is owned by another player. A statue that is not
     * sitting is removed whoever owns it, and the owner can always remove their own. The cast
     * expects the entity found by getThisEntity to be the statue's custom class.
     */
    private static void handleExistingGedo(EntityPlayerMP player, EntityLivingBase existingGedo) {
        EntityGedoStatue.EntityCustom gedo = (EntityGedoStatue.EntityCustom) existingGedo;
        if (gedo.isSitting() && !player.func_110124_au().equals(gedo.getOwnerId())) {
            player.func_146105_b(new TextComponentString(
                TextFormatting.RED + "Gedo Mazo already summoned by someone else."), false);
        } else {
            existingGedo.field_70170_p.func_72900_e(existingGedo);
            player.func_146105_b(new TextComponentString(
                TextFormatting.GRAY + "Outer Path: Gedo Mazo dismissed"), true);
        }
    }
    
    private static void summonEntity(EntityPlayerMP player, World world, int x, int y, int z) {
        Chakra.Pathway cp = Chakra.pathway(player);
        
        // Creative players pay nothing. Others must hold the full cost, and a failed consume also
        // stops the summon before anything is created.
        if (!player.func_184812_l_()) {
            if (cp.getAmount() < RinneganAbilityConfig.outerPath_chakraCost) {
                cp.warningDisplay();
                return;
            }
            if (!cp.consume(RinneganAbilityConfig.outerPath_chakraCost)) {
                cp.warningDisplay();
                return;
            }
        }

        EntityLivingBase summoned;
        String summonName;

        // Selection order: with all nine tailed beasts gathered and the Ten Tails having lived
        // before, the Ten Tails is chosen regardless of sneaking. Otherwise sneaking in creative
        // gives the full Gedo Mazo variant, and anything else gives the normal statue.
        if (EntityGedoStatue.gotAll9Bijus() && EntityTenTails.getBijuManager().getHasLived()) {
            summoned = new EntityTenTails.EntityCustom(player);
            summonName = "Ten Tails";
        } else if (player.func_70093_af() && player.func_184812_l_()) {
            summoned = new EntityGedoStatue.EntityCustom(player, true);
            summonName = "Gedo Mazo (Full)";
        } else {
            summoned = new EntityGedoStatue.EntityCustom(player);
            summonName = "Gedo Mazo";
        }
        
        // Head and body yaw both copy the player's yaw so the creature faces the way the player
        // faces; pitch is set to 0.
        summoned.field_70759_as = summoned.field_70761_aq = player.field_70177_z;
        // The spawn height is the top solid block of the aimed column, searched from the player's
        // height. The sound below still plays at that original height.
        int groundY = ProcedureUtils.getTopSolidBlockY(world, new BlockPos(x, y, z));
        summoned.func_70012_b(x, groundY, z, player.field_70177_z, 0);
        
        // The cooldown, the value 100 under the mod's invulnerable-time key, the sound and the
        // server-wide broadcast all happen only when the world accepts the entity.
        if (world.func_72838_d(summoned)) {
            player.getEntityData().func_74772_a(NBT_COOLDOWN, world.func_82737_E() + RinneganAbilityConfig.outerPath_cooldownTicks);
            player.getEntityData().func_74780_a(NarutomodModVariables.InvulnerableTime, 100);
            
            SoundEvent summonSound = SoundEvent.field_187505_a.func_82594_a(new ResourceLocation("narutomod:kuchiyosenojutsu"));
            // The sound is looked up in the registry by name and skipped if it is not registered.
            // With no player passed it plays for everyone nearby, at volume 2 and pitch 0.9.
            if (summonSound != null)
                world.func_184148_a(null, x, y, z, summonSound, SoundCategory.NEUTRAL, 2, 0.9f);
            
            MinecraftServer server = FMLCommonHandler.instance().getMinecraftServerInstance();
            if (server != null) {
                // The broadcast to every player uses the entity's display name, while the
                // action-bar message uses the local summonName label.
                String message = player.func_145748_c_().func_150260_c() + " has summoned the " + summoned.func_145748_c_().func_150260_c();
                server.func_184103_al().func_148539_a(new TextComponentString(message));
            }
            
            player.func_146105_b(new TextComponentString(TextFormatting.AQUA + "Outer Path: " + 
                TextFormatting.WHITE + summonName + " summoned!"), true);
        } else {
            // On a failed spawn, consume is called with the negated cost, but only for
            // non-creative players, the same players who were charged above. No cooldown is set.
            if (!player.func_184812_l_()) {
                cp.consume(-RinneganAbilityConfig.outerPath_chakraCost);
            }
            player.func_146105_b(new TextComponentString(TextFormatting.RED + "Failed to summon " + summonName), true);
        }
    }
    
    /**
     * True while a Gedo statue exists in the world, found by the same lookup execute uses.
     */
    public static boolean isGedoStatueActive(World world) {
        return EntityGedoStatue.getThisEntity(world) != null;
    }
    
    public static boolean isTenTailsActive(World world) {
        EntityTailedBeast.Base entityInWorld = EntityTenTails.getBijuManager().getEntityInWorld(world);
        return entityInWorld != null;
    }
    
    /**
     * Gate on the worn helmet item, compared by identity. A Byakugan helmet must be in Tenseigan
     * form, active and at least at the Tenseigan stage. A Sharingan helmet must have the Rinnegan
     * unlocked, be in Rinnegan form and be active. Any other item gives false.
     */
    private static boolean canUseOuterPath(EntityPlayer player, ItemStack helmet) {
        if (helmet.func_77973_b() == ItemDynamicByakugan.helmet) {
            return ItemDynamicByakugan.getCurrentForm(helmet) == ItemDynamicByakugan.FORM_TENSEIGAN
                    && ItemDynamicByakugan.isActive(helmet)
                    && ItemDynamicByakugan.getStage(helmet) >= ItemDynamicByakugan.STAGE_TENSEIGAN;
        }
        if (helmet.func_77973_b() == ItemDynamicSharingan.helmet) {
            return ItemDynamicSharingan.isRinneganUnlocked(helmet)
                    && ItemDynamicSharingan.isInRinneganForm(helmet)
                    && ItemDynamicSharingan.isActive(helmet);
        }
        return false;
    }
}
