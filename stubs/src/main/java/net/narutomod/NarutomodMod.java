// Stand-in for NarutoMod's @Mod class, written from this project's calls: registers the NarutoMod blocks,
// items, sounds, effects, the Itachi mob and the tagged mod elements' entities under "narutomod:" names, fills the holder fields,
// registers the Kamui dimension and, when the server starts, the advancements the mod looks up by id, and ticks
// chakra and the block events.
package net.narutomod;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import net.minecraft.advancements.Advancement;
import net.minecraft.block.Block;
import net.minecraft.client.Minecraft;
import net.minecraft.client.settings.KeyBinding;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.init.SoundEvents;
import net.minecraft.inventory.EntityEquipmentSlot;
import net.minecraft.item.Item;
import net.minecraft.item.ItemArmor;
import net.minecraft.item.ItemFood;
import net.minecraft.item.ItemStack;
import net.minecraft.potion.Potion;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.SoundEvent;
import net.minecraft.util.text.TextComponentString;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.util.EnumHelper;
import net.minecraftforge.event.RegistryEvent;
import net.minecraftforge.fml.client.registry.ClientRegistry;
import net.minecraftforge.fml.common.FMLCommonHandler;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.common.event.FMLPreInitializationEvent;
import net.minecraftforge.fml.common.event.FMLServerStartingEvent;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;
import net.minecraftforge.fml.common.gameevent.InputEvent;
import net.minecraftforge.fml.common.gameevent.TickEvent;
import net.minecraftforge.fml.common.registry.EntityEntry;
import net.minecraftforge.fml.relauncher.Side;
import net.minecraftforge.registries.IForgeRegistry;
import net.narutomod.block.BlockAmaterasuBlock;
import net.narutomod.entity.EntityItachi;
import net.narutomod.event.EventSetBlocks;
import net.narutomod.item.*;
import net.narutomod.potion.PotionAmaterasuFlame;
import net.narutomod.potion.PotionCorrosion;
import net.narutomod.potion.PotionFlight;
import net.narutomod.world.WorldKamuiDimension;

@Mod(modid = NarutomodMod.MODID, name = "NarutoMod", version = "0.3.2-beta")
public class NarutomodMod {

    public static final String MODID = "narutomod";
    public static final Logger LOGGER = LogManager.getLogger(MODID);

    public final ElementsNarutomodMod elements;
    // Jutsu key 2 (F) and the switch-jutsu key (J): on the worn dojutsu; the switch key otherwise picks
    // the held release item's next jutsu.
    private KeyBinding jutsuKey2;
    private KeyBinding switchJutsuKey;
    private boolean jutsuKey2Down;
    private boolean switchJutsuKeyDown;

    public NarutomodMod() {
        this.elements = new ElementsNarutomodMod();
        MinecraftForge.EVENT_BUS.register(this);
    }

    @Mod.EventHandler
    public void preInit(FMLPreInitializationEvent event) {
        WorldKamuiDimension.register();
        this.jutsuKey2 = new KeyBinding("key.mcreator.specialjutsu2", 21, "key.categories.narutomod");
        this.switchJutsuKey = new KeyBinding("key.narutomod.switchjutsu", 36, "key.categories.narutomod");
        ClientRegistry.registerKeyBinding(this.jutsuKey2);
        ClientRegistry.registerKeyBinding(this.switchJutsuKey);
        this.elements.preInit(event);
    }

    // The NarutoMod advancements this project looks up by id (NarutoMod's data files hold them), one criterion each.
    private static final String[] ADVANCEMENTS = { "ninjaachievement", "achievementmedicalgenin", "sharinganopened",
            "mangekyosharinganopened", "eternalmangekyoachieved", "rinneganawakened", "rinnesharinganactivated", "byakuganopened",
            "tenseigan_achieved", "tensei_byakugan_activated", "hyoton_acquired", "yooton_acquired", "ranton_acquired",
            "bakuton_acquired", "futton_acquired", "shakuton_acquired", "mokuton_acquired", "shikotsumyaku_acquired",
            "jiton_acquired", "kekkei_tota_awakened", "openedgates" };

    @Mod.EventHandler
    public void serverStarting(FMLServerStartingEvent event) {
        for (String name : ADVANCEMENTS) {
            event.getServer().func_191949_aK().add(new Advancement(new ResourceLocation(MODID, name), "granted"));
        }
    }

    // Presses and releases go to the server's player, as NarutoMod's messages would.
    @SubscribeEvent
    public void onKeyInput(InputEvent.KeyInputEvent event) {
        boolean key2 = this.jutsuKey2.func_151470_d();
        boolean switchKey = this.switchJutsuKey.func_151470_d();
        if (key2 != this.jutsuKey2Down) {
            this.jutsuKey2Down = key2;
            this.onJutsuKey(false, key2);
        }
        if (switchKey != this.switchJutsuKeyDown) {
            this.switchJutsuKeyDown = switchKey;
            this.onJutsuKey(true, switchKey);
        }
    }

