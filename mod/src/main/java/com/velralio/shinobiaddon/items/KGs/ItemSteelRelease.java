/*
 * Defines a jutsu item holding four steel techniques and hands them to ItemJutsu.Base under the
 * DOTON type. The constructor names and registers the item, puts it in the addon's creative tab
 * and sets a default cooldown for each technique through that technique's index. func_77659_a
 * refuses use unless the player passes the first check or carries both the Doton and Katon items,
 * and only then passes control to the base class. The tooltip states that requirement below the
 * base class's lines.
 */
package com.velralio.shinobiaddon.items.KGs;

import com.velralio.shinobiaddon.creativetab.ShinobiAddonTab;
import com.velralio.shinobiaddon.jutsu.steel.SteelArmorJutsu;
import com.velralio.shinobiaddon.jutsu.steel.SteelBladesJutsu;
import com.velralio.shinobiaddon.jutsu.steel.SteelProjectileJutsu;
import com.velralio.shinobiaddon.jutsu.steel.SteelShieldJutsu;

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
import net.narutomod.item.ItemDoton;
import net.narutomod.item.ItemJutsu;
import net.narutomod.item.ItemKaton;
import net.narutomod.procedure.ProcedureUtils;

/**
 * Each JutsuEnum is created once and shared as a static constant. Its first argument is the index
 * the constructor uses to address defaultCooldownMap, so indexes must stay distinct within this
 * item or two techniques would share a slot.
 */
public class ItemSteelRelease extends ItemJutsu.Base {
        public static final net.narutomod.item.ItemJutsu.JutsuEnum STEEL_ARMOR = new net.narutomod.item.ItemJutsu.JutsuEnum(
                        0,
                        "steel_armor",
                        'A', 750f,
                        new SteelArmorJutsu());

        public static final net.narutomod.item.ItemJutsu.JutsuEnum STEEL_BLADES = new net.narutomod.item.ItemJutsu.JutsuEnum(
                        1,
                        "steel_blades",
                        'B',
                        75.0d,
                        new SteelBladesJutsu());
        public static final net.narutomod.item.ItemJutsu.JutsuEnum STEEL_PROJECTILES = new net.narutomod.item.ItemJutsu.JutsuEnum(
                        2, "steel_projectile", 'D', 25.0D,
                        new SteelProjectileJutsu());
        public static final net.narutomod.item.ItemJutsu.JutsuEnum DOME_STEEL_SHIELD_CUSTOM = new net.narutomod.item.ItemJutsu.JutsuEnum(
                        3,
                        "dome_steel_shield_custom",
                        'B', 450D,
                        new SteelShieldJutsu());

        public ItemSteelRelease() {
                super(ItemJutsu.JutsuEnum.Type.DOTON,
                                new ItemJutsu.JutsuEnum[] { STEEL_ARMOR, STEEL_BLADES, STEEL_PROJECTILES,
                                                DOME_STEEL_SHIELD_CUSTOM });
                // The translation key and the registry path are the same string, steel_release,
                // and the registry domain is dynamicdojutsu, so a lookup by resource location must
                // use that domain.
                this.func_77655_b("steel_release");
                this.setRegistryName("dynamicdojutsu", "steel_release");
                this.func_77637_a(ShinobiAddonTab.SHINOBI_ADDON_TAB);

                // Slots are addressed by each enum's own index field, 0 through 3 here, and all
                // four defaults are zero.
                this.defaultCooldownMap[STEEL_ARMOR.index] = 0L;

                this.defaultCooldownMap[STEEL_BLADES.index] = 0L;

                this.defaultCooldownMap[STEEL_PROJECTILES.index] = 0L;

                this.defaultCooldownMap[DOME_STEEL_SHIELD_CUSTOM.index] = 0L;
        }

        /**
         * Get the power of the jutsu as computed by the base item
         */
        @Override
        public float getPower(ItemStack stack, EntityLivingBase entity, int countdown) {
                // Returns the base value unchanged; among these items, only ItemTyphoonRelease
                // alters the result of this hook.
                return super.getPower(stack, entity, countdown);
        }

        /**
         * Override onItemRightClick to check for Earth and Fire Release requirement
         */
        @Override
        public ActionResult<ItemStack> func_77659_a(World world, EntityPlayer entity, EnumHand hand) {
                // Check if player has Doton and Katon items (creative mode is exempt)
                if (!entity.func_184812_l_() &&
                                (!ProcedureUtils.hasItemInInventory(entity, ItemDoton.block) ||
                                                !ProcedureUtils.hasItemInInventory(entity,
                                                                ItemKaton.block))) {
                        // Reached when the player fails the first check and lacks either item. For
                        // example, a player with Doton but no Katon gets FAIL with the held stack
                        // unchanged, and the base handler is never called.
                        return new ActionResult<ItemStack>(EnumActionResult.FAIL, entity.func_184586_b(hand));
                }
                // Runs only when both items are present or the first check exempts the player.
                return super.func_77659_a(world, entity, hand);
        }

        @Override
        @SideOnly(Side.CLIENT)
        public void func_77624_a(ItemStack stack, @Nullable World worldIn, List<String> list, ITooltipFlag flagIn) {
                super.func_77624_a(stack, worldIn, list, flagIn);

                // Appended after the base class's lines, so the requirement appears below them.
                list.add(TextFormatting.GREEN + "Must have Earth & Fire Release");
        }
}
