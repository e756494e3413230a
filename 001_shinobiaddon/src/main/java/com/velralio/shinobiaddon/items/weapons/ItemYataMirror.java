package com.velralio.shinobiaddon.items.weapons;

import com.velralio.shinobiaddon.creativetab.ShinobiAddonTab;
import com.velralio.shinobiaddon.jutsu.dojutsuabilities.SusanooAbilityInt;

import java.util.List;

import net.minecraft.client.util.ITooltipFlag;
import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.IItemPropertyGetter;
import net.minecraft.item.ItemShield;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.util.ActionResult;
import net.minecraft.util.DamageSource;
import net.minecraft.util.EnumActionResult;
import net.minecraft.util.EnumHand;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.util.text.TextFormatting;
import net.minecraft.world.World;
import net.minecraftforge.common.ISpecialArmor;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;
import net.narutomod.entity.EntitySusanooClothed;
import net.narutomod.entity.EntitySusanooWinged;

/**
 * Yata Mirror - The legendary shield of Susanoo
 *
 * Only works with Complete/Perfect Susanoo forms
 *
 * Usage:
 * - Must have Complete or Perfect Susanoo active
 * - Right-click to block like a shield
 * - Adapts to nullify specific damage types after being hit
 */
@Mod.EventBusSubscriber(modid = "dynamicdojutsu")
public class ItemYataMirror extends ItemShield implements ISpecialArmor {

    /**
     * Per-type entries are stored under this prefix plus "_" and the damage type name, for example
     * "NullifiedDamage_" + type.
     */
    private static final String NULLIFIED_DAMAGE_KEY = "NullifiedDamage";
    private static final String LAST_DAMAGE_TYPE_KEY = "LastDamageType";
    /**
     * Used both as the reduction ratio and to cap absorption. For example, 10 damage gives a cap
     * of (int)(10 * 0.8) = 8.
     */
    private static final float BASE_PROTECTION = 0.8f; // 80% damage reduction
    private static final int ADAPTATION_DURATION = 200; // 10 seconds in ticks

    public ItemYataMirror() {
        func_77655_b("yata_mirror");
        setRegistryName("yata_mirror");
        func_77637_a(ShinobiAddonTab.SHINOBI_ADDON_TAB);

        // Single, non-damageable item
        func_77625_d(1);
        // A max damage of 0 keeps the stack from ever wearing down. damageArmor below is also left
        // empty.
        func_77656_e(0);

        // Add property override for susanoo color like other Susanoo items
        func_185043_a(new ResourceLocation("susanoo_color"), new IItemPropertyGetter() {
            @Override
            public float func_185085_a(ItemStack stack, World worldIn, EntityLivingBase entityIn) {
                if (stack.func_77942_o() && stack.func_77978_p().func_74764_b("susanoo_color")) {
                    // Maps the packed RGB value onto 0..1, so 0xFFFFFF gives 1.0. An untagged
                    // stack gives 0.0, not the red default of getMirrorColor.
                    return (float) stack.func_77978_p().func_74762_e("susanoo_color") / (float) 0xFFFFFF;
                }
                return 0.0f;
            }
        });
    }

    /**
     * Handle right-click: start blocking if the Susanoo requirement is met
     */
    @Override
    public ActionResult<ItemStack> func_77659_a(World worldIn, EntityPlayer playerIn, EnumHand handIn) {
        ItemStack itemStack = playerIn.func_184586_b(handIn);

        // Check if player can use Yata Mirror
        if (!canUseYataMirror(playerIn)) {
            // The true flag shows the text above the hotbar instead of in chat.
            playerIn.func_146105_b(new TextComponentString(
                    TextFormatting.RED + "The Yata Mirror requires an active Susanoo!"), true);
            return new ActionResult<>(EnumActionResult.FAIL, itemStack);
        }

        // Start blocking like normal shield
        playerIn.func_184598_c(handIn);
        return new ActionResult<>(EnumActionResult.SUCCESS, itemStack);
    }

    /**
     * Check if player can use Yata Mirror
     */
    private boolean canUseYataMirror(EntityPlayer player) {
        // Check if player has any Susanoo out
        if (!SusanooAbilityInt.hasActiveSusanoo(player)) {
            return false;
        }

        // Get the specific Susanoo entity
        Entity susanooEntity = SusanooAbilityInt.getActiveSusanoo(player);
        // Checked again because hasActiveSusanoo alone does not guarantee an entity is returned.
        if (susanooEntity == null) {
            return false;
        }

        // Only allow with Complete (Clothed) and Perfect (Winged) Susanoo
        if (susanooEntity instanceof EntitySusanooClothed.EntityCustom ||
                susanooEntity instanceof EntitySusanooWinged.EntityCustom) {
            return true;
        }

        // Disabled for other Susanoo forms
        return false;
    }

    /**
     * Get the current mirror color from Susanoo's color
     */
    public int getMirrorColor(ItemStack stack) {
        if (stack.func_77942_o() && stack.func_77978_p().func_74764_b("susanoo_color")) {
            return stack.func_77978_p().func_74762_e("susanoo_color");
        }
        // Default red color for Yata mirror
        return 0xF44336;
    }

