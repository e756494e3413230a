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
import net.minecraft.util.EnumActionResult;
import net.minecraft.util.EnumHand;
import net.minecraft.util.text.TextFormatting;
import net.minecraft.world.World;
import net.minecraftforge.fml.relauncher.Side;
import net.minecraftforge.fml.relauncher.SideOnly;
import net.narutomod.item.ItemInton;
import net.narutomod.item.ItemJutsu;

/**
 * Dark Release item.
 *
 * Stored energy is kept in the item's NBT (stack compound) under "StoredEnergy",
 * capped at 10000.
 */
public class ItemDarkRelease extends ItemJutsu.Base {

    /**
     * Indices 0, 1 and 2 also index defaultCooldownMap, so each jutsu must keep a distinct index.
     */
    public static final ItemJutsu.JutsuEnum INHALING_MAW    = new ItemJutsu.JutsuEnum(0, "inhaling_maw", 'A', 650,  new InhalingMawJutsu());
    public static final ItemJutsu.JutsuEnum JUDGMENT = new ItemJutsu.JutsuEnum(1, "judgment", 'S', 1750, new JudgmentJutsu());
    public static final ItemJutsu.JutsuEnum ABYSS_CHAINS = new ItemJutsu.JutsuEnum(2, "abyss_chains", 'D', 1000, new AbyssChainsJutsu());

    public ItemDarkRelease() {
        super(ItemJutsu.JutsuEnum.Type.INTON, new ItemJutsu.JutsuEnum[] { INHALING_MAW, JUDGMENT, ABYSS_CHAINS });
        this.func_77655_b("dark_release");
        this.setRegistryName("dynamicdojutsu", "dark_release");
        this.func_77637_a(ShinobiAddonTab.SHINOBI_ADDON_TAB);

        // No cooldown between jutsus
        defaultCooldownMap[INHALING_MAW.index]    = 0;
        defaultCooldownMap[JUDGMENT.index] = 0;
        defaultCooldownMap[ABYSS_CHAINS.index] = 0;
    }

    /**
     * Returns the base power from the parent item unchanged.
     */
    @Override
    public float getPower(ItemStack stack, EntityLivingBase entity, int timeLeft) {
        return super.getPower(stack, entity, timeLeft);
    }

    /**
     * Get the energy amount directly from the itemstack NBT.
     *
     * @param stack The ItemStack containing the energy
     * @return Stored energy, or 0 if the stack has no NBT
     */
    public static int getStoredEnergy(ItemStack stack) {
        try {
            // A stack with no tag, a missing key (NBT integer reads default to 0), or any
            // exception all give 0. The caller cannot tell these cases apart from an empty store.
            if (!stack.func_77942_o()) return 0;
            return stack.func_77978_p().func_74762_e("StoredEnergy");
        } catch (Exception ex) {
            System.err.println("[Dark Release] Error getting stored energy: " + ex.getMessage());
            return 0;
        }
    }

    /**
     * Consume energy from the itemstack NBT.
     *
     * @param stack The ItemStack
     * @param amount Energy to consume
     * @return true if energy was consumed successfully
     */
    public static boolean consumeStoredEnergy(ItemStack stack, int amount) {
        try {
            // Without a tag nothing is consumed and the result is false. A tag is never created
            // here.
            if (!stack.func_77942_o()) return false;

            net.minecraft.nbt.NBTTagCompound nbt = stack.func_77978_p();
            int storedEnergy = nbt.func_74762_e("StoredEnergy");

            // Spending the exact amount is allowed. With 300 stored, consuming 300 leaves 0 and
            // returns true. Consuming 301 returns false and leaves 300 untouched.
            if (storedEnergy < amount) return false; // Not enough energy

            nbt.func_74768_a("StoredEnergy", storedEnergy - amount);
            return true;
        } catch (Exception ex) {
            System.err.println("[Dark Release] Error consuming stored energy: " + ex.getMessage());
            return false;
        }
    }

    /**
     * Add energy to the itemstack NBT, capped at 10000.
     *
     * @param stack The ItemStack
     * @param amount Energy to add
     */
    public static void addStoredEnergy(ItemStack stack, int amount) {
        try {
            // A tag is created first, so the first add on a fresh stack starts from 0 instead of
            // failing.
            if (!stack.func_77942_o()) {
                stack.func_77982_d(new net.minecraft.nbt.NBTTagCompound());
            }
            net.minecraft.nbt.NBTTagCompound nbt = stack.func_77978_p();
            int storedEnergy = nbt.func_74762_e("StoredEnergy");
            // The store is clamped at 10000. For example, 9800 plus 500 stores 10000 and the
            // excess is dropped.
            nbt.func_74768_a("StoredEnergy", Math.min(10000, storedEnergy + amount));
        } catch (Exception ex) {
            System.err.println("[Dark Release] Error adding stored energy: " + ex.getMessage());
        }
    }

    @Override
    public net.minecraft.util.ActionResult<ItemStack> func_77659_a(World world, EntityPlayer entity, EnumHand hand) {
        // Use passes on only when func_184812_l_ is true or the inventory holds ItemInton.block.
        // Otherwise it returns FAIL with the held stack and no jutsu runs.
        if (entity.func_184812_l_() || net.narutomod.procedure.ProcedureUtils.hasItemInInventory(entity, ItemInton.block)) {
            return super.func_77659_a(world, entity, hand);
        }
        return new net.minecraft.util.ActionResult<>(EnumActionResult.FAIL, entity.func_184586_b(hand));
    }

    /**
     * Show the Yin Release requirement in the tooltip.
     */
    @Override
    @SideOnly(Side.CLIENT)
    public void func_77624_a(ItemStack stack, @Nullable World worldIn, List<String> tooltip, ITooltipFlag flagIn) {
        super.func_77624_a(stack, worldIn, tooltip, flagIn);

        tooltip.add(TextFormatting.GREEN + "Must have Yin Release");

    }
}
