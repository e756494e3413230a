// Stand-in for Minecraft's EntityPlayerSP, written from this project's calls: the client's own player; the chat and
// action-bar text it gets goes to the HUD; its respawn request reaches the server; its movement input comes from the
// movement and sprint keys.
package net.minecraft.client.entity;

import com.mojang.authlib.GameProfile;
import java.util.UUID;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.WorldClient;
import net.minecraft.client.settings.GameSettings;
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

    // The movement input, read from the keys each tick: forward and strafe, and sprinting once the sprint key is held
    // while walking forward (it stops when forward is let go); the server's player gets them on its next tick, as the
    // game's movement and entity action packets carry them.
    @Override
    public void func_70636_d() {
        GameSettings keys = this.field_71159_c.field_71474_y;
        this.field_191988_bg = (keys.field_74351_w.func_151470_d() ? 1.0F : 0.0F) - (keys.field_74368_y.func_151470_d() ? 1.0F : 0.0F);
        this.field_70702_br = (keys.field_74370_x.func_151470_d() ? 1.0F : 0.0F) - (keys.field_74366_z.func_151470_d() ? 1.0F : 0.0F);
        if (!this.func_70051_ag() && this.field_191988_bg >= 0.8F && keys.field_151444_V.func_151470_d()) {
            this.func_70031_b(true);
        } else if (this.func_70051_ag() && this.field_191988_bg < 0.8F) {
            this.func_70031_b(false);
        }
        float forward = this.field_191988_bg;
        float strafe = this.field_70702_br;
        boolean sprinting = this.func_70051_ag();
        UUID id = this.func_110124_au();
        this.field_71159_c.func_147114_u().hostSend(() -> {
            EntityPlayerMP player = FMLCommonHandler.instance().getMinecraftServerInstance().func_184103_al().func_177451_a(id);
            if (player != null) {
                player.field_191988_bg = forward;
                player.field_70702_br = strafe;
                if (player.func_70051_ag() != sprinting) {
                    player.func_70031_b(sprinting);
                }
            }
        });
        super.func_70636_d();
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

    // The respawn request (the game's client status packet): on its next tick the server respawns its player, if
    // dead, through the player list.
    public void func_71004_bE() {
        UUID id = this.func_110124_au();
        this.field_71159_c.func_147114_u().hostSend(() -> {
            MinecraftServer server = FMLCommonHandler.instance().getMinecraftServerInstance();
            EntityPlayerMP player = server.func_184103_al().func_177451_a(id);
            if (player != null && player.func_110143_aJ() <= 0.0F) {
                server.func_184103_al().func_72368_a(player, 0, false);
            }
        });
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
