package com.velralio.shinobiaddon.items.scrolls.fire;

import com.velralio.shinobiaddon.ShinobiAddon;
import com.velralio.shinobiaddon.creativetab.ShinobiAddonTab;
import com.velralio.shinobiaddon.gui.fire.GuiScrollFireDragonGui;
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
 * Fire Dragon Flame Bullet - Jutsu Scroll Item
 * B-rank jutsu
 */
public class ItemFireDragonBulletScroll extends Item {
    public ItemFireDragonBulletScroll() {
        this.setRegistryName("fire_dragon_flame_bullet_scroll");
        this.func_77655_b("fire_dragon_flame_bullet_scroll");
        this.func_77637_a(ShinobiAddonTab.SHINOBI_ADDON_TAB);
        this.func_77625_d(1);
        this.func_77656_e(1);
    }

    /**
     * Each refusal hands back the unchanged stack with FAIL, so nothing is consumed. Only a use
     * that passes every check reaches openGui and returns SUCCESS.
     */
    @Override
    public ActionResult<ItemStack> func_77659_a(World world, EntityPlayer player, EnumHand hand) {
        ItemStack scroll = player.func_184586_b(hand);
        
        // The load and already-learned checks apply on both sides; messages are sent only when
        // field_72995_K is false. FIRE_DRAGON_BULLET is tested for null before it is passed to
        // isJutsuEnabled.
        {
            // Verifica se o jutsu foi registrado corretamente
            if (ShinobiAddonInjectedJutsu.FIRE_DRAGON_BULLET == null) {
                // Notifica o jogador se o jutsu não foi carregado
                if (!world.field_72995_K)
                    player.func_145747_a(new TextComponentString(TextFormatting.RED + "Error: Fire Dragon Flame Bullet jutsu failed to load!"));
                return new ActionResult<>(EnumActionResult.FAIL, scroll);
            }
            
            // Verifica se o jogador já tem o elemento fogo instalado
            ItemStack katonStack = ProcedureUtils.getMatchingItemStack(player, ItemKaton.block);
            // A null or empty Katon stack, or one whose item is not an ItemJutsu.Base, skips the
            // learned check, so the GUI opens as for a new jutsu.
            if (katonStack != null && !katonStack.func_190926_b() && katonStack.func_77973_b() instanceof ItemJutsu.Base) {
                ItemJutsu.Base katonItem = (ItemJutsu.Base) katonStack.func_77973_b();
                
                // Verifica se o jutsu já foi ensinado
                if (katonItem.isJutsuEnabled(katonStack, ShinobiAddonInjectedJutsu.FIRE_DRAGON_BULLET)) {
                    if (!world.field_72995_K)
                        player.func_145747_a(new TextComponentString(TextFormatting.YELLOW + "You have already learned Fire Dragon Flame Bullet."));
                    return new ActionResult<>(EnumActionResult.FAIL, scroll);
                }
            }
        }
        
        // Abre a GUI do jutsu scroll
        int x = (int) player.field_70165_t;
        int y = (int) player.field_70163_u;
        int z = (int) player.field_70161_v;
        // Position is cast to int, which truncates toward zero: y = 64.9 gives 64, x = -0.5 gives
        // 0. GUI id 1002 belongs to this scroll.
        player.openGui(ShinobiAddon.instance, GuiScrollFireDragonGui.GUIID, world, x, y, z);
        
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
