/*
 * Turns a held jutsu item into a Tenseigan chakra mode that is kept up every tick on the server.
 * The right-click and tick paths both first require the Tenseigan advancement (assumed on the
 * client) and an active Tenseigan-form helmet. While the item is in the main hand, the tick path
 * equips the three mode armor pieces, pulling them from the inventory or creating them. It also
 * applies short buffs, drains chakra and emits aura particles. The item's NBT stores each armor
 * piece's damage so that a piece removed and later recreated keeps its wear, and a broken piece
 * puts the whole item on a shared cooldown.
 */
package com.velralio.shinobiaddon.items.jutsu;

import com.velralio.shinobiaddon.creativetab.ShinobiAddonTab;
import com.velralio.shinobiaddon.handler.texturehandlers.CustomTenseiganTextureHandler;
import com.velralio.shinobiaddon.items.ShinobiAddonItems;
import com.velralio.shinobiaddon.items.dojutsu.ItemDynamicByakugan;
import com.velralio.shinobiaddon.jutsu.dojutsuabilities.TenseiBakuGoldJutsu;
import com.velralio.shinobiaddon.jutsu.dojutsuabilities.TenseiBakuSilverJutsu;
import com.velralio.shinobiaddon.jutsu.dojutsuabilities.TenseiganOrbJutsu;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.client.renderer.block.model.ModelResourceLocation;
import net.minecraft.client.util.ITooltipFlag;
import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.init.MobEffects;
import net.minecraft.inventory.EntityEquipmentSlot;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.potion.PotionEffect;
import net.minecraft.util.ActionResult;
import net.minecraft.util.EnumActionResult;
import net.minecraft.util.EnumHand;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.SoundCategory;
import net.minecraft.util.SoundEvent;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.util.text.TextFormatting;
import net.minecraft.world.World;
import net.minecraft.world.WorldServer;
import net.minecraftforge.fml.relauncher.Side;
import net.minecraftforge.fml.relauncher.SideOnly;
import net.narutomod.Chakra;
import net.narutomod.Particles;
import net.narutomod.item.ItemJutsu;
import net.narutomod.potion.PotionFlight;
import net.narutomod.procedure.ProcedureUtils;

public class ItemTenseiganChakraModeCustom extends ItemJutsu.Base {
    /**
     * Looked up on the server each time it is needed; if no advancement with this id is loaded,
     * both the use and tick paths treat the player as lacking it.
     */
    private static final String ADVANCEMENT_TENSEIGAN_ACHIEVED = "narutomod:tenseigan_achieved";

    /**
     * The indexes 0, 1 and 2 of these three jutsu also select their slots in the default cooldown
     * map set in the constructor.
     */
    public static final ItemJutsu.JutsuEnum CHAKRA_ORBS_CUSTOM =
            new ItemJutsu.JutsuEnum(0, "tenseigan_orbs_custom",  'S', 10.0,  new TenseiganOrbJutsu());
    public static final ItemJutsu.JutsuEnum SILVER_BLAST =
            new ItemJutsu.JutsuEnum(1, "tensei_baku_silver_custom",  'S',  50.0,  new TenseiBakuSilverJutsu());
    public static final ItemJutsu.JutsuEnum GOLD_BLAST =
            new ItemJutsu.JutsuEnum(2, "tensei_baku_gold_custom", 'S', 60.0, new TenseiBakuGoldJutsu());

    public ItemTenseiganChakraModeCustom() {
        super(ItemJutsu.JutsuEnum.Type.TENSEIGAN, CHAKRA_ORBS_CUSTOM, SILVER_BLAST, GOLD_BLAST);
        this.func_77655_b("tenseigan_chakra_mode_custom");
        this.setRegistryName("tenseigan_chakra_mode_custom");
        this.func_77637_a(ShinobiAddonTab.SHINOBI_ADDON_TAB);
        this.func_77625_d(1);

        // Set cooldowns
        this.defaultCooldownMap[CHAKRA_ORBS_CUSTOM.index] = 0L;
        // All three jutsu start with a zero cooldown, so the item-wide cooldown set when the armor
        // breaks is what throttles this item.
        this.defaultCooldownMap[SILVER_BLAST.index] = 0L;
        this.defaultCooldownMap[GOLD_BLAST.index] = 0L;
    }

