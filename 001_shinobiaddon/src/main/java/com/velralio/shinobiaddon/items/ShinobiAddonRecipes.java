package com.velralio.shinobiaddon.items;

import com.velralio.shinobiaddon.ShinobiAddon;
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
import net.minecraftforge.registries.IForgeRegistry;

/**
 * Registers Shinobi Addon crafting recipes in code.
 *
 * Categories:
 *  - Training Weights (5 tiers)
 *  - Reset Path Scrolls
 *  - Custom Food Foundations
 */
@Mod.EventBusSubscriber(modid = "shinobiaddon")
public class ShinobiAddonRecipes {

    /**
     * No-op; recipes are registered through the registry event.
     */
    public static void init() {
        // no-op
    }

    // ----------------------------
    // ENTRY POINT
    // ----------------------------

    @SubscribeEvent
    public static void onRegisterRecipes(RegistryEvent.Register<IRecipe> event) {
        // Conditional — gated by TaijutsuConfig.enableTrainingWeightCrafting
        if (TaijutsuConfig.enableTrainingWeightCrafting) {
            // The flag is read once, when the recipe registry event fires.
            registerTrainingWeightRecipes(event.getRegistry());
        } else {
            ShinobiAddon.logger.info("Training weight crafting disabled by config — skipping recipes.");
        }

        // Always registered — no config gate
        registerFoodRecipes(event.getRegistry());

        // Conditional — gated by TaijutsuConfig.enableResetScrollCrafting
        if (TaijutsuConfig.enableResetScrollCrafting) {
            // This gate works like the training weight gate: it is read once, at registration
            // time.
            registerResetScrollRecipe(event.getRegistry());
        } else {
            ShinobiAddon.logger.info("Reset path scroll crafting disabled by config — skipping recipe.");
        }
    }

    // ----------------------------
    // TRAINING WEIGHTS
    // ----------------------------

    /**
     * Registers crafting recipes for all five Taijutsu training weight tiers.
     */
    private static void registerTrainingWeightRecipes(IForgeRegistry<IRecipe> r) {

        // SUPER LIGHT
        // Iron nuggets in the corners, string on the sides.
        // N = Iron Nugget
        // S = String
        registerShaped(r,
                "training_weights_super_light",
                ShinobiAddonItems.TRAINING_WEIGHTS_SUPER_LIGHT,
                new String[]{
                        "NSN",
                        "S S",
                        "NSN"
                },
                'N', new ItemStack(Items.field_191525_da), //Iron Nugget
                'S', new ItemStack(Items.field_151007_F)   //String
        );

        // LIGHT
        // A ring of iron, filled with string.
        // I = Iron Ingot
        // S = String
        registerShaped(r,
                "training_weights_light",
                ShinobiAddonItems.TRAINING_WEIGHTS_LIGHT,
                new String[]{
                        "ISI",
                        "S S",
                        "ISI"
                },
                'I', new ItemStack(Items.field_151042_j), //Iron Ingot
                'S', new ItemStack(Items.field_151007_F)   //String
        );

        // MEDIUM
        // A ring of iron, filled with leather and a block of iron.
        // I = Iron Ingot
        // L = Leather
        // B = Iron Block
        registerShaped(r,
                "training_weights_middle",
                ShinobiAddonItems.TRAINING_WEIGHTS_MIDDLE,
                new String[]{
                        "ILI",
                        "LBL",
                        "ILI"
                },
                'I', new ItemStack(Items.field_151042_j),          //Iron Ingot
                'L', new ItemStack(Items.field_151116_aA),          //Leather
                'B', new ItemStack(Blocks.field_150339_S)   //Iron Block
        );

        // HEAVY
        // Iron blocks in the corners, obsidian on the sides, leather in the centre.
        // O = Obsidian Block
        // B = Iron Block
        // L = Leather
        registerShaped(r,
                "training_weights_heavy",
                ShinobiAddonItems.TRAINING_WEIGHTS_HEAVY,
                new String[]{
                        "BOB",
                        "OLO",
                        "BOB"
                },
                'B', new ItemStack(Blocks.field_150339_S),          //Iron Block
                'O', new ItemStack(Blocks.field_150343_Z),    //Obsidian Block
                'L', new ItemStack(Items.field_151116_aA)      //Leather
        );

        // SUPER HEAVY
        // Iron blocks in the corners, obsidian on the sides, a block of diamonds in the centre.
        // D = Diamond Block
        // B = Iron Block
        // O = Obsidian
        registerShaped(r,
                "training_weights_super_heavy",
                ShinobiAddonItems.TRAINING_WEIGHTS_SUPER_HEAVY,
                new String[]{
                        "BOB",
                        "ODO",
                        "BOB"
                },
                'B', new ItemStack(Blocks.field_150339_S),          //Iron Block
                'O', new ItemStack(Blocks.field_150343_Z),    //Obsidian Block
                'D', new ItemStack(Blocks.field_150484_ah)   //Diamond Block
        );
    }

