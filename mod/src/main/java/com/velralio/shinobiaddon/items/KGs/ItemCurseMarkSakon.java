/*
 * Defines a single-technique curse-mark item that implements EntityCurseMark.ICurseMarkItem,
 * supplying stage buffs and stage textures. Its tooltip looks up the local player's
 * EntityCurseMark and reads its synced mastery. It turns that value into a tier with
 * CurseMarkJutsu.getMasteryTier, then prints the tier name, progress toward the next threshold and
 * a stability warning. applyStage1Buffs picks Strength, Speed and Regeneration effects by the tier
 * it is given. applyStage2Buffs applies one fixed set with higher Strength and Regeneration. The
 * texture getters each return a new ResourceLocation under the dynamicdojutsu domain.
 */
package com.velralio.shinobiaddon.items.KGs;

import com.velralio.shinobiaddon.creativetab.ShinobiAddonTab;
import com.velralio.shinobiaddon.entity.cursemark.EntityCurseMark;
import com.velralio.shinobiaddon.jutsu.cursemark.CurseMarkJutsu;

import javax.annotation.Nullable;

import net.minecraft.entity.EntityLivingBase;
import net.minecraft.item.ItemStack;
import net.minecraft.util.text.TextFormatting;
import net.minecraft.world.World;
import net.minecraftforge.fml.relauncher.Side;
import net.minecraftforge.fml.relauncher.SideOnly;
import net.narutomod.item.ItemJutsu;

public class ItemCurseMarkSakon extends ItemJutsu.Base implements EntityCurseMark.ICurseMarkItem {
    /**
     * Only index 0 exists, so the constructor zeroes a single defaultCooldownMap slot.
     * CurseMarkJutsu receives this item's own class object.
     */
    public static final ItemJutsu.JutsuEnum CURSEMARK =
            new ItemJutsu.JutsuEnum(0, "curse_mark_jutsu", 'S', 10.0d,
                    new CurseMarkJutsu(ItemCurseMarkSakon.class));


    public ItemCurseMarkSakon() {
        super(ItemJutsu.JutsuEnum.Type.SENJUTSU, new ItemJutsu.JutsuEnum[] {
                CURSEMARK
        });
        this.func_77655_b("cursemark_sakon");
        this.setRegistryName("dynamicdojutsu", "cursemark_sakon");
        this.func_77637_a(ShinobiAddonTab.SHINOBI_ADDON_TAB);
        // The slot is addressed through CURSEMARK.index, so it follows any change to the
        // constant's index.
        this.defaultCooldownMap[CURSEMARK.index] = 0L;
    }

