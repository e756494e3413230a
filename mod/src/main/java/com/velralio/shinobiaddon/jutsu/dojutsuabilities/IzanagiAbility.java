package com.velralio.shinobiaddon.jutsu.dojutsuabilities;

import com.velralio.shinobiaddon.config.MSAbilityConfig;
import com.velralio.shinobiaddon.handler.dojutsuabilites.EyeStrainHandler;
import com.velralio.shinobiaddon.items.ShinobiAddonItems;
import com.velralio.shinobiaddon.items.dojutsu.ItemDynamicSharingan;
import com.velralio.shinobiaddon.util.DojutsuSlotHelper;

import java.util.Map;

import net.minecraft.entity.Entity;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.init.SoundEvents;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.util.EnumParticleTypes;
import net.minecraft.util.SoundCategory;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.util.text.TextFormatting;
import net.minecraft.world.WorldServer;
import net.narutomod.Chakra;

/**
 * Izanagi - Uchiha's reality-warping technique from Mangekyo Sharingan
 * Allows the user to rewrite reality and avoid death ONE TIME
 * If Izanagi saves the user from death, one eye is sacrificed permanently
 * (unless Rinne Tomoe shields it); if it expires unused, the eye is spared
 * Player chooses which eye to sacrifice (left or right)
 */
public class IzanagiAbility {

    // Active state data keys
    public static final String NBT_IZANAGI_ACTIVE = "izanagi_active";
    public static final String NBT_IZANAGI_START = "izanagi_start_time";
    public static final String NBT_IZANAGI_DURATION = "izanagi_duration";

    // Position/state snapshots (saved when Izanagi starts)
    public static final String NBT_SNAPSHOT_X = "izanagi_snapshot_x";
    public static final String NBT_SNAPSHOT_Y = "izanagi_snapshot_y";
    public static final String NBT_SNAPSHOT_Z = "izanagi_snapshot_z";
    public static final String NBT_SNAPSHOT_HEALTH = "izanagi_snapshot_health";
    public static final String NBT_SNAPSHOT_CHAKRA = "izanagi_snapshot_chakra";

    // Progression
    public static final String NBT_LEARNED_IZANAGI = "learned_izanagi";

    // Set to false on activation and to true when Izanagi fires; removed on deactivation.
    public static final String NBT_IZANAGI_TRIGGERED = "izanagi_was_triggered";

    // Eye blinding status stored on the helmet.
    private static final String NBT_LEFT_EYE_BLINDED = "left_eye_blinded";
    private static final String NBT_RIGHT_EYE_BLINDED = "right_eye_blinded";

    // Scroll choice: which eye the player wants to sacrifice (set by reading the Izanagi scroll).
    private static final String NBT_SCROLL_CHOSEN_EYE = "izanagi_scroll_chosen_eye";

    // Rinne Tomoe: eye-sacrifice protection cooldown.
    private static final String NBT_IZANAGI_RT_COOLDOWN = "izanagi_rt_cooldown";
    /**
     * At 20 ticks per second, 6000 ticks is 300 seconds.
     */
    private static final int RINNE_TOMOE_COOLDOWN_TICKS = 6000; // 5 minutes

