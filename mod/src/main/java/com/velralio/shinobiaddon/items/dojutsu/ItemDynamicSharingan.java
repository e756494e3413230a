/*
 * Builds one Forge helmet item whose dojutsu state lives entirely in the ItemStack's NBT, and
 * provides static helpers that read and change that state. The stored sharingan_form integer moves
 * between the FORM_* codes through setSharinganForm, cycleFormUp/cycleFormDown and the unlock
 * methods. Flags such as has_eternal_mangekyo, rinnegan_unlocked and rinne_sharingan_activated
 * decide which forms are reachable through getMaxAccessibleForm. Most readers call
 * initializeSharingan when func_77942_o is false, so even reading a fresh stack can write a
 * default compound. Each server-side armor tick applies effects, drains chakra on a per-stack
 * timer and runs the ability ticks chosen by the effective form. Key handlers, texture builders
 * and the tooltip all read the same NBT state.
 */
package com.velralio.shinobiaddon.items.dojutsu;

import com.velralio.shinobiaddon.config.CustomDojutsuConfig;
import com.velralio.shinobiaddon.config.DojutsuSettingsConfig;
import com.velralio.shinobiaddon.handler.dojutsuabilites.EyeStrainHandler;
import com.velralio.shinobiaddon.jutsu.dojutsuabilities.ItachiAmaterasu;
import com.velralio.shinobiaddon.jutsu.dojutsuabilities.IzanagiAbility;
import com.velralio.shinobiaddon.jutsu.dojutsuabilities.KamuiAbility;
import com.velralio.shinobiaddon.jutsu.dojutsuabilities.KamuiSnipeAbility;
import com.velralio.shinobiaddon.jutsu.dojutsuabilities.SusanooAbilityInt;
import com.velralio.shinobiaddon.jutsu.dojutsuabilities.TenseiganAnimalPathAbility;
import com.velralio.shinobiaddon.jutsu.dojutsuabilities.TenseiganShinraTenseiAbility;
import com.velralio.shinobiaddon.keybind.ShinobiAddonKeys;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.client.model.ModelBiped;
import net.minecraft.client.util.ITooltipFlag;
import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.init.MobEffects;
import net.minecraft.inventory.EntityEquipmentSlot;
import net.minecraft.item.Item;
import net.minecraft.item.ItemArmor;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.potion.PotionEffect;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.util.text.TextFormatting;
import net.minecraft.world.World;
import net.minecraftforge.common.util.EnumHelper;
import net.minecraftforge.fml.relauncher.Side;
import net.minecraftforge.fml.relauncher.SideOnly;
import net.narutomod.item.ItemDojutsu;
import net.narutomod.item.ItemSharingan;

/**
 * Works as a holder: constructing it builds the item and stores it in the static helmet. Every
 * other member is static and works on whatever ItemStack is passed in, comparing against helmet
 * only where the item type matters.
 */
public class ItemDynamicSharingan {
    
    /**
     * Stays null until an ItemDynamicSharingan is constructed, and each construction replaces it
     * with a new item instance. createForPlayer builds stacks from it, and hasAmaterasuAbility and
     * hasKamuiAbility compare against it, so all three need the constructor to have run first.
     */
    public static Item helmet = null;
    
    /**
     * Form codes stored under sharingan_form. Checks such as form > FORM_DEACTIVATED and form <=
     * maxForm depend on this numeric order. A stored FORM_MANGEKYO together with the EMS flag is
     * reported as FORM_ETERNAL_MANGEKYO by getEffectiveForm, and awakenEternalMangekyo rewrites a
     * stored 3 back to 2.
     */
    public static final int FORM_DEACTIVATED = 0;
    public static final int FORM_BASE_SHARINGAN = 1;
    public static final int FORM_MANGEKYO = 2;
    public static final int FORM_ETERNAL_MANGEKYO = 3;
    public static final int FORM_RINNEGAN = 4;
    public static final int FORM_RINNE_TOMOE = 5;
    public static final int FORM_RINNE_SHARINGAN = 6;
    
    /**
     * Keys of the per-stack compound; initializeSharingan writes a default for each of them, and
     * resetToBaseSharingan rewrites a subset.
     */
    private static final String NBT_SHARINGAN_FORM = "sharingan_form";
    private static final String NBT_TOMOE_LEVEL = "tomoe_level";
    private static final String NBT_MANGEKYO_TYPE = "mangekyo_type";
    private static final String NBT_IS_ACTIVE = "is_active";
    private static final String NBT_MAX_FORM = "max_form";
    private static final String NBT_HAS_MANGEKYO = "has_mangekyo";
    private static final String NBT_CHAKRA_TIMER = "chakra_timer";
    private static final String NBT_ONE_EYED = "one_eyed";
    private static final String NBT_BORROWED = "borrowed";
    private static final String NBT_ORIGINAL_OWNER = "original_owner";
    private static final String NBT_ORIGINAL_OWNER_NAME = "original_owner_name";
    private static final String NBT_HAS_EMS = "has_eternal_mangekyo";
    private static final String NBT_CUSTOM_EMS_PATTERN = "custom_ems_pattern";
    private static final String NBT_RINNEGAN_UNLOCKED = "rinnegan_unlocked";
    private static final String NBT_IS_RINNE_TOMOE = "is_rinne_tomoe";
    private static final String NBT_RINNE_SHARINGAN_ACTIVATED = "rinne_sharingan_activated";
    private static final String NBT_CUSTOM_LINEAGE = "custom_lineage";
    
    /**
     * Resource id that grantRinneganAdvancement looks up in the server's advancement manager; if
     * no advancement with this id is loaded, nothing is granted.
     */
    private static final String ADVANCEMENT_RINNEGAN_ACHIEVED = "narutomod:rinneganawakened";
    
    public ItemDynamicSharingan() {
        initItem();
    }
    
