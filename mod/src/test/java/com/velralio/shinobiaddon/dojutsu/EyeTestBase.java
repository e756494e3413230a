package com.velralio.shinobiaddon.dojutsu;

import com.velralio.shinobiaddon.HostTest;
import com.velralio.shinobiaddon.items.dojutsu.ItemDynamicByakugan;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.settings.KeyBinding;
import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLiving;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.inventory.EntityEquipmentSlot;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.util.EnumHand;
import net.minecraft.world.storage.WorldInfo;
import net.narutomod.Chakra;
import net.narutomod.PlayerTracker;

import org.junit.After;
import org.junit.Before;

/**
 * What the eye tests share: the key bindings by name, a press as a player makes it (held one tick,
 * then let go, with the ticks the server takes to handle both), the eye on the head, and a second
 * player standing in front.
 */
abstract class EyeTestBase extends HostTest {

    private List<Entity> before;
    /** Chat and action-bar text the other players get, formatting removed. */
    final List<String> heard = new ArrayList<>();

    @Before
    public void freshView() {
        // No screen left open by an earlier test; cooldowns kept as a world time start at 0, as
        // on a world that has run for a while.
        mc.closeScreen();
        WorldInfo info = player.field_70170_p.func_72912_H();
        if (info.func_82573_f() < 100000L) info.func_82572_b(100000L);
        before = new ArrayList<>(player.field_70170_p.field_72996_f);
        EntityPlayerMP.hostOtherChat = EntityPlayerMP.hostOtherActionBar = (p, text) -> heard.add(text.replaceAll("\u00a7.", ""));
    }

    /** What the abilities left in the world (Susanoo, formations, rocks, beams) goes with the test. */
    @After
    public void clearAway() {
        for (Entity e : new ArrayList<>(player.field_70170_p.field_72996_f)) {
            if (!before.contains(e) && !(e instanceof EntityPlayer)) e.func_70106_y();
        }
        tick(1);
        mc.closeScreen();
    }

    static KeyBinding key(String name) {
        for (KeyBinding binding : mc.field_71474_y.field_74324_K) {
            if (binding.func_151464_g().equals(name)) return binding;
        }
        throw new AssertionError("no key binding " + name);
    }

    /** A dojutsu key press; the eye controls take one press per 100 ms of real time. */
    static void press(String name) throws Exception {
        mc.pressKey(key("key.dynamicdojutsu." + name), 1);
        tick(2);
        Thread.sleep(110);
    }

    ItemStack head() {
        return player.func_184582_a(EntityEquipmentSlot.HEAD);
    }

    ItemStack wear(ItemStack eye) {
        player.func_184201_a(EntityEquipmentSlot.HEAD, eye);
        return head();
    }

    /** A second player the given blocks in front of the player, facing it, with a full pool of chakra. */
    EntityPlayerMP opponent(double blocks) {
        EntityPlayerMP other = server.func_184103_al().login("Opponent", false, p -> { });
        Chakra.pathway(other).set(Chakra.pathway(other).getMax()); // the name keeps what earlier tests left of it
        other.func_70012_b(player.field_70165_t, player.field_70163_u, player.field_70161_v + blocks, 180.0F, 0.0F);
        return other;
    }

    /** What the spawn egg summons, moved the given blocks in front of the player, facing it. */
    EntityLiving summon(Item egg, double blocks) {
        List<Entity> old = new ArrayList<>(player.field_70170_p.field_72996_f);
        player.func_184611_a(EnumHand.MAIN_HAND, new ItemStack(egg));
        mc.rightClick(0);
        for (Entity e : player.field_70170_p.field_72996_f) {
            if (!old.contains(e) && e instanceof EntityLiving) {
                e.func_70012_b(player.field_70165_t, player.field_70163_u, player.field_70161_v + blocks, 180.0F, 0.0F);
                return (EntityLiving) e;
            }
        }
        throw new AssertionError("nothing summoned");
    }

    String lastActionBar() {
        return actionBar.isEmpty() ? "" : actionBar.get(actionBar.size() - 1);
    }

    /** A seasoned ninja: battle experience enough for every eye, and a full pool of its chakra. */
    void veteran() {
        PlayerTracker.addBattleXp(player, 250000.0D);
        tick(1);
        Chakra.pathway(player).set(Chakra.pathway(player).getMax());
    }

    /** A dormant Byakugan of the player's own, not the golden variant (a 1 in 10 roll). */
    ItemStack plainByakugan() {
        ItemStack eye = wear(ItemDynamicByakugan.createDormantByakugan(player));
        ItemDynamicByakugan.setGoldenVariant(eye, false);
        eye.func_77978_p().func_74757_a("variant_rolled", true); // no 10% golden roll on its first tick
        return eye;
    }
}