    /**
     * Executes Izanagi activation
     */
    public static void executeIzanagi(EntityPlayer player) {
        if (player == null || player.field_70170_p == null) return;

        // Server-side only
        if (player.field_70170_p.field_72995_K) return;

        // Check prerequisites
        ItemStack helmet = DojutsuSlotHelper.getActiveDojutsuHelmet(player);
        if (!canUseIzanagi(player, helmet)) return;

        // Check chakra cost
        double chakraCost = getChakraCost(player);
        if (Chakra.pathway(player).getAmount() < chakraCost) {
            player.func_146105_b(
                    new TextComponentString(TextFormatting.RED + "Not enough chakra for Izanagi! Need " + (int) chakraCost),
                    true
            );
            // Returns before anything is consumed or stored.
            return;
        }

        // Check if Izanagi is already active
        if (isIzanagiActive(player)) {
            player.func_146105_b(
                    new TextComponentString(TextFormatting.YELLOW + "Izanagi is already active!"),
                    true
            );
            // The chakra check runs before this one, so a player with too little chakra sees the
            // chakra message even while Izanagi is active. Nothing has been consumed yet at this
            // point.
            return;
        }

        // Determine chosen eye.
        // 1) If the player read the Izanagi scroll, use their pre-chosen eye.
        // 2) Otherwise default to "right".
        String chosenEye = player.getEntityData().func_74764_b(NBT_SCROLL_CHOSEN_EYE)
                ? player.getEntityData().func_74779_i(NBT_SCROLL_CHOSEN_EYE)
                : "right";

        // Store chosen eye in helmet for the sacrifice if Izanagi triggers.
        NBTTagCompound helmNbt = helmet.func_77942_o() ? helmet.func_77978_p() : new NBTTagCompound();
        // A fresh tag is attached only when the helmet had none; afterwards helmNbt is the
        // helmet's own tag, so the write below lands on the stack.
        if (!helmet.func_77942_o()) helmet.func_77982_d(helmNbt);
        // sacrificeEye reads the choice from the helmet's tag, not from player data, so it must be
        // copied here before activation. The scroll choice in player data is left in place and
        // reused by later activations.
        helmNbt.func_74778_a("izanagi_chosen_eye", chosenEye);

        // Consume chakra
        Chakra.pathway(player).consume(chakraCost);

        // Activate Izanagi
        activateIzanagi(player, helmet);

        // Play effects
        playActivationEffects(player);

        // Form 5 is treated as Rinne Tomoe. The same test appears in canUseIzanagi and
        // deactivateIzanagi, and all three must agree.
        if (ItemDynamicSharingan.getEffectiveForm(helmet) == 5) {
            player.func_146105_b(
                    new TextComponentString(TextFormatting.GOLD + "Izanagi activated! Rinne Tomoe shields your eyes."),
                    true
            );
            player.func_145747_a(new TextComponentString(TextFormatting.YELLOW
                    + "Death will be undone — your eyes are safe, but a 5-minute cooldown follows."));
        } else {
            player.func_146105_b(
                    new TextComponentString(TextFormatting.GOLD + "Izanagi activated! Your " + chosenEye + " eye is at risk."),
                    true
            );
            player.func_145747_a(new TextComponentString(TextFormatting.YELLOW + "If you die, your death will be undone at the cost of your " + chosenEye + " eye."));
            player.func_145747_a(new TextComponentString(TextFormatting.GRAY + "If Izanagi expires without triggering, your eye will be spared."));
        }
    }

    /**
     * Procedure wrapper taking a dependency map with the "entity" key
     */
    public static void executeProcedure(Map<String, Object> dependencies) {
        // A missing or null entity is ignored, as is an entity that is not a player.
        if (dependencies.get("entity") == null) return;

        Entity entity = (Entity) dependencies.get("entity");
        if (!(entity instanceof EntityPlayer)) return;

        executeIzanagi((EntityPlayer) entity);
    }