    private void initItem() {
        // Runs on every construction and registers one more armor material each time. Durability
        // and enchantability are 0, only the fourth entry of the reduction array is non-zero, and
        // toughness is 2. getArmorTexture below returns full texture paths for the helmet.
        ItemArmor.ArmorMaterial material = EnumHelper.addArmorMaterial("DYNAMIC_SHARINGAN", "dynamicdojutsu:dynamic_sharingan_", 0, new int[] {0, 0, 0, 10}, 0, null, 2f);
        // Anonymous subclass of the library's sharingan base item. Its overrides send texture,
        // tooltip, tick and key handling into this class's static methods, so the item holds no
        // per-player fields of its own.
        helmet = new ItemSharingan.Base(material) {
            
            @Override
            @SideOnly(Side.CLIENT)
            public ModelBiped getArmorModel(EntityLivingBase living, ItemStack stack, EntityEquipmentSlot slot, ModelBiped defaultModel) {
                ModelBiped model = super.getArmorModel(living, stack, slot, defaultModel);
                // Adjust the helmet model's parts through reflection; models without these fields are left as they are
                try {
                    // The fields are looked up in the order crown, hornMiddle, foreheadHide. A
                    // model that has crown but no hornMiddle keeps the crown change, and the
                    // exception then skips every later step.
                    Class<?> modelClass = model.getClass();
                    
                    java.lang.reflect.Field crownField = modelClass.getDeclaredField("crown");
                    crownField.setAccessible(true);
                    net.minecraft.client.model.ModelRenderer crown = (net.minecraft.client.model.ModelRenderer) crownField.get(model);
                    crown.field_78806_j = true;
                    
                    java.lang.reflect.Field hornMiddleField = modelClass.getDeclaredField("hornMiddle");
                    hornMiddleField.setAccessible(true);
                    net.minecraft.client.model.ModelRenderer hornMiddle = (net.minecraft.client.model.ModelRenderer) hornMiddleField.get(model);
                    hornMiddle.field_78806_j = false;
                    
                    java.lang.reflect.Field foreheadHideField = modelClass.getDeclaredField("foreheadHide");
                    foreheadHideField.setAccessible(true);
                    
                    // The forehead eye shows only when all three hold: the Rinne Sharingan flag is
                    // set, the wearer is a player, and PlayerTracker reports a ninja level of at
                    // least 180. Any other wearer keeps it hidden.
                    boolean showThirdEye = isRinneSharinganActivated(stack) && 
                                          living instanceof EntityPlayer && 
                                          net.narutomod.PlayerTracker.getNinjaLevel((EntityPlayer) living) >= 180;
                    foreheadHideField.setBoolean(model, !showThirdEye);
                } catch (Exception e) {

                }
                return model;
            }
            
            // The body runs only when world.field_72995_K is false. handleSharinganEffects comes
            // first because a failed chakra drain there sets the form to 0. getEffectiveForm below
            // then reads that updated form, so no ability ticks run in the same tick the eye was
            // switched off.
            public void onArmorTick(World world, EntityPlayer entity, ItemStack itemstack) {
                if (!world.field_72995_K) {
                    handleSharinganEffects(entity, itemstack);
                    EyeStrainHandler.updateStrain(entity, itemstack);
                    
                    SusanooAbilityInt.tick(entity);
                    
                    // The modulo gates the Naraka cleanup to counter values 0, 20, 40 and so on,
                    // which is one call in every 20.
                    if (entity.field_70173_aa % 20 == 0) {
                        com.velralio.shinobiaddon.jutsu.dojutsuabilities.TenseiganNarakaPathAbility.cleanupIfDead(entity);
                    }
                    
                    // Kamui, Kamui snipe and Amaterasu tick for effective forms 2, 3 and 5. Shinra
                    // Tensei charging and Animal Path holding tick for forms 4 and 5. Rinne-Tomoe
                    // therefore gets both sets, while FORM_RINNE_SHARINGAN, the base form and form
                    // 0 get neither.
                    int effectiveForm = getEffectiveForm(itemstack);
                    if (effectiveForm == FORM_MANGEKYO || effectiveForm == FORM_ETERNAL_MANGEKYO || effectiveForm == FORM_RINNE_TOMOE) {

                        KamuiAbility.tickKamui(entity);
                        KamuiSnipeAbility.tickSnipe(entity);
                        ItachiAmaterasu.tickAmaterasu(entity);
                    }
                    if (effectiveForm == FORM_RINNEGAN || effectiveForm == FORM_RINNE_TOMOE) {
                        TenseiganShinraTenseiAbility.tickCharging(entity, true);
                        TenseiganAnimalPathAbility.tickHolding(entity);
                    }
                }
            }
            
            // Returns false for every attack event without inspecting the event or either entity.
            public boolean onAttackEvent(net.minecraftforge.event.entity.living.LivingAttackEvent event, EntityLivingBase entity, EntityLivingBase attacker) {
                return false;
            }
            
            // A non-player wearer is passed as a null player. That skips the player-specific
            // custom texture lookups in getSharinganTexture and getEternalMangekyoTexture.
            public String getArmorTexture(ItemStack stack, Entity entity, EntityEquipmentSlot slot, String type) {
                return getSharinganTexture(stack, entity instanceof EntityPlayer ? (EntityPlayer) entity : null);
            }
            
            @SideOnly(Side.CLIENT)
            public void func_77624_a(ItemStack stack, @Nullable World worldIn, List<String> tooltip, ITooltipFlag flagIn) {
                addSharinganTooltip(stack, tooltip);
            }
            
            // Both methods report true for every stack, whatever its stored form. The limits for
            // each stack are enforced by this class's helpers instead, such as isMangekyoLevel
            // inside trySusanooKeyPress.
            @Override
            public boolean isMangekyo() {
                return true;
            }
            
            @Override
            public boolean isEternal() {
                return true;
            }
            
            // Delegates entirely; trySusanooKeyPress does nothing on the press and acts on the
            // release.
            @Override
            public boolean onJutsuKey2(boolean is_pressed, ItemStack stack, net.minecraft.entity.player.EntityPlayer entity) {
                return trySusanooKeyPress(entity, stack, is_pressed);
            }
            
            // Three cases, checked in order. Releasing the key while riding a Susanoo upgrades it.
            // Rinne-Tomoe cycles its abilities. Rinnegan or Rinne Sharingan switches paths.
            // Warnings go out on press and actions run on release, so one press and release gives
            // at most one message and one action. Each handled case returns true, and other forms
            // return false.
            @Override
            public boolean onSwitchJutsuKey(boolean is_pressed, ItemStack stack, net.minecraft.entity.player.EntityPlayer entity) {
                int effectiveForm = getEffectiveForm(stack);
                
                if (!is_pressed) {
                    net.minecraft.entity.Entity ridingEntity = entity.func_184187_bx();
                    if (ridingEntity instanceof net.narutomod.entity.EntitySusanooBase) {

                        // Eternal and Rinne forms skip the stage check and always call upgrade.
                        // For other forms, a clothed Susanoo without legs or any winged Susanoo
                        // counts as the top stage, and the release is consumed without an upgrade.
                        // For example, a plain Mangekyo riding a winged Susanoo returns true with
                        // nothing changed.
                        boolean isEMS = (effectiveForm == FORM_ETERNAL_MANGEKYO || effectiveForm == FORM_RINNEGAN || effectiveForm == FORM_RINNE_TOMOE || effectiveForm == FORM_RINNE_SHARINGAN);
                        if (!isEMS) {

                            boolean isMaxLevel = false;
                            if (ridingEntity instanceof net.narutomod.entity.EntitySusanooClothed.EntityCustom) {

                                net.narutomod.entity.EntitySusanooClothed.EntityCustom clothed = (net.narutomod.entity.EntitySusanooClothed.EntityCustom) ridingEntity;
                                isMaxLevel = !clothed.hasLegs();
                            } else if (ridingEntity instanceof net.narutomod.entity.EntitySusanooWinged.EntityCustom) {

                                isMaxLevel = true;
                            }
                            
                            if (isMaxLevel) {
                                return true;
                            }
                        }

                        net.narutomod.procedure.ProcedureSusanoo.upgrade(entity);
                        return true;
                    }
                }

                if (effectiveForm == FORM_RINNE_TOMOE) {
                    if (!isActive(stack)) {
                        if (is_pressed) {
                            entity.func_146105_b(new net.minecraft.util.text.TextComponentString(net.minecraft.util.text.TextFormatting.RED + "Activate your Rinne-Tomoe first!"), true);
                        }
                        return true;
                    }
                    
                    if (!is_pressed && entity instanceof net.minecraft.entity.player.EntityPlayerMP) {
                        // A pattern with more than one custom Rinne-Tomoe ability uses the custom
                        // cycler over that list. A list of zero or one entries falls back to the
                        // default cycler. Both run only for an EntityPlayerMP.
                        String pattern = com.velralio.shinobiaddon.handler.dojutsuabilites.EMSAbilityRegistry.resolvePatternFromHelmet(stack);
                        java.util.List<String> customRT = com.velralio.shinobiaddon.handler.dojutsuabilites.EMSAbilityRegistry.getRinneTomoeAbilitiesForPattern(pattern);
                        if (customRT.size() > 1) {
                            com.velralio.shinobiaddon.handler.dojutsuabilites.RinneTomoeAbilityCycler.cycleCustomAbility(
                                    (net.minecraft.entity.player.EntityPlayerMP) entity, stack, customRT);
                        } else {
                            com.velralio.shinobiaddon.handler.dojutsuabilites.RinneTomoeAbilityCycler.cycleAbility(
                                    (net.minecraft.entity.player.EntityPlayerMP) entity);
                        }
                    }
                    return true;
                }

                if (effectiveForm == FORM_RINNEGAN || effectiveForm == FORM_RINNE_SHARINGAN) {
                    if (!isActive(stack)) {
                        if (is_pressed) {
                            entity.func_146105_b(new net.minecraft.util.text.TextComponentString(
                                net.minecraft.util.text.TextFormatting.RED + "Activate your " + 
                                (effectiveForm == FORM_RINNE_SHARINGAN ? "Rinne Sharingan" : "Rinnegan") + " first!"), true);
                        }
                        return true;
                    }

                    if (!is_pressed && entity instanceof net.minecraft.entity.player.EntityPlayerMP) {
                        String pattern = com.velralio.shinobiaddon.handler.dojutsuabilites.EMSAbilityRegistry.resolvePatternFromHelmet(stack);

                        // The ability list is chosen by form. Only an empty list leads to
                        // switchPath, so for a pattern with any custom Rinnegan or Rinne Sharingan
                        // abilities the release does nothing here but still returns true.
                        java.util.List<String> customAbilities = (effectiveForm == FORM_RINNE_SHARINGAN)
                            ? com.velralio.shinobiaddon.handler.dojutsuabilites.EMSAbilityRegistry.getRinneSharinganAbilitiesForPattern(pattern)
                            : com.velralio.shinobiaddon.handler.dojutsuabilites.EMSAbilityRegistry.getRinneganAbilitiesForPattern(pattern);
                        
                        if (customAbilities.isEmpty()) {

                            com.velralio.shinobiaddon.jutsu.dojutsuabilities.TenseiganSixPathsAbility.switchPath(
                                (net.minecraft.entity.player.EntityPlayerMP) entity, stack, true);
                        }
                    }
                    return true;
                }
                
                return false;
            }
        }
        .func_77655_b("dynamic_sharingan")
        .setRegistryName("dynamic_sharingan");
        helmet.func_77637_a(com.velralio.shinobiaddon.creativetab.ShinobiAddonTab.SHINOBI_ADDON_TAB);
    }
    
    /**
     * Only a stored FORM_MANGEKYO is changed: with has_eternal_mangekyo set it reads as
     * FORM_ETERNAL_MANGEKYO, so stored 2 plus the EMS flag gives 3. Every other stored value, 3
     * through 6 or any number outside that range, is returned as it is. The read goes through
     * getSharinganForm, so it can initialize a stack that has no tag.
     */
    public static int getEffectiveForm(ItemStack stack) {
        int storedForm = getSharinganForm(stack);
        
        if (storedForm == FORM_DEACTIVATED || storedForm == FORM_BASE_SHARINGAN) {
            return storedForm;
        }
        
        if (storedForm == FORM_MANGEKYO) {
            return hasEternalMangekyo(stack) ? FORM_ETERNAL_MANGEKYO : FORM_MANGEKYO;
        }
        
        if (storedForm == FORM_RINNE_SHARINGAN) {
            return FORM_RINNE_SHARINGAN;
        }
        
        return storedForm;
    }
    
    /**
     * Derives the ceiling from the unlock flags, highest first: 6 for Rinne Sharingan, then 5 for
     * Rinne-Tomoe or 4 for plain Rinnegan, then 2 for Mangekyo or EMS, else 1. It never returns 0
     * or 3, so EMS is reached by storing FORM_MANGEKYO. The tomoe-level gate on leaving form 0 is
     * checked in setSharinganForm, not here.
     */
    public static int getMaxAccessibleForm(ItemStack stack) {
        if (isRinneSharinganActivated(stack)) return FORM_RINNE_SHARINGAN;
        if (isRinneganUnlocked(stack)) return isRinneTomoe(stack) ? FORM_RINNE_TOMOE : FORM_RINNEGAN;
        if (hasEternalMangekyo(stack) || hasMangekyoUnlocked(stack)) return FORM_MANGEKYO;
        return FORM_BASE_SHARINGAN;
    }
    
    /**
     * True for effective forms 2, 3 and 5. Plain Rinnegan and Rinne Sharingan are left out, which
     * is why trySusanooKeyPress turns both of them away.
     */
    public static boolean isMangekyoLevel(ItemStack stack) {
        int form = getEffectiveForm(stack);
        return form == FORM_MANGEKYO || form == FORM_ETERNAL_MANGEKYO || form == FORM_RINNE_TOMOE;
    }
    
    /**
     * Does nothing and returns false on the press; it acts on the release. The checks run in a
     * fixed order and stop at the first failure, each failure with a status message: one eye only,
     * plain Rinnegan, no Mangekyo-level form, a pattern the registry rejects, sharingan_blinded,
     * battle XP under 2000, chakra under 500. Only when every check passes does
     * SusanooAbilityInt.activate decide the result.
     */
    public static boolean trySusanooKeyPress(EntityPlayer entity, ItemStack stack, boolean is_pressed) {
        if (is_pressed) return false;

        if (isOneEyed(stack)) {
            entity.func_146105_b(new net.minecraft.util.text.TextComponentString(
                net.minecraft.util.text.TextFormatting.RED + "You need both eyes to manifest Susanoo!"), true);
            return false;
        }
        
        if (getEffectiveForm(stack) == FORM_RINNEGAN) {
            entity.func_146105_b(new net.minecraft.util.text.TextComponentString(
                net.minecraft.util.text.TextFormatting.YELLOW + "Switch to EMS form to use Susanoo!"), true);
            return false;
        }
        
        if (!isMangekyoLevel(stack)) {
            entity.func_146105_b(new net.minecraft.util.text.TextComponentString(
                net.minecraft.util.text.TextFormatting.RED + "You must first awaken your Mangekyo Sharingan to activate susanoo"), true);
            return false;
        }
        
        if (!com.velralio.shinobiaddon.handler.dojutsuabilites.EMSAbilityRegistry.canUseSusanoo(stack)) {
            entity.func_146105_b(new net.minecraft.util.text.TextComponentString(
                net.minecraft.util.text.TextFormatting.RED + "Your Mangekyo pattern cannot manifest Susanoo!"), true);
            return false;
        }
        
        if (stack.func_77942_o() && stack.func_77978_p().func_74767_n("sharingan_blinded")) {
            entity.func_146105_b(new net.minecraft.util.text.TextComponentString(
                net.minecraft.util.text.TextFormatting.RED + "Your Sharingan has lost its light!"), true);
            return false;
        }
        
        // An exception from the battle-XP lookup is only logged, and the checks go on. An
        // exception from the chakra lookup blocks activation with a message. So a player whose
        // getBattleXp call throws still reaches activate if the pathway shows 600 chakra.
        try {
            double battleXp = net.narutomod.PlayerTracker.getBattleXp(entity);
            if (battleXp < 2000) {
                entity.func_146105_b(new net.minecraft.util.text.TextComponentString(
                    net.minecraft.util.text.TextFormatting.RED + "You need more battle experience to manifest Susanoo! (" + (int)battleXp + "/addninjaxp {playername} 2000)"), true);
                return false;
            }
        } catch (Exception e) {
            System.err.println("[DynamicSharingan] Failed to check battle XP: " + e.getMessage());
        }

        try {
            net.narutomod.Chakra.PathwayPlayer pathway = net.narutomod.Chakra.pathway(entity);
            if (pathway.getAmount() < 500) {
                entity.func_146105_b(new net.minecraft.util.text.TextComponentString(
                    net.minecraft.util.text.TextFormatting.RED + "Not enough chakra to manifest Susanoo! Need 500 chakra."), true);
                return false;
            }
        } catch (Exception e) {
            System.err.println("[DynamicSharingan] Failed to check chakra: " + e.getMessage());
            entity.func_146105_b(new net.minecraft.util.text.TextComponentString(
                net.minecraft.util.text.TextFormatting.RED + "Failed to check chakra requirements!"), true);
            return false;
        }
        
        return SusanooAbilityInt.activate(entity);
    }
    
