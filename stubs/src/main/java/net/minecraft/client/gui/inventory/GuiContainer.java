// Stand-in for Minecraft's GuiContainer, written from this project's calls: a screen over a container, centred by
// its size, drawing its background and foreground layers around the buttons. A click on a slot is the game's window
// click: on the client's container, then on the server's side of the window, whose slots and carried stack come back
// to the client (after each click and each tick); leaving the screen closes the window on the server too.
package net.minecraft.client.gui.inventory;

import java.io.IOException;
import java.util.function.BiConsumer;
import net.minecraft.client.gui.GuiScreen;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.inventory.ClickType;
import net.minecraft.inventory.Container;
import net.minecraft.inventory.Slot;
import net.minecraft.item.ItemStack;
import net.minecraft.server.MinecraftServer;
import net.minecraftforge.fml.common.FMLCommonHandler;
import net.minecraftforge.fml.relauncher.Side;

public abstract class GuiContainer extends GuiScreen {
    protected int field_146999_f = 176;
    protected int field_147000_g = 166;
    public Container field_147002_h;
    protected int field_147003_i;
    protected int field_147009_r;
    // the server's side of this window, the container the server had open when the screen was set up (the game tells
    // windows apart by their id)
    private Container window;

    public GuiContainer(Container container) {
        this.field_147002_h = container;
    }

    @Override
    public void func_73866_w_() {
        super.func_73866_w_();
        this.field_146297_k.field_71439_g.field_71070_bA = this.field_147002_h;
        this.field_147003_i = (this.field_146294_l - this.field_146999_f) / 2;
        this.field_147009_r = (this.field_146295_m - this.field_147000_g) / 2;
        EntityPlayerMP player = this.serverPlayer();
        this.window = player == null ? null : player.field_71070_bA;
    }

    @Override
    public void func_73863_a(int mouseX, int mouseY, float partialTicks) {
        this.func_146976_a(partialTicks, mouseX, mouseY);
        super.func_73863_a(mouseX, mouseY, partialTicks);
        this.func_146979_b(mouseX, mouseY);
    }

    protected abstract void func_146976_a(float partialTicks, int mouseX, int mouseY);

    protected void func_146979_b(int mouseX, int mouseY) {
    }

    protected void func_191948_b(int mouseX, int mouseY) {
        Slot slot = this.slotAt(mouseX, mouseY);
        if (slot != null && !slot.func_75211_c().func_190926_b()) {
            this.func_146279_a(slot.func_75211_c().func_82833_r(), mouseX, mouseY);
        }
    }

    private Slot slotAt(int mouseX, int mouseY) {
        for (Slot slot : this.field_147002_h.field_75151_b) {
            int x = this.field_147003_i + slot.field_75223_e;
            int y = this.field_147009_r + slot.field_75221_f;
            if (mouseX >= x && mouseX < x + 16 && mouseY >= y && mouseY < y + 16) {
                return slot;
            }
        }
        return null;
    }

    @Override
    protected void func_73864_a(int mouseX, int mouseY, int mouseButton) throws IOException {
        super.func_73864_a(mouseX, mouseY, mouseButton);
        Slot slot = this.slotAt(mouseX, mouseY);
        if (slot != null) {
            this.func_184098_a(slot, slot.field_75222_d, mouseButton, ClickType.PICKUP);
        }
    }

    protected void func_184098_a(Slot slotIn, int slotId, int mouseButton, ClickType type) {
        this.field_147002_h.func_184996_a(slotId, mouseButton, type, this.field_146297_k.field_71439_g);
        this.hostOnServer((container, player) -> container.func_184996_a(slotId, mouseButton, type, player));
    }

    @Override
    public void func_73876_c() {
        super.func_73876_c();
        this.syncFromServer();
    }

    @Override
    public void func_146281_b() {
        this.field_146297_k.field_71439_g.field_71071_by.func_70437_b(ItemStack.field_190927_a);
        this.field_147002_h.func_75134_a(this.field_146297_k.field_71439_g);
        this.field_146297_k.field_71439_g.field_71070_bA = this.field_146297_k.field_71439_g.field_71069_bz;
        this.hostOnServer((container, player) -> player.func_71128_l());
    }

    @Override
    public boolean func_73868_f() {
        return false;
    }

    // host: where a slot of this screen is on the screen (its top left corner; a slot is 16 by 16).
    public int[] hostSlotAt(Slot slot) {
        return new int[] {this.field_147003_i + slot.field_75223_e, this.field_147009_r + slot.field_75221_f};
    }

    // host: what the game's window messages from this screen do on the server: the action on the server player's side
    // of this window while that is still open, then its slots and carried stack sent back.
    protected void hostOnServer(BiConsumer<Container, EntityPlayerMP> action) {
        EntityPlayerMP player = this.serverPlayer();
        if (player == null || player.field_71070_bA != this.window) {
            return;
        }
        Side previous = FMLCommonHandler.instance().setEffectiveSide(Side.SERVER);
        try {
            action.accept(this.window, player);
        } finally {
            FMLCommonHandler.instance().setEffectiveSide(previous);
        }
        this.syncFromServer();
    }

    private void syncFromServer() {
        EntityPlayerMP player = this.serverPlayer();
        if (player == null || player.field_71070_bA != this.window || this.window.field_75151_b.size() != this.field_147002_h.field_75151_b.size()) {
            return;
        }
        for (int i = 0; i < this.window.field_75151_b.size(); ++i) {
            this.field_147002_h.func_75141_a(i, this.window.func_75139_a(i).func_75211_c().func_77946_l());
        }
        this.field_146297_k.field_71439_g.field_71071_by.func_70437_b(player.field_71071_by.func_70445_o().func_77946_l());
    }

    private EntityPlayerMP serverPlayer() {
        MinecraftServer server = FMLCommonHandler.instance().getMinecraftServerInstance();
        return server == null || this.field_146297_k.field_71439_g == null ? null
                : server.func_184103_al().func_177451_a(this.field_146297_k.field_71439_g.func_110124_au());
    }
}