    /**
     * Checks if player can use Izanagi.
     *
     * Requires NBT_LEARNED_IZANAGI and a chosen eye from the Izanagi scroll, unless the
     * Mangekyo type (or the helmet's ems_donor_pattern) is "baru".
     * Rinne Tomoe needs no chosen eye but is subject to its own cooldown.
     */
    private static boolean canUseIzanagi(EntityPlayer player, ItemStack helmet) {
        // Must have Dynamic Sharingan
        if (helmet.func_77973_b() != ShinobiAddonItems.DYNAMIC_SHARINGAN.helmet) {
            player.func_146105_b(
                    new TextComponentString(TextFormatting.RED + "You need a Mangekyo Sharingan to use Izanagi!"),
                    true
            );
            return false;
        }

        // A fully blinded helmet is refused before the form and level checks.
        if (EyeStrainHandler.isBlinded(helmet)) {
            player.func_146105_b(
                    new TextComponentString(TextFormatting.DARK_GRAY + "Your Sharingan has lost all its light..."),
                    true
            );
            return false;
        }

        // Must be at Mangekyo level or higher
        if (!ItemDynamicSharingan.isMangekyoLevel(helmet)) {
            player.func_146105_b(
                    new TextComponentString(TextFormatting.RED + "You must activate your Mangekyo Sharingan first!"),
                    true
            );
            return false;
        }

        // Rinne Tomoe: no chooser required — eye protection handled when Izanagi triggers.
        // Enforce 5-minute eye-safety cooldown so the ability cannot be spammed.
        boolean isRinneTomoe = ItemDynamicSharingan.getEffectiveForm(helmet) == 5;
        if (isRinneTomoe) {
            // A missing key reads as 0, so a player who has never triggered Rinne Tomoe Izanagi is
            // never on cooldown.
            long cooldownEnd = player.getEntityData().func_74763_f(NBT_IZANAGI_RT_COOLDOWN);
            if (player.field_70170_p.func_82737_E() < cooldownEnd) {
                // Integer division truncates toward zero. 6000 ticks left shows 300s, 39 ticks
                // shows 1s, and 19 ticks shows 0s while still blocking.
                int remaining = (int) ((cooldownEnd - player.field_70170_p.func_82737_E()) / 20);
                player.func_146105_b(new TextComponentString(
                        TextFormatting.YELLOW + "Izanagi on cooldown: " + remaining + "s remaining"), true);
                return false;
            }
        }

        // The Sharingan must be active.
        if (!ItemDynamicSharingan.isActive(helmet)) {
            player.func_146105_b(
                    new TextComponentString(TextFormatting.RED + "You must activate your Sharingan first!"),
                    true
            );
            return false;
        }

        // ── Gate: learned via scroll, or Baru pattern (own or EMS donor) ──
        String mangekyoType = ItemDynamicSharingan.getMangekyoType(helmet);
        boolean isBaru = "baru".equalsIgnoreCase(mangekyoType);
        // The donor pattern is consulted only when the helmet's own type is not Baru and the
        // helmet has a tag.
        if (!isBaru && helmet.func_77942_o()) {
            isBaru = "baru".equalsIgnoreCase(
                    helmet.func_77978_p().func_74779_i("ems_donor_pattern"));
        }

        // A missing learned flag reads as false. The Baru pattern bypasses it.
        if (!isBaru && !player.getEntityData().func_74767_n(NBT_LEARNED_IZANAGI)) {
            player.func_146105_b(
                    new TextComponentString(TextFormatting.GRAY + "You don't know this forbidden jutsu yet..."),
                    true
            );
            return false;
        }

        // ── Gate: eye choice must be set before any Izanagi activation ──
        // Baru and Rinne Tomoe are exempt.
        if (!isBaru && !isRinneTomoe
                && !player.getEntityData().func_74764_b(NBT_SCROLL_CHOSEN_EYE)) {
            player.func_146105_b(
                    new TextComponentString(TextFormatting.RED
                            + "You must read the Izanagi scroll first to choose which eye to sacrifice!"),
                    true
            );
            return false;
        }

        // ── Gate: can't sacrifice an eye that's already been taken ──
        // Rinne Tomoe is exempt — no eye is ever at risk for Rinne Tomoe Izanagi.
        if (!isRinneTomoe && helmet.func_77942_o()) {
            net.minecraft.nbt.NBTTagCompound nbt = helmet.func_77978_p();
            boolean leftBlind  = nbt.func_74767_n(NBT_LEFT_EYE_BLINDED);
            boolean rightBlind = nbt.func_74767_n(NBT_RIGHT_EYE_BLINDED);
            // Activation is blocked when both eyes are blind, or when the eye that would be
            // sacrificed is already blind.
            if (leftBlind && rightBlind) {
                player.func_146105_b(
                        new TextComponentString(TextFormatting.DARK_GRAY + "Both of your eyes have already been sacrificed..."),
                        true
                );
                return false;
            }
            String chosen = player.getEntityData().func_74764_b(NBT_SCROLL_CHOSEN_EYE)
                    ? player.getEntityData().func_74779_i(NBT_SCROLL_CHOSEN_EYE)
                    : "right";
            if (chosen.equals("right") ? rightBlind : (chosen.equals("left") && leftBlind)) {
                player.func_146105_b(
                        new TextComponentString(TextFormatting.DARK_GRAY + "Your " + chosen + " eye has already been sacrificed..."),
                        true
                );
                return false;
            }
        }

        return true;
    }

