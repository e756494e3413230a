// The start: does the host's part for the mod, single-player style, on the stand-in host in stubs/.
// It loads NarutoMod's stand-in and the mod the way Forge does, starts an integrated server, logs an
// op player named Dev into the overworld, connects the client, then reads one player action a line
// from standard input (other players log in and act through 'login' and 'as'). Every result comes from the mod's
// code through the host.
package example;

import com.velralio.shinobiaddon.ShinobiAddon;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiButton;
import net.minecraft.client.gui.GuiIngame;
import net.minecraft.client.gui.GuiNewChat;
import net.minecraft.client.gui.inventory.GuiContainer;
import net.minecraft.client.gui.inventory.GuiInventory;
import net.minecraft.client.settings.KeyBinding;
import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.entity.player.InventoryPlayer;
import net.minecraft.inventory.EntityEquipmentSlot;
import net.minecraft.inventory.Slot;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.potion.PotionEffect;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.EnumHand;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.math.Vec3d;
import net.minecraft.world.World;
import net.minecraftforge.fml.common.Loader;
import net.minecraftforge.fml.common.registry.EntityEntry;
import net.minecraftforge.fml.common.registry.ForgeRegistries;
import net.minecraftforge.registries.IForgeRegistry;
import net.minecraftforge.registries.IForgeRegistryEntry;
import net.narutomod.Chakra;
import net.narutomod.NarutomodMod;
import net.narutomod.PlayerTracker;
import net.narutomod.entity.EntityBijuManager;
import net.narutomod.entity.EntityEightTails;
import net.narutomod.entity.EntitySixTails;
import net.narutomod.entity.EntityTenTails;
import net.narutomod.entity.EntityTwoTails;

/**
 * Holds one server and its client for the whole run; main feeds act one line at a time, and each
 * action works on the player in dev, which 'as' swaps for the length of one line.
 */
public final class Start {

    /**
     * lookUp tries these domains in this order, so a short name such as "scroll" resolves to the
     * addon's entry first, then NarutoMod's, then Minecraft's.
     */
    private static final String[] DOMAINS = {ShinobiAddon.MODID, "narutomod", "minecraft"};

    private final MinecraftServer server;
    private final Minecraft mc = Minecraft.func_71410_x();
    /**
     * Set by the first connect call during the constructor's login; every action uses it, so it
     * must be non-null before act runs.
     */
    private EntityPlayerMP dev; // the player the lines act as: Dev, or for one 'as' line that player

    /**
     * The mods are loaded before the server exists and told of it only once it is built. The text
     * hooks are set before Dev logs in, so anything printed through them from then on is shown.
     */
    private Start(File runDir) {
        Loader.instance().loadMods(new File(runDir, "config"), NarutomodMod.class, ShinobiAddon.class);
        this.server = new MinecraftServer(new File(runDir, "world"));
        Loader.instance().serverStarting(this.server);
        GuiNewChat.hostListener = text -> System.out.println("[chat] " + text.replaceAll("\u00a7.", ""));
        GuiIngame.hostListener = text -> System.out.println("[action bar] " + text.replaceAll("\u00a7.", ""));
        EntityPlayerMP.hostOtherChat = (p, text) -> System.out.println("[" + p.func_70005_c_() + "'s chat] " + text.replaceAll("\u00a7.", ""));
        EntityPlayerMP.hostOtherActionBar = (p, text) -> System.out.println("[" + p.func_70005_c_() + "'s action bar] " + text.replaceAll("\u00a7.", ""));
        // true makes Dev an op, so slash commands that need op rights work for Dev.
        this.server.func_184103_al().login("Dev", true, this::connect);
    }

    // The login's connection: the client connects to Dev at login, and again to the player the lines act as when it
    // respawns (a new player entity); the start follows it.
    private void connect(EntityPlayerMP player) {
        // The first call, for Dev, sets dev. Later calls connect only when the UUID matches the
        // player the lines act as, so a respawn (a new entity with the same UUID) keeps the client
        // on that player, while another player's login, which also calls back here, does not move
        // the client.
        if (this.dev == null || this.dev.func_110124_au().equals(player.func_110124_au())) {
            this.dev = player;
            this.mc.connect(this.server, player);
        }
    }

