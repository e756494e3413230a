/*
 * Defines a two-jutsu item, curse mark and spine sword, that also supplies the buffs and textures
 * EntityCurseMark asks for through ICurseMarkItem. The CurseMarkJutsu entry is handed this item's
 * class. Stage-one buffs scale with a tier passed in by the caller, while stage-two buffs are
 * fixed. On the client, the tooltip finds the EntityCurseMark whose getUserId() matches the local
 * player, reads its synced mastery, and maps it through CurseMarkJutsu.getMasteryTier to a tier
 * name, a progress line and a warning.
 */
package com.velralio.shinobiaddon.items.KGs;

import com.velralio.shinobiaddon.creativetab.ShinobiAddonTab;
import com.velralio.shinobiaddon.entity.cursemark.EntityCurseMark;
import com.velralio.shinobiaddon.jutsu.bone.SpineSwordJutsu;
import com.velralio.shinobiaddon.jutsu.cursemark.CurseMarkJutsu;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.util.ITooltipFlag;
import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.init.MobEffects;
import net.minecraft.item.ItemStack;
import net.minecraft.potion.PotionEffect;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.text.TextFormatting;
import net.minecraft.world.World;
import net.minecraftforge.fml.relauncher.Side;
import net.minecraftforge.fml.relauncher.SideOnly;
import net.narutomod.item.ItemJutsu;

/**
 * Curse Mark item with a mastery system.
 * The mastery tier determines the buffs of the transformation and is shown in the tooltip.
 */
public class ItemCurseMarkKimimaro extends ItemJutsu.Base implements EntityCurseMark.ICurseMarkItem {

    public static final ItemJutsu.JutsuEnum CURSEMARK = new ItemJutsu.JutsuEnum(0, "curse_mark_jutsu", 'S', 10D,
            new CurseMarkJutsu(ItemCurseMarkKimimaro.class));

    public static final ItemJutsu.JutsuEnum SPINE_SWORD =
            new ItemJutsu.JutsuEnum(1, "spine_sword_jutsu", 'C', 45D,
                    new SpineSwordJutsu());

    public ItemCurseMarkKimimaro() {
        super(ItemJutsu.JutsuEnum.Type.SENJUTSU, new ItemJutsu.JutsuEnum[] { CURSEMARK, SPINE_SWORD });
        func_77655_b("cursemark_kimimaro");
        setRegistryName("shinobiaddon", "cursemark_kimimaro");
        func_77637_a(ShinobiAddonTab.SHINOBI_ADDON_TAB);

        // Cooldown defaults (ticks)
        this.defaultCooldownMap[CURSEMARK.index] = 0L;
        // Both defaults are zero; each goes to the slot named by the entry's index, 0 and 1.
        this.defaultCooldownMap[SPINE_SWORD.index] = 0L;
    }

    // ── ICurseMarkItem ────────────────────────────────────────────────────────
    @Override
    public void applyStage1Buffs(EntityLivingBase user, int tier) {
        // Tiers of 2 or more get all three effects. Tier 1 drops the strength effect and lowers
        // resistance to amplifier 0. Any tier below 1 gets nothing. Each effect lasts 25 ticks,
        // about 1.25 seconds, with the ambient and particle flags off, so the buffs lapse unless
        // this is called again before then.
        if (tier >= 2) {
            user.func_70690_d(new PotionEffect(MobEffects.field_76420_g, 25, 0, false, false)); // Strength 1
            user.func_70690_d(new PotionEffect(MobEffects.field_76429_m, 25, 1, false, false)); // Resistance 2
            user.func_70690_d(new PotionEffect(MobEffects.field_76424_c, 25, 4, false, false)); // Speed 5
        } else if (tier == 1) {
            user.func_70690_d(new PotionEffect(MobEffects.field_76429_m, 25, 0, false, false)); // Resistance 1
            user.func_70690_d(new PotionEffect(MobEffects.field_76424_c, 25, 4, false, false)); // Speed 5
        }
    }

