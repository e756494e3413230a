/*
 * Runs a timed crow-and-blindness ability for a player and keeps its state in the player's
 * persistent entity data. executeMirageCrow or executeProcedure checks the helmet state, cooldown
 * and chakra. On success it spends chakra, applies eye strain, stamps the cooldown, and then
 * spawns circling crows while blinding the caster. The entity data holds an active flag, an
 * absolute end tick, the spawned crow entity ids and the last-use tick. updateMirageCrow must be
 * called repeatedly to notice expiry; endMirageCrow or forceCancel clears the flag and removes
 * blindness and crows.
 */
package com.velralio.shinobiaddon.jutsu.dojutsuabilities;

import com.velralio.shinobiaddon.config.MSAbilityConfig;
import com.velralio.shinobiaddon.entity.dojutsu.EntityMirageCrow;
import com.velralio.shinobiaddon.handler.dojutsuabilites.EyeStrainHandler;
import com.velralio.shinobiaddon.items.dojutsu.ItemDynamicSharingan;
import com.velralio.shinobiaddon.sound.ShinobiAddonSounds;
import com.velralio.shinobiaddon.util.DojutsuSlotHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.entity.Entity;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.init.MobEffects;
import net.minecraft.init.SoundEvents;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.potion.PotionEffect;
import net.minecraft.util.EnumParticleTypes;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.SoundCategory;
import net.minecraft.util.SoundEvent;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.util.text.TextFormatting;
import net.minecraft.world.World;
import net.minecraft.world.WorldServer;
import net.narutomod.Chakra;
import net.narutomod.entity.EntityCrow;

/**
 * Holds only static members and no instance state; all per-player state lives in the player's
 * entity data under the keys below.
 */
public class MirageCrowAbility {
    /**
     * This key stores the world tick of the last successful cast, not a remaining time; the
     * cooldown length is applied when it is checked.
     */
    private static final String NBT_MIRAGE_CROW_COOLDOWN = "mirage_crow_cooldown";
    private static final String NBT_MIRAGE_CROW_ACTIVE = "mirage_crow_active";
    private static final String NBT_MIRAGE_CROW_END_TIME = "mirage_crow_end_time";
    /**
     * Holds an int array of the entity ids spawned by the latest cast, which is later used to find
     * and remove those crows.
     */
    private static final String NBT_MIRAGE_CROW_IDS = "mirage_crow_ids";


    /**
     * Wraps the player and its world into the map form that executeProcedure expects; a null
     * player or a null world does nothing.
     */
    public static void executeMirageCrow(EntityPlayer player) {
        if (player == null || player.field_70170_p == null) return;

        Map<String, Object> dependencies = new HashMap<>();
        dependencies.put("entity", player);
        dependencies.put("world", player.field_70170_p);

        executeProcedure(dependencies);
    }

