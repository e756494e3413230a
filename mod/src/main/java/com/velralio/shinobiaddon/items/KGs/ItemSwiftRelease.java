/*
 * Defines a jutsu item holding four swift techniques and hands them to ItemJutsu.Base under the
 * RAITON type. The constructor names and registers the item, places it in the addon's creative tab
 * and seeds a default cooldown for each technique in the slot given by its enum's index.
 * func_77659_a refuses use unless the player passes the first check or carries both the Futon and
 * Raiton items. The tooltip repeats that requirement below the base class's lines.
 */
package com.velralio.shinobiaddon.items.KGs;

import com.velralio.shinobiaddon.creativetab.ShinobiAddonTab;
import com.velralio.shinobiaddon.jutsu.swift.AfterimageSurgeJutsu;
import com.velralio.shinobiaddon.jutsu.swift.MomentumBreakerJutsu;
import com.velralio.shinobiaddon.jutsu.swift.ShadowlessFlightJutsu;
import com.velralio.shinobiaddon.jutsu.swift.ThunderousCrossJutsu;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.client.util.ITooltipFlag;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.ItemStack;
import net.minecraft.util.ActionResult;
import net.minecraft.util.EnumActionResult;
import net.minecraft.util.EnumHand;
import net.minecraft.util.text.TextFormatting;
import net.minecraft.world.World;
import net.minecraftforge.fml.relauncher.Side;
import net.minecraftforge.fml.relauncher.SideOnly;
import net.narutomod.item.ItemFuton;
import net.narutomod.item.ItemJutsu;
import net.narutomod.item.ItemRaiton;
import net.narutomod.procedure.ProcedureUtils;

/**
 * The four enums use indexes 0 to 3, which the constructor uses as cooldown slots. Their char and
 * number arguments go to JutsuEnum as written, so the last two techniques get identical values
 * there.
 */
public class ItemSwiftRelease extends ItemJutsu.Base {
        public static final net.narutomod.item.ItemJutsu.JutsuEnum SHADOWLESS_FLIGHT = new ItemJutsu.JutsuEnum(0,
                        "shadowless_flight",
                        'S', 40.0,
                        new ShadowlessFlightJutsu());
        public static final ItemJutsu.JutsuEnum AFTERIMAGE_SURGE = new ItemJutsu.JutsuEnum(1, "afterimage_surge", 'B',
                        650,
                        new AfterimageSurgeJutsu());
        public static final ItemJutsu.JutsuEnum THUNDEROUS_CROSS = new ItemJutsu.JutsuEnum(2, "thunderous_cross", 'S',
                        5000D,
                        new ThunderousCrossJutsu());
        public static final ItemJutsu.JutsuEnum MOMENTUM_BREAKER = new ItemJutsu.JutsuEnum(3, "momentum_breaker", 'S',
                        5000D,
                        new MomentumBreakerJutsu());

        public ItemSwiftRelease() {
                super(ItemJutsu.JutsuEnum.Type.RAITON,
                                new ItemJutsu.JutsuEnum[] { SHADOWLESS_FLIGHT, AFTERIMAGE_SURGE,
                                                THUNDEROUS_CROSS, MOMENTUM_BREAKER });
                this.func_77655_b("swift_release");
                // Registered as dynamicdojutsu:swift_release, with swift_release also set as the
                // translation key on the line above.
                this.setRegistryName("dynamicdojutsu", "swift_release");
                this.func_77637_a(ShinobiAddonTab.SHINOBI_ADDON_TAB);

                // Defaults rise with the index: index 0 has none, then 500, 800 and 1000 for
                // indexes 1 to 3. Each is stored as a long in the slot that matches its enum's
                // index.
                this.defaultCooldownMap[SHADOWLESS_FLIGHT.index] = 0L;
                this.defaultCooldownMap[AFTERIMAGE_SURGE.index] = 500L;
                this.defaultCooldownMap[THUNDEROUS_CROSS.index] = 800L;
                this.defaultCooldownMap[MOMENTUM_BREAKER.index] = 1000L;
        }

        /**
         * Get the power of the jutsu as computed by the base item
         */
        @Override
        public float getPower(ItemStack stack, EntityLivingBase entity, int timeleft) {
                // Passes the base result through unchanged; nothing in this class scales swift
                // power.
                return super.getPower(stack, entity, timeleft);
        }

        /**
         * Override onItemRightClick to check for Wind and Lightning Release requirement
         */
        @Override
        public ActionResult<ItemStack> func_77659_a(World world, EntityPlayer entity, EnumHand hand) {
                // Check if player has Futon and Raiton items (creative mode is exempt)
                if (!entity.func_184812_l_() &&
                                (!ProcedureUtils.hasItemInInventory(entity, ItemFuton.block) ||
                                                !ProcedureUtils.hasItemInInventory(entity,
                                                                ItemRaiton.block))) {
                        // A player who fails the first check and is missing either Futon or Raiton
                        // stops here with FAIL and the held stack. For example, a player carrying
                        // Raiton alone is refused.
                        return new ActionResult<ItemStack>(EnumActionResult.FAIL, entity.func_184586_b(hand));
                }
                // Reached only when both items are present or the player is exempt, so the base
                // class performs the use.
                return super.func_77659_a(world, entity, hand);
        }

        @Override
        @SideOnly(Side.CLIENT)
        public void func_77624_a(ItemStack stack, @Nullable World worldIn, List<String> list, ITooltipFlag flagIn) {
                super.func_77624_a(stack, worldIn, list, flagIn);

                // Appended after the base class's lines, so the requirement appears below them.
                list.add(TextFormatting.GREEN + "Must have Wind & Lightning Release");
        }

}
