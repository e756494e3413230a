/*
 * Jutsu item with a single curse-mark technique at index 0 and no default cooldown. It implements
 * EntityCurseMark.ICurseMarkItem to supply its own stage buffs and textures. The tooltip reads the
 * synced mastery of the EntityCurseMark whose user id matches the entity in mc.field_71439_g, then
 * turns it into a tier name, a progress line and a warning through CurseMarkJutsu.getMasteryTier
 * and its two mastery thresholds.
 */
package com.velralio.shinobiaddon.items.KGs;

import com.velralio.shinobiaddon.creativetab.ShinobiAddonTab;
import com.velralio.shinobiaddon.entity.cursemark.EntityCurseMark;
import com.velralio.shinobiaddon.jutsu.cursemark.CurseMarkJutsu;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.client.util.ITooltipFlag;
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
     * CurseMarkJutsu is given this item's class literal. defaultCooldownMap is indexed by this
     * enum's index 0 in the constructor.
     */
    public static final ItemJutsu.JutsuEnum CURSEMARK = new ItemJutsu.JutsuEnum(
        0, "curse_mark_jutsu",
        'S', 10.0D, new CurseMarkJutsu(ItemCurseMarkTayuya.class));

    public ItemCurseMarkTayuya() {
        super(ItemJutsu.JutsuEnum.Type.SENJUTSU, new ItemJutsu.JutsuEnum[] { CURSEMARK });
        this.func_77655_b("cursemark_tayuya");
        this.setRegistryName("dynamicdojutsu", "cursemark_tayuya");
        this.func_77637_a(ShinobiAddonTab.SHINOBI_ADDON_TAB);
        this.defaultCooldownMap[CURSEMARK.index] = 0;
    }

    @Override
    public float getPower(ItemStack stack, EntityLivingBase entity, int timeleft) {
        // Delegates unchanged to ItemJutsu.Base.getPower.
        return super.getPower(stack, entity, timeleft);
    }
    
    @Override
    @SideOnly(Side.CLIENT)
    public void func_77624_a(ItemStack stack, @Nullable World worldIn, List<String> tooltip, ITooltipFlag flagIn) {
        super.func_77624_a(stack, worldIn, tooltip, flagIn);
        tooltip.add(TextFormatting.GRAY + "Right-click: Toggle transformation");
        tooltip.add(TextFormatting.DARK_GRAY + "Costs 40 chakra/sec when active");
        tooltip.add("");

        // Show mastery progress from the client player's active Curse Mark entity
        int mastery = 0;
        // If the world is null, the player is null or no EntityCurseMark matches, mastery stays 0
        // and the tier shown is whatever getMasteryTier(0) gives.
        if (worldIn != null) {
            net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.func_71410_x();
            if (mc.field_71439_g != null) {
                // The first EntityCurseMark in the loaded entity list whose getUserId() equals the
                // player's func_145782_y() wins, and the scan stops there.
                for (net.minecraft.entity.Entity e : worldIn.field_72996_f) {
                    if (e instanceof com.velralio.shinobiaddon.entity.cursemark.EntityCurseMark) {
                        com.velralio.shinobiaddon.entity.cursemark.EntityCurseMark cm =
                            (com.velralio.shinobiaddon.entity.cursemark.EntityCurseMark) e;
                        if (cm.getUserId() == mc.field_71439_g.func_145782_y()) {
                            mastery = cm.getSyncedMastery();
                            break;
                        }
                    }
                }
            }
        }

        int tier     = com.velralio.shinobiaddon.jutsu.cursemark.CurseMarkJutsu.getMasteryTier(mastery);
        // Tier 0 measures progress against MASTERY_PARTIAL and every other tier against
        // MASTERY_MASTERED. For tier 2 the progress line is replaced, so only tiers 0 and 1 ever
        // print this target.
        int next     = (tier == 0) ? CurseMarkJutsu.MASTERY_PARTIAL : CurseMarkJutsu.MASTERY_MASTERED;
        // Only 1 and 2 are matched explicitly, so any other value returned by getMasteryTier
        // renders red and "Unstable".
        String tierColor = (tier == 2) ? TextFormatting.GREEN.toString()
                         : (tier == 1) ? TextFormatting.YELLOW.toString()
                         : TextFormatting.RED.toString();
        String tierName  = (tier == 2) ? "Mastered"
                         : (tier == 1) ? "Partial Control"
                         : "Unstable";

        tooltip.add(TextFormatting.GRAY + "Mastery: " + tierColor + tierName);
        if (tier < 2) {
            tooltip.add(TextFormatting.GRAY + "Progress: " + TextFormatting.YELLOW + mastery + TextFormatting.GRAY + "/" + next);
        } else {
            tooltip.add(TextFormatting.GREEN + "Full mastery achieved.");
        }

        if (tier == 0) {
            tooltip.add(TextFormatting.RED + "Unstable — will resist your control");
        } else if (tier == 1) {
            tooltip.add(TextFormatting.YELLOW + "Partially stable — may shut off");
        }
    }

    // ── ICurseMarkItem buffs and textures ─────────────────────────────────────

    @Override
    public void applyStage1Buffs(EntityLivingBase user, int tier) {
        // At tier 2 or above the amplifiers are 5, 1 and 1, at tier 1 they are 4, 0 and 0, and
        // below tier 1 nothing is applied. Each effect runs 25 ticks with no ambient flag and no
        // particles, so it expires about 1.25 seconds after the last call.
        if (tier >= 2) {
            user.func_70690_d(new PotionEffect(MobEffects.field_76424_c, 25, 5, false, false));
            user.func_70690_d(new PotionEffect(MobEffects.field_76429_m,  25, 1, false, false));
            user.func_70690_d(new PotionEffect(MobEffects.field_76422_e, 25, 1, false, false));
        } else if (tier == 1) {
            user.func_70690_d(new PotionEffect(MobEffects.field_76424_c, 25, 4, false, false));
            user.func_70690_d(new PotionEffect(MobEffects.field_76429_m,  25, 0, false, false));
            user.func_70690_d(new PotionEffect(MobEffects.field_76422_e, 25, 0, false, false));
        }
    }

    @Override
    public void applyStage2Buffs(EntityLivingBase user) {
        // The first two effects keep the tier-2 stage 1 amplifiers (5 and 1). A fourth effect,
        // field_76428_l, is added at amplifier 0, and field_76422_e rises to amplifier 2.
        user.func_70690_d(new PotionEffect(MobEffects.field_76424_c, 25, 5, false, false));
        user.func_70690_d(new PotionEffect(MobEffects.field_76429_m,  25, 1, false, false));
        user.func_70690_d(new PotionEffect(MobEffects.field_76428_l, 25, 0, false, false));
        user.func_70690_d(new PotionEffect(MobEffects.field_76422_e, 25, 2, false, false));
    }

    @Override
    public ResourceLocation getStage0Texture() {
        // A fresh ResourceLocation is built on every call. All three getters point into the
        // dynamicdojutsu textures/entity folder.
        return new ResourceLocation("dynamicdojutsu:textures/entity/tayuya_stage_0.png");
    }

    @Override
    public ResourceLocation getPartialTexture() {
        return new ResourceLocation("dynamicdojutsu:textures/entity/tayuya_tier1.png");
    }

    @Override
    public ResourceLocation getStage1Texture() {
        return new ResourceLocation("dynamicdojutsu:textures/entity/tayuya_stage_1.png");
    }
}