    private static boolean hasTenseiganAdvancement(EntityPlayer player) {
        // Only server players have advancement progress here, so any other player object passes,
        // and the server makes the real decision.
        if (!(player instanceof EntityPlayerMP)) return true;
        EntityPlayerMP mp = (EntityPlayerMP) player;
        // A server player whose world is not a server world is refused rather than assumed to
        // qualify.
        if (!(mp.field_70170_p instanceof WorldServer)) return false;
        WorldServer world = (WorldServer) mp.field_70170_p;
        Advancement adv = world.func_191952_z().func_192778_a(new ResourceLocation(ADVANCEMENT_TENSEIGAN_ACHIEVED));
        if (adv == null) {
            System.out.println("[TCM] Tenseigan advancement not found!");
            return false;
        }
        AdvancementProgress progress = mp.func_192039_O().func_192747_a(adv);
        // True only when every criterion of the advancement is complete for this player.
        return progress.func_192105_a();
    }

    private static boolean isTenseiganActive(EntityPlayer player) {
        ItemStack helmet = player.func_184582_a(EntityEquipmentSlot.HEAD);
        // An empty head slot or any other helmet item fails before the form and active state are
        // read.
        if (helmet.func_190926_b() || helmet.func_77973_b() != ItemDynamicByakugan.helmet) return false;
        return ItemDynamicByakugan.getCurrentForm(helmet) == ItemDynamicByakugan.FORM_TENSEIGAN &&
               ItemDynamicByakugan.isActive(helmet);
    }

    // Get particle color based on Tenseigan variant from dynamic helmet or custom texture handler
    private static int getParticleColor(ItemStack helmet, boolean isAura) {
        // First check for custom patterns
        String customPatternId = CustomTenseiganTextureHandler.getCustomPatternId(helmet);
        // A custom pattern wins over the golden check, so a golden helmet that also has a pattern
        // id uses the pattern's color.
        if (customPatternId != null) {
            return getCustomPatternParticleColor(customPatternId, isAura);
        }
        
        // Check for golden variant via dynamic dojutsu
        boolean isGolden = ItemDynamicByakugan.isGoldenVariant(helmet);

        // The alpha byte is the top byte of each constant: 0x40 for the aura and 0x20 for the
        // burst, over a golden or light-blue RGB.
        if (isGolden) {
            // Golden Tenseigan variant
            if (isAura) {
                return 0x40FFD700; // Aura: Golden with transparency
            } else {
                return 0x20FFD700; // Activation: Golden burst
            }
        } else {
            // Normal Tenseigan (Byakugan light-blue)
            if (isAura) {
                return 0x40B5FFF5; // Aura: Byakugan light-blue with transparency
            } else {
                return 0x20B5FFF5; // Activation: Byakugan light-blue burst
            }
        }
    }
    
    // Get particle color for custom Tenseigan patterns
    private static int getCustomPatternParticleColor(String patternId, boolean isAura) {
        int alpha;
        if (isAura) {
            alpha = 0x40; // 25% opacity for aura
        } else {
            alpha = 0x20; // 12.5% opacity for activation burst
        }
        
        // Matching is case-insensitive, so "Leo" and "LEO" both pick the red color; any unknown id
        // falls back to light blue.
        switch (patternId.toLowerCase()) {
            case "leo":
                // Fiery red color for this pattern
                return (alpha << 24) | 0xFF6B6B;
            // Example: an aura gives alpha 0x40, and (0x40 << 24) | 0xB5FFF5 yields 0x40B5FFF5,
            // the same value as the non-golden aura constant.
            default:
                // Fallback to default Byakugan color
                return (alpha << 24) | 0xB5FFF5;
        }
    }

    @SideOnly(Side.CLIENT)
    public ModelResourceLocation getModel(ItemStack stack, EntityPlayer player) {
        // With no player, or a helmet that is not the dynamic dojutsu item, the plain model is
        // used; custom patterns do not affect the model.
        if (player != null) {
            ItemStack helmet = player.func_184582_a(EntityEquipmentSlot.HEAD);
            if (helmet.func_77973_b() == ItemDynamicByakugan.helmet && ItemDynamicByakugan.isGoldenVariant(helmet)) {
                return new ModelResourceLocation("dynamicdojutsu:tenseigan_chakra_mode_custom_golden", "inventory");
            }
        }
        return new ModelResourceLocation("dynamicdojutsu:tenseigan_chakra_mode_custom", "inventory");
    }

