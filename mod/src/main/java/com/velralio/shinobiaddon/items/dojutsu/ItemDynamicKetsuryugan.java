/*
 * Builds and registers a helmet-style dojutsu item whose whole state lives in the ItemStack's tag:
 * a stage (dormant or awakened), a form (off or on), an active flag, a max form, a chakra timer
 * and owner fields. The constructor creates an anonymous ItemDojutsu.Base subclass and stores it
 * in the static helmet field, so createForPlayer, registerModels and registerItem need a
 * constructor call first. While worn, the armour tick copies a config lineage into the tag, then,
 * for an active stack owned by the wearer, applies a potion effect and counts ticks toward a
 * periodic chakra drain that switches the form off when chakra runs out. Stage gates form:
 * activation is refused until awakened and capped by max form. Texture and tooltip read the same
 * tags.
 */
package com.velralio.shinobiaddon.items.dojutsu;

import com.velralio.shinobiaddon.config.CustomDojutsuConfig;
import com.velralio.shinobiaddon.config.DojutsuSettingsConfig;
import com.velralio.shinobiaddon.creativetab.ShinobiAddonTab;
import com.velralio.shinobiaddon.handler.DojutsuTooltipHelper;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.client.renderer.block.model.ModelResourceLocation;
import net.minecraft.client.util.ITooltipFlag;
import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.init.MobEffects;
import net.minecraft.inventory.EntityEquipmentSlot;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.potion.PotionEffect;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.util.text.TextFormatting;
import net.minecraft.world.World;
import net.minecraftforge.client.event.ModelRegistryEvent;
import net.minecraftforge.client.model.ModelLoader;
import net.minecraftforge.common.util.EnumHelper;
import net.minecraftforge.fml.common.registry.GameRegistry;
import net.minecraftforge.fml.relauncher.Side;
import net.minecraftforge.fml.relauncher.SideOnly;
import net.narutomod.Chakra;
import net.narutomod.NarutomodModVariables;
import net.narutomod.item.ItemDojutsu;

/**
 * Dynamic Ketsuryugan dojutsu item with custom lineage support from config
 */
public class ItemDynamicKetsuryugan {

    // NBT keys
    private static final String NBT_Ketsuryugan_FORM = "Ketsuryugan_form";
    private static final String NBT_IS_ACTIVE = "is_active";
    private static final String NBT_MAX_FORM = "max_form";
    private static final String NBT_CHAKRA_TIMER = "chakra_timer";
    private static final String NBT_IS_OWNED = "is_owned";
    private static final String NBT_OWNER_ID = "owner_id";
    private static final String NBT_BLOODLINE_STRENGTH = "bloodline_strength";
    /**
     * Read by the texture lookup through the literal "custom_lineage", which has to stay equal to
     * this key.
     */
    private static final String NBT_CUSTOM_LINEAGE = "custom_lineage"; // For custom lineage support
    private static final String NBT_STAGE = "Ketsuryugan_stage"; // 0 = unawakened, 1 = awakened
    private static final String NBT_IS_AWAKENED = "is_awakened";

    // Stage constants
    public static final int STAGE_DORMANT = 0;
    public static final int STAGE_AWAKENED = 1;

    // Form constants
    public static final int FORM_DEACTIVATED = 0;
    public static final int FORM_ACTIVATED = 1;    // First form only

    /**
     * Null until initItem runs; a second constructor call replaces it with a new item.
     */
    public static Item helmet = null;

    public ItemDynamicKetsuryugan() {
        this.initItem();
    }