    /**
     * Effective forms 4, 5 and 6. Rinne-Tomoe counts both here and in isMangekyoLevel.
     */
    public static boolean isRinneganLevel(ItemStack stack) {
        int form = getEffectiveForm(stack);
        return form == FORM_RINNEGAN || form == FORM_RINNE_TOMOE || form == FORM_RINNE_SHARINGAN;
    }
    
    /**
     * Writes the default compound to a stack that has no tag, so even this read can change the
     * stack.
     */
    public static int getSharinganForm(ItemStack stack) {
        if (!stack.func_77942_o()) {
            initializeSharingan(stack);
        }
        return stack.func_77978_p().func_74762_e(NBT_SHARINGAN_FORM);
    }
    
    /**
     * Uses the same lazy initialization as getSharinganForm; a freshly initialized stack reads 0.
     */
    public static int getTomoeLevel(ItemStack stack) {
        if (!stack.func_77942_o()) {
            initializeSharingan(stack);
        }
        return stack.func_77978_p().func_74762_e(NBT_TOMOE_LEVEL);
    }
    
    /**
     * The tomoe level only rises and stays within 0 to 3. With a current level of 2, a request for
     * 1 or 4 is ignored and a request for 3 is stored. Any stored level of 1 or more lifts
     * max_form to at least FORM_BASE_SHARINGAN and never lowers a higher value.
     */
    public static void setTomoeLevel(ItemStack stack, int tomoeLevel) {
        if (!stack.func_77942_o()) {
            initializeSharingan(stack);
        }
        NBTTagCompound nbt = stack.func_77978_p();
        int currentLevel = nbt.func_74762_e(NBT_TOMOE_LEVEL);
        
        if (tomoeLevel >= currentLevel && tomoeLevel >= 0 && tomoeLevel <= 3) {
            nbt.func_74768_a(NBT_TOMOE_LEVEL, tomoeLevel);
            
            if (tomoeLevel >= 1 && nbt.func_74762_e(NBT_MAX_FORM) < FORM_BASE_SHARINGAN) {
                nbt.func_74768_a(NBT_MAX_FORM, FORM_BASE_SHARINGAN);
            }
        }
    }
    
    public static boolean hasMangekyoUnlocked(ItemStack stack) {
        if (!stack.func_77942_o()) {
            initializeSharingan(stack);
        }
        return stack.func_77978_p().func_74767_n(NBT_HAS_MANGEKYO);
    }
    
    /**
     * Sets the flag, stores the pattern name as given, and sets max_form to FORM_MANGEKYO,
     * overwriting any higher value. getMangekyoType lowercases the name when it is read. The
     * current form and tomoe level are left alone, so a stack at tomoe 0 still cannot be
     * activated.
     */
    public static void unlockMangekyo(ItemStack stack, String mangekyoType) {
        if (!stack.func_77942_o()) {
            initializeSharingan(stack);
        }
        NBTTagCompound nbt = stack.func_77978_p();
        nbt.func_74757_a(NBT_HAS_MANGEKYO, true);
        nbt.func_74778_a(NBT_MANGEKYO_TYPE, mangekyoType);
        nbt.func_74768_a(NBT_MAX_FORM, FORM_MANGEKYO);
    }
    
    /**
     * Ignores the request silently in three cases: the tomoe level is 0 and the form is above 0;
     * the form is outside 0 to getMaxAccessibleForm; or a Rinnegan-family form lacks its flag.
     * Form 0 always passes because the maximum is at least 1, which drainChakra and
     * toggleActivation rely on to switch off. On success, is_active mirrors form > 0 and the
     * chakra timer starts again at 0.
     */
    public static void setSharinganForm(ItemStack stack, int form) {
        if (!stack.func_77942_o()) {
            initializeSharingan(stack);
        }
        NBTTagCompound nbt = stack.func_77978_p();
        int maxForm = getMaxAccessibleForm(stack);

        if (form > FORM_DEACTIVATED && nbt.func_74762_e(NBT_TOMOE_LEVEL) == 0) {
            return;
        }
        
        if (form >= FORM_DEACTIVATED && form <= maxForm) {

            if ((form == FORM_RINNEGAN || form == FORM_RINNE_TOMOE) && !isRinneganUnlocked(stack)) {
                return;
            }

            if (form == FORM_RINNE_SHARINGAN && !isRinneSharinganActivated(stack)) {
                return;
            }
            
            nbt.func_74768_a(NBT_SHARINGAN_FORM, form);
            nbt.func_74757_a(NBT_IS_ACTIVE, form > FORM_DEACTIVATED);
            nbt.func_74768_a(NBT_CHAKRA_TIMER, 0);
        }
    }
    
    /**
     * Lowercases the stored pattern, so a stored Itachi is returned as itachi. Texture paths and
     * list comparisons therefore see one spelling.
     */
    public static String getMangekyoType(ItemStack stack) {
        String type = stack.func_77978_p().func_74779_i(NBT_MANGEKYO_TYPE);
        return type.toLowerCase();
    }
    
    /**
     * Reads is_active without initializing the stack; a stack with no tag counts as inactive.
     */
    public static boolean isActive(ItemStack stack) {
        return stack.func_77942_o() && stack.func_77978_p().func_74767_n(NBT_IS_ACTIVE);
    }
    
    /**
     * Null or empty stacks are left alone. Otherwise a new compound holding only these defaults is
     * built and handed to func_77982_d, so keys not listed here are not carried into it. fullReset
     * depends on exactly this.
     */
    public static void initializeSharingan(ItemStack stack) {
        if (stack == null || stack.func_190926_b()) return;
        
        NBTTagCompound nbt = new NBTTagCompound();
        nbt.func_74768_a(NBT_SHARINGAN_FORM, FORM_DEACTIVATED);
        nbt.func_74768_a(NBT_TOMOE_LEVEL, 0);
        nbt.func_74778_a(NBT_MANGEKYO_TYPE, "base");
        nbt.func_74757_a(NBT_IS_ACTIVE, false);
        nbt.func_74768_a(NBT_MAX_FORM, FORM_DEACTIVATED);
        nbt.func_74757_a(NBT_HAS_MANGEKYO, false);
        nbt.func_74768_a(NBT_CHAKRA_TIMER, 0);
        nbt.func_74757_a(NBT_HAS_EMS, false);
        nbt.func_74757_a(NBT_RINNEGAN_UNLOCKED, false);
        nbt.func_74757_a(NBT_IS_RINNE_TOMOE, false);
        nbt.func_74757_a(NBT_RINNE_SHARINGAN_ACTIVATED, false);
        nbt.func_74778_a(NBT_CUSTOM_EMS_PATTERN, "");
        nbt.func_74778_a(NBT_CUSTOM_LINEAGE, "");

        nbt.func_74778_a(NBT_ONE_EYED, "");
        nbt.func_74757_a(NBT_BORROWED, false);
        nbt.func_74778_a(NBT_ORIGINAL_OWNER, "");
        nbt.func_74778_a(NBT_ORIGINAL_OWNER_NAME, "");

        nbt.func_74776_a("eye_strain", 0f);
        nbt.func_74768_a("strain_level", 0);
        nbt.func_74780_a("helmet_battle_experience", 0.0);
        stack.func_77982_d(nbt);
    }
    
    /**
     * Requires EMS, and returns false for a null, empty or non-EMS stack. For Rinne-Tomoe, the
     * lowercased Mangekyo type must be in the built-in list, or custom_lineage must name a config
     * lineage with a non-empty rinne_tomoe_texture. On success the stack moves straight into the
     * new form, active, with the timer at 0. A plain unlock, for example, sets both form and
     * max_form to 4.
     */
    public static boolean unlockRinnegan(ItemStack stack, boolean isRinneTomoe) {
        if (stack == null || stack.func_190926_b()) return false;
        
        if (!stack.func_77942_o()) {
            initializeSharingan(stack);
        }
        
        if (!hasEternalMangekyo(stack)) return false;
        
        if (isRinneTomoe) {
            String msPattern = getMangekyoType(stack);

            // This list matches supportedPatterns in getRinneTomoeTexture, so each pattern
            // accepted here also gets its own Rinne-Tomoe texture path there rather than the
            // Itachi fallback.
            String[] supported = {"itachi", "sasuke", "madara", "obito", "shisui", "fugaku", "indra", "naka", "nanashi", "naori", "izuna", "baru", "rai"};
            boolean isSupported = false;
            for (String s : supported) {
                if (s.equalsIgnoreCase(msPattern)) {
                    isSupported = true;
                    break;
                }
            }

            if (!isSupported) {
                // Reads the raw custom_lineage key rather than getEffectiveLineage, so a custom
                // EMS pattern on its own does not qualify a stack here.
                String lineageId = stack.func_77978_p().func_74779_i(NBT_CUSTOM_LINEAGE);
                if (lineageId != null && !lineageId.isEmpty()) {
                    CustomDojutsuConfig.SharinganLineage lineage = 
                        CustomDojutsuConfig.getSharinganLineage(lineageId);
                    if (lineage != null && lineage.rinne_tomoe_texture != null && !lineage.rinne_tomoe_texture.isEmpty()) {
                        isSupported = true;
                    }
                }
            }
            
            if (!isSupported) return false;
        }
        
        NBTTagCompound nbt = stack.func_77978_p();
        int targetForm = isRinneTomoe ? FORM_RINNE_TOMOE : FORM_RINNEGAN;
        
        nbt.func_74757_a(NBT_RINNEGAN_UNLOCKED, true);
        nbt.func_74757_a(NBT_IS_RINNE_TOMOE, isRinneTomoe);
        nbt.func_74768_a(NBT_MAX_FORM, targetForm);
        nbt.func_74768_a(NBT_SHARINGAN_FORM, targetForm);
        nbt.func_74757_a(NBT_IS_ACTIVE, true);
        nbt.func_74768_a(NBT_CHAKRA_TIMER, 0);
        
        return true;
    }
    
    /**
     * Runs the rewards in a fixed order: the Yang Release unlock with its own messages, the
     * announcement, the black receiver evolution handler, then the advancement. Only the Yang
     * Release step catches exceptions, so a throw from the announcement or the advancement step
     * stops the steps after it.
     */
    public static void grantRinneganRewards(EntityPlayerMP player, boolean isRinneTomoe) {

        giveYangReleaseForRinnegan(player);
        sendRinneganRewardsMessage(player, isRinneTomoe);
        com.velralio.shinobiaddon.handler.BlackReceiverHandler.handleRinneganEvolution(player);

        grantRinneganAdvancement(player);
    }
    
