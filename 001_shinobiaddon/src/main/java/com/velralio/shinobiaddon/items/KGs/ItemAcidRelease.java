/*
 * Defines the Acid Release jutsu item. Three static JutsuEnum entries, each wrapping its own jutsu
 * object, go to the ItemJutsu.Base constructor under Type.SUITON. The constructor then copies
 * per-index default cooldowns from AcidReleaseConfig. func_77659_a refuses use where
 * world.field_72995_K is false unless EntityBijuManager.isJinchurikiOf reports the player as host
 * of EntitySixTails.EntityCustom; otherwise it passes to the inherited handling. getPower and the
 * tooltip method add nothing to the inherited behaviour.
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

    /**
     * Custom Jutsu entries for the Acid Release system.
     *
     * A - Acid Ball
     * B - Acid Clones
     * C - Acid Platform
     */
    public static final ItemJutsu.JutsuEnum ACID_BALL =
            new ItemJutsu.JutsuEnum(0, "acid_ball", 'A', 1200D,
                    new AcidBallJutsu());

    /**
     * Index 1 picks this entry's slot in defaultCooldownMap; the indexes 0, 1 and 2 follow the
     * order of the array given to super.
     */
    public static final ItemJutsu.JutsuEnum ACID_CLONES =
            new ItemJutsu.JutsuEnum(1, "acid_clones", 'B', 1200D,
                    new AcidClonesJutsu());

    public static final ItemJutsu.JutsuEnum ACID_PLATFORM =
            new ItemJutsu.JutsuEnum(2, "acid_platform", 'C', 1200D,
                    new EntityAcidPlatform.Jutsu());

    public ItemAcidRelease() {
        super(ItemJutsu.JutsuEnum.Type.SUITON, new ItemJutsu.JutsuEnum[]{ ACID_BALL, ACID_CLONES, ACID_PLATFORM });

        func_77655_b("acid_release");
        setRegistryName("shinobiaddon", "acid_release");
        func_77637_a(ShinobiAddonTab.SHINOBI_ADDON_TAB);

        // Cooldown defaults (ticks) taken from config
        this.defaultCooldownMap[ACID_BALL.index] = AcidReleaseConfig.acidBall_cooldownTicks;
        // Each slot is addressed by the entry's index field, so a new entry needs an unused index
        // and its own line here; the config fields are read when the constructor runs, so
        // AcidReleaseConfig must already hold its values by then.
        this.defaultCooldownMap[ACID_CLONES.index] = AcidReleaseConfig.acidClones_cooldownTicks;
        this.defaultCooldownMap[ACID_PLATFORM.index] = AcidReleaseConfig.acidPlatform_cooldownTicks;
    }


    /**
     * A refused call builds a red TextComponentString, passes it to func_146105_b, and returns
     * FAIL with the stack from that hand, so super never runs. When world.field_72995_K is true
     * the check is skipped and super alone decides.
     */
    @Override
    public ActionResult<ItemStack> func_77659_a(World world, EntityPlayer entity, EnumHand hand)
    {
        // Gate (server side): only usable with Six-Tails (Saiken) as the Tailed Beast
        if (!world.field_72995_K && !EntityBijuManager.isJinchurikiOf(entity, EntitySixTails.EntityCustom.class))
        {
            entity.func_146105_b(new TextComponentString(TextFormatting.RED + "Requires Six-Tails (Saiken) as your Tailed Beast"), true);
            return new ActionResult<ItemStack>(EnumActionResult.FAIL, entity.func_184586_b(hand));
        }

        return super.func_77659_a(world, entity, hand);
    }

    @Override
    public float getPower(ItemStack stack, EntityLivingBase entity, int timeLeft) {
        float basePower = super.getPower(stack, entity, timeLeft);

        return basePower;
    }

    @Override
    @SideOnly(Side.CLIENT)
    public void func_77624_a(ItemStack stack, @Nullable World worldIn, List<String> tooltip, ITooltipFlag flagIn) {
        super.func_77624_a(stack, worldIn, tooltip, flagIn);
    }
}
