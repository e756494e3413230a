/*
 * Provides a single armor item, created eagerly in a static field, that can only be kept on while
 * the head slot meets a condition. Each armor tick on the server, onArmorTick passes the head
 * stack to shouldKeepArmor. When that check fails, the chest piece and any off-hand Asura Canon
 * are cleared. While worn it also adds a flat max-health modifier, and it refuses to be dropped by
 * the player.
 */
package com.velralio.shinobiaddon.items.armor;

import com.velralio.shinobiaddon.items.dojutsu.ItemDynamicSharingan;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.inventory.EntityEquipmentSlot;
import net.minecraft.item.ItemArmor;
import net.minecraft.item.ItemStack;
import net.minecraft.world.World;
import net.narutomod.item.ItemAsuraCanon;
import net.narutomod.item.ItemAsuraPathArmor;

/**
 * Chest armor piece that reuses the Asura Path armor model and texture.
 */
public class ItemAsuraPathArmorWrapper extends ItemArmor {
   public static final ItemAsuraPathArmorWrapper INSTANCE = new ItemAsuraPathArmorWrapper();

   private ItemAsuraPathArmorWrapper() {
      // The reduction array runs feet, legs, chest, head, so as chest armor this reads 1024 from
      // the third entry. Vanilla scales durability by a per-slot base, giving 16 × 1024 = 16384
      // for the chest. Enchantability is 0 and no equip sound is set.
      super(net.minecraftforge.common.util.EnumHelper.addArmorMaterial("SHINOBIADDON_ASURAPATH",
            "narutomod:sasuke_", 1024, new int[]{2, 5, 1024, 2}, 0, null, 5.0F), 0, EntityEquipmentSlot.CHEST);

      this.func_77655_b("asura_path_armor_body");
      setRegistryName("dynamicdojutsu", "asura_path_armor_body");
   }

   @Override
   @net.minecraftforge.fml.relauncher.SideOnly(net.minecraftforge.fml.relauncher.Side.CLIENT)
   public net.minecraft.client.model.ModelBiped getArmorModel(net.minecraft.entity.EntityLivingBase living,
                                                              net.minecraft.item.ItemStack stack, EntityEquipmentSlot slot,
                                                              net.minecraft.client.model.ModelBiped defaultModel) {
      // Builds a new model on every call and ignores the entity, slot and default model passed in.
      return new ItemAsuraPathArmor.ModelArmorCustom();
   }

   public String getArmorTexture(net.minecraft.item.ItemStack stack, net.minecraft.entity.Entity entity,
                                 EntityEquipmentSlot slot, String type) {
      // The same path is returned for any slot, entity or texture type.
      return "narutomod:textures/pain_asura.png";
   }

   /**
    * On the server, removes this armor from the chest slot, and an Asura Canon from the off hand,
    * unless the head slot holds an active dynamic Sharingan in form 4 or 6.
    */
   public void onArmorTick(World world, EntityPlayer player, net.minecraft.item.ItemStack stack) {
      // Returns at once on the client, so the removal decision is made only on the server.
      if (world.field_72995_K) return;

      ItemStack mask = player.func_184582_a(EntityEquipmentSlot.HEAD);
      if (!shouldKeepArmor(player, mask)) {
         // Once the chest stack is cleared the item is no longer worn, so this handler stops
         // running for it on later ticks.
         player.func_184201_a(EntityEquipmentSlot.CHEST, ItemStack.field_190927_a);

         ItemStack offhand = player.func_184592_cb();
         // The emptiness check comes first. Only a Canon item in the off hand is removed; any
         // other off-hand item stays.
         if (!offhand.func_190926_b() && offhand.func_77973_b() == ItemAsuraCanon.block) {
            player.func_184611_a(net.minecraft.util.EnumHand.OFF_HAND, ItemStack.field_190927_a);
         }
      }
   }

   /**
    * Adds 40 max health while worn in the chest slot.
    */
   @Override
   public com.google.common.collect.Multimap<String, net.minecraft.entity.ai.attributes.AttributeModifier> getAttributeModifiers(
         EntityEquipmentSlot slot, net.minecraft.item.ItemStack stack) {
      com.google.common.collect.Multimap<String, net.minecraft.entity.ai.attributes.AttributeModifier> multimap =
            super.getAttributeModifiers(slot, stack);
      // For any other slot, the superclass map is returned unchanged. Operation 0 adds 40 straight
      // to the base value, and the fixed UUID gives the modifier one identity, so reapplying it
      // replaces it instead of stacking.
      if (slot == EntityEquipmentSlot.CHEST) {
         multimap.put(net.minecraft.entity.SharedMonsterAttributes.field_111267_a.func_111108_a(),
               new net.minecraft.entity.ai.attributes.AttributeModifier(
                     java.util.UUID.fromString("92f6ba90-c2b1-460d-a88e-5dd725be3c18"),
                     "Asura Path bonus", 40.0D, 0));
      }
      return multimap;
   }

   @Override
   public boolean onDroppedByPlayer(net.minecraft.item.ItemStack item, EntityPlayer player) {
      // Returning false from this Forge hook refuses the drop, so the item stays with the player.
      return false;
   }

   private static boolean shouldKeepArmor(EntityPlayer player, ItemStack mask) {
      // An empty head slot, a different item or an inactive Sharingan returns false before the
      // form is read. Even an active dynamic Sharingan in any other form falls through to false,
      // so onArmorTick strips the armor.
      if (mask.func_190926_b() || mask.func_77973_b() != ItemDynamicSharingan.helmet
            || !ItemDynamicSharingan.isActive(mask)) {
         return false;
      }
      int form = ItemDynamicSharingan.getEffectiveForm(mask);
      return form == ItemDynamicSharingan.FORM_RINNEGAN || form == ItemDynamicSharingan.FORM_RINNE_SHARINGAN;
   }
}
