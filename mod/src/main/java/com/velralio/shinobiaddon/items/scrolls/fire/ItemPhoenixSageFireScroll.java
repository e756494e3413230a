package com.velralio.shinobiaddon.items.scrolls.fire;

import com.velralio.shinobiaddon.ShinobiAddon;
import com.velralio.shinobiaddon.creativetab.ShinobiAddonTab;
import com.velralio.shinobiaddon.gui.fire.GuiScrollPhoenixSageFireGui;
import com.velralio.shinobiaddon.jutsu.ShinobiAddonInjectedJutsu;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.client.util.ITooltipFlag;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.util.ActionResult;
import net.minecraft.util.EnumActionResult;
import net.minecraft.util.EnumHand;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.util.text.TextFormatting;
import net.minecraft.world.World;
import net.narutomod.item.ItemJutsu;
import net.narutomod.item.ItemKaton;
import net.narutomod.procedure.ProcedureUtils;

/**
 * Phoenix Sage Fire - Jutsu Scroll Item
 * C-rank jutsu
 */
public class ItemPhoenixSageFireScroll extends Item {
    public ItemPhoenixSageFireScroll() {
        this.setRegistryName("phoenix_sage_fire_scroll");
        this.func_77655_b("phoenix_sage_fire_scroll");
        this.func_77637_a(ShinobiAddonTab.SHINOBI_ADDON_TAB);
        this.func_77625_d(1);
        this.func_77656_e(1);
    }

    /**
     * On refusal the same stack comes back with FAIL, so the scroll is not consumed. Only the path
     * that reaches openGui returns SUCCESS.
     */
    @Override
    public ActionResult<ItemStack> func_77659_a(World world, EntityPlayer player, EnumHand hand) {
        ItemStack scroll = player.func_184586_b(hand);
        
        // The checks below happen on both sides; messages are sent only while field_72995_K is
        // false. PHOENIX_SAGE_FIRE is null-tested before isJutsuEnabled is called with it.
        {
            // Verifica se o jutsu foi registrado corretamente
            if (ShinobiAddonInjectedJutsu.PHOENIX_SAGE_FIRE == null) {
                // Notifica o jogador se o jutsu não foi carregado
                if (!world.field_72995_K)
                    player.func_145747_a(new TextComponentString(TextFormatting.RED + "Error: Phoenix Sage Fire jutsu failed to load!"));
                return new ActionResult<>(EnumActionResult.FAIL, scroll);
            }
            
            // Verifica se o jogador já tem o elemento fogo instalado
            ItemStack katonStack = ProcedureUtils.getMatchingItemStack(player, ItemKaton.block);
            // The learned check needs a non-null, non-empty Katon stack whose item is an
            // ItemJutsu.Base. Without one, the check is skipped and the GUI opens.
            if (katonStack != null && !katonStack.func_190926_b() && katonStack.func_77973_b() instanceof ItemJutsu.Base) {
                ItemJutsu.Base katonItem = (ItemJutsu.Base) katonStack.func_77973_b();
                
                // Verifica se o jutsu já foi ensinado
                if (katonItem.isJutsuEnabled(katonStack, ShinobiAddonInjectedJutsu.PHOENIX_SAGE_FIRE)) {
                    if (!world.field_72995_K)
                        player.func_145747_a(new TextComponentString(TextFormatting.YELLOW + "You have already learned Phoenix Sage Fire."));
                    return new ActionResult<>(EnumActionResult.FAIL, scroll);
                }
            }
        }
        
        // Abre a GUI do jutsu scroll
        int x = (int) player.field_70165_t;
        int y = (int) player.field_70163_u;
        int z = (int) player.field_70161_v;
        // Coordinates are truncated toward zero by the cast: x = -7.9 becomes -7 and y = 70.6
        // becomes 70. GUI id 1004 is this scroll's.
        player.openGui(ShinobiAddon.instance, GuiScrollPhoenixSageFireGui.GUIID, world, x, y, z);
        
        return new ActionResult<>(EnumActionResult.SUCCESS, scroll);
    }

    @Override
    public void func_77624_a(ItemStack stack, @Nullable World worldIn, List<String> tooltip, ITooltipFlag flagIn) {
        tooltip.add(TextFormatting.GRAY + "C-rank jutsu scroll");
    }

    @Override
    public int func_77619_b() {
        return 0;
    }
}