    private void initItem() {
        // Material arguments: durability 0, protection only in the last of the four slots (10),
        // enchantability 0, no equip sound, toughness 2.0.
        helmet = new ItemDojutsu.Base(EnumHelper.addArmorMaterial(
                "DYNAMIC_Ketsuryugan",
                "dynamicdojutsu:dynamic_Ketsuryugan_", 0, new int[]{0, 0, 0, 10}, 0, null, 2.0f)) {

            @Override
            public String getArmorTexture(ItemStack stack, Entity entity, EntityEquipmentSlot slot, String type) {
                // The texture depends on the stack's stage, form and lineage tags.
                return getKetsuryuganTexture(stack, entity instanceof EntityPlayer ? (EntityPlayer) entity : null);
            }

            @Override
            public void onArmorTick(World world, EntityPlayer entity, ItemStack itemstack) {
                // All tag work here is skipped when the world's field_72995_K flag is set.
                if (!world.field_72995_K) {
                    // Initialize if needed
                    if (!itemstack.func_77942_o()) {
                        itemstack.func_77982_d(new NBTTagCompound());
                    }

                    // Check for custom lineage from config if not set
                    if (itemstack.func_77978_p().func_74779_i(NBT_CUSTOM_LINEAGE).isEmpty()) {
                        String lineageId = CustomDojutsuConfig.getKetsuryuganLineageForPlayer(entity.func_110124_au().toString());
                        if (lineageId != null) {
                            itemstack.func_77978_p().func_74778_a(NBT_CUSTOM_LINEAGE, lineageId);
                        }
                    }

                    // Handle Ketsuryugan effects while equipped
                    handleKetsuryuganEffects(entity, itemstack);

                    // Update most recent time if active and owned
                    if (isActive(itemstack) && isOwnedBy(itemstack, entity)) {
                        entity.getEntityData().func_74772_a(
                                NarutomodModVariables.MostRecentWornDojutsuTime, world.func_82737_E()
                        );
                    }
                }
            }

            @Override
            public void func_77663_a(ItemStack itemstack, World world, Entity entity, int slot, boolean selected) {
                super.func_77663_a(itemstack, world, entity, slot, selected);
            }

            @Override
            public void setOwner(ItemStack stack, EntityLivingBase entityIn) {
                // The superclass runs first; the Ketsuryugan fields are initialized only when the
                // form key is absent, so an existing stage and form survive re-owning.
                super.setOwner(stack, entityIn);

                if (!stack.func_77942_o()) {
                    stack.func_77982_d(new NBTTagCompound());
                }

                NBTTagCompound nbt = stack.func_77978_p();
                // Initialize as unawakened when first acquired
                if (!nbt.func_74764_b(NBT_Ketsuryugan_FORM)) {
                    initializeKetsuryugan(stack);
                }
                // Ownership is written after initialization because initializeKetsuryugan clears
                // is_owned and owner_id.
                nbt.func_74757_a(NBT_IS_OWNED, true);
                nbt.func_74778_a(NBT_OWNER_ID, entityIn.func_110124_au().toString());
            }

            @Override
            public int func_77619_b() {
                return 0; // no enchantability
            }

            @Override
            public boolean func_82789_a(ItemStack toRepair, ItemStack repair) {
                return false; // no repair
            }

            @Override
            @SideOnly(Side.CLIENT)
            public void func_77624_a(ItemStack stack, @Nullable World worldIn, List<String> tooltip, ITooltipFlag flagIn) {
                super.func_77624_a(stack, worldIn, tooltip, flagIn);
                // Stage, status, abilities and chakra lines follow the superclass tooltip.
                addKetsuryuganTooltip(stack, tooltip);
            }
        }.func_77655_b("dynamic_ketsuryugan").setRegistryName("dynamic_ketsuryugan")
                .func_77637_a(ShinobiAddonTab.SHINOBI_ADDON_TAB);
    }

    // === CORE FUNCTIONALITY ===

    /**
     * Get the current Ketsuryugan stage
     * @param stack The Ketsuryugan ItemStack
     * @return STAGE_DORMANT (0) or STAGE_AWAKENED (1)
     */
    public static int getStage(ItemStack stack) {
        // A tagless stack is fully initialized here, so reading a fresh stack writes dormant
        // defaults and returns 0; a tag lacking the key also reads as 0.
        if (!stack.func_77942_o()) {
            initializeKetsuryugan(stack);
        }
        return stack.func_77978_p().func_74762_e(NBT_STAGE);
    }

