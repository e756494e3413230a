/*
 * Registers the mod's recipes. Crafting recipes are added when Forge fires the IRecipe registry
 * event, which reaches the static subscriber through the class-level annotation; furnace smelting
 * is added only when init() is called elsewhere. The event handler sends groups of recipes to two
 * helpers, registerShaped and registerShapeless. registerShaped turns a 3x3 letter pattern plus
 * key pairs into nine ingredient slots, using findKey. Training weights and the reset scroll
 * depend on TaijutsuConfig flags; food and the limit-breaking stone are always registered.
 */
package com.velralio.shinobiaddon.items;

import com.velralio.shinobiaddon.ShinobiAddon;
import com.velralio.shinobiaddon.blocks.ShinobiAddonBlocks;
import com.velralio.shinobiaddon.config.TaijutsuConfig;

import net.minecraft.init.Blocks;
import net.minecraft.init.Items;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.item.crafting.IRecipe;
import net.minecraft.item.crafting.Ingredient;
import net.minecraft.item.crafting.ShapedRecipes;
import net.minecraft.item.crafting.ShapelessRecipes;
import net.minecraft.util.NonNullList;
import net.minecraft.util.ResourceLocation;
import net.minecraftforge.event.RegistryEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;
import net.minecraftforge.fml.common.registry.GameRegistry;
import net.minecraftforge.registries.IForgeRegistry;

/**
 * Centralised recipe registration for the shinobiaddon mod.
 */
@Mod.EventBusSubscriber(modid = "dynamicdojutsu")
public class ShinobiAddonRecipes {

    // ─── Furnace smelting ─────────────────────────────────────────
    public static void init() {
        // This smelting is separate from the registry event, so it only exists if init() is
        // called. The ore block and ingot item must already be set when it runs.
        GameRegistry.addSmelting(
                ShinobiAddonBlocks.STEEL_ORE,
                new ItemStack(ShinobiAddonItems.STEEL_INGOT),
                0.7F);
    }

    // ─── Crafting recipe registration ─────────────────────────────
    @SubscribeEvent
    public static void onRegisterRecipes(RegistryEvent.Register<IRecipe> event) {
        // The config flags are read when this event fires, so config has to be loaded before
        // recipe registration; a disabled group is never registered and only leaves an info log
        // line.
        IForgeRegistry<IRecipe> registry = event.getRegistry();

        // ── Training weights (optional via config) ────────────────
        if (TaijutsuConfig.enableTrainingWeightCrafting) {
            // Each weight tier is registered as its own shaped recipe under a distinct name. The
            // lightest two tiers leave the centre slot empty, shown by a space in the middle row.
            registerTrainingWeightRecipes(registry);
        } else {
            ShinobiAddon.logger.info("Training weight crafting disabled by config — skipping recipes.");
        }

        // ── Food / consumable recipes (always available, no config gate) ──
        registerFoodRecipes(registry);

        // ── Limit-breaking Stone (always available, no config gate) ──
        registerLimitBreakStoneRecipe(registry);

        // ── Reset path scroll (optional via config) ───────────────
        if (TaijutsuConfig.enableResetScrollCrafting) {
            // When this flag is off, the scroll has no crafting recipe at all from this class.
            registerResetScrollRecipe(registry);
        } else {
            ShinobiAddon.logger.info("Reset path scroll crafting disabled by config — skipping recipe.");
        }
    }

    // ── Training weights ──────────────────────────────────────────

    private static void registerTrainingWeightRecipes(IForgeRegistry<IRecipe> registry) {

        registerShaped(registry, "training_weights_super_light",
                ShinobiAddonItems.TRAINING_WEIGHTS_SUPER_LIGHT,
                new String[]{"NSN", "S S", "NSN"},
                'N', new ItemStack(Items.field_191525_da),
                'S', new ItemStack(Items.field_151007_F));

        registerShaped(registry, "training_weights_light",
                ShinobiAddonItems.TRAINING_WEIGHTS_LIGHT,
                new String[]{"ISI", "S S", "ISI"},
                'I', new ItemStack(Items.field_151042_j),
                'S', new ItemStack(Items.field_151007_F));

        registerShaped(registry, "training_weights_middle",
                ShinobiAddonItems.TRAINING_WEIGHTS_MIDDLE,
                new String[]{"ILI", "LBL", "ILI"},
                'I', new ItemStack(Items.field_151042_j),
                'L', new ItemStack(Items.field_151116_aA),
                'B', new ItemStack(Blocks.field_150339_S));

        registerShaped(registry, "training_weights_heavy",
                ShinobiAddonItems.TRAINING_WEIGHTS_HEAVY,
                new String[]{"BOB", "OLO", "BOB"},
                'B', new ItemStack(Blocks.field_150339_S),
                'O', new ItemStack(Blocks.field_150343_Z),
                'L', new ItemStack(Items.field_151116_aA));

        registerShaped(registry, "training_weights_super_heavy",
                ShinobiAddonItems.TRAINING_WEIGHTS_SUPER_HEAVY,
                new String[]{"BOB", "ODO", "BOB"},
                'B', new ItemStack(Blocks.field_150339_S),
                'O', new ItemStack(Blocks.field_150343_Z),
                'D', new ItemStack(Blocks.field_150484_ah));
    }