    // ----------------------------
    // RESET PATH SCROLL
    // ----------------------------

    /**
     * Registers the crafting recipe for the Reset Path Scroll.
     */
    private static void registerResetScrollRecipe(IForgeRegistry<IRecipe> r) {
        // All nine slots are used, so the scroll takes seven paper, one diamond and one book in
        // exactly this layout.
        registerShaped(r,
                "reset_path_scroll",
                ShinobiAddonItems.RESET_PATH_SCROLL,
                new String[]{
                        "PPP",
                        "PDP",
                        "PBP"
                },
                'P', new ItemStack(Items.field_151121_aF), //Paper
                'D', new ItemStack(Items.field_151045_i),  //Diamond
                'B', new ItemStack(Items.field_151122_aG)  //Book
        );
    }

    // ----------------------------
    // FOOD RECIPES
    // ----------------------------

    /**
     * Registers crafting recipes for custom food foundations.
     */
    private static void registerFoodRecipes(IForgeRegistry<IRecipe> r) {

        // ----------------------------
        // COOKIES
        // ----------------------------

        // Cookie Dough
        // Wheat + Egg + Sugar - Dough
        registerShapeless(r,
                "cookie_dough",
                ShinobiAddonItems.COOKIE_DOUGH,
                // W, E, S
                new ItemStack(Items.field_151015_O),
                new ItemStack(Items.field_151110_aK),
                new ItemStack(Items.field_151102_aT));

        // Dough Cookie
        // Cookie Dough + Sugar - Unbaked Dough Cookie
        // DC, S
        registerShapeless(r,
                "dough_cookie",
                ShinobiAddonItems.DOUGH_COOKIE,
                new ItemStack(ShinobiAddonItems.COOKIE_DOUGH),
                new ItemStack(Items.field_151102_aT));

        // Sugar Cookies
        // Cookie Dough + Sugar + Sugar - Unbaked Sugar Cookie
        // DC, S, S
        registerShapeless(r,
                "sugar_cookies",
                ShinobiAddonItems.SUGAR_COOKIES,
                new ItemStack(ShinobiAddonItems.COOKIE_DOUGH),
                new ItemStack(Items.field_151102_aT),
                new ItemStack(Items.field_151102_aT));


        // ----------------------------
        // DOUGHNUTS
        // ----------------------------

        // Doughnut / Donut
        // Wheat surrounded by Sugar - Unfrosted Doughnut
        // S, W, S
        registerShaped(r,
                "doughnut",
                ShinobiAddonItems.DOUGHNUT,
                new String[]{
                        " S ",
                        "SWS",
                        " S "
                },
                'W', new ItemStack(Items.field_151015_O), // Wheat
                'S', new ItemStack(Items.field_151102_aT) // Sugar
                );


        // ----------------------------
        // ONIGIRI NORI
        // ----------------------------

        // Onigiri
        // Bread + Fish - Onigiri
        registerShapeless(r,
                "onigiri",
                ShinobiAddonItems.ONIGIRI,
                new ItemStack(Items.field_151025_P), // Bread
                new ItemStack(Items.field_179566_aV)); // Fish


        // ----------------------------
        // CUPCAKES
        // ----------------------------

        // Cupcake
        // Cupcake Mixture (EGGS, WHEAT, SUGAR) - Unfrosted Cupcake
        // E
        // S, W, S
        registerShaped(r,
                "cupcake",
                ShinobiAddonItems.CUPCAKE,
                new String[]{
                        " E ",
                        "SWS",
                        "   "
                },
                'E', new ItemStack(Items.field_151110_aK), // Egg
                'W', new ItemStack(Items.field_151015_O), // Wheat
                'S', new ItemStack(Items.field_151102_aT) // Sugar
        );

        // Sprinkled Cupcake
        // Cupcake + Sugar - Sprinkled Cupcake
        // C, S
        registerShapeless(r,
                "sprinkled_cupcake",
                ShinobiAddonItems.SPRINKLED_CUPCAKE,
                new ItemStack(ShinobiAddonItems.CUPCAKE),
                new ItemStack(Items.field_151102_aT));


        // ----------------------------
        // BEER
        // ----------------------------

        // Basic Beer
        // Glass Bottle + Wheat + Wheat - Basic Beer
        // G-B, W, W
        registerShapeless(r,
                "beer",
                ShinobiAddonItems.BEER,
                new ItemStack(Items.field_151069_bo), // Glass Bottle
                new ItemStack(Items.field_151015_O), // Wheat
                new ItemStack(Items.field_151015_O)); // Wheat

        // Wild Beer
        // Beer + Fermented Spider Eye - Wild Beer
        // B, FSE
        registerShapeless(r,
                "wild_beer",
                ShinobiAddonItems.WILD_BEER,
                new ItemStack(ShinobiAddonItems.BEER),
                new ItemStack(Items.field_151071_bq)); // Fermented Spider Eye
    }