    /**
         * Main execution procedure
         */
        public static void executeProcedure(Map<String, Object> dependencies) {
            // Missing map entries end the call silently, with no message to the player.
            if (dependencies.get("entity") == null) return;
            if (dependencies.get("world") == null) return;

            // The "entity" entry must be an EntityPlayer and "world" must be a World, otherwise
            // these casts throw ClassCastException.
            EntityPlayer player = (EntityPlayer) dependencies.get("entity");
            World world = (World) dependencies.get("world");

            // Server-side only
            if (world.field_72995_K) return;

            // Get sharingan helmet
            ItemStack helmet = DojutsuSlotHelper.getActiveDojutsuHelmet(player);

            // Check if player can use Mirage Crow
            if (!canUseMirageCrow(player, helmet)) {
                return;
            }

            // Check for Eternal Mangekyo
            boolean isEMS = ItemDynamicSharingan.hasEternalMangekyo(helmet);

            // The helmet's EMS state picks which configured cooldown applies, so the same last-use
            // tick can be on cooldown for one tier and off it for the other.
            if (isOnCooldown(player, isEMS)) {
                int remaining = getRemainingCooldown(player, isEMS);
                // Integer division truncates, so 450 remaining ticks display as 22s and anything
                // under 20 ticks displays as 0s.
                int seconds = remaining / 20;
                player.func_146105_b(new TextComponentString(TextFormatting.YELLOW + "Mirage Crow on cooldown: " + seconds + "s remaining"), true);
                return;
            }


            // Check chakra cost
            double chakraCost = isEMS ? MSAbilityConfig.mirageCrow_emsChakraCost : MSAbilityConfig.mirageCrow_chakraCost;
            // The chakra check comes after the cooldown check, and resources are spent in this
            // order: chakra, eye strain, cooldown stamp, spawn. Nothing after this point can
            // reject the cast, so none of it is refunded.
            if (Chakra.pathway(player).getAmount() < chakraCost) {
                player.func_146105_b(new TextComponentString(TextFormatting.RED + "Not enough chakra! Need: " + (int) chakraCost), true);
                return;
            }

            // Consume chakra
            Chakra.pathway(player).consume(chakraCost);

            // Apply eye strain
            EyeStrainHandler.applyStrain(player, helmet, MSAbilityConfig.mirageCrow_eyeStrain, "Mirage Crow");

            // Set cooldown
            setCooldown(player);

            // Activate Mirage Crow
            int duration = isEMS ? MSAbilityConfig.mirageCrow_emsDuration : MSAbilityConfig.mirageCrow_duration;
            // Both duration (in ticks) and crow count switch together on the EMS tier.
            int crowCount = isEMS ? MSAbilityConfig.mirageCrow_emsCrowCount : MSAbilityConfig.mirageCrow_crowCount;

            // Spawning runs before the effects and the chat message, so the crows already exist
            // when the sounds play.
            activateMirageCrow(player, world, duration, crowCount, isEMS);

            // Play effects
            playActivationEffects(player, isEMS);

            // Messages
            if (isEMS) {
                player.func_146105_b(new TextComponentString(TextFormatting.LIGHT_PURPLE + "Demonic Illusion: Eternal Mirage Crow!"), false);
            } else {
                player.func_146105_b(new TextComponentString(TextFormatting.DARK_PURPLE + "Demonic Illusion: Mirage Crow!"), false);
            }
        }

        /**
         * Check if player can use Mirage Crow
         */
        private static boolean canUseMirageCrow(EntityPlayer player, ItemStack helmet) {
            // Must have sharingan helmet to use
            if (helmet.func_77973_b() != ItemDynamicSharingan.helmet) {
                // Checks run in a fixed order, and only the first failing one sends its action-bar
                // message: item type, blinded, Mangekyo level, active, then already running.
                player.func_146105_b(new TextComponentString(TextFormatting.RED + "You need Mangekyo Sharingan to use Mirage Crow!"), true);
                return false;
            }

            // Cannot use if blinded
            if (EyeStrainHandler.isBlinded(helmet)) {
                player.func_146105_b(new TextComponentString(TextFormatting.DARK_GRAY + "Your blinded Sharingan cannot cast genjutsu..."), true);
                return false;
            }

            // Must be in Mangekyo or EMS
            if (!ItemDynamicSharingan.isMangekyoLevel(helmet)) {
                player.func_146105_b(new TextComponentString(TextFormatting.RED + "You must activate your Mangekyo Sharingan first!"), true);
                return false;
            }


            // Must be active
            if (!ItemDynamicSharingan.isActive(helmet)) {
                player.func_146105_b(new TextComponentString(TextFormatting.RED + "You must activate your Sharingan first!"), true);
                return false;
            }

            // Already active
            if (isMirageCrowActive(player)) {
                // This check blocks a second cast that would overwrite the stored crow id list
                // while the earlier crows are still tracked.
                player.func_146105_b(new TextComponentString(TextFormatting.YELLOW + "Mirage Crow is already active!"), true);
                return false;
            }

            return true;
        }