    public static void main(String[] args) throws Exception {
        // With no argument the run directory is "run" under the working directory.
        Start start = new Start(new File(args.length > 0 ? args[0] : "run"));
        System.out.println("Dev is in the overworld. Actions: /command, key <binding> [ticks], give <item> [count], "
                + "summon <entity>, sneak [off], look <yaw> <pitch>, use [ticks], attack, screen, click <button or x y>, type <text>, close, tick [n], status, quit");
        System.out.println("Other players: login <name>, as <name> <action>. Dev's growth: xp <amount>, jinchuriki <tails>");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        // Ends at end of input or on quit; the server is stopped in both cases.
        for (String line; (line = in.readLine()) != null; ) {
            line = line.trim();
            // Blank lines and lines starting with "#" are skipped without being echoed.
            if (line.isEmpty() || line.startsWith("#")) continue;
            System.out.println("> " + line);
            try {
                if (!start.act(line)) break;
            } catch (Exception e) {
                System.out.println("error: " + e);
            }
        }
        start.server.stop();
    }

    /** Runs one action line; false on quit. */
    private boolean act(String line) throws Exception {
        if (line.startsWith("/")) {
            // The command runs with the acting player as sender, without the slash: "/time set
            // day" runs "time set day".
            this.server.func_71187_D().func_71556_a(this.dev, line.substring(1));
            return true;
        }
        // The limit of 2 keeps everything after the first word together: "as Bob give apple 3"
        // gives the word "as" and the rest "Bob give apple 3".
        String[] words = line.split("\\s+", 2);
        String rest = words.length > 1 ? words[1].trim() : "";
        switch (words[0]) {
            case "key": key(rest); break;
            case "give": give(rest); break;
            case "summon": summon(rest); break;
            case "sneak": this.mc.setSneaking(!"off".equals(rest)); break;
            // Needs two numbers; with fewer, the missing index throws and main prints the error.
            case "look": this.mc.look(Float.parseFloat(rest.split("\\s+")[0]), Float.parseFloat(rest.split("\\s+")[1])); break;
            case "use": this.mc.rightClick(rest.isEmpty() ? 1 : Integer.parseInt(rest)); break;
            case "attack":
                if (!this.mc.leftClick()) System.out.println("nothing to attack");
                break;
            case "screen": screen(); break;
            case "click":
                // Two numbers click that point, but only while a screen is open; any other text,
                // or numbers with no screen open, is passed to clickButton as is.
                if (rest.matches("\\d+ \\d+") && this.mc.field_71462_r != null) {
                    this.mc.clickAt(Integer.parseInt(rest.split(" ")[0]), Integer.parseInt(rest.split(" ")[1]));
                } else if (!this.mc.clickButton(rest)) {
                    System.out.println("no button '" + rest + "' on the screen");
                }
                break;
            case "type": this.mc.typeText(rest); break;
            case "close": this.mc.closeScreen(); break;
            // With no count one tick runs; a count of zero or less runs none.
            case "tick": ticks(rest.isEmpty() ? 1 : Integer.parseInt(rest)); break;
            case "status": status(); break;
            case "login": login(rest); break;
            case "as": as(rest); break;
            case "xp": xp(rest); break;
            case "jinchuriki": jinchuriki(rest); break;
            case "quit": return false;
            default: System.out.println("unknown action '" + words[0] + "'");
        }
        return true;
    }

    /**
     * Each tick goes through the client, so the server and client advance together one tick at a
     * time.
     */
    private void ticks(int n) {
        for (int i = 0; i < n; i++) this.mc.runTick();
    }