    /**
     * Set the Ketsuryugan stage
     */
    public static void setStage(ItemStack stack, int stage) {
        if (!stack.func_77942_o()) {
            initializeKetsuryugan(stack);
        }

        NBTTagCompound nbt = stack.func_77978_p();
        // Values outside 0..1 are ignored. Awakening raises max form to 1, but setting dormant
        // leaves max form and the current form as they were, unlike resetToStage.
        if (stage >= STAGE_DORMANT && stage <= STAGE_AWAKENED) {
            nbt.func_74768_a(NBT_STAGE, stage);
            nbt.func_74757_a(NBT_IS_AWAKENED, stage >= STAGE_AWAKENED);

            if (stage >= STAGE_AWAKENED) {
                nbt.func_74768_a(NBT_MAX_FORM, FORM_ACTIVATED);
            }
        }
    }

    /**
     * Check if Ketsuryugan is awakened (has abilities)
     */
    public static boolean isAwakened(ItemStack stack) {
        // May initialize a tagless stack through getStage.
        return getStage(stack) >= STAGE_AWAKENED;
    }

    /**
     * Awaken Ketsuryugan to unlock abilities
     */
    public static void awakenKetsuryugan(ItemStack stack) {
        setStage(stack, STAGE_AWAKENED);
    }

    /**
     * Get current Ketsuryugan form (0 = deactivated, 1 = activated)
     */
    public static int getKetsuryuganForm(ItemStack stack) {
        // Same initialization side effect as getStage; a missing form key reads as 0.
        if (!stack.func_77942_o()) {
            initializeKetsuryugan(stack);
        }
        return stack.func_77978_p().func_74762_e(NBT_Ketsuryugan_FORM);
    }

    /**
     * Check if Ketsuryugan is currently active
     */
    public static boolean isActive(ItemStack stack) {
        // Unlike getStage, this never creates a tag; a tagless stack counts as inactive.
        if (!stack.func_77942_o()) return false;
        return stack.func_77978_p().func_74767_n(NBT_IS_ACTIVE);
    }

    /**
     * Check if this Ketsuryugan is owned by the specified player
     */
    public static boolean isOwnedBy(ItemStack stack, EntityLivingBase entity) {
        if (!stack.func_77942_o()) return false;

        NBTTagCompound nbt = stack.func_77978_p();
        if (!nbt.func_74767_n(NBT_IS_OWNED)) return false;

        // Needs both the is_owned flag and an exact match of the UUID string that setOwner and
        // createForPlayer store.
        return nbt.func_74779_i(NBT_OWNER_ID).equals(entity.func_110124_au().toString());
    }

    /**
     * Set Ketsuryugan form
     */
    public static void setKetsuryuganForm(ItemStack stack, int form) {
        if (!stack.func_77942_o()) {
            initializeKetsuryugan(stack);
        }

        NBTTagCompound nbt = stack.func_77978_p();
        // Max form stays 0 until setStage, resetToStage or createForPlayer raises it, so it caps
        // the form range checked below.
        int maxForm = nbt.func_74762_e(NBT_MAX_FORM);

        // Don't allow activation if unawakened
        if (form > FORM_DEACTIVATED && getStage(stack) < STAGE_AWAKENED) {
            return;
        }

        // Example: an awakened stack has max form 1, so form 1 stores form 1, is_active true and
        // timer 0, while form 2 or -1 changes nothing. Resetting the timer means toggling off and
        // on restarts the drain interval.
        if (form >= FORM_DEACTIVATED && form <= maxForm) {
            nbt.func_74768_a(NBT_Ketsuryugan_FORM, form);
            nbt.func_74757_a(NBT_IS_ACTIVE, form > FORM_DEACTIVATED);
            nbt.func_74768_a(NBT_CHAKRA_TIMER, 0); // Reset timer on form change
        }
    }

    /**
     * Toggle Ketsuryugan activation
     */
    public static void toggleActivation(ItemStack stack) {
        // Any nonzero form counts as on; on a dormant stack the switch to 1 is refused and nothing
        // changes.
        int currentForm = getKetsuryuganForm(stack);

        if (currentForm == FORM_DEACTIVATED) {
            setKetsuryuganForm(stack, FORM_ACTIVATED);
        } else {
            setKetsuryuganForm(stack, FORM_DEACTIVATED);
        }
    }

