/*
 * Provides a sword that counts hits made with it in its stack's NBT and becomes awakened at 25
 * hits, after which right-clicking toggles an active flag. The hit count and the active flag in
 * the stack tag are the only state, and the damage attribute, the extra reach, the model property
 * and the particles all read the combination awakened && active. Hits are added only in the static
 * attack event handler, which also switches the staff to active at the moment it awakens. Until
 * the staff is awakened, the right-click toggle still flips the flag but gives no feedback.
 */
package com.velralio.shinobiaddon.items.weapons;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;
import com.velralio.shinobiaddon.creativetab.ShinobiAddonTab;
import com.velralio.shinobiaddon.util.WeaponReachHelper;

import java.util.List;

import net.minecraft.client.util.ITooltipFlag;
import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.SharedMonsterAttributes;
import net.minecraft.entity.ai.attributes.AttributeModifier;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.init.SoundEvents;
import net.minecraft.inventory.EntityEquipmentSlot;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.item.ItemSword;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.util.ActionResult;
import net.minecraft.util.EnumActionResult;
import net.minecraft.util.EnumHand;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.SoundCategory;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.util.text.TextFormatting;
import net.minecraft.world.World;
import net.minecraftforge.common.util.Constants;
import net.minecraftforge.common.util.EnumHelper;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;
import net.minecraftforge.fml.relauncher.Side;
import net.minecraftforge.fml.relauncher.SideOnly;
import net.narutomod.Particles;
import net.narutomod.item.ItemOnBody;

@Mod.EventBusSubscriber
public class ItemDiscardedStaff extends ItemSword implements ItemOnBody.Interface {

    // ── NBT keys ────────────────────────────────────────────────────────────
    private static final String NBT_HITS    = "DiscardedStaffHits";
    /**
     * The hit count at which isAwakened turns true; the hit that reaches it counts, so the 25th
     * hit awakens the staff.
     */
    private static final int    HITS_TO_AWAKEN = 25;

    private static final String NBT_ACTIVE  = "DiscardedStaffActive";

    // ── Stats ────────────────────────────────────────────────────────────────
    private static final double BASE_DAMAGE    = 9.0;
    private static final double BASE_REACH     = 3.5;
    private static final double AWAKEN_DAMAGE  = 14.0;
    private static final double AWAKEN_REACH   = 6.0;

    // ── Tool material ───────────────────────────────────────────────────────
    private static final Item.ToolMaterial DISCARDED_STAFF_MATERIAL = EnumHelper.addToolMaterial(
            "DISCARDED_STAFF", 0, 0, 0.0f, 0.0f, 0);

    public ItemDiscardedStaff() {
        super(DISCARDED_STAFF_MATERIAL);
        this.func_77655_b("discarded_staff");
        this.setRegistryName("discarded_staff");
        this.func_77637_a(ShinobiAddonTab.SHINOBI_ADDON_TAB);
        this.func_77625_d(1);
        this.func_77656_e(0);
    }

    // ── NBT helpers ─────────────────────────────────────────────────────────

    public static int getHits(ItemStack stack) {
        // A stack without a tag counts as zero hits, and a tag without the key reads as zero as
        // well.
        if (!stack.func_77942_o()) return 0;
        return stack.func_77978_p().func_74762_e(NBT_HITS);
    }

    private static void addHit(ItemStack stack) {
        // Creates the tag on first use, so the first hit on a fresh stack stores 1.
        if (!stack.func_77942_o()) stack.func_77982_d(new NBTTagCompound());
        int current = stack.func_77978_p().func_74762_e(NBT_HITS);
        stack.func_77978_p().func_74768_a(NBT_HITS, current + 1);
    }

    public static boolean isAwakened(ItemStack stack) {
        return getHits(stack) >= HITS_TO_AWAKEN;
    }

    public static boolean isActive(ItemStack stack) {
        // A stack without a tag is inactive, so a freshly crafted staff starts in its plain form.
        if (!stack.func_77942_o()) return false;
        return stack.func_77978_p().func_74767_n(NBT_ACTIVE);
    }

    public static void setActive(ItemStack stack, boolean active) {
        if (!stack.func_77942_o()) stack.func_77982_d(new NBTTagCompound());
        stack.func_77978_p().func_74757_a(NBT_ACTIVE, active);
    }

