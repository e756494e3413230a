/*
 * Defines a jutsu item that groups three barrier formations under JutsuEnum indexes 0 to 2. The
 * constructor writes fixed cooldowns for them rather than reading them from config. Right-click
 * use, power and tooltip all go to ItemJutsu.Base with no extra checks, so any player reaches the
 * base handling.
 */
package com.velralio.shinobiaddon.items.KGs;

import com.velralio.shinobiaddon.creativetab.ShinobiAddonTab;
import com.velralio.shinobiaddon.jutsu.barrier.CanopyMethodFormationJutsu;
import com.velralio.shinobiaddon.jutsu.barrier.FourRedYangFormationJutsu;
import com.velralio.shinobiaddon.jutsu.barrier.FourVioletFlamesFormationJutsu;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.client.util.ITooltipFlag;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.ItemStack;
import net.minecraft.util.ActionResult;
import net.minecraft.util.EnumHand;
import net.minecraft.world.World;
import net.minecraftforge.fml.relauncher.Side;
import net.minecraftforge.fml.relauncher.SideOnly;
import net.narutomod.item.ItemJutsu;

public class ItemBarrierRelease extends ItemJutsu.Base {

    // ── Jutsu registry ───────────────────────────────────────────────────────────
    public static final ItemJutsu.JutsuEnum FOUR_VIOLET_FLAMES = new ItemJutsu.JutsuEnum(
            0, "four_violet_flames_formation", 'A', 1200.0, new FourVioletFlamesFormationJutsu());

    public static final ItemJutsu.JutsuEnum CANOPY_METHOD_FORMATION = new ItemJutsu.JutsuEnum(
            1, "canopy_method_formation", 'B', 200.0, new CanopyMethodFormationJutsu());

    public static final ItemJutsu.JutsuEnum FOUR_RED_YANG = new ItemJutsu.JutsuEnum(
            2, "four_red_yang_formation", 'A', 1500.0, new FourRedYangFormationJutsu());

    // ── Constructor ──────────────────────────────────────────────────────────────
    public ItemBarrierRelease() {
        // The formation constants are passed in index order 0, 1, 2. The cooldown writes below
        // find their slots by these same indexes.
        super(ItemJutsu.JutsuEnum.Type.FUTTON,
                new ItemJutsu.JutsuEnum[]{FOUR_VIOLET_FLAMES, CANOPY_METHOD_FORMATION, FOUR_RED_YANG});
        this.func_77655_b("barrier_release");
        this.setRegistryName("dynamicdojutsu", "barrier_release");
        this.func_77637_a(ShinobiAddonTab.SHINOBI_ADDON_TAB);

        // The cooldowns are hard-coded ticks. At Minecraft's 20 ticks per second, 1200 is 60
        // seconds, 20 is one second and 1800 is 90 seconds; the Canopy Method formation can
        // therefore be cast again almost at once.
        this.defaultCooldownMap[FOUR_VIOLET_FLAMES.index] = 1200L;
        this.defaultCooldownMap[CANOPY_METHOD_FORMATION.index] = 20L;
        this.defaultCooldownMap[FOUR_RED_YANG.index] = 1800L;

    }

    // ── func_77659_a ─────────────────────────────────────────────────────────────
    @Override
    public ActionResult<ItemStack> func_77659_a(World world, EntityPlayer player, EnumHand hand) {
        // No requirement is added before use, unlike a gated release: every call goes straight to
        // the base right-click logic.
        return super.func_77659_a(world, player, hand);
    }

    // ── getPower ─────────────────────────────────────────────────────────────────
    @Override
    public float getPower(ItemStack stack, EntityLivingBase entity, int timeLeft) {
        // The power value comes from the base calculation unchanged.
        return super.getPower(stack, entity, timeLeft);
    }

    // ── Tooltip ──────────────────────────────────────────────────────────────────
    @SideOnly(Side.CLIENT)
    @Override
    public void func_77624_a(ItemStack itemstack, @Nullable World world,
                             List<String> list, ITooltipFlag flag) {
        // The tooltip is built entirely by the base class.
        super.func_77624_a(itemstack, world, list, flag);
    }
}
