package com.velralio.shinobiaddon.handler;

import com.velralio.shinobiaddon.config.DojutsuSettingsConfig;
import com.velralio.shinobiaddon.handler.dojutsuabilites.EyeStrainHandler;
import com.velralio.shinobiaddon.items.dojutsu.ItemDynamicSharingan;
import com.velralio.shinobiaddon.util.DojutsuSlotHelper;

import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.init.MobEffects;
import net.minecraft.inventory.EntityEquipmentSlot;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.network.play.server.SPacketEntityEquipment;
import net.minecraft.potion.PotionEffect;
import net.minecraft.util.DamageSource;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.SoundCategory;
import net.minecraft.util.SoundEvent;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.util.text.TextFormatting;
import net.minecraft.world.World;
import net.minecraft.world.WorldServer;
import net.minecraftforge.event.entity.living.LivingEntityUseItemEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;
import net.narutomod.entity.EntityKageBunshin;
import net.narutomod.item.ItemRinnegan;
import net.narutomod.item.ItemWhiteZetsuFlesh;

/**
 * Applies effects when a player eats White Zetsu Flesh.
 *
 * Effects vary depending on the player's Sharingan state:
 *   • Active Mangekyo with effective form 2 or higher → eye strain healing,
 *     plus a low-chance roll for Rinnegan/Rinne-Tomoe in {@link #tryRinneganEvolution}
 *   • Otherwise → painful damage + nausea
 *
 * Uses LivingEntityUseItemEvent.Finish which fires after consumption completes.
 */
@Mod.EventBusSubscriber(modid = "dynamicdojutsu")
public class WhiteZetsuFleshHandler {

    /**
     * The item, helmet and clone checks all return silently, so nothing happens to anyone without
     * the dynamic Sharingan helmet in the active dojutsu slot. Only Sharingan wearers below the
     * Mangekyo threshold reach the damage branch.
     */
    @SubscribeEvent
    public static void onItemUseFinish(LivingEntityUseItemEvent.Finish event) {
        if (!(event.getEntityLiving() instanceof EntityPlayer)) return;
        EntityPlayer player = (EntityPlayer) event.getEntityLiving();
        World world = player.field_70170_p;
        if (world.field_72995_K) return;

        ItemStack usedItem = event.getItem();
        // The empty-stack check comes first so the item comparison never runs on an empty stack.
        if (usedItem.func_190926_b() || usedItem.func_77973_b() != ItemWhiteZetsuFlesh.block) return;

        // Only players wearing the Sharingan are affected
        ItemStack helmet = DojutsuSlotHelper.getActiveDojutsuHelmet(player);
        if (helmet.func_190926_b() || helmet.func_77973_b() != ItemDynamicSharingan.helmet) return;

        // Shadow clones are not affected
        if (EntityKageBunshin.isPlayerClone(player)) return;

        int effectiveForm = ItemDynamicSharingan.getEffectiveForm(helmet);
        boolean isActive = ItemDynamicSharingan.isActive(helmet);
        boolean hasMangekyo = ItemDynamicSharingan.hasMangekyoUnlocked(helmet);

        // All three conditions are required. An inactive Mangekyo, or a form below 2, falls into
        // the damage branch.
        if (hasMangekyo && isActive && effectiveForm >= ItemDynamicSharingan.FORM_MANGEKYO) {
            // ── Advanced Mangekyo — eye strain healing ──

            // Apply a strong healing effect regardless
            player.func_70690_d(new PotionEffect(MobEffects.field_76432_h, 10, 4, false, false));

            // Healing runs before the evolution roll, so strain is reduced even on the eat that
            // unlocks the Rinnegan.
            healEyeStrain(player, helmet);
            // Check for Rinnegan unlock (low chance, one-time)
            tryRinneganEvolution(player, helmet, world);
        } else {
            // ── Painful effects for everyone else ──
            // Random damage in [20, 240)
            float randomDamage = (float) (20.0 + Math.random() * 220.0);
            player.func_70097_a(DamageSource.field_76376_m, randomDamage);

            // Apply nausea for a dizzying experience
            player.func_70690_d(new PotionEffect(MobEffects.field_76431_k, 300, 1, false, false));

            player.func_146105_b(
                    new TextComponentString(TextFormatting.RED
                            + "The White Zetsu flesh ravages your body!"),
                    true);
        }
    }

    // ── Eye Strain Healing ───────────────────────────────────────────────────