    /**
     * Activates Izanagi state
     */
    private static void activateIzanagi(EntityPlayer player, ItemStack helmet) {
        NBTTagCompound playerData = player.getEntityData();

        // Set active state
        playerData.func_74757_a(NBT_IZANAGI_ACTIVE, true);
        playerData.func_74772_a(NBT_IZANAGI_START, player.field_70170_p.func_82737_E());
        // The duration is copied at activation, so a config change does not alter an Izanagi that
        // is already running.
        playerData.func_74768_a(NBT_IZANAGI_DURATION, MSAbilityConfig.izanagi_duration);
        // This flag is set to true on trigger and then removed in deactivateIzanagi within the
        // same call.
        playerData.func_74757_a(NBT_IZANAGI_TRIGGERED, false);

        // Save current position/state for rewind
        playerData.func_74780_a(NBT_SNAPSHOT_X, player.field_70165_t);
        playerData.func_74780_a(NBT_SNAPSHOT_Y, player.field_70163_u);
        playerData.func_74780_a(NBT_SNAPSHOT_Z, player.field_70161_v);
        playerData.func_74776_a(NBT_SNAPSHOT_HEALTH, player.func_110143_aJ());
        // The snapshot is taken after the activation cost was consumed, so the rewind target for
        // chakra already excludes that cost.
        playerData.func_74780_a(NBT_SNAPSHOT_CHAKRA, Chakra.pathway(player).getAmount());
    }

    /**
     * Triggers Izanagi when player would die
     * Returns true if Izanagi was triggered
     */
    public static boolean triggerIzanagi(EntityPlayer player) {
        NBTTagCompound playerData = player.getEntityData();

        // When Izanagi is not active, this returns without changing anything.
        if (!playerData.func_74767_n(NBT_IZANAGI_ACTIVE)) return false;

        // Mark as triggered
        playerData.func_74757_a(NBT_IZANAGI_TRIGGERED, true);

        // Restore position and state
        double snapX = playerData.func_74769_h(NBT_SNAPSHOT_X);
        double snapY = playerData.func_74769_h(NBT_SNAPSHOT_Y);
        double snapZ = playerData.func_74769_h(NBT_SNAPSHOT_Z);
        float snapHealth = playerData.func_74760_g(NBT_SNAPSHOT_HEALTH);
        // The snapshot keys are written in the same call that sets the active flag and removed
        // together with it, so they are present whenever the check above passes.
        double snapChakra = playerData.func_74769_h(NBT_SNAPSHOT_CHAKRA);

        // Warp back to snapshot position
        player.func_70634_a(snapX, snapY, snapZ);

        // Restore health to snapshot value (but at least 10 HP so they're alive)
        player.func_70606_j(Math.max(snapHealth, 10.0f));

        // Restore half of lost chakra (but not more than they had)
        double currentChakra = Chakra.pathway(player).getAmount();
        // Half of the chakra lost since activation is given back, and only when it dropped. With a
        // snapshot of 200 and 80 now, 60 is restored and the player ends at 140. If current chakra
        // is at or above the snapshot, nothing changes.
        double chakraToRestore = (snapChakra - currentChakra) * 0.5;
        if (chakraToRestore > 0) {
            Chakra.pathway(player).consume(-chakraToRestore); // Negative consumption = gain
        }

        // Clear fire, potion effects and fall distance
        player.func_70066_B();
        player.func_70674_bp();
        // Fall distance is zeroed after the teleport so a fall built up before death is not
        // applied on the next landing.
        player.field_70143_R = 0;

        // Deactivate and mark as triggered (eye sacrifice happens)
        deactivateIzanagi(player, true);

        // Play dramatic effects
        player.func_145747_a(new TextComponentString(
            TextFormatting.GOLD + "" + net.minecraft.util.text.TextFormatting.BOLD + "=== IZANAGI: REALITY REWRITTEN ==="
        ));
        player.func_145747_a(new TextComponentString(TextFormatting.YELLOW + "Death itself has been undone..."));
        player.func_145747_a(new TextComponentString(TextFormatting.RED + "But the cost is one of your eyes."));

        // The effects play after the teleport, so they appear at the snapshot position.
        playTriggerEffects(player);

        return true;
    }

    /**
     * Shows countdown warnings and ends Izanagi once its duration has run out.
     */
    public static void tickIzanagi(EntityPlayer player) {
        if (!isIzanagiActive(player)) return;

        // Show warning messages at certain intervals
        int remaining = getRemainingDuration(player);
        // These warnings use exact equality, so each one fires only if this method runs on the
        // tick where remaining is exactly 60 or 20.
        if (remaining == 60) {  // 3 seconds left
            player.func_146105_b(
                    new TextComponentString(TextFormatting.GOLD + "Izanagi: 3 seconds remaining..."),
                    true
            );
        }
        if (remaining == 20) {  // 1 second left
            player.func_146105_b(
                    new TextComponentString(TextFormatting.RED + "Izanagi: 1 second remaining!"),
                    true
            );
        }
        // Expired without triggering: the eye is spared.
        if (remaining <= 0) {
            // Expiry passes false, so no eye is taken and no Rinne Tomoe cooldown is set.
            player.func_145747_a(new TextComponentString(TextFormatting.GRAY + "Izanagi has expired without being triggered."));
            player.func_145747_a(new TextComponentString(TextFormatting.GREEN + "Your eye has been spared."));
            deactivateIzanagi(player, false);
        }
    }