    private void onJutsuKey(boolean switchKey, boolean pressed) {
        MinecraftServer server = FMLCommonHandler.instance().getMinecraftServerInstance();
        EntityPlayerMP player = server == null || Minecraft.func_71410_x().field_71439_g == null ? null
                : server.func_184103_al().func_177451_a(Minecraft.func_71410_x().field_71439_g.func_110124_au());
        if (player == null) {
            return;
        }
        Side previous = FMLCommonHandler.instance().setEffectiveSide(Side.SERVER);
        try {
            ItemStack helmet = player.func_184582_a(EntityEquipmentSlot.HEAD);
            boolean handled = false;
            if (helmet.func_77973_b() instanceof ItemDojutsu.Base) {
                ItemDojutsu.Base eyes = (ItemDojutsu.Base) helmet.func_77973_b();
                handled = switchKey ? eyes.onSwitchJutsuKey(pressed, helmet, player) : eyes.onJutsuKey2(pressed, helmet, player);
            }
            ItemStack held = player.func_184614_ca();
            if (!handled && switchKey && pressed && held.func_77973_b() instanceof ItemJutsu.Base) {
                ItemJutsu.Base item = (ItemJutsu.Base) held.func_77973_b();
                item.setNextJutsu(held);
                ItemJutsu.JutsuEnum jutsu = item.getCurrentJutsu(held);
                player.func_146105_b(new TextComponentString("Jutsu: " + (jutsu == null ? "none" : jutsu.getName())), true);
            }
        } finally {
            FMLCommonHandler.instance().setEffectiveSide(previous);
        }
    }

    @SubscribeEvent
    public void registerBlocks(RegistryEvent.Register<Block> event) {
        BlockAmaterasuBlock.block = new BlockAmaterasuBlock.BlockCustom();
        event.getRegistry().register(BlockAmaterasuBlock.block);
    }

    // The NarutoMod sounds this project looks up (playing them does nothing here).
    private static final String[] SOUNDS = { "HakkeRokujuuyonShou", "HakkeshoKaiten", "amaterasu2", "banshotenin", "byakugan",
            "charging_chakra", "chibakutensei", "chidori", "clone_explosion", "crow_call", "dragon_roar", "electricity", "flamethrow",
            "futon_daitoppa", "futon_rasengan", "hand_shoot", "kagebunshin", "kamui", "kuchiyosenojutsu", "laser", "lightning",
            "lightning_shoot", "poof", "rasengan", "rasengan_start", "rinbo_hengoku", "rocks", "swoosh", "tengaishinsei", "throwpunch" };

    @SubscribeEvent
    public void registerSounds(RegistryEvent.Register<SoundEvent> event) {
        for (String name : SOUNDS) {
            SoundEvent sound = new SoundEvent(new ResourceLocation(MODID, name));
            sound.setRegistryName(MODID, name);
            event.getRegistry().register(sound);
        }
    }

    @SubscribeEvent
    public void registerPotions(RegistryEvent.Register<Potion> event) {
        PotionAmaterasuFlame.potion = new PotionAmaterasuFlame.PotionCustom();
        PotionCorrosion.potion = new PotionCorrosion.PotionCustom();
        PotionFlight.potion = new PotionFlight.PotionCustom();
        event.getRegistry().registerAll(PotionAmaterasuFlame.potion, PotionCorrosion.potion, PotionFlight.potion);
    }

    @SubscribeEvent
    public void registerEntities(RegistryEvent.Register<EntityEntry> event) {
        this.elements.entities.forEach(entry -> event.getRegistry().register(entry.get()));
        event.getRegistry().register(new EntityEntry(EntityItachi.EntityCustom.class, "itachi").setRegistryName(MODID, "itachi"));
    }

