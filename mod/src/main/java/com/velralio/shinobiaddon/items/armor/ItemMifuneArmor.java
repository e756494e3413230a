/*
 * Registers a chest-slot armour item built on a custom material, and supplies the client-side
 * biped model and texture used to draw it. The item's getArmorModel builds one ModelMifune on
 * first use, copies three flags from the current wearer onto it, and returns it, while
 * getArmorTexture gives a fixed path. ModelMifune's constructor replaces the body, both arms and
 * both legs with layered boxes and chains of angled pads, then swaps the two leg fields. Its
 * render override sets visibility flags on every call before handing off to ModelBiped's own
 * render.
 */
package com.velralio.shinobiaddon.items.armor;

import net.minecraft.client.model.ModelBiped;
import net.minecraft.client.model.ModelBox;
import net.minecraft.client.model.ModelRenderer;
import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.init.SoundEvents;
import net.minecraft.inventory.EntityEquipmentSlot;
import net.minecraft.item.Item;
import net.minecraft.item.ItemArmor;
import net.minecraft.item.ItemStack;
import net.minecraftforge.common.util.EnumHelper;
import net.minecraftforge.fml.relauncher.Side;
import net.minecraftforge.fml.relauncher.SideOnly;

public class ItemMifuneArmor {

    /**
     * Forge's EnumHelper adds an ArmorMaterial named MIFUNE with durability factor 500, one damage
     * reduction per armour slot in {3, 8, 10, 3}, enchantability 10, the given equip sound and 2.0
     * toughness. Static fields run top to bottom, so this exists before body is built.
     */
    private static final ItemArmor.ArmorMaterial MIFUNE_MATERIAL =
            EnumHelper.addArmorMaterial("MIFUNE", "dynamicdojutsu:mifune", 500,
                    new int[]{3, 8, 10, 3}, 10, SoundEvents.field_187713_n, 2.0F);

    /**
     * The only item this class defines, with render index 0 and the CHEST slot fixed.
     */
    public static final Item body = new ItemArmor(MIFUNE_MATERIAL, 0, EntityEquipmentSlot.CHEST) {
        // One model object lives on the item and is shared by every entity wearing it.
        @SideOnly(Side.CLIENT)
        private ModelBiped armorModel;

        @SideOnly(Side.CLIENT)
        @Override
        public ModelBiped getArmorModel(EntityLivingBase living, ItemStack stack,
                                        EntityEquipmentSlot slot, ModelBiped _default) {
            if (armorModel == null) {
                armorModel = new ModelMifune();
            }
            // Because the same model serves all wearers, these flags are copied from the current
            // entity on every call; without this a wearer would inherit whatever the previous one
            // left behind.
            armorModel.field_78117_n = living.func_70093_af();
            armorModel.field_78093_q = living.func_184218_aH();
            armorModel.field_78091_s = living.func_70631_g_();
            return armorModel;
        }

        @Override
        public String getArmorTexture(ItemStack stack, Entity entity,
                                      EntityEquipmentSlot slot, String type) {
            // The same path is returned whatever the stack, entity, slot or type, so no overlay
            // layer gets a texture of its own.
            return "dynamicdojutsu:textures/models/armor/mifunearmor.png";
        }
    };

    /**
     * All parts are built once in the constructor; the render method changes only visibility
     * flags, then relies on ModelBiped to pose and draw.
     */
    @SideOnly(Side.CLIENT)
    public static class ModelMifune extends ModelBiped {
        /**
         * Kept as fields, unlike the other pads, because the render method must reach them each
         * frame; the rest are reached only through the part they hang under.
         */
        private ModelRenderer rightLegPad;
        private ModelRenderer leftLegPad;

