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
 * Yata Mirror Item - Adaptive defensive capability for clothed or winged Susanoo
 *
 * Passive ability: 80% damage reduction + dynamic damage adaptation
 */
@Mod.EventBusSubscriber(modid = "dynamicdojutsu")
public class ItemYataMirror extends ItemShield implements ISpecialArmor {

    private static final String NULLIFIED_DAMAGE_KEY = "NullifiedDamage";
    private static final String LAST_DAMAGE_TYPE_KEY = "LastDamageType";
    private static final float BASE_PROTECTION = 0.8f; // 80% base protection
    /**
     * Adaptation windows are written as a hard-coded 10000 ms in adaptToAttack.
     */
    private static final int ADAPTATION_DURATION = 200; // 10 seconds

    /**
     * Constructor for Yata Mirror Item
     */
    public ItemYataMirror() {
        this.func_77655_b("yata_mirror");
        this.setRegistryName("yata_mirror");
        this.func_77637_a(ShinobiAddonTab.SHINOBI_ADDON_TAB);
        this.func_77625_d(1); // Shield stack size is typically 1
        this.func_77656_e(0); // Unlimited durability

        // Color property read from the stack's susanoo_color tag
        this.func_185043_a(new ResourceLocation("susanoo_color"), new IItemPropertyGetter() {
            @Override
            public float func_185085_a(ItemStack stack, World worldIn, EntityLivingBase entityIn) {
                if (stack.func_77942_o() && stack.func_77978_p().func_74764_b("susanoo_color")) {
                    // Scales the 24-bit RGB tag into 0..1 for model overrides: 0xFFFFFF gives 1.0,
                    // and 0x808080 gives about 0.502. A stack with no tag reads 0.0.
                    return stack.func_77978_p().func_74762_e("susanoo_color") / 16777215.0f;
                }
                return 0.0f;
            }
        });
    }

    @Override
    public ActionResult<ItemStack> func_77659_a(World worldIn, EntityPlayer playerIn, EnumHand handIn) {
        // Requires an active Susanoo
        if (!canUseYataMirror(playerIn)) {
            // Sent to the action bar (true) rather than chat. Use is refused, so no blocking
            // starts.
            playerIn.func_146105_b(new TextComponentString(TextFormatting.RED + "The Yata Mirror requires an active Susanoo!"), true);
            return new ActionResult<>(EnumActionResult.FAIL, playerIn.func_184586_b(handIn));
        }

        // Allow shield usage
        playerIn.func_184598_c(handIn);
        return new ActionResult<>(EnumActionResult.SUCCESS, playerIn.func_184586_b(handIn));
    }

    /**
     * Check if player can use Yata Mirror benefits
     */
    private boolean canUseYataMirror(EntityPlayer player) {
        // Check if player has an active Susanoo
        if (!SusanooAbilityInt.hasActiveSusanoo(player)) {
            return false;
        }

        // Check for active Susanoo
        Entity susanooEntity = SusanooAbilityInt.getActiveSusanoo(player);
        if (susanooEntity == null) {
            return false;
        }

        // Must be a clothed or winged Susanoo
        if (susanooEntity instanceof EntitySusanooClothed.EntityCustom ||
                susanooEntity instanceof EntitySusanooWinged.EntityCustom) {
            return true;
        }
        return false;
    }

    /**
     * Get the mirror's color from the stack's NBT
     */
    public int getMirrorColor(ItemStack stack) {
        if (stack.func_77942_o() && stack.func_77978_p().func_74764_b("susanoo_color")) {
            return stack.func_77978_p().func_74762_e("susanoo_color");
        }
        // Unlike the property getter, which yields 0.0 without the tag, this falls back to a fixed
        // red.
        return 0xF44336; // Default red
    }

    @Override
    public boolean shouldCauseReequipAnimation(ItemStack oldStack, ItemStack newStack, boolean slotChanged) {
        // adaptToAttack rewrites this stack's NBT on every qualifying hit. Comparing only the slot
        // keeps those writes from replaying the equip animation.
        return slotChanged;
    }

    @Override
    public boolean func_77616_k(ItemStack stack) {
        return false; // No enchantment glint
    }

    @Override
    public int func_77626_a(ItemStack stack) {
        return 72000; // Unlimited block duration
    }

    /**
     * Handle damage reduction while the player has a suitable Susanoo
     */
    @Override
    public ArmorProperties getProperties(EntityLivingBase player, ItemStack armor, DamageSource source, double damage, int slot) {
        // Every qualifying hit is recorded before the reduction is returned, even when the mirror
        // has already adapted to that type.
        if (player instanceof EntityPlayer && canUseYataMirror((EntityPlayer) player)) {
            // Record the incoming damage type
            adaptToAttack(armor, source);

            // Priority 0, absorbs 80% of the hit, capped at the truncated 80% amount. For example,
            // 25 damage allows up to 20 absorbed.
            return new ArmorProperties(0, BASE_PROTECTION, (int)(damage * BASE_PROTECTION));
        }
        return new ArmorProperties(0, 0, 0);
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
                ArmorProperties props = ((ItemYataMirror) held.func_77973_b()).getProperties(entity, held, event.getSource(), event.getAmount(), hand.ordinal());
                event.setAmount(event.getAmount() - (float) Math.min(event.getAmount() * props.AbsorbRatio, props.AbsorbMax));
                return;
            }
        }
    }

    @Override
    public int getArmorDisplay(EntityPlayer player, ItemStack armor, int slot) {
        // 20 points fill the armor bar (2 per icon), shown only while the Susanoo requirement
        // holds.
        return canUseYataMirror(player) ? 20 : 0; // 10 armor icons max
    }

    @Override
    public void damageArmor(EntityLivingBase entity, ItemStack stack, DamageSource source, int damage, int slot) {
        // Yata Mirror can't be damaged directly (it adapts instead)
    }

    /**
     * Adapt to specific damage types
     */
    private void adaptToAttack(ItemStack mirror, DamageSource source) {
        if (!mirror.func_77942_o()) {
            mirror.func_77982_d(new NBTTagCompound());
        }

        NBTTagCompound tags = mirror.func_77978_p();
        String damageType = source.func_76355_l();

        // Store the current damage type being adapted to
        tags.func_74778_a(LAST_DAMAGE_TYPE_KEY, damageType);

        // Store adaptation end time for this specific damage type
        tags.func_74772_a(NULLIFIED_DAMAGE_KEY + "_" + damageType, System.currentTimeMillis() + 10000);
    }

    /**
     * Check if mirror has adapted to specific damage type
     */
    public boolean hasAdaptedTo(ItemStack mirror, DamageSource source) {
        if (!mirror.func_77942_o()) {
            return false;
        }

        String damageType = source.func_76355_l();
        String key = NULLIFIED_DAMAGE_KEY + "_" + damageType;

        NBTTagCompound tags = mirror.func_77978_p();
        // A type never recorded reads as 0, so the comparison below is false.
        long adaptationEnd = tags.func_74763_f(key);

        // Adapted only while the current time is strictly before the stored end.
        return System.currentTimeMillis() < adaptationEnd;
    }

    @Override
    public void func_77624_a(ItemStack stack, World worldIn, List<String> tooltip, ITooltipFlag flagIn) {
        super.func_77624_a(stack, worldIn, tooltip, flagIn);

        tooltip.add(TextFormatting.GOLD + "Legendary shield of Susanoo");
        tooltip.add(TextFormatting.RED + "Requires Complete/Perfect Susanoo");
        tooltip.add(TextFormatting.GRAY + "Adapts to nullify damage types");
    }
}
