// Stand-in for NarutoMod's ItemNinjaArmor, written from this project's calls: ninja armour pieces whose
// model and texture come from an ArmorData.
package net.narutomod.item;

import net.minecraft.client.model.ModelBiped;
import net.minecraft.client.model.ModelRenderer;
import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.inventory.EntityEquipmentSlot;
import net.minecraft.item.ItemArmor;
import net.minecraft.item.ItemStack;

/**
 * Armour pieces build their ArmorData once, on the first model or texture request, and return its
 * model and texture. Here the base ArmorData leaves the texture unset, setSlotVisible does nothing
 * and ModelNinjaArmor ignores its type.
 */
public class ItemNinjaArmor {

    public enum Type {
        KONOHA, ROBE, IWA, KIRI, KUMO, SUNA
    }

    public static class ArmorData {
        protected ModelBiped model;
        protected String texture;

        public ArmorData() {
            this.init();
        }

        protected void init() {
            this.model = new ModelBiped();
        }

        public void setSlotVisible() {
        }
    }

    public static class Base extends ItemArmor {
        private final Type type;
        private ArmorData armorData;

        public Base(Type type, ItemArmor.ArmorMaterial material, EntityEquipmentSlot slot) {
            super(material, 0, slot);
            this.type = type;
        }

        protected ArmorData setArmorData(Type type, EntityEquipmentSlot slotIn) {
            return new ArmorData();
        }

        private ArmorData armorData() {
            if (this.armorData == null) {
                this.armorData = this.setArmorData(this.type, this.field_77881_a);
            }
            return this.armorData;
        }

        @Override
        public ModelBiped getArmorModel(EntityLivingBase living, ItemStack stack, EntityEquipmentSlot slot, ModelBiped defaultModel) {
            ArmorData data = this.armorData();
            data.setSlotVisible();
            return data.model;
        }

        @Override
        public String getArmorTexture(ItemStack stack, Entity entity, EntityEquipmentSlot slot, String type) {
            return this.armorData().texture;
        }
    }

    public static class ModelNinjaArmor extends ModelBiped {
        public final ModelRenderer shirt = new ModelRenderer(this);
        public final ModelRenderer shirtRightArm = new ModelRenderer(this);
        public final ModelRenderer shirtLeftArm = new ModelRenderer(this);
        public final ModelRenderer vest = new ModelRenderer(this);
        public final ModelRenderer rightArmVestLayer = new ModelRenderer(this);
        public final ModelRenderer leftArmVestLayer = new ModelRenderer(this);

        public ModelNinjaArmor(Type type) {
        }
    }
}