    // ── Rendering ────────────────────────────────────────────────────────────

    @SideOnly(Side.CLIENT)
    public void addPropertyOverrides() {
        // Gives the model a property of 1.0 only while the staff is awakened and active, and 0.0
        // otherwise, so an awakened but inactive staff renders like a plain one.
        this.func_185043_a(
                new ResourceLocation("shinobiaddon", "awakened"),
                (stack, world, entity) ->
                        (isAwakened(stack) && isActive(stack)) ? 1.0f : 0.0f
        );
    }

    // ── Damage and reach ─────────────────────────────────────────────────────

    @Override
    public Multimap<String, AttributeModifier> getAttributeModifiers(EntityEquipmentSlot slot, ItemStack stack) {
        // Builds a fresh map without calling super, so these two main hand modifiers are the only
        // ones the staff applies and it adds nothing in other slots.
        Multimap<String, AttributeModifier> modifiers = HashMultimap.create();
        if (slot == EntityEquipmentSlot.MAINHAND) {
            boolean awakeActive = isAwakened(stack) && isActive(stack);
            // For example, an awakened but inactive staff still adds 9, and only awakened plus
            // active adds 14.
            float damage = awakeActive ? (float) AWAKEN_DAMAGE : (float) BASE_DAMAGE;
            modifiers.put(SharedMonsterAttributes.field_111264_e.func_111108_a(),
                    new AttributeModifier(field_111210_e, "Weapon modifier",
                            damage, Constants.AttributeModifierOperation.ADD));
            modifiers.put(SharedMonsterAttributes.field_188790_f.func_111108_a(),
                    new AttributeModifier(field_185050_h, "Weapon modifier", -2.4000000953674316D, Constants.AttributeModifierOperation.ADD));
        }
        return modifiers;
    }

    // ── Reach via WeaponReachHelper ──────────────────────────────────────────

    @Override
    public void func_77663_a(ItemStack stack, World world, Entity entity, int slot, boolean selected) {
        super.func_77663_a(stack, world, entity, slot, selected);
        if (world.field_72995_K || !(entity instanceof EntityPlayer)) return;
        EntityPlayer player = (EntityPlayer) entity;
        // Compares the main hand stack by identity, so a staff in the offhand or elsewhere in the
        // inventory counts as not held.
        boolean holding = player.func_184614_ca() == stack;
        boolean awakeActive = isAwakened(stack) && isActive(stack);
        // When awakened+active and held → +2.5 bonus reach
        double reach = (holding && awakeActive) ? 2.5 : 0.0;
        WeaponReachHelper.applyReach(player, reach);
    }

    // ── Right-click toggle ───────────────────────────────────────────────────

    public ActionResult<ItemStack> func_77659_a(World world, EntityPlayer player, EnumHand hand) {
        ItemStack stack = player.func_184586_b(hand);
        // The flag flips before the awakening check, so right-clicking an unawakened staff changes
        // it silently; on awakening, the attack handler sets it to true anyway.
        boolean nowActive = !isActive(stack);
        setActive(stack, nowActive);
        if (!isAwakened(stack)) return new ActionResult<>(EnumActionResult.SUCCESS, stack);
        // Turning the form on gets a message, a higher pitched sound at 1.4 and a particle sphere;
        // turning it off gets a plain message and a lower pitched sound at 0.8.
        if (nowActive) {
            player.func_146105_b(
                    new TextComponentString(TextFormatting.DARK_PURPLE + "★ "
                            + TextFormatting.LIGHT_PURPLE + "Awakened form activated."
                            + TextFormatting.DARK_PURPLE + " ★"),
                    true);
            world.func_184148_a(null,
                    player.field_70165_t, player.field_70163_u, player.field_70161_v,
                    SoundEvents.field_187754_de, SoundCategory.PLAYERS,
                    0.6f, 1.4f);
            Particles.spawnParticle(world, Particles.Types.EXPANDING_SPHERE,
                    player.field_70165_t, player.field_70163_u + 1.0, player.field_70161_v,
                    1, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0,
                    new int[]{0x800080FF, 30, 5});
        } else {
            player.func_146105_b(
                    new TextComponentString(TextFormatting.GRAY
                            + "Awakened form deactivated."),
                    true);
            world.func_184148_a(null,
                    player.field_70165_t, player.field_70163_u, player.field_70161_v,
                    SoundEvents.field_187754_de, SoundCategory.PLAYERS,
                    0.4f, 0.8f);
        }
        return new ActionResult<>(EnumActionResult.SUCCESS, stack);
    }

