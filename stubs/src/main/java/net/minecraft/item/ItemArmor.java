// Stand-in for Minecraft's ItemArmor, written from this project's calls: a piece worn in one
// equipment slot; right-clicking puts it on when that slot is empty.
package net.minecraft.item;

import com.google.common.collect.Multimap;
import java.util.UUID;
import net.minecraft.creativetab.CreativeTabs;
import net.minecraft.entity.SharedMonsterAttributes;
import net.minecraft.entity.ai.attributes.AttributeModifier;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.inventory.EntityEquipmentSlot;
import net.minecraft.util.ActionResult;
import net.minecraft.util.EnumActionResult;
import net.minecraft.util.EnumHand;
import net.minecraft.util.SoundEvent;
import net.minecraft.world.World;

public class ItemArmor extends Item {

    private static final int[] MAX_DAMAGE_ARRAY = new int[] {13, 15, 16, 11};
    private static final UUID[] ARMOR_MODIFIERS = new UUID[] {UUID.fromString("845DB27C-C624-495F-8C9F-6020A9A58B6B"),
            UUID.fromString("D8499B04-0E66-4726-AB29-64469D734E0D"), UUID.fromString("9F3D476D-C118-4544-8365-64846904B48E"),
            UUID.fromString("2AD3F246-FEE1-4E67-B886-69FD380BB150")};
    public final EntityEquipmentSlot field_77881_a;
    public final int field_77879_b;
    public final float field_189415_e;
    public final int field_77880_c;
    private final ItemArmor.ArmorMaterial field_77878_bZ;

    /**
     * Unlike Minecraft's constructor, this one registers no dispenser behaviour for the armor
     * piece.
     */
    public ItemArmor(ItemArmor.ArmorMaterial materialIn, int renderIndexIn, EntityEquipmentSlot equipmentSlotIn) {
        this.field_77878_bZ = materialIn;
        this.field_77881_a = equipmentSlotIn;
        this.field_77880_c = renderIndexIn;
        this.field_77879_b = materialIn.func_78044_b(equipmentSlotIn);
        this.func_77656_e(materialIn.func_78046_a(equipmentSlotIn));
        this.field_189415_e = materialIn.func_189416_e();
        this.field_77777_bU = 1;
        this.func_77637_a(CreativeTabs.field_78040_i);
    }

    @Override
    public int func_77619_b() {
        return this.field_77878_bZ.func_78045_a();
    }

    @Override
    public ActionResult<ItemStack> func_77659_a(World worldIn, EntityPlayer playerIn, EnumHand handIn) {
        ItemStack stack = playerIn.func_184586_b(handIn);
        if (!playerIn.func_184582_a(this.field_77881_a).func_190926_b()) return new ActionResult<>(EnumActionResult.FAIL, stack);
        playerIn.func_184201_a(this.field_77881_a, stack.func_77946_l());
        stack.func_190920_e(0);
        return new ActionResult<>(EnumActionResult.SUCCESS, stack);
    }

    @Override
    public Multimap<String, AttributeModifier> func_111205_h(EntityEquipmentSlot equipmentSlot) {
        Multimap<String, AttributeModifier> multimap = super.func_111205_h(equipmentSlot);
        if (equipmentSlot == this.field_77881_a) {
            UUID id = ARMOR_MODIFIERS[equipmentSlot.func_188454_b()];
            multimap.put(SharedMonsterAttributes.field_188791_g.func_111108_a(),
                    new AttributeModifier(id, "Armor modifier", this.field_77879_b, 0));
            multimap.put(SharedMonsterAttributes.field_189429_h.func_111108_a(),
                    new AttributeModifier(id, "Armor toughness", this.field_189415_e, 0));
        }
        return multimap;
    }

    // Instances come from Forge's EnumHelper.addArmorMaterial(name, textureName, durability,
    // reductionAmounts, enchantability, soundOnEquip, toughness), which fills these fields in that order.
    public enum ArmorMaterial {
        /**
         * No constants are declared, unlike Minecraft's LEATHER, CHAIN, IRON, GOLD and DIAMOND, so
         * this stub has none of the vanilla materials.
         */
        ;

        /**
         * The name and sound are stored, but unlike Minecraft's material no getter returns them,
         * and there is no repair item.
         */
        private final String field_179243_f;
        private final int field_78048_f;
        private final int[] field_78049_g;
        private final int field_78055_h;
        private final SoundEvent field_185020_j;
        private final float field_189417_k;

        ArmorMaterial(String nameIn, int maxDamageFactorIn, int[] damageReductionAmountArrayIn, int enchantabilityIn,
                SoundEvent soundEventIn, float toughnessIn) {
            this.field_179243_f = nameIn;
            this.field_78048_f = maxDamageFactorIn;
            this.field_78049_g = damageReductionAmountArrayIn;
            this.field_78055_h = enchantabilityIn;
            this.field_185020_j = soundEventIn;
            this.field_189417_k = toughnessIn;
        }

        public int func_78046_a(EntityEquipmentSlot armorType) {
            return MAX_DAMAGE_ARRAY[armorType.func_188454_b()] * this.field_78048_f;
        }

        public int func_78044_b(EntityEquipmentSlot armorType) {
            return this.field_78049_g[armorType.func_188454_b()];
        }

        public int func_78045_a() {
            return this.field_78055_h;
        }

        public float func_189416_e() {
            return this.field_189417_k;
        }
    }
}
