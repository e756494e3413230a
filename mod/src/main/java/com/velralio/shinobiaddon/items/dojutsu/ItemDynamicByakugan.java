/*
 * Defines one helmet item whose whole state lives in the stack's NBT compound: a stage (0 dormant,
 * 1 Byakugan, 2 Tenseigan), a current form capped by that stage, an active flag, a drain timer,
 * owner data, a golden flag rolled once, and a merge counter. Constructing the class builds the
 * item and stores it in the static helmet field, which registerItem, registerModels and
 * createForPlayer then read, so construction has to come first. Each armor tick applies potion
 * effects and drains chakra through handleByakuganEffects, ticks the ability classes and records
 * wear time. Inventory ticks roll the golden variant, and the texture and tooltip are chosen from
 * the same NBT keys.
 */
package com.velralio.shinobiaddon.items.dojutsu;

import com.velralio.shinobiaddon.config.CustomDojutsuConfig;
import com.velralio.shinobiaddon.config.DojutsuSettingsConfig;
import com.velralio.shinobiaddon.creativetab.ShinobiAddonTab;
import com.velralio.shinobiaddon.handler.DojutsuTooltipHelper;
import com.velralio.shinobiaddon.handler.texturehandlers.CustomTenseiganTextureHandler;
import com.velralio.shinobiaddon.items.jutsu.ItemTenseiganChakraModeCustom;
import com.velralio.shinobiaddon.jutsu.dojutsuabilities.EightTrigrams64PalmsAbility;
import com.velralio.shinobiaddon.jutsu.dojutsuabilities.TenseiganAnimalPathAbility;
import com.velralio.shinobiaddon.jutsu.dojutsuabilities.TenseiganNarakaPathAbility;
import com.velralio.shinobiaddon.jutsu.dojutsuabilities.TenseiganShinraTenseiAbility;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Random;

import javax.annotation.Nullable;

import net.minecraft.client.model.ModelBiped;
import net.minecraft.client.model.ModelRenderer;
import net.minecraft.client.renderer.block.model.ModelResourceLocation;
import net.minecraft.client.util.ITooltipFlag;
import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.init.MobEffects;
import net.minecraft.inventory.EntityEquipmentSlot;
import net.minecraft.item.Item;
import net.minecraft.item.ItemArmor;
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
 * Every helper is static and takes the stack, so any stack of helmet can be read or changed
 * without an instance of this class.
 */
public class ItemDynamicByakugan {
    
    /**
     * Keys shared by every accessor below; initializeByakugan writes ten of them with defaults,
     * while NBT_CUSTOM_LINEAGE is only ever read in this class.
     */
    private static final String NBT_STAGE = "byakugan_stage";
    private static final String NBT_CURRENT_FORM = "current_form"; 
    private static final String NBT_IS_AWAKENED = "is_awakened";
    private static final String NBT_IS_ACTIVE = "is_active";
    private static final String NBT_CHAKRA_TIMER = "chakra_timer";
    private static final String NBT_IS_OWNED = "is_owned";
    private static final String NBT_OWNER_ID = "owner_id"; 
    private static final String NBT_IS_GOLDEN = "is_golden_variant";
    private static final String NBT_VARIANT_ROLLED = "variant_rolled";
    private static final String NBT_MERGE_COUNT = "byakugan_merge_count";
    private static final String NBT_CUSTOM_LINEAGE = "custom_lineage";
    
    /**
     * Stages and forms share the numbers 0 to 2, which lets setCurrentForm accept a form only when
     * it is no greater than the stage.
     */
    public static final int STAGE_DORMANT = 0; 
    public static final int STAGE_BYAKUGAN = 1; 
    public static final int STAGE_TENSEIGAN = 2; 
    
    public static final int FORM_INACTIVE = 0;
    public static final int FORM_BYAKUGAN = 1;
    public static final int FORM_TENSEIGAN = 2;
    
    /**
     * Compared against Random.nextDouble in rollForGoldenVariant, so on average one stack in ten
     * turns golden.
     */
    private static final double GOLDEN_VARIANT_CHANCE = 0.10;
    
    /**
     * Assigned only by initItem, so it stays null until the class is constructed and is replaced
     * if the class is constructed again.
     */
    public static Item helmet = null;
    private static final Random RANDOM = new Random();
    
    public ItemDynamicByakugan() {
        initItem();
    }
    
