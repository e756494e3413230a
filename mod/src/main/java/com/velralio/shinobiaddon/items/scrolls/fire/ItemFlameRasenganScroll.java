package com.velralio.shinobiaddon.items.scrolls.fire;

import com.velralio.shinobiaddon.ShinobiAddon;
import com.velralio.shinobiaddon.creativetab.ShinobiAddonTab;
import com.velralio.shinobiaddon.gui.fire.GuiScrollFlameRasenganGui;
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

/*
Flame Rasengan Jutsu - Jutsu Scroll Item
*/
public class ItemFlameRasenganScroll extends Item {
    public ItemFlameRasenganScroll() {
        this.setRegistryName("flame_rasengan_scroll");
        this.func_77655_b("flame_rasengan_scroll");
        this.func_77637_a(ShinobiAddonTab.SHINOBI_ADDON_TAB);
        this.func_77625_d(1);
        this.func_77656_e(1);
    }

    /**
     * Refusals return FAIL with the held stack untouched, so the scroll is never used up on this
     * path. SUCCESS is returned only after openGui.
     */
    @Override
    public ActionResult<ItemStack> func_77659_a(World world, EntityPlayer player, EnumHand hand) {
        ItemStack scroll = player.func_184586_b(hand);
        
        // The jutsu are verified on both sides; messages are sent only when field_72995_K is
        // false. FLAME_RASENGAN is null-checked before isJutsuEnabled can see it.
        {
            // Verifica se o jutsu foi registrado corretamente
            if (ShinobiAddonInjectedJutsu.FLAME_RASENGAN == null) {
                // Notifica o jogador se o jutsu não foi carregado
                if (!world.field_72995_K)
                    player.func_145747_a(new TextComponentString(TextFormatting.RED + "Error: Flame Rasengan jutsu failed to load!"));
                return new ActionResult<>(EnumActionResult.FAIL, scroll);
            }
            
            // Verifica se o jogador já tem o elemento fogo instalado
            ItemStack katonStack = ProcedureUtils.getMatchingItemStack(player, ItemKaton.block);
            // Without a Katon stack that is non-null, non-empty and an ItemJutsu.Base, there is
            // nothing to test. The learned check is skipped and the GUI opens.
            if (katonStack != null && !katonStack.func_190926_b() && katonStack.func_77973_b() instanceof ItemJutsu.Base) {
                ItemJutsu.Base katonItem = (ItemJutsu.Base) katonStack.func_77973_b();
                
                // Verifica se o jutsu já foi ensinado
                if (katonItem.isJutsuEnabled(katonStack, ShinobiAddonInjectedJutsu.FLAME_RASENGAN)) {
                    if (!world.field_72995_K)
                        player.func_145747_a(new TextComponentString(TextFormatting.YELLOW + "You have already learned Flame Rasengan."));
                    return new ActionResult<>(EnumActionResult.FAIL, scroll);
                }
            }
        }
        
        // Abre a GUI do jutsu scroll
        int x = (int) player.field_70165_t;
        int y = (int) player.field_70163_u;
        int z = (int) player.field_70161_v;
        // The int casts truncate toward zero, so z = -12.3 passes -12. This scroll opens GUI id
        // 1003; ids 1001, 1002 and 1004 belong to the other fire scrolls.
        player.openGui(ShinobiAddon.instance, GuiScrollFlameRasenganGui.GUIID, world, x, y, z);
        
        return new ActionResult<>(EnumActionResult.SUCCESS, scroll);
    }

    @Override
    public void func_77624_a(ItemStack stack, @Nullable World worldIn, List<String> tooltip, ITooltipFlag flagIn) {
        tooltip.add(TextFormatting.GRAY + "A-rank jutsu scroll");
    }

    @Override
    public int func_77619_b() {
        return 0;
    }
}
