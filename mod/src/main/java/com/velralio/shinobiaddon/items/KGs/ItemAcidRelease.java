/*
 * Defines a jutsu item that holds three acid techniques, tied to JutsuEnum constants with indexes
 * 0, 1 and 2. The constructor gives each technique a default cooldown taken from
 * AcidReleaseConfig. On the server, right-click use is refused unless the player is the Six-Tails
 * jinchuriki; otherwise control passes to the ItemJutsu.Base behaviour. Power and tooltip come
 * from the base class unchanged.
 */
package com.velralio.shinobiaddon.items.KGs;

import com.velralio.shinobiaddon.config.AcidReleaseConfig;
import com.velralio.shinobiaddon.creativetab.ShinobiAddonTab;
import com.velralio.shinobiaddon.entity.acid.EntityAcidPlatform;
import com.velralio.shinobiaddon.jutsu.acid.AcidBallJutsu;
import com.velralio.shinobiaddon.jutsu.acid.AcidClonesJutsu;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.client.util.ITooltipFlag;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.ItemStack;
import net.minecraft.util.ActionResult;
import net.minecraft.util.EnumActionResult;
import net.minecraft.util.EnumHand;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.util.text.TextFormatting;
import net.minecraft.world.World;
import net.minecraftforge.fml.relauncher.Side;
import net.minecraftforge.fml.relauncher.SideOnly;
import net.narutomod.entity.EntityBijuManager;
import net.narutomod.entity.EntitySixTails;
import net.narutomod.item.ItemJutsu;

public class ItemAcidRelease extends ItemJutsu.Base {

    // ── Jutsu registry ───────────────────────────────────────────────────────────
    public static final ItemJutsu.JutsuEnum ACID_BALL = new ItemJutsu.JutsuEnum(
            0, "acid_ball", 'A', 1200.0, new AcidBallJutsu());

    public static final ItemJutsu.JutsuEnum ACID_CLONES = new ItemJutsu.JutsuEnum(
            1, "acid_clones", 'B', 1200.0, new AcidClonesJutsu());

    public static final ItemJutsu.JutsuEnum ACID_PLATFORM = new ItemJutsu.JutsuEnum(
            2, "acid_platform", 'C', 1200.0, new EntityAcidPlatform.Jutsu());

    // ── Constructor ──────────────────────────────────────────────────────────────
    public ItemAcidRelease() {
        // The three constants are handed over together; the cooldown writes below find their slots
        // by each constant's index field, so any added technique needs a new index and its own
        // cooldown line.
        super(ItemJutsu.JutsuEnum.Type.SUITON, new ItemJutsu.JutsuEnum[]{ACID_BALL, ACID_CLONES, ACID_PLATFORM});
        this.func_77655_b("acid_release");
        this.setRegistryName("dynamicdojutsu", "acid_release");
        this.func_77637_a(ShinobiAddonTab.SHINOBI_ADDON_TAB);

        // The config values are read once, when the item is constructed, so later changes to
        // AcidReleaseConfig fields do not reach an item that has already been built.
        this.defaultCooldownMap[ACID_BALL.index]     = AcidReleaseConfig.acidBall_cooldownTicks;
        this.defaultCooldownMap[ACID_CLONES.index]   = AcidReleaseConfig.acidClones_cooldownTicks;
        this.defaultCooldownMap[ACID_PLATFORM.index] = AcidReleaseConfig.acidPlatform_cooldownTicks;
    }
    /**
     * Only the server decides whether use is allowed, because the check is skipped when
     * world.field_72995_K is true and the call goes straight to super; a client alone can never
     * show the refusal.
     */
    @Override
    public ActionResult<ItemStack> func_77659_a(World world, EntityPlayer player, EnumHand hand) {
        // Server-side gate: only the Six-Tails jinchuriki may use this release
        if (!world.field_72995_K && !EntityBijuManager.isJinchurikiOf(player,
                EntitySixTails.EntityCustom.class)) {
            // The red warning goes to the player who failed the check, and the stack stays where
            // it was.
            player.func_146105_b(new TextComponentString(
                    TextFormatting.RED +
                            "Requires Six-Tails (Saiken) as your Tailed Beast"), true);
            // Returning FAIL with the held stack ends the call here, so the base right-click
            // handling never runs for a player who is not the jinchuriki.
            return new ActionResult<>(EnumActionResult.FAIL, player.func_184586_b(hand));
        }
        return super.func_77659_a(world, player, hand);
    }
    // ── getPower ─────────────────────────────────────────────────────────────────
    @Override
    public float getPower(ItemStack stack, EntityLivingBase entity, int timeLeft) {
        // The power value comes straight from the base calculation, with no acid-specific change.
        return super.getPower(stack, entity, timeLeft);
    }

    // ── Tooltip ──────────────────────────────────────────────────────────────────
    @SideOnly(Side.CLIENT)
    @Override
    public void func_77624_a(ItemStack itemstack, @Nullable World world,
                             List<String> list, ITooltipFlag flag) {
        // The base class builds the tooltip; nothing is added for this release.
        super.func_77624_a(itemstack, world, list, flag);
    }
}