    /**
     * Initialize Ketsuryugan NBT
     */
    public static void initializeKetsuryugan(ItemStack stack) {
        // Overwrites every listed field, so on a stack already in use it wipes stage, form and
        // ownership; bloodline strength is written only here.
        if (!stack.func_77942_o()) {
            stack.func_77982_d(new NBTTagCompound());
        }

        NBTTagCompound nbt = stack.func_77978_p();
        nbt.func_74768_a(NBT_STAGE, STAGE_DORMANT);
        nbt.func_74757_a(NBT_IS_AWAKENED, false);
        nbt.func_74768_a(NBT_Ketsuryugan_FORM, FORM_DEACTIVATED);
        nbt.func_74757_a(NBT_IS_ACTIVE, false);
        nbt.func_74768_a(NBT_MAX_FORM, FORM_DEACTIVATED);
        nbt.func_74768_a(NBT_CHAKRA_TIMER, 0);
        nbt.func_74757_a(NBT_IS_OWNED, false);
        nbt.func_74778_a(NBT_OWNER_ID, "");
        nbt.func_74776_a(NBT_BLOODLINE_STRENGTH, 1.0f);
        // Note: Don't initialize NBT_CUSTOM_LINEAGE here - it will be set from config in armor tick
    }

    /**
     * Get appropriate texture based on Ketsuryugan state AND custom lineage from config
     */
    private static String getKetsuryuganTexture(ItemStack stack, EntityPlayer player) {
        // Reading stage and form may initialize a tagless stack.
        int stage = getStage(stack);
        int form = getKetsuryuganForm(stack);

        // Base texture requirements
        if (stage == STAGE_DORMANT || form == FORM_DEACTIVATED) {
            // Dormant or switched off both pick this texture, so lineage textures show only while
            // awakened and active.
            return "dynamicdojutsu:textures/dynamic/eyes/eye_blue.png"; // Dormant Ketsuryugan texture
        }

        // Check for custom Ketsuryugan lineage from config
        if (stack.func_77942_o()) {
            // A missing key reads as empty and falls through to the default texture.
            String lineageId = stack.func_77978_p().func_74779_i("custom_lineage");
            if (lineageId != null && !lineageId.isEmpty()) {
                CustomDojutsuConfig.KetsuryuganLineage lineage = CustomDojutsuConfig.getKetsuryuganLineage(lineageId);
                // A config lineage without its own texture also falls back to the default
                // activated texture.
                if (lineage != null && lineage.hasTexture()) {
                    return lineage.ketsuryugan_texture;
                }
            }
        }

        // Default activated texture
        return "dynamicdojutsu:textures/dynamic/ketsuryugan_activated.png";
    }

    /**
     * Add tooltip information (ONLY FOR KETSURYUGAN)
     */
    @SideOnly(Side.CLIENT)
    private static void addKetsuryuganTooltip(ItemStack stack, List<String> tooltip) {
        int stage = getStage(stack);
        int form = getKetsuryuganForm(stack);
        boolean active = isActive(stack);

        tooltip.add("");

        // Stage display
        String stageColor;
        String displayStageName;

        if (stage == STAGE_AWAKENED) {
            displayStageName = "Awakened";
        } else {
            displayStageName = "Unawakened";
        }

        stageColor = TextFormatting.WHITE.toString();
        // Example: an awakened stack shows "Stage: 1/1 (Awakened)"; the number is white at either
        // stage.
        tooltip.add(TextFormatting.GRAY + "Stage: " + stageColor + stage + "/1 " +
                TextFormatting.DARK_GRAY + "(" + displayStageName + ")");

        // The config value is a fraction scaled to percent and truncated by the int cast: 0.25 and
        // 0.257 both print 25%.
        tooltip.add(TextFormatting.AQUA + "Dodge Chance: "
                + (int)(DojutsuSettingsConfig.ketsuryuganDodge * 100) + "%"
                +  TextFormatting.DARK_GRAY + " (while active)");

        // Status
        String statusColor = active ? TextFormatting.GREEN.toString() : TextFormatting.GRAY.toString();
        String statusText = active ? "Active" : "Inactive";
        tooltip.add(TextFormatting.GRAY + "Status: " + statusColor + statusText);

        // The key hint appears only when activation is allowed and the eye is currently off.
        if (stage >= STAGE_AWAKENED && !active) {
            tooltip.add(TextFormatting.DARK_GRAY + "" + TextFormatting.ITALIC + "R key to activate");
        }

        tooltip.add("");

        // Abilities (if awakened) - ONLY FOR KETSURYUGAN
        if (stage >= STAGE_AWAKENED) {
            // Always show abilities when awakened, regardless of active state
            tooltip.addAll(DojutsuTooltipHelper.getKetsuryuganAbilityTooltip());

            if (form == FORM_DEACTIVATED) {
                tooltip.add("");
                tooltip.add(TextFormatting.YELLOW + "Activate to use abilities!");
            }
        }

        // Chakra cost
        if(form == FORM_ACTIVATED)
        {
            // Shown only while form is 1, the state in which the armour tick drains chakra.
            tooltip.add("");
            tooltip.add(TextFormatting.BLUE + "Chakra: " + getChakraCostInfo());
        }

        // Lore (if awakened and active)
        if (stage >= STAGE_AWAKENED && active) {
            tooltip.add("");
            tooltip.add(TextFormatting.DARK_RED + "" + TextFormatting.ITALIC + "\"The eyes that see through the crimson veil...\"");
        }
    }