    /**
     * Heals eye strain by a configured percentage of current strain
     * and updates the stored strain percentage. Blinded eyes are not healed.
     */
    private static void healEyeStrain(EntityPlayer player, ItemStack helmet) {
        // A helmet without a tag gets no healing and no message.
        if (!helmet.func_77942_o()) return;
        NBTTagCompound nbt = helmet.func_77978_p();

        // Blinded eyes cannot heal from Zetsu flesh
        if (nbt.func_74767_n("dojutsu_blinded")) {
            player.func_146105_b(
                    new TextComponentString(TextFormatting.DARK_GRAY
                            + "The Zetsu flesh soothes your body, but your blinded eyes are beyond repair..."),
                    true);
            return;
        }

        // Zero or negative strain only shows the nourish message and writes nothing back.
        int currentStrain = nbt.func_74762_e("dojutsu_eye_strain");
        if (currentStrain <= 0) {
            player.func_146105_b(
                    new TextComponentString(TextFormatting.GREEN
                            + "Hashirama's cells nourish your body."),
                    true);
            return;
        }

        // Heal by the configured percentage
        int healAmount = Math.max(1, (int) (currentStrain * DojutsuSettingsConfig.strainHealPercentage));
        // For example, strain 37 at a percentage of 0.25 heals 9 and leaves 28. Strain 2 at 0.25
        // gives (int) 0.5 = 0, which the max raises to 1, so every eat heals at least one point.
        // The clamp at 0 covers percentages above 1.
        int newStrain = Math.max(0, currentStrain - healAmount);
        nbt.func_74768_a("dojutsu_eye_strain", newStrain);

        // Max strain for percentage context (owner vs non-owner)
        boolean isOwner = EyeStrainHandler.checkOwnership(helmet, player);
        // Ownership only picks the denominator for the stored percentage. The strain value itself
        // is the same either way.
        int maxStrain = getMaxStrain(isOwner);

        // Update percentage sync value
        float newPercentage = maxStrain > 0 ? Math.min(1.0f, (float) newStrain / maxStrain) : 0.0f;
        // The percentage is capped at 1.0 and set to 0 when the max is 0, which avoids division by
        // zero. For example, 28 of 100 stores 0.28 and shows "28% remaining".
        nbt.func_74776_a("eye_strain_percentage", newPercentage);

        if (newStrain <= 0) {
            player.func_146105_b(
                    new TextComponentString(TextFormatting.GREEN
                            + "Hashirama's cells have completely healed your eye strain!"),
                    true);
        } else {
            player.func_146105_b(
                    new TextComponentString(TextFormatting.DARK_GREEN
                            + "Hashirama's cells soothe your eyes... ("
                            + TextFormatting.GREEN + "-" + healAmount + " strain"
                            + TextFormatting.DARK_GREEN + ", " + String.format("%.0f%%", newPercentage * 100f) + " remaining)"),
                    true);
        }
    }

    // ── Rinnegan Evolution ───────────────────────────────────────────────────