    /**
     * Asks GuiNinjaScroll.enableJutsu for the Yang Release item with SEALING9D enabled, and
     * reports a null result as a failure. If the returned stack has a tag, a stored value of -1
     * under JutsuCDMapKey followed by the jutsu index triggers a warning. For an index of 3, for
     * example, that key is JutsuCDMapKey3.
     */
    private static void giveYangReleaseForRinnegan(EntityPlayerMP player) {
        try {
            ItemStack stack = net.narutomod.gui.GuiNinjaScroll.enableJutsu(player, 
                    (net.narutomod.item.ItemYoton.RangedItem) net.narutomod.item.ItemYoton.block, 
                    net.narutomod.item.ItemYoton.SEALING9D, true);
            
            if (stack != null) {
                player.func_145747_a(new net.minecraft.util.text.TextComponentString(
                    net.minecraft.util.text.TextFormatting.GOLD + "✦ Obtained: Yang Release!"));
                player.func_145747_a(new net.minecraft.util.text.TextComponentString(
                    net.minecraft.util.text.TextFormatting.GRAY + "  • Unlocked: Nine Phantom Dragons Sealing Jutsu"));

                if (stack.func_77942_o()) {
                    long cooldown = stack.func_77978_p().func_74763_f("JutsuCDMapKey" + net.narutomod.item.ItemYoton.SEALING9D.index);
                    if (cooldown == -1) {
                        player.func_145747_a(new net.minecraft.util.text.TextComponentString(
                            net.minecraft.util.text.TextFormatting.RED + "Warning: Jutsu unlock may have failed. Please check your Yang Release item."));
                    }
                }
            } else {
                player.func_145747_a(new net.minecraft.util.text.TextComponentString(
                    net.minecraft.util.text.TextFormatting.RED + "Error: Failed to obtain Yang Release. Contact an admin."));
            }
        } catch (Exception e) {
            // Every exception is logged with its stack trace and the player is told to contact an
            // admin. Nothing is rethrown, so grantRinneganRewards goes on with its other steps.
            System.err.println("[DynamicSharingan] Exception while giving Yang Release: " + e.getMessage());
            e.printStackTrace();
            player.func_145747_a(new net.minecraft.util.text.TextComponentString(
                net.minecraft.util.text.TextFormatting.RED + "Error: Exception while granting Yang Release. Contact an admin."));
        }
    }
    
    /**
     * Empty TextComponentStrings act as blank spacer lines. Only the middle two lines differ
     * between Rinne-Tomoe and plain Rinnegan.
     */
    private static void sendRinneganRewardsMessage(EntityPlayerMP player, boolean isRinneTomoe) {
        player.func_145747_a(new TextComponentString(""));
        player.func_145747_a(new TextComponentString(
            net.minecraft.util.text.TextFormatting.LIGHT_PURPLE + "" + net.minecraft.util.text.TextFormatting.BOLD + "✦ RINNEGAN POWERS AWAKENED ✦"));
        player.func_145747_a(new TextComponentString(""));
        
        if (isRinneTomoe) {
            player.func_145747_a(new TextComponentString(
                net.minecraft.util.text.TextFormatting.LIGHT_PURPLE + "Your Rinne-Tomoe grants you the power of the Sage of Six Paths..."));
            player.func_145747_a(new TextComponentString(
                net.minecraft.util.text.TextFormatting.GRAY + "One eye sees all creation, the other commands it."));
        } else {
            player.func_145747_a(new TextComponentString(
                net.minecraft.util.text.TextFormatting.LIGHT_PURPLE + "The Rinnegan grants you dominion over life and death itself..."));
            player.func_145747_a(new TextComponentString(
                net.minecraft.util.text.TextFormatting.GRAY + "The power of the Sage of Six Paths flows through you."));
        }
        
        player.func_145747_a(new TextComponentString(""));
        player.func_145747_a(new TextComponentString(
            net.minecraft.util.text.TextFormatting.GOLD + "✦ Yang Release techniques are now available!"));
    }
    
    /**
     * Looks the advancement up by id. If it exists and func_192105_a is false, every criterion
     * name returned by func_192107_d is awarded one at a time. An unknown id, or a progress where
     * func_192105_a is true, changes nothing.
     */
    private static void grantRinneganAdvancement(EntityPlayerMP player) {
        net.minecraft.advancements.Advancement advancement = player.func_184102_h().func_191949_aK()
                .func_192778_a(new ResourceLocation(ADVANCEMENT_RINNEGAN_ACHIEVED));
        
        if (advancement != null) {
            net.minecraft.advancements.AdvancementProgress progress = player.func_192039_O().func_192747_a(advancement);
            if (!progress.func_192105_a()) {
                for (String criteria : progress.func_192107_d()) {
                    player.func_192039_O().func_192750_a(advancement, criteria);
                }
            }
        }
    }
    
    /**
     * The empty string that initializeSharingan stores is returned as null, just like a missing
     * tag.
     */
    public static String getCustomLineage(ItemStack stack) {
        if (!stack.func_77942_o()) return null;
        String lineage = stack.func_77978_p().func_74779_i(NBT_CUSTOM_LINEAGE);
        return (lineage != null && !lineage.isEmpty()) ? lineage : null;
    }
    
    /**
     * A null id is stored as the empty string, which getCustomLineage then reports as null, so
     * passing null clears the lineage.
     */
    public static void setCustomLineage(ItemStack stack, String lineageId) {
        if (!stack.func_77942_o()) {
            initializeSharingan(stack);
        }
        stack.func_77978_p().func_74778_a(NBT_CUSTOM_LINEAGE, lineageId != null ? lineageId : "");
    }
    
    public static boolean hasCustomLineage(ItemStack stack) {
        String lineage = getCustomLineage(stack);
        return lineage != null && !lineage.isEmpty();
    }
    
    /**
     * Falls back in order: custom lineage, then custom EMS pattern, then the lowercased Mangekyo
     * type. Initialization stores the type base, so a fresh stack yields base, and the config
     * lookups that take this id are queried with base rather than skipped.
     */
    public static String getEffectiveLineage(ItemStack stack) {

        String customLineage = getCustomLineage(stack);
        if (customLineage != null && !customLineage.isEmpty()) {
            return customLineage;
        }

        String customEMS = getCustomEMSPattern(stack);
        if (customEMS != null && !customEMS.isEmpty()) {
            return customEMS;
        }

        return getMangekyoType(stack);
    }
    
    /**
     * Works on the stored form. Mangekyo jumps straight to the unlocked Rinnegan form, and
     * Rinnegan jumps to Rinne Sharingan when that flag is set; otherwise the form rises by one.
     * For example, stored 2 with a plain Rinnegan unlock goes to 4, and stored 1 with a maximum of
     * 2 goes to 2. True means a step was requested: setSharinganForm can still refuse it, as it
     * does at tomoe 0.
     */
    public static boolean cycleFormUp(ItemStack stack) {
        int currentForm = getSharinganForm(stack);
        int maxForm = getMaxAccessibleForm(stack);

        if (currentForm >= maxForm) return false;

        if (currentForm == FORM_MANGEKYO && isRinneganUnlocked(stack)) {
            setSharinganForm(stack, isRinneTomoe(stack) ? FORM_RINNE_TOMOE : FORM_RINNEGAN);
            return true;
        } else if (currentForm == FORM_RINNEGAN && isRinneSharinganActivated(stack)) {
            setSharinganForm(stack, FORM_RINNE_SHARINGAN);
            return true;
        } else if (currentForm < maxForm) {
            setSharinganForm(stack, currentForm + 1);
            return true;
        }
        
        return false;
    }
    
    /**
     * Steps down from 6 to 4, from 4 or 5 to 2, and otherwise by one, so 2 goes to 1. It returns
     * true whenever the stored form is above 0, whether or not setSharinganForm accepts the new
     * form.
     */
    public static boolean cycleFormDown(ItemStack stack) {
        int currentForm = getSharinganForm(stack);
        if (currentForm <= FORM_DEACTIVATED) return false;

        if (currentForm == FORM_RINNE_SHARINGAN) {
            setSharinganForm(stack, FORM_RINNEGAN);
            return true;
        } else if (currentForm == FORM_RINNEGAN || currentForm == FORM_RINNE_TOMOE) {
            setSharinganForm(stack, FORM_MANGEKYO);
            return true;
        } else {
            setSharinganForm(stack, currentForm - 1);
            return true;
        }
    }
    
    /**
     * Switches any active form off. From 0 it switches on only the base form, and at tomoe 0
     * setSharinganForm refuses that, so the stack stays at 0.
     */
    public static void toggleActivation(ItemStack stack) {
        if (!stack.func_77942_o()) {
            initializeSharingan(stack);
        }
        setSharinganForm(stack, getSharinganForm(stack) > FORM_DEACTIVATED ? FORM_DEACTIVATED : FORM_BASE_SHARINGAN);
    }
    
    public static boolean hasEternalMangekyo(ItemStack stack) {
        return stack.func_77942_o() && stack.func_77978_p().func_74767_n(NBT_HAS_EMS);
    }
    
    /**
     * Does nothing without has_mangekyo, or when CustomMSTextureHandler says the lowercased
     * pattern cannot evolve. Otherwise it sets the EMS flag and keeps max_form at FORM_MANGEKYO,
     * because EMS is expressed through the flag. It also stores any EMS texture the handler gives
     * as an override for getEternalMangekyoTexture, and clears the blindness, strain and warning
     * keys, which is how an awakening restores a blinded eye.
     */
    public static void awakenEternalMangekyo(ItemStack stack) {
        if (!stack.func_77942_o()) {
            initializeSharingan(stack);
        }
        NBTTagCompound nbt = stack.func_77978_p();
        if (!nbt.func_74767_n(NBT_HAS_MANGEKYO)) {
            return;
        }
        
        String msPattern = getMangekyoType(stack);
        if (!com.velralio.shinobiaddon.handler.texturehandlers.CustomMSTextureHandler.canEvolveToEMS(msPattern)) {
            System.out.println("[DynamicSharingan] Pattern " + msPattern + " cannot evolve to EMS!");
            return;
        }

        nbt.func_74757_a(NBT_HAS_EMS, true);
        nbt.func_74768_a(NBT_MAX_FORM, FORM_MANGEKYO);

        String emsTexture = com.velralio.shinobiaddon.handler.texturehandlers.CustomMSTextureHandler.getEMSTextureForPattern(msPattern);
        if (emsTexture != null) {
            nbt.func_74778_a("custom_ems_texture_override", emsTexture);
        }

        // A stored 3 is set back to 2, so getEffectiveForm reports EMS through the flag.
        if (getSharinganForm(stack) == FORM_ETERNAL_MANGEKYO) {
            nbt.func_74768_a(NBT_SHARINGAN_FORM, FORM_MANGEKYO);
        }

        nbt.func_74757_a("sharingan_blinded", false);
        nbt.func_74757_a("left_eye_blinded", false);
        nbt.func_74757_a("right_eye_blinded", false);

        nbt.func_74768_a("mangekyoEyeStrain", 0);
        nbt.func_74776_a("eyeStrainPercentage", 0.0f);
        nbt.func_82580_o("warned_moderate");
        nbt.func_82580_o("warned_severe");
        nbt.func_82580_o("warned_critical");

        nbt.func_74768_a("dojutsu_eye_strain", 0);
        nbt.func_74776_a("eye_strain_percentage", 0.0f);
        nbt.func_74757_a("dojutsu_blinded", false);
    }
    
