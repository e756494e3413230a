/*
 * Implements a single-stack scroll that, on the server, checks two boolean flags in the player's
 * entity data and the Mangekyo advancement. It then sends OpenIzanagiIzanamiGuiPacket with mode 0
 * so the client opens the learning screen. The scroll sets no flag and is not consumed here, and
 * use returns SUCCESS once the packet is sent. The advancement result travels inside the packet
 * rather than blocking use. ItemIzanamiScroll follows the same path with the flags swapped and
 * mode 1.
 */
package com.velralio.shinobiaddon.items.scrolls;

import com.velralio.shinobiaddon.creativetab.ShinobiAddonTab;
import com.velralio.shinobiaddon.network.JutsuPacketHandler;
import com.velralio.shinobiaddon.network.packets.OpenIzanagiIzanamiGuiPacket;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.AdvancementManager;
import net.minecraft.client.renderer.block.model.ModelResourceLocation;
import net.minecraft.client.util.ITooltipFlag;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.util.ActionResult;
import net.minecraft.util.EnumActionResult;
import net.minecraft.util.EnumHand;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.util.text.TextFormatting;
import net.minecraft.world.World;
import net.minecraftforge.client.event.ModelRegistryEvent;
import net.minecraftforge.client.model.ModelLoader;
import net.minecraftforge.fml.relauncher.Side;
import net.minecraftforge.fml.relauncher.SideOnly;

/**
 * Izanagi Scroll - Teaches the Izanagi jutsu
 *
 * Opens the learning GUI along with the player's Mangekyo Sharingan status
 * Players who already know Izanami cannot use this scroll
 * Izanagi and Izanami are mutually exclusive
 */
public class ItemIzanagiScroll extends Item {

    public ItemIzanagiScroll() {
        this.func_77655_b("izanagi_scroll");
        this.setRegistryName("izanagi_scroll");
        this.func_77637_a(ShinobiAddonTab.SHINOBI_ADDON_TAB);
        this.func_77625_d(1);
    }

    @Override
    public ActionResult<ItemStack> func_77659_a(World world, EntityPlayer player, EnumHand hand) {
        ItemStack stack = player.func_184586_b(hand);

        // When field_72995_K is set the method returns SUCCESS at once, leaving every check to the
        // other side.
        if (world.field_72995_K) {
            return new ActionResult(EnumActionResult.SUCCESS, stack);
        }

        if (!(player instanceof EntityPlayerMP)) {
            return new ActionResult(EnumActionResult.FAIL, stack);
        }

        EntityPlayerMP playerMP = (EntityPlayerMP) player;
        // The learned_izanagi and learned_izanami keys are the state both scrolls share. The
        // scroll's own flag is checked first, so a player with both set sees the "already know"
        // message.
        NBTTagCompound playerData = player.getEntityData();

        // Check if player already knows Izanagi
        if (playerData.func_74767_n("learned_izanagi")) {
            player.func_146105_b(new TextComponentString(TextFormatting.YELLOW + "You already know Izanagi!"), true);
            return new ActionResult(EnumActionResult.FAIL, stack);
        }

        // Check if player knows Izanami (mutually exclusive)
        if (playerData.func_74767_n("learned_izanami")) {
            player.func_146105_b(new TextComponentString(TextFormatting.RED + "You cannot learn Izanagi - you already know Izanami."), true);
            return new ActionResult(EnumActionResult.FAIL, stack);
        }

        // Check for Mangekyo Sharingan advancement
        AdvancementManager manager = playerMP.func_71121_q().func_191952_z();
        Advancement mangekyoAdv = manager.func_192778_a(new ResourceLocation("narutomod:mangekyosharinganopened"));

        // hasAdv is only reported, not enforced. A player without Mangekyo still gets the packet,
        // carrying false, and the use counts as SUCCESS.
        boolean hasAdv = false;
        if (mangekyoAdv != null) {
            hasAdv = playerMP.func_192039_O().func_192747_a(mangekyoAdv).func_192105_a();
        }

        // Send packet to the client to open the GUI
        JutsuPacketHandler.INSTANCE.sendTo(new OpenIzanagiIzanamiGuiPacket(0, hasAdv), playerMP);

        return new ActionResult(EnumActionResult.SUCCESS, stack);
    }

    @SideOnly(Side.CLIENT)
    @Override
    public void func_77624_a(ItemStack stack, @Nullable World worldIn, List<String> tooltip, ITooltipFlag flagIn) {
        // Superclass lines come first, followed by the fixed description; nothing reads the stack.
        super.func_77624_a(stack, worldIn, tooltip, flagIn);

        tooltip.add(TextFormatting.GOLD + "Forbidden Uchiha Technique");
        tooltip.add(TextFormatting.GRAY + "An ancient scroll containing the");
        tooltip.add(TextFormatting.GRAY + "ultimate reality-bending jutsu.");
        tooltip.add("");
        tooltip.add(TextFormatting.YELLOW + "Requirements:");
        tooltip.add(TextFormatting.GRAY + "Mangekyo Sharingan");
        tooltip.add(TextFormatting.GRAY + "Must NOT know Izanami");
        tooltip.add("");
        tooltip.add(TextFormatting.RED + "WARNING");
        tooltip.add(TextFormatting.DARK_RED + "Using Izanagi blinds one eye");
        tooltip.add(TextFormatting.DARK_RED + "permanently!");
        tooltip.add("");
        tooltip.add(TextFormatting.DARK_PURPLE + "Mutually exclusive with Izanami");
        tooltip.add("");
        tooltip.add(TextFormatting.DARK_GRAY + "Right-click to learn");
    }

    @SideOnly(Side.CLIENT)
    public void registerModels(ModelRegistryEvent event) {
        // This is an instance method, unlike ItemDojutsuMedicalScroll.registerModels, so the
        // caller needs the constructed item. It registers metadata 0 only.
        ModelLoader.setCustomModelResourceLocation(this, 0,
            new ModelResourceLocation("dynamicdojutsu:izanagi_scroll", "inventory"));
    }
}
