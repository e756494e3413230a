/*
 * Defines a jutsu item holding three typhoon techniques under the SUITON type and adds thunderhead
 * and weather behaviour on top of the base item. getPower scales the base result by a configured
 * multiplier when ThunderheadManager reports an active thunderhead for the entity's UUID, but only
 * while the world flag field_72995_K is false. func_77663_a first runs the base update, then uses
 * a static UUID set shared by all instances so that each player gets at most one weather message.
 * func_77659_a requires the Futon and Suiton items unless the player passes the first check, and
 * the tooltip states that requirement.
 */
package com.velralio.shinobiaddon.items.KGs;

import com.velralio.shinobiaddon.config.TyphoonReleaseConfig;
import com.velralio.shinobiaddon.creativetab.ShinobiAddonTab;
import com.velralio.shinobiaddon.handler.typhoon.ThunderheadManager;
import com.velralio.shinobiaddon.jutsu.typhoon.ExtremeWindsJutsu;
import com.velralio.shinobiaddon.jutsu.typhoon.StrongWindsJutsu;
import com.velralio.shinobiaddon.jutsu.typhoon.ThunderheadFormationJutsu;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.client.util.ITooltipFlag;
import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.ItemStack;
import net.minecraft.util.ActionResult;
import net.minecraft.util.EnumActionResult;
import net.minecraft.util.EnumHand;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.util.text.TextFormatting;
import net.minecraft.world.World;
import net.minecraftforge.fml.relauncher.Side;
import net.minecraftforge.fml.relauncher.SideOnly;
import net.narutomod.item.ItemFuton;
import net.narutomod.item.ItemJutsu;
import net.narutomod.item.ItemSuiton;
import net.narutomod.procedure.ProcedureUtils;

/**
 * notifiedPlayers is static, so one set serves every instance and every world. Nothing in this
 * class removes entries, so once a UUID is added it suppresses further messages for as long as the
 * class stays loaded.
 */
public class ItemTyphoonRelease extends ItemJutsu.Base {
        // Track notified players
        private static final Set<UUID> notifiedPlayers = new HashSet<>();

        // Typhoon Release Jutsu
        public static final net.narutomod.item.ItemJutsu.JutsuEnum STRONG_WINDS = new net.narutomod.item.ItemJutsu.JutsuEnum(
                        0, "strong_consecutive_winds", 'A', 950.0,
                        new StrongWindsJutsu());
        /**
         * The three enums use indexes 0 to 2, which are the cooldown slots the constructor
         * assigns.
         */
        public static final net.narutomod.item.ItemJutsu.JutsuEnum EXTREME_WINDS = new net.narutomod.item.ItemJutsu.JutsuEnum(
                        1, "extreme_consecutive_winds", 'S', 2000.0,
                        new ExtremeWindsJutsu());
        public static final net.narutomod.item.ItemJutsu.JutsuEnum THUNDERHEAD_FORMATION = new net.narutomod.item.ItemJutsu.JutsuEnum(
                        2,
                        "thunderhead_formation", 'S', 1200.0,
                        new ThunderheadFormationJutsu());

        public ItemTyphoonRelease() {
                super(ItemJutsu.JutsuEnum.Type.SUITON,
                                new ItemJutsu.JutsuEnum[] { STRONG_WINDS, EXTREME_WINDS,
                                                THUNDERHEAD_FORMATION });
                // Registered as dynamicdojutsu:typhoon_release, with the same string used as the
                // translation key.
                this.setRegistryName("dynamicdojutsu", "typhoon_release");
                this.func_77655_b("typhoon_release");
                this.func_77637_a(ShinobiAddonTab.SHINOBI_ADDON_TAB);
                // STRONG_WINDS gets 1200 and EXTREME_WINDS twice that, 2400, while
                // THUNDERHEAD_FORMATION has no default cooldown.
                this.defaultCooldownMap[STRONG_WINDS.index] = 1200L;
                this.defaultCooldownMap[EXTREME_WINDS.index] = 2400L;
                this.defaultCooldownMap[THUNDERHEAD_FORMATION.index] = 0L;
        }

        /**
         * Get the power of the jutsu, boosted while a thunderhead is active
         */
        @Override
        public float getPower(ItemStack stack, EntityLivingBase entity, int countdown) {
                // Starts from the base power and only multiplies it, so without an active
                // thunderhead the base value is returned as is.
                float basePower = super.getPower(stack, entity, countdown);

                // The multiplier applies only when field_72995_K is false and the entity's UUID
                // has an active thunderhead; for example, a base of 10 with a multiplier of 1.5
                // yields 15. When the flag is true, the base value is returned even during a
                // thunderhead, so the two sides can report different power.
                if (!entity.field_70170_p.field_72995_K
                                && ThunderheadManager.isActive(entity.func_110124_au()))
                        basePower *= TyphoonReleaseConfig.thunderhead_powerMultiplier;

                return basePower;
        }

        /**
         * When the item is in the player's inventory
         */
        @Override
        public void func_77663_a(ItemStack itemstack, World world, Entity entity, int slot, boolean selected) {
                // The base update runs first. The notification logic after it needs a player
                // entity and field_72995_K false.
                super.func_77663_a(itemstack, world, entity, slot, selected);

                // This runs every tick if item in inventory
                if (entity instanceof EntityPlayer && !world.field_72995_K) {
                        EntityPlayer player = (EntityPlayer) entity;
                        UUID playerUUID = player.func_110124_au();

                        // Only notify once per player per session
                        if (!notifiedPlayers.contains(playerUUID)) {
                                // The func_72911_I branch is tested first. When both weather
                                // checks hold, only its message is sent and the player is
                                // recorded, so that player never sees the func_72896_J message.
                                if (world.func_72911_I()) {
                                        player.func_145747_a(new TextComponentString(
                                                        "Storm Energy Detected! Typhoon Release techniques empowered!"));
                                        notifiedPlayers.add(playerUUID);
                                } else if (world.func_72896_J()) {
                                        player.func_145747_a(
                                                        new TextComponentString(
                                                                        "Rain strengthens your water techniques"));
                                        notifiedPlayers.add(playerUUID);
                                }
                                // The UUID is recorded only when a message was sent. A player first
                                // seen in clear weather therefore gets a message when the weather
                                // later changes.
                        }
                }
        }

        /**
         * Override onItemRightClick to check for Wind and Water Release requirement
         */
        @Override
        public ActionResult<ItemStack> func_77659_a(World world, EntityPlayer entity, EnumHand hand) {
                // Check if player has Futon and Suiton items (creative mode is exempt)
                if (!entity.func_184812_l_() &&
                                (!ProcedureUtils.hasItemInInventory(entity, ItemFuton.block) ||
                                                !ProcedureUtils.hasItemInInventory(entity,
                                                                ItemSuiton.block))) {
                        // A player who fails the first check and is missing either Futon or Suiton
                        // gets FAIL with the held stack; for example, Futon alone is refused.
                        // Futon is demanded here even though the base type passed to the
                        // constructor is SUITON.
                        return new ActionResult<ItemStack>(EnumActionResult.FAIL, entity.func_184586_b(hand));
                }
                // Reached only when both items are present or the player is exempt.
                return super.func_77659_a(world, entity, hand);
        }

        @Override
        @SideOnly(Side.CLIENT)
        public void func_77624_a(ItemStack stack, @Nullable World worldIn, List<String> list, ITooltipFlag flagIn) {
                super.func_77624_a(stack, worldIn, list, flagIn);

                // Appended after the base class's lines, so the requirement appears below them.
                list.add(TextFormatting.GREEN + "Must have Wind & Water Release");
        }
}