    private void initItem() {
        // Material with durability 0, per-slot reduction {2, 5, 6, 15}, enchantability 0, no equip
        // sound and toughness 1.0; the texture prefix here is bypassed because getArmorTexture is
        // overridden below.
        ItemArmor.ArmorMaterial material = EnumHelper.addArmorMaterial(
            "DYNAMIC_BYAKUGAN", "dynamicdojutsu:dynamic_byakugan_", 
            0, new int[]{2, 5, 6, 15}, 0, null, 1.0f);
            
        helmet = new ItemDojutsu.Base(material) {
            
            @Override
            public String getArmorTexture(ItemStack stack, Entity entity, 
                    EntityEquipmentSlot slot, String type) {
                // The chosen path depends on form, active state, golden flag and the wearer's main
                // hand, and the call can also rewrite the stored form.
                return getByakuganTexture(stack, entity);
            }
            
            @Override
            @SideOnly(Side.CLIENT)
            public ModelBiped getArmorModel(EntityLivingBase living, ItemStack stack, 
                    EntityEquipmentSlot slot, ModelBiped defaultModel) {
                // The model's fields are reached through reflection on its concrete class.
                ModelBiped model = super.getArmorModel(living, stack, slot, defaultModel);
                
                try {
                    // getDeclaredField only sees fields declared on this exact class, so a model
                    // that inherits or lacks them throws, and the empty catch returns the model
                    // unchanged; if crown succeeds but hornMiddle fails, the crown stays hidden.
                    Class<?> modelClass = model.getClass();
                    
                    // Hide crown
                    Field crownField = modelClass.getDeclaredField("crown");
                    crownField.setAccessible(true);
                    ModelRenderer crown = (ModelRenderer)crownField.get(model);
                    crown.field_78806_j = false; 
                    
                    // Show horns
                    Field hornMiddleField = modelClass.getDeclaredField("hornMiddle");
                    hornMiddleField.setAccessible(true);
                    ModelRenderer hornMiddle = (ModelRenderer)hornMiddleField.get(model);
                    hornMiddle.field_78806_j = true; 
                    
                } catch (Exception e) {
                }
                
                return model;
            }
            
            @Override
            public void onArmorTick(World world, EntityPlayer entity, ItemStack itemstack) {
                if (!world.field_72995_K) {
                    // Returns early unless the stack is active and owned by this wearer, so an
                    // unowned stack grants no effects and drains no chakra.
                    handleByakuganEffects(entity, itemstack);
                    
                    // Tick 64 Palms stance
                    EightTrigrams64PalmsAbility.tickStance(entity);
                    
                    // Cleanup Naraka Path if player dead (check once per second)
                    if (entity.field_70173_aa % 20 == 0) {
                        TenseiganNarakaPathAbility.cleanupIfDead(entity);
                    }
                    
                    // Both ticks need Tenseigan form and activity; deactivating moves the form
                    // back to Byakugan, so they stop together.
                    if (getCurrentForm(itemstack) == FORM_TENSEIGAN && isActive(itemstack)) {
                        // Tick Shinra Tensei charging
                        TenseiganShinraTenseiAbility.tickCharging(entity, true);
                        
                        // Tick Animal Path holding state
                        TenseiganAnimalPathAbility.tickHolding(entity);
                    }
                    
                    // Update most recently worn dojutsu time
                    if (isActive(itemstack) && isOwnedBy(itemstack, entity)) {
                        // Only the owner of an active stack updates this time; createForPlayer
                        // writes the same key when it builds a stack.
                        entity.getEntityData().func_74772_a(NarutomodModVariables.MostRecentWornDojutsuTime, world.func_82737_E());
                    }
                }
            }
            
            @Override
            public void func_77663_a(ItemStack itemstack, World world, Entity entity, int slot, boolean selected) {
                super.func_77663_a(itemstack, world, entity, slot, selected);
                
                // Roll for golden variant once, while held by a player
                if (!world.field_72995_K && entity instanceof EntityPlayer) {
                    // Called on every inventory tick, but rollForGoldenVariant records that it has
                    // rolled, so only the first call for a stack changes anything.
                    rollForGoldenVariant(itemstack, (EntityPlayer) entity);
                }
            }
            
            @Override
            public void setOwner(ItemStack stack, EntityLivingBase entityIn) {
                // Defaults are written only when the stage key is missing, so a stack that already
                // has progress keeps it; the owner id is stored as a string because isOwnedBy
                // compares strings.
                super.setOwner(stack, entityIn);
                
                if (!stack.func_77942_o()) {
                    stack.func_77982_d(new NBTTagCompound());
                }
                NBTTagCompound nbt = stack.func_77978_p();
                if (!nbt.func_74764_b(NBT_STAGE)) {
                    initializeByakugan(stack);
                }
                nbt.func_74757_a(NBT_IS_OWNED, true);
                nbt.func_74778_a(NBT_OWNER_ID, entityIn.func_110124_au().toString());
                nbt.func_74780_a("ByakuganCount", 1);
            }
            
            @Override
            public int func_77619_b() {
                return 0;
            }
            
            @Override
            public boolean func_82789_a(ItemStack toRepair, ItemStack repair) {
                return false;
            }
            
            @Override
            public int func_77612_l() {
                return 0;
            }
            
            @Override
            public boolean func_77645_m() {
                return false;
            }
            
            @Override
            @SideOnly(Side.CLIENT)
            public void func_77624_a(ItemStack stack, @Nullable World worldIn, List<String> tooltip, ITooltipFlag flagIn) {
                super.func_77624_a(stack, worldIn, tooltip, flagIn);
                // The Byakugan lines are appended after whatever the parent tooltip added.
                addByakuganTooltip(stack, tooltip);
            }
            
            // Jutsu keys 1 to 3 return false for every input.
            public boolean onJutsuKey1(boolean is_pressed, ItemStack stack, EntityPlayer entity) {
                return false;
            }
            
            public boolean onJutsuKey2(boolean is_pressed, ItemStack stack, EntityPlayer entity) {
                return false;
            }
            
            public boolean onJutsuKey3(boolean is_pressed, ItemStack stack, EntityPlayer entity) {
                return false;
            }

            // Cycles the Six Paths selection; returns false outside Tenseigan form, otherwise true
            // for both press and release.
            public boolean onSwitchJutsuKey(boolean is_pressed, ItemStack stack, EntityPlayer entity) {

                if (getCurrentForm(stack) != FORM_TENSEIGAN) return false;
                
                if (!isActive(stack)) {
                    // The warning is shown on press only, so one key tap gives one message.
                    if (is_pressed) {
                        entity.func_146105_b(new TextComponentString(
                            TextFormatting.RED + "Activate your Tenseigan first!"), true);
                    }
                    return true;
                }

                // The path advances on release, so a press followed by a release moves it exactly
                // once.
                if (!is_pressed) {

                    NBTTagCompound nbt = stack.func_77942_o() ? stack.func_77978_p() : new NBTTagCompound();
                    if (!stack.func_77942_o()) stack.func_77982_d(nbt);

                    // A missing key reads as 0, so the first cycle starts from Deva Path.
                    int current = nbt.func_74762_e("tenseigan_six_paths_current");
                    int next = current + 1;

                    // Produces the cycle 0, 2, 3, 4, 5, 0 and skips 1, so the null entry at index
                    // 1 is never shown; stored 5 gives 6, which wraps to 0, "Deva Path".
                    if (next == 1) next = 2;
                    if (next > 5) next = 0;
                    
                    nbt.func_74768_a("tenseigan_six_paths_current", next);
                    
                    String[] pathNames = {
                        "Deva Path",     
                        null,            
                        "Animal Path",   
                        "Preta Path",  
                        "Naraka Path",   
                        "Outer Path"     
                    };

                    boolean isGolden = isGoldenVariant(stack);
                    // Golden stacks prefix the path message with a gold star.
                    String goldenPrefix = isGolden ? TextFormatting.GOLD + "✦ " : "";
                    
                    entity.func_146105_b(new TextComponentString(
                        TextFormatting.AQUA + goldenPrefix + "Path: " + TextFormatting.WHITE + pathNames[next]), true);
                }
                return true;
            }
        }.func_77655_b("dynamic_byakugan").setRegistryName("dynamic_byakugan");
        helmet.func_77637_a(ShinobiAddonTab.SHINOBI_ADDON_TAB);
    }
    /**
     * Check if this Byakugan is a golden variant (10% chance)
     */
    public static boolean isGoldenVariant(ItemStack stack) {
        // Unlike getStage, this reads without initializing, so a stack with no tag reports false
        // and is left as it is.
        if (!stack.func_77942_o()) return false;
        return stack.func_77978_p().func_74767_n(NBT_IS_GOLDEN);
    }
    