    /**
     * Attempts to awaken the Rinnegan when a player with an Eternal Mangekyo
     * eats White Zetsu Flesh.
     *
     * <p>Requirements:</p>
     * <ul>
     *   <li>Server-side, not already Rinnegan/Rinne-Tomoe</li>
     *   <li>Must not already own the Rinnegan item</li>
     *   <li>Advancement {@code narutomod:eternalmangekyoachieved} must be earned</li>
     *   <li>Advancement {@code narutomod:rinneganawakened} must not be earned yet</li>
     * </ul>
     *
     * <p>On success, calls {@link ItemDynamicSharingan#unlockRinnegan(ItemStack, boolean)},
     * syncs the helmet, grants the Rinnegan rewards, and fires the
     * {@code narutomod:rinneganawakened} advancement.</p>
     */
    private static void tryRinneganEvolution(EntityPlayer player, ItemStack helmet, World world) {
        // The advancement and packet calls below need the server player type. Any other player
        // returns with no roll.
        if (!(player instanceof EntityPlayerMP)) return;
        EntityPlayerMP mp = (EntityPlayerMP) player;

        // Must have an Eternal Mangekyo
        if (!ItemDynamicSharingan.hasEternalMangekyo(helmet)) return;

        // Already a Rinnegan wielder — nothing to do
        if (ItemDynamicSharingan.isRinneganUnlocked(helmet)) return;

        // Does not already own the Rinnegan item in inventory
        if (player.field_71071_by.func_70431_c(new ItemStack(ItemRinnegan.helmet, 1))) return;

        // Gate behind the Eternal Mangekyo advancement
        if (!(world instanceof WorldServer)) return;
        // If the Eternal Mangekyo advancement is not registered, the evolution can never happen.
        Advancement emsAdv = ((WorldServer) world)
                .func_191952_z().func_192778_a(
                        new ResourceLocation("narutomod:eternalmangekyoachieved"));
        if (emsAdv == null) return;
        if (!mp.func_192039_O().func_192747_a(emsAdv).func_192105_a()) return;

        // Already have Rinnegan advancement
        Advancement rinnAdv = ((WorldServer) world)
                .func_191952_z().func_192778_a(
                        new ResourceLocation("narutomod:rinneganawakened"));
        // A missing Rinnegan advancement does not block evolution. It only skips the grant further
        // down.
        if (rinnAdv != null && mp.func_192039_O().func_192747_a(rinnAdv).func_192105_a()) return;

        // Low chance roll
        if (Math.random() >= DojutsuSettingsConfig.rinneganChance) return;

        // Determine form: Rinne-Tomoe or Rinnegan
        boolean showRinneTomoe = ItemDynamicSharingan.isRinneTomoe(helmet);

        // The chance roll has already passed here. If unlockRinnegan reports failure, no sync,
        // reward or message follows.
        if (ItemDynamicSharingan.unlockRinnegan(helmet, showRinneTomoe)) {
            // Force-save and sync the updated helmet to the player
            mp.field_71071_by.func_70296_d();
            mp.field_71135_a.func_147359_a(new SPacketEntityEquipment(
                    mp.func_145782_y(), EntityEquipmentSlot.HEAD, helmet));

            // Rewards are granted after the changed helmet has been sent to the client.
            ItemDynamicSharingan.grantRinneganRewards(mp, showRinneTomoe);

            // Fire the narutomod:rinneganawakened advancement
            if (rinnAdv != null) {
                // Progress is read again after the rewards, and criteria are granted only if the
                // advancement is still incomplete.
                AdvancementProgress progress = mp.func_192039_O().func_192747_a(rinnAdv);
                if (!progress.func_192105_a()) {
                    // Every remaining criterion is granted so the advancement completes whatever
                    // criteria it defines.
                    for (String criterion : progress.func_192107_d()) {
                        mp.func_192039_O().func_192750_a(rinnAdv, criterion);
                    }
                }
            }

            // Visual and audio celebration
            world.func_184148_a(null, player.field_70165_t, player.field_70163_u, player.field_70161_v,
                    SoundEvent.field_187505_a.func_82594_a(new ResourceLocation("ui.toast.challenge_complete")),
                    SoundCategory.NEUTRAL, 1.0f, 1.0f);

            // The same flag passed to unlockRinnegan picks the displayed name, so the message
            // matches the unlocked form.
            String formName = showRinneTomoe ? "Rinne-Tomoe" : "Rinnegan";
            // The empty lines frame the banner in chat.
            player.func_145747_a(new TextComponentString(""));
            player.func_145747_a(new TextComponentString(
                    TextFormatting.LIGHT_PURPLE + "" + TextFormatting.BOLD + "==================================="));
            player.func_145747_a(new TextComponentString(
                    TextFormatting.LIGHT_PURPLE + "" + TextFormatting.BOLD + "     " + formName.toUpperCase() + " AWAKENED!"));
            player.func_145747_a(new TextComponentString(
                    TextFormatting.LIGHT_PURPLE + "" + TextFormatting.BOLD + "==================================="));
            player.func_145747_a(new TextComponentString(""));
            player.func_145747_a(new TextComponentString(
                    TextFormatting.GRAY + "The White Zetsu's Hashirama cells have merged with your chakra..."));
            player.func_145747_a(new TextComponentString(
                    TextFormatting.GOLD + "Your Eternal Mangekyo has evolved to the " + formName + "!"));
            player.func_145747_a(new TextComponentString(""));
        }
    }

    // ── Utilities ────────────────────────────────────────────────────────────

    /** Returns the max eye strain for the given ownership context. */
    private static int getMaxStrain(boolean isOwner) {
        return isOwner
                ? DojutsuSettingsConfig.sharinganOwnerMaxStrain
                : DojutsuSettingsConfig.sharinganNonOwnerMaxStrain;
    }
}
