/*
 * Right-clicking this single-stack scroll on the server reads two boolean flags from the player's
 * persistent entity data. If neither flag is set, it checks the player's progress on an
 * advancement and sends a packet that opens the Izanagi/Izanami selection screen on that player's
 * client. Nothing is written to the stack or the player data, so the scroll stays in hand whatever
 * the outcome.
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
 * Scroll that grants Izanami.
 * Checks, in order:
 *   1. NBT "learned_izanami" must NOT already be true
 *   2. NBT "learned_izanagi" must NOT be true (mutual exclusion)
 * If both pass, the Izanagi/Izanami GUI is opened client-side via packet,
 * together with whether the player has the Mangekyo advancement.
 */
public class ItemIzanamiScroll extends Item {

    /**
     * One name serves as both the translation key and the registry entry; the item goes into the
     * addon's creative tab and stacks hold at most one scroll.
     */
    public ItemIzanamiScroll() {
        this.func_77655_b("izanami_scroll");
        this.setRegistryName("izanami_scroll");
        this.func_77637_a(ShinobiAddonTab.SHINOBI_ADDON_TAB);
        this.func_77625_d(1);
    }

    @Override
    public ActionResult<ItemStack> func_77659_a(World world, EntityPlayer player, EnumHand hand){
        ItemStack stack = player.func_184586_b(hand);
        // On the client the click is reported as handled without any checks, so the arm swings
        // while the server makes every decision.
        if (world.field_72995_K)
            return new ActionResult<ItemStack>(EnumActionResult.SUCCESS, stack);

        // A server player is required because the packet is addressed to one and the advancement
        // lookup goes through its server world.
        if (!(player instanceof EntityPlayerMP))
            return new ActionResult<ItemStack>(EnumActionResult.FAIL, stack);

        EntityPlayerMP playerMP = (EntityPlayerMP) player;
        // Forge's per-entity custom data; a missing key reads as false, so a player who has never
        // learned either technique passes both checks.
        NBTTagCompound playerData = player.getEntityData();

        // Check 1: already learned Izanami
        if (playerData.func_74767_n("learned_izanami")) {
            // The true flag sends the message to the action bar above the hotbar rather than to
            // chat.
            player.func_146105_b(new TextComponentString(
                TextFormatting.YELLOW + "You already know Izanami!"), true);
            return new ActionResult<ItemStack>(EnumActionResult.FAIL, stack);
        }

        // Check 2: already learned Izanagi (mutually exclusive)
        if (playerData.func_74767_n("learned_izanagi")) {
            player.func_146105_b(new TextComponentString(
                TextFormatting.RED + "You cannot learn Izanami - you already know Izanagi."), true);
            return new ActionResult<ItemStack>(EnumActionResult.FAIL, stack);
        }

        // Whether the player has the mangekyo advancement, passed on to the GUI
        net.minecraft.advancements.AdvancementManager manager =
                playerMP.func_71121_q().func_191952_z();
        // The lookup returns null when no advancement with this id is loaded; the null guard below
        // then makes hasAdv false instead of throwing.
        net.minecraft.advancements.Advancement mangekyoAdv = manager.func_192778_a(
            new ResourceLocation("narutomod:mangekyosharinganopened"));
        // hasAdv is true only when the advancement exists and all of its criteria are complete for
        // this player.
        boolean hasAdv = mangekyoAdv != null
            && playerMP.func_192039_O().func_192747_a(mangekyoAdv).func_192105_a();

        // Open GUI on client — stack is NOT consumed here
        JutsuPacketHandler.INSTANCE.sendTo(
            new OpenIzanagiIzanamiGuiPacket(1, hasAdv),
            playerMP);

        return new ActionResult<ItemStack>(EnumActionResult.SUCCESS, stack);
    }

    /**
     * Appends fixed lore lines after the parent's lines, with empty strings acting as blank
     * spacers; the text never reflects the player's actual flags or advancements.
     */
    @Override
    @SideOnly(Side.CLIENT)
    public void func_77624_a(ItemStack stack, @Nullable World worldIn, List<String> tooltip, ITooltipFlag flagIn) {
        super.func_77624_a(stack, worldIn, tooltip, flagIn);
        tooltip.add(TextFormatting.GOLD    + "Forbidden Uchiha Technique");
        tooltip.add(TextFormatting.GRAY    + "An ancient scroll containing the");
        tooltip.add(TextFormatting.GRAY    + "ultimate loop-bending jutsu.");
        tooltip.add("");
        tooltip.add(TextFormatting.YELLOW  + "Requirements:");
        tooltip.add(TextFormatting.GRAY    + "Mangekyo Sharingan");
        tooltip.add(TextFormatting.GRAY    + "Must NOT know Izanagi");
        tooltip.add("");
        tooltip.add(TextFormatting.RED          + "WARNING");
        tooltip.add(TextFormatting.DARK_RED     + "Using Izanami blinds one eye");
        tooltip.add(TextFormatting.DARK_RED     + "permanently!");
        tooltip.add("");
        tooltip.add(TextFormatting.DARK_PURPLE  + "Mutually exclusive with Izanagi");
        tooltip.add("");
        tooltip.add(TextFormatting.DARK_GRAY    + "Right-click to learn");
    }

    /**
     * Not an override: it binds metadata 0 to the inventory variant of the izanami_scroll model
     * and only takes effect when the addon's client model registration calls it.
     */
    @SideOnly(Side.CLIENT)
    public void registerModels(ModelRegistryEvent event) {
        ModelLoader.setCustomModelResourceLocation(this, 0,
                new ModelResourceLocation("shinobiaddon:izanami_scroll", "inventory"));
    }
}
