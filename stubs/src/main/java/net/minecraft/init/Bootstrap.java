// Stand-in for Minecraft's Bootstrap, written from this project's calls: registers the vanilla
// content the project names into Forge's registries under minecraft: names (once).
package net.minecraft.init;

import java.lang.reflect.Field;
import net.minecraft.block.Block;
import net.minecraft.enchantment.Enchantment;
import net.minecraft.item.Item;
import net.minecraft.item.ItemBlock;
import net.minecraft.potion.Potion;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.SoundEvent;
import net.minecraft.world.biome.Biome;
import net.minecraftforge.fml.common.registry.ForgeRegistries;
import net.minecraftforge.registries.IForgeRegistry;
import net.minecraftforge.registries.IForgeRegistryEntry;

public class Bootstrap {

    // Sounds the project looks up by name only.
    private static final String[] SOUNDS_BY_NAME = {"block.glass.break", "block.portal.travel", "block.water.ambient",
            "entity.blaze.shoot", "entity.illusion_illager.mirror_move", "entity.irongolem.attack", "entity.irongolem.step",
            "entity.shulker.shoot", "ui.toast.challenge_complete"};
    private static boolean field_151355_a;

    /**
     * Registers only what the holder classes and the sound list name, unlike Minecraft's, which
     * registers all vanilla content and also sets up entities, dispenser behaviours and potion
     * recipes.
     */
    public static void func_151354_b() {
        if (field_151355_a) return;
        field_151355_a = true;
        ForgeRegistries.BLOCKS.register(Blocks.field_150350_a);
        registerFields(Blocks.class, ForgeRegistries.BLOCKS, Block.class);
        registerFields(Items.class, ForgeRegistries.ITEMS, Item.class);
        for (Block block : ForgeRegistries.BLOCKS.getValuesCollection()) {
            if (block != Blocks.field_150350_a && block != Blocks.field_150480_ab && !block.func_176223_P().func_185904_a().func_76224_d()) {
                ForgeRegistries.ITEMS.register(new ItemBlock(block).setRegistryName(block.getRegistryName()));
            }
        }
        // The five effects made here have no MobEffects field and no attribute modifier, unlike
        // Minecraft, whose MobEffects names them and whose health boost, luck and unluck change
        // attributes.
        ForgeRegistries.POTIONS.registerAll(MobEffects.field_76424_c, MobEffects.field_76421_d, MobEffects.field_76422_e,
                MobEffects.field_76419_f, MobEffects.field_76420_g, MobEffects.field_76432_h,
                effect("instant_damage", new Potion(true, 4393481) {}, "effect.harm"), MobEffects.field_76430_j,
                MobEffects.field_76431_k, MobEffects.field_76428_l, MobEffects.field_76429_m, MobEffects.field_76426_n,
                effect("water_breathing", new Potion(false, 3035801) {}, "effect.waterBreathing"), MobEffects.field_76441_p,
                MobEffects.field_76440_q, MobEffects.field_76439_r, MobEffects.field_76438_s, MobEffects.field_76437_t,
                MobEffects.field_76436_u, MobEffects.field_82731_v, effect("health_boost", new Potion(false, 16284963) {}, "effect.healthBoost"),
                MobEffects.field_76444_x, MobEffects.field_76443_y, MobEffects.field_188423_x, MobEffects.field_188424_y,
                effect("luck", new Potion(false, 3381504) {}, "effect.luck"), effect("unluck", new Potion(true, 12624973) {}, "effect.unluck"));
        registerFields(Biomes.class, ForgeRegistries.BIOMES, Biome.class);
        registerFields(SoundEvents.class, ForgeRegistries.SOUND_EVENTS, SoundEvent.class);
        for (String name : SOUNDS_BY_NAME) {
            ResourceLocation id = new ResourceLocation("minecraft", name);
            if (!ForgeRegistries.SOUND_EVENTS.containsKey(id)) ForgeRegistries.SOUND_EVENTS.register(new SoundEvent(id).setRegistryName(id));
        }
        registerFields(Enchantments.class, ForgeRegistries.ENCHANTMENTS, Enchantment.class);
    }

    private static Potion effect(String name, Potion potion, String unlocalizedName) {
        return potion.func_76390_b(unlocalizedName).setRegistryName("minecraft", name);
    }

    private static <V extends IForgeRegistryEntry<V>> void registerFields(Class<?> holder, IForgeRegistry<V> registry, Class<V> type) {
        try {
            for (Field field : holder.getFields()) {
                if (type.isAssignableFrom(field.getType())) registry.register(type.cast(field.get(null)));
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
