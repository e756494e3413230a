/*
 * Defines the Tayuya curse-mark item, a SENJUTSU jutsu item with a single CurseMarkJutsu entry
 * built for this class. The tooltip finds the matching EntityCurseMark in the client world, takes
 * its synced mastery, and prints the tier from CurseMarkJutsu.getMasteryTier and progress toward
 * the next tier. The EntityCurseMark.ICurseMarkItem methods supply tier-dependent stage 1 buffs, a
 * four-effect stage 2 set, and three textures.
 */
package com.velralio.shinobiaddon.items.KGs;

import com.velralio.shinobiaddon.creativetab.ShinobiAddonTab;
import com.velralio.shinobiaddon.entity.cursemark.EntityCurseMark;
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

public class ItemCurseMarkTayuya extends ItemJutsu.Base implements EntityCurseMark.ICurseMarkItem {
    /**
     * Passing ItemCurseMarkTayuya.class gives this item its own CurseMarkJutsu; index 0 is the
     * cooldown slot zeroed below.
     */
    public static final ItemJutsu.JutsuEnum CURSEMARK = new ItemJutsu.JutsuEnum(0, "curse_mark_jutsu", 'S', 10D, new CurseMarkJutsu(ItemCurseMarkTayuya.class));

    public ItemCurseMarkTayuya() {
        super(ItemJutsu.JutsuEnum.Type.SENJUTSU, new ItemJutsu.JutsuEnum[]{CURSEMARK});
        this.func_77655_b("cursemark_tayuya");
        this.setRegistryName("shinobiaddon", "cursemark_tayuya");
        this.func_77637_a(ShinobiAddonTab.SHINOBI_ADDON_TAB);
        // Sets the default cooldown of the single entry to zero.
        this.defaultCooldownMap[CURSEMARK.index] = 0L;
    }

    @Override
    public float getPower(ItemStack stack, EntityLivingBase entity, int timeleft) {
        // Passes the base power through unchanged.
        return super.getPower(stack, entity, timeleft);
    }

    @Override
    @SideOnly(Side.CLIENT)
    public void func_77624_a(ItemStack itemstack, @Nullable World world, List<String> list, ITooltipFlag flag) {
        super.func_77624_a(itemstack, world, list, flag);
        list.add(TextFormatting.GRAY + "Right-click: Toggle transformation");
        list.add(TextFormatting.DARK_GRAY + "Costs 40 chakra/sec when active");
        list.add("");
        // Mastery defaults to 0 when there is no world, no client player, or no matching entity.
        int mastery = 0;
        if (world != null) {
            Minecraft mc = Minecraft.func_71410_x();
            if (mc.field_71439_g != null) {
                // Stops at the first EntityCurseMark whose getUserId equals func_145782_y on
                // mc.field_71439_g and reads its synced mastery.
                for (Entity e : world.field_72996_f) {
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
        // The target is 50 at tier 0 and 100 at tier 1; for example, mastery 0 with no matching
        // entity prints "0/50".
        int next = tier == 0 ? 50 : 100;
        String tierName, tierColor;
        // Tiers other than 2 and 1 use the red Unstable default label.
        switch (tier) {
            case 2: tierName = "Mastered"; tierColor = TextFormatting.GREEN.toString(); break;
            case 1: tierName = "Partial Control"; tierColor = TextFormatting.YELLOW.toString(); break;
            default: tierName = "Unstable"; tierColor = TextFormatting.RED.toString(); break;
        }
        list.add(TextFormatting.GRAY + "Mastery: " + tierColor + tierName);
        // Only tiers below 2 show a numeric progress line.
        if (tier < 2) {
            list.add(TextFormatting.GRAY + "Progress: " + TextFormatting.YELLOW + mastery + TextFormatting.GRAY + "/" + next);
        } else {
            list.add(TextFormatting.GREEN + "Full mastery achieved.");
        }
        if (tier == 0)
            list.add(TextFormatting.RED + "Unstable — will resist your control");
        else if (tier == 1)
            list.add(TextFormatting.YELLOW + "Partially stable — may shut off");
    }

    @Override
    public void applyStage1Buffs(EntityLivingBase user, int masteryTier) {
        // Each effect is 25 ticks long with ambient and particles off, so it expires unless this
        // is called again. Tier 2 uses amplifiers 5, 1 and 1, and tier 1 uses 4, 0 and 0. Tiers
        // below 1 get no buffs.
        if (masteryTier >= 2) {
            // Fully mastered: speed, resistance, haste
            user.func_70690_d(new PotionEffect(MobEffects.field_76424_c, 25, 5, false, false));
            user.func_70690_d(new PotionEffect(MobEffects.field_76429_m, 25, 1, false, false));
            user.func_70690_d(new PotionEffect(MobEffects.field_76422_e, 25, 1, false, false));
        } else if (masteryTier == 1) {
            // Partial: same effects at lower levels
            user.func_70690_d(new PotionEffect(MobEffects.field_76424_c, 25, 4, false, false));
            user.func_70690_d(new PotionEffect(MobEffects.field_76429_m, 25, 0, false, false));
            user.func_70690_d(new PotionEffect(MobEffects.field_76422_e, 25, 0, false, false));
        }
    }

    @Override
    public void applyStage2Buffs(EntityLivingBase user) {
        // Stage 2 keeps the first two effects at their tier 2 stage 1 levels, raises the last to
        // amplifier 2, and adds MobEffects.field_76428_l at amplifier 0, which stage 1 never
        // applies here.
        user.func_70690_d(new PotionEffect(MobEffects.field_76424_c, 25, 5, false, false));
        user.func_70690_d(new PotionEffect(MobEffects.field_76429_m, 25, 1, false, false));
        user.func_70690_d(new PotionEffect(MobEffects.field_76428_l, 25, 0, false, false));
        user.func_70690_d(new PotionEffect(MobEffects.field_76422_e, 25, 2, false, false));
    }

    @Override
    public ResourceLocation getStage0Texture() {
        // Each getter returns a new ResourceLocation on every call.
        return new ResourceLocation("shinobiaddon:textures/entity/tayuya_stage_0.png");
    }

    @Override
    public ResourceLocation getPartialTexture() {
        return new ResourceLocation("shinobiaddon:textures/entity/tayuya_tier1.png");
    }

    @Override
    public ResourceLocation getStage1Texture() {
        return new ResourceLocation("shinobiaddon:textures/entity/tayuya_stage_1.png");
    }
}