    /**
     * Set golden variant status
     */
    public static void setGoldenVariant(ItemStack stack, boolean isGolden) {
        if (!stack.func_77942_o()) stack.func_77982_d(new NBTTagCompound());
        stack.func_77978_p().func_74757_a(NBT_IS_GOLDEN, isGolden);
    }
    
    /**
     * Roll for golden variant (10% chance)
     */
    private static void rollForGoldenVariant(ItemStack stack, EntityPlayer player) {
        // A stack with no tag gets the full default set first, so the rolled flag below starts
        // false.
        if (!stack.func_77942_o()) initializeByakugan(stack);
        
        NBTTagCompound nbt = stack.func_77978_p();
        
        // Check if already rolled
        if (nbt.func_74767_n(NBT_VARIANT_ROLLED)) return;
        
        // The flag is stored before the roll, so a miss is kept as surely as a hit and later ticks
        // never roll again.
        nbt.func_74757_a(NBT_VARIANT_ROLLED, true);
        
        // Roll for golden variant
        if (RANDOM.nextDouble() < GOLDEN_VARIANT_CHANCE) {
            setGoldenVariant(stack, true);
            
            player.func_145747_a(new TextComponentString(
                TextFormatting.YELLOW + "You obtained a " + TextFormatting.GOLD + "Golden Byakugan" + 
                TextFormatting.YELLOW + "! (10% chance)"));
        }
    }
    
    /**
     * This getter can write: a stack with no tag is first filled with defaults, so it returns
     * STAGE_DORMANT.
     */
    public static int getStage(ItemStack stack) {
        if (!stack.func_77942_o()) {
            initializeByakugan(stack);
        }
        return stack.func_77978_p().func_74762_e(NBT_STAGE);
    }
    
    public static void setStage(ItemStack stack, int stage) {
        if (!stack.func_77942_o()) {
            initializeByakugan(stack);
        }
        
        NBTTagCompound nbt = stack.func_77978_p();
        // Out-of-range stages are ignored without a message; the awakened flag is kept in step,
        // but the current form is not adjusted, so lowering the stage can leave a form above it
        // until getByakuganTexture clamps it.
        if (stage >= STAGE_DORMANT && stage <= STAGE_TENSEIGAN) {
            nbt.func_74768_a(NBT_STAGE, stage);
            nbt.func_74757_a(NBT_IS_AWAKENED, stage >= STAGE_BYAKUGAN);
        }
    }
    
    public static String getStageName(int stage) {
        switch (stage) {
            case STAGE_DORMANT: return "Unawakened";
            case STAGE_BYAKUGAN: return "Byakugan";
            case STAGE_TENSEIGAN: return "Tenseigan";
            default: return "Unknown";
        }
    }
    
