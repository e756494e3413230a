/*
 * Defines a chest armour item with its own armour material and a client-only body model made of
 * layered and nested boxes. The item creates one ModelBlackWar on its first getArmorModel call and
 * returns that same object on later calls, refreshing three flags from the entity being drawn each
 * time. getArmorTexture returns one fixed path. The model constructor rebuilds the biped parts and
 * hangs shoulder and leg plates from them as rotated chains, then swaps the two leg fields. Its
 * render override sets three parts visible before ModelBiped draws.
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

public class ItemBlackWarArmor
{
    /**
     * Forge's addArmorMaterial takes a name, texture name, durability factor, per-slot reduction,
     * enchantability, equip sound and toughness. The reduction array is indexed feet, legs, chest,
     * head, so this chest item gets 10 points. Its durability is the factor times the chest base
     * of 16: 500 × 16 = 8000.
     */
    private static final ItemArmor.ArmorMaterial BLACK_WAR_MATERIAL = EnumHelper.addArmorMaterial("BLACK_WAR", "dynamicdojutsu:black_war", 500, new int[] {3, 8, 10, 3}, 10, SoundEvents.field_187713_n, 2.0F);
    /**
     * This is a static field, so a single item instance, and with it a single cached model, serves
     * every wearer.
     */
    public static final Item body = new ItemArmor(BLACK_WAR_MATERIAL, 0, EntityEquipmentSlot.CHEST) {
        // Stays null until the first getArmorModel call, then holds the one model reused for all
        // entities.
        @SideOnly(Side.CLIENT)
        private ModelBiped armorModel;
        // Because the model object is shared, the three flags are copied from the entity being
        // rendered on every call before the model is returned. Without this, the values from the
        // previously drawn wearer would remain.
        @Override
        @SideOnly(Side.CLIENT)
        public ModelBiped getArmorModel(EntityLivingBase entityLiving, ItemStack itemStack, EntityEquipmentSlot armorSlot, ModelBiped _default) {
            if (this.armorModel == null) {
                this.armorModel = new ModelBlackWar();
            }
            this.armorModel.field_78117_n = entityLiving.func_70093_af();
            this.armorModel.field_78093_q = entityLiving.func_184218_aH();
            this.armorModel.field_78091_s = entityLiving.func_70631_g_();
            return this.armorModel;
        }
        // Ignores the stack, entity, slot and layer type, so every request resolves to the same
        // texture.
        @Override
        public String getArmorTexture(ItemStack itemStack, Entity entity, EntityEquipmentSlot slot, String type) {
            return "dynamicdojutsu:textures/models/armor/black_war_armor.png";
        }
    };
    /**
     * Each extra part is passed to a vanilla part's func_78792_a and is positioned relative to
     * that part, so it follows that part's pose.
     */
    @SideOnly(Side.CLIENT)
    public static class ModelBlackWar extends ModelBiped
    {
        public ModelBlackWar() {
            // Both 64s frame the texture offsets used below. For example, the arm layer at 48,48
            // with a 4×12×4 box spans 2×(4+4)=16 across and 4+12=16 down, ending exactly at 64.
            this.field_78090_t = 64;
            this.field_78089_u = 64;
            // Drops the boxes that the parent constructor put on field_178720_f, so the collar
            // below is its only geometry.
            this.field_178720_f.field_78804_l.clear();

            ModelRenderer collar_r1 = new ModelRenderer(this);
            collar_r1.func_78793_a(0.0F, 0.0F, 0.0F);
            this.field_178720_f.func_78792_a(collar_r1);
            // All angles here are in radians; 0.0436 is about 2.5 degrees.
            this.setRotationAngle(collar_r1, 0.0436F, 0.0F, 0.0F);
            collar_r1.field_78804_l.add(new ModelBox(collar_r1, 32, 7, -4.0F, -1.5F, -4.0F, 8, 1, 8, 1.0F, false));

            // Replaces the inherited part with a fresh one. The vest and front pad attach to this
            // new instance, so the assignment must come before them; otherwise they would hang
            // from the discarded part.
            field_78115_e = new ModelRenderer(this);
            field_78115_e.func_78793_a(0.0F, 0.0F, 0.0F);
            field_78115_e.field_78804_l.add(new ModelBox(field_78115_e, 16, 16, -4.0F, 0.0F, -2.0F, 8, 12, 4, 0.1F, false));


            ModelRenderer vest = new ModelRenderer(this);
            vest.func_78793_a(0.0F, 0.0F, 0.0F);
            field_78115_e.func_78792_a(vest);
            // These are two shells of the same 8×12×4 box, at inflation 0.35 and 0.5, with
            // separate texture offsets. The third box is a small 4×4×2 piece shrunk by 0.5 on
            // every face.
            vest.field_78804_l.add(new ModelBox(vest, 40, 32, -4.0F, 0.0F, -2.0F, 8, 12, 4, 0.35F, false));
            vest.field_78804_l.add(new ModelBox(vest, 16, 32, -4.0F, 0.0F, -2.0F, 8, 12, 4, 0.5F, false));
            vest.field_78804_l.add(new ModelBox(vest, 52, 0, -4.1F, 8.3F, 1.75F, 4, 4, 2, -0.5F, false));

            ModelRenderer FrontLegPad = new ModelRenderer(this);
            FrontLegPad.func_78793_a(0.05F, 10.05F, -2.6F);
            field_78115_e.func_78792_a(FrontLegPad);
            // Turns the plate about 90.7, 20.9 and 90.1 degrees on x, y and z. Its pivot sits at z
            // -2.6, just past the torso box's face at -2.
            setRotationAngle(FrontLegPad, 1.5827F, 0.3643F, 1.5723F);
            FrontLegPad.field_78804_l.add(new ModelBox(FrontLegPad, 36, 0, -0.4744F, 0.6468F, -2.005F, 4, 1, 4, 0.34F, true));

            ModelRenderer FrontLegPad2 = new ModelRenderer(this);
            FrontLegPad2.func_78793_a(2.0F, 0.0F, 0.0F);
            FrontLegPad.func_78792_a(FrontLegPad2);
            setRotationAngle(FrontLegPad2, 0.0F, 0.0F, 0.0873F);
            FrontLegPad2.field_78804_l.add(new ModelBox(FrontLegPad2, 36, 0, -0.4412F, 0.713F, -2.005F, 4, 1, 4, 0.2F, true));

            // Like the body, this part is reassigned before any children attach to it.
            this.field_178723_h = new ModelRenderer(this);
            field_178723_h.func_78793_a(-5.0F, 2.0F, 0.0F);
            field_178723_h.field_78804_l.add(new ModelBox(field_178723_h, 40, 16, -3.0F, -2.0F, -2.0F, 4, 12, 4, 0.1F, false));

            ModelRenderer rightArmVestLayer = new ModelRenderer(this);
            // The pivot and the box corner cancel to the arm box's own corner: 5 + (−8) = −3 and
            // 22 + (−24) = −2. The 0.35 layer therefore wraps the 0.1 arm box exactly.
            rightArmVestLayer.func_78793_a(5.0F, 22.0F, 0.0F);
            field_178723_h.func_78792_a(rightArmVestLayer);
            rightArmVestLayer.field_78804_l.add(new ModelBox(rightArmVestLayer, 48, 48, -8.0F, -24.0F, -2.0F, 4, 12, 4, 0.35F, false));

            ModelRenderer rightShoulder = new ModelRenderer(this);
            rightShoulder.func_78793_a(0.5F, -3.25F, 0.0F);
            field_178723_h.func_78792_a(rightShoulder);
            // This starts a chain of three plates. This one is turned −0.3054 rad (about −17.5°),
            // and each of the two children adds −0.3491 (−20°) and sits 2 units further out, so
            // the last plate is tilted about −57.5° from the arm. Inflation drops 0.4, 0.2, 0.1
            // along the chain.
            this.setRotationAngle(rightShoulder, 0.0F, 0.0F, -0.3054F);
            rightShoulder.field_78804_l.add(new ModelBox(rightShoulder, 36, 0, -4.3F, 0.3F, -2.0F, 4, 1, 4, 0.4F, false));

            ModelRenderer war1rightShoulder = new ModelRenderer(this);
            war1rightShoulder.func_78793_a(-2.0F, 0.0F, 0.0F);
            rightShoulder.func_78792_a(war1rightShoulder);
            this.setRotationAngle(war1rightShoulder, 0.0F, 0.0F, -0.3491F);
            war1rightShoulder.field_78804_l.add(new ModelBox(war1rightShoulder, 36, 0, -4.3F, 0.3F, -2.0F, 4, 1, 4, 0.2F, false));

            ModelRenderer rightShoulder3_r1 = new ModelRenderer(this);
            rightShoulder3_r1.func_78793_a(-2.0F, 0.0F, 0.0F);
            war1rightShoulder.func_78792_a(rightShoulder3_r1);
            this.setRotationAngle(rightShoulder3_r1, 0.0F, 0.0F, -0.3491F);
            rightShoulder3_r1.field_78804_l.add(new ModelBox(rightShoulder3_r1, 36, 0, -4.3F, 0.3F, -2.0F, 4, 1, 4, 0.1F, false));

            this.field_178724_i = new ModelRenderer(this);
            field_178724_i.func_78793_a(5.0F, 2.0F, 0.0F);
            field_178724_i.field_78804_l.add(new ModelBox(field_178724_i, 40, 16, -1.0F, -2.0F, -2.0F, 4, 12, 4, 0.1F, true));

            ModelRenderer leftArmVestLayer = new ModelRenderer(this);
            leftArmVestLayer.func_78793_a(1.0F, 4.0F, 0.0F);
            field_178724_i.func_78792_a(leftArmVestLayer);
            // Cancels the same way as the right arm: 1 + (−2) = −1 and 4 + (−6) = −2, matching the
            // left arm box corner.
            leftArmVestLayer.field_78804_l.add(new ModelBox(leftArmVestLayer, 48, 48, -2.0F, -6.0F, -2.0F, 4, 12, 4, 0.35F, true));

            ModelRenderer leftShoulder2 = new ModelRenderer(this);
            leftShoulder2.func_78793_a(-0.5F, -3.25F, 0.0F);
            field_178724_i.func_78792_a(leftShoulder2);
            setRotationAngle(leftShoulder2, 0.0F, 0.0F, 0.3054F);
            leftShoulder2.field_78804_l.add(new ModelBox(leftShoulder2, 36, 0, 0.3F, 0.3F, -2.0F, 4, 1, 4, 0.4F, true));

            ModelRenderer war1leftShoulder2 = new ModelRenderer(this);
            war1leftShoulder2.func_78793_a(2.0F, 0.0F, 0.0F);
            leftShoulder2.func_78792_a(war1leftShoulder2);
            setRotationAngle(war1leftShoulder2, 0.0F, 0.0F, 0.3491F);
            war1leftShoulder2.field_78804_l.add(new ModelBox(war1leftShoulder2, 36, 0, 0.3F, 0.3F, -2.0F, 4, 1, 4, 0.2F, true));

            ModelRenderer leftShoulder3_r1 = new ModelRenderer(this);
            leftShoulder3_r1.func_78793_a(2.0F, 0.0F, 0.0F);
            war1leftShoulder2.func_78792_a(leftShoulder3_r1);
            setRotationAngle(leftShoulder3_r1, 0.0F, 0.0F, 0.3491F);
            leftShoulder3_r1.field_78804_l.add(new ModelBox(leftShoulder3_r1, 36, 0, 0.3F, 0.3F, -2.0F, 4, 1, 4, 0.1F, true));

            this.field_178721_j = new ModelRenderer(this);
            // This part is built at +1.9 x with a mirrored texture. After the swap at the end it
            // is held in field_178722_k, and its pads move with it.
            field_178721_j.func_78793_a(1.9F, 12.0F, 0.0F);
            field_178721_j.field_78804_l.add(new ModelBox(field_178721_j, 0, 16, -2.0F, 0.0F, -2.0F, 4, 12, 4, 0.1F, true));

            ModelRenderer rightLegLayer = new ModelRenderer(this);
            rightLegLayer.func_78793_a(0.0F, 0.0F, 0.0F);
            field_178721_j.func_78792_a(rightLegLayer);
            rightLegLayer.field_78804_l.add(new ModelBox(rightLegLayer, 0, 32, -2.0F, 0.0F, -2.0F, 4, 12, 4, 0.3F, false));
            rightLegLayer.field_78804_l.add(new ModelBox(rightLegLayer, 0, 0, 1.85F, 1.0F, -1.0F, 1, 4, 2, 0.0F, false));

            ModelRenderer rightLegPad = new ModelRenderer(this);
            rightLegPad.func_78793_a(2.35F, -2.25F, 0.0F);
            field_178721_j.func_78792_a(rightLegPad);
            // 1.309 rad is 75°. The two nested pads each add 0.0873 (5°), giving 85° at the tip,
            // with inflation 0.34, 0.2 and 0.1.
            setRotationAngle(rightLegPad, 0.0F, 0.0F, 1.309F);
            rightLegPad.field_78804_l.add(new ModelBox(rightLegPad, 36, 0, 0.3F, 0.3F, -2.0F, 4, 1, 4, 0.34F, true));

            ModelRenderer rightLegPad1 = new ModelRenderer(this);
            rightLegPad1.func_78793_a(2.0F, 0.0F, 0.0F);
            rightLegPad.func_78792_a(rightLegPad1);
            setRotationAngle(rightLegPad1, 0.0F, 0.0F, 0.0873F);
            rightLegPad1.field_78804_l.add(new ModelBox(rightLegPad1, 36, 0, 0.3F, 0.3F, -2.0F, 4, 1, 4, 0.2F, true));

            ModelRenderer rightLegPad2_r1 = new ModelRenderer(this);
            rightLegPad2_r1.func_78793_a(2.0F, 0.0F, 0.0F);
            rightLegPad1.func_78792_a(rightLegPad2_r1);
            setRotationAngle(rightLegPad2_r1, 0.0F, 0.0F, 0.0873F);
            rightLegPad2_r1.field_78804_l.add(new ModelBox(rightLegPad2_r1, 36, 0, 0.3F, 0.3F, -2.0F, 4, 1, 4, 0.1F, true));

            this.field_178722_k = new ModelRenderer(this);
            // The counterpart at −1.9 x is unmirrored, with its pads on the −x side and negative
            // angles.
            field_178722_k.func_78793_a(-1.9F, 12.0F, 0.0F);
            field_178722_k.field_78804_l.add(new ModelBox(field_178722_k, 0, 16, -2.0F, 0.0F, -2.0F, 4, 12, 4, 0.1F, false));

            ModelRenderer leftLegPad = new ModelRenderer(this);
            leftLegPad.func_78793_a(-2.35F, -2.25F, 0.0F);
            field_178722_k.func_78792_a(leftLegPad);
            this.setRotationAngle(leftLegPad, 0.0F, 0.0F, -1.309F);
            leftLegPad.field_78804_l.add(new ModelBox(leftLegPad, 36, 0, -4.3F, 0.3F, -2.0F, 4, 1, 4, 0.34F, false));

            ModelRenderer leftLegPad1 = new ModelRenderer(this);
            leftLegPad1.func_78793_a(-2.0F, 0.0F, 0.0F);
            leftLegPad.func_78792_a(leftLegPad1);
            this.setRotationAngle(leftLegPad1, 0.0F, 0.0F, -0.0873F);
            leftLegPad1.field_78804_l.add(new ModelBox(leftLegPad1, 36, 0, -4.3F, 0.3F, -2.0F, 4, 1, 4, 0.2F, false));

            ModelRenderer leftLegPad2_r1 = new ModelRenderer(this);
            leftLegPad2_r1.func_78793_a(-2.0F, 0.0F, 0.0F);
            leftLegPad1.func_78792_a(leftLegPad2_r1);
            this.setRotationAngle(leftLegPad2_r1, 0.0F, 0.0F, -0.0873F);
            leftLegPad2_r1.field_78804_l.add(new ModelBox(leftLegPad2_r1, 36, 0, -4.3F, 0.3F, -2.0F, 4, 1, 4, 0.1F, false));
            // The leg built first stands on the +x side, where the left leg is drawn and swung; the
            // two are swapped so each armour leg swings with the wearer's leg beneath it.
            ModelRenderer leftLeg = field_178721_j;
            // The swap is done last, because every pad above was nested while the fields still
            // held the pre-swap parts.
            field_178721_j = field_178722_k;
            field_178722_k = leftLeg;
        }

        /**
         * Runs on each draw of this shared model. It sets field_78806_j true on field_178720_f and
         * on both leg parts, which carry the collar and leg pads, before ModelBiped renders.
         * Whatever was stored there earlier therefore does not carry into this draw.
         */
        @Override
        public void func_78088_a(Entity entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch, float scale) {
            this.field_178720_f.field_78806_j = true;
            this.field_178721_j.field_78806_j = true;
            this.field_178722_k.field_78806_j = true;
            super.func_78088_a(entity, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch, scale);
        }
        /**
         * Overwrites all three angles of the part. Every call in the constructor passes a part
         * created just before, so no earlier rotation is lost.
         */
        public void setRotationAngle(ModelRenderer mr, float x, float y, float z) {
            mr.field_78795_f = x;
            mr.field_78796_g = y;
            mr.field_78808_h = z;
        }
    }
}