    // ── Reset path scroll ─────────────────────────────────────────

    private static void registerResetScrollRecipe(IForgeRegistry<IRecipe> registry) {
        // Recipe:
        // P P P
        // P D P
        // P B P
        // P = paper
        // D = diamond
        // B = book
        registerShaped(registry, "reset_path_scroll",
                ShinobiAddonItems.RESET_PATH_SCROLL,
                new String[]{"PPP", "PDP", "PBP"},
                'P', new ItemStack(Items.field_151121_aF),
                'D', new ItemStack(Items.field_151045_i),
                'B', new ItemStack(Items.field_151122_aG));
    }

    // ── Limit-breaking Stone ──────────────────────────────────────

    private static void registerLimitBreakStoneRecipe(IForgeRegistry<IRecipe> registry) {
        // Recipe:
        // O O O
        // O N O
        // O O O
        // O = Obsidian
        // N = Nether Star
        registerShaped(registry, "limit_break_stone",
                ShinobiAddonItems.LIMIT_BREAK_STONE,
                new String[]{"OOO", "ONO", "OOO"},
                'O', new ItemStack(Blocks.field_150343_Z),
                'N', new ItemStack(Items.field_151156_bN));
    }

    // ── Food / consumable recipes ─────────────────────────────────

    private static void registerFoodRecipes(IForgeRegistry<IRecipe> registry) {

        // Cookie Dough = Wheat + Egg + Sugar  (shapeless)
        registerShapeless(registry, "cookie_dough",
                ShinobiAddonItems.COOKIE_DOUGH,
                new ItemStack(Items.field_151015_O),
                new ItemStack(Items.field_151110_aK),
                new ItemStack(Items.field_151102_aT));

        // Dough Cookie = Cookie Dough + Sugar (shapeless)
        registerShapeless(registry, "dough_cookie",
                ShinobiAddonItems.DOUGH_COOKIE,
                new ItemStack(ShinobiAddonItems.COOKIE_DOUGH),
                new ItemStack(Items.field_151102_aT));

        // Sugar Cookies = Cookie Dough + 2x Sugar  (shapeless)
        registerShapeless(registry, "sugar_cookies",
                ShinobiAddonItems.SUGAR_COOKIES,
                new ItemStack(ShinobiAddonItems.COOKIE_DOUGH),
                new ItemStack(Items.field_151102_aT),
                new ItemStack(Items.field_151102_aT));

        // Doughnut = Wheat in centre + Sugar on the four sides  (shaped 3x3)
        registerShaped(registry, "doughnut",
                ShinobiAddonItems.DOUGHNUT,
                new String[]{" S ", "SWS", " S "},
                'W', new ItemStack(Items.field_151015_O),
                'S', new ItemStack(Items.field_151102_aT));

        // Onigiri = Bread + Cooked Fish (shapeless 2-item)
        registerShapeless(registry, "onigiri",
                ShinobiAddonItems.ONIGIRI,
                new ItemStack(Items.field_151025_P),
                new ItemStack(Items.field_179566_aV));

        // Cupcake = Egg on top + Sugar, Wheat, Sugar below  (shaped)
        //   . E .
        //   S W S
        //   . . .
        // E=egg, W=wheat, S=sugar
        registerShaped(registry, "cupcake",
                ShinobiAddonItems.CUPCAKE,
                new String[]{" E ", "SWS", "   "},
                'E', new ItemStack(Items.field_151110_aK),
                'W', new ItemStack(Items.field_151015_O),
                'S', new ItemStack(Items.field_151102_aT));

        // Sprinkled Cupcake = Cupcake + 1x Sugar  (shapeless)
        registerShapeless(registry, "sprinkled_cupcake",
                ShinobiAddonItems.SPRINKLED_CUPCAKE,
                new ItemStack(ShinobiAddonItems.CUPCAKE),
                new ItemStack(Items.field_151102_aT));

        // Beer = Glass Bottle + 2x Wheat  (shapeless)
        registerShapeless(registry, "beer",
                ShinobiAddonItems.BEER,
                new ItemStack(Items.field_151069_bo),
                new ItemStack(Items.field_151015_O),
                new ItemStack(Items.field_151015_O));

        // Wild Beer = Beer + Fermented Spider Eye  (shapeless)
        registerShapeless(registry, "wild_beer",
                ShinobiAddonItems.WILD_BEER,
                new ItemStack(ShinobiAddonItems.BEER),
                new ItemStack(Items.field_151071_bq));
    }