    /**
     * The custom pattern is stored whether or not awakenEternalMangekyo set the EMS flag. Once
     * stored, it takes priority in getEffectivePattern, getEffectiveLineage and the EMS texture
     * lookup.
     */
    public static void awakenCustomEternalMangekyo(ItemStack stack, String customPattern) {
        if (!stack.func_77942_o()) {
            initializeSharingan(stack);
        }
        awakenEternalMangekyo(stack);
        stack.func_77978_p().func_74778_a(NBT_CUSTOM_EMS_PATTERN, customPattern);
    }
    
    public static boolean hasCustomEMSPattern(ItemStack stack) {
        if (!stack.func_77942_o()) return false;
        String pattern = stack.func_77978_p().func_74779_i(NBT_CUSTOM_EMS_PATTERN);
        return pattern != null && !pattern.isEmpty();
    }
    
    public static String getCustomEMSPattern(ItemStack stack) {
        if (!stack.func_77942_o()) return null;
        String pattern = stack.func_77978_p().func_74779_i(NBT_CUSTOM_EMS_PATTERN);
        return (pattern != null && !pattern.isEmpty()) ? pattern : null;
    }
    
    /**
     * Returns the custom EMS pattern if one is set, else the Mangekyo type. Unlike
     * getEffectiveLineage, it ignores custom_lineage.
     */
    public static String getEffectivePattern(ItemStack stack) {
        String customPattern = getCustomEMSPattern(stack);
        return customPattern != null ? customPattern : getMangekyoType(stack);
    }
    
    /**
     * Delegates to the one-argument form and discards the second pattern. The two deprecated
     * getters below both return the single Mangekyo type.
     */
    @Deprecated
    public static void awakenEternalMangekyo(ItemStack stack, String ignoredSecondaryPattern) {
        awakenEternalMangekyo(stack);
    }
    
    @Deprecated
    public static String getEMSPrimaryPattern(ItemStack stack) {
        return getMangekyoType(stack);
    }
    
    @Deprecated
    public static String getEMSSecondaryPattern(ItemStack stack) {
        return getMangekyoType(stack);
    }
    
    public static boolean isRinneganUnlocked(ItemStack stack) {
        return stack.func_77942_o() && stack.func_77978_p().func_74767_n(NBT_RINNEGAN_UNLOCKED);
    }
    
    public static boolean isRinneTomoe(ItemStack stack) {
        return stack.func_77942_o() && stack.func_77978_p().func_74767_n(NBT_IS_RINNE_TOMOE);
    }
    
    /**
     * Uses the stored form. For 4, 5 and 6 that equals the effective form, so this matches
     * isRinneganLevel.
     */
    public static boolean isInRinneganForm(ItemStack stack) {
        int form = getSharinganForm(stack);
        return form == FORM_RINNEGAN || form == FORM_RINNE_TOMOE || form == FORM_RINNE_SHARINGAN;
    }
    
    public static boolean isRinneSharinganActivated(ItemStack stack) {
        return stack.func_77942_o() && stack.func_77978_p().func_74767_n(NBT_RINNE_SHARINGAN_ACTIVATED);
    }
    
    public static boolean isInRinneSharinganForm(ItemStack stack) {
        return getSharinganForm(stack) == FORM_RINNE_SHARINGAN;
    }
    
    /**
     * Allowed only after a plain Rinnegan unlock; Rinne-Tomoe stacks and stacks without Rinnegan
     * get false. The compound from func_74737_b is taken before any write and set back on the
     * stack if a write throws. On success a millisecond timestamp of the awakening is stored as
     * well.
     */
    public static boolean unlockRinneSharingan(ItemStack stack) {
        if (stack == null || stack.func_190926_b()) return false;

        if (!stack.func_77942_o()) {
            initializeSharingan(stack);
        }

        if (!isRinneganUnlocked(stack)) return false;

        if (isRinneTomoe(stack)) return false;
        
        NBTTagCompound nbt = stack.func_77978_p();

        NBTTagCompound backup = nbt.func_74737_b();
        
        try {
            nbt.func_74757_a(NBT_RINNE_SHARINGAN_ACTIVATED, true);
            nbt.func_74757_a(NBT_IS_RINNE_TOMOE, false);
            nbt.func_74768_a(NBT_MAX_FORM, FORM_RINNE_SHARINGAN);
            nbt.func_74768_a(NBT_SHARINGAN_FORM, FORM_RINNE_SHARINGAN);
            nbt.func_74757_a(NBT_IS_ACTIVE, true);
            nbt.func_74768_a(NBT_CHAKRA_TIMER, 0);

            nbt.func_74772_a("rinne_sharingan_timestamp", System.currentTimeMillis());
            
            return true;
        } catch (Exception e) {

            stack.func_77982_d(backup);
            System.err.println("[DynamicSharingan] unlockRinneSharingan: Failed with error - rolled back: " + e.getMessage());
            e.printStackTrace();
            return false;
        }
    }
    
    /**
     * Clears the flag and sets max_form back to 5 or 4, depending on is_rinne_tomoe. The current
     * form is lowered only if it was 6, so a plain Rinnegan stack showing 6 drops to 4. Stacks
     * with no tag are left alone.
     */
    public static void removeRinneSharingan(ItemStack stack) {
        if (!stack.func_77942_o()) return;
        
        NBTTagCompound nbt = stack.func_77978_p();
        nbt.func_74757_a(NBT_RINNE_SHARINGAN_ACTIVATED, false);
        
        boolean isRT = nbt.func_74767_n(NBT_IS_RINNE_TOMOE);
        int revertForm = isRT ? FORM_RINNE_TOMOE : FORM_RINNEGAN;
        nbt.func_74768_a(NBT_MAX_FORM, revertForm);
        
        if (nbt.func_74762_e(NBT_SHARINGAN_FORM) == FORM_RINNE_SHARINGAN) {
            nbt.func_74768_a(NBT_SHARINGAN_FORM, revertForm);
        }

        nbt.func_82580_o("rinne_sharingan_timestamp");
    }
    
    /**
     * Only the exact strings left and right count as one eye. The initialized empty string, or any
     * other value, means both eyes.
     */
    public static boolean isOneEyed(ItemStack stack) {
        if (!stack.func_77942_o()) return false;
        String eye = stack.func_77978_p().func_74779_i(NBT_ONE_EYED);
        return eye.equals("left") || eye.equals("right");
    }
    
    /**
     * Returns both for a stack with no tag or an empty value. Otherwise it returns the stored
     * string unchanged, and texture paths append it directly, so left adds a _left suffix.
     */
    public static String getActiveEye(ItemStack stack) {
        if (!stack.func_77942_o()) return "both";
        String eye = stack.func_77978_p().func_74779_i(NBT_ONE_EYED);
        return (eye == null || eye.isEmpty()) ? "both" : eye;
    }
    
    public static boolean isBorrowed(ItemStack stack) {
        return stack.func_77942_o() && stack.func_77978_p().func_74767_n(NBT_BORROWED);
    }

    public static String getOriginalOwnerName(ItemStack stack) {
        if (!stack.func_77942_o()) return "";
        return stack.func_77978_p().func_74779_i(NBT_ORIGINAL_OWNER_NAME);
    }

    /**
     * The owner id and name are written only when borrowed is true. A non-borrowed call updates
     * the eye and the flag but keeps any owner strings stored earlier.
     */
    public static void setOneEyed(ItemStack stack, String eye, boolean borrowed, String ownerUUID, String ownerName) {
        if (!stack.func_77942_o()) {
            initializeSharingan(stack);
        }
        NBTTagCompound nbt = stack.func_77978_p();
        nbt.func_74778_a(NBT_ONE_EYED, eye);
        nbt.func_74757_a(NBT_BORROWED, borrowed);
        if (borrowed) {
            nbt.func_74778_a(NBT_ORIGINAL_OWNER, ownerUUID);
            nbt.func_74778_a(NBT_ORIGINAL_OWNER_NAME, ownerName);
        }
    }

    /**
     * The partner keys are not among those initializeSharingan writes, and a stack with no tag
     * gives an empty string. hasEyeSharePartner treats an empty id as having no partner.
     */
    public static String getEyeSharePartnerUUID(ItemStack stack) {
        return stack.func_77942_o() ? stack.func_77978_p().func_74779_i("eye_share_partner_uuid") : "";
    }

    public static String getEyeSharePartnerName(ItemStack stack) {
        return stack.func_77942_o() ? stack.func_77978_p().func_74779_i("eye_share_partner_name") : "";
    }

    public static boolean hasEyeSharePartner(ItemStack stack) {
        String partnerUUID = getEyeSharePartnerUUID(stack);
        return partnerUUID != null && !partnerUUID.isEmpty();
    }

    /**
     * Full blindness overrides every form. Otherwise the effective form chooses the texture.
     * Mangekyo tries a player-specific custom texture first, then a shared single-eye path, then a
     * blind-side or normal path. For example, type itachi with both eyes and the right side
     * blinded gives ms_right_blind/mangekyo_itachi_right_blind.png.
     */
    public static String getSharinganTexture(ItemStack stack, EntityPlayer player) {
        int effectiveForm = getEffectiveForm(stack);
        String activeEye = getActiveEye(stack);

        if (isBlinded(stack)) {
            return "dynamicdojutsu:textures/dynamic/sharingan_blinded.png";
        }

        String blindedEye = IzanagiAbility.getBlindedEye(stack);
        
        switch (effectiveForm) {
            case FORM_DEACTIVATED:
                return "dynamicdojutsu:textures/dynamic/eyes/eye_blue.png";
            
            case FORM_BASE_SHARINGAN:
                return getBaseSharinganTexture(stack, player, activeEye);
            
            case FORM_MANGEKYO:
                String msType = getMangekyoType(stack);

                if (player != null) {
                    String customTexture = com.velralio.shinobiaddon.handler.texturehandlers.CustomMSTextureHandler.getCustomTexture(player, stack);
                    if (customTexture != null) {
                        return customTexture;
                    }
                }

                // A one-eyed stack uses the shared texture and ignores blindedEye; only two-eyed
                // stacks check the blinded side.
                if (!activeEye.equals("both")) {
                    return "dynamicdojutsu:textures/dynamic/ms_shared/" + msType + "_mangekyo_" + activeEye + ".png";
                } else {
                    switch (blindedEye) {
                        case "right":
                            return "dynamicdojutsu:textures/dynamic/ms_right_blind/mangekyo_" + msType + "_right_blind.png";
                        case "left":
                            return "dynamicdojutsu:textures/dynamic/ms_left_blind/mangekyo_" + msType + "_left_blind.png";
                        default:
                            return "dynamicdojutsu:textures/dynamic/ms/mangekyo_" + msType + ".png";
                    }
                }
            
            // EMS checks the blinded side before any custom texture, so a blinded side always gets
            // the built-in blind path even when a player or lineage texture exists.
            case FORM_ETERNAL_MANGEKYO:
                String emsType = getMangekyoType(stack);

                switch (blindedEye) {
                    case "right":
                        return "dynamicdojutsu:textures/dynamic/ems_right_blind/ems_" + emsType + "_right_blind.png";
                    case "left":
                        return "dynamicdojutsu:textures/dynamic/ems_left_blind/ems_" + emsType + "_left_blind.png";
                    default:
                        return getEternalMangekyoTexture(stack, player);
                }
            
            case FORM_RINNEGAN:
                return getRinneganTexture(stack, player);
            
            case FORM_RINNE_TOMOE:
                return getRinneTomoeTexture(stack, player);
            
            case FORM_RINNE_SHARINGAN:
                return getRinneSharinganTexture(stack, player);
            
            default:
                return "dynamicdojutsu:textures/dynamic/eyes/eye_blue.png";
        }
    }