    /** Presses one key binding, or several held together, for the ticks given (the last word, when it is a number). */
    private void key(String rest) throws Exception {
        String[] parts = rest.split("\\s+");
        // The last word counts as ticks only when some name comes before it: "key jump 5" holds
        // jump for 5 ticks, but "key 5" looks up a binding named "5".
        boolean ticksGiven = parts.length > 1 && parts[parts.length - 1].matches("\\d+");
        List<KeyBinding> pressed = new ArrayList<>();
        for (String name : ticksGiven ? Arrays.copyOf(parts, parts.length - 1) : parts) {
            KeyBinding found = null;
            for (KeyBinding binding : this.mc.field_71474_y.field_74324_K) {
                // No break here, so when two bindings share a name the last one in the list wins.
                if (binding.func_151464_g().equals(name)) found = binding;
            }
            // One unknown name stops the whole line before any key is pressed.
            if (found == null) {
                System.out.println("no key binding '" + name + "'");
                return;
            }
            pressed.add(found);
        }
        this.mc.pressKeys(pressed, ticksGiven ? Integer.parseInt(parts[parts.length - 1]) : 1);
    }

    private void give(String rest) {
        // parts[1] is the count; an empty rest looks up an item named "" and prints "no item ''".
        String[] parts = rest.split("\\s+");
        Item item = lookUp(ForgeRegistries.ITEMS, parts[0]);
        if (item == null) {
            System.out.println("no item '" + parts[0] + "'");
            return;
        }
        // as vanilla's /give: into the inventory (what does not fit is dropped); held when it lands in the hotbar
        ItemStack stack = new ItemStack(item, parts.length > 1 ? Integer.parseInt(parts[1]) : 1);
        if (!this.dev.field_71071_by.func_70441_a(stack)) {
            this.dev.func_71019_a(stack, false);
        }
        // Only hotbar slots 0 to 8 are searched, and the first one holding the item is selected;
        // if the item landed only in the main inventory, the selection stays where it was.
        for (int slot = 0; slot < 9; slot++) {
            if (this.dev.field_71071_by.field_70462_a.get(slot).func_77973_b() == item) {
                this.dev.field_71071_by.field_70461_c = slot;
                break;
            }
        }
        // The slot is printed counting from 1, so slot index 0 shows as "hotbar slot 1".
        System.out.println(this.dev.func_70005_c_() + " holds " + describe(this.dev.func_184614_ca()) + " (hotbar slot " + (this.dev.field_71071_by.field_70461_c + 1) + ")");
    }

    private void summon(String name) {
        EntityEntry entry = lookUp(ForgeRegistries.ENTITIES, name);
        if (entry == null) {
            System.out.println("no entity '" + name + "'");
            return;
        }
        World world = this.dev.field_70170_p;
        // The entity is placed before it is added to the world, so it enters at its final spot.
        Entity entity = entry.newInstance(world);
        putInFront(entity);
        world.func_72838_d(entity);
        System.out.println("summoned " + entry.getRegistryName() + " (id " + entity.func_145782_y() + ")");
    }

    /** Puts the entity 3 blocks in front of the player the lines act as, facing it. */
    private void putInFront(Entity entity) {
        // Only the horizontal parts of the look vector are used, so the entity stands at the
        // player's feet height. Looking along +z from 10 64 10 puts it at 10 64 13, and yaw + 180
        // turns it back toward the player.
        Vec3d look = this.dev.func_70040_Z();
        entity.func_70012_b(this.dev.field_70165_t + look.field_72450_a * 3, this.dev.field_70163_u,
                this.dev.field_70161_v + look.field_72449_c * 3, this.dev.field_70177_z + 180.0F, 0.0F);
    }

    /** Logs in another player, not an op, standing in front of Dev and facing Dev; its client is shown by 'as'. */
    private void login(String name) {
        // Refuses a name that is already online, so no second entity with that name is made.
        if (this.server.func_184103_al().func_152612_a(name) != null) {
            System.out.println(name + " is already online");
            return;
        }
        EntityPlayerMP player = this.server.func_184103_al().login(name, false, this::connect);
        // putInFront uses dev, so inside an 'as' line the new player stands in front of that
        // player instead of Dev.
        putInFront(player);
        System.out.printf("%s logged in (not an op) at %.2f %.2f %.2f%n", name, player.field_70165_t, player.field_70163_u, player.field_70161_v);
    }