    @Override
    public void applyStage2Buffs(EntityLivingBase user) {
        // The tier is not consulted here; each effect sits one amplifier step above the stage-one
        // tier 2 set, again for 25 ticks.
        user.func_70690_d(new PotionEffect(MobEffects.field_76420_g, 25, 1, false, false)); // Strength 2
        user.func_70690_d(new PotionEffect(MobEffects.field_76429_m, 25, 2, false, false)); // Resistance 3
        user.func_70690_d(new PotionEffect(MobEffects.field_76424_c, 25, 5, false, false)); // Speed 6
    }

    @Override
    public ResourceLocation getStage0Texture() {
        // Each texture getter builds a new ResourceLocation in the shinobiaddon domain on every
        // call.
        return new ResourceLocation("shinobiaddon:textures/entity/kimi_stage_0.png");
    }

    @Override
    public ResourceLocation getPartialTexture() {
        return new ResourceLocation("shinobiaddon:textures/entity/kimi_tier1.png");
    }

    @Override
    public ResourceLocation getStage1Texture() {
        return new ResourceLocation("shinobiaddon:textures/entity/kimi_stage_1.png");
    }

    @Override
    public float getPower(ItemStack itemstack, EntityLivingBase entity, int timeleft) {
        return super.getPower(itemstack, entity, timeleft);
    }

    @SideOnly(Side.CLIENT)
    @Override
    public void func_77624_a(ItemStack stack, @Nullable World worldIn, List<String> tooltip, ITooltipFlag flagIn) {
        super.func_77624_a(stack, worldIn, tooltip, flagIn);
        tooltip.add(TextFormatting.GRAY + "Right-click: Toggle transformation");
        tooltip.add(TextFormatting.DARK_GRAY + "Costs 40 chakra/sec when active");
        tooltip.add("");

        // Mastery display — read from tracked entity's synced data
        int mastery = 0;
        // Mastery stays 0 when the world is null, when mc.field_71439_g is null, or when no
        // EntityCurseMark matches. The loop stops at the first entity whose getUserId() equals
        // mc.field_71439_g.func_145782_y().
        if (worldIn != null) {
            Minecraft mc = Minecraft.func_71410_x();
            if (mc.field_71439_g != null) {
                for (Entity e : worldIn.field_72996_f) {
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
        int tier = CurseMarkJutsu.getMasteryTier(mastery);
        // The progress denominator is 50 while the tier is 0 and 100 for any other tier. For
        // example, if getMasteryTier returns 1 for a mastery of 72, the progress line reads
        // 72/100.
        int next = tier == 0 ? 50 : 100;
        String tierColor;
        String tierName;
        // The default branch covers tier 0 and any value other than 1 or 2, so all of those show
        // as Unstable in red.
        switch (tier) {
            case 1: tierColor = TextFormatting.YELLOW.toString(); tierName = "Partial Control"; break;
            case 2: tierColor = TextFormatting.GREEN.toString();  tierName = "Mastered";        break;
            default: tierColor = TextFormatting.RED.toString();   tierName = "Unstable";        break;
        }
        tooltip.add(TextFormatting.GRAY + "Mastery: " + tierColor + tierName);
        if (tier < 2) {
            tooltip.add(TextFormatting.GRAY + "Progress: " + TextFormatting.YELLOW + mastery
                    + TextFormatting.GRAY + "/" + next);
        } else {
            tooltip.add(TextFormatting.GREEN + "Full mastery achieved.");
        }
        // Tiers 0 and 1 each get one warning line; higher tiers get none.
        if (tier == 0) {
            tooltip.add(TextFormatting.RED + "Unstable — will resist your control");
        } else if (tier == 1) {
            tooltip.add(TextFormatting.YELLOW + "Partially stable — may shut off");
        }
    }
}