    public static boolean isAwakened(ItemStack stack) {
        // Both checks derive from the stored stage, not from the awakened flag.
        return getStage(stack) >= STAGE_BYAKUGAN;
    }
    
    public static boolean isTenseigan(ItemStack stack) {
        return getStage(stack) >= STAGE_TENSEIGAN;
    }
    
    /**
     * Awaken Byakugan
     */
    public static void awakenByakugan(ItemStack stack) {
        // The stage has to be set first, because setCurrentForm rejects a form above the stage; in
        // the reverse order form 1 on a dormant stack would be refused and logged.
        setStage(stack, STAGE_BYAKUGAN);
        
        // Set current form to Byakugan
        setCurrentForm(stack, FORM_BYAKUGAN);
    }
    
    /**
     * Evolve to Tenseigan
     */
    public static void evolveTenseigan(ItemStack stack) {
        // Form and active state stay unchanged, so reaching Tenseigan form afterwards takes a form
        // switch.
        setStage(stack, STAGE_TENSEIGAN);
    }

    /**
     * Check if this Tenseigan has a custom pattern assigned
     */
    public static boolean hasCustomTenseiganPattern(ItemStack stack) {
        // The pattern helpers below only delegate to CustomTenseiganTextureHandler.
        return CustomTenseiganTextureHandler.hasCustomPattern(stack);
    }
    
    /**
     * Get the custom pattern ID for this Tenseigan
     */
    public static String getCustomTenseiganPattern(ItemStack stack) {
        return CustomTenseiganTextureHandler.getCustomPatternId(stack);
    }
    
    /**
     * Assign a custom Tenseigan pattern to this Tenseigan
     */
    public static boolean setCustomTenseiganPattern(ItemStack stack, String patternId) {
        return CustomTenseiganTextureHandler.assignCustomPattern(stack, patternId);
    }
    
    /**
     * Remove custom pattern from this Tenseigan
     */
    public static void removeCustomTenseiganPattern(ItemStack stack) {
        CustomTenseiganTextureHandler.removeCustomPattern(stack);
    }

    /**
     * Like getStage, this initializes a stack with no tag, and it then returns FORM_INACTIVE.
     */
    public static int getCurrentForm(ItemStack stack) {
        if (!stack.func_77942_o()) {
            initializeByakugan(stack);
        }
        return stack.func_77978_p().func_74762_e(NBT_CURRENT_FORM);
    }
    
    public static void setCurrentForm(ItemStack stack, int form) {
        if (!stack.func_77942_o()) {
            initializeByakugan(stack);
        }
        
        // Reads the stage after any initialization above, so a fresh stack has stage 0 and accepts
        // only form 0.
        int stage = getStage(stack);
        
        // Can only switch to forms <= current stage
        if (form >= FORM_INACTIVE && form <= stage) {
            stack.func_77978_p().func_74768_a(NBT_CURRENT_FORM, form);
        } else {
            System.out.println("[DynamicByakugan] Invalid form " + form + " for stage " + stage);
        }
    }
    
    public static String getFormName(int form) {
        switch (form) {
            case FORM_INACTIVE: return "Inactive";
            case FORM_BYAKUGAN: return "Byakugan";
            case FORM_TENSEIGAN: return "Tenseigan";
            default: return "Unknown";
        }
    }
    
    public static void switchToNextForm(ItemStack stack) {
        int currentForm = getCurrentForm(stack);
        int stage = getStage(stack);
        
        // Wraps to inactive past the stage: at stage 2, form 2 becomes 3, which is above 2, so 0;
        // at stage 0 the result is always 0.
        int nextForm = currentForm + 1;
        if (nextForm > stage) {
            nextForm = FORM_INACTIVE;
        }
        
        setCurrentForm(stack, nextForm);
    }
    
    public static void switchToPreviousForm(ItemStack stack) {
        int currentForm = getCurrentForm(stack);
        int stage = getStage(stack);
        
        // Wraps from inactive to the highest allowed form: form 0 on a Tenseigan stage becomes 2.
        int prevForm = currentForm - 1;
        if (prevForm < FORM_INACTIVE) {
            prevForm = stage;
        }
        
        setCurrentForm(stack, prevForm);
    }
    
    public static int getMaxForm(ItemStack stack) {
        // The highest form equals the stage because the two share numbering.
        return getStage(stack); 
    }
    
    public static boolean isActive(ItemStack stack) {
        // Does not initialize; a stack with no tag reads as inactive.
        if (!stack.func_77942_o()) return false;
        return stack.func_77978_p().func_74767_n(NBT_IS_ACTIVE);
    }
    
    public static boolean isOwnedBy(ItemStack stack, EntityLivingBase entity) {
        if (!stack.func_77942_o()) return false;
        NBTTagCompound nbt = stack.func_77978_p();
        // Both the owned flag and an exact match between the stored id string and the entity's id
        // string are required.
        if (!nbt.func_74767_n(NBT_IS_OWNED)) return false;
        return nbt.func_74779_i(NBT_OWNER_ID).equals(entity.func_110124_au().toString());
    }
    