    /**
     * Deactivates Izanagi
     * @param wasTriggered True if Izanagi saved the player from death (causes sacrifice)
     */
    public static void deactivateIzanagi(EntityPlayer player, boolean wasTriggered) {
        NBTTagCompound playerData = player.getEntityData();

        // Clear active state
        playerData.func_74757_a(NBT_IZANAGI_ACTIVE, false);
        // After these removals, getRemainingDuration would compute from zeros, but tickIzanagi
        // returns early because the active flag is already false.
        playerData.func_82580_o(NBT_IZANAGI_START);
        playerData.func_82580_o(NBT_IZANAGI_DURATION);

        // Clear snapshots
        playerData.func_82580_o(NBT_SNAPSHOT_X);
        playerData.func_82580_o(NBT_SNAPSHOT_Y);
        playerData.func_82580_o(NBT_SNAPSHOT_Z);
        playerData.func_82580_o(NBT_SNAPSHOT_HEALTH);
        playerData.func_82580_o(NBT_SNAPSHOT_CHAKRA);

        // Reset triggered flag
        playerData.func_82580_o(NBT_IZANAGI_TRIGGERED);

        // The Rinne Tomoe test uses the helmet's form at this moment, not the form it had at
        // activation.
        if (wasTriggered) {
            // Rinne Tomoe shields all Izanagi's eyes from the penalty — no eye is ever blinded.
            // Instead, apply a restricted cooldown so the ability cannot be spammed.
            ItemStack helmet = DojutsuSlotHelper.getActiveDojutsuHelmet(player);
            if (ItemDynamicSharingan.getEffectiveForm(helmet) == 5) {
                // A cooldown is only set on this triggered Rinne Tomoe path. Expiry and
                // cancelIzanagi set none.
                player.getEntityData().func_74772_a(NBT_IZANAGI_RT_COOLDOWN,
                        player.field_70170_p.func_82737_E() + RINNE_TOMOE_COOLDOWN_TICKS);
                player.func_145747_a(new TextComponentString(
                        TextFormatting.GOLD + "Rinne Tomoe shielded your eyes from Izanagi's cost. Ability on cooldown for 5 minutes."));
                System.out.println("[Izanagi] " + player.func_70005_c_() + " - Eye protected by Rinne Tomoe (5m cooldown)");
            } else {
                sacrificeEye(player);
                System.out.println("[Izanagi] " + player.func_70005_c_() + " - Eye sacrificed");
            }
        } else {
            // Izanagi expired without saving you - your eyes are safe
            System.out.println("[Izanagi] " + player.func_70005_c_() + " - Eye spared (expired unused)");
        }
    }

    /**
     * Cancels active Izanagi without any eye sacrifice
     */
    public static void cancelIzanagi(EntityPlayer player, String reason) {
        // Returns early when nothing is active, so no countered message is shown. Unlike
        // deactivateIzanagi, this applies no sacrifice and no cooldown.
        if (!isIzanagiActive(player)) return;

        NBTTagCompound playerData = player.getEntityData();
        playerData.func_74757_a(NBT_IZANAGI_ACTIVE, false);
        playerData.func_82580_o(NBT_IZANAGI_START);
        playerData.func_82580_o(NBT_IZANAGI_DURATION);
        playerData.func_82580_o(NBT_SNAPSHOT_X);
        playerData.func_82580_o(NBT_SNAPSHOT_Y);
        playerData.func_82580_o(NBT_SNAPSHOT_Z);
        playerData.func_82580_o(NBT_SNAPSHOT_HEALTH);
        playerData.func_82580_o(NBT_SNAPSHOT_CHAKRA);
        playerData.func_82580_o(NBT_IZANAGI_TRIGGERED);

        player.func_145747_a(new TextComponentString(
            net.minecraft.util.text.TextFormatting.DARK_RED + "Your Izanagi has been countered! " + reason
        ));
    }

