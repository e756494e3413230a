// Stand-in for Minecraft's Minecraft, written from this project's calls: the game client, one per JVM and with no
// display, connected in process to the integrated server, showing one logged-in player at a time; the host drives it
// through its host methods. While its player is dead, asking for no screen shows the game-over screen.
package net.minecraft.client;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.AbstractMap;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.UUID;
import net.minecraft.client.entity.EntityPlayerSP;
import net.minecraft.client.gui.FontRenderer;
import net.minecraft.client.gui.GuiButton;
import net.minecraft.client.gui.GuiGameOver;
import net.minecraft.client.gui.GuiIngame;
import net.minecraft.client.gui.GuiScreen;
import net.minecraft.client.gui.ScaledResolution;
import net.minecraft.client.gui.inventory.GuiInventory;
import net.minecraft.client.multiplayer.WorldClient;
import net.minecraft.client.network.NetHandlerPlayClient;
import net.minecraft.client.particle.ParticleManager;
import net.minecraft.client.renderer.EntityRenderer;
import net.minecraft.client.renderer.RenderGlobal;
import net.minecraft.client.renderer.color.BlockColors;
import net.minecraft.client.renderer.color.ItemColors;
import net.minecraft.client.renderer.entity.RenderManager;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.renderer.texture.TextureMap;
import net.minecraft.client.resources.ResourcePackRepository;
import net.minecraft.client.settings.GameSettings;
import net.minecraft.client.settings.KeyBinding;
import net.minecraft.block.state.IBlockState;
import net.minecraft.entity.Entity;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.item.ItemStack;
import net.minecraft.util.ActionResult;
import net.minecraft.util.EnumActionResult;
import net.minecraft.util.EnumHand;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.MathHelper;
import net.minecraft.util.math.RayTraceResult;
import net.minecraft.util.math.Vec3d;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.MouseHelper;
import net.minecraft.world.World;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.common.FMLCommonHandler;
import net.minecraftforge.fml.common.gameevent.InputEvent;
import net.minecraftforge.fml.common.gameevent.TickEvent;
import net.minecraftforge.fml.relauncher.Side;
import org.lwjgl.input.Keyboard;
import org.lwjgl.input.Mouse;

public class Minecraft {
    private static Minecraft instance;
    public EntityPlayerSP field_71439_g;
    public WorldClient field_71441_e;
    public GuiScreen field_71462_r;
    public final GameSettings field_71474_y = new GameSettings();
    public final FontRenderer field_71466_p = new FontRenderer();
    public final GuiIngame field_71456_v = new GuiIngame(this);
    public final ParticleManager field_71452_i = new ParticleManager();
    public final TextureManager field_71446_o = new TextureManager();
    public final RenderGlobal field_71438_f = new RenderGlobal();
    public final EntityRenderer field_71460_t = new EntityRenderer(this);
    public final MouseHelper field_71417_B = new MouseHelper();
    public int field_71443_c = 854;
    public int field_71440_d = 480;
    private final TextureMap textureMap = new TextureMap();
    private final ResourcePackRepository resourcePacks = new ResourcePackRepository();
    private final ItemColors itemColors = new ItemColors();
    private final BlockColors blockColors = new BlockColors();
    private RenderManager renderManager;
    private MinecraftServer server;
    private EntityPlayerMP serverPlayer;
    private NetHandlerPlayClient connection;
    private final Map<UUID, Object[]> kept = new HashMap<>();
    private final Map<UUID, List<Runnable>> pending = new HashMap<>();
    private final Queue<Map.Entry<KeyBinding, Boolean>> keyEvents = new ArrayDeque<>();

    public static Minecraft func_71410_x() {
        if (instance == null) {
            instance = new Minecraft();
        }
        return instance;
    }

    public TextureManager func_110434_K() {
        return this.field_71446_o;
    }

    public TextureMap func_147117_R() {
        return this.textureMap;
    }

    public ResourcePackRepository func_110438_M() {
        return this.resourcePacks;
    }

    public ItemColors getItemColors() {
        return this.itemColors;
    }

    public BlockColors func_184125_al() {
        return this.blockColors;
    }