    /**
     * Turning on is refused without any write when the stage is dormant or the form is inactive;
     * turning off always proceeds.
     */
    public static void setByakuganActive(ItemStack stack, boolean active) {
        if (!stack.func_77942_o()) {
            initializeByakugan(stack);
        }
        
        if (active && !isAwakened(stack)) {
            return;
        }
        
        // At least Byakugan form
        int currentForm = getCurrentForm(stack);
        if (active && currentForm == FORM_INACTIVE) {
            return;
        }
        
        NBTTagCompound nbt = stack.func_77978_p();
        
        // Leaving the active state from Tenseigan form steps the form back to Byakugan, which also
        // stops the Tenseigan-only ability ticks.
        if (!active && currentForm == FORM_TENSEIGAN) {
            setCurrentForm(stack, FORM_BYAKUGAN);
        }
        
        nbt.func_74757_a(NBT_IS_ACTIVE, active);
        // The timer restarts on both activation and deactivation, so the first drain after
        // activation waits a full interval.
        nbt.func_74768_a(NBT_CHAKRA_TIMER, 0);
    }
    
    public static void toggleActivation(ItemStack stack) {
        boolean currentlyActive = isActive(stack);
        // On a dormant stack or an inactive form, toggling on does nothing and the stack stays
        // inactive.
        setByakuganActive(stack, !currentlyActive);
    }
    
    /**
     * Overwrites every listed key, including owner, golden and merge data; callers here use it
     * only for stacks with no tag, with no stage key, or just created.
     */
    public static void initializeByakugan(ItemStack stack) {
        if (!stack.func_77942_o()) {
            stack.func_77982_d(new NBTTagCompound());
        }
        
        NBTTagCompound nbt = stack.func_77978_p();
        nbt.func_74768_a(NBT_STAGE, STAGE_DORMANT);
        nbt.func_74768_a(NBT_CURRENT_FORM, FORM_INACTIVE);
        nbt.func_74757_a(NBT_IS_AWAKENED, false);
        nbt.func_74757_a(NBT_IS_ACTIVE, false);
        nbt.func_74768_a(NBT_CHAKRA_TIMER, 0);
        nbt.func_74757_a(NBT_IS_OWNED, false);
        nbt.func_74778_a(NBT_OWNER_ID, "");
        nbt.func_74757_a(NBT_IS_GOLDEN, false);
        nbt.func_74757_a(NBT_VARIANT_ROLLED, false);
        nbt.func_74768_a(NBT_MERGE_COUNT, 0);
    }
    
