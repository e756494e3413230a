/*
 * Uses every custom spawn egg in turn and checks, through Forge's entity registry, that the entity
 * it adds is the one its registry name promises. Each round records the world's entities,
 * right-clicks with the egg and takes an entity not in that record as the summoned one. The
 * summoned entity is removed after the check, so it is not part of the next round's record.
 */
package com.velralio.shinobiaddon.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.velralio.shinobiaddon.HostTest;
import com.velralio.shinobiaddon.items.ShinobiAddonItems;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.entity.Entity;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.util.EnumHand;
import net.minecraftforge.fml.common.registry.EntityEntry;
import net.minecraftforge.fml.common.registry.ForgeRegistries;

import org.junit.Test;

public class SpawnEggsTest extends HostTest {

    @Test
    public void eachEggSummonsTheNinjaItIsNamedFor() {
        // Pins the egg list at 17, so adding or removing an egg requires changing this number.
        assertEquals(17, ShinobiAddonItems.CUSTOM_SPAWN_EGGS.size());
        for (Item egg : ShinobiAddonItems.CUSTOM_SPAWN_EGGS) {
            List<Entity> before = new ArrayList<>(player.field_70170_p.field_72996_f);
            player.func_184611_a(EnumHand.MAIN_HAND, new ItemStack(egg));

            mc.rightClick(0);

            Entity summoned = null;
            for (Entity e : player.field_70170_p.field_72996_f) {
                // If several new entities appear, the last one in the world list is kept.
                summoned = before.contains(e) ? summoned : e;
            }
            assertNotNull(egg.getRegistryName().toString(), summoned);
            String kind = null;
            for (EntityEntry entry : ForgeRegistries.ENTITIES.getValuesCollection()) {
                // Picks the registry path of the entry whose class is exactly the summoned class;
                // a subclass does not match.
                kind = entry.getEntityClass() == summoned.getClass() ? entry.getRegistryName().func_110623_a() : kind;
            }
            // An egg with the path custom_spawn_egg_X passes only if its entity is registered with
            // the path X.
            assertEquals("custom_spawn_egg_" + kind, egg.getRegistryName().func_110623_a());
            summoned.func_70106_y();
        }
    }
}
