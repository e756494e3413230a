package com.velralio.shinobiaddon.items.scrolls.fire;

import com.velralio.shinobiaddon.ShinobiAddon;
import com.velralio.shinobiaddon.creativetab.ShinobiAddonTab;
import com.velralio.shinobiaddon.gui.fire.GuiScrollFireChakraModeGui;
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
 * Fire Chakra Mode - Jutsu Scroll Item
 * B-rank jutsu
 */
public class ItemFireChakraModeScroll extends Item {
    public ItemFireChakraModeScroll() {
        this.setRegistryName("fire_chakra_mode_scroll");
        this.func_77655_b("fire_chakra_mode_scroll");
        this.func_77637_a(ShinobiAddonTab.SHINOBI_ADDON_TAB);
        this.func_77625_d(1);
        this.func_77656_e(1);
    }

    /**
     * Both refusals return FAIL with the same stack, so the scroll is never consumed or altered
     * here. Only the SUCCESS path opens the GUI.
     */
    @Override
    public ActionResult<ItemStack> func_77659_a(World world, EntityPlayer player, EnumHand hand) {
        ItemStack scroll = player.func_184586_b(hand);
        
        // These checks run on both sides; messages are sent only when field_72995_K is false.
        // The null test comes first, so isJutsuEnabled is never passed a null jutsu.
        {
            // Verifica se o jutsu foi registrado corretamente
            if (ShinobiAddonInjectedJutsu.FIRE_CHAKRA_MODE == null) {
                // Notifica o jogador se o jutsu não foi carregado
                if (!world.field_72995_K)
                    player.func_145747_a(new TextComponentString(TextFormatting.RED + "Error: Fire Chakra Mode jutsu failed to load!"));
                return new ActionResult<>(EnumActionResult.FAIL, scroll);
            }
            
            // Verifica se o jogador já tem o elemento fogo instalado
            ItemStack katonStack = ProcedureUtils.getMatchingItemStack(player, ItemKaton.block);
            // If there is no matching Katon stack, the stack is empty, or it is not an
            // ItemJutsu.Base, the already-learned check is skipped and the GUI still opens.
            if (katonStack != null && !katonStack.func_190926_b() && katonStack.func_77973_b() instanceof ItemJutsu.Base) {
                ItemJutsu.Base katonItem = (ItemJutsu.Base) katonStack.func_77973_b();
                
                // Verifica se o jutsu já foi ensinado
                if (katonItem.isJutsuEnabled(katonStack, ShinobiAddonInjectedJutsu.FIRE_CHAKRA_MODE)) {
                    if (!world.field_72995_K)
                        player.func_145747_a(new TextComponentString(TextFormatting.YELLOW + "You have already learned Fire Chakra Mode."));
                    return new ActionResult<>(EnumActionResult.FAIL, scroll);
                }
            }
        }
        
        // Abre a GUI do jutsu scroll
        int x = (int) player.field_70165_t;
        int y = (int) player.field_70163_u;
        int z = (int) player.field_70161_v;
        // The casts truncate toward zero, so x = -3.7 passes -3, not -4. This scroll passes GUI id
        // 1001; the other fire scrolls here pass 1002 to 1004.
        player.openGui(ShinobiAddon.instance, GuiScrollFireChakraModeGui.GUIID, world, x, y, z);
        
        return new ActionResult<>(EnumActionResult.SUCCESS, scroll);
    }

    @Override
    public void func_77624_a(ItemStack stack, @Nullable World worldIn, List<String> tooltip, ITooltipFlag flagIn) {
        tooltip.add(TextFormatting.GRAY + "B-rank jutsu scroll");
    }

    @Override
    public int func_77619_b() {
        return 0;
    }
}
