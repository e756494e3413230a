// Stand-in for Minecraft's EntityPlayerSP, written from this project's calls: the client's own player; the chat and
// action-bar text it gets goes to the HUD; its respawn request reaches the server.
package net.minecraft.client.entity;

import com.mojang.authlib.GameProfile;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.WorldClient;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.item.ItemStack;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.NonNullList;
import net.minecraft.util.text.ITextComponent;
import net.minecraft.world.World;
import net.minecraftforge.fml.common.FMLCommonHandler;
import net.minecraftforge.fml.relauncher.Side;

public class EntityPlayerSP extends AbstractClientPlayer {
    protected final Minecraft field_71159_c;

    public EntityPlayerSP(Minecraft mc, World world, GameProfile profile) {
        super(world, profile);
        this.field_71159_c = mc;
    }

    @Override
    public void func_145747_a(ITextComponent component) {
        this.field_71159_c.field_71456_v.func_146158_b().func_146227_a(component);
    }

    @Override
    public void func_146105_b(ITextComponent component, boolean actionBar) {
        if (actionBar) {
            this.field_71159_c.field_71456_v.func_175188_a(component, false);
        } else {
            this.field_71159_c.field_71456_v.func_146158_b().func_146227_a(component);
        }
    }

    public void func_71165_d(String message) {
        if (!message.startsWith("/")) {
            return;
        }
        MinecraftServer server = FMLCommonHandler.instance().getMinecraftServerInstance();
        EntityPlayerMP sender = server.func_184103_al().func_177451_a(this.func_110124_au());
        Side previous = FMLCommonHandler.instance().setEffectiveSide(Side.SERVER);
        server.func_71187_D().func_71556_a(sender, message);
        FMLCommonHandler.instance().setEffectiveSide(previous);
    }

    // The respawn request (the game's client status packet): the server respawns its player, if dead, through the
    // player list.
    public void func_71004_bE() {
        MinecraftServer server = FMLCommonHandler.instance().getMinecraftServerInstance();
        EntityPlayerMP player = server.func_184103_al().func_177451_a(this.func_110124_au());
        if (player != null && player.func_110143_aJ() <= 0.0F) {
            Side previous = FMLCommonHandler.instance().setEffectiveSide(Side.SERVER);
            server.func_184103_al().func_72368_a(player, 0, false);
            FMLCommonHandler.instance().setEffectiveSide(previous);
        }
    }

    // host: copies what the game's packets carry about the player from its server copy: the entity state (see
    // WorldClient.copyEntityState), the dimension and the inventory (main, armour, off hand) as copies.
    public void copyFromServer(EntityPlayerMP source) {
        WorldClient.copyEntityState(source, this);
        this.field_71093_bK = source.field_71093_bK;
        copyStacks(source.field_71071_by.field_70462_a, this.field_71071_by.field_70462_a);
        copyStacks(source.field_71071_by.field_70460_b, this.field_71071_by.field_70460_b);
        copyStacks(source.field_71071_by.field_184439_c, this.field_71071_by.field_184439_c);
        this.field_71071_by.field_70461_c = source.field_71071_by.field_70461_c;
    }

    private static void copyStacks(NonNullList<ItemStack> from, NonNullList<ItemStack> to) {
        for (int i = 0; i < from.size(); i++) {
            to.set(i, from.get(i).func_77946_l());
        }
    }
}