    @Override
    public ActionResult<ItemStack> func_77659_a(World world, EntityPlayer player, EnumHand hand) {
        // The advancement is checked before the active state, so a player lacking both sees only
        // the advancement message.
        if (!hasTenseiganAdvancement(player)) {
            // Messages are sent only on the server so they are not shown twice, but both sides
            // return FAIL with the held stack untouched.
            if (!world.field_72995_K) {
                player.func_146105_b(new TextComponentString(TextFormatting.RED + "You have not achieved the Tenseigan!"), true);
            }
            return new ActionResult<>(EnumActionResult.FAIL, player.func_184586_b(hand));
        }
        if (!isTenseiganActive(player)) {
            if (!world.field_72995_K) {
                player.func_146105_b(new TextComponentString(TextFormatting.YELLOW + "Activate your Tenseigan first!"), true);
            }
            return new ActionResult<>(EnumActionResult.FAIL, player.func_184586_b(hand));
        }
        // Only when both checks pass does the base class handle jutsu selection and casting.
        return super.func_77659_a(world, player, hand);
    }

    @Override
    public void func_77663_a(ItemStack itemstack, World world, Entity entity, int slot, boolean selected) {
        super.func_77663_a(itemstack, world, entity, slot, selected);
        // All armor, buff and chakra logic runs on the server and only for players.
        if (world.field_72995_K || !(entity instanceof EntityPlayer)) return;
        EntityPlayer player = (EntityPlayer) entity;
        // Creates the compound that holds the three damage keys, so the reads and writes below
        // always have a tag to use; a missing key reads as 0.
        if (!itemstack.func_77942_o()) itemstack.func_77982_d(new NBTTagCompound());
        // While the armor-break cooldown runs, a player not in creative mode skips all checks,
        // including the advancement check, and gets no armor or buffs.
        if (!player.func_184812_l_() && player.func_184811_cZ().func_185141_a(this)) return;

        // This check runs for any slot, so the item is removed even when it is not held; its armor
        // pieces go with it.
        if (!hasTenseiganAdvancement(player)) {
            removeAllTCMArmor(player);
            itemstack.func_190918_g(1);
            player.func_146105_b(new TextComponentString(TextFormatting.RED + "You have not achieved the Tenseigan! Item removed."), true);
            return;
        }

        // Armor and buffs apply only while this very stack is in the main hand; a copy elsewhere
        // in the inventory does nothing.
        if (!player.func_184614_ca().equals(itemstack)) return;

        ItemStack currentHelmet = player.func_184582_a(EntityEquipmentSlot.HEAD);

        // Turning the Tenseigan off removes the mode armor but keeps the item and its stored
        // damage.
        if (!isTenseiganActive(player)) {
            removeAllTCMArmor(player);
            return;
        }

        // Each effect applied below lasts 2 ticks and is renewed every tick, so it ends about one
        // tick after the item stops being held or the mode ends.
        player.func_70690_d(new PotionEffect(PotionFlight.potion, 2, 0, false, false));

        if (!player.func_184582_a(EntityEquipmentSlot.HEAD).equals(currentHelmet)) {
            ProcedureUtils.swapItemToSlot(player, EntityEquipmentSlot.HEAD, currentHelmet);
        }

        ItemStack torso = player.func_184582_a(EntityEquipmentSlot.CHEST);
        ItemStack legs = player.func_184582_a(EntityEquipmentSlot.LEGS);
        ItemStack feet = player.func_184582_a(EntityEquipmentSlot.FEET);

        // A missing chest piece is taken from the inventory if one exists; otherwise a new one is
        // made with the stored damage, and only this case plays the burst and charging sound. That
        // makes them mark entry into the mode, not every re-equip.
        if (torso.func_77973_b() != ShinobiAddonItems.TENSEIGAN_CHAKRA_MODE_BODY) {
            ItemStack inInv = ProcedureUtils.getMatchingItemStack(player, ShinobiAddonItems.TENSEIGAN_CHAKRA_MODE_BODY);
            if (inInv == null) {
                spawnActivationParticles(world, entity, currentHelmet);
                SoundEvent sfx = SoundEvent.field_187505_a.func_82594_a(new ResourceLocation("narutomod:charging_chakra"));
                if (sfx != null) {
                    world.func_184148_a(null, entity.field_70165_t, entity.field_70163_u, entity.field_70161_v, sfx, SoundCategory.PLAYERS, 1.0F, 1.0F);
                }
                inInv = new ItemStack(ShinobiAddonItems.TENSEIGAN_CHAKRA_MODE_BODY);
                inInv.func_77964_b(itemstack.func_77978_p().func_74762_e("ChestArmorDamage"));
            }
            ProcedureUtils.swapItemToSlot(player, EntityEquipmentSlot.CHEST, inInv);
        } else if (torso.func_77952_i() != itemstack.func_77978_p().func_74762_e("ChestArmorDamage")) {
            itemstack.func_77978_p().func_74768_a("ChestArmorDamage", torso.func_77952_i());
        }

        // Legs and boots follow the chest pattern without the burst or sound.
        if (legs.func_77973_b() != ShinobiAddonItems.TENSEIGAN_CHAKRA_MODE_LEGS) {
            ItemStack inInv = ProcedureUtils.getMatchingItemStack(player, ShinobiAddonItems.TENSEIGAN_CHAKRA_MODE_LEGS);
            if (inInv == null) {
                inInv = new ItemStack(ShinobiAddonItems.TENSEIGAN_CHAKRA_MODE_LEGS);
                inInv.func_77964_b(itemstack.func_77978_p().func_74762_e("LegArmorDamage"));
            }
            ProcedureUtils.swapItemToSlot(player, EntityEquipmentSlot.LEGS, inInv);
        } else if (legs.func_77952_i() != itemstack.func_77978_p().func_74762_e("LegArmorDamage")) {
            itemstack.func_77978_p().func_74768_a("LegArmorDamage", legs.func_77952_i());
        }

        if (feet.func_77973_b() != ShinobiAddonItems.TENSEIGAN_CHAKRA_MODE_BOOTS) {
            ItemStack inInv = ProcedureUtils.getMatchingItemStack(player, ShinobiAddonItems.TENSEIGAN_CHAKRA_MODE_BOOTS);
            if (inInv == null) {
                inInv = new ItemStack(ShinobiAddonItems.TENSEIGAN_CHAKRA_MODE_BOOTS);
                inInv.func_77964_b(itemstack.func_77978_p().func_74762_e("BootsArmorDamage"));
            }
            ProcedureUtils.swapItemToSlot(player, EntityEquipmentSlot.FEET, inInv);
        } else if (feet.func_77952_i() != itemstack.func_77978_p().func_74762_e("BootsArmorDamage")) {
            itemstack.func_77978_p().func_74768_a("BootsArmorDamage", feet.func_77952_i());
        }

        // The slots are read again because the swaps above may have put new stacks in them.
        torso = player.func_184582_a(EntityEquipmentSlot.CHEST);
        legs = player.func_184582_a(EntityEquipmentSlot.LEGS);
        feet = player.func_184582_a(EntityEquipmentSlot.FEET);

        // The break check needs all three pieces worn; if any one has reached its maximum damage,
        // all three are removed together.
        if (torso.func_77973_b() == ShinobiAddonItems.TENSEIGAN_CHAKRA_MODE_BODY &&
            legs.func_77973_b() == ShinobiAddonItems.TENSEIGAN_CHAKRA_MODE_LEGS &&
            feet.func_77973_b() == ShinobiAddonItems.TENSEIGAN_CHAKRA_MODE_BOOTS) {
            if (torso.func_77952_i() >= torso.func_77958_k() ||
                legs.func_77952_i() >= legs.func_77958_k() ||
                feet.func_77952_i() >= feet.func_77958_k()) {
                // 3600 ticks at 20 ticks per second is the 3 minutes named in the message; the
                // early return above then skips this item's logic for survival players until it
                // ends.
                player.func_184811_cZ().func_185145_a(this, 3600);
                torso.func_190918_g(1);
                legs.func_190918_g(1);
                feet.func_190918_g(1);
                // Stored damage resets to zero, so after the cooldown the armor is recreated
                // unworn.
                itemstack.func_77978_p().func_74768_a("ChestArmorDamage", 0);
                itemstack.func_77978_p().func_74768_a("LegArmorDamage", 0);
                itemstack.func_77978_p().func_74768_a("BootsArmorDamage", 0);
                player.func_146105_b(new TextComponentString(TextFormatting.RED + "Tenseigan Chakra Mode armor broken! 3 minute cooldown."), true);
            }
        }

        // Chakra drains in steps of 20 once every 20 ticks of world time instead of 1 per tick.
        if (world.func_82737_E() % 20L == 0L) {
            Chakra.pathway(player).consume(20.0);
        }

        // Five effects with fixed amplifiers, each hidden from the ambient and particle display by
        // the two false flags.
        player.func_70690_d(new PotionEffect(MobEffects.field_76420_g, 2, 6, false, false));
        player.func_70690_d(new PotionEffect(MobEffects.field_76429_m, 2, 1, false, false));
        player.func_70690_d(new PotionEffect(MobEffects.field_76424_c, 2, 5, false, false));
        player.func_70690_d(new PotionEffect(MobEffects.field_76428_l, 2, 1, false, false));
        player.func_70690_d(new PotionEffect(MobEffects.field_76430_j, 2, 2, false, false));

        // Aura particles appear only on every third tick, three at a time.
        if (world.func_82737_E() % 3L == 0L) {
            spawnAuraParticles(world, entity, currentHelmet);
        }
    }