    /**
     * Picks the armor texture path from form, active flag, golden flag, custom pattern or lineage,
     * and the wearer's main hand.
     */
    private static String getByakuganTexture(ItemStack stack, Entity entity) {
        int currentForm = getCurrentForm(stack);
        boolean active = isActive(stack);
        boolean golden = isGoldenVariant(stack);
        int stage = getStage(stack);

        // A stored form above the stage is clamped and written back, so this render-time call
        // changes the stack: stage 1 with form 2 becomes form 1.
        if (currentForm > stage) {
            currentForm = stage;
            setCurrentForm(stack, currentForm);
        }

        // Check if holding TCM (for Tenseigan form)
        boolean holdingTCM = false;
        // Only the main hand counts; holding the chakra mode item in the off hand does not select
        // the TCM textures.
        if (entity instanceof EntityPlayer) {
            EntityPlayer player = (EntityPlayer) entity;
            ItemStack mainHand = player.func_184614_ca();
            if (mainHand.func_77973_b() instanceof ItemTenseiganChakraModeCustom) {
                holdingTCM = true;
            }
        }

        // Tenseigan Activated Form
        if (currentForm == FORM_TENSEIGAN && active) {
            // Check for custom Tenseigan pattern first
            if (entity instanceof EntityPlayer) {
                EntityPlayer player = (EntityPlayer) entity;
                // A custom pattern from the handler wins; a null result falls through to the four
                // defaults chosen by TCM and golden.
                String customTexture = CustomTenseiganTextureHandler.getCustomTexture(player, stack, holdingTCM);
                if (customTexture != null) {
                    return customTexture;
                }
            }
            
            // Fall back to default Tenseigan textures
            if (holdingTCM) {
                if (golden) {
                    return "dynamicdojutsu:textures/dynamic/tenseigan/tenseigan_golden_activated_tcm.png";
                } else {
                    return "dynamicdojutsu:textures/dynamic/tenseigan/tenseigan_activated_tcm.png";
                }
            } else {
                if (golden) {
                    return "dynamicdojutsu:textures/dynamic/tenseigan/tenseigan_golden_activated.png";
                } else {
                    return "dynamicdojutsu:textures/dynamic/tenseigan/tenseigan_activated.png";
                }
            }
        }
        // Byakugan Form (active or inactive)
        else if (currentForm == FORM_BYAKUGAN || (currentForm == FORM_TENSEIGAN && !active)) {
            if (active) {
                // Check for custom lineage texture first (if holder is a player)
                if (entity instanceof EntityPlayer) {
                    // A lineage texture is used only for an active player wearer, a non-empty
                    // lineage id and a non-empty configured path; otherwise the default textures
                    // apply.
                    String lineageId = stack.func_77942_o() ? 
                        stack.func_77978_p().func_74779_i(NBT_CUSTOM_LINEAGE) : "";
                    if (lineageId != null && !lineageId.isEmpty()) {
                        String customTex = CustomDojutsuConfig.getByakuganTexture(lineageId);
                        if (customTex != null && !customTex.isEmpty()) {
                            return customTex;
                        }
                    }
                }
                
                // Fall back to default Byakugan textures
                if (golden) {
                    return "dynamicdojutsu:textures/dynamic/byakugan_golden_activated.png";
                } else {
                    return "dynamicdojutsu:textures/dynamic/byakugan_activated.png";
                }
            } else {
                // Inactive Byakugan
                if (golden) {
                    return "dynamicdojutsu:textures/dynamic/byakugan_golden_inactive.png";
                } else {
                    if (entity instanceof EntityPlayer) {
                        return "dynamicdojutsu:textures/dynamic/eyes/eye_byakugan_default.png";
                    }
                    return "dynamicdojutsu:textures/dynamic/eyes/eye_byakugan_default.png";
                }
            }
        }
        // Dormant Byakugan
        else {
            // Reached by a dormant stage or an inactive form, and the golden flag alone picks the
            // path.
            if (golden) {
                return "dynamicdojutsu:textures/dynamic/byakugan_golden_inactive.png";
            } else {
                return "dynamicdojutsu:textures/dynamic/eyes/eye_byakugan_default.png";
            }
        }
    }
    
    
    @SideOnly(Side.CLIENT)
    private static void addByakuganTooltip(ItemStack stack, List<String> tooltip) {
        int stage = getStage(stack);
        int currentForm = getCurrentForm(stack);
        boolean active = isActive(stack);
        boolean golden = isGoldenVariant(stack);
        int mergeCount = getMergeCount(stack);

        tooltip.add("");
        
        // Stage
        String stageColor = "";
        String displayStageName = "";

        if (stage == STAGE_TENSEIGAN) {
            stageColor = TextFormatting.WHITE.toString();
            displayStageName = "Tenseigan";
        } else if (stage == STAGE_BYAKUGAN) {
            stageColor = TextFormatting.WHITE.toString();
            displayStageName = "Byakugan";
        } else {
            stageColor = TextFormatting.WHITE.toString();
            displayStageName = "Unawakened";
        }
        
        // Stage 1 renders "Stage: 1/2 (Byakugan)"; every stage uses white, so only the name
        // differs.
        tooltip.add(TextFormatting.GRAY + "Stage: " + stageColor + stage + "/2 " + 
            TextFormatting.DARK_GRAY + "(" + displayStageName + ")");
        // The configured fraction is multiplied by 100 and truncated by the int cast, so 0.255
        // shows as 25%.
        tooltip.add(TextFormatting.AQUA + "Dodge Chance: " + 
            (int)(DojutsuSettingsConfig.byakuganDodge * 100) + "%" + TextFormatting.DARK_GRAY + " (while active)");
        
        // Status
        String statusColor = active ? TextFormatting.GREEN.toString() : TextFormatting.GRAY.toString();
        String statusText = active ? "Active" : "Inactive";
        tooltip.add(TextFormatting.GRAY + "Status: " + statusColor + statusText);
        tooltip.add("");
        
        // Golden variant
        if (golden) {
            tooltip.add(TextFormatting.GOLD + "Golden Variant");
            tooltip.add(TextFormatting.YELLOW + "" + TextFormatting.ITALIC + "A rare variant (10% chance)");
            tooltip.add("");
        }
        
        // Lineage (if custom)
        String lineageId = stack.func_77942_o() ? 
            stack.func_77978_p().func_74779_i(NBT_CUSTOM_LINEAGE) : "";
        // The lineage line appears only when the stored id resolves to a configured lineage.
        if (lineageId != null && !lineageId.isEmpty()) {
            CustomDojutsuConfig.ByakuganLineage lineage = CustomDojutsuConfig.getByakuganLineage(lineageId);
            if (lineage != null) {
                tooltip.add(TextFormatting.GRAY + "Lineage: " + TextFormatting.AQUA + lineage.getDisplayName());
            }
        }
        
        // Pattern (for Tenseigan)
        if (stage >= STAGE_TENSEIGAN) {
            String customPattern = CustomTenseiganTextureHandler.getCustomPatternId(stack);
            // The pattern line is shown only when the handler returns a non-null id for this
            // stack.
            if (customPattern != null) {
                // Get pretty name from pattern ID
                String patternName = CustomTenseiganTextureHandler.getPatternName(customPattern);
                tooltip.add(TextFormatting.GRAY + "Pattern: " + TextFormatting.LIGHT_PURPLE + patternName);
            }
        }
        
        // Form (for Byakugan and Tenseigan)
        if (stage >= STAGE_BYAKUGAN) {
            String formName = getFormName(currentForm);
            String formColor;
            
            if (currentForm == FORM_TENSEIGAN) {
                formColor = TextFormatting.AQUA.toString();
            } else if (currentForm == FORM_BYAKUGAN) {
                formColor = TextFormatting.WHITE.toString();
            } else {
                formColor = TextFormatting.DARK_GRAY.toString();
            }
            
            tooltip.add(TextFormatting.GRAY + "Form: " + formColor + formName);
            tooltip.add(TextFormatting.DARK_GRAY + "" + TextFormatting.ITALIC + "Arrow Keys to switch forms");
        }
        
        // Merge progress (Byakugan stage only)
        if (stage == STAGE_BYAKUGAN) {
            tooltip.add("");
            TextFormatting progressColor = mergeCount >= 4 ? TextFormatting.AQUA : TextFormatting.YELLOW;
            tooltip.add(TextFormatting.GRAY + "Merges: " + progressColor + mergeCount + "/4");
            
            if (mergeCount < 4) {
                tooltip.add(TextFormatting.DARK_GRAY + "" + TextFormatting.ITALIC + "Absorb " + (4 - mergeCount) + " more Byakugan to evolve");
            } else {
                tooltip.add(TextFormatting.AQUA + "" + TextFormatting.ITALIC + "Ready to evolve to Tenseigan!");
            }
        }
        
        // Abilities
        if (active) {
            tooltip.add("");
            
            // Show abilities for current form
            if (currentForm == FORM_TENSEIGAN) {
                tooltip.addAll(DojutsuTooltipHelper.getTenseiganAbilityTooltip(stack));
            } else {
                tooltip.addAll(DojutsuTooltipHelper.getByakuganAbilityTooltip());
            }
        }
        
        // Chakra cost info
        if (active) {
            tooltip.add("");
            String chakraCost = getChakraCostInfo(currentForm);
            tooltip.add(TextFormatting.BLUE + "Chakra: " + chakraCost);
        }
    }

    
    private static void handleByakuganEffects(EntityPlayer player, ItemStack stack) {
        // Three gates apply in turn: active, owned by this player, and form not inactive; each
        // failure returns before any effect or drain.
        if (!isActive(stack) || !isOwnedBy(stack, player)) {
            return;
        }
        
        int currentForm = getCurrentForm(stack);
        
        if (currentForm == FORM_INACTIVE) {
            return;
        }
        
        // Night vision and haste (11 second duration)
        player.func_70690_d(new PotionEffect(MobEffects.field_76439_r, 220, 0, false, false));
        player.func_70690_d(new PotionEffect(MobEffects.field_76422_e, 220, 2, false, false));
        
        // Tenseigan specific effects
        if (currentForm == FORM_TENSEIGAN) {
            // These 60-tick effects are likewise reapplied every tick, so they last at most 3
            // seconds after Tenseigan form ends or the helmet comes off.
            player.func_70690_d(new PotionEffect(MobEffects.field_76424_c, 60, 4, false, false));
            player.func_70690_d(new PotionEffect(MobEffects.field_76429_m, 60, 2, false, false));
        }
        
        // Drain chakra
        handleChakraDrain(player, stack);
    }
    