    /**
     * Builds the single-eye path only for the base and Mangekyo forms and returns null for every
     * other form. It applies no blindness or custom-texture logic. Tomoe 3 with eye right gives
     * base/sharingan_3_tomoe_right.png, while a two-eyed stack gets the suffix both.
     */
    public static String getSharedEyeActiveTexture(ItemStack stack) {
        String activeEye = getActiveEye(stack);
        int effectiveForm = getEffectiveForm(stack);

        switch (effectiveForm) {
            case FORM_BASE_SHARINGAN:
                int tomoeLevel = getTomoeLevel(stack);
                return "dynamicdojutsu:textures/dynamic/base/sharingan_" + tomoeLevel + "_tomoe_" + activeEye + ".png";
            
            case FORM_MANGEKYO:
                String msType = getMangekyoType(stack);
                return "dynamicdojutsu:textures/dynamic/ms_shared/" + msType + "_mangekyo_" + activeEye + ".png";
            
            default:
                return null;
        }
    }

    /**
     * A lineage tomoe texture from config wins, looked up with getEffectiveLineage, which is base
     * on a fresh stack. After that, a one-eyed stack gets its eye suffix and a two-eyed stack uses
     * the blinded side, if there is one. For example, tomoe 2, both eyes, nothing blinded and no
     * config entry gives base/sharingan_2_tomoe.png.
     */
    private static String getBaseSharinganTexture(ItemStack stack, EntityPlayer player, String activeEye) {
        int tomoeLevel = getTomoeLevel(stack);

        String lineageId = getEffectiveLineage(stack);
        if (lineageId != null && !lineageId.isEmpty()) {
            String customTomoeTexture = CustomDojutsuConfig.getTomoeTexture(lineageId, tomoeLevel);
            if (customTomoeTexture != null && !customTomoeTexture.isEmpty()) {
                return customTomoeTexture;
            }
        }

        String blindedEye = IzanagiAbility.getBlindedEye(stack);

        if (!activeEye.equals("both")) {
            return "dynamicdojutsu:textures/dynamic/base/sharingan_" + tomoeLevel + "_tomoe_" + activeEye + ".png";
        } else {
            switch (blindedEye) {
                case "right":
                    return "dynamicdojutsu:textures/dynamic/base/sharingan_" + tomoeLevel + "_tomoe_right.png";
                case "left":
                    return "dynamicdojutsu:textures/dynamic/base/sharingan_" + tomoeLevel + "_tomoe_left.png";
                default:
                    return "dynamicdojutsu:textures/dynamic/base/sharingan_" + tomoeLevel + "_tomoe.png";
            }
        }
    }
    
    /**
     * Priority order: the player-specific EMS handler texture, then the lineage EMS texture from
     * config, then a path built from the custom EMS pattern, then the override stored at
     * awakening, then the handler's EMS texture for the Mangekyo pattern, and finally a path built
     * from the Mangekyo type. The first non-null value is returned; the config and override values
     * must also be non-empty.
     */
    private static String getEternalMangekyoTexture(ItemStack stack, EntityPlayer player) {
        if (player != null) {
            String customTexture = com.velralio.shinobiaddon.handler.texturehandlers.CustomEMSTextureHandler.getCustomTexture(player, stack);
            if (customTexture != null) {
                return customTexture;
            }
        }

        String lineageId = getEffectiveLineage(stack);
        if (lineageId != null && !lineageId.isEmpty()) {
            String customEMSTexture = CustomDojutsuConfig.getEMSTexture(lineageId);
            if (customEMSTexture != null && !customEMSTexture.isEmpty()) {
                return customEMSTexture;
            }
        }

        String customPattern = getCustomEMSPattern(stack);
        if (customPattern != null) {
            return "dynamicdojutsu:textures/dynamic/ems/ems_" + customPattern + ".png";
        }

        if (stack.func_77942_o()) {
            String emsOverride = stack.func_77978_p().func_74779_i("custom_ems_texture_override");
            if (emsOverride != null && !emsOverride.isEmpty()) {
                return emsOverride;
            }
        }

        String msPattern = getMangekyoType(stack);

        String msEmsTexture = com.velralio.shinobiaddon.handler.texturehandlers.CustomMSTextureHandler.getEMSTextureForPattern(msPattern);
        if (msEmsTexture != null) {
            return msEmsTexture;
        }

        return "dynamicdojutsu:textures/dynamic/ems/ems_" + msPattern + ".png";
    }
    
    /**
     * Uses a config texture for the effective lineage if one exists, otherwise one fixed Rinnegan
     * texture for every pattern. The player argument is not read.
     */
    private static String getRinneganTexture(ItemStack stack, EntityPlayer player) {

        String lineageId = getEffectiveLineage(stack);
        if (lineageId != null && !lineageId.isEmpty()) {
            String customRinneganTexture = CustomDojutsuConfig.getRinneganTexture(lineageId);
            if (customRinneganTexture != null && !customRinneganTexture.isEmpty()) {
                return customRinneganTexture;
            }
        }

        return "dynamicdojutsu:textures/dynamic/rinnegan/rinnegan_activated.png";
    }
    
    /**
     * A config texture for the effective lineage comes first. Otherwise the lowercased Mangekyo
     * type must be in the built-in list, and an empty or unlisted type falls back to itachi. So
     * type rai gives rinnetomoe_rai.png, and type base gives rinnetomoe_itachi.png.
     */
    private static String getRinneTomoeTexture(ItemStack stack, EntityPlayer player) {

        String lineageId = getEffectiveLineage(stack);
        if (lineageId != null && !lineageId.isEmpty()) {
            String customRinneTomoeTexture = CustomDojutsuConfig.getRinneTomoeTexture(lineageId);
            if (customRinneTomoeTexture != null && !customRinneTomoeTexture.isEmpty()) {
                return customRinneTomoeTexture;
            }
        }

        String msPattern = getMangekyoType(stack);
        
        if (msPattern == null || msPattern.isEmpty()) {
            System.err.println("[DynamicSharingan] NULL pattern in getRinneTomoeTexture! Falling back to itachi.");
            msPattern = "itachi";
        }

        String[] supportedPatterns = {"itachi", "sasuke", "madara", "obito", "shisui", "fugaku", "indra", "naka",
                                       "nanashi", "naori", "izuna", "baru", "rai"};
        boolean isSupported = false;
        for (String supported : supportedPatterns) {
            if (supported.equalsIgnoreCase(msPattern)) {
                isSupported = true;
                break;
            }
        }
        
        if (!isSupported) {
            System.out.println("[DynamicSharingan] Pattern '" + msPattern + "' doesn't have Rinne-Tomoe texture, falling back to Itachi");
            msPattern = "itachi";
        }
        
        return "dynamicdojutsu:textures/dynamic/rinnegan/rinnetomoe_" + msPattern.toLowerCase() + ".png";
    }

    /**
     * Uses the config texture for the lineage if one exists, else the narutomod Rinne Sharingan
     * helmet texture.
     */
    private static String getRinneSharinganTexture(ItemStack stack, EntityPlayer player) {

        String lineageId = getEffectiveLineage(stack);
        if (lineageId != null && !lineageId.isEmpty()) {
            String customTexture = CustomDojutsuConfig.getRinneSharinganTexture(lineageId);
            if (customTexture != null && !customTexture.isEmpty()) {
                return customTexture;
            }
        }

        return "narutomod:textures/rinnesharinganhelmet.png";
    }
    
    /**
     * sharingan_blinded is the whole-stack blindness flag that getSharinganTexture and the tooltip
     * check before anything else, and that trySusanooKeyPress also checks.
     */
    public static boolean isBlinded(ItemStack stack) {
        return stack.func_77942_o() && stack.func_77978_p().func_74767_n("sharingan_blinded");
    }

    /**
     * Prefers a config lineage's display_name, found through getEffectiveLineage, then the EMS
     * handler's name for a custom pattern, then the capitalized Mangekyo type, so itachi becomes
     * Itachi.
     */
    @SideOnly(Side.CLIENT)
    private static String getPatternDisplayName(ItemStack stack) {

        String lineageId = getEffectiveLineage(stack);
        if (lineageId != null && CustomDojutsuConfig.hasSharinganLineage(lineageId)) {
            CustomDojutsuConfig.SharinganLineage lineage = 
                CustomDojutsuConfig.getSharinganLineage(lineageId);
            if (lineage != null && lineage.display_name != null && !lineage.display_name.isEmpty()) {
                return lineage.display_name;
            }
        }
        
        String customPattern = getCustomEMSPattern(stack);
        if (customPattern != null) {
            return com.velralio.shinobiaddon.handler.texturehandlers.CustomEMSTextureHandler.getPatternName(customPattern);
        }
        return capitalizeFirst(getMangekyoType(stack));
    }

    /**
     * Cuts the handler's name at its first occurrence of an apostrophe-s followed by a space, so
     * Foo's Eternal Mangekyo gives Foo. A name without that marker falls back to the capitalized
     * pattern id, and stacks without a custom pattern use the capitalized Mangekyo type.
     */
    @SideOnly(Side.CLIENT)
    private static String getPatternShortName(ItemStack stack) {
        String customPattern = getCustomEMSPattern(stack);
        if (customPattern != null) {

            String fullName = com.velralio.shinobiaddon.handler.texturehandlers.CustomEMSTextureHandler.getPatternName(customPattern);

            if (fullName.contains("'s ")) {
                return fullName.substring(0, fullName.indexOf("'s "));
            }
            return capitalizeFirst(customPattern);
        }
        return capitalizeFirst(getMangekyoType(stack));
    }
    