        public ModelMifune() {
            this.field_78090_t = 64;
            this.field_78089_u = 64;

            // With its box list emptied this part draws nothing, even though the render method
            // sets its field_78806_j to true on every call.
            this.field_178720_f.field_78804_l.clear();

            this.field_78115_e = new ModelRenderer(this);
            this.field_78115_e.func_78793_a(0.0F, 0.0F, 0.0F);
            this.field_78115_e.field_78804_l.add(new ModelBox(this.field_78115_e, 16, 16, -4.0F, 0.0F, -2.0F, 8, 12, 4, 0.1F, false));

            // Two full body shells at the same origin, inflated by 0.35 and 0.5 so each sits
            // outside the last and outside the 0.1 body box, plus a small 4×4×2 box whose -0.5
            // inflation shrinks it below its listed size.
            ModelRenderer body2 = new ModelRenderer(this);
            body2.func_78793_a(0.0F, 0.0F, 0.0F);
            body2.field_78804_l.add(new ModelBox(body2, 40, 32, -4.0F, 0.0F, -2.0F, 8, 12, 4, 0.35F, false));
            body2.field_78804_l.add(new ModelBox(body2, 16, 32, -4.0F, 0.0F, -2.0F, 8, 12, 4, 0.5F, false));
            body2.field_78804_l.add(new ModelBox(body2, 52, 0, -4.1F, 8.3F, 1.75F, 4, 4, 2, -0.5F, false));
            this.field_78115_e.func_78792_a(body2);

            // Unlike the arm and leg pads, which turn only about z, this pad is angled on all
            // three axes; its child adds 0.0873 more about z.
            ModelRenderer FrontLegPad = new ModelRenderer(this);
            FrontLegPad.func_78793_a(0.05F, 10.05F, -2.6F);
            setRotationAngle(FrontLegPad, 1.5827F, 0.3643F, 1.5723F);
            FrontLegPad.field_78804_l.add(new ModelBox(FrontLegPad, 36, 0, -0.4744F, 0.6468F, -2.005F, 4, 1, 4, 0.34F, true));
            this.field_78115_e.func_78792_a(FrontLegPad);

            ModelRenderer FrontLegPad2 = new ModelRenderer(this);
            FrontLegPad2.func_78793_a(2.0F, 0.0F, 0.0F);
            setRotationAngle(FrontLegPad2, 0.0F, 0.0F, 0.0873F);
            FrontLegPad2.field_78804_l.add(new ModelBox(FrontLegPad2, 36, 0, -0.4412F, 0.713F, -2.005F, 4, 1, 4, 0.2F, true));
            FrontLegPad.func_78792_a(FrontLegPad2);

            this.field_178723_h = new ModelRenderer(this);
            this.field_178723_h.func_78793_a(-5.0F, 2.0F, 0.0F);
            this.field_178723_h.field_78804_l.add(new ModelBox(this.field_178723_h, 40, 16, -3.0F, -2.0F, -2.0F, 4, 12, 4, 0.1F, false));

            // Pivot and box offsets cancel to the arm box's own corner: 5 + (-8) = -3 on x and 22
            // + (-24) = -2 on y, so this 0.35-inflated sleeve wraps the 0.1 arm box exactly.
            ModelRenderer rightArmVestLayer = new ModelRenderer(this);
            rightArmVestLayer.func_78793_a(5.0F, 22.0F, 0.0F);
            rightArmVestLayer.field_78804_l.add(new ModelBox(rightArmVestLayer, 48, 48, -8.0F, -24.0F, -2.0F, 4, 12, 4, 0.35F, false));
            this.field_178723_h.func_78792_a(rightArmVestLayer);

            // Three shoulder plates are chained, each under the one before, with inflation falling
            // 0.4, 0.2, 0.1; each child's angle adds to its parent's, so the outermost plate turns
            // -0.3054 + -0.3491 + -0.3491 = -1.0036 about z relative to the arm.
            ModelRenderer rightShoulder = new ModelRenderer(this);
            rightShoulder.func_78793_a(0.5F, -3.25F, 0.0F);
            setRotationAngle(rightShoulder, 0.0F, 0.0F, -0.3054F);
            rightShoulder.field_78804_l.add(new ModelBox(rightShoulder, 36, 0, -4.3F, 0.3F, -2.0F, 4, 1, 4, 0.4F, false));
            this.field_178723_h.func_78792_a(rightShoulder);

            ModelRenderer war1rightShoulder = new ModelRenderer(this);
            war1rightShoulder.func_78793_a(-2.0F, 0.0F, 0.0F);
            setRotationAngle(war1rightShoulder, 0.0F, 0.0F, -0.3491F);
            war1rightShoulder.field_78804_l.add(new ModelBox(war1rightShoulder, 36, 0, -4.3F, 0.3F, -2.0F, 4, 1, 4, 0.2F, false));
            rightShoulder.func_78792_a(war1rightShoulder);

            ModelRenderer rightShoulder3_r1 = new ModelRenderer(this);
            rightShoulder3_r1.func_78793_a(-2.0F, 0.0F, 0.0F);
            setRotationAngle(rightShoulder3_r1, 0.0F, 0.0F, -0.3491F);
            rightShoulder3_r1.field_78804_l.add(new ModelBox(rightShoulder3_r1, 36, 0, -4.3F, 0.3F, -2.0F, 4, 1, 4, 0.1F, false));
            war1rightShoulder.func_78792_a(rightShoulder3_r1);

            this.field_178724_i = new ModelRenderer(this);
            this.field_178724_i.func_78793_a(5.0F, 2.0F, 0.0F);
            this.field_178724_i.field_78804_l.add(new ModelBox(this.field_178724_i, 40, 16, -1.0F, -2.0F, -2.0F, 4, 12, 4, 0.1F, true));

            // Same cancellation as the right sleeve: 1 + (-2) = -1 and 4 + (-6) = -2 match the
            // left arm box's corner.
            ModelRenderer leftArmVestLayer = new ModelRenderer(this);
            leftArmVestLayer.func_78793_a(1.0F, 4.0F, 0.0F);
            leftArmVestLayer.field_78804_l.add(new ModelBox(leftArmVestLayer, 48, 48, -2.0F, -6.0F, -2.0F, 4, 12, 4, 0.35F, true));
            this.field_178724_i.func_78792_a(leftArmVestLayer);

            ModelRenderer leftShoulder2 = new ModelRenderer(this);
            leftShoulder2.func_78793_a(-0.5F, -3.25F, 0.0F);
            setRotationAngle(leftShoulder2, 0.0F, 0.0F, 0.3054F);
            leftShoulder2.field_78804_l.add(new ModelBox(leftShoulder2, 36, 0, 0.3F, 0.3F, -2.0F, 4, 1, 4, 0.4F, true));
            this.field_178724_i.func_78792_a(leftShoulder2);

            ModelRenderer war1leftShoulder2 = new ModelRenderer(this);
            war1leftShoulder2.func_78793_a(2.0F, 0.0F, 0.0F);
            setRotationAngle(war1leftShoulder2, 0.0F, 0.0F, 0.3491F);
            war1leftShoulder2.field_78804_l.add(new ModelBox(war1leftShoulder2, 36, 0, 0.3F, 0.3F, -2.0F, 4, 1, 4, 0.2F, true));
            leftShoulder2.func_78792_a(war1leftShoulder2);

            ModelRenderer leftShoulder3_r1 = new ModelRenderer(this);
            leftShoulder3_r1.func_78793_a(2.0F, 0.0F, 0.0F);
            setRotationAngle(leftShoulder3_r1, 0.0F, 0.0F, 0.3491F);
            leftShoulder3_r1.field_78804_l.add(new ModelBox(leftShoulder3_r1, 36, 0, 0.3F, 0.3F, -2.0F, 4, 1, 4, 0.1F, true));
            war1leftShoulder2.func_78792_a(leftShoulder3_r1);

            // Built at x = +1.9 with a mirrored box; after the swap at the end of the constructor
            // this part, with rightLegPad under it, ends up in field_178722_k.
            this.field_178721_j = new ModelRenderer(this);
            this.field_178721_j.func_78793_a(1.9F, 12.0F, 0.0F);
            this.field_178721_j.field_78804_l.add(new ModelBox(this.field_178721_j, 0, 16, -2.0F, 0.0F, -2.0F, 4, 12, 4, 0.1F, true));

            ModelRenderer rightLegLayer = new ModelRenderer(this);
            rightLegLayer.func_78793_a(0.0F, 0.0F, 0.0F);
            rightLegLayer.field_78804_l.add(new ModelBox(rightLegLayer, 0, 32, -2.0F, 0.0F, -2.0F, 4, 12, 4, 0.3F, false));
            rightLegLayer.field_78804_l.add(new ModelBox(rightLegLayer, 0, 0, 1.85F, 1.0F, -1.0F, 1, 4, 2, 0.0F, false));
            this.field_178721_j.func_78792_a(rightLegLayer);

            // The pad chain turns 1.309 about z and each child adds 0.0873, giving 1.4836 at the
            // tip.
            rightLegPad = new ModelRenderer(this);
            rightLegPad.func_78793_a(2.35F, -2.25F, 0.0F);
            setRotationAngle(rightLegPad, 0.0F, 0.0F, 1.309F);
            rightLegPad.field_78804_l.add(new ModelBox(rightLegPad, 36, 0, 0.3F, 0.3F, -2.0F, 4, 1, 4, 0.34F, true));
            this.field_178721_j.func_78792_a(rightLegPad);

            ModelRenderer rightLegPad1 = new ModelRenderer(this);
            rightLegPad1.func_78793_a(2.0F, 0.0F, 0.0F);
            setRotationAngle(rightLegPad1, 0.0F, 0.0F, 0.0873F);
            rightLegPad1.field_78804_l.add(new ModelBox(rightLegPad1, 36, 0, 0.3F, 0.3F, -2.0F, 4, 1, 4, 0.2F, true));
            rightLegPad.func_78792_a(rightLegPad1);

            ModelRenderer rightLegPad2_r1 = new ModelRenderer(this);
            rightLegPad2_r1.func_78793_a(2.0F, 0.0F, 0.0F);
            setRotationAngle(rightLegPad2_r1, 0.0F, 0.0F, 0.0873F);
            rightLegPad2_r1.field_78804_l.add(new ModelBox(rightLegPad2_r1, 36, 0, 0.3F, 0.3F, -2.0F, 4, 1, 4, 0.1F, true));
            rightLegPad1.func_78792_a(rightLegPad2_r1);

            this.field_178722_k = new ModelRenderer(this);
            this.field_178722_k.func_78793_a(-1.9F, 12.0F, 0.0F);
            this.field_178722_k.field_78804_l.add(new ModelBox(this.field_178722_k, 0, 16, -2.0F, 0.0F, -2.0F, 4, 12, 4, 0.1F, false));

            leftLegPad = new ModelRenderer(this);
            leftLegPad.func_78793_a(-2.35F, -2.25F, 0.0F);
            setRotationAngle(leftLegPad, 0.0F, 0.0F, -1.309F);
            leftLegPad.field_78804_l.add(new ModelBox(leftLegPad, 36, 0, -4.3F, 0.3F, -2.0F, 4, 1, 4, 0.34F, false));
            this.field_178722_k.func_78792_a(leftLegPad);

            ModelRenderer leftLegPad1 = new ModelRenderer(this);
            leftLegPad1.func_78793_a(-2.0F, 0.0F, 0.0F);
            setRotationAngle(leftLegPad1, 0.0F, 0.0F, -0.0873F);
            leftLegPad1.field_78804_l.add(new ModelBox(leftLegPad1, 36, 0, -4.3F, 0.3F, -2.0F, 4, 1, 4, 0.2F, false));
            leftLegPad.func_78792_a(leftLegPad1);

            ModelRenderer leftLegPad2_r1 = new ModelRenderer(this);
            leftLegPad2_r1.func_78793_a(-2.0F, 0.0F, 0.0F);
            setRotationAngle(leftLegPad2_r1, 0.0F, 0.0F, -0.0873F);
            leftLegPad2_r1.field_78804_l.add(new ModelBox(leftLegPad2_r1, 36, 0, -4.3F, 0.3F, -2.0F, 4, 1, 4, 0.1F, false));
            leftLegPad1.func_78792_a(leftLegPad2_r1);
            // The leg built first stands on the +x side, where the left leg is drawn and swung; the
            // two are swapped so each armour leg swings with the wearer's leg beneath it.
            ModelRenderer leftLeg = this.field_178721_j;
            this.field_178721_j = this.field_178722_k;
            this.field_178722_k = leftLeg;
        }

        @Override
        public void func_78088_a(Entity entity, float limbSwing, float limbSwingAmount,
                                 float ageInTicks, float netHeadYaw, float headPitch, float scale) {
            // Set to true on every render, so whatever value earlier code left in these fields,
            // the emptied part and both legs are drawn whenever this model renders.
            field_178720_f.field_78806_j = true;
            field_178721_j.field_78806_j = true;
            field_178722_k.field_78806_j = true;
            // The leg pads stay hidden
            rightLegPad.field_78806_j = false;
            // The pad children are drawn only through their parent, so hiding these two roots also
            // hides the four pads below them.
            leftLegPad.field_78806_j = false;
            super.func_78088_a(entity, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch, scale);
        }

        /**
         * Writes the three angles straight onto the part, replacing earlier values rather than
         * adding to them.
         */
        public void setRotationAngle(ModelRenderer modelRenderer, float x, float y, float z) {
            modelRenderer.field_78795_f = x;
            modelRenderer.field_78796_g = y;
            modelRenderer.field_78808_h = z;
        }
    }
}
