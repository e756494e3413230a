/*
 * Defines the Sasuke curse-mark item, a SENJUTSU jutsu item with two entries: the per-item
 * CurseMarkJutsu and an OnyxChidoriJutsu. Its tooltip looks up mastery on a matching
 * EntityCurseMark in the client world, not on the stack, and shows the tier from
 * CurseMarkJutsu.getMasteryTier along with progress. Through EntityCurseMark.ICurseMarkItem it
 * supplies stage buffs that scale by tier, plus three textures.
 */
package com.velralio.shinobiaddon.items.KGs;

import com.velralio.shinobiaddon.creativetab.ShinobiAddonTab;
import com.velralio.shinobiaddon.entity.cursemark.EntityCurseMark;
import com.velralio.shinobiaddon.jutsu.cursemark.CurseMarkJutsu;
import com.velralio.shinobiaddon.jutsu.cursemark.OnyxChidoriJutsu;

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

public class ItemCurseMarkSasuke extends ItemJutsu.Base implements EntityCurseMark.ICurseMarkItem {
    /**
     * Passing ItemCurseMarkSasuke.class gives this item its own CurseMarkJutsu instance; indices 0
     * and 1 are the defaultCooldownMap slots zeroed in the constructor.
     */
    public static final ItemJutsu.JutsuEnum CURSEMARK = new ItemJutsu.JutsuEnum(0, "curse_mark_jutsu", 'S', 10D, new CurseMarkJutsu(ItemCurseMarkSasuke.class));
    /**
     * The second entry has index 1 and takes the value 5000D where the curse mark takes 10D.
     */
    public static final ItemJutsu.JutsuEnum ONYX_CHIDORI = new ItemJutsu.JutsuEnum(1, "onyx_chidori", 'S', 5000D, new OnyxChidoriJutsu());

    public ItemCurseMarkSasuke() {
        super(ItemJutsu.JutsuEnum.Type.SENJUTSU, new ItemJutsu.JutsuEnum[]{CURSEMARK, ONYX_CHIDORI});
        this.func_77655_b("cursemark_sasuke");
        this.setRegistryName("shinobiaddon", "cursemark_sasuke");
        this.func_77637_a(ShinobiAddonTab.SHINOBI_ADDON_TAB);
        this.defaultCooldownMap[CURSEMARK.index] = 0L;
        // Both entries start with a default cooldown of zero.
        this.defaultCooldownMap[ONYX_CHIDORI.index] = 0L;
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
        // Mastery remains 0 if the world is null, no client player is set, or no entity matches.
        int mastery = 0;
        if (world != null) {
            Minecraft mc = Minecraft.func_71410_x();
            if (mc.field_71439_g != null) {
                // Takes the first EntityCurseMark whose getUserId equals func_145782_y on
                // mc.field_71439_g, then breaks, so any later matches are ignored.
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
        // The target is 50 at tier 0 and 100 at tier 1; for example, mastery 70 at tier 1 prints
        // "70/100".
        int next = tier == 0 ? 50 : 100;
        String tierName, tierColor;
        // Any tier other than 2 or 1 falls to the red Unstable default.
        switch (tier) {
            case 2: tierName = "Mastered"; tierColor = TextFormatting.GREEN.toString(); break;
            case 1: tierName = "Partial Control"; tierColor = TextFormatting.YELLOW.toString(); break;
            default: tierName = "Unstable"; tierColor = TextFormatting.RED.toString(); break;
        }
        list.add(TextFormatting.GRAY + "Mastery: " + tierColor + tierName);
        // Tier 2 shows a completion line in place of progress.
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
        // Every effect lasts 25 ticks with the ambient and particle flags off, so the buffs fade
        // unless they are reapplied. At tier 2 the first and third effects are amplifier 1 and the
        // second is 5 (level VI). A tier below 1 applies nothing.
        if (masteryTier >= 2) {
            // Fully mastered: strength, speed, resistance
            user.func_70690_d(new PotionEffect(MobEffects.field_76420_g, 25, 1, false, false));
            user.func_70690_d(new PotionEffect(MobEffects.field_76424_c, 25, 5, false, false));
            user.func_70690_d(new PotionEffect(MobEffects.field_76429_m, 25, 1, false, false));
        } else if (masteryTier == 1) {
            // Partial: same effects at lower levels
            user.func_70690_d(new PotionEffect(MobEffects.field_76420_g, 25, 0, false, false));
            user.func_70690_d(new PotionEffect(MobEffects.field_76424_c, 25, 4, false, false));
            user.func_70690_d(new PotionEffect(MobEffects.field_76429_m, 25, 0, false, false));
        }
    }

    @Override
    public void applyStage2Buffs(EntityLivingBase user) {
        // Stage 2 ignores mastery and sets each effect one amplifier above the tier 2 stage 1
        // level: 2, 6 and 2.
        user.func_70690_d(new PotionEffect(MobEffects.field_76420_g, 25, 2, false, false));
        user.func_70690_d(new PotionEffect(MobEffects.field_76424_c, 25, 6, false, false));
        user.func_70690_d(new PotionEffect(MobEffects.field_76429_m, 25, 2, false, false));
    }

    @Override
    public ResourceLocation getStage0Texture() {
        // Each call builds a new ResourceLocation under the shinobiaddon textures/entity path.
        return new ResourceLocation("shinobiaddon:textures/entity/sasuke_stage_0.png");
    }

    @Override
    public ResourceLocation getPartialTexture() {
        return new ResourceLocation("shinobiaddon:textures/entity/sasuke_tier1.png");
    }

    @Override
    public ResourceLocation getStage1Texture() {
        return new ResourceLocation("shinobiaddon:textures/entity/sasuke_stage_1.png");
    }
}