    /**
     * A fully blinded stack shows only the lost-vision lines and returns early.
     */
    @SideOnly(Side.CLIENT)
    private static void addSharinganTooltip(ItemStack stack, List<String> tooltip) {
        if (isBlinded(stack)) {
            tooltip.add(TextFormatting.DARK_RED + "" + TextFormatting.BOLD + "VISION LOST");
            tooltip.add(TextFormatting.DARK_GRAY + "Your Sharingan has permanently lost its light.");
            tooltip.add("");
            tooltip.add(TextFormatting.GRAY + "Can be restored with:");
            tooltip.add(TextFormatting.LIGHT_PURPLE + "  Eternal Mangekyo Awakening");
            return;
        }
        
        // A single sacrificed side adds a warning block; the values none and both add nothing
        // here.
        String blindedEye = IzanagiAbility.getBlindedEye(stack);
        if (!blindedEye.equals("none") && !blindedEye.equals("both")) {
            tooltip.add(TextFormatting.RED + capitalizeFirst(blindedEye) + " Eye Sacrificed");
            tooltip.add(TextFormatting.DARK_GRAY + "Lost to forbidden technique");
            tooltip.add("");
        }
        
        int effectiveForm = getEffectiveForm(stack);
        int tomoeLevel = getTomoeLevel(stack);
        boolean hasMangekyo = hasMangekyoUnlocked(stack);
        boolean hasEMS = hasEternalMangekyo(stack);
        boolean hasRinnegan = isRinneganUnlocked(stack);
        boolean active = isActive(stack);
        boolean hasCustomPattern = hasCustomEMSPattern(stack);
        boolean hasLineage = hasCustomLineage(stack);

        String patternDisplayName = getPatternDisplayName(stack);
        String patternShortName = getPatternShortName(stack);
        
        String statusColor = active ? TextFormatting.GREEN.toString() : TextFormatting.GRAY.toString();
        String statusText = active ? "Active" : "Inactive";
        
        tooltip.add("");

        // Tomoe 3 adds (Max), tomoe 0 adds (Unawakened), and levels 1 and 2 add no suffix.
        String tomoeStatus = (tomoeLevel == 3) ? TextFormatting.GREEN + " (Max)" : 
                            (tomoeLevel == 0) ? TextFormatting.DARK_GRAY + " (Unawakened)" : "";
        tooltip.add(TextFormatting.GRAY + "Tomoe: " + TextFormatting.WHITE + tomoeLevel + "/3" + tomoeStatus);

        // The stage dodge chance is a fraction shown as a truncated percentage, so 0.255 shows as
        // 25%.
        float dodge = com.velralio.shinobiaddon.handler.dojutsuabilites.SharinganDodgeHandler.getStageDodgeChance(stack);
        tooltip.add(TextFormatting.AQUA + "Dodge Chance: " + (int)(dodge * 100) + "%" + TextFormatting.DARK_GRAY + " (while active)");

        tooltip.add(TextFormatting.GRAY + "Status: " + statusColor + statusText);
        
        tooltip.add("");

        // Chosen by the effective form, so a stored 2 with the EMS flag shows the Eternal line
        // rather than the Mangekyo one.
        switch (effectiveForm) {
            case FORM_BASE_SHARINGAN:
                tooltip.add(TextFormatting.RED + "" + tomoeLevel + "-Tomoe Sharingan");
                break;
            case FORM_MANGEKYO:
                tooltip.add(TextFormatting.DARK_RED + capitalizeFirst(getMangekyoType(stack)) + " Mangekyo");
                break;
            case FORM_ETERNAL_MANGEKYO:
                tooltip.add(TextFormatting.LIGHT_PURPLE + "Eternal Mangekyo Sharingan");
                break;
            case FORM_RINNEGAN:
                tooltip.add(TextFormatting.LIGHT_PURPLE + "Rinnegan");
                break;
            case FORM_RINNE_TOMOE:
                tooltip.add(TextFormatting.LIGHT_PURPLE + "Rinne-Tomoe");
                tooltip.add(TextFormatting.GRAY + "(" + patternShortName + " Pattern)");
                break;
            case FORM_RINNE_SHARINGAN:
                tooltip.add(TextFormatting.DARK_RED + "" + TextFormatting.BOLD + "Rinne Sharingan");
                tooltip.add(TextFormatting.RED + "The Divine Eye of the Ten Tails");
                break;
            default:
                tooltip.add(TextFormatting.GRAY + "Deactivated");
                break;
        }
        
        // With a lineage, the lineage line shows the display name. A custom EMS pattern then adds
        // its own pattern line, while a plain Mangekyo type is listed only when no lineage line
        // was added. A stack without Mangekyo shows the locked line instead.
        if (hasLineage) {
            tooltip.add(TextFormatting.GRAY + "Lineage: " + TextFormatting.LIGHT_PURPLE + patternDisplayName);
        }
        
        if (hasMangekyo) {
            if (hasCustomPattern) {
                tooltip.add(TextFormatting.GRAY + "Pattern: " + TextFormatting.LIGHT_PURPLE + patternDisplayName);
            } else if (!hasLineage) {
                tooltip.add(TextFormatting.GRAY + "Pattern: " + TextFormatting.DARK_RED + capitalizeFirst(getMangekyoType(stack)));
            }
        } else {
            tooltip.add(TextFormatting.DARK_GRAY + "Mangekyo: Locked");
        }
        
        if (isRinneSharinganActivated(stack)) {
            tooltip.add("");
            tooltip.add(TextFormatting.DARK_RED + "" + TextFormatting.BOLD + "Rinne Sharingan Awakened");
            tooltip.add(TextFormatting.RED + "All Six Paths + Divine Dojutsu");
        } else if (hasRinnegan) {
            tooltip.add("");
            if (isRinneTomoe(stack)) {
                tooltip.add(TextFormatting.LIGHT_PURPLE + "Rinne-Tomoe Awakened");
                tooltip.add(TextFormatting.GRAY + "Rinnegan + " + patternShortName + " EMS");
            } else {
                tooltip.add(TextFormatting.LIGHT_PURPLE + "Rinnegan Awakened");
            }
        }
        
        if (isOneEyed(stack)) {
            tooltip.add("");
            tooltip.add(TextFormatting.YELLOW + "One Eye: " + TextFormatting.WHITE + capitalizeFirst(getActiveEye(stack)) + " Eye Active");
            if (isBorrowed(stack)) {
                tooltip.add(TextFormatting.GRAY + "Borrowed from: " + TextFormatting.WHITE + getOriginalOwnerName(stack));
                tooltip.add(TextFormatting.DARK_GRAY + "Limited to primary ability only");
            } else {
                tooltip.add(TextFormatting.DARK_GRAY + "Abilities operate at 50% power");
            }
            tooltip.add(TextFormatting.RED + "Cannot use Susanoo");
        }
        
        // The EMS block and the Mangekyo strain block never appear together, and both disappear
        // once Rinnegan is unlocked. A strain fraction of 0.6 or more adds the blindness warning.
        if (hasEMS && !hasRinnegan) {
            tooltip.add("");
            tooltip.add(TextFormatting.GREEN + "No Eye Strain");
            tooltip.add(TextFormatting.GREEN + "Reduced Chakra Cost");
        }
        
        if (hasMangekyo && !hasEMS && !hasRinnegan) {
            tooltip.add("");
            tooltip.add(EyeStrainHandler.getStrainStatusLine(stack));
            if (EyeStrainHandler.getStrainPercentage(stack) >= 0.6f) {
                tooltip.add(TextFormatting.RED + "High strain - risk of blindness!");
            }
        }
        
        // Adds at most one ability block, picked in priority order: Rinne Sharingan form, other
        // Rinnegan forms, base form at two or more tomoe, then Mangekyo-level forms with Mangekyo
        // unlocked.
        if (isInRinneSharinganForm(stack)) {
            tooltip.add("");
            tooltip.addAll(com.velralio.shinobiaddon.handler.DojutsuTooltipHelper.getRinneSharinganAbilityTooltip(stack));
        } else if (isInRinneganForm(stack)) {
            tooltip.add("");
            tooltip.addAll(com.velralio.shinobiaddon.handler.DojutsuTooltipHelper.getRinneganAbilityTooltip(stack, isRinneTomoe(stack)));
        } else if (effectiveForm == FORM_BASE_SHARINGAN && tomoeLevel >= 2) {
            tooltip.add("");
            tooltip.add(TextFormatting.DARK_PURPLE + "Genjutsu:");
            tooltip.add(TextFormatting.GRAY + ShinobiAddonKeys.KeyHandler.getAbility1KeyName() + ": Coercion Sharingan" + 
                       (tomoeLevel < 3 ? TextFormatting.DARK_GRAY + " (Weakened)" : ""));
            tooltip.add(TextFormatting.GRAY + ShinobiAddonKeys.KeyHandler.getAbility4KeyName() + ": Copy Mode (Lock-On Target)");
        } else if (hasMangekyo && isMangekyoLevel(stack)) {
            tooltip.add("");
            if (hasEMS) {

                tooltip.addAll(com.velralio.shinobiaddon.handler.DojutsuTooltipHelper.getEMSAbilityTooltip(stack, true));
            } else {

                tooltip.addAll(com.velralio.shinobiaddon.handler.DojutsuTooltipHelper.getMSAbilityTooltip(stack));
            }
        }
        
        // Shows the same per-form amount that handleSharinganEffects drains, and only while the
        // stack is active.
        if (active && effectiveForm > FORM_DEACTIVATED) {
            tooltip.add("");
            tooltip.add(TextFormatting.BLUE + "Chakra: " + getChakraDrainAmount(effectiveForm, tomoeLevel) + "/sec");
        }
    }

    @SideOnly(Side.CLIENT)
    private static String getForbiddenTechniqueDisplay(EntityPlayer player) {
        if (player == null) {
            return TextFormatting.DARK_GRAY + "Izanagi/Izanami";
        }
        
        boolean knowsIzanagi = player.getEntityData().func_74767_n("learned_izanagi");
        boolean knowsIzanami = player.getEntityData().func_74767_n("learned_izanami");
        
        if (knowsIzanagi) {
            return TextFormatting.GOLD + "Izanagi";
        } else if (knowsIzanami) {
            return TextFormatting.DARK_PURPLE + "Izanami";
        } else {
            return TextFormatting.DARK_GRAY + "Izanagi/Izanami";
        }
    }
    
    /**
     * Upper-cases the first character and lower-cases the rest, so ITACHI gives Itachi. Null and
     * empty strings are returned unchanged.
     */
    private static String capitalizeFirst(String str) {
        if (str == null || str.isEmpty()) return str;
        return str.substring(0, 1).toUpperCase() + str.substring(1).toLowerCase();
    }
    
    /**
     * Counts calls in chakra_timer and fires when the count reaches the form's interval, resetting
     * it to 0. With an interval of 20, it returns true on every 20th call; an interval of 1 or
     * less fires on every call. setSharinganForm also resets the timer, so changing form restarts
     * the count.
     */
    private static boolean shouldDrainChakra(ItemStack stack, int effectiveForm, int tomoeLevel) {
        if (!stack.func_77942_o()) {
            initializeSharingan(stack);
        }
        
        NBTTagCompound nbt = stack.func_77978_p();
        int timer = nbt.func_74762_e(NBT_CHAKRA_TIMER);
        int drainInterval = getChakraDrainInterval(effectiveForm, tomoeLevel);
        
        timer++;
        nbt.func_74768_a(NBT_CHAKRA_TIMER, timer);
        
        if (timer >= drainInterval) {
            nbt.func_74768_a(NBT_CHAKRA_TIMER, 0);
            return true;
        }
        return false;
    }
    
