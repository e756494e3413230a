// Stand-in for Minecraft's LayerBipedArmor, written from this project's calls: the armour layer; each worn armour
// piece's model (the item's own, through Forge's getArmorModel) is posed like the wearer's and rendered (drawing
// itself does nothing).
package net.minecraft.client.renderer.entity.layers;

import net.minecraft.client.model.ModelBiped;
import net.minecraft.client.renderer.entity.RenderLivingBase;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.inventory.EntityEquipmentSlot;
import net.minecraft.item.ItemArmor;
import net.minecraft.item.ItemStack;

public class LayerBipedArmor implements LayerRenderer<EntityLivingBase> {
    private final RenderLivingBase<?> renderer;
    private final ModelBiped leggings = new ModelBiped(0.5F);
    private final ModelBiped armor = new ModelBiped(1.0F);

    public LayerBipedArmor(RenderLivingBase<?> renderer) {
        this.renderer = renderer;
    }

    @Override
    public void func_177141_a(EntityLivingBase entity, float limbSwing, float limbSwingAmount, float partialTicks,
            float ageInTicks, float netHeadYaw, float headPitch, float scale) {
        for (EntityEquipmentSlot slot : new EntityEquipmentSlot[] {EntityEquipmentSlot.CHEST, EntityEquipmentSlot.LEGS,
                EntityEquipmentSlot.FEET, EntityEquipmentSlot.HEAD}) {
            ItemStack stack = entity.func_184582_a(slot);
            // Unlike Minecraft, this does not check that the armour's own equipment slot matches
            // the slot being drawn, and it sets no per-slot part visibility on the model.
            if (!(stack.func_77973_b() instanceof ItemArmor)) {
                continue;
            }
            ModelBiped fallback = slot == EntityEquipmentSlot.LEGS ? this.leggings : this.armor;
            ModelBiped model = stack.func_77973_b().getArmorModel(entity, stack, slot, fallback);
            if (model == null) {
                model = fallback;
            }
            model.func_178686_a(this.renderer.func_177087_b());
            model.func_78087_a(limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch, scale, entity);
            model.func_78088_a(entity, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch, scale);
        }
    }

    @Override
    public boolean func_177142_b() {
        return false;
    }
}