    /**
     * Returns the configured cost for the form as text: amount 5 and interval 40 give 40 / 20.0 =
     * 2.0, so "5 chakra/2.0s".
     */
    private static String getChakraCostInfo(int currentForm) {
        int amount;
        int interval;
        
        if (currentForm == FORM_TENSEIGAN) {
            amount = DojutsuSettingsConfig.tenseiganDrainAmount;
            interval = DojutsuSettingsConfig.tenseiganDrainInterval;
        } else {
            amount = DojutsuSettingsConfig.byakuganDrainAmount;
            interval = DojutsuSettingsConfig.byakuganDrainInterval;
        }
        
        float seconds = interval / 20.0f;
        return amount + " chakra/" + seconds + "s";
    }
    
    /**
     * The tick count lives in the stack's NBT, so it survives saving and follows the stack; it is
     * written back on every call.
     */
    private static void handleChakraDrain(EntityPlayer player, ItemStack stack) {
        if (!stack.func_77942_o()) return;
        
        NBTTagCompound nbt = stack.func_77978_p();
        int timer = nbt.func_74762_e(NBT_CHAKRA_TIMER);
        timer++;
        
        // The form is read on each call, so a switch mid-count applies the new interval to the
        // ticks already counted: count 30 meeting interval 20 drains on that same call.
        int currentForm = getCurrentForm(stack);
        
        int drainInterval;
        if (currentForm == FORM_TENSEIGAN) {
            drainInterval = DojutsuSettingsConfig.tenseiganDrainInterval;
        } else {
            drainInterval = DojutsuSettingsConfig.byakuganDrainInterval;
        }
        
        // With interval 40 the drain fires on the 40th tick after activation; an interval of 1 or
        // less drains on every tick.
        if (timer >= drainInterval) {
            timer = 0;
            
            int drainAmount;
            if (currentForm == FORM_TENSEIGAN) {
                drainAmount = DojutsuSettingsConfig.tenseiganDrainAmount;
            } else {
                drainAmount = DojutsuSettingsConfig.byakuganDrainAmount;
            }
            
            try {
                Chakra.PathwayPlayer pathway = Chakra.pathway(player);
                boolean success = pathway.consume((double)drainAmount);
                
                // A failed consume deactivates the stack and tells the player; the deactivation
                // also zeroes the timer, and 0 is written again below.
                if (!success) {
                    setByakuganActive(stack, false);
                    String formName = getFormName(getCurrentForm(stack));
                    player.func_145747_a(new TextComponentString(
                        TextFormatting.RED + "Not enough chakra! " + formName + " deactivated."));
                }
            } catch (Exception e) {
                System.err.println("[DynamicByakugan] Error draining chakra: " + e.getMessage());
            }
        }
        
        nbt.func_74768_a(NBT_CHAKRA_TIMER, timer);
    }
    
