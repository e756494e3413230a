/*
 * Defines a single-stack item that adds main-hand attribute modifiers, sets PotionAmaterasuFlame
 * on whatever it hits, and in func_77615_a spawns three black fireballs fanned around the player's
 * facing. func_77659_a only starts the hand action and returns the held stack. The spawning
 * happens later in func_77615_a, which runs only when world.field_72995_K is false. Riding an
 * EntitySusanooWinged.EntityCustom switches to the larger EntityBigBlackFireball with the mount as
 * shooter; otherwise EntityBlackFireball is fired with the player as shooter. The class keeps no
 * fields, so every effect lands on the world, the target or the player.
 */
package com.velralio.shinobiaddon.items.weapons;

import com.google.common.collect.Multimap;

import java.util.List;

import net.minecraft.client.util.ITooltipFlag;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.SharedMonsterAttributes;
import net.minecraft.entity.ai.attributes.AttributeModifier;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.inventory.EntityEquipmentSlot;
import net.minecraft.item.EnumAction;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.potion.PotionEffect;
import net.minecraft.util.ActionResult;
import net.minecraft.util.EnumActionResult;
import net.minecraft.util.EnumHand;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.SoundCategory;
import net.minecraft.util.SoundEvent;
import net.minecraft.util.math.Vec3d;
import net.minecraft.util.text.TextFormatting;
import net.minecraft.world.World;
import net.minecraftforge.fml.relauncher.Side;
import net.minecraftforge.fml.relauncher.SideOnly;
import net.narutomod.entity.EntitySusanooWinged;
import net.narutomod.item.ItemKagutsuchiSwordRanged;
import net.narutomod.potion.PotionAmaterasuFlame;

public class ItemSusanooKagutsuchi extends Item {

    public ItemSusanooKagutsuchi() {
		// The same string goes to func_77655_b and setRegistryName, and setRegistryName is the
		// Forge id, so renaming it changes the id this item is registered under.
		this.func_77655_b("susanoo_kagutsuchi");
		this.setRegistryName("susanoo_kagutsuchi");
		this.func_77625_d(1);
		this.func_77656_e(0);
        this.setNoRepair();
	}

    @Override
    public Multimap<String, AttributeModifier> getAttributeModifiers(EntityEquipmentSlot slot, ItemStack stack) {
        // The inherited map is extended, never rebuilt; for any slot other than MAINHAND it is
        // returned exactly as super built it.
        Multimap<String, AttributeModifier> multimap = super.getAttributeModifiers(slot, stack);
        if (slot == EntityEquipmentSlot.MAINHAND) {
            // Operation 1 with 1.5 multiplies the base value of the first attribute, and operation
            // 0 with -2.4 adds a flat amount to the second; both reuse the inherited identifier
            // fields field_111210_e and field_185050_h rather than new ones.
            multimap.put(SharedMonsterAttributes.field_111264_e.func_111108_a(), new AttributeModifier(field_111210_e, "kagutsuchi.damage", 1.5D, 1));
            multimap.put(SharedMonsterAttributes.field_188790_f.func_111108_a(), new AttributeModifier(field_185050_h, "kagutsuchi.speed", -2.4D, 0));
        }
        return multimap;
    }

    @Override
    public boolean func_77644_a(ItemStack stack, EntityLivingBase target, EntityLivingBase attacker) {
        // The amplifier is the player's field_71068_ca divided by 30 in integer math plus 1, so 0
        // to 29 gives 1, 45 gives 2 and 60 gives 3; any attacker that is not a player gives 0. The
        // duration is 10000 and both flags are false.
        target.func_70690_d(new PotionEffect(PotionAmaterasuFlame.potion, 10000, attacker instanceof EntityPlayer ? ((EntityPlayer) attacker).field_71068_ca / 30 + 1 : 0, false, false));
		return true;
	}