    /**
     * Each slot is emptied only if it holds the matching mode piece, so ordinary armor the player
     * wears is never touched here.
     */
    private static void removeAllTCMArmor(EntityPlayer player) {
        ItemStack torso = player.func_184582_a(EntityEquipmentSlot.CHEST);
        ItemStack legs = player.func_184582_a(EntityEquipmentSlot.LEGS);
        ItemStack feet = player.func_184582_a(EntityEquipmentSlot.FEET);

        if (torso.func_77973_b() == ShinobiAddonItems.TENSEIGAN_CHAKRA_MODE_BODY) {
            torso.func_190918_g(1);
        }
        if (legs.func_77973_b() == ShinobiAddonItems.TENSEIGAN_CHAKRA_MODE_LEGS) {
            legs.func_190918_g(1);
        }
        if (feet.func_77973_b() == ShinobiAddonItems.TENSEIGAN_CHAKRA_MODE_BOOTS) {
            feet.func_190918_g(1);
        }
    }

    // Activation burst particles
    private static void spawnActivationParticles(World world, Entity entity, ItemStack helmet) {
        // A one-time burst of 1000 smoke particles from 0.8 above the entity's position, each with
        // a random velocity between -0.5 and 0.5 on every axis.
        int smokeColor = getParticleColor(helmet, false);
        // Big burst around the player
        for (int i = 0; i < 1000; i++) {
            Particles.spawnParticle(world, Particles.Types.SMOKE,
                    entity.field_70165_t,
                    entity.field_70163_u + 0.8,
                    entity.field_70161_v,
                    1, 0.0, 0.0, 0.0,
                    (entity.field_70170_p.field_73012_v.nextDouble() - 0.5) * 1.0,
                    (entity.field_70170_p.field_73012_v.nextDouble() - 0.5) * 1.0,
                    (entity.field_70170_p.field_73012_v.nextDouble() - 0.5) * 1.0,
                    new int[]{smokeColor, 30, 0, 240, entity.func_145782_y()});
        }
    }

