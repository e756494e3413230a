package com.velralio.shinobiaddon.handler;

import com.velralio.shinobiaddon.ShinobiAddon;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.util.text.TextFormatting;
import net.minecraftforge.event.RegistryEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;
import net.minecraftforge.fml.common.gameevent.PlayerEvent;
import net.minecraftforge.fml.common.registry.ForgeRegistries;

/**
 * One-time migration handler for the Crystal Release.
 *
 * Remaps the missing shinobiaddon:crystal_release item to narutomod:shoton and, once per player,
 * replaces shoton stacks carrying jutsu NBT with fresh stacks.
 */
@Mod.EventBusSubscriber(modid = "dynamicdojutsu")
public class ReleaseMigrationHandler {

    /**
     * Flags live under this prefix in the persisted tag, one key per migration, so one finished
     * migration never skips another.
     */
    private static final String NBT_MIGRATION_PREFIX = "shinobiaddon_migrated_";
    private static final String NBT_CRYSTAL_MIGRATED = NBT_MIGRATION_PREFIX + "crystal_release";

    // ── Item remap ────────────────────────────────────────────────────────────

    /**
     * Remaps any missing-item mappings that reference shinobiaddon:crystal_release
     * to narutomod:shoton, which is the item that now handles the Crystal Release.
     */
    @SubscribeEvent
    public static void onMissingMappings(RegistryEvent.MissingMappings<Item> event) {
        for (RegistryEvent.MissingMappings.Mapping<Item> mapping : event.getAllMappings()) {
            ResourceLocation key = mapping.key;
            // Both namespace and path must match; every other missing entry is left to default
            // handling.
            if (!key.func_110624_b().equals("shinobiaddon")) continue;
            if (!key.func_110623_a().equals("crystal_release")) continue;

            // If narutomod is not loaded the lookup is null, and the mapping is only warned about,
            // so stacks of it are dropped.
            Item shoton = ForgeRegistries.ITEMS.getValue(new ResourceLocation("narutomod", "shoton"));
            if (shoton != null) {
                mapping.remap(shoton);
                ShinobiAddon.logger.info("[ShinobiAddon] Remapped {} -> narutomod:shoton", key);
            } else {
                ShinobiAddon.logger.warn("[ShinobiAddon] Could not find narutomod:shoton for migration! Item will be lost.");
                mapping.warn();
            }
        }
    }

    // ── Per-player migration on login ─────────────────────────────────────────

    /**
     * On the first login, replaces any Crystal Release (narutomod:shoton) items in the
     * player's inventory that carry stale jutsu NBT with fresh stacks.
     */
    @SubscribeEvent
    public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        // Only run migration on servers.
        if (event.player.field_70170_p.field_72995_K) return;

        EntityPlayer player = event.player;
        // Uses the PERSISTED_NBT_TAG child so the done-flag survives death and respawn.
        NBTTagCompound persistedData = getPersistentData(player);

        // Runs at most once per player; stale stacks gained after the flag is set are never
        // migrated.
        if (persistedData.func_74767_n(NBT_CRYSTAL_MIGRATED)) return;

        // Migrate any Crystal Release (shoton) items with stale jutsu NBT.
        boolean migrated = migrateRelease(player, "narutomod", "shoton");

        // Mark done regardless of whether there was anything to clean.
        persistedData.func_74757_a(NBT_CRYSTAL_MIGRATED, true);

        // The chat notice is only sent when at least one stack was actually replaced.
        if (migrated) {
            player.func_145747_a(new TextComponentString(
                TextFormatting.LIGHT_PURPLE + "[ShinobiAddon] " +
                TextFormatting.GREEN + "Your Crystal Release has been updated to the base mod's version. " +
                "You may need to re-learn addon jutsu via scrolls."
            ));
            ShinobiAddon.logger.info("[ShinobiAddon] Migrated Crystal Release for player: {}", player.func_70005_c_());
        }
    }

    // ── Helpers ───────────────────────────────────────────────────────────────

    private static boolean migrateRelease(EntityPlayer player, String modId, String itemName) {
        // Returning false here still lets the caller set the done-flag, so a missing target is not
        // retried on a later login.
        Item targetItem = ForgeRegistries.ITEMS.getValue(new ResourceLocation(modId, itemName));
        if (targetItem == null) {
            ShinobiAddon.logger.warn("[ShinobiAddon] Migration target {}:{} not found!", modId, itemName);
            return false;
        }

        boolean found = false;

        // Main inventory
        for (int i = 0; i < player.field_71071_by.field_70462_a.size(); i++) {
            ItemStack stack = player.field_71071_by.field_70462_a.get(i);
            // The replacement is a new single stack, so the old count and all other NBT on it are
            // not kept.
            if (!stack.func_190926_b() && stack.func_77973_b() == targetItem && hasStaleNBT(stack)) {
                player.field_71071_by.field_70462_a.set(i, createFreshStack(targetItem));
                found = true;
            }
        }

        // Off-hand
        for (int i = 0; i < player.field_71071_by.field_184439_c.size(); i++) {
            ItemStack stack = player.field_71071_by.field_184439_c.get(i);
            if (!stack.func_190926_b() && stack.func_77973_b() == targetItem && hasStaleNBT(stack)) {
                player.field_71071_by.field_184439_c.set(i, createFreshStack(targetItem));
                found = true;
            }
        }

        return found;
    }

    /**
     * Returns true if the stack has any JutsuCDMapKey or JutsuUnlock entries in its NBT.
     */
    private static boolean hasStaleNBT(ItemStack stack) {
        NBTTagCompound nbt = stack.func_77978_p();
        if (nbt == null) return false;
        // Keys are matched by prefix, so any key beginning with either name counts. A stack with
        // no tag is never stale.
        for (String key : nbt.func_150296_c()) {
            if (key.startsWith("JutsuCDMapKey") || key.startsWith("JutsuUnlock")) {
                return true;
            }
        }
        return false;
    }

    private static ItemStack createFreshStack(Item item) {
        return new ItemStack(item);
    }

    private static NBTTagCompound getPersistentData(EntityPlayer player) {
        NBTTagCompound tag = player.getEntityData();
        // Creates the child if absent so the returned compound is the stored one and writes to it
        // persist.
        if (!tag.func_74764_b(EntityPlayer.PERSISTED_NBT_TAG)) {
            tag.func_74782_a(EntityPlayer.PERSISTED_NBT_TAG, new NBTTagCompound());
        }
        return tag.func_74775_l(EntityPlayer.PERSISTED_NBT_TAG);
    }
}