    public RenderManager func_175598_ae() {
        if (this.renderManager == null) {
            this.renderManager = new RenderManager(this.field_71474_y);
        }
        return this.renderManager;
    }

    public Entity func_175606_aa() {
        return this.field_71439_g;
    }

    public NetHandlerPlayClient func_147114_u() {
        return this.connection;
    }

    public ListenableFuture<Object> func_152344_a(Runnable task) {
        task.run();
        return Futures.immediateFuture(null);
    }

    public boolean func_147113_T() {
        return this.field_71462_r != null && this.field_71462_r.func_73868_f();
    }

    public void func_71364_i() {
    }

    public void func_147108_a(GuiScreen screen) {
        if (screen == null && this.field_71439_g != null && this.field_71439_g.func_110143_aJ() <= 0.0F) {
            screen = new GuiGameOver();
        }
        GuiScreen old = this.field_71462_r;
        if (old != null && screen != old) {
            old.func_146281_b();
        }
        this.field_71462_r = screen;
        if (screen != null) {
            ScaledResolution resolution = new ScaledResolution(this);
            screen.func_146280_a(this, resolution.func_78326_a(), resolution.func_78328_b());
        }
    }

    // host: connects this client to the integrated server as the given player: a client world for its dimension, an
    // EntityPlayerSP with its UUID, name and entity id, and the server's entities mirrored.
    public void connect(MinecraftServer server, EntityPlayerMP serverPlayer) {
        this.func_147108_a(null);
        this.server = server;
        this.serverPlayer = serverPlayer;
        this.connection = new NetHandlerPlayClient();
        Side previous = FMLCommonHandler.instance().setEffectiveSide(Side.CLIENT);
        this.enterWorld();
        this.syncFromServer();
        if (this.field_71462_r instanceof GuiGameOver) {
            this.func_147108_a(null);
        }
        FMLCommonHandler.instance().setEffectiveSide(previous);
    }

    // host: the client shows another logged-in player, as that player's own game client would: the client world,
    // player and open screen of the player shown so far are kept for when it is shown again; a player not shown
    // before is connected.
    public void showPlayer(EntityPlayerMP player) {
        this.kept.put(this.serverPlayer.func_110124_au(), new Object[] {this.field_71441_e, this.field_71439_g, this.field_71462_r, this.connection});
        Object[] session = this.kept.get(player.func_110124_au());
        this.field_71462_r = null;
        if (session == null) {
            this.connect(this.server, player);
        } else {
            this.serverPlayer = player;
            this.field_71441_e = (WorldClient) session[0];
            this.field_71439_g = (EntityPlayerSP) session[1];
            this.field_71462_r = (GuiScreen) session[2];
            this.connection = (NetHandlerPlayClient) session[3];
        }
        Side previous = FMLCommonHandler.instance().setEffectiveSide(Side.CLIENT);
        this.syncFromServer();
        List<Runnable> waiting = this.pending.remove(player.func_110124_au());
        if (waiting != null) {
            waiting.forEach(Runnable::run);
        }
        FMLCommonHandler.instance().setEffectiveSide(previous);
    }

    // host: a message from the server to a player the client does not show now; that player's client handles it, in
    // the order sent, when it is shown.
    public void hostHandleLater(UUID player, Runnable handling) {
        this.pending.computeIfAbsent(player, k -> new ArrayList<>()).add(handling);
    }

    private void enterWorld() {
        int dimension = this.serverPlayer.field_71093_bK;
        this.field_71441_e = new WorldClient(dimension, this.server.func_71218_a(dimension).func_72905_C());
        this.field_71439_g = new EntityPlayerSP(this, this.field_71441_e, this.serverPlayer.func_146103_bH());
        this.field_71439_g.func_145769_d(this.serverPlayer.func_145782_y());
        this.field_71439_g.copyFromServer(this.serverPlayer);
        this.field_71441_e.func_72838_d(this.field_71439_g);
    }