        /**
         * Activate Mirage Crow - spawn crows and apply blindness
         */
        private static void activateMirageCrow(EntityPlayer player, World world, int duration, int crowCount, boolean isEMS) {
            // Writes go to the player's entity data compound, which is shared with every other
            // method here through the string keys above.
            NBTTagCompound playerData = player.getEntityData();

            // Set active state
            playerData.func_74757_a(NBT_MIRAGE_CROW_ACTIVE, true);
            // The end is stored as an absolute total-world-time tick; for example, cast at tick
            // 1000 with a duration of 200 gives 1200.
            playerData.func_74772_a(NBT_MIRAGE_CROW_END_TIME, world.func_82737_E() + duration);

            // Apply blindness to player without particles
            player.func_70690_d(new PotionEffect(MobEffects.field_76441_p, duration + 10, 0, false, false));

            // Spawn crows around player
            List<Integer> crowIds = new ArrayList<>();

            // A crowCount of zero or less spawns nothing and stores an empty id array, but the
            // blindness and active state still apply.
            for (int i = 0; i < crowCount; i++) {
                // Create mirage crow using custom entity
                EntityMirageCrow.EntityCustom crow = new EntityMirageCrow.EntityCustom(world);

                // Random spawn position around player
                double angle = Math.random() * Math.PI * 2;
                // The radius falls in [1.5, 4) blocks and the angle is uniform around the full
                // circle. The same angle and radius are then passed to setCircleProperties, so
                // each crow starts orbiting from where it spawned.
                double radius = 1.5 + Math.random() * 2.5; // 1.5 to 4 blocks from player

                double x = player.field_70165_t + Math.cos(angle) * radius;
                // The height is 1 to 3 blocks above the player's feet, while the circle centre
                // passed below sits at a fixed 1 block above them.
                double y = player.field_70163_u + 1.0 + Math.random() * 2.0; // 1-3 blocks above player
                double z = player.field_70161_v + Math.sin(angle) * radius;

                // Only the yaw is randomised; the pitch is always level.
                crow.func_70012_b(x, y, z, (float) (Math.random() * 360), 0F);

                // Set crow as mirage and set duration
                crow.setMirageProperties(player.func_110124_au(), duration + 20 + world.field_73012_v.nextInt(10), false);

                // Set circling properties around player
                crow.setCircleProperties(
                        player.field_70165_t,
                        player.field_70163_u + 1.0,
                        player.field_70161_v,
                        radius,
                        angle,
                        0.05 + world.field_73012_v.nextDouble() * 0.03  // Set rotation speed directly
                );

                // Set varied speed factor
                crow.setSpeedFactor(0.8f + world.field_73012_v.nextFloat() * 0.4f);

                // Spawn crow
                world.func_72838_d(crow);
                // The id is read after the spawn call, and it is the value used to look the crow
                // up again when it is despawned.
                crowIds.add(crow.func_145782_y());

                // Play spawn sound for some crows
                if (i % 5 == 0) {
                    // Plays a sound for indexes 0, 5, 10 and so on; for example, 12 crows give 3
                    // calls, and any positive count gives at least one.
                    world.func_184148_a(null, x, y, z,
                            SoundEvent.field_187505_a.func_82594_a(new ResourceLocation("narutomod:crow_call")),
                            SoundCategory.AMBIENT, 0.8f, 1.0f);
                }
            }

            // Store crow IDs
            int[] crowIdArray = crowIds.stream().mapToInt(Integer::intValue).toArray();
            // This overwrites any previous id array under the same key.
            playerData.func_74783_a(NBT_MIRAGE_CROW_IDS, crowIdArray);
        }

        /**
         * Update Mirage Crow - check for expiration
         */
        public static void updateMirageCrow(EntityPlayer player) {
            // Only the server side tracks expiry; client calls return at once.
            if (player.field_70170_p.field_72995_K) return;

            NBTTagCompound playerData = player.getEntityData();

            // Check if active
            if (!playerData.func_74767_n(NBT_MIRAGE_CROW_ACTIVE)) {
                return;
            }

            // Check duration
            long endTime = playerData.func_74763_f(NBT_MIRAGE_CROW_END_TIME);
            // A missing end-time key reads as 0, so an active flag without an end time ends on the
            // first update.
            long currentTime = player.field_70170_p.func_82737_E();

            // The comparison is >= so the ability ends on exactly the stored tick, for example at
            // 1200 for the cast above.
            if (currentTime >= endTime) {
                endMirageCrow(player);
            }
        }

        /**
         * End Mirage Crow - despawn crows and remove blindness
         */
        public static void endMirageCrow(EntityPlayer player) {
            // Does nothing on the client or when not active, so calling it twice only runs the
            // teardown once.
            if (player.field_70170_p.field_72995_K) return;

            NBTTagCompound playerData = player.getEntityData();

            // Check if active
            if (!playerData.func_74767_n(NBT_MIRAGE_CROW_ACTIVE)) {
                return;
            }

            // Clear state
            playerData.func_74757_a(NBT_MIRAGE_CROW_ACTIVE, false);
            // The flag is cleared before the crows are removed and the effects play, so
            // isMirageCrowActive already reports false during the rest of the teardown.
            playerData.func_82580_o(NBT_MIRAGE_CROW_END_TIME);

            // Remove blindness
            player.func_184589_d(MobEffects.field_76441_p);

            // Despawn crows
            despawnMirageCrows(player);

            // End effects
            playEndEffects(player);

            // Message
            player.func_146105_b(new TextComponentString(TextFormatting.GRAY + "The crows scatter into the shadows..."), true);
        }

