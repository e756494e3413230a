/*
 * Defines one chest armour item whose client render replaces the vanilla biped with a custom
 * layered model. The item, body, is built from a material made when the class loads, and it
 * overrides two hooks. getArmorModel builds a single ModelMifune the first time it is asked,
 * refreshes three flags from the wearer on every call, and returns that model. getArmorTexture
 * names one texture for every slot. ModelMifune's constructor hangs box trees under the inherited
 * body, arm and leg renderers and then swaps the two leg fields; its render override resets
 * visibility flags on each call before handing off to ModelBiped.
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
     * Forge's EnumHelper adds a new ArmorMaterial constant under the name MIFUNE with this texture
     * key; 500, the four-value per-slot array, 10 and 2.0 are its numeric stats, and only body
     * uses it.
     */
    private static final ItemArmor.ArmorMaterial MIFUNE_MATERIAL = EnumHelper.addArmorMaterial("MIFUNE", "shinobiaddon:mifune", 500, new int[]{3, 8, 10, 3}, 10, SoundEvents.field_187713_n, 2.0f);

    /**
     * Static, so a single item object, and therefore a single cached model, serves every wearer.
     */
    public static final net.minecraft.item.Item body = new ItemArmor(MIFUNE_MATERIAL, 0, EntityEquipmentSlot.CHEST) {

        // Built on first request and then reused; because the same instance draws every entity
        // wearing the item, per-wearer state must be written into it on each call rather than
        // kept.
        @SideOnly (Side.CLIENT)
        private ModelBiped armorModel;

        @SideOnly (Side.CLIENT)
        @Override
        public ModelBiped getArmorModel(EntityLivingBase living, ItemStack stack, EntityEquipmentSlot slot, ModelBiped defaultModel) {
            // Null only before the first call; defaultModel is ignored and ModelMifune is returned
            // in its place.
            if (armorModel == null)
                armorModel = new ModelMifune();
            // These three assignments overwrite whatever the previously drawn wearer left in the
            // shared model, so dropping any one would let that flag carry over between entities.
            armorModel.field_78117_n = living.func_70093_af();
            armorModel.field_78093_q = living.func_184218_aH();
            armorModel.field_78091_s = living.func_70631_g_();
            return armorModel;
        }

        // The same path is returned whatever the slot or type, so every layer of this armour
        // samples the one image that the box texture offsets below assume.
        public String getArmorTexture(ItemStack stack, Entity entity, EntityEquipmentSlot slot, String type) {
            return "shinobiaddon:textures/models/armor/mifunearmor.png";
        }


    };

    /**
     * Client-only; extending ModelBiped keeps the inherited rendering and limb handling, while the
     * constructor replaces the box trees on the inherited body, arm and leg renderers.
     */
    @SideOnly (Side.CLIENT)
    public static class ModelMifune extends ModelBiped {
        // Held as fields, unlike the other parts, so func_78088_a can reach them on each render;
        // after the swap at the end of the constructor, rightLegPad hangs from field_178722_k and
        // leftLegPad from field_178721_j.
        private ModelRenderer rightLegPad;
        private ModelRenderer leftLegPad;

        public ModelMifune() {
            field_78090_t = 64; // Texture width
            field_78089_u = 64; // Texture height

            // field_178720_f is not rebuilt here, so emptying its box list leaves it with nothing
            // to draw, even though func_78088_a still sets its flag to true.
            field_178720_f.field_78804_l.clear();

            // ==================== BODY/CHEST ====================
            field_78115_e = new ModelRenderer(this);
            field_78115_e.func_78793_a(0.0F, 0.0F, 0.0F);
            // The tenth argument grows a box outward, so this 8 by 12 by 4 box at texture 16,16
            // sits just outside a body of the same size.
            field_78115_e.field_78804_l.add(new ModelBox(field_78115_e, 16, 16, -4.0F, 0.0F, -2.0F, 8, 12, 4, 0.1F, false));

            // Vest - main body part
            ModelRenderer vest = new ModelRenderer(this);
            vest.func_78793_a(0.0F, 0.0F, 0.0F);
            // The 0.35 and 0.5 shells share the body box's corner and size, so each one encloses
            // the one before it; the third box, given -0.5, is shrunk rather than grown.
            vest.field_78804_l.add(new ModelBox(vest, 40, 32, -4.0F, 0.0F, -2.0F, 8, 12, 4, 0.35F, false));
            vest.field_78804_l.add(new ModelBox(vest, 16, 32, -4.0F, 0.0F, -2.0F, 8, 12, 4, 0.5F, false));
            vest.field_78804_l.add(new ModelBox(vest, 52, 0, -4.1F, 8.3F, 1.75F, 4, 4, 2, -0.5F, false));
            field_78115_e.func_78792_a(vest);

            // Front leg pads - main part
            ModelRenderer FrontLegPad = new ModelRenderer(this);
            // Offset to the bottom front of the torso (y 10.05 of its 12, z -2.6 just ahead of the
            // -2 face) and turned on all three axes, whereas every other plate here turns about z
            // only.
            FrontLegPad.func_78793_a(0.05F, 10.05F, -2.6F);
            setRotationAngle(FrontLegPad, 1.5827F, 0.3643F, 1.5723F);
            FrontLegPad.field_78804_l.add(new ModelBox(FrontLegPad, 36, 0, -0.4744F, 0.6468F, -2.005F, 4, 1, 4, 0.34F, true));
            field_78115_e.func_78792_a(FrontLegPad);

            // Front leg pad - secondary part
            ModelRenderer FrontLegPad2 = new ModelRenderer(this);
            // Nested under FrontLegPad, so its 2.0 offset and its 0.0873 turn are measured from
            // that plate, stacking a thinner plate (0.2 against 0.34) on top of it.
            FrontLegPad2.func_78793_a(2.0F, 0.0F, 0.0F);
            setRotationAngle(FrontLegPad2, 0.0F, 0.0F, 0.0873F);
            FrontLegPad2.field_78804_l.add(new ModelBox(FrontLegPad2, 36, 0, -0.4412F, 0.713F, -2.005F, 4, 1, 4, 0.2F, true));
            FrontLegPad.func_78792_a(FrontLegPad2);

            // ==================== RIGHT ARM ====================
            field_178723_h = new ModelRenderer(this);
            field_178723_h.func_78793_a(-5.0F, 2.0F, 0.0F);
            field_178723_h.field_78804_l.add(new ModelBox(field_178723_h, 40, 16, -3.0F, -2.0F, -2.0F, 4, 12, 4, 0.1F, false));

            // Right arm vest - outer layer
            ModelRenderer rightArmVestLayer = new ModelRenderer(this);
            // The offset and the box corner cancel out to the arm's own box: 5 + -8 = -3 and 22 +
            // -24 = -2, so this 0.35 shell lines up with the 0.1 arm box at -3, -2, -2.
            rightArmVestLayer.func_78793_a(5.0F, 22.0F, 0.0F);
            rightArmVestLayer.field_78804_l.add(new ModelBox(rightArmVestLayer, 48, 48, -8.0F, -24.0F, -2.0F, 4, 12, 4, 0.35F, false));
            field_178723_h.func_78792_a(rightArmVestLayer);

            // Right shoulder main
            ModelRenderer rightShoulder = new ModelRenderer(this);
            rightShoulder.func_78793_a(0.5F, -3.25F, 0.0F);
            // The shoulder is three nested plates, grown by 0.4, 0.2 and then 0.1, and their z
            // turns add up to -0.3054 - 0.3491 - 0.3491 = -1.0036 at the last plate.
            setRotationAngle(rightShoulder, 0.0F, 0.0F, -0.3054F);
            rightShoulder.field_78804_l.add(new ModelBox(rightShoulder, 36, 0, -4.3F, 0.3F, -2.0F, 4, 1, 4, 0.4F, false));
            field_178723_h.func_78792_a(rightShoulder);

            // Right shoulder level 1
            ModelRenderer war1rightShoulder = new ModelRenderer(this);
            war1rightShoulder.func_78793_a(-2.0F, 0.0F, 0.0F);
            setRotationAngle(war1rightShoulder, 0.0F, 0.0F, -0.3491F);
            war1rightShoulder.field_78804_l.add(new ModelBox(war1rightShoulder, 36, 0, -4.3F, 0.3F, -2.0F, 4, 1, 4, 0.2F, false));
            rightShoulder.func_78792_a(war1rightShoulder);

            // Right shoulder level 2
            ModelRenderer rightShoulder3_r1 = new ModelRenderer(this);
            rightShoulder3_r1.func_78793_a(-2.0F, 0.0F, 0.0F);
            setRotationAngle(rightShoulder3_r1, 0.0F, 0.0F, -0.3491F);
            rightShoulder3_r1.field_78804_l.add(new ModelBox(rightShoulder3_r1, 36, 0, -4.3F, 0.3F, -2.0F, 4, 1, 4, 0.1F, false));
            war1rightShoulder.func_78792_a(rightShoulder3_r1);

            // ==================== LEFT ARM ====================
            field_178724_i = new ModelRenderer(this);
            field_178724_i.func_78793_a(5.0F, 2.0F, 0.0F);
            field_178724_i.field_78804_l.add(new ModelBox(field_178724_i, 40, 16, -1.0F, -2.0F, -2.0F, 4, 12, 4, 0.1F, true));

            // Left arm vest - outer layer
            ModelRenderer leftArmVestLayer = new ModelRenderer(this);
            // A different split reaches the same alignment: 1 + -2 = -1 and 4 + -6 = -2, matching
            // the left arm box corner, with the mirror flag set.
            leftArmVestLayer.func_78793_a(1.0F, 4.0F, 0.0F);
            leftArmVestLayer.field_78804_l.add(new ModelBox(leftArmVestLayer, 48, 48, -2.0F, -6.0F, -2.0F, 4, 12, 4, 0.35F, true));
            field_178724_i.func_78792_a(leftArmVestLayer);

            // Left shoulder main
            ModelRenderer leftShoulder2 = new ModelRenderer(this);
            leftShoulder2.func_78793_a(-0.5F, -3.25F, 0.0F);
            // The left plates mirror the right ones: the turns are the same with a positive sign,
            // the box x is 0.3 instead of -4.3, and the mirror flag is true.
            setRotationAngle(leftShoulder2, 0.0F, 0.0F, 0.3054F);
            leftShoulder2.field_78804_l.add(new ModelBox(leftShoulder2, 36, 0, 0.3F, 0.3F, -2.0F, 4, 1, 4, 0.4F, true));
            field_178724_i.func_78792_a(leftShoulder2);

            // Left shoulder level 1
            ModelRenderer war1leftShoulder2 = new ModelRenderer(this);
            war1leftShoulder2.func_78793_a(2.0F, 0.0F, 0.0F);
            setRotationAngle(war1leftShoulder2, 0.0F, 0.0F, 0.3491F);
            war1leftShoulder2.field_78804_l.add(new ModelBox(war1leftShoulder2, 36, 0, 0.3F, 0.3F, -2.0F, 4, 1, 4, 0.2F, true));
            leftShoulder2.func_78792_a(war1leftShoulder2);

            // Left shoulder level 2
            ModelRenderer leftShoulder3_r1 = new ModelRenderer(this);
            leftShoulder3_r1.func_78793_a(2.0F, 0.0F, 0.0F);
            setRotationAngle(leftShoulder3_r1, 0.0F, 0.0F, 0.3491F);
            leftShoulder3_r1.field_78804_l.add(new ModelBox(leftShoulder3_r1, 36, 0, 0.3F, 0.3F, -2.0F, 4, 1, 4, 0.1F, true));
            war1leftShoulder2.func_78792_a(leftShoulder3_r1);

            // ==================== RIGHT LEG ====================
            field_178721_j = new ModelRenderer(this);
            // Sits at x 1.9; the swap later stores this renderer in field_178722_k, and the shell,
            // side box and pad chain built under it go with it.
            field_178721_j.func_78793_a(1.9F, 12.0F, 0.0F);
            field_178721_j.field_78804_l.add(new ModelBox(field_178721_j, 0, 16, -2.0F, 0.0F, -2.0F, 4, 12, 4, 0.1F, true));

            // Right leg vest outer layer
            ModelRenderer rightLegLayer = new ModelRenderer(this);
            rightLegLayer.func_78793_a(0.0F, 0.0F, 0.0F);
            rightLegLayer.field_78804_l.add(new ModelBox(rightLegLayer, 0, 32, -2.0F, 0.0F, -2.0F, 4, 12, 4, 0.3F, false));
            // A 1 by 4 by 2 box with no grow, placed at x 1.85 so that it straddles the outer face
            // of the leg box, which spans -2 to 2.
            rightLegLayer.field_78804_l.add(new ModelBox(rightLegLayer, 0, 0, 1.85F, 1, -1.0F, 1, 4, 2, 0.0F, false));
            field_178721_j.func_78792_a(rightLegLayer);

            // Right leg pad main
            rightLegPad = new ModelRenderer(this);
            rightLegPad.func_78793_a(2.35F, -2.25F, 0.0F);
            // Turned 1.309 about z; its two nested plates each add 0.0873, and the grow falls
            // 0.34, 0.2, 0.1, as in the shoulder chains.
            setRotationAngle(rightLegPad, 0.0F, 0.0F, 1.309F);
            rightLegPad.field_78804_l.add(new ModelBox(rightLegPad, 36, 0, 0.3F, 0.3F, -2.0F, 4, 1, 4, 0.34F, true));
            field_178721_j.func_78792_a(rightLegPad);

            // Right leg pad level 1
            ModelRenderer rightLegPad1 = new ModelRenderer(this);
            rightLegPad1.func_78793_a(2.0F, 0.0F, 0.0F);
            setRotationAngle(rightLegPad1, 0.0F, 0.0F, 0.0873F);
            rightLegPad1.field_78804_l.add(new ModelBox(rightLegPad1, 36, 0, 0.3F, 0.3F, -2.0F, 4, 1, 4, 0.2F, true));
            rightLegPad.func_78792_a(rightLegPad1);

            // Right leg pad level 2
            ModelRenderer rightLegPad2_r1 = new ModelRenderer(this);
            rightLegPad2_r1.func_78793_a(2.0F, 0.0F, 0.0F);
            setRotationAngle(rightLegPad2_r1, 0.0F, 0.0F, 0.0873F);
            rightLegPad2_r1.field_78804_l.add(new ModelBox(rightLegPad2_r1, 36, 0, 0.3F, 0.3F, -2.0F, 4, 1, 4, 0.1F, true));
            rightLegPad1.func_78792_a(rightLegPad2_r1);

            // ==================== LEFT LEG ====================
            field_178722_k = new ModelRenderer(this);
            // Sits at x -1.9, and after the swap it is the renderer held in field_178721_j.
            field_178722_k.func_78793_a(-1.9F, 12.0F, 0.0F);
            field_178722_k.field_78804_l.add(new ModelBox(field_178722_k, 0, 16, -2.0F, 0.0F, -2.0F, 4, 12, 4, 0.1F, false));

            // Left leg pad main
            leftLegPad = new ModelRenderer(this);
            leftLegPad.func_78793_a(-2.35F, -2.25F, 0.0F);
            // A negated copy of the other leg's pad chain: offsets and turns flip sign, and the
            // box x moves from 0.3 to -4.3.
            setRotationAngle(leftLegPad, 0.0F, 0.0F, -1.309F);
            leftLegPad.field_78804_l.add(new ModelBox(leftLegPad, 36, 0, -4.3F, 0.3F, -2.0F, 4, 1, 4, 0.34F, false));
            field_178722_k.func_78792_a(leftLegPad);

            // Left leg pad level 1
            ModelRenderer leftLegPad1 = new ModelRenderer(this);
            leftLegPad1.func_78793_a(-2.0F, 0.0F, 0.0F);
            setRotationAngle(leftLegPad1, 0.0F, 0.0F, -0.0873F);
            leftLegPad1.field_78804_l.add(new ModelBox(leftLegPad1, 36, 0, -4.3F, 0.3F, -2.0F, 4, 1, 4, 0.2F, false));
            leftLegPad.func_78792_a(leftLegPad1);

            // Left leg pad level 2
            ModelRenderer leftLegPad2_r1 = new ModelRenderer(this);
            leftLegPad2_r1.func_78793_a(-2.0F, 0.0F, 0.0F);
            setRotationAngle(leftLegPad2_r1, 0.0F, 0.0F, -0.0873F);
            leftLegPad2_r1.field_78804_l.add(new ModelBox(leftLegPad2_r1, 36, 0, -4.3F, 0.3F, -2.0F, 4, 1, 4, 0.1F, false));
            leftLegPad1.func_78792_a(leftLegPad2_r1);
            // The leg built first stands on the +x side, where the left leg is drawn and swung; the
            // two are swapped so each armour leg swings with the wearer's leg beneath it.
            ModelRenderer leftLeg = field_178721_j;
            field_178721_j = field_178722_k;
            field_178722_k = leftLeg;
        }

        @Override
        public void func_78088_a(Entity entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch, float scale) {
            // Ensure headwear and legs are visible in the model
            field_178720_f.field_78806_j = true; // Hat/head layer
            field_178721_j.field_78806_j = true; // Right leg
            field_178722_k.field_78806_j = true; // Left leg

            // Keep the leg pads hidden
            rightLegPad.field_78806_j = false;
            leftLegPad.field_78806_j = false;

            super.func_78088_a(entity, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch, scale);
        }

        // Writes x, y and z into field_78795_f, field_78796_g and field_78808_h, in that order;
        // the constructor sets every non-zero turn through this method.
        public void setRotationAngle(ModelRenderer model, float x, float y, float z) {
            model.field_78795_f = x;
            model.field_78796_g = y;
            model.field_78808_h = z;
        }
    }
}
