/*
 * Writes into the private name field of each rendered player's GameProfile through a reflection
 * handle prepared once in the static initializer, and puts the saved value back in the matching
 * post-render event. The pre-render handler skips the local player and anyone without a robe. For
 * everyone else it saves the real name by entity id and leaves it alone if the wearer's line of
 * sight hits the local player. Otherwise it writes §r when a mask is also worn, or a UUID-seeded
 * scramble when it is not. Robe and mask checks look at the armor slot and at two stacks held by
 * another mod's capability.
 */
package com.velralio.shinobiaddon.client.handler;

import com.velralio.shinobiaddon.items.armor.ItemAnbuMaskMenma;
import com.velralio.shinobiaddon.items.armor.ItemAnbuMaskType1;
import com.velralio.shinobiaddon.items.armor.ItemAnbuMaskType2;
import com.velralio.shinobiaddon.items.armor.ItemAnbuMaskType3;
import com.velralio.shinobiaddon.items.armor.ItemAnbuMaskType4;
import com.velralio.shinobiaddon.items.armor.ItemAnbuMaskType5;
import com.velralio.shinobiaddon.items.armor.ItemAnbuMaskType6;
import com.velralio.shinobiaddon.items.armor.ItemAnbuMaskType7;
import com.velralio.shinobiaddon.items.armor.ItemAnbuMaskType8;
import com.velralio.shinobiaddon.items.armor.ItemAnbuRobeBlack;
import com.velralio.shinobiaddon.items.armor.ItemAnbuRobeBlue;
import com.velralio.shinobiaddon.items.armor.ItemAnbuRobeGreen;
import com.velralio.shinobiaddon.items.armor.ItemAnbuRobeLightBlue;
import com.velralio.shinobiaddon.items.armor.ItemAnbuRobeOrange;
import com.velralio.shinobiaddon.items.armor.ItemAnbuRobePink;
import com.velralio.shinobiaddon.items.armor.ItemAnbuRobePurple;
import com.velralio.shinobiaddon.items.armor.ItemAnbuRobeRed;
import com.velralio.shinobiaddon.items.armor.ItemAnbuRobeWhite;
import com.velralio.shinobiaddon.items.armor.ItemAnbuRobeYellow;
import com.mojang.authlib.GameProfile;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.client.Minecraft;
import net.minecraft.client.entity.AbstractClientPlayer;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.inventory.EntityEquipmentSlot;
import net.minecraft.item.Item;
import net.minecraft.item.ItemArmor;
import net.minecraft.item.ItemStack;
import net.minecraft.util.math.AxisAlignedBB;
import net.minecraft.util.math.Vec3d;
import net.minecraftforge.client.event.RenderLivingEvent;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;
import net.minecraftforge.fml.relauncher.Side;
import net.minecraftforge.fml.relauncher.SideOnly;

/**
 * When an ANBU robe-wearing player is rendered, swap their GameProfile name to a
 * per-player scrambled version (or §r for masked ANBU).
 * The real name is restored immediately after the entity is drawn.
 */
@SideOnly(Side.CLIENT)
public class AnbuNameHandler {

    /**
     * Chest items that turn on name hiding. The set is filled from the robe classes' body fields.
     */
    private static final Set<Item> ROBE_ITEMS;

    /**
     * Head items that switch hiding from a scrambled name to a blank one.
     */
    private static final Set<Item> MASK_ITEMS;

    // Cached reflection handle to GameProfile.name
    private static final Field GAME_PROFILE_NAME;

    // per-player saved real names (keyed by entityId)
    private final Map<Integer, String> savedNames = new HashMap<>();

    /**
     * 35 characters, 26 lowercase letters and 9 symbols, used to replace letters in scrambled
     * names.
     */
    private static final char[] SCRAMBLE_CHARS;