    // ----------------------------
    // RECIPE HELPERS
    // ----------------------------

    /**
     * Registers a shaped crafting recipe using a 3x3 pattern.
     *
     * @param name          recipe identifier (used inside the {@code shinobiaddon} namespace)
     * @param result        the crafted item
     * @param pattern       a 3x3 crafting pattern array (must be length 3 and each row length 3)
     * @param keys          pairs of {@link Character} and an {@link ItemStack}, {@link Item} or {@link Ingredient}
     */
    private static void registerShaped(
            IForgeRegistry<IRecipe> r,
            String name,
            Item result,
            String[] pattern,
            Object... keys) {

        // A null result item is logged and skipped rather than thrown, so one unset item does not
        // stop every recipe after it from registering.
        if (result == null) {
            ShinobiAddon.logger.warn("Skipping recipe '" + name + "' — result item is null (registration order issue?).");
            return;
        }
        // Only 3x3 is accepted because the recipe below is always built 3 wide and 3 high, and the
        // row * 3 + col indexing relies on it. A bad pattern is a code error and fails the
        // registry event.
        if (pattern.length != 3 || pattern[0].length() != 3 || pattern[1].length() != 3 || pattern[2].length() != 3) {
            throw new IllegalArgumentException("Pattern for recipe '" + name + "' must be 3x3.");
        }

        // All nine slots start as Ingredient.field_193370_a. Blank pattern cells keep that value.
        NonNullList<Ingredient> ings = NonNullList.func_191197_a(9, Ingredient.field_193370_a);

        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 3; col++) {
                char c = pattern[row].charAt(col);
                if (c == ' ') continue;

                // The first matching pair wins. If a key character is listed twice, its later
                // value is ignored.
                Ingredient ingred = findKey(c, keys);
                // Unlike a null result, an unmatched key throws, because the pattern and its keys
                // are written together in this class.
                if (ingred == null) {
                    throw new IllegalArgumentException("Recipe '" + name + "' references key '" + c + "' but no ingredient was supplied.");
                }
                // Slots are filled row by row: row 1, column 2 goes to index 5.
                ings.set(row * 3 + col, ingred);
            }
        }

        // Width and height are always 3, so every shaped recipe here needs a full 3x3 grid, even
        // the doughnut with its empty corners. The first argument is the recipe group.
        ShapedRecipes recipe = new ShapedRecipes("shinobiaddon", 3, 3, ings, new ItemStack(result));
        // Registry names share the shinobiaddon namespace, so each name passed to these helpers
        // has to be unique.
        recipe.setRegistryName(new ResourceLocation("shinobiaddon", name));
        r.register(recipe);
    }

    /**
     * Registers a shapeless crafting recipe with the provided ingredient stacks.
     */
    private static void registerShapeless(
            IForgeRegistry<IRecipe> r,
            String name,
            Item result,
            ItemStack... ingredients) {

        // This null guard works the same way as the one in registerShaped.
        if (result == null) {
            ShinobiAddon.logger.warn("Skipping recipe '" + name + "' — result item is null.");
            return;
        }

        // The list grows with the arguments, so the recipe takes exactly as many items as are
        // passed.
        NonNullList<Ingredient> ings = NonNullList.func_191196_a();
        for (ItemStack s : ingredients) {
            // Each stack becomes its own ingredient. Repeated items, such as the two sugar in
            // sugar_cookies, must be listed once per item required.
            ings.add(Ingredient.func_193369_a(s));
        }

        ShapelessRecipes recipe = new ShapelessRecipes("shinobiaddon", new ItemStack(result), ings);
        recipe.setRegistryName(new ResourceLocation("shinobiaddon", name));
        r.register(recipe);
    }

    /**
     * Extracts a matching key ingredient from the raw {@code keys} array.
     */
    private static Ingredient findKey(char c, Object[] keys) {
        // keys is read as (Character, value) pairs. The i + 1 bound ignores a trailing element
        // that has no partner.
        for (int i = 0; i + 1 < keys.length; i += 2) {
            Object k = keys[i];
            Object v = keys[i + 1];
            // A non-Character in a key position is passed over. The step of 2 keeps the remaining
            // pairs aligned.
            if (!(k instanceof Character)) continue;
            if (((Character) k) != c) continue;
            // ItemStack, Item and Ingredient values are accepted. A value of any other type is
            // passed over and the search continues.
            if (v instanceof ItemStack) return Ingredient.func_193369_a((ItemStack) v);
            if (v instanceof Item) return Ingredient.func_193367_a((Item) v);
            if (v instanceof Ingredient) return (Ingredient) v;
        }
        // null means either no pair matched or its value had an unsupported type. registerShaped
        // throws in both cases.
        return null;
    }
}