    @SubscribeEvent
    public void registerItems(RegistryEvent.Register<Item> event) {
        IForgeRegistry<Item> r = event.getRegistry();
        // Releases.
        r.register(ItemKaton.block = new ItemKaton.RangedItem());
        r.register(ItemSuiton.block = new ItemSuiton.RangedItem());
        r.register(ItemDoton.block = new ItemDoton.RangedItem());
        r.register(ItemFuton.block = new ItemFuton.RangedItem());
        r.register(ItemRaiton.block = new ItemRaiton.RangedItem());
        r.register(ItemNinjutsu.block = new ItemNinjutsu.RangedItem());
        r.register(ItemInton.block = new ItemInton.RangedItem());
        r.register(ItemYoton.block = new ItemYoton.RangedItem());
        r.register(ItemBakuton.block = new ItemBakuton.RangedItem());
        r.register(ItemFutton.block = new ItemFutton.RangedItem());
        r.register(ItemHyoton.block = new ItemHyoton.RangedItem());
        r.register(ItemJiton.block = new ItemJiton.RangedItem());
        r.register(ItemMokuton.block = new ItemMokuton.RangedItem());
        r.register(ItemRanton.block = new ItemRanton.RangedItem());
        r.register(ItemShakuton.block = new ItemShakuton.RangedItem());
        r.register(ItemJinton.block = new ItemJinton.RangedItem());
        r.register(ItemYooton.block = new ItemYooton.RangedItem());
        r.register(ItemShoton.block = new ItemShoton.RangedItem());
        r.register(ItemKekkeiMora.block = new ItemKekkeiMora.RangedItem());
        r.register(ItemSenjutsu.block = new ItemSenjutsu.RangedItem());
        r.register(ItemSixPathSenjutsu.block = new ItemSixPathSenjutsu.RangedItem());
        r.register(ItemShikotsumyaku.block = new ItemShikotsumyaku.RangedItem());
        r.register(ItemEightGates.block = new ItemEightGates.ItemCustom());

        // Dojutsu.
        ItemArmor.ArmorMaterial eyes = EnumHelper.addArmorMaterial("NARUTOMOD_DOJUTSU", "narutomod:dojutsu", 0, new int[] { 0, 0, 0, 0 }, 0, null, 0.0f);
        ItemSharingan.helmet = named(new ItemSharingan.Base(eyes), "sharingan");
        ItemMangekyoSharingan.helmet = named(new ItemSharingan.Base(eyes), "mangekyosharingan");
        ItemMangekyoSharinganEternal.helmet = named(new ItemSharingan.Base(eyes), "mangekyosharinganeternal");
        ItemMangekyoSharinganObito.helmet = named(new ItemSharingan.Base(eyes), "mangekyosharinganobito");
        ItemRinnegan.helmet = named(new ItemDojutsu.Base(eyes), "rinnegan");
        ItemByakugan.helmet = named(new ItemDojutsu.Base(eyes), "byakugan");
        ItemTenseigan.helmet = named(new ItemDojutsu.Base(eyes), "tenseigan");
        ItemByakuRinnesharingan.helmet = named(new ItemDojutsu.Base(eyes), "byakurinnesharingan");
        r.registerAll(ItemSharingan.helmet, ItemMangekyoSharingan.helmet, ItemMangekyoSharinganEternal.helmet, ItemMangekyoSharinganObito.helmet,
                ItemRinnegan.helmet, ItemByakugan.helmet, ItemTenseigan.helmet, ItemByakuRinnesharingan.helmet);

        // Armour.
        ItemArmor.ArmorMaterial cloth = EnumHelper.addArmorMaterial("NARUTOMOD_NINJA", "narutomod:ninja", 25, new int[] { 2, 5, 6, 2 }, 9, SoundEvents.field_187728_s, 0.0f);
        r.register(ItemRinnegan.body = named(new ItemArmor(cloth, 0, EntityEquipmentSlot.CHEST), "rinneganbody"));
        r.register(ItemRinnegan.legs = named(new ItemArmor(cloth, 0, EntityEquipmentSlot.LEGS), "rinneganlegs"));
        r.register(ItemAsuraPathArmor.body = named(new ItemArmor(cloth, 0, EntityEquipmentSlot.CHEST), "asurapatharmor"));
        r.register(ItemNinjaArmorIwa.helmet = named(new ItemNinjaArmor.Base(ItemNinjaArmor.Type.IWA, cloth, EntityEquipmentSlot.HEAD), "ninjaarmoriwahelmet"));
        r.register(ItemNinjaArmorIwa.body = named(new ItemNinjaArmor.Base(ItemNinjaArmor.Type.IWA, cloth, EntityEquipmentSlot.CHEST), "ninjaarmoriwabody"));
        r.register(ItemNinjaArmorIwa.legs = named(new ItemNinjaArmor.Base(ItemNinjaArmor.Type.IWA, cloth, EntityEquipmentSlot.LEGS), "ninjaarmoriwalegs"));
        r.register(ItemNinjaArmorKiri.helmet = named(new ItemNinjaArmor.Base(ItemNinjaArmor.Type.KIRI, cloth, EntityEquipmentSlot.HEAD), "ninjaarmorkirihelmet"));
        r.register(ItemNinjaArmorKiri.body = named(new ItemNinjaArmor.Base(ItemNinjaArmor.Type.KIRI, cloth, EntityEquipmentSlot.CHEST), "ninjaarmorkiribody"));
        r.register(ItemNinjaArmorKiri.legs = named(new ItemNinjaArmor.Base(ItemNinjaArmor.Type.KIRI, cloth, EntityEquipmentSlot.LEGS), "ninjaarmorkirilegs"));
        r.register(ItemNinjaArmorKonoha.helmet = named(new ItemNinjaArmor.Base(ItemNinjaArmor.Type.KONOHA, cloth, EntityEquipmentSlot.HEAD), "ninjaarmorkonohahelmet"));
        r.register(ItemNinjaArmorKonoha.body = named(new ItemNinjaArmor.Base(ItemNinjaArmor.Type.KONOHA, cloth, EntityEquipmentSlot.CHEST), "ninjaarmorkonohabody"));
        r.register(ItemNinjaArmorKonoha.legs = named(new ItemNinjaArmor.Base(ItemNinjaArmor.Type.KONOHA, cloth, EntityEquipmentSlot.LEGS), "ninjaarmorkonohalegs"));
        r.register(ItemNinjaArmorKumo.helmet = named(new ItemNinjaArmor.Base(ItemNinjaArmor.Type.KUMO, cloth, EntityEquipmentSlot.HEAD), "ninjaarmorkumohelmet"));
        r.register(ItemNinjaArmorKumo.body = named(new ItemNinjaArmor.Base(ItemNinjaArmor.Type.KUMO, cloth, EntityEquipmentSlot.CHEST), "ninjaarmorkumobody"));
        r.register(ItemNinjaArmorKumo.legs = named(new ItemNinjaArmor.Base(ItemNinjaArmor.Type.KUMO, cloth, EntityEquipmentSlot.LEGS), "ninjaarmorkumolegs"));
        r.register(ItemNinjaArmorSuna.helmet = named(new ItemNinjaArmor.Base(ItemNinjaArmor.Type.SUNA, cloth, EntityEquipmentSlot.HEAD), "ninjaarmorsunahelmet"));
        r.register(ItemNinjaArmorSuna.body = named(new ItemNinjaArmor.Base(ItemNinjaArmor.Type.SUNA, cloth, EntityEquipmentSlot.CHEST), "ninjaarmorsunabody"));
        r.register(ItemNinjaArmorSuna.legs = named(new ItemNinjaArmor.Base(ItemNinjaArmor.Type.SUNA, cloth, EntityEquipmentSlot.LEGS), "ninjaarmorsunalegs"));

        // Plain items: weapons, tools, food, money.
        r.register(ItemAsuraCanon.block = named(new Item(), "asuracanon"));
        r.register(ItemChakraFruit.block = named(new ItemFood(0, false).func_77848_i(), "chakrafruit"));
        r.register(ItemChokuto.block = named(new Item(), "chokuto"));
        r.register(ItemFumaShuriken.block = named(new Item(), "fumashuriken"));
        r.register(ItemGunbai.block = named(new Item(), "gunbai"));
        r.register(ItemKunai.block = named(new Item(), "kunai"));
        r.register(ItemKunai3prong.block = named(new Item(), "kunai3prong"));
        r.register(ItemKunaiBlade.block = named(new Item(), "kunaiblade"));
        r.register(ItemKunaiExplosive.block = named(new Item(), "kunaiexplosive"));
        r.register(ItemKunaiHiraishin.block = named(new Item(), "kunaihiraishin"));
        r.register(ItemMilitaryRationsPill.block = named(new Item(), "militaryrationspill"));
        r.register(ItemSageStaff.block = named(new Item(), "sagestaff"));
        r.register(ItemScytheMadara.block = named(new Item(), "scythemadara"));
        r.register(ItemSenbon.block = named(new Item(), "senbon"));
        r.register(ItemShuriken.block = named(new Item(), "shuriken"));
        r.register(ItemWhiteZetsuFlesh.block = named(new Item(), "whitezetsuflesh"));
        r.register(ItemKagutsuchiSwordRanged.block = named(new Item(), "kagutsuchiswordranged"));
        r.register(ItemKamuiShuriken.block = named(new Item(), "kamuishuriken"));
        r.register(ItemBlackReceiver.block = named(new Item(), "blackreceiver"));
        r.register(ItemRyo100.block = named(new Item(), "ryo100"));
        r.register(ItemRyo1000.block = named(new Item(), "ryo1000"));
        r.register(ItemRyo10000.block = named(new Item(), "ryo10000"));
        r.register(ItemRyo1M.block = named(new Item(), "ryo1m"));
    }

    private static Item named(Item item, String name) {
        item.setRegistryName(MODID, name);
        return item.func_77655_b(name);
    }

    // Players regain chakra on the server, once a tick.
    @SubscribeEvent
    public void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase == TickEvent.Phase.END && !event.player.field_70170_p.field_72995_K) {
            Chakra.pathway(event.player).tick();
        }
    }

    @SubscribeEvent
    public void onWorldTick(TickEvent.WorldTickEvent event) {
        if (event.phase == TickEvent.Phase.END && !event.world.field_72995_K) {
            EventSetBlocks.tickAll(event.world);
        }
    }
}