    static {
        // If finding or opening the name field fails, f stays null and both render handlers do
        // nothing.
        Field f = null;
        try {
            f = GameProfile.class.getDeclaredField("name");
            f.setAccessible(true);
            // Strip the final modifier so set() works
            Field modifiers = Field.class.getDeclaredField("modifiers");
            modifiers.setAccessible(true);
            modifiers.setInt(f, f.getModifiers() & ~Modifier.FINAL);
        } catch (Exception e) {
            System.err.println("[AnbuNameHandler] Cannot access GameProfile.name \u2014 scrambling disabled: " + e);
        }
        GAME_PROFILE_NAME = f;
        // The sets hold whatever the robe and mask classes' static fields contain when this class
        // first loads, so it must load after those items are created. Lookups compare by item
        // instance.
        ROBE_ITEMS = new HashSet<>(Arrays.asList(new Item[]{
                ItemAnbuRobeBlack.body, ItemAnbuRobeWhite.body, ItemAnbuRobeBlue.body,
                ItemAnbuRobeOrange.body, ItemAnbuRobePink.body, ItemAnbuRobeRed.body,
                ItemAnbuRobeGreen.body, ItemAnbuRobeYellow.body, ItemAnbuRobeLightBlue.body,
                ItemAnbuRobePurple.body}));
        MASK_ITEMS = new HashSet<>(Arrays.asList(new ItemArmor[]{
                ItemAnbuMaskType1.helmet, ItemAnbuMaskType2.helmet, ItemAnbuMaskType3.helmet,
                ItemAnbuMaskType4.helmet, ItemAnbuMaskType5.helmet, ItemAnbuMaskType6.helmet,
                ItemAnbuMaskType7.helmet, ItemAnbuMaskType8.helmet, ItemAnbuMaskMenma.helmet}));
        SCRAMBLE_CHARS = "abcdefghijklmnopqrstuvwxyz!@#$%^&*?".toCharArray();
    }

    @SubscribeEvent
    public void onRenderPre(RenderLivingEvent.Pre event) {
        // Nothing can be swapped without the reflection handle.
        if (GAME_PROFILE_NAME == null) return;
        if (!(event.getEntity() instanceof AbstractClientPlayer)) return;

        AbstractClientPlayer target = (AbstractClientPlayer) event.getEntity();
        EntityPlayer localPlayer = Minecraft.func_71410_x().field_71439_g;
        // The local player's own profile name is never changed.
        if (target == localPlayer) return;

        // Only act while they're wearing an ANBU robe (chest or extra armor slots)
        if (!hasAnbuRobe(target)) return;

        String realName = target.func_146103_bH().getName();
        // The real name is saved before the look check, so the post-render handler restores it
        // even when no swap happened, in which case the write changes nothing.
        savedNames.put(target.func_145782_y(), realName);

        // If this ANBU is looking at the local player, skip scrambling
        if (isLookingAt(target, localPlayer)) return;

        // Reached only when the wearer is not looking at the local player. A mask takes priority
        // over the robe-only scramble. If the write fails, the real name stays in place.
        try {
            if (hasAnbuMask(target)) {
                // Masked ANBU \u2014 invisible name via §r
                GAME_PROFILE_NAME.set(target.func_146103_bH(), "§r");
            } else {
                // Robe only \u2014 deterministic scrambled name (same every frame for this player)
                GAME_PROFILE_NAME.set(target.func_146103_bH(),
                        scramble(realName, target.func_110124_au()));
            }
        } catch (Exception ignored) {}
    }

    @SubscribeEvent
    public void onRenderPost(RenderLivingEvent.Post event) {
        if (GAME_PROFILE_NAME == null) return;
        if (!(event.getEntity() instanceof AbstractClientPlayer)) return;

        AbstractClientPlayer target = (AbstractClientPlayer) event.getEntity();
        // Removing the entry keeps savedNames from growing and pairs each save with exactly one
        // restore. Players skipped before the save have no entry and are left untouched.
        String saved = savedNames.remove(target.func_145782_y());
        if (saved != null) {
            try {
                GAME_PROFILE_NAME.set(target.func_146103_bH(), saved);
            } catch (Exception ignored) {}
        }
    }