    private void syncFromServer() {
        if (this.serverPlayer.field_71093_bK != this.field_71441_e.field_73011_w.getDimension()) {
            this.enterWorld();
        }
        World serverWorld = this.server.func_71218_a(this.serverPlayer.field_71093_bK);
        this.field_71441_e.copyTime(serverWorld);
        this.field_71439_g.copyFromServer(this.serverPlayer);
        this.field_71441_e.mirrorEntities(serverWorld);
    }

    // host: one game tick: the server handles what the clients sent since its last tick, the server tick, the sync from
    // server to client, the client tick (the key events since the last tick, then the key binds) and one frame (the
    // server tick and the world update are skipped while a screen that pauses the game is open, as in single player).
    public void runTick() {
        FMLCommonHandler handler = FMLCommonHandler.instance();
        Side previous = handler.setEffectiveSide(Side.SERVER);
        boolean paused = this.func_147113_T();
        this.connection.hostHandleSent();
        for (Object[] session : this.kept.values()) {
            ((NetHandlerPlayClient) session[3]).hostHandleSent();
        }
        if (!paused) {
            this.server.tick();
        }
        handler.setEffectiveSide(Side.CLIENT);
        this.syncFromServer();
        if (this.field_71462_r == null && this.field_71439_g.func_110143_aJ() <= 0.0F) {
            this.func_147108_a(null);
        }
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        for (Map.Entry<KeyBinding, Boolean> event; (event = this.keyEvents.poll()) != null; ) {
            this.keyEvent(event.getKey(), event.getValue());
        }
        if (this.field_71462_r != null) {
            this.field_71462_r.func_73876_c();
        } else {
            this.processKeyBinds();
        }
        if (!paused) {
            this.field_71441_e.tickEntities();
            this.field_71452_i.func_78868_a();
        }
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
        this.renderFrame(1.0F);
        handler.setEffectiveSide(previous);
    }

    // The vanilla bindings the game handles itself: a hotbar key selects its slot, the swap key swaps main and off
    // hand (the server takes each on its next tick, as the held item change and swap packets reach it), the inventory
    // key opens the player's inventory screen.
    private void processKeyBinds() {
        EntityPlayerMP player = this.serverPlayer;
        while (this.field_71474_y.field_151445_Q.func_151468_f()) {
            this.func_147108_a(new GuiInventory(this.field_71439_g));
        }
        for (int i = 0; i < 9; ++i) {
            if (this.field_71474_y.field_151456_ac[i].func_151468_f()) {
                int slot = i;
                this.field_71439_g.field_71071_by.field_70461_c = slot;
                this.connection.hostSend(() -> player.field_71071_by.field_70461_c = slot);
            }
        }
        while (this.field_71474_y.field_186718_X.func_151468_f()) {
            this.connection.hostSend(() -> {
                ItemStack off = player.func_184592_cb();
                player.func_184611_a(EnumHand.OFF_HAND, player.func_184614_ca());
                player.func_184611_a(EnumHand.MAIN_HAND, off);
            });
        }
    }

    private void renderFrame(float partialTicks) {
        MinecraftForge.EVENT_BUS.post(new TickEvent.RenderTickEvent(TickEvent.Phase.START, partialTicks));
        this.field_71460_t.func_78471_a(partialTicks, 0L);
        this.field_71456_v.func_175180_a(partialTicks);
        this.field_71466_p.drawnText.clear();
        this.field_71466_p.drawnAt.clear();
        if (this.field_71462_r != null) {
            this.field_71462_r.func_73863_a(-1, -1, partialTicks);
        }
        MinecraftForge.EVENT_BUS.post(new TickEvent.RenderTickEvent(TickEvent.Phase.END, partialTicks));
    }

    // host: presses the binding's key as the keyboard would, holds it for the given game ticks, then releases it; the
    // client reads each key event in its next tick.
    public void pressKey(KeyBinding binding, int ticks) throws IOException {
        this.pressKeys(Collections.singletonList(binding), ticks);
    }