    /**
     * Sacrifices the player's eye
     */
    public static void sacrificeEye(EntityPlayer player) {
        ItemStack helmet = DojutsuSlotHelper.getActiveDojutsuHelmet(player);

        // An empty stack or a different item leaves everything unchanged.
        if (helmet.func_190926_b() || helmet.func_77973_b() != ShinobiAddonItems.DYNAMIC_SHARINGAN.helmet) return;

        // Ensure helmet has NBT
        if (!helmet.func_77942_o()) {
            helmet.func_77982_d(new NBTTagCompound());
        }

        NBTTagCompound nbt = helmet.func_77978_p();

        // Which eye did the player choose? Defaults to "right" if somehow missing.
        String chosenEye = nbt.func_74764_b("izanagi_chosen_eye")
                ? nbt.func_74779_i("izanagi_chosen_eye")
                : "right";
        // The choice is removed before any eye is checked, so it is gone even when no eye gets
        // taken. The next activation writes it again.
        nbt.func_82580_o("izanagi_chosen_eye"); // consume the choice — lasts one Izanagi activation only

        boolean leftBlind  = nbt.func_74767_n(NBT_LEFT_EYE_BLINDED);
        boolean rightBlind = nbt.func_74767_n(NBT_RIGHT_EYE_BLINDED);

        // Apply the chosen sacrifice
        if (chosenEye.equals("right") && !rightBlind) {
            nbt.func_74757_a(NBT_RIGHT_EYE_BLINDED, true);
            player.func_145747_a(new TextComponentString(TextFormatting.DARK_RED + "Your right eye has been sacrificed to Izanagi..."));
        } else if (chosenEye.equals("left") && !leftBlind) {
            nbt.func_74757_a(NBT_LEFT_EYE_BLINDED, true);
            player.func_145747_a(new TextComponentString(TextFormatting.DARK_RED + "Your left eye has been sacrificed to Izanagi..."));
        }
        // If the chosen eye is already blinded, no further eye is taken.

        // Re-evaluate overall blindness after the sacrifice
        boolean newLeft  = nbt.func_74767_n(NBT_LEFT_EYE_BLINDED);
        boolean newRight = nbt.func_74767_n(NBT_RIGHT_EYE_BLINDED);
        // This flag is only ever set here, never cleared.
        if (newLeft && newRight) {
            nbt.func_74757_a("dojutsu_blinded", true);
        }

        // 50% eye strain
        int maxStrain    = 600;
        // 600 / 2 = 300. Strain is raised to 300 only when it is lower, and the 0.5 percentage is
        // written only in that case, so a higher strain is left untouched.
        int strainTo50   = maxStrain / 2;
        if (nbt.func_74762_e("dojutsu_eye_strain") < strainTo50) {
            nbt.func_74768_a("dojutsu_eye_strain", strainTo50);
            nbt.func_74776_a("eye_strain_percentage", 0.5f);
        }

    }

    /**
     * Checks if Izanagi is currently active
     */
    public static boolean isIzanagiActive(EntityPlayer player) {
        // A missing key reads as false.
        return player.getEntityData().func_74767_n(NBT_IZANAGI_ACTIVE);
    }

    /**
     * Gets remaining duration in ticks
     */
    public static int getRemainingDuration(EntityPlayer player) {
        NBTTagCompound data = player.getEntityData();
        long startTime = data.func_74763_f(NBT_IZANAGI_START);
        int duration = data.func_74762_e(NBT_IZANAGI_DURATION);
        long elapsed = player.field_70170_p.func_82737_E() - startTime;
        // The result is clamped at 0, so callers never see a negative value. For example, a
        // duration of 200 that started at tick 1000 gives 50 at tick 1150 and 0 from tick 1200 on.
        return Math.max(0, duration - (int) elapsed);
    }

    private static double getChakraCost(EntityPlayer player) {
        // The cost is read from config and is the same for every player.
        return MSAbilityConfig.izanagi_chakraCost;
    }

