// Stand-in for Minecraft's GuiMerchant, written from this project's calls (the vendors' trades): the trade screen over
// the client's copy of a merchant's offers, plain: the merchant's name and one button an offer ("price -> item sold",
// off while the offer is used up). A click trades on the client, then on the server (the game's container-button
// message to the server's side of the window).
package net.minecraft.client.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.inventory.GuiContainer;
import net.minecraft.entity.IMerchant;
import net.minecraft.entity.NpcMerchant;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.InventoryPlayer;
import net.minecraft.inventory.ContainerMerchant;
import net.minecraft.item.ItemStack;
import net.minecraft.village.MerchantRecipe;
import net.minecraft.village.MerchantRecipeList;
import net.minecraft.world.World;
import net.minecraftforge.fml.common.FMLCommonHandler;
import net.minecraftforge.fml.relauncher.Side;

public class GuiMerchant extends GuiContainer {
    private final IMerchant merchant;

    public GuiMerchant(InventoryPlayer playerInventory, IMerchant merchant, World worldIn) {
        super(new ContainerMerchant(playerInventory, merchant, worldIn));
        this.merchant = merchant;
    }

    // host: the client's part of the game's trade window, when the given server player is the client's: the trade
    // screen over a copy of the merchant's offers (as the game's offer list message carries them) under its name.
    public static void hostShow(EntityPlayer serverPlayer, IMerchant villager) {
        Minecraft mc = Minecraft.func_71410_x();
        if (mc.field_71439_g == null || !mc.field_71439_g.func_110124_au().equals(serverPlayer.func_110124_au())) {
            return;
        }
        NpcMerchant merchant = new NpcMerchant(mc.field_71439_g, villager.func_145748_c_());
        MerchantRecipeList offers = villager.func_70934_b(serverPlayer);
        if (offers != null) {
            merchant.func_70930_a(new MerchantRecipeList(offers.func_77202_a()));
        }
        Side previous = FMLCommonHandler.instance().setEffectiveSide(Side.CLIENT);
        try {
            mc.func_147108_a(new GuiMerchant(mc.field_71439_g.field_71071_by, merchant, mc.field_71441_e));
        } finally {
            FMLCommonHandler.instance().setEffectiveSide(previous);
        }
    }

    @Override
    public void func_73866_w_() {
        super.func_73866_w_();
        MerchantRecipeList offers = this.merchant.func_70934_b(this.field_146297_k.field_71439_g);
        for (int i = 0; offers != null && i < offers.size(); ++i) {
            MerchantRecipe offer = offers.get(i);
            String price = describe(offer.func_77394_a()) + (offer.func_77398_c() ? " + " + describe(offer.func_77396_b()) : "");
            this.field_146292_n.add(new GuiButton(i, this.field_147003_i + 8, this.field_147009_r + 20 + i * 24, 160, 20,
                    price + " -> " + describe(offer.func_77397_d())));
        }
    }

    private static String describe(ItemStack stack) {
        return stack.func_190916_E() + " " + stack.func_82833_r();
    }

    @Override
    protected void func_146284_a(GuiButton button) {
        this.field_147002_h.func_75140_a(this.field_146297_k.field_71439_g, button.field_146127_k);
        this.hostOnServer((container, player) -> container.func_75140_a(player, button.field_146127_k));
    }

    @Override
    protected void func_146976_a(float partialTicks, int mouseX, int mouseY) {
        MerchantRecipeList offers = this.merchant.func_70934_b(this.field_146297_k.field_71439_g);
        for (GuiButton button : this.field_146292_n) {
            button.field_146124_l = offers != null && button.field_146127_k < offers.size() && !offers.get(button.field_146127_k).func_82784_g();
        }
    }

    @Override
    protected void func_146979_b(int mouseX, int mouseY) {
        this.field_146289_q.func_78276_b(this.merchant.func_145748_c_().func_150260_c(), 8, 6, 4210752);
    }
}