    /**
     * Handle continuous Ketsuryugan effects
     * Only processes if the player owns this active Ketsuryugan
     */
    private static void handleKetsuryuganEffects(EntityPlayer player, ItemStack stack) {
        // An inactive or foreign stack gets no effect and its drain timer does not advance.
        if (!isActive(stack) || !isOwnedBy(stack, player)) {
            return;
        }

        // Apply night vision effect
        player.func_70690_d(new PotionEffect(MobEffects.field_76439_r, 220, 0, false, false));

        // Handle chakra drain
        handleChakraDrain(player, stack);
    }

    /**
     * Returns a readable text showing chakra cost, with numbers depending on config
     */
    private static String getChakraCostInfo() {
        // Chakra cost is taken from DojutsuSettings config section
        int amount = DojutsuSettingsConfig.KetsuryuganDrainAmount;
        int interval = DojutsuSettingsConfig.KetsuryuganDrainInterval;

        // Ticks become seconds at 20 per second: amount 5 with interval 40 reads "5 chakra/2.0s",
        // and 30 ticks reads 1.5s.
        float seconds = interval / 20.0f;
        return amount + " chakra/" + seconds + "s";
    }


    /**
     * Handle chakra drain for Ketsuryugan power
     */
    private static void handleChakraDrain(EntityPlayer player, ItemStack stack) {
        if (!stack.func_77942_o()) return;

        NBTTagCompound nbt = stack.func_77978_p();
        // The timer lives in the stack tag, so progress toward the next drain carries across ticks
        // and any form change resets it to 0.
        int timer = nbt.func_74762_e(NBT_CHAKRA_TIMER);

        // Increment timer
        timer++;

        // Drain chakra at intervals
        if (timer >= DojutsuSettingsConfig.KetsuryuganDrainInterval) {
            // Example: with interval 40 the stored timer runs 1..39 on successive ticks; the 40th
            // tick reaches 40, resets to 0 and drains once.
            timer = 0;

            try {
                // Get player's chakra pathway
                Chakra.PathwayPlayer pathway = Chakra.pathway(player);

                // Chakra drain amount from config
                double drainAmount = DojutsuSettingsConfig.KetsuryuganDrainAmount;

                // Try to consume chakra
                boolean success = pathway.consume(drainAmount);

                // A failed consume switches the form off, which clears is_active and stops further
                // drains and effects.
                if (!success) {
                    // Not enough chakra - deactivate
                    setKetsuryuganForm(stack, FORM_DEACTIVATED);

                    player.func_145747_a(new TextComponentString(
                            TextFormatting.RED + "Not enough chakra! Ketsuryugan deactivated."
                    ));
                }
            } catch (Exception e) {
                // Log chakra system failures
                System.err.println("[DynamicKetsuryugan] Error draining chakra: " + e.getMessage());
            }
        }

        // Written after the drain so the incremented or reset value is kept; on failure it matches
        // the 0 that setKetsuryuganForm wrote.
        nbt.func_74768_a(NBT_CHAKRA_TIMER, timer);
    }