    @Override
    public void func_77615_a(ItemStack stack, World world, EntityLivingBase entity, int timeLeft) {
        // Works only for an EntityPlayer with world.field_72995_K false; timeLeft is never read.
        if (!world.field_72995_K && (entity instanceof EntityPlayer)) {
            EntityPlayer entityplayer = (EntityPlayer) entity;
            // The sound is looked up by its ResourceLocation in SoundEvent's registry on every
            // release.
            world.func_184148_a(null, entityplayer.field_70165_t, entityplayer.field_70163_u, entityplayer.field_70161_v, SoundEvent.field_187505_a.func_82594_a(new ResourceLocation("entity.blaze.shoot")),
                    SoundCategory.NEUTRAL, 1.0F, 1.0F);
            // vec is the base for every point below, and pitch and yaw are copied so the two side
            // directions can be built from them.
            Vec3d vec = entityplayer.func_70676_i(1f);
            float pitch = entityplayer.field_70125_A;
            float yaw = entityplayer.field_70177_z;
            // There are three aim points, each built from vec and a direction at factor 20. The
            // first direction is func_70040_Z, and the other two use the same pitch with yaw moved
            // by -20 and +20, which gives a centre shot and two side shots.
            Vec3d[] posList = new Vec3d[]{
                vec.func_178787_e(entityplayer.func_70040_Z().func_186678_a(20.0d)),
                vec.func_178787_e(Vec3d.func_189986_a(pitch, yaw - 20f).func_186678_a(20d)),
                vec.func_178787_e(Vec3d.func_189986_a(pitch, yaw + 20).func_186678_a(20d)),
            };
            // Only a ride on an EntitySusanooWinged.EntityCustom picks the big fireballs; riding
            // anything else falls through to the else branch.
            if (entityplayer.func_184218_aH() && entityplayer.func_184187_bx() instanceof EntitySusanooWinged.EntityCustom) {
                // Factor 4 here against 2 in the other branch puts the spawn offset vec1 farther
                // out along the facing.
                Vec3d vec1 = vec.func_178787_e(entityplayer.func_70040_Z().func_186678_a(4.0d));
                for (Vec3d pos : posList) {
                    // The mount, cast to EntityLivingBase, is the shooter. The direction is the
                    // aim point minus vec1, per component, so all three fireballs start from one
                    // spot and head to their own point.
                    ItemKagutsuchiSwordRanged.EntityBigBlackFireball fireball = new ItemKagutsuchiSwordRanged.EntityBigBlackFireball(world, (EntityLivingBase) entityplayer.func_184187_bx(), pos.field_72450_a - vec1.field_72450_a,
                            pos.field_72448_b - vec1.field_72448_b, pos.field_72449_c - vec1.field_72449_c);
                    // The position is set after construction, replacing whatever the constructor
                    // chose, to the player's coordinates plus the components of vec1.
                    fireball.field_70165_t = entityplayer.field_70165_t + vec1.field_72450_a;
                    fireball.field_70163_u = entityplayer.field_70163_u + vec1.field_72448_b;
                    fireball.field_70161_v = entityplayer.field_70161_v + vec1.field_72449_c;
                    world.func_72838_d(fireball);
                }
            } else {
                Vec3d vec1 = vec.func_178787_e(entityplayer.func_70040_Z().func_186678_a(2.0d));
                for (Vec3d pos : posList) {
                    // Built the same way as in the branch above, but with the player as shooter.
                    ItemKagutsuchiSwordRanged.EntityBlackFireball fireball = new ItemKagutsuchiSwordRanged.EntityBlackFireball(world, entityplayer, pos.field_72450_a - vec1.field_72450_a, pos.field_72448_b - vec1.field_72448_b,
                            pos.field_72449_c - vec1.field_72449_c);
                    fireball.field_70165_t = entityplayer.field_70165_t + vec1.field_72450_a;
                    fireball.field_70163_u = entityplayer.field_70163_u + vec1.field_72448_b;
                    fireball.field_70161_v = entityplayer.field_70161_v + vec1.field_72449_c;
                    world.func_72838_d(fireball);
                }
            }
            // If func_184812_l_ is true nothing is registered; otherwise this item and 200 are
            // passed to the player's func_184811_cZ tracker.
            if (!entityplayer.func_184812_l_())
                entityplayer.func_184811_cZ().func_185145_a(this, 200);
        }
    }

    @Override
    public ActionResult<ItemStack> func_77659_a(World world, EntityPlayer entity, EnumHand hand) {
        // Unlike the kama, scythe and spear, this makes no Susanoo check before starting.
        entity.func_184598_c(hand);
        return new ActionResult(EnumActionResult.SUCCESS, entity.func_184586_b(hand));
    }

    @Override
    public EnumAction func_77661_b(ItemStack stack) {
        return EnumAction.BOW;
    }

    @Override
    public int func_77626_a(ItemStack stack) {
        return 72000;
    }

    @Override
    public boolean func_77616_k(ItemStack stack) {
        return false; // the item cannot be enchanted
    }

    /**
     * Only a slot change returns true; a different stack arriving in the same slot does not.
     */
    @Override
    public boolean shouldCauseReequipAnimation(ItemStack oldStack, ItemStack newStack, boolean slotChanged) {
        return (slotChanged);
    }

    @Override
    @SideOnly(Side.CLIENT)
    public void func_77624_a(ItemStack itemstack, World world, List<String> list, ITooltipFlag flag) {
        list.add(TextFormatting.DARK_RED + "Manifested Black Flames");
        list.add(TextFormatting.GRAY + "Right-click to release Kagutsuchi fireballs");
    }
}
