/*
 * Summons or dismisses the Outer Path creature, either Gedo Mazo or the Ten Tails. execute first
 * requires ninja level 90 and refuses when another player is the Ten Tails jinchuriki. It then
 * aims with a 5-block ray trace and dismisses an existing statue or Ten Tails if either is
 * present. A Ten Tails host with nothing out is refused. Otherwise summonEntity charges 2000
 * chakra, picks the creature, drops it onto solid ground at the target and refunds the chakra if
 * the spawn fails. Which creature exists is read through narutomod's world lookups and biju
 * manager; this class keeps no state.
 */
package com.velralio.shinobiaddon.jutsu.dojutsuabilities;

import com.velralio.shinobiaddon.items.dojutsu.ItemDynamicByakugan;
import com.velralio.shinobiaddon.items.dojutsu.ItemDynamicSharingan;

import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.item.ItemStack;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.EnumHand;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.SoundCategory;
import net.minecraft.util.SoundEvent;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.RayTraceResult;
import net.minecraft.util.math.Vec3d;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.util.text.TextFormatting;
import net.minecraft.util.text.translation.I18n;
import net.minecraft.world.World;
import net.minecraftforge.fml.common.FMLCommonHandler;
import net.narutomod.Chakra;
import net.narutomod.NarutomodModVariables;
import net.narutomod.PlayerTracker;
import net.narutomod.entity.EntityBijuManager;
import net.narutomod.entity.EntityGedoStatue;
import net.narutomod.entity.EntityTailedBeast;
import net.narutomod.entity.EntityTenTails;
import net.narutomod.procedure.ProcedureUtils;

public class TenseiganOuterPathAbility {

    /**
     * Charged before spawning and returned if the world rejects the entity; creative players are
     * neither charged nor refunded.
     */
    private static final double OUTER_PATH_CHAKRA = 2000;
    private static final double REQUIRED_NINJA_LEVEL = 90;

    public static void execute(EntityPlayerMP player) {
        if (player == null || player.field_70170_p == null) return;
        if (player.field_70170_p.field_72995_K) return; // server-side only

        World world = player.field_70170_p;

        // Ninja level check to determine if user has enough XP
        double ninjaLevel = PlayerTracker.getNinjaLevel(player);
        // Failing this stops before the arm swing, so a refused use shows only the chat message.
        if (ninjaLevel < REQUIRED_NINJA_LEVEL) {
            player.func_146105_b(new TextComponentString(
                    TextFormatting.RED + I18n.func_74838_a("chattext.outerpath.notenoughxp")), false);
            return;
        }
        // Too many jinchuriki check
        boolean isJinchuriki = EntityBijuManager.isJinchurikiOf(player, EntityTenTails.EntityCustom.class);
        // Blocks only when someone else holds the Ten Tails; the host passes here but is stopped
        // further down if nothing is out to dismiss.
        if (EntityTenTails.getBijuManager().hasJinchuriki() && !isJinchuriki) {
            player.func_146105_b(new TextComponentString(
                    TextFormatting.RED + I18n.func_74838_a("chattext.outerpath.hasjinchuriki")), false);
            return;
        }

        // Visual arm-swing
        player.func_184609_a(EnumHand.MAIN_HAND);

        // Ray trace for summon target
        Vec3d eyePos = player.func_174824_e(1.0F);
        // End point is eye position plus the look vector times 5; eyes at (0, 65.62, 0) looking
        // along +X give (5, 65.62, 0).
        Vec3d lookVec = eyePos.func_178787_e(player.func_70040_Z().func_186678_a(5.0));
        RayTraceResult rtr = world.func_147447_a(eyePos, lookVec, false, false, true);

        // Defaults to the block the player stands in; floor keeps negatives right, so x = -3.2
        // becomes -4.
        int targetX = (int) Math.floor(player.field_70165_t);
        int targetY = (int) Math.floor(player.field_70163_u);
        int targetZ = (int) Math.floor(player.field_70161_v);
        // A hit replaces only X and Z; Y stays the player's because summonEntity derives ground
        // height itself. A hit at block (14, 63, -4) with the player at y 64 gives target (14, 64,
        // -4).
        if (rtr != null && rtr.func_178782_a() != null) {
            targetX = rtr.func_178782_a().func_177958_n();
            targetZ = rtr.func_178782_a().func_177952_p();
        }

        // Dismiss main Outer Path
        // Check if Gedo Mazo or Ten Tails is summoned
        EntityLivingBase existingGedo = EntityGedoStatue.getThisEntity(world);
        // Dismissal is checked before summoning, so one press never does both.
        if (existingGedo != null) {
            handleExistingGedo(player, existingGedo);
            return;
        }

        // Check is Ten Tails is summoned
        EntityTailedBeast.Base entityInWorld = EntityTenTails.getBijuManager().getEntityInWorld(world);
        if (entityInWorld != null) {
            // The Ten Tails is removed with no owner check, unlike the statue.
            entityInWorld.field_70170_p.func_72900_e(entityInWorld);
            player.func_146105_b(new TextComponentString(
                    TextFormatting.GRAY + "Outer Path: Ten Tails dismissed"), true);
            return;
        }

        // Prevent if player is Ten Tails Jinchuriki and there isn't an existing summon
        if (isJinchuriki) {
            player.func_146105_b(new TextComponentString(
                    TextFormatting.YELLOW + "The Ten Tails resides within you..."), true);
            return;
        }

        // Summon Gedo Mazo or Ten Tails
        summonEntity(player, world, targetX, targetY, targetZ);
    }