        /**
         * Despawn the mirage crows stored on the player
         */
        private static void despawnMirageCrows(EntityPlayer player) {
            // A missing id key reads as an empty array, so this loop then removes nothing; the key
            // is deleted afterwards either way.
            World world = player.field_70170_p;
            NBTTagCompound playerData = player.getEntityData();

            // Get crow IDs
            int[] crowIds = playerData.func_74759_k(NBT_MIRAGE_CROW_IDS);
            for (int crowId : crowIds) {
                Entity entity = world.func_73045_a(crowId);
                // Only ids that still resolve to a living EntityCrow.EntityCustom are removed with
                // smoke; ids that resolve to nothing or to other entity types are skipped.
                if (entity instanceof EntityCrow.EntityCustom) {
                    EntityCrow.EntityCustom crow = (EntityCrow.EntityCustom) entity;
                    if (crow.func_70089_S()) {
                        // Create despawn particle at crow position
                        if (world instanceof WorldServer) {
                            ((WorldServer) world).func_175739_a(
                                    EnumParticleTypes.SMOKE_LARGE,
                                    crow.field_70165_t, crow.field_70163_u + 0.5, crow.field_70161_v,
                                    7, 0.4, 0.4, 0.4, 0.03, new int[0]
                            );
                        }

                        // Remove crow
                        crow.func_70106_y();
                    }
                }
            }

            // Clear crow IDs
            playerData.func_82580_o(NBT_MIRAGE_CROW_IDS);
        }

        /**
         * Force cancel if active
         */
        public static void forceCancel(EntityPlayer player) {
            // Unlike endMirageCrow, this method has no side check of its own, but the call below
            // still returns early on the client.
            NBTTagCompound playerData = player.getEntityData();
            if (playerData.func_74767_n(NBT_MIRAGE_CROW_ACTIVE)) {
                endMirageCrow(player);
            }
        }

        /**
         * Check if on cooldown
         */
        private static boolean isOnCooldown(EntityPlayer player, boolean isEMS) {
            // A missing key reads as 0, so before the first cast the elapsed time equals the total
            // world time.
            long lastUse = player.getEntityData().func_74763_f(NBT_MIRAGE_CROW_COOLDOWN);
            long currentTime = player.field_70170_p.func_82737_E();

            int cooldown = isEMS ? MSAbilityConfig.mirageCrow_emsCooldown : MSAbilityConfig.mirageCrow_cooldown;
            // For example, last use at 1000, now 1150 and a cooldown of 600 give 150 < 600, so the
            // ability is still cooling down.
            return (currentTime - lastUse) < cooldown;
        }

        /**
         * Get remaining cooldown
         */
        private static int getRemainingCooldown(EntityPlayer player, boolean isEMS) {
            long lastUse = player.getEntityData().func_74763_f(NBT_MIRAGE_CROW_COOLDOWN);
            long currentTime = player.field_70170_p.func_82737_E();
            long elapsed = currentTime - lastUse;

            int cooldown = isEMS ? MSAbilityConfig.mirageCrow_emsCooldown : MSAbilityConfig.mirageCrow_cooldown;
            // With the same numbers this returns 600 - 150 = 450. Elapsed time past the cooldown
            // clamps the result to 0 rather than going negative.
            return Math.max(0, cooldown - (int) elapsed);
        }

        /**
         * Set cooldown
         */
        private static void setCooldown(EntityPlayer player) {
            // Stores the current tick only; whether the EMS or normal length applies is decided
            // later at check time.
            player.getEntityData().func_74772_a(NBT_MIRAGE_CROW_COOLDOWN, player.field_70170_p.func_82737_E());
        }