    // host: presses the bindings' keys together (in the order given), holds them for the given game ticks, then
    // releases them.
    public void pressKeys(List<KeyBinding> bindings, int ticks) throws IOException {
        for (KeyBinding binding : bindings) {
            this.keyEvents.add(new AbstractMap.SimpleEntry<>(binding, true));
        }
        for (int i = 0; i < ticks; i++) {
            this.runTick();
        }
        for (KeyBinding binding : bindings) {
            this.keyEvents.add(new AbstractMap.SimpleEntry<>(binding, false));
        }
    }

    // One key event as the client tick reads it: to the open screen if there is one, else the bindings on that key,
    // then Forge's key input event.
    private void keyEvent(KeyBinding binding, boolean down) {
        int code = binding.func_151463_i();
        Keyboard.setKeyState(code, '\0', down);
        if (this.field_71462_r != null) {
            try {
                this.field_71462_r.func_146282_l();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        } else {
            for (KeyBinding other : this.field_71474_y.field_74324_K) {
                if (other == binding || code != 0 && other.func_151463_i() == code) {
                    other.hostSetPressed(down);
                }
            }
            MinecraftForge.EVENT_BUS.post(new InputEvent.KeyInputEvent());
        }
    }

    // host: draws the open screen once and returns the text it drew (formatting removed), empty if none is open.
    public List<String> drawCurrentScreen() {
        Side previous = FMLCommonHandler.instance().setEffectiveSide(Side.CLIENT);
        this.field_71466_p.drawnText.clear();
        this.field_71466_p.drawnAt.clear();
        if (this.field_71462_r != null) {
            // drawn with the pointer where the last click left it, as each frame is
            int scale = this.field_71443_c / new ScaledResolution(this).func_78326_a();
            this.field_71462_r.func_73863_a(Mouse.getX() / scale, (this.field_71440_d - Mouse.getY() - 1) / scale, 1.0F);
        }
        FMLCommonHandler.instance().setEffectiveSide(previous);
        return new ArrayList<>(this.field_71466_p.drawnText);
    }

    // host: clicks (left button, at its centre) the open screen's first visible button whose label (formatting
    // removed, any case) or id is the given text; false when there is no such button.
    public boolean clickButton(String labelOrId) throws IOException {
        if (this.field_71462_r == null) {
            return false;
        }
        for (GuiButton button : new ArrayList<>(this.field_71462_r.hostButtons())) {
            String label = button.field_146126_j == null ? "" : button.field_146126_j.replaceAll("\u00a7.", "");
            if (button.field_146125_m && (label.trim().equalsIgnoreCase(labelOrId.trim())
                    || String.valueOf(button.field_146127_k).equals(labelOrId.trim()))) {
                this.clickAt(button.field_146128_h + button.field_146120_f / 2, button.field_146129_i + button.field_146121_g / 2);
                return true;
            }
        }
        return false;
    }

    // host: clicks (left button) the open screen at a GUI position as the game does (the client first catches up with
    // the server): the pointer moved there, a frame drawn with it there (screens take hover from the frame), then press
    // and release.
    public void clickAt(int x, int y) throws IOException {
        int scale = this.field_71443_c / new ScaledResolution(this).func_78326_a();
        Mouse.setPosition(x * scale, this.field_71440_d - y * scale - 1);
        Side previous = FMLCommonHandler.instance().setEffectiveSide(Side.CLIENT);
        this.syncFromServer();
        this.field_71462_r.func_73863_a(x, y, 1.0F);
        this.field_71462_r.hostClick(x, y, 0);
        FMLCommonHandler.instance().setEffectiveSide(previous);
    }

    // host: types the text into the open screen, one key event (press and release) per character; '\n' is Enter and
    // '\b' is Backspace.
    public void typeText(String text) throws IOException {
        Side previous = FMLCommonHandler.instance().setEffectiveSide(Side.CLIENT);
        for (char c : text.toCharArray()) {
            int code = keyCodeOf(c);
            char typed = c == '\n' ? '\r' : c;
            for (boolean down : new boolean[] {true, false}) {
                if (this.field_71462_r != null) {
                    Keyboard.setKeyState(code, typed, down);
                    this.field_71462_r.func_146282_l();
                }
            }
        }
        FMLCommonHandler.instance().setEffectiveSide(previous);
    }

    private static int keyCodeOf(char c) {
        String[] rows = {"1234567890", "qwertyuiop", "asdfghjkl", "zxcvbnm"};
        int[] firstCodes = {2, 16, 30, 44};
        for (int i = 0; i < rows.length; i++) {
            int index = rows[i].indexOf(Character.toLowerCase(c));
            if (index >= 0) {
                return firstCodes[i] + index;
            }
        }
        return c == '\n' ? Keyboard.KEY_RETURN : c == '\b' ? 14 : c == ' ' ? 57 : 0;
    }

    // host: the player holds or lets go of the sneak key: the client player sneaks and tells the server, as the
    // game's entity action packet does (the server takes it on its next tick).
    public void setSneaking(boolean sneaking) {
        EntityPlayerMP player = this.serverPlayer;
        this.field_71439_g.func_70095_a(sneaking);
        this.connection.hostSend(() -> player.func_70095_a(sneaking));
    }

    // host: the mouse turns the player to the given yaw and pitch (pitch within -90..90); the server's player turns
    // with it, as the game's movement packet tells it.
    public void look(float yaw, float pitch) {
        pitch = MathHelper.func_76131_a(pitch, -90.0F, 90.0F);
        for (EntityPlayer player : new EntityPlayer[] {this.field_71439_g, this.serverPlayer}) {
            player.field_70177_z = player.field_70759_as = yaw;
            player.field_70125_A = pitch;
        }
    }

    // host: the entity under the crosshair within reach (3 blocks, as the game gives a player not in creative), in the
    // client world; null when there is none.
    public Entity pointedEntity() {
        Vec3d eyes = this.field_71439_g.func_174824_e(1.0F);
        Vec3d end = eyes.func_178787_e(this.field_71439_g.func_70676_i(1.0F).func_186678_a(3.0D));
        Entity best = null;
        double bestDistance = 3.0D;
        for (Entity entity : this.field_71441_e.func_72839_b(this.field_71439_g, this.field_71439_g.func_174813_aQ().func_186662_g(5.0D))) {
            RayTraceResult hit = entity.func_174813_aQ().func_186662_g(0.3D).func_72327_a(eyes, end);
            if (hit != null && eyes.func_72438_d(hit.field_72307_f) < bestDistance) {
                best = entity;
                bestDistance = eyes.func_72438_d(hit.field_72307_f);
            }
        }
        return best;
    }

    // host: a right click as the game makes it with the main hand (what the client sent before reaches the server
    // first, and the client catches up with the server): on the entity under the crosshair (client's part,
    // then the server's), else on the block under it (5 blocks, traced in the server's world, whose blocks the client
    // world does not mirror; client's part, then the server's), else with the held item (client's part, then the
    // server's); an item that starts being used is held for the given game ticks, then released.
    public void rightClick(int holdTicks) {
        FMLCommonHandler handler = FMLCommonHandler.instance();
        Side previous = handler.setEffectiveSide(Side.SERVER);
        this.connection.hostHandleSent();
        handler.setEffectiveSide(Side.CLIENT);
        this.syncFromServer();
        Entity target = this.pointedEntity();
        Vec3d eyes = this.field_71439_g.func_174824_e(1.0F);
        RayTraceResult block = target != null ? null
                : this.serverPlayer.field_70170_p.func_147447_a(eyes, eyes.func_178787_e(this.field_71439_g.func_70676_i(1.0F).func_186678_a(5.0D)), false, false, true);
        if (block != null) {
            EnumActionResult client = useOnBlock(this.field_71439_g, this.field_71441_e, block);
            handler.setEffectiveSide(Side.SERVER);
            EnumActionResult server = useOnBlock(this.serverPlayer, this.serverPlayer.field_70170_p, block);
            handler.setEffectiveSide(previous);
            if (client == EnumActionResult.SUCCESS || server == EnumActionResult.SUCCESS) {
                return;
            }
            handler.setEffectiveSide(Side.CLIENT);
        }
        if (target != null) {
            EnumActionResult client = this.field_71439_g.func_190775_a(target, EnumHand.MAIN_HAND);
            handler.setEffectiveSide(Side.SERVER);
            Entity serverTarget = this.serverPlayer.field_70170_p.func_73045_a(target.func_145782_y());
            EnumActionResult server = serverTarget == null ? EnumActionResult.PASS : this.serverPlayer.func_190775_a(serverTarget, EnumHand.MAIN_HAND);
            handler.setEffectiveSide(previous);
            if (client == EnumActionResult.SUCCESS || server == EnumActionResult.SUCCESS) {
                return;
            }
            handler.setEffectiveSide(Side.CLIENT);
        }
        ItemStack held = this.field_71439_g.func_184614_ca();
        if (!held.func_190926_b() && !MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickItem(this.field_71439_g, EnumHand.MAIN_HAND))) {
            ActionResult<ItemStack> result = held.func_77957_a(this.field_71441_e, this.field_71439_g, EnumHand.MAIN_HAND);
            this.field_71439_g.func_184611_a(EnumHand.MAIN_HAND, result.func_188398_b());
        }
        handler.setEffectiveSide(Side.SERVER);
        this.serverPlayer.field_71134_c.func_187250_a(this.serverPlayer, this.serverPlayer.field_70170_p, this.serverPlayer.func_184614_ca(), EnumHand.MAIN_HAND);
        handler.setEffectiveSide(previous);
        if (this.serverPlayer.func_184587_cr()) {
            for (int i = 0; i < holdTicks && this.serverPlayer.func_184587_cr(); i++) {
                this.runTick();
            }
            handler.setEffectiveSide(Side.CLIENT);
            this.field_71439_g.func_184602_cy();
            handler.setEffectiveSide(Side.SERVER);
            this.serverPlayer.func_184602_cy();
            handler.setEffectiveSide(previous);
        }
    }