    /** Runs one action line as another player: the client shows that player for the line, then the one before. */
    private void as(String rest) throws Exception {
        String[] parts = rest.split("\\s+", 2);
        // A name alone with no action is caught below, before any switch happens.
        EntityPlayerMP player = this.server.func_184103_al().func_152612_a(parts[0]);
        if (player == null || parts.length < 2) {
            System.out.println(player == null ? "no player '" + parts[0] + "' is online" : "as " + parts[0] + ": no action");
            return;
        }
        // The previous player is saved, so nested 'as' lines each restore their own.
        EntityPlayerMP shown = this.dev;
        this.mc.showPlayer(player);
        this.dev = player;
        // finally restores dev and the client's view even when the action throws, so a failed line
        // never leaves the lines acting as the other player.
        try {
            act(parts[1]);
        } finally {
            this.dev = shown;
            this.mc.showPlayer(shown);
        }
    }

    /** Adds NarutoMod battle xp, as fighting does in the game. */
    private void xp(String rest) {
        // The amount is parsed as a double, so "xp 12.5" is accepted.
        PlayerTracker.addBattleXp(this.dev, Double.parseDouble(rest));
        System.out.printf("%s: battle xp %.0f, ninja level %.0f%n", this.dev.func_70005_c_(), PlayerTracker.getBattleXp(this.dev),
                PlayerTracker.getNinjaLevel(this.dev));
    }

    /** Seals the tailed beast with that many tails into the player, as NarutoMod's jinchuriki record keeps it. */
    private void jinchuriki(String rest) {
        int tails = Integer.parseInt(rest);
        // Only 2, 6, 8 and 10 map to a manager; any other count gets null and the message below.
        EntityBijuManager<?> manager = tails == 2 ? EntityTwoTails.getBijuManager() : tails == 6 ? EntitySixTails.getBijuManager()
                : tails == 8 ? EntityEightTails.getBijuManager() : tails == 10 ? EntityTenTails.getBijuManager() : null;
        if (manager == null) {
            System.out.println("no tailed beast with " + tails + " tails in the stand-in host (2, 6, 8, 10)");
            return;
        }
        manager.setJinchurikiPlayer(this.dev);
        System.out.println(this.dev.func_70005_c_() + " is the jinchuriki of the " + EntityBijuManager.getTails(this.dev) + "-tailed beast");
    }

    private void screen() {
        // Without an open screen there is nothing to draw, so it returns early.
        if (this.mc.field_71462_r == null) {
            System.out.println("no screen is open");
            return;
        }
        System.out.println("screen " + this.mc.field_71462_r.getClass().getSimpleName());
        // Each drawn text is paired by index with the position recorded in drawnAt, so the two
        // lists are expected to line up.
        List<String> texts = this.mc.drawCurrentScreen();
        for (int i = 0; i < texts.size(); i++) {
            int[] at = this.mc.field_71466_p.drawnAt.get(i);
            System.out.println("  " + texts.get(i) + "  (at " + at[0] + " " + at[1] + ")");
        }
        for (GuiButton button : this.mc.field_71462_r.hostButtons()) {
            // Hidden buttons are skipped; disabled ones are listed with a note, since clicking
            // them does nothing.
            if (button.field_146125_m) {
                System.out.println("  [button " + button.field_146127_k + "] " + button.field_146126_j
                        + (button.field_146124_l ? "" : " (disabled)"));
            }
        }
        // a container screen's own slots (all of them on the inventory screen), and the player's slots that hold
        // something, each with the point to click
        if (this.mc.field_71462_r instanceof GuiContainer) {
            GuiContainer gui = (GuiContainer) this.mc.field_71462_r;
            for (Slot slot : gui.field_147002_h.field_75151_b) {
                // A slot is listed when it holds something, or does not belong to the player's
                // inventory, or the screen is the inventory screen; so a chest screen lists every
                // chest slot but only the player's filled ones.
                if (!slot.func_75211_c().func_190926_b() || !(slot.field_75224_c instanceof InventoryPlayer) || gui instanceof GuiInventory) {
                    int[] at = gui.hostSlotAt(slot);
                    // The click point printed is 8 past hostSlotAt's point in each direction, the
                    // point to pass to 'click x y'.
                    System.out.println("  [slot " + slot.field_75222_d + "] " + describe(slot.func_75211_c()) + "  (click " + (at[0] + 8) + " " + (at[1] + 8) + ")");
                }
            }
            // The carried stack is read from the client's player, the one the screen belongs to.
            ItemStack carried = this.mc.field_71439_g.field_71071_by.func_70445_o();
            if (!carried.func_190926_b()) System.out.println("  carried: " + describe(carried));
        }
    }