    /**
     * Create Ketsuryugan for a specific player
     */
    public static ItemStack createForPlayer(EntityPlayer player, int stage) {
        // Relies on helmet having been set by a constructor call.
        ItemStack Ketsuryugan = new ItemStack(helmet, 1);

        // Initialize NBT
        if (!Ketsuryugan.func_77942_o()) {
            Ketsuryugan.func_77982_d(new NBTTagCompound());
        }

        // Starts from dormant defaults that the ownership and stage writes below overwrite.
        initializeKetsuryugan(Ketsuryugan);

        // Set as owned by the specific player BEFORE calling setOwner
        NBTTagCompound nbt = Ketsuryugan.func_77978_p();
        nbt.func_74757_a(NBT_IS_OWNED, true);
        nbt.func_74778_a(NBT_OWNER_ID, player.func_110124_au().toString());

        // Set awakening based on stage
        if (stage >= STAGE_AWAKENED) {
            nbt.func_74768_a(NBT_STAGE, STAGE_AWAKENED);
            nbt.func_74757_a(NBT_IS_AWAKENED, true);
            nbt.func_74768_a(NBT_MAX_FORM, FORM_ACTIVATED);
        }

        // Call setOwner to ensure proper initialization
        if (Ketsuryugan.func_77973_b() instanceof net.narutomod.item.ItemDojutsu.Base) {
            net.narutomod.item.ItemDojutsu.Base dojutsuItem = (net.narutomod.item.ItemDojutsu.Base) Ketsuryugan.func_77973_b();
            dojutsuItem.setOwner(Ketsuryugan, player);

            // Set the most recent worn time
            player.getEntityData().func_74772_a(
                    NarutomodModVariables.MostRecentWornDojutsuTime,
                    player.field_70170_p.func_82737_E()
            );
        }

        return Ketsuryugan;
    }

    /**
     * Create unawakened Ketsuryugan for a specific player
     */
    public static ItemStack createDormantKetsuryugan(EntityPlayer player) {
        return createForPlayer(player, STAGE_DORMANT);
    }

    /**
     * Create awakened Ketsuryugan for a specific player
     */
    public static ItemStack createAwakenedKetsuryugan(EntityPlayer player) {
        return createForPlayer(player, STAGE_AWAKENED);
    }

    /**
     * Reset the Ketsuryugan to a specific stage
     */
    public static void resetToStage(ItemStack helmet, int stage) {
        // Unlike setStage, any stage value is stored as given, while is_awakened and max form
        // treat 1 or more as awakened; the form always ends switched off.
        if (!helmet.func_77942_o()) {
            initializeKetsuryugan(helmet);
        }

        NBTTagCompound nbt = helmet.func_77978_p();
        nbt.func_74768_a(NBT_STAGE, stage);
        nbt.func_74757_a(NBT_IS_AWAKENED, stage >= STAGE_AWAKENED);
        nbt.func_74768_a(NBT_Ketsuryugan_FORM, FORM_DEACTIVATED);
        nbt.func_74757_a(NBT_IS_ACTIVE, false);

        // Set max form based on stage
        if (stage >= STAGE_AWAKENED) {
            nbt.func_74768_a(NBT_MAX_FORM, FORM_ACTIVATED);
        } else {
            nbt.func_74768_a(NBT_MAX_FORM, FORM_DEACTIVATED);
        }

        // Clear any eye strain
        nbt.func_74768_a("dojutsu_eye_strain", 0);
        // These eye-strain keys are written under literal names on the same stack tag.
        nbt.func_74776_a("eye_strain_percentage", 0.0f);
        nbt.func_74757_a("dojutsu_blinded", false);
    }

    // === MODEL REGISTRATION ===
    @SideOnly(Side.CLIENT)
    public void registerModels(ModelRegistryEvent event) {
        // Uses the static helmet, so it must run after a constructor call.
        ModelLoader.setCustomModelResourceLocation(this.helmet, 0,
                new ModelResourceLocation("dynamicdojutsu:dynamic_Ketsuryugan", "inventory"));
    }

    // === REGISTRATION ===
    public void registerItem() {
        // Must follow construction, since helmet is null before initItem.
        GameRegistry.findRegistry(Item.class).register(this.helmet);
    }
}