    private static void playActivationEffects(EntityPlayer player) {
        // Client worlds are skipped, which also makes the cast below valid.
        if (!(player.field_70170_p instanceof WorldServer)) return;

        WorldServer world = (WorldServer) player.field_70170_p;

        // Swirling particles around the player
        for (int i = 0; i < 30; i++) {
            // The angle is uniform around the player. The radius from 1 to 1.5 forms a ring, and
            // the height ranges from 0 to 2 above the feet.
            double angle = Math.random() * Math.PI * 2;
            double radius = 1.0 + Math.random() * 0.5;
            double x = player.field_70165_t + Math.cos(angle) * radius;
            double z = player.field_70161_v + Math.sin(angle) * radius;
            double y = player.field_70163_u + Math.random() * 2.0;

            // One particle per point, with a spread of 0.1 on each axis and a speed of 0.02.
            world.func_175739_a(
                EnumParticleTypes.SPELL_INSTANT,
                x, y, z,
                1, 0.1, 0.1, 0.1, 0.02
            );
        }

        // Ominous sound
        world.func_184148_a(
            null,
            player.field_70165_t, player.field_70163_u, player.field_70161_v,
            SoundEvents.field_190021_aL,
            SoundCategory.PLAYERS,
            1.5F, 0.8F
        );
    }

    private static void playTriggerEffects(EntityPlayer player) {
        if (!(player.field_70170_p instanceof WorldServer)) return;

        WorldServer world = (WorldServer) player.field_70170_p;

        // Dramatic burst of particles
        for (int i = 0; i < 100; i++) {
            // Unlike the activation ring, the radius here starts at 0 and runs to 3, filling a
            // disc. The height runs from 0 to 3.
            double angle = Math.random() * Math.PI * 2;
            double radius = Math.random() * 3.0;
            double x = player.field_70165_t + Math.cos(angle) * radius;
            double z = player.field_70161_v + Math.sin(angle) * radius;
            double y = player.field_70163_u + Math.random() * 3.0;

            world.func_175739_a(
                EnumParticleTypes.SPELL_INSTANT,
                x, y, z,
                2, 0.2, 0.2, 0.2, 0.05
            );

            world.func_175739_a(
                EnumParticleTypes.END_ROD,
                x, y, z,
                1, 0.1, 0.1, 0.1, 0.02
            );
        }

        // Epic sound
        world.func_184148_a(
            null,
            player.field_70165_t, player.field_70163_u, player.field_70161_v,
            SoundEvents.field_187855_gD,
            SoundCategory.PLAYERS,
            0.8F, 1.5F
        );
    }

    // ===== GETTERS =====

    /**
     * Checks if exactly one eye has been sacrificed (blinded)
     * @param helmet The Mangekyo Sharingan helmet
     * @return true if exactly one eye is blinded
     */
    public static boolean hasOneEyeBlinded(ItemStack helmet) {
        // A stack without a tag counts as having no blinded eye.
        if (helmet.func_190926_b() || !helmet.func_77942_o()) {
            return false;
        }
        NBTTagCompound nbt = helmet.func_77978_p();
        boolean leftBlinded = nbt.func_74767_n(NBT_LEFT_EYE_BLINDED);
        boolean rightBlinded = nbt.func_74767_n(NBT_RIGHT_EYE_BLINDED);
        // Exactly one of the two flags is set. Both set or neither set returns false.
        return leftBlinded != rightBlinded; // XOR: exactly one is blinded
    }

    /**
     * Gets which eye has been sacrificed (if any)
     * @param helmet The Mangekyo Sharingan helmet
     * @return "left", "right", "both", or "none"
     */
    public static String getBlindedEye(ItemStack helmet) {
        if (helmet.func_190926_b() || !helmet.func_77942_o()) {
            return "none";
        }
        NBTTagCompound nbt = helmet.func_77978_p();
        boolean leftBlinded = nbt.func_74767_n(NBT_LEFT_EYE_BLINDED);
        boolean rightBlinded = nbt.func_74767_n(NBT_RIGHT_EYE_BLINDED);

        // "Both" is checked first, so "left" and "right" each mean only that eye is blind.
        if (leftBlinded && rightBlinded) {
            return "both";
        } else if (leftBlinded) {
            return "left";
        } else if (rightBlinded) {
            return "right";
        }
        return "none";
    }

    /**
     * Checks if the left eye is blinded
     */
    public static boolean isLeftEyeBlinded(ItemStack helmet) {
        if (helmet.func_190926_b() || !helmet.func_77942_o()) {
            return false;
        }
        return helmet.func_77978_p().func_74767_n(NBT_LEFT_EYE_BLINDED);
    }

    /**
     * Checks if the right eye is blinded
     */
    public static boolean isRightEyeBlinded(ItemStack helmet) {
        if (helmet.func_190926_b() || !helmet.func_77942_o()) {
            return false;
        }
        return helmet.func_77978_p().func_74767_n(NBT_RIGHT_EYE_BLINDED);
    }
}