    private void status() {
        // Always reports on the player the lines act as, so "as Bob status" reports Bob.
        EntityPlayerMP p = this.dev;
        Chakra.PathwayPlayer chakra = Chakra.pathway(p);
        System.out.printf("health %.1f/%.1f, chakra %.1f/%.1f%n", p.func_110143_aJ(), p.func_110138_aP(),
                chakra.getAmount(), chakra.getMax());
        System.out.printf("position %.2f %.2f %.2f in dimension %d%n", p.field_70165_t, p.field_70163_u, p.field_70161_v, p.field_71093_bK);
        System.out.println("held " + describe(p.func_184614_ca()) + " (hotbar slot " + (p.field_71071_by.field_70461_c + 1) + "), off hand "
                + describe(p.func_184592_cb()));
        for (int slot = 0; slot < p.field_71071_by.field_70462_a.size(); slot++) {
            ItemStack stack = p.field_71071_by.field_70462_a.get(slot);
            // Main inventory slots are printed from 1; empty ones are left out.
            if (!stack.func_190926_b()) System.out.println("slot " + (slot + 1) + ": " + describe(stack));
        }
        for (EntityEquipmentSlot slot : new EntityEquipmentSlot[] {EntityEquipmentSlot.HEAD, EntityEquipmentSlot.CHEST,
                EntityEquipmentSlot.LEGS, EntityEquipmentSlot.FEET}) {
            if (!p.func_184582_a(slot).func_190926_b()) System.out.println("worn " + describe(p.func_184582_a(slot)));
        }
        for (PotionEffect effect : p.func_70651_bq()) {
            // The amplifier counts from 0, so amplifier 0 prints as level 1.
            System.out.println("effect " + effect.func_188419_a().getRegistryName() + " level " + (effect.func_76458_c() + 1)
                    + ", " + effect.func_76459_b() + " ticks");
        }
        // The search box is the player's box grown 16 blocks each way and leaves out the player;
        // the printed distance is straight-line, so an entity in a corner of the box can be
        // farther than 16 blocks.
        List<Entity> around = new ArrayList<>(p.field_70170_p.func_72839_b(p, p.func_174813_aQ().func_186662_g(16.0D)));
        for (Entity e : around) {
            String health = e instanceof EntityLivingBase ? String.format(", health %.1f", ((EntityLivingBase) e).func_110143_aJ()) : "";
            System.out.printf("near: %s (id %d) at %.1f blocks%s%n", e.getClass().getSimpleName(), e.func_145782_y(),
                    e.func_70032_d(p), health);
        }
    }

    private static String describe(ItemStack stack) {
        // An empty stack prints "nothing"; otherwise name and count, such as "minecraft:apple x3".
        return stack.func_190926_b() ? "nothing" : stack.func_77973_b().getRegistryName() + " x" + stack.func_190916_E();
    }

    /** A registry entry by full name, or by path in the mod's, NarutoMod's or Minecraft's domain. */
    private static <T extends IForgeRegistryEntry<T>> T lookUp(IForgeRegistry<T> registry, String name) {
        // A name with a colon is looked up only as given, with no fallback to the other domains.
        if (name.contains(":")) return registry.getValue(new ResourceLocation(name));
        for (String domain : DOMAINS) {
            T value = registry.getValue(new ResourceLocation(domain, name));
            if (value != null) return value;
        }
        // Null when no domain has the name; the callers print their own "no item" or "no entity"
        // message.
        return null;
    }
}
