/*
 * Implements a Susanoo sword that sets its target ablaze with Amaterasu flames on every hit. When
 * drawn and released like a bow, the server fires three black fireballs in a 40-degree fan. If the
 * player is riding a winged Susanoo, the fireballs are the big kind, owned by the mount and
 * launched from further forward; otherwise they are the small kind, owned by the player. Release
 * sets a 200-tick item cooldown for players not in creative mode.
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
import net.minecraftforge.common.util.Constants;
import net.minecraftforge.fml.relauncher.Side;
import net.minecraftforge.fml.relauncher.SideOnly;
import net.narutomod.entity.EntitySusanooWinged;
import net.narutomod.item.ItemKagutsuchiSwordRanged;
import net.narutomod.potion.PotionAmaterasuFlame;

public class ItemSusanooKagutsuchi extends Item {

    public ItemSusanooKagutsuchi() {
        super();
        this.func_77655_b("susanoo_kagutsuchi");
        this.setRegistryName("susanoo_kagutsuchi");
        this.func_77625_d(1); // Unstackable
        
        // With zero max damage and setNoRepair, the item never wears down and cannot be repaired.
        this.func_77656_e(0);
        this.setNoRepair();
    }

    @Override
    public Multimap<String, AttributeModifier> getAttributeModifiers(EntityEquipmentSlot slot, ItemStack stack) {
        // Modifiers are added to the base set only for the main hand, using the vanilla attack
        // damage and attack speed modifier UUIDs.
        Multimap<String, AttributeModifier> multimap = super.getAttributeModifiers(slot, stack);
        if (slot == EntityEquipmentSlot.MAINHAND) {
            // Damage gets a 1.5 modifier with the ADD_MULTIPLE operation. Players start with an
            // attack speed of 4.0, so the -2.4 added below leaves 1.6.
            multimap.put(SharedMonsterAttributes.field_111264_e.func_111108_a(),
                    new AttributeModifier(field_111210_e, "kagutsuchi.damage", 1.5, Constants.AttributeModifierOperation.ADD_MULTIPLE));
            multimap.put(SharedMonsterAttributes.field_188790_f.func_111108_a(),
                    new AttributeModifier(field_185050_h, "kagutsuchi.speed", -2.4, Constants.AttributeModifierOperation.ADD));
        }
        return multimap;
    }

    @Override
    public boolean func_77644_a(ItemStack stack, EntityLivingBase target, EntityLivingBase attacker) {
        // Applies a 10000-tick Amaterasu effect. For a player attacker the amplifier is level / 30
        // + 1, so level 0 gives 1 and level 45 gives 2. Non-player attackers give 0.
        target.func_70690_d(new PotionEffect(PotionAmaterasuFlame.potion, 10000,
                attacker instanceof EntityPlayer ? (((EntityPlayer) attacker).field_71068_ca / 30) + 1 : 0, false, false));
        return true;
    }

    @Override
    public void func_77615_a(ItemStack itemstack, World world, EntityLivingBase living, int timeLeft) {
        if (!world.field_72995_K && living instanceof EntityPlayer) {
            EntityPlayer player = (EntityPlayer) living;
            // Everything in this block runs on the server, and only for players.
            world.func_184148_a(null, player.field_70165_t, player.field_70163_u, player.field_70161_v,
                    SoundEvent.field_187505_a.func_82594_a(new ResourceLocation("entity.blaze.shoot")),
                    SoundCategory.NEUTRAL, 1, 1);

            // Targets lie 20 units out from look, and each fireball heads along target minus
            // origin.
            Vec3d look = player.func_70676_i(1f);
            float pitch = player.field_70125_A;
            float angle = player.field_70177_z;
            
            // One fireball straight ahead and one 20 degrees to each side
            Vec3d[] targets = {
                    look.func_178787_e(player.func_70040_Z().func_186678_a(20)),
                    look.func_178787_e(Vec3d.func_189986_a(pitch, angle - 20).func_186678_a(20)),
                    look.func_178787_e(Vec3d.func_189986_a(pitch, angle + 20).func_186678_a(20))};
            
            // Whether the player is riding a winged Susanoo decides the fireball kind, its owner
            // and how far ahead it spawns.
            boolean inWingedSusanoo = player.func_184218_aH()
                    && player.func_184187_bx() instanceof EntitySusanooWinged.EntityCustom;
            if (inWingedSusanoo) {
                // The origin is look + 4 × look, which is 5 blocks ahead of the player's position.
                // The straight shot therefore heads 21 - 5 = 16 blocks along the look, and the
                // mount is passed as the shooter.
                Vec3d origin = look.func_178787_e(player.func_70040_Z().func_186678_a(4));
                for (Vec3d target : targets) {
                    ItemKagutsuchiSwordRanged.EntityBigBlackFireball fb = new ItemKagutsuchiSwordRanged.EntityBigBlackFireball(world,
                            (EntityLivingBase) player.func_184187_bx(), target.field_72450_a - origin.field_72450_a,
                            target.field_72448_b - origin.field_72448_b, target.field_72449_c - origin.field_72449_c);
                    // The position is set after construction, placing the fireball at the player's
                    // position plus the origin offset.
                    fb.field_70165_t = player.field_70165_t + origin.field_72450_a;
                    fb.field_70163_u = player.field_70163_u + origin.field_72448_b;
                    fb.field_70161_v = player.field_70161_v + origin.field_72449_c;
                    world.func_72838_d(fb);
                }
            } else {
                // Here the origin is 3 blocks ahead, so the straight shot heads 21 - 3 = 18 blocks
                // along the look.
                Vec3d origin = look.func_178787_e(player.func_70040_Z().func_186678_a(2));
                for (Vec3d target : targets) {
                    ItemKagutsuchiSwordRanged.EntityBlackFireball fb = new ItemKagutsuchiSwordRanged.EntityBlackFireball(world,
                            player, target.field_72450_a - origin.field_72450_a,
                            target.field_72448_b - origin.field_72448_b, target.field_72449_c - origin.field_72449_c);
                    fb.field_70165_t = player.field_70165_t + origin.field_72450_a;
                    fb.field_70163_u = player.field_70163_u + origin.field_72448_b;
                    fb.field_70161_v = player.field_70161_v + origin.field_72449_c;
                    world.func_72838_d(fb);
                }
            }
            // Creative players get no cooldown; everyone else waits 200 ticks, or 10 seconds.
            if (!player.func_184812_l_()) {
                player.func_184811_cZ().func_185145_a(this, 200);
            }
        }
    }

    @Override
    public ActionResult<ItemStack> func_77659_a(World world, EntityPlayer player, EnumHand hand) {
        // Use starts with no check and no cost, and the 72000-tick duration runs until the player
        // releases.
        player.func_184598_c(hand);
        return new ActionResult<ItemStack>(EnumActionResult.SUCCESS, player.func_184586_b(hand));
    }

    @Override
    public EnumAction func_77661_b(ItemStack itemstack) {
        return EnumAction.BOW;
    }

    @Override
    public int func_77626_a(ItemStack itemstack) {
        return 72000;
    }

    @Override
    public boolean func_77616_k(ItemStack stack) {
        return false;
    }
    
    @Override
    public boolean shouldCauseReequipAnimation(ItemStack oldStack, ItemStack newStack, boolean slotChanged) {
        // Changes to the held stack's data within the same slot don't replay the re-equip
        // animation.
        return slotChanged;
    }

    @Override
    @SideOnly(Side.CLIENT)
    public void func_77624_a(ItemStack itemstack, World world, List<String> list, ITooltipFlag flag) {
        list.add(TextFormatting.DARK_RED + "Manifested Black Flames");
        list.add(TextFormatting.GRAY + "Right-click to release Kagutsuchi fireballs");
    }
}