        /**
         * Play activation effects
         */
        private static void playActivationEffects(EntityPlayer player, boolean isEMS) {
            // Particles and sounds are sent only through a WorldServer, so any other world skips
            // all activation effects.
            if (!(player.field_70170_p instanceof WorldServer)) return;

            WorldServer world = (WorldServer) player.field_70170_p;

            // Smoke burst around player
            int particleCount = isEMS ? 40 : 25;
            // EMS casts emit 40 smoke bursts instead of 25, each within 2 blocks horizontally and
            // up to 2 blocks above the feet.
            for (int i = 0; i < particleCount; i++) {
                double angle = Math.random() * Math.PI * 2;
                double radius = Math.random() * 2.0;
                double x = player.field_70165_t + Math.cos(angle) * radius;
                double z = player.field_70161_v + Math.sin(angle) * radius;
                double y = player.field_70163_u + Math.random() * 2.0;

                world.func_175739_a(EnumParticleTypes.SMOKE_LARGE, x, y, z, 2, 0.2, 0.2, 0.2, 0.02, new int[0]);
            }

            // Witch spell particles
            for (int i = 0; i < 15; i++) {
                // The witch particles fill a 3 by 3 block square centred on the player, offset by
                // up to 1.5 blocks on each axis.
                double x = player.field_70165_t + (Math.random() - 0.5) * 3.0;
                double y = player.field_70163_u + Math.random() * 2.5;
                double z = player.field_70161_v + (Math.random() - 0.5) * 3.0;

                world.func_175739_a(EnumParticleTypes.SPELL_WITCH, x, y, z, 1, 0.1, 0.1, 0.1, 0.0, new int[0]);
            }

            // Crow call sounds scattered around
            for (int i = 0; i < 3; i++) {
                double offsetX = (Math.random() - 0.5) * 3.0;
                double offsetZ = (Math.random() - 0.5) * 3.0;

                // Three crow calls play with a pitch in [0.8, 1.2), so repeated casts do not sound
                // identical.
                world.func_184148_a(null, player.field_70165_t + offsetX, player.field_70163_u, player.field_70161_v + offsetZ,
                        SoundEvent.field_187505_a.func_82594_a(new ResourceLocation("narutomod:crow_call")),
                        SoundCategory.PLAYERS, 1.0f, 0.8f + (float)Math.random() * 0.4f);
            }

            // Extinguish sound
            world.func_184148_a(null, player.field_70165_t, player.field_70163_u, player.field_70161_v,
                    SoundEvents.field_187534_aX, SoundCategory.PLAYERS, 0.5f, 1.5f);

            // Genjutsu activation sound
            world.func_184133_a(null, player.func_180425_c(),
                    ShinobiAddonSounds.GENJUTSU,
                    SoundCategory.PLAYERS, 0.9f, 1.0f);
        }

        /**
         * Play end effects
         */
        private static void playEndEffects(EntityPlayer player) {
            if (!(player.field_70170_p instanceof WorldServer)) return;

            WorldServer world = (WorldServer) player.field_70170_p;

            // Smoke scatter
            for (int i = 0; i < 20; i++) {
                // The 20 smoke points are spaced evenly, 18 degrees apart, on a ring 2 to 3 blocks
                // out at 1 block above the feet.
                double angle = (i / 20.0) * Math.PI * 2;
                double radius = 2.0 + Math.random();
                double x = player.field_70165_t + Math.cos(angle) * radius;
                double z = player.field_70161_v + Math.sin(angle) * radius;

                world.func_175739_a(EnumParticleTypes.SMOKE_NORMAL, x, player.field_70163_u + 1.0, z,
                        3, 0.2, 0.3, 0.2, 0.02, new int[0]);
            }

            // Final crow calls
            for (int i = 0; i < 5; i++) {
                // The five closing calls sit 72 degrees apart on a fixed 3-block ring at foot
                // height.
                double angle = (i / 5.0) * Math.PI * 2;
                double radius = 3.0;
                double x = player.field_70165_t + Math.cos(angle) * radius;
                double z = player.field_70161_v + Math.sin(angle) * radius;

                world.func_184148_a(null, x, player.field_70163_u, z,
                        SoundEvent.field_187505_a.func_82594_a(new ResourceLocation("narutomod:crow_call")),
                        SoundCategory.AMBIENT, 0.7f, 1.2f);
            }
        }

        /**
         * Check if Mirage Crow is active
         */
        public static boolean isMirageCrowActive(EntityPlayer player) {
            // Reads false when the flag was never set, so players who have never cast count as
            // inactive.
            return player.getEntityData().func_74767_n(NBT_MIRAGE_CROW_ACTIVE);
        }

        /**
         * Get remaining duration in ticks
         */
        public static int getRemainingDuration(EntityPlayer player) {
            if (!isMirageCrowActive(player)) return 0;

            long endTime = player.getEntityData().func_74763_f(NBT_MIRAGE_CROW_END_TIME);
            long currentTime = player.field_70170_p.func_82737_E();

            // For example, an end of 1200 at tick 1150 gives 50 ticks. Once past the end but
            // before an update clears the flag, the result clamps to 0.
            return Math.max(0, (int)(endTime - currentTime));
        }
    }