    @Override
    public boolean shouldCauseReequipAnimation(ItemStack oldStack, ItemStack newStack, boolean slotChanged) {
        // Only a slot change replays the equip animation. NBT writes from adaptToAttack change the
        // stack on every hit and would otherwise replay it.
        return slotChanged;
    }

    /**
     * The Yata Mirror cannot be enchanted
     */
    @Override
    public boolean func_77616_k(ItemStack stack) {
        return false;
    }

    /**
     * Allow item usage duration for right-click blocking
     */
    @Override
    public int func_77626_a(ItemStack stack) {
        // 72000 ticks is one hour, so blocking in practice lasts until release.
        return 72000;
    }

    /**
     * ISpecialArmor implementation for damage reduction
     */
    @Override
    public ISpecialArmor.ArmorProperties getProperties(EntityLivingBase player, ItemStack armor, DamageSource source, double damage, int slot) {
        // Only provide protection if player has valid Susanoo
        if (player instanceof EntityPlayer) {
            EntityPlayer entityPlayer = (EntityPlayer) player;

            // Every time protection is granted, the stack's NBT is written as a side effect.
            if (canUseYataMirror(entityPlayer)) {
                // Record the damage type for adaptation
                adaptToAttack(armor, source);

                // Return high protection value with damage nullification
                return new ISpecialArmor.ArmorProperties(
                        0, // Priority (lower = applied first)
                        BASE_PROTECTION, // Damage reduction ratio
                        (int)(damage * BASE_PROTECTION) // Max damage absorbed
                );
            }
        }

        // No protection if conditions not met
        return new ISpecialArmor.ArmorProperties(0, 0.0, 0);
    }

    /**
     * The host asks ISpecialArmor only of worn armor, so the properties of a mirror held in either
     * hand are applied here: the hit loses its absorbed share, up to the absorb maximum.
     */
    @SubscribeEvent
    public static void onLivingHurt(LivingHurtEvent event) {
        EntityLivingBase entity = event.getEntityLiving();
        for (EnumHand hand : EnumHand.values()) {
            ItemStack held = entity.func_184586_b(hand);
            if (held.func_77973_b() instanceof ItemYataMirror) {
                ISpecialArmor.ArmorProperties props = ((ItemYataMirror) held.func_77973_b()).getProperties(entity, held, event.getSource(), event.getAmount(), hand.ordinal());
                event.setAmount(event.getAmount() - (float) Math.min(event.getAmount() * props.AbsorbRatio, props.AbsorbMax));
                return;
            }
        }
    }

    @Override
    public int getArmorDisplay(EntityPlayer player, ItemStack armor, int slot) {
        // Show full armor points when Yata Mirror is active
        return canUseYataMirror(player) ? 20 : 0;
    }

    @Override
    public void damageArmor(EntityLivingBase entity, ItemStack stack, DamageSource source, int damage, int slot) {
        // Yata Mirror never takes durability damage (unbreakable)
    }

    /**
     * Adaptation system - after being hit by a damage type, becomes immune to it
     */
    private void adaptToAttack(ItemStack mirror, DamageSource source) {
        if (!mirror.func_77942_o()) {
            mirror.func_77982_d(new NBTTagCompound());
        }

        NBTTagCompound tags = mirror.func_77978_p();

        // Store the damage type that just hit us
        String damageType = source.func_76355_l();
        // Overwritten on every hit, so only the most recent type is kept.
        tags.func_74778_a(LAST_DAMAGE_TYPE_KEY, damageType);

        // Set the mirror to be specifically resistant to this damage type
        // (This happens instantly when you get hit)
        tags.func_74772_a(NULLIFIED_DAMAGE_KEY + "_" + damageType,
                System.currentTimeMillis() + 10000); // 10 seconds of resistance
    }

    /**
     * Check if the mirror has adapted to a specific damage type
     */
    public boolean hasAdaptedTo(ItemStack mirror, DamageSource source) {
        if (!mirror.func_77942_o()) {
            return false;
        }

        String damageType = source.func_76355_l();
        String key = NULLIFIED_DAMAGE_KEY + "_" + damageType;

        NBTTagCompound tags = mirror.func_77978_p();
        // A missing key reads as 0, so a type never seen compares as not adapted.
        long adaptationEnd = tags.func_74763_f(key);

        // Check if still within adaptation window
        return System.currentTimeMillis() < adaptationEnd;
    }

    @Override
    public void func_77624_a(ItemStack stack, World worldIn, List<String> tooltip, ITooltipFlag flagIn) {
        // Calling super first keeps the inherited lines above the custom ones.
        super.func_77624_a(stack, worldIn, tooltip, flagIn);

        tooltip.add(TextFormatting.GOLD + "Legendary shield of Susanoo");
        tooltip.add(TextFormatting.RED + "Requires Complete/Perfect Susanoo");
        tooltip.add(TextFormatting.GRAY + "Adapts to nullify damage types");
    }
}
