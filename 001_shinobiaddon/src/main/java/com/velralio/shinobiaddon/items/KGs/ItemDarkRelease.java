/*
 * Defines the Dark Release jutsu item of type INTON with three entries, and keeps a per-stack
 * energy counter in the stack's tag compound under StoredEnergy. Static helpers read, spend and
 * add to that counter. Adding caps it at 10000, and each helper catches any exception, prints a
 * message to standard error and returns a neutral value. Right-click use is passed to the base
 * class only when func_184812_l_ holds for the player or ItemInton.block is in the inventory.
 */
package com.velralio.shinobiaddon.items.KGs;

import com.velralio.shinobiaddon.creativetab.ShinobiAddonTab;
import com.velralio.shinobiaddon.jutsu.dark.AbyssChainsJutsu;
import com.velralio.shinobiaddon.jutsu.dark.InhalingMawJutsu;
import com.velralio.shinobiaddon.jutsu.dark.JudgmentJutsu;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.client.util.ITooltipFlag;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.util.ActionResult;
import net.minecraft.util.EnumActionResult;
import net.minecraft.util.EnumHand;
import net.minecraft.util.text.TextFormatting;
import net.minecraft.world.World;
import net.minecraftforge.fml.relauncher.Side;
import net.minecraftforge.fml.relauncher.SideOnly;
import net.narutomod.item.ItemInton;
import net.narutomod.item.ItemJutsu;
import net.narutomod.procedure.ProcedureUtils;

public class ItemDarkRelease extends ItemJutsu.Base {
    /**
     * Indices 0, 1 and 2 are the defaultCooldownMap slots zeroed in the constructor.
     */
    public static final ItemJutsu.JutsuEnum INHALING_MAW = new ItemJutsu.JutsuEnum(0, "inhaling_maw", 'A', 650D,
            new InhalingMawJutsu());

    public static final ItemJutsu.JutsuEnum JUDGMENT = new ItemJutsu.JutsuEnum(1, "judgment", 'S', 1750D,
            new JudgmentJutsu());

    public static final ItemJutsu.JutsuEnum ABYSS_CHAINS = new ItemJutsu.JutsuEnum(2, "abyss_chains", 'D', 1000D,
            new AbyssChainsJutsu());

    public ItemDarkRelease() {
        super(ItemJutsu.JutsuEnum.Type.INTON, new ItemJutsu.JutsuEnum[]{INHALING_MAW, JUDGMENT, ABYSS_CHAINS});

        this.func_77655_b("dark_release");
        this.setRegistryName("shinobiaddon", "dark_release");
        this.func_77637_a(ShinobiAddonTab.SHINOBI_ADDON_TAB);

        // All three entries start with a default cooldown of zero.
        this.defaultCooldownMap[INHALING_MAW.index] = 0L;
        this.defaultCooldownMap[JUDGMENT.index] = 0L;
        this.defaultCooldownMap[ABYSS_CHAINS.index] = 0L;
    }

    @Override
    public float getPower(ItemStack stack, EntityLivingBase entity, int timeLeft) {
        // Returns the base power unchanged.
        float basePower = super.getPower(stack, entity, timeLeft);
        return basePower;
    }

    /**
     * Returns 0 when the stack has no tag compound or reading fails; otherwise returns the int
     * stored under StoredEnergy.
     */
    public static int getStoredEnergy(ItemStack stack) {
        try {
            if (!stack.func_77942_o())
                return 0;
            NBTTagCompound nbt = stack.func_77978_p();
            return nbt.func_74762_e("StoredEnergy");
        } catch (Exception ex) {
            System.err.println("[Dark Release] Error getting stored energy: " + ex.getMessage());
            return 0;
        }
    }

    /**
     * Deducts only when the full amount is available. With 700 stored, spending 650 leaves 50 and
     * returns true; with 600 stored it returns false and leaves the value unchanged. A stack with
     * no tag also returns false.
     */
    public static boolean consumeStoredEnergy(ItemStack stack, int amount) {
        try {
            if (!stack.func_77942_o())
                return false;
            NBTTagCompound nbt = stack.func_77978_p();
            int storedEnergy = nbt.func_74762_e("StoredEnergy");
            if (storedEnergy < amount)
                return false;
            nbt.func_74768_a("StoredEnergy", storedEnergy - amount);
            return true;
        } catch (Exception ex) {
            System.err.println("[Dark Release] Error consuming stored energy: " + ex.getMessage());
            return false;
        }
    }

    /**
     * Attaches an empty tag compound first when the stack has none, so the first deposit works on
     * a fresh stack.
     */
    public static void addStoredEnergy(ItemStack stack, int amount) {
        try {
            if (!stack.func_77942_o())
                stack.func_77982_d(new NBTTagCompound());
            NBTTagCompound nbt = stack.func_77978_p();
            int storedEnergy = nbt.func_74762_e("StoredEnergy");
            // Clamps the total to 10000; for example, 9800 plus 500 stores 10000.
            nbt.func_74768_a("StoredEnergy", Math.min(10000, storedEnergy + amount));
        } catch (Exception ex) {
            System.err.println("[Dark Release] Error adding stored energy: " + ex.getMessage());
        }
    }

    @Override
    public ActionResult<ItemStack> func_77659_a(World world, EntityPlayer entity, EnumHand hand) {
        // Returns FAIL with the stack in that hand unless func_184812_l_ is true or
        // ProcedureUtils.hasItemInInventory finds ItemInton.block; only then does ItemJutsu.Base
        // handle the use.
        if (!entity.func_184812_l_() && !ProcedureUtils.hasItemInInventory(entity, ItemInton.block)) {
            return new ActionResult(EnumActionResult.FAIL, entity.func_184586_b(hand));
        } else {
            return super.func_77659_a(world, entity, hand);
        }
    }

    @SideOnly(Side.CLIENT)
    @Override
    public void func_77624_a(ItemStack itemstack, @Nullable World world, List<String> list, ITooltipFlag flag) {
        super.func_77624_a(itemstack, world, list, flag);
        // The requirement line is appended after the base tooltip lines.
        list.add(TextFormatting.GREEN + "Must have Yin Release");
    }
}