    // A right click on a block, as the game's processRightClickBlock makes it: the block's activation, else the held
    // item used on the block's face at the point hit.
    private static EnumActionResult useOnBlock(EntityPlayer player, World world, RayTraceResult hit) {
        BlockPos pos = hit.func_178782_a();
        IBlockState state = world.func_180495_p(pos);
        float x = (float) (hit.field_72307_f.field_72450_a - pos.func_177958_n());
        float y = (float) (hit.field_72307_f.field_72448_b - pos.func_177956_o());
        float z = (float) (hit.field_72307_f.field_72449_c - pos.func_177952_p());
        if (state.func_177230_c().func_180639_a(world, pos, state, player, EnumHand.MAIN_HAND, hit.field_178784_b, x, y, z)) {
            return EnumActionResult.SUCCESS;
        }
        ItemStack held = player.func_184614_ca();
        return held.func_190926_b() ? EnumActionResult.PASS
                : held.func_77973_b().func_180614_a(player, world, pos, EnumHand.MAIN_HAND, hit.field_178784_b, x, y, z);
    }

    // host: a left click on the entity under the crosshair as the game makes it (what the client sent before reaches
    // the server first, and the client catches up with the server; client's part, then the server's);
    // false when there is none.
    public boolean leftClick() {
        FMLCommonHandler handler = FMLCommonHandler.instance();
        Side previous = handler.setEffectiveSide(Side.SERVER);
        this.connection.hostHandleSent();
        handler.setEffectiveSide(Side.CLIENT);
        this.syncFromServer();
        Entity target = this.pointedEntity();
        if (target == null) {
            handler.setEffectiveSide(previous);
            return false;
        }
        this.field_71439_g.func_71059_n(target);
        handler.setEffectiveSide(Side.SERVER);
        Entity serverTarget = this.serverPlayer.field_70170_p.func_73045_a(target.func_145782_y());
        if (serverTarget != null) {
            this.serverPlayer.func_71059_n(serverTarget);
        }
        handler.setEffectiveSide(previous);
        return true;
    }

    // host: closes the open screen, as the game does when a screen is left.
    public void closeScreen() {
        Side previous = FMLCommonHandler.instance().setEffectiveSide(Side.CLIENT);
        this.func_147108_a(null);
        FMLCommonHandler.instance().setEffectiveSide(previous);
    }
}