    /**
     * Builds an owned stack at the given stage; values of 1 or more skip setStage's range check
     * and start with the form equal to the stage but not active.
     */
    public static ItemStack createForPlayer(EntityPlayer player, int stage) {
        ItemStack byakugan = new ItemStack(helmet, 1);
        
        if (!byakugan.func_77942_o()) {
            byakugan.func_77982_d(new NBTTagCompound());
        }
        // The stack is new, so the full default set is written before ownership.
        initializeByakugan(byakugan);
        
        NBTTagCompound nbt = byakugan.func_77978_p();
        nbt.func_74757_a(NBT_IS_OWNED, true);
        nbt.func_74778_a(NBT_OWNER_ID, player.func_110124_au().toString());
        nbt.func_74780_a("ByakuganCount", 1);
        
        if (stage >= STAGE_BYAKUGAN) {
            nbt.func_74768_a(NBT_STAGE, stage);
            nbt.func_74757_a(NBT_IS_AWAKENED, true);
            nbt.func_74768_a(NBT_CURRENT_FORM, stage); // Start at current stage form
        }
        
        // The helmet is built as an ItemDojutsu.Base, so the overridden setOwner runs; the stage
        // key already exists, so it keeps the stage set above and only rewrites owner data.
        if (byakugan.func_77973_b() instanceof ItemDojutsu.Base) {
            ItemDojutsu.Base dojutsuItem = (ItemDojutsu.Base) byakugan.func_77973_b();
            dojutsuItem.setOwner(byakugan, player);
            
            player.getEntityData().func_74772_a(NarutomodModVariables.MostRecentWornDojutsuTime, player.field_70170_p.func_82737_E());
        }
        
        return byakugan;
    }
    
    public static ItemStack createDormantByakugan(EntityPlayer player) {
        return createForPlayer(player, STAGE_DORMANT);
    }
    
    public static ItemStack createAwakenedByakugan(EntityPlayer player) {
        return createForPlayer(player, STAGE_BYAKUGAN);
    }
    
    public static ItemStack createTenseigan(EntityPlayer player) {
        return createForPlayer(player, STAGE_TENSEIGAN);
    }
    
    /**
     * Unlike setStage, the stage is written without a range check; form, active flag and timer are
     * reset and three eye-strain keys cleared, while owner, golden, merge and lineage data are
     * kept.
     */
    public static void resetToStage(ItemStack helmet, int stage) {
        if (!helmet.func_77942_o()) {
            initializeByakugan(helmet);
        }
        
        NBTTagCompound nbt = helmet.func_77978_p();
        nbt.func_74768_a(NBT_STAGE, stage);
        nbt.func_74757_a(NBT_IS_AWAKENED, stage >= STAGE_BYAKUGAN);
        nbt.func_74768_a(NBT_CURRENT_FORM, FORM_INACTIVE);
        nbt.func_74757_a(NBT_IS_ACTIVE, false);
        nbt.func_74768_a(NBT_CHAKRA_TIMER, 0);
        
        nbt.func_74768_a("dojutsu_eye_strain", 0);
        nbt.func_74776_a("eye_strain_percentage", 0.0f);
        nbt.func_74757_a("dojutsu_blinded", false);
    }

    /**
     * Get the number of Byakugan merges stored on this item
     */
    public static int getMergeCount(ItemStack stack) {
        // Initializes a stack with no tag first, so a fresh stack reports 0 merges.
        if (!stack.func_77942_o()) {
            initializeByakugan(stack);
        }
        return stack.func_77978_p().func_74762_e(NBT_MERGE_COUNT);
    }
    
    /**
     * Set the merge count
     */
    public static void setMergeCount(ItemStack stack, int count) {
        if (!stack.func_77942_o()) {
            initializeByakugan(stack);
        }
        // Clamps to 0 to 4, so 7 is stored as 4 and -2 as 0.
        stack.func_77978_p().func_74768_a(NBT_MERGE_COUNT, Math.max(0, Math.min(4, count)));
    }
    
    /**
     * Increment merge count
     * @return true if the merge count is now >= 4 (ready for Tenseigan)
     */
    public static boolean incrementMergeCount(ItemStack stack) {
        // At 4 merges the new count 5 is stored as 4 and the call still returns true, so further
        // merges keep reporting ready.
        int current = getMergeCount(stack);
        int newCount = current + 1;
        setMergeCount(stack, newCount);
        System.out.println("[DynamicByakugan] Merge count: " + newCount + "/4");
        return newCount >= 4;
    }
    
    /**
     * Check if ready to evolve to Tenseigan (has 4+ merges)
     */
    public static boolean canEvolveTenseigan(ItemStack stack) {
        // Needs stage 1 or higher and at least 4 merges, so a stage 2 stack with 4 merges also
        // passes.
        return isAwakened(stack) && getMergeCount(stack) >= 4;
    }
    
    @SideOnly(Side.CLIENT)
    public void registerModels(ModelRegistryEvent event) {
        // Uses the static helmet, so the class has to be constructed before this runs.
        ModelLoader.setCustomModelResourceLocation(helmet, 0, 
            new ModelResourceLocation("dynamicdojutsu:dynamic_byakugan", "inventory"));
    }
    
    public void registerItem() {
        // Registers the same static helmet that createForPlayer and registerModels use.
        GameRegistry.findRegistry(Item.class).register(helmet);
    }

}