    // ── Helpers ───────────────────────────────────────────────────

    /**
     * Register a 3x3 shaped crafting recipe.
     * @param name       unique registry name (without the "dynamicdojutsu:" prefix)
     * @param result     output item (must not be null — skipped with a warning otherwise)
     * @param pattern    exactly 3 strings, each exactly 3 chars; space = empty slot
     * @param keys       char→ingredient pairs (ItemStack, Item or Ingredient): 'N', someStack, 'S', otherStack …
     */
    private static void registerShaped(IForgeRegistry<IRecipe> registry,
                                       String name,
                                       Item result,
                                       String[] pattern,
                                       Object... keys) {
        // A null result is logged and skipped instead of thrown, so one unset item leaves the
        // remaining recipes to register normally.
        if (result == null) {
            ShinobiAddon.logger.warn("Skipping recipe '" + name + "' — result item is null (registration order issue?).");
            return;
        }
        // The pattern must be exactly 3 by 3 even when its last row is blank. Any other size
        // throws, and the exception leaves onRegisterRecipes, so recipes that come later in that
        // event are not registered.
        if (pattern.length != 3 || pattern[0].length() != 3
                || pattern[1].length() != 3 || pattern[2].length() != 3) {
            throw new IllegalArgumentException("Pattern for recipe '" + name + "' must be 3x3.");
        }
        // All nine slots start as the empty ingredient, which is what a space in the pattern
        // leaves behind.
        NonNullList<Ingredient> ingredients = NonNullList.func_191197_a(9, Ingredient.field_193370_a);
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 3; col++) {
                char c = pattern[row].charAt(col);
                if (c == ' ') continue;
                Ingredient ing = findKey(c, keys);
                // A letter with no usable ingredient counts as a coding error and throws, rather
                // than quietly leaving that slot empty.
                if (ing == null) {
                    throw new IllegalArgumentException(
                            "Recipe '" + name + "' references key '" + c + "' but no ingredient was supplied.");
                }
                // Slots are stored row-major: row 1, column 2 lands at 1*3+2 = 5, which matches
                // the 3-wide layout given to ShapedRecipes.
                ingredients.set(row * 3 + col, ing);
            }
        }
        // The recipe is declared 3 wide and 3 tall, so it only fits the full crafting table grid,
        // even for the cupcake pattern with its blank bottom row; it can never be made in the 2x2
        // player grid.
        ShapedRecipes recipe = new ShapedRecipes("dynamicdojutsu", 3, 3, ingredients, new ItemStack(result));
        // The full registry name is dynamicdojutsu plus the given name, so every name passed to
        // these helpers needs to be unique.
        recipe.setRegistryName(new ResourceLocation("dynamicdojutsu", name));
        registry.register(recipe);
    }

    /**
     * Register a shapeless crafting recipe.
     */
    private static void registerShapeless(IForgeRegistry<IRecipe> registry,
                                           String name,
                                           Item result,
                                           ItemStack... ingredients) {
        if (result == null) {
            ShinobiAddon.logger.warn("Skipping recipe '" + name + "' — result item is null.");
            return;
        }
        // Each stack becomes one Ingredient, so a stack listed twice, like the two sugars, means
        // two separate items must be present in the grid.
        NonNullList<Ingredient> ings = NonNullList.func_191196_a();
        for (ItemStack stack : ingredients) {
            ings.add(Ingredient.func_193369_a(stack));
        }
        ShapelessRecipes recipe = new ShapelessRecipes("dynamicdojutsu", new ItemStack(result), ings);
        recipe.setRegistryName(new ResourceLocation("dynamicdojutsu", name));
        registry.register(recipe);
    }

    private static Ingredient findKey(char c, Object[] keys) {
        // Keys are read as char-then-value pairs; stepping by two while i + 1 < keys.length
        // ignores a dangling last element. For keys {'N', a, 'S', b} and c = 'S', i = 0 does not
        // match and i = 2 returns the ingredient built from b.
        for (int i = 0; i + 1 < keys.length; i += 2) {
            if (keys[i] instanceof Character && (Character) keys[i] == c) {
                Object value = keys[i + 1];
                // The first pair with this letter and a value of a supported type wins; a matching
                // letter paired with any other type is passed over, and the scan goes on.
                if (value instanceof ItemStack) return Ingredient.func_193369_a((ItemStack) value);
                if (value instanceof Item) return Ingredient.func_193367_a((Item) value);
                if (value instanceof Ingredient) return (Ingredient) value;
            }
        }
        // A null return tells registerShaped the letter has no ingredient, which makes it throw.
        return null;
    }
}