    // \u2500\u2500 helpers \u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500

    private static boolean hasAnbuRobe(EntityPlayer player) {
        // The chest slot is checked first, so the reflective capability lookup runs only when it
        // holds no robe.
        if (isRobe(player.func_184582_a(EntityEquipmentSlot.CHEST))) return true;
        return checkCapabilitySlots(player, AnbuNameHandler::isRobe);
    }

    private static boolean hasAnbuMask(EntityPlayer player) {
        if (isMask(player.func_184582_a(EntityEquipmentSlot.HEAD))) return true;
        return checkCapabilitySlots(player, AnbuNameHandler::isMask);
    }

    private static boolean isRobe(ItemStack stack) {
        // An empty stack never matches, and it is rejected before the set lookup.
        return !stack.func_190926_b() && ROBE_ITEMS.contains(stack.func_77973_b());
    }

    private static boolean isMask(ItemStack stack) {
        return !stack.func_190926_b() && MASK_ITEMS.contains(stack.func_77973_b());
    }

    /**
     * Finds the IShinobiArmor capability class by name, so this code runs without that mod
     * present. A missing class, null capability, absent instance, missing method or any other
     * exception makes it return false. The reflection runs again on every call, which means once
     * per robe or mask check per render.
     */
    private static boolean checkCapabilitySlots(EntityPlayer player,
            Predicate<ItemStack> test) {
        try {
            Class<?> capClass = Class.forName("net.velralio.dynamicslot.capability.IShinobiArmor");
            Capability<?> cap = (Capability<?>) capClass.getField("CAPABILITY").get(null);
            if (cap == null) return false;
            Object inst = player.getCapability(cap, null);
            if (inst == null) return false;
            ItemStack s1 = (ItemStack) inst.getClass().getMethod("getStack").invoke(inst);
            ItemStack s2 = (ItemStack) inst.getClass().getMethod("getStack2").invoke(inst);
            // Returns true if either of the two extra stacks passes the test.
            return test.test(s1) || test.test(s2);
        } catch (ClassNotFoundException ignored) {
            return false;
        } catch (Exception ignored) {
            return false;
        }
    }

    /**
     * Casts a 15-block ray from the wearer's eyes along their look vector. It returns true when
     * the ray crosses the local player's bounding box, enlarged by 0.4, 0.1 and 0.4 so that a near
     * miss still counts.
     */
    private static boolean isLookingAt(AbstractClientPlayer anbu, EntityPlayer target) {
        Vec3d eyes = anbu.func_174824_e(1.0F);
        Vec3d look = anbu.func_70040_Z();
        double range = 15.0;
        Vec3d end = eyes.func_72441_c(look.field_72450_a * range,
                look.field_72448_b * range, look.field_72449_c * range);
        AxisAlignedBB box = target.func_174813_aQ().func_72321_a(0.4, 0.1, 0.4);
        return box.func_72327_a(eyes, end) != null;
    }

    /** Deterministic fake name per-player, letters replaced by random chars, other chars kept as-is. */
    private static String scramble(String name, UUID uuid) {
        // Seeding with the XOR of the two UUID halves gives the same sequence every frame, so a
        // player's fake name stays stable. For example, "Steve_42" keeps "_42" and each of its 5
        // letters becomes one of the 35 scramble characters.
        Random rng = new Random(uuid.getMostSignificantBits() ^ uuid.getLeastSignificantBits());
        char[] out = new char[name.length()];
        for (int i = 0; i < name.length(); i++) {
            out[i] = Character.isLetter(name.charAt(i))
                    ? SCRAMBLE_CHARS[rng.nextInt(SCRAMBLE_CHARS.length)]
                    : name.charAt(i);
        }
        return new String(out);
    }
}
