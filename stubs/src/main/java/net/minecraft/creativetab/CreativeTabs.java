// Stand-in for Minecraft's CreativeTabs, written from this project's calls: a creative inventory tab
// with its label and icon.
package net.minecraft.creativetab;

import net.minecraft.init.Blocks;
import net.minecraft.init.Items;
import net.minecraft.item.ItemStack;

/**
 * Creative tab with a label and an icon stack; unlike Minecraft, this stub gives tabs no index and
 * adds none to the game's tab array.
 */
public abstract class CreativeTabs {

    public static final CreativeTabs field_78030_b = new CreativeTabs("buildingBlocks") {
        @Override
        public ItemStack func_78016_d() {
            return new ItemStack(Blocks.field_150348_b);
        }
    };
    public static final CreativeTabs field_78039_h = new CreativeTabs("food") {
        @Override
        public ItemStack func_78016_d() {
            return new ItemStack(Items.field_151025_P);
        }
    };
    public static final CreativeTabs field_78040_i = new CreativeTabs("tools") {
        @Override
        public ItemStack func_78016_d() {
            return new ItemStack(Items.field_151042_j);
        }
    };
    public static final CreativeTabs field_78037_j = new CreativeTabs("combat") {
        @Override
        public ItemStack func_78016_d() {
            return new ItemStack(Items.field_151045_i);
        }
    };
    public static final CreativeTabs field_78027_g = new CreativeTabs("search") {
        @Override
        public ItemStack func_78016_d() {
            return new ItemStack(Items.field_151122_aG);
        }
    };
    public static final CreativeTabs field_78026_f = new CreativeTabs("misc") {
        @Override
        public ItemStack func_78016_d() {
            return new ItemStack(Items.field_151121_aF);
        }
    };
    private final String tabLabel;

    public CreativeTabs(String label) {
        this.tabLabel = label;
    }

    public String func_78013_b() {
        return this.tabLabel;
    }

    public abstract ItemStack func_78016_d();

    @Override
    public String toString() {
        return this.tabLabel;
    }
}