    /** Dismiss an already-summoned Gedo Statue, unless it is seated and owned by someone else. */
    private static void handleExistingGedo(EntityPlayerMP player, EntityLivingBase existingGedo) {
        EntityGedoStatue.EntityCustom gedo = (EntityGedoStatue.EntityCustom) existingGedo;
        // Only a seated statue owned by another player is protected; a standing one, or the
        // caster's own, is removed.
        if (gedo.isSitting() && !player.func_110124_au().equals(gedo.getOwnerId())) {
            player.func_146105_b(new TextComponentString(
                    TextFormatting.RED + "Gedo Mazo already summoned by someone else."), false);
        } else {
            existingGedo.field_70170_p.func_72900_e(existingGedo);
            player.func_146105_b(new TextComponentString(
                    TextFormatting.GRAY + "Outer Path: Gedo Mazo dismissed"), true);
        }
    }

    /** Summon the appropriate entity (Ten Tails or Gedo Mazo). */
    private static void summonEntity(EntityPlayerMP player, World world, int x, int y, int z) {
        Chakra.Pathway cp = Chakra.pathway(player);

        if (!player.func_184812_l_()) {
            if (cp.getAmount() < OUTER_PATH_CHAKRA) { cp.warningDisplay(); return; }
            if (!cp.consume(OUTER_PATH_CHAKRA)) { cp.warningDisplay(); return; }
        }

        EntityLivingBase summoned;
        String summonName;

        // The Ten Tails needs all nine tailed beasts gathered and the manager to record it has
        // lived. Otherwise a sneaking creative player gets the full statue, and everyone else the
        // default one.
        if (EntityGedoStatue.gotAll9Bijus() && EntityTenTails.getBijuManager().getHasLived()) {
            summoned = new EntityTenTails.EntityCustom(player);
            summonName = "Ten Tails";
        } else if (player.func_70093_af() && player.func_184812_l_()) {
            summoned = new EntityGedoStatue.EntityCustom(player, true);
            summonName = "Gedo Mazo (Full)";
        } else {
            summoned = new EntityGedoStatue.EntityCustom(player);
            summonName = "Gedo Mazo";
        }

        // Head and body yaw copy the player's so the summon faces the caster's direction.
        summoned.field_70759_as = summoned.field_70761_aq = player.field_70177_z;
        // The spawn height comes from the top solid block of the target column, starting from the
        // player's own Y.
        int groundY = ProcedureUtils.getTopSolidBlockY(world, new BlockPos(x, y, z));
        summoned.func_70012_b(x, groundY, z, player.field_70177_z, 0.0F);

        if (world.func_72838_d(summoned)) {
            // Grant temporary invulnerability to summoner
            player.getEntityData().func_74780_a(NarutomodModVariables.InvulnerableTime, 100);

            // Summon sound
            SoundEvent sound = (SoundEvent) SoundEvent.field_187505_a.func_82594_a(new ResourceLocation("narutomod:kuchiyosenojutsu"));
            // A sound not found in the registry is skipped instead of played.
            if (sound != null) {
                // A null player means every nearby client hears it, the summoner included.
                world.func_184148_a(null, x, y, z, sound, SoundCategory.NEUTRAL, 2.0F, 0.9F);
            }

            MinecraftServer server = FMLCommonHandler.instance().getMinecraftServerInstance();
            // Broadcasts the summon server-wide using both entities' display names.
            if (server != null) {
                String message = player.func_145748_c_().func_150260_c() + " has summoned the " + summoned.func_145748_c_().func_150260_c();
                server.func_184103_al().func_148539_a(new TextComponentString(message));
            }

            player.func_146105_b(new TextComponentString(
                    TextFormatting.AQUA + "Outer Path: " + TextFormatting.WHITE + summonName + " summoned!"), true);
        } else {
            // Refund the chakra when the spawn fails
            if (!player.func_184812_l_()) cp.consume(-OUTER_PATH_CHAKRA);
            player.func_146105_b(new TextComponentString(
                    TextFormatting.RED + "Failed to summon " + summonName), true);
        }
    }

    public static boolean isGedoStatueActive(World world) {
        // Read-only checks over the same lookups execute uses to decide on dismissal.
        return EntityGedoStatue.getThisEntity(world) != null;
    }

    public static boolean isTenTailsActive(World world) {
        return EntityTenTails.getBijuManager().getEntityInWorld(world) != null;
    }

    private static boolean canUseOuterPath(EntityPlayer player, ItemStack helmet) {
        if (helmet.func_77973_b() == ItemDynamicByakugan.helmet) {
            // Same gating as the other path abilities: Byakugan form 2, active, stage 2 or more;
            // or an unlocked, active Sharingan in Rinnegan form.
            return ItemDynamicByakugan.getCurrentForm(helmet) == 2 && ItemDynamicByakugan.isActive(helmet) && ItemDynamicByakugan.getStage(helmet) >= 2;
        } else if (helmet.func_77973_b() == ItemDynamicSharingan.helmet) {
            return ItemDynamicSharingan.isRinneganUnlocked(helmet) && ItemDynamicSharingan.isInRinneganForm(helmet) && ItemDynamicSharingan.isActive(helmet);
        }
        return false;
    }
}
