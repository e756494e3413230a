/*
 * Jutsu item holding two techniques, a curse-mark jutsu at index 0 and Onyx Chidori at index 1,
 * both with zero default cooldown. It also implements EntityCurseMark.ICurseMarkItem, so a
 * curse-mark entity can pull this item's stage buffs and textures. The tooltip finds the
 * EntityCurseMark tied to the entity in mc.field_71439_g, reads its synced mastery and maps it to
 * a tier through CurseMarkJutsu.getMasteryTier.
 */
package com.velralio.shinobiaddon.items.KGs;

import com.velralio.shinobiaddon.creativetab.ShinobiAddonTab;
import com.velralio.shinobiaddon.entity.cursemark.EntityCurseMark;
import com.velralio.shinobiaddon.jutsu.cursemark.CurseMarkJutsu;
import com.velralio.shinobiaddon.jutsu.cursemark.OnyxChidoriJutsu;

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

public class ItemCurseMarkSasuke extends ItemJutsu.Base implements EntityCurseMark.ICurseMarkItem {
    public static final ItemJutsu.JutsuEnum CURSEMARK = new ItemJutsu.JutsuEnum(
        0, "curse_mark_jutsu",
        'S', 10.0D, new CurseMarkJutsu(ItemCurseMarkSasuke.class));

    public static final ItemJutsu.JutsuEnum ONYX_CHIDORI = new ItemJutsu.JutsuEnum(
        1, "onyx_chidori",
        'S', 5000.0D, new OnyxChidoriJutsu());

    public ItemCurseMarkSasuke() {
        super(ItemJutsu.JutsuEnum.Type.SENJUTSU, new ItemJutsu.JutsuEnum[] { CURSEMARK, ONYX_CHIDORI });
        this.func_77655_b("cursemark_sasuke");
        this.setRegistryName("dynamicdojutsu", "cursemark_sasuke");
        this.func_77637_a(ShinobiAddonTab.SHINOBI_ADDON_TAB);
        // defaultCooldownMap is addressed by each JutsuEnum's index, so these writes come after
        // super() and zero the cooldown for both techniques.
        this.defaultCooldownMap[CURSEMARK.index]    = 0;
        this.defaultCooldownMap[ONYX_CHIDORI.index] = 0;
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
        // With a null world, no player or no matching entity, mastery stays 0, and the lines below
        // show whatever tier getMasteryTier(0) returns.
        if (worldIn != null) {
            net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.func_71410_x();
            if (mc.field_71439_g != null) {
                // Scans every loaded entity. The first EntityCurseMark whose getUserId() equals
                // func_145782_y() of that player supplies the mastery, and break stops at that
                // match.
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
        // The target is MASTERY_PARTIAL only at tier 0 and MASTERY_MASTERED otherwise. At tier 1
        // with mastery m the line reads "Progress: m/" followed by MASTERY_MASTERED, and at tier 2
        // the target is computed but never shown.
        int next     = (tier == 0) ? CurseMarkJutsu.MASTERY_PARTIAL : CurseMarkJutsu.MASTERY_MASTERED;
        // Any tier other than 1 or 2 falls through to red and "Unstable", the same as tier 0.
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
        // At tier 2 or above the amplifiers are 1, 5 and 1 (levels II, VI, II), at tier 1 they are
        // 0, 4 and 0, and at tier 0 or below nothing is applied. Each effect lasts 25 ticks, about
        // 1.25 seconds, with no ambient flag and no particles, so it lapses soon after calls stop.
        if (tier >= 2) {
            user.func_70690_d(new PotionEffect(MobEffects.field_76420_g, 25, 1, false, false));
            user.func_70690_d(new PotionEffect(MobEffects.field_76424_c, 25, 5, false, false));
            user.func_70690_d(new PotionEffect(MobEffects.field_76429_m, 25, 1, false, false));
        } else if (tier == 1) {
            user.func_70690_d(new PotionEffect(MobEffects.field_76420_g, 25, 0, false, false));
            user.func_70690_d(new PotionEffect(MobEffects.field_76424_c, 25, 4, false, false));
            user.func_70690_d(new PotionEffect(MobEffects.field_76429_m, 25, 0, false, false));
        }
    }

    @Override
    public void applyStage2Buffs(EntityLivingBase user) {
        // Uses the same three effects without a tier check, each one amplifier step above the
        // tier-2 stage 1 values (2, 6, 2).
        user.func_70690_d(new PotionEffect(MobEffects.field_76420_g, 25, 2, false, false));
        user.func_70690_d(new PotionEffect(MobEffects.field_76424_c, 25, 6, false, false));
        user.func_70690_d(new PotionEffect(MobEffects.field_76429_m, 25, 2, false, false));
    }

    @Override
    public ResourceLocation getStage0Texture() {
        // Each call builds a new ResourceLocation in the dynamicdojutsu domain. The three texture
        // getters differ only in path.
        return new ResourceLocation("dynamicdojutsu:textures/entity/sasuke_stage_0.png");
    }

    @Override
    public ResourceLocation getPartialTexture() {
        return new ResourceLocation("dynamicdojutsu:textures/entity/sasuke_tier1.png");
    }

    @Override
    public ResourceLocation getStage1Texture() {
        return new ResourceLocation("dynamicdojutsu:textures/entity/sasuke_stage_1.png");
    }
}