    // ── Hit tracking ─────────────────────────────────────────────────────────

    @SubscribeEvent
    public static void onLivingAttack(LivingAttackEvent event) {
        // Counts any attack whose source resolves to a player, using the staff in that player's
        // main hand, not whatever actually dealt the damage.
        if (event.getSource().func_76346_g() == null) return;
        if (!(event.getSource().func_76346_g() instanceof EntityPlayer)) return;
        EntityPlayer attacker = (EntityPlayer) event.getSource().func_76346_g();
        ItemStack stack = attacker.func_184614_ca();
        if (stack.func_190926_b() || !(stack.func_77973_b() instanceof ItemDiscardedStaff)) return;

        // Reading the state before adding the hit is what detects the crossing exactly once: the
        // hit that moves the count from 24 to 25 sees false before and true after.
        boolean wasAwakened = isAwakened(stack);
        addHit(stack);

        // Check if this hit crossed the awakening threshold
        if (!wasAwakened && isAwakened(stack)) {
            setActive(stack, true);
            attacker.func_146105_b(
                    new TextComponentString(TextFormatting.DARK_PURPLE + "★ "
                            + TextFormatting.LIGHT_PURPLE + "The Discarded Staff awakens..."
                            + TextFormatting.DARK_PURPLE + " ★"),
                    true);
            // Big particle burst
            Particles.spawnParticle(attacker.field_70170_p, Particles.Types.EXPANDING_SPHERE,
                    attacker.field_70165_t, attacker.field_70163_u + 1.0, attacker.field_70161_v,
                    1, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0,
                    new int[]{0x800080FF, 30, 5});
        }

        // When awakened and active, fire sonic boom particles on every hit
        if (isAwakened(stack) && isActive(stack)) {
            // The effect uses the attacked entity's position and plays on the awakening hit too,
            // because that hit has just set the staff active.
            EntityLivingBase target = event.getEntityLiving();
            Particles.spawnParticle(attacker.field_70170_p, Particles.Types.SONIC_BOOM,
                    target.field_70165_t, target.field_70163_u + 1.0, target.field_70161_v,
                    5, 0.3, 0.5, 0.3, 0.0, 0.05, 0.0,
                    new int[]{0x800080FF, 8, 3});
        }
    }

    // ── Tooltip ──────────────────────────────────────────────────────────────

    @Override
    @SideOnly(Side.CLIENT)
    public void func_77624_a(ItemStack stack, World world, List<String> tooltip, ITooltipFlag flag) {
        super.func_77624_a(stack, world, tooltip, flag);
        int hits = getHits(stack);
        boolean awakened = isAwakened(stack);
        boolean active   = isActive(stack);

        // An awakened staff shows its active state in place of the counter; otherwise progress is
        // shown, for example "Hits: 7 / 25".
        if (awakened) {
            String status = active
                    ? TextFormatting.LIGHT_PURPLE + "★ AWAKENED ★"
                    : TextFormatting.GRAY + "★ AWAKENED ★ [INACTIVE]";
            tooltip.add(status);
            tooltip.add(TextFormatting.DARK_GRAY + "Right-click: Toggle awakened form");
        } else {
            tooltip.add(TextFormatting.GRAY + "Hits: " + TextFormatting.WHITE + hits
                    + " / " + HITS_TO_AWAKEN);
            tooltip.add(TextFormatting.DARK_GRAY + "Something stirs within...");
        }
    }

    // ── ItemOnBody ───────────────────────────────────────────────────────────

    public ItemOnBody.BodyPart showOnBody() {
        // The staff is shown on the wearer's torso.
        return ItemOnBody.BodyPart.TORSO;
    }

    public boolean func_77616_k(ItemStack stack) {
        return false;
    }

    public boolean canDisableShield(ItemStack stack, ItemStack shield,
                                    EntityLivingBase entity, EntityLivingBase attacker) {
        // Any attacker using this staff can disable a shield.
        return true;
    }

    public boolean func_77662_d() {
        return true;
    }
}