    // Continuous aura particles (minimal, soft)
    private static void spawnAuraParticles(World world, Entity entity, ItemStack helmet) {
        // The aura uses the lighter 0x40 alpha color and a lifetime argument of 20 where the burst
        // uses 30.
        int smokeColor = getParticleColor(helmet, true);
        // Very few particles, slowly rising, soft
        for (int i = 0; i < 3; i++) {
            // Each particle lands on a ring of radius 1.0 to 1.5 around the entity, at a height of
            // 0 to 2 above its feet.
            double angle = world.field_73012_v.nextDouble() * Math.PI * 2;
            double radius = 1.0 + world.field_73012_v.nextDouble() * 0.5;
            double height = world.field_73012_v.nextDouble() * 2.0;
            // Drift is small: up to 0.05 either way horizontally and 0 to 0.1 upward, so the
            // particles rise slowly.
            Particles.spawnParticle(world, Particles.Types.SMOKE,
                    entity.field_70165_t + Math.cos(angle) * radius,
                    entity.field_70163_u + height,
                    entity.field_70161_v + Math.sin(angle) * radius,
                    1, 0.0, 0.0, 0.0,
                    (world.field_73012_v.nextDouble() - 0.5) * 0.1,
                    world.field_73012_v.nextDouble() * 0.1,
                    (world.field_73012_v.nextDouble() - 0.5) * 0.1,
                    new int[]{smokeColor, 20, 0, 240, entity.func_145782_y()});
        }
    }

    /**
     * Reads the item-wide cooldown set when the armor breaks, not the per-jutsu cooldowns;
     * non-player entities are never on cooldown.
     */
    public boolean isOnCooldown(EntityLivingBase entity) {
        return entity instanceof EntityPlayer && ((EntityPlayer)entity).func_184811_cZ().func_185141_a(this);
    }

    @SideOnly(Side.CLIENT)
    @Override
    public void func_77624_a(ItemStack stack, @Nullable World worldIn, List<String> tooltip, ITooltipFlag flagIn) {
        // The base tooltip comes first, then a blank separator line and the two requirement lines.
        super.func_77624_a(stack, worldIn, tooltip, flagIn);
        tooltip.add("");
        tooltip.add(TextFormatting.AQUA + "Requires: Tenseigan Achievement");
        tooltip.add(TextFormatting.GRAY + "Activate Tenseigan to use");
    }
}
