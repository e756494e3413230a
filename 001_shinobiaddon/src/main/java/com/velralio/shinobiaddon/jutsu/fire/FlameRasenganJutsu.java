/*
 * Keeps one flame rasengan per jutsu item. createJutsu spawns an EntityFlameRasengan.EC and
 * records its entity id and the casting power in the stack's NBT, and it refuses a new cast while
 * the recorded id still resolves to such an entity. The stored power doubles as the stack's
 * activation flag, while getData, getJutsuEntity and deactivate resolve the live entity through
 * the stored id on the server. deactivate kills the entity and clears both tags together.
 */
package com.velralio.shinobiaddon.jutsu.fire;

import com.velralio.shinobiaddon.config.FireJutsuConfig;
import com.velralio.shinobiaddon.entity.fire.EntityFlameRasengan;

import java.util.Iterator;

import javax.annotation.Nullable;

import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.SoundCategory;
import net.minecraft.util.SoundEvent;
import net.minecraft.world.World;
import net.narutomod.item.ItemJutsu;

public class FlameRasenganJutsu implements ItemJutsu.IJutsuCallback {
   private static final String ID_KEY = "FlameRasenganEntityId";
   private static final String SIZE_KEY = "FlameRasenganSize";

   public boolean canBeCopied() {
      return true;
   }

   public boolean createJutsu(ItemStack stack, EntityLivingBase entity, float power) {
      // Guarantees a compound before the id read and the writes below.
      if (!stack.func_77942_o()) {
         stack.func_77982_d(new NBTTagCompound());
      }

      Entity existingEntity = entity.field_70170_p.func_73045_a(stack.func_77978_p().func_74762_e("FlameRasenganEntityId"));
      // A rasengan still found under the stored id blocks a second one; the existing one is left
      // unchanged.
      if (existingEntity instanceof EntityFlameRasengan.EC) {
         return false;
      } else if (power >= this.getBasePower()) {
         EntityFlameRasengan.EC rasengan = createJutsuEntity(entity, power);
         stack.func_77978_p().func_74768_a("FlameRasenganEntityId", rasengan.func_145782_y());
         // The casting power is stored as the size so getPower and isActivated(ItemStack) can read
         // it without looking up the entity.
         stack.func_77978_p().func_74776_a("FlameRasenganSize", power);
         return true;
      } else {
         return false;
      }
   }

   /**
    * Being static, this can be called without an instance; it plays the start sound, spawns the
    * entity and returns it, but writes no NBT, so the caller stores the id itself.
    */
   public static EntityFlameRasengan.EC createJutsuEntity(EntityLivingBase entity, float power) {
      World world = entity.field_70170_p;
      // The start sound is fetched from the sound registry by the name narutomod:rasengan_start
      // and played at pitch 0.8.
      world.func_184148_a(null, entity.field_70165_t, entity.field_70163_u, entity.field_70161_v, (SoundEvent)SoundEvent.field_187505_a.func_82594_a(new ResourceLocation("narutomod:rasengan_start")), SoundCategory.NEUTRAL, 1.0F, 0.8F);
      EntityFlameRasengan.EC rasengan = new EntityFlameRasengan.EC(entity, power);
      world.func_72838_d(rasengan);
      return rasengan;
   }

   public boolean isActivated(ItemStack stack) {
      // Any stored size above zero counts as active, even if the entity has since disappeared.
      return this.getPower(stack) > 0.0F;
   }

   public boolean isActivated(EntityLivingBase entity) {
      return this.getData(entity) != null;
   }

   public void deactivate(EntityLivingBase entity) {
      ItemJutsu.IJutsuCallback.JutsuData data = this.getData(entity);
      if (data != null) {
         if (!data.entity.field_70128_L) {
            data.entity.func_70106_y();
         }

         data.stack.func_77978_p().func_82580_o("FlameRasenganEntityId");
         data.stack.func_77978_p().func_82580_o("FlameRasenganSize");
      }

   }

   public float getPower(ItemStack stack) {
      // A stack without a compound reads as power 0, which isActivated treats as inactive.
      return stack.func_77942_o() ? stack.func_77978_p().func_74760_g("FlameRasenganSize") : 0.0F;
   }

   public float getBasePower() {
      return FireJutsuConfig.flameRasengan_basePower;
   }

   public float getPowerupDelay() {
      return FireJutsuConfig.flameRasengan_powerupDelay;
   }

   public float getMaxPower() {
      return FireJutsuConfig.flameRasengan_maxPower;
   }

   @Nullable
   public Entity getJutsuEntity(EntityLivingBase entity) {
      ItemJutsu.IJutsuCallback.JutsuData data = this.getData(entity);
      return data != null ? data.entity : null;
   }

   @Nullable
   public ItemJutsu.IJutsuCallback.JutsuData getData(EntityLivingBase entity) {
      // This runs only on the server; on the client it returns null, and otherwise the first held
      // stack with the id key decides.
      if (!entity.field_70170_p.field_72995_K) {
         Iterator iterator = entity.func_184214_aD().iterator();

         while(iterator.hasNext()) {
            ItemStack stack = (ItemStack)iterator.next();
            if (stack.func_77942_o() && stack.func_77978_p().func_74764_b("FlameRasenganEntityId")) {
               int id = stack.func_77978_p().func_74762_e("FlameRasenganEntityId");
               Entity jutsuEntity = entity.field_70170_p.func_73045_a(id);
               return jutsuEntity instanceof EntityFlameRasengan.EC ? new ItemJutsu.IJutsuCallback.JutsuData(jutsuEntity, stack) : null;
            }
         }
      }

      return null;
   }
}