    /**
     * The base form chooses by tomoe level, and level 0 or any other value uses the tomoe-1
     * interval. All three Rinnegan-family forms share one interval.
     */
    private static int getChakraDrainInterval(int effectiveForm, int tomoeLevel) {
        switch (effectiveForm) {
            case FORM_BASE_SHARINGAN:
                switch (tomoeLevel) {
                    case 1: return DojutsuSettingsConfig.tomoe1DrainInterval;
                    case 2: return DojutsuSettingsConfig.tomoe2DrainInterval;
                    case 3: return DojutsuSettingsConfig.tomoe3DrainInterval;
                    default: return DojutsuSettingsConfig.tomoe1DrainInterval;
                }
            case FORM_MANGEKYO:
                return DojutsuSettingsConfig.mangekyoDrainInterval;
            case FORM_ETERNAL_MANGEKYO:
                return DojutsuSettingsConfig.emsDrainInterval;
            case FORM_RINNEGAN:
            case FORM_RINNE_TOMOE:
            case FORM_RINNE_SHARINGAN:
                return DojutsuSettingsConfig.rinneganDrainInterval;
            default:
                return DojutsuSettingsConfig.tomoe1DrainInterval;
        }
    }
    
    /**
     * Amount taken per drain. Forms without a case, including 0, cost nothing, and
     * handleSharinganEffects skips drainChakra when the cost is 0.
     */
    private static int getChakraDrainAmount(int effectiveForm, int tomoeLevel) {
        switch (effectiveForm) {
            case FORM_BASE_SHARINGAN:
                return DojutsuSettingsConfig.baseSharinganDrainAmount;
            case FORM_MANGEKYO:
                return DojutsuSettingsConfig.mangekyoDrainAmount;
            case FORM_ETERNAL_MANGEKYO:
                return DojutsuSettingsConfig.emsDrainAmount;
            case FORM_RINNEGAN:
                return DojutsuSettingsConfig.rinneganDrainAmount;
            case FORM_RINNE_TOMOE:
                return DojutsuSettingsConfig.rinneTomoeAmount;
            case FORM_RINNE_SHARINGAN:
                return DojutsuSettingsConfig.rinneganDrainAmount; // Same as Rinnegan
            default:
                return 0;
        }
    }
    
    /**
     * Only the owner, checked through ItemDojutsu.Base.isOwner, or a borrowed eye gets effects;
     * for anyone else the chakra timer is zeroed and nothing is applied. Inactive stacks, and the
     * base form at tomoe 0, stop before any effect. An active tick refreshes a 220-tick
     * field_76439_r effect, then adds short form-specific effects, then may drain chakra.
     */
    private static void handleSharinganEffects(EntityPlayer player, ItemStack stack) {
        boolean isOwner = stack.func_77973_b() instanceof ItemDojutsu.Base &&
                ((ItemDojutsu.Base) stack.func_77973_b()).isOwner(stack, player);
        boolean isBorrowedEye = isBorrowed(stack);
        if (!isOwner && !isBorrowedEye) {
            if (stack.func_77942_o())
                stack.func_77978_p().func_74768_a(NBT_CHAKRA_TIMER, 0);
            return;
        }
        
        int effectiveForm = getEffectiveForm(stack);

        if (!isActive(stack) || effectiveForm == FORM_DEACTIVATED) {
            return;
        }
        
        int tomoeLevel = getTomoeLevel(stack);

        if (effectiveForm == FORM_BASE_SHARINGAN && tomoeLevel == 0) {
            return;
        }
        
        player.func_70690_d(new PotionEffect(MobEffects.field_76439_r, 220, 0, false, false));

        // FORM_RINNE_SHARINGAN has no case here, so it gets only the 220-tick effect above before
        // the drain.
        switch (effectiveForm) {
            case FORM_BASE_SHARINGAN:
                if (tomoeLevel >= 2) {

                    // Amplifier 1 needs tomoe 3 and both eyes. Tomoe 2, or tomoe 3 with one eye,
                    // gives amplifier 0.
                    int speedLevel = (tomoeLevel == 3 && !isOneEyed(stack)) ? 1 : 0;
                    player.func_70690_d(new PotionEffect(MobEffects.field_76424_c, 60, speedLevel, false, false));
                }
                break;
            case FORM_MANGEKYO:
            case FORM_ETERNAL_MANGEKYO:
                player.func_70690_d(new PotionEffect(MobEffects.field_76424_c, 60, 2, false, false));
                break;
            case FORM_RINNEGAN:
                player.func_70690_d(new PotionEffect(MobEffects.field_76424_c, 60, 4, false, false));
                player.func_70690_d(new PotionEffect(MobEffects.field_76429_m, 60, 2, false, false));
                break;
            case FORM_RINNE_TOMOE:
                player.func_70690_d(new PotionEffect(MobEffects.field_76424_c, 60, 5, false, false));
                player.func_70690_d(new PotionEffect(MobEffects.field_76429_m, 60, 2, false, false));
                player.func_70690_d(new PotionEffect(MobEffects.field_76420_g, 60, 0, false, false));
                break;
        }

        if (shouldDrainChakra(stack, effectiveForm, tomoeLevel)) {
            int chakraCost = getChakraDrainAmount(effectiveForm, tomoeLevel);
            if (chakraCost > 0) {
                drainChakra(player, stack, chakraCost);
            }
        }
    }
    
    /**
     * When consume reports failure, the stack is set to form 0, which setSharinganForm always
     * accepts, and the player is told. A thrown exception is only logged and leaves the form
     * unchanged.
     */
    private static void drainChakra(EntityPlayer player, ItemStack sharinganStack, int amount) {
        try {
            net.narutomod.Chakra.PathwayPlayer pathway = net.narutomod.Chakra.pathway(player);
            if (!pathway.consume((double) amount)) {
                setSharinganForm(sharinganStack, FORM_DEACTIVATED);
                player.func_146105_b(new TextComponentString(TextFormatting.RED + "Not enough chakra! Sharingan deactivated."), true);
            }
        } catch (Exception e) {
            System.err.println("[DynamicSharingan] Error draining chakra: " + e.getMessage());
        }
    }
    
    /**
     * Needs the static helmet to have been built. Tomoe 0 stays as initialized, and a null or base
     * type leaves Mangekyo locked. Ownership goes through ItemDojutsu.Base.setOwner, and the
     * player's MostRecentWornDojutsuTime entry is set to the world's func_82737_E value.
     */
    public static ItemStack createForPlayer(EntityPlayer player, int tomoeLevel, String mangekyoType) {
        ItemStack sharingan = new ItemStack(helmet, 1);
        initializeSharingan(sharingan);
        
        if (tomoeLevel > 0) {
            setTomoeLevel(sharingan, tomoeLevel);
        }
        
        if (mangekyoType != null && !mangekyoType.equals("base")) {
            unlockMangekyo(sharingan, mangekyoType);
        }
        
        if (sharingan.func_77973_b() instanceof net.narutomod.item.ItemDojutsu.Base) {
            ((net.narutomod.item.ItemDojutsu.Base) sharingan.func_77973_b()).setOwner(sharingan, player);

            player.getEntityData().func_74772_a(net.narutomod.NarutomodModVariables.MostRecentWornDojutsuTime, player.field_70170_p.func_82737_E());
        }
        return sharingan;
    }

    /**
     * The lineage is written after creation, so the texture and name lookups that prefer
     * custom_lineage use it from the first read on.
     */
    public static ItemStack createWithLineage(EntityPlayer player, String lineageId, int tomoeLevel, String mangekyoType) {
        ItemStack sharingan = createForPlayer(player, tomoeLevel, mangekyoType);
        setCustomLineage(sharingan, lineageId);
        return sharingan;
    }

    /**
     * The parameter named helmet hides the static field, so the check for this item must be
     * written as ItemDynamicSharingan.helmet. The two narutomod Mangekyo helmets always grant the
     * ability, the dynamic helmet asks EMSAbilityRegistry for access, and any other item or an
     * empty stack gets false.
     */
    public static boolean hasAmaterasuAbility(ItemStack helmet) {
        if (helmet.func_190926_b()) {
            return false;
        }

        if (helmet.func_77973_b() == net.narutomod.item.ItemMangekyoSharingan.helmet ||
            helmet.func_77973_b() == net.narutomod.item.ItemMangekyoSharinganEternal.helmet) {
            return true;
        }

        if (helmet.func_77973_b() == ItemDynamicSharingan.helmet) {
            return com.velralio.shinobiaddon.handler.dojutsuabilites.EMSAbilityRegistry.hasAbilityAccess(helmet, "amaterasu");
        }
        
        return false;
    }

    /**
     * Makes the same three-way decision as hasAmaterasuAbility, but asks the registry about kamui.
     */
    public static boolean hasKamuiAbility(ItemStack helmet) {
        if (helmet.func_190926_b()) {
            return false;
        }

        if (helmet.func_77973_b() == net.narutomod.item.ItemMangekyoSharingan.helmet ||
            helmet.func_77973_b() == net.narutomod.item.ItemMangekyoSharinganEternal.helmet) {
            return true;
        }

        if (helmet.func_77973_b() == ItemDynamicSharingan.helmet) {
            return com.velralio.shinobiaddon.handler.dojutsuabilites.EMSAbilityRegistry.hasAbilityAccess(helmet, "kamui");
        }
        
        return false;
    }

    /**
     * Tomoe 0 means setSharinganForm refuses every active form until setTomoeLevel raises the
     * level.
     */
    public static ItemStack createBasicSharingan(EntityPlayer player) {
        return createForPlayer(player, 0, "base");
    }

    /**
     * A stack with no tag just gets the defaults, with tomoe 0. A tagged stack keeps its compound
     * but becomes a deactivated three-tomoe base with max_form 1, losing Mangekyo, EMS, Rinnegan
     * and blindness state. Lineage, one-eye, ownership and snake-case strain keys are not touched.
     */
    public static void resetToBaseSharingan(ItemStack stack) {
        if (!stack.func_77942_o()) {
            initializeSharingan(stack);
            return;
        }
        
        NBTTagCompound nbt = stack.func_77978_p();

        nbt.func_74768_a(NBT_TOMOE_LEVEL, 3);
        nbt.func_74757_a(NBT_HAS_MANGEKYO, false);
        nbt.func_74778_a(NBT_MANGEKYO_TYPE, "base");

        nbt.func_74757_a(NBT_HAS_EMS, false);
        nbt.func_82580_o(NBT_CUSTOM_EMS_PATTERN);
        nbt.func_82580_o("custom_ems_texture_override");

        nbt.func_74757_a(NBT_RINNEGAN_UNLOCKED, false);
        nbt.func_74757_a(NBT_IS_RINNE_TOMOE, false);
        nbt.func_74757_a(NBT_RINNE_SHARINGAN_ACTIVATED, false);
        nbt.func_82580_o("rinne_sharingan_timestamp");

        nbt.func_74768_a(NBT_SHARINGAN_FORM, FORM_DEACTIVATED);
        nbt.func_74768_a(NBT_MAX_FORM, FORM_BASE_SHARINGAN);
        nbt.func_74757_a(NBT_IS_ACTIVE, false);

        nbt.func_74757_a("sharingan_blinded", false);
        nbt.func_74757_a("left_eye_blinded", false);
        nbt.func_74757_a("right_eye_blinded", false);

        nbt.func_74768_a("mangekyoEyeStrain", 0);
        nbt.func_74776_a("eyeStrainPercentage", 0.0f);
    }
    
    /**
     * Unlike resetToBaseSharingan, it hands the stack a new compound built only from
     * initializeSharingan's defaults, so the tomoe level goes back to 0.
     */
    public static void fullReset(ItemStack stack) {
        initializeSharingan(stack);
    }
}
