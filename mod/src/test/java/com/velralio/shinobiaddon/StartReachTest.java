/*
 * Checks, through the host set up by HostTest, that several parts of the mod take effect. These
 * are the ninja stat and Black Lightning config files written at start and re-read by
 * NinjaStatConfig.init, and a one-time login replacement of a stale Crystal Release item. They
 * also cover a sneak right-click on another player while wearing a Sharingan, and damage filtering
 * for a player riding a water beast.
 */
package com.velralio.shinobiaddon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.velralio.shinobiaddon.config.NinjaStatConfig;
import com.velralio.shinobiaddon.entity.water.EntityWaterBeast;
import com.velralio.shinobiaddon.items.dojutsu.ItemDynamicSharingan;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.init.Items;
import net.minecraft.inventory.EntityEquipmentSlot;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.util.DamageSource;
import net.minecraft.util.ResourceLocation;
import net.minecraftforge.fml.common.FMLCommonHandler;
import net.minecraftforge.fml.common.event.FMLPreInitializationEvent;
import net.minecraftforge.fml.common.registry.ForgeRegistries;

import org.junit.Test;

/** Parts the start used to miss: each is now reached as the program joins it. */
public class StartReachTest extends HostTest {

    @Test
    public void ninjaStatSettingsAreWrittenAtStartAndReadBack() throws Exception {
        File file = new File(configDir, "dynamicdojutsu/Ninja_Stats.cfg");
        assertTrue(file.isFile());
        // The cap after the slash is levels times XP per level: at 250 per level it reads 20000,
        // which is 80 levels, so the edit below to 100 per level must show 80 × 100 = 8000.
        assertTrue(command("/ninjastat get taijutsu " + player.func_70005_c_()).get(0).contains("/ 20000"));

        String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        // String.replace changes nothing if the written default text differs, and then the 8000
        // check fails.
        Files.write(file.toPath(), text.replace("taijutsuXpPerLevel=250.0", "taijutsuXpPerLevel=100.0").getBytes(StandardCharsets.UTF_8));
        try {
            // Calling init again on the same folder re-reads the edited file, so the next command
            // sees the new rate without a restart.
            NinjaStatConfig.init(new FMLPreInitializationEvent(ShinobiAddon.MODID, configDir));
            assertTrue(command("/ninjastat get taijutsu " + player.func_70005_c_()).get(0).contains("/ 8000"));
        } finally {
            // Writing the original text back and re-running init undoes both the file and the
            // loaded rate, since later tests share this config folder and the static settings.
            Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
            NinjaStatConfig.init(new FMLPreInitializationEvent(ShinobiAddon.MODID, configDir));
        }
    }

    @Test
    public void blackLightningSettingsLiveBesideTheOthers() {
        assertTrue(new File(configDir, "dynamicdojutsu/Black_Lightning_Release.cfg").isFile());
        // Both settings files must sit in the dynamicdojutsu folder, and no shinobiaddon folder
        // may be created.
        assertFalse(new File(configDir, "shinobiaddon").exists());
    }

    @Test
    public void staleCrystalReleaseIsReplacedOnceAtLogin() {
        ItemStack stale = new ItemStack(ForgeRegistries.ITEMS.getValue(new ResourceLocation("narutomod", "shoton")));
        stale.func_77982_d(new NBTTagCompound());
        // Any tag gives the stack NBT, so the replacement shows up as a fresh stack with none.
        stale.func_77978_p().func_74772_a("JutsuCDMapKey3", 40L);
        player.field_71071_by.field_70462_a.set(5, stale);
        NBTTagCompound persisted = player.getEntityData().func_74775_l("PlayerPersisted");
        // Removing this marker from the PlayerPersisted compound makes the login handler treat the
        // player as not yet migrated.
        persisted.func_82580_o("shinobiaddon_migrated_crystal_release");

        FMLCommonHandler.instance().firePlayerLoggedIn(player);

        ItemStack fresh = player.field_71071_by.field_70462_a.get(5);
        assertEquals(stale.func_77973_b(), fresh.func_77973_b());
        assertFalse(fresh.func_77942_o());
        assertTrue(chat.stream().anyMatch(line -> line.contains("Crystal Release has been updated")));

        // A second login with the same stale stack leaves its tag, so the marker written by the
        // first pass stops a repeat.
        player.field_71071_by.field_70462_a.set(5, stale);
        FMLCommonHandler.instance().firePlayerLoggedIn(player);
        assertTrue(player.field_71071_by.field_70462_a.get(5).func_77942_o());
    }

    @Test
    public void sneakRightClickOnAPlayerWithASharinganIsHandled() {
        // A non-op stands two blocks along z from the op, who wears a bare Sharingan stack and
        // sneaks; the refusal line shows the right-click reached the Sharingan handler.
        EntityPlayerMP other = server.func_184103_al().login("Other", false, p -> { });
        other.func_70012_b(player.field_70165_t, player.field_70163_u, player.field_70161_v + 2.0D, 0.0F, 0.0F);
        player.func_184201_a(EntityEquipmentSlot.HEAD, new ItemStack(ItemDynamicSharingan.helmet));
        mc.setSneaking(true);

        mc.rightClick(0);

        assertTrue(chat.contains("Cannot share an unawakened Sharingan!"));
    }

    @Test
    public void waterBeastRidersAreSparedSuffocationOnly() {
        EntityWaterBeast beast = new EntityWaterBeast(player.field_70170_p);
        beast.func_70012_b(player.field_70165_t, player.field_70163_u, player.field_70161_v, 0.0F, 0.0F);
        player.field_70170_p.func_72838_d(beast);
        player.func_184220_m(beast);

        // The first damage source is refused while riding and the second accepted; 16 health after
        // a 4-point hit assumes a start of 20 and no loss from the refused one.
        assertFalse(player.func_70097_a(DamageSource.field_76369_e, 4.0F));
        assertTrue(player.func_70097_a(DamageSource.field_76377_j, 4.0F));
        assertEquals(16.0F, player.func_110143_aJ(), 0.001F);
    }
}