    @Override
    public float getPower(ItemStack stack, EntityLivingBase entity, int timeleft) {
        return super.getPower(stack, entity, timeleft);
    }
    @Override
    @SideOnly(Side.CLIENT)
    public void func_77624_a(ItemStack stack, @Nullable World worldIn,
                             java.util.List<String> tooltip,
                             net.minecraft.client.util.ITooltipFlag flagIn) {
        // The parent's lines come first, followed by the usage text, the chakra note and a blank
        // spacer line before the mastery block.
        super.func_77624_a(stack, worldIn, tooltip, flagIn);
        tooltip.add(TextFormatting.GRAY + "Right-click: Toggle transformation");
        tooltip.add(TextFormatting.DARK_GRAY + "Costs 40 chakra/sec when active");
        tooltip.add("");

        // Defaults to 0 when worldIn is null, when mc.field_71439_g is null, or when no
        // EntityCurseMark matches. The tooltip then shows the tier that getMasteryTier gives for
        // 0.
        int mastery = 0;
        if (worldIn != null) {
            net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.func_71410_x();
            if (mc.field_71439_g != null) {
                // Stops at the first EntityCurseMark whose getUserId equals func_145782_y of
                // mc.field_71439_g, so only one mark's mastery is ever read.
                for (net.minecraft.entity.Entity e : worldIn.field_72996_f) {
                    if (e instanceof EntityCurseMark) {
                        EntityCurseMark cm = (EntityCurseMark) e;
                        if (cm.getUserId() == mc.field_71439_g.func_145782_y()) {
                            mastery = cm.getSyncedMastery();
                            break;
                        }
                    }
                }
            }
        }

        int tier = com.velralio.shinobiaddon.jutsu.cursemark.CurseMarkJutsu.getMasteryTier(mastery);
        // Tier 0 measures progress against MASTERY_PARTIAL and any other tier against
        // MASTERY_MASTERED. The value is printed only below tier 2. For example, mastery 30 at
        // tier 1 shows Progress: 30/ followed by the MASTERY_MASTERED value.
        int next = tier == 0 ? CurseMarkJutsu.MASTERY_PARTIAL : CurseMarkJutsu.MASTERY_MASTERED;

        String tierColor;
        String tierName;
        switch (tier) {
            // case 0 and default give the same red Unstable, so any value outside 1 and 2 also
            // reads as Unstable.
            case 0: tierColor = net.minecraft.util.text.TextFormatting.RED.toString();    tierName = "Unstable"; break;
            case 1: tierColor = net.minecraft.util.text.TextFormatting.YELLOW.toString(); tierName = "Partial Control"; break;
            case 2: tierColor = net.minecraft.util.text.TextFormatting.GREEN.toString();  tierName = "Mastered"; break;
            default: tierColor = net.minecraft.util.text.TextFormatting.RED.toString();  tierName = "Unstable"; break;
        }

        tooltip.add(net.minecraft.util.text.TextFormatting.GRAY + "Mastery: " + tierColor + tierName);
        // Any tier below 2, negative values included, gets the progress line; 2 and above get the
        // full-mastery line instead.
        if (tier < 2) {
            tooltip.add(net.minecraft.util.text.TextFormatting.GRAY + "Progress: "
                    + net.minecraft.util.text.TextFormatting.YELLOW + mastery
                    + net.minecraft.util.text.TextFormatting.GRAY + "/" + next);
        } else {
            tooltip.add(net.minecraft.util.text.TextFormatting.GREEN + "Full mastery achieved.");
        }
        // Only tiers 0 and 1 add a warning, so a tier of 2 or more ends the tooltip at the mastery
        // lines.
        if (tier == 0) {
            tooltip.add(net.minecraft.util.text.TextFormatting.RED + "Unstable — will resist your control");
        } else if (tier == 1) {
            tooltip.add(net.minecraft.util.text.TextFormatting.YELLOW + "Partially stable — may shut off");
        }
    }
    @Override
    public void applyStage1Buffs(EntityLivingBase user, int tier) {
        // Amplifiers count from zero, and each effect lasts 25 ticks, about 1.25 seconds, with
        // ambient and particle display both off. A tier of 0 or below matches neither branch and
        // applies nothing.
        if (tier >= 2) {
            // Mastered: Strength I + Speed VI + Regeneration I
            user.func_70690_d(new net.minecraft.potion.PotionEffect(
                    net.minecraft.init.MobEffects.field_76420_g, 25, 0, false, false));
            // This speed amplifier of 5 equals the one in applyStage2Buffs, so moving from this
            // tier to stage 2 raises only Strength and Regeneration.
            user.func_70690_d(new net.minecraft.potion.PotionEffect(
                    net.minecraft.init.MobEffects.field_76424_c, 25, 5, false, false)); // Speed VI
            user.func_70690_d(new net.minecraft.potion.PotionEffect(
                    net.minecraft.init.MobEffects.field_76428_l, 25, 0, false, false)); // Regen I
        } else if (tier == 1) {
            // Partial: Speed V + Regeneration I
            user.func_70690_d(new net.minecraft.potion.PotionEffect(
                    net.minecraft.init.MobEffects.field_76424_c, 25, 4, false, false));
            // Tier 1 gets no Strength at all; Regeneration stays at amplifier 0, the same as tier
            // 2.
            user.func_70690_d(new net.minecraft.potion.PotionEffect(
                    net.minecraft.init.MobEffects.field_76428_l, 25, 0, false, false));
        }
    }

    @Override
    public void applyStage2Buffs(EntityLivingBase user) {
        // Full control: Strength II + Speed VI + Regeneration II
        user.func_70690_d(new net.minecraft.potion.PotionEffect(
                net.minecraft.init.MobEffects.field_76420_g, 25, 1, false, false)); // Strength II
        // Each call reapplies all three effects without checking any tier, at amplifiers 1, 5 and
        // 1.
        user.func_70690_d(new net.minecraft.potion.PotionEffect(
                net.minecraft.init.MobEffects.field_76424_c, 25, 5, false, false));  // Speed VI
        user.func_70690_d(new net.minecraft.potion.PotionEffect(
                net.minecraft.init.MobEffects.field_76428_l, 25, 1, false, false));  // Regen II
    }

    @Override
    public net.minecraft.util.ResourceLocation getStage0Texture() {
        // Each call builds a fresh ResourceLocation from the dynamicdojutsu domain and a sakon
        // path under textures/entity.
        return new net.minecraft.util.ResourceLocation(
                "dynamicdojutsu:textures/entity/sakon_stage_0.png");
    }

    @Override
    public net.minecraft.util.ResourceLocation getPartialTexture() {
        return new net.minecraft.util.ResourceLocation(
                "dynamicdojutsu:textures/entity/sakon_tier1.png");
    }

    @Override
    public net.minecraft.util.ResourceLocation getStage1Texture() {
        return new net.minecraft.util.ResourceLocation(
                "dynamicdojutsu:textures/entity/sakon_stage_1.png");
    }
}
