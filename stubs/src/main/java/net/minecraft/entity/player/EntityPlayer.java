// Stand-in for Minecraft's EntityPlayer, written from this project's calls: profile, inventory
// (main, armour, off hand), held item, capabilities, experience, food, cooldowns, Forge's player
// tick, attack and interact events, display name, openGui, the trade window with a merchant.
package net.minecraft.entity.player;

import com.mojang.authlib.GameProfile;
import javax.annotation.Nullable;
import net.minecraft.client.gui.GuiMerchant;
import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.IMerchant;
import net.minecraft.entity.SharedMonsterAttributes;
import net.minecraft.entity.ai.attributes.IAttribute;
import net.minecraft.entity.ai.attributes.RangedAttribute;
import net.minecraft.entity.item.EntityItem;
import net.minecraft.inventory.Container;
import net.minecraft.inventory.ContainerMerchant;
import net.minecraft.inventory.ContainerPlayer;
import net.minecraft.inventory.EntityEquipmentSlot;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.util.CooldownTracker;
import net.minecraft.util.DamageSource;
import net.minecraft.util.EnumActionResult;
import net.minecraft.util.EnumHand;
import net.minecraft.util.FoodStats;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.MathHelper;
import net.minecraft.util.text.ITextComponent;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.world.World;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.fml.common.gameevent.TickEvent;
import net.minecraftforge.fml.common.network.internal.FMLNetworkHandler;

public abstract class EntityPlayer extends EntityLivingBase {
    public static final String PERSISTED_NBT_TAG = "PlayerPersisted";
    public static final IAttribute REACH_DISTANCE = new RangedAttribute(null, "generic.reachDistance", 5.0D, 0.0D, 1024.0D).func_111112_a(true);
    public InventoryPlayer field_71071_by = new InventoryPlayer(this);
    public Container field_71069_bz;
    public Container field_71070_bA;
    protected FoodStats field_71100_bB = new FoodStats();
    public PlayerCapabilities field_71075_bZ = new PlayerCapabilities();
    public int field_71068_ca;
    public int field_71067_cb;
    public float field_71106_cc;
    private final GameProfile gameProfile;
    private final CooldownTracker cooldownTracker = new CooldownTracker();
    private String displayname;

    public EntityPlayer(World worldIn, GameProfile gameProfileIn) {
        super(worldIn);
        this.func_184221_a(gameProfileIn.getId());
        this.gameProfile = gameProfileIn;
        this.field_71069_bz = new ContainerPlayer(this.field_71071_by, !worldIn.field_72995_K, this);
        this.field_71070_bA = this.field_71069_bz;
        this.func_70105_a(0.6F, 1.8F);
    }

    @Override
    protected void func_110147_ax() {
        super.func_110147_ax();
        this.func_110140_aT().func_111150_b(SharedMonsterAttributes.field_111264_e).func_111128_a(1.0D);
        this.func_110148_a(SharedMonsterAttributes.field_111263_d).func_111128_a(0.1D);
        this.func_110140_aT().func_111150_b(SharedMonsterAttributes.field_188790_f);
        this.func_110140_aT().func_111150_b(SharedMonsterAttributes.field_188792_h);
        this.func_110140_aT().func_111150_b(REACH_DISTANCE);
    }

    public GameProfile func_146103_bH() {
        return this.gameProfile;
    }

    @Override
    public String func_70005_c_() {
        return this.gameProfile.getName();
    }

    public String getDisplayNameString() {
        if (this.displayname == null) {
            PlayerEvent.NameFormat event = new PlayerEvent.NameFormat(this, this.func_70005_c_());
            MinecraftForge.EVENT_BUS.post(event);
            this.displayname = event.getDisplayname();
        }
        return this.displayname;
    }

    @Override
    public ITextComponent func_145748_c_() {
        return new TextComponentString(this.getDisplayNameString());
    }

    @Override
    public float func_70047_e() {
        // Sleeping and elytra flight do not change this, unlike Minecraft, where they lower the
        // eye height.
        return this.func_70093_af() ? 1.54F : 1.62F;
    }

    public boolean func_184812_l_() {
        return this.field_71075_bZ.field_75098_d;
    }

    @Override
    public boolean func_175149_v() {
        // Always false, so the spectator checks in this class never trigger; Minecraft's players
        // report it from their game type.
        return false;
    }

    public void func_146105_b(ITextComponent component, boolean actionBar) {
    }

    public FoodStats func_71024_bL() {
        return this.field_71100_bB;
    }

    public CooldownTracker func_184811_cZ() {
        return this.cooldownTracker;
    }

    public void func_71020_j(float exhaustion) {
        if (!this.field_71075_bZ.field_75102_a && !this.field_70170_p.field_72995_K) {
            this.field_71100_bB.func_75113_a(exhaustion);
        }
    }

    public boolean func_71043_e(boolean ignoreHunger) {
        return (ignoreHunger || this.field_71100_bB.func_75121_c()) && !this.field_71075_bZ.field_75102_a;
    }

    // Players in the host have no bed.
    @Nullable
    public BlockPos getBedLocation(int dimension) {
        // Forge returns the dimension's saved spawn point here instead.
        return null;
    }

    // Without a bed the spot is usable only when forced.
    @Nullable
    public static BlockPos func_180467_a(World worldIn, BlockPos bedLocation, boolean forceSpawn) {
        return forceSpawn ? bedLocation : null;
    }

    /**
     * Empty, unlike Minecraft, which resizes the player, restores full health and clears the death
     * time before a respawn.
     */
    public void func_71016_p() {
    }

    public void func_71053_j() {
        this.field_71070_bA = this.field_71069_bz;
    }

    // The game's trade window: on the server the merchant's container is opened, and the client shows the trade screen.
    public void func_180472_a(IMerchant villager) {
        if (!this.field_70170_p.field_72995_K) {
            this.field_71070_bA = new ContainerMerchant(this.field_71071_by, villager, this.field_70170_p);
            GuiMerchant.hostShow(this, villager);
        }
    }

    public void openGui(Object mod, int modGuiId, World world, int x, int y, int z) {
        FMLNetworkHandler.openGui(this, mod, modGuiId, world, x, y, z);
    }

    // equipment from the inventory
    @Override
    public ItemStack func_184582_a(EntityEquipmentSlot slot) {
        return this.field_71071_by.stackIn(slot);
    }

    @Override
    public void func_184201_a(EntityEquipmentSlot slot, ItemStack stack) {
        // No equip sound plays for any of these slots, unlike Minecraft.
        if (slot == EntityEquipmentSlot.MAINHAND) {
            this.field_71071_by.field_70462_a.set(this.field_71071_by.field_70461_c, stack);
        } else if (slot == EntityEquipmentSlot.OFFHAND) {
            this.field_71071_by.field_184439_c.set(0, stack);
        } else {
            this.field_71071_by.field_70460_b.set(slot.func_188454_b(), stack);
        }
    }

    @Override
    public Iterable<ItemStack> func_184193_aE() {
        return this.field_71071_by.field_70460_b;
    }

    @Override
    public Iterable<ItemStack> func_184209_aF() {
        return java.util.Arrays.asList(this.func_184614_ca(), this.func_184592_cb());
    }

    @Nullable
    public EntityItem func_71019_a(ItemStack stack, boolean traceItem) {
        // Forge routes this through ItemTossEvent, which can cancel the drop; here the item is
        // dropped directly.
        return this.func_146097_a(stack, false, traceItem);
    }

    @Nullable
    public EntityItem func_146097_a(ItemStack stack, boolean dropAround, boolean traceItem) {
        if (stack.func_190926_b()) {
            return null;
        }
        EntityItem item = new EntityItem(this.field_70170_p, this.field_70165_t, this.field_70163_u - 0.3D + this.func_70047_e(), this.field_70161_v, stack);
        item.func_174867_a(40);
        if (traceItem) {
            item.func_145799_b(this.func_70005_c_());
        }
        if (dropAround) {
            float f = this.field_70146_Z.nextFloat() * 0.5F;
            float a = this.field_70146_Z.nextFloat() * ((float) Math.PI * 2F);
            item.field_70159_w = -MathHelper.func_76126_a(a) * f;
            item.field_70179_y = MathHelper.func_76134_b(a) * f;
            item.field_70181_x = 0.2D;
        } else {
            // Minecraft also adds a small random scatter to this forward throw and records a drop
            // statistic; neither happens here.
            float yaw = this.field_70177_z * 0.017453292F;
            float pitch = this.field_70125_A * 0.017453292F;
            item.field_70159_w = -MathHelper.func_76126_a(yaw) * MathHelper.func_76134_b(pitch) * 0.3F;
            item.field_70179_y = MathHelper.func_76134_b(yaw) * MathHelper.func_76134_b(pitch) * 0.3F;
            item.field_70181_x = -MathHelper.func_76126_a(pitch) * 0.3F + 0.1F;
        }
        this.field_70170_p.func_72838_d(item);
        return item;
    }

    // update
    @Override
    public void func_70071_h_() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.START, this));
        super.func_70071_h_();
        this.cooldownTracker.func_185144_a();
        if (!this.field_70170_p.field_72995_K) {
            this.field_71100_bB.func_75118_a(this);
            if (this.field_71070_bA != null && !this.field_71070_bA.func_75145_c(this)) {
                this.func_71053_j();
            }
        }
        MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, this));
    }

    @Override
    public void func_70636_d() {
        this.field_71071_by.func_70429_k();
        super.func_70636_d();
        if (!this.field_70170_p.field_72995_K && this.func_110143_aJ() > 0.0F && !this.func_175149_v()) {
            for (Entity e : this.field_70170_p.func_72839_b(this, this.func_174813_aQ().func_72314_b(1.0D, 0.5D, 1.0D))) {
                if (!e.field_70128_L) {
                    e.func_70100_b_(this);
                }
            }
        }
    }

    // A flying player keeps most of its vertical motion, as the game's flight does.
    @Override
    public void func_191986_a(float strafe, float vertical, float forward) {
        // Flight here does not apply the fly speed or reset fall distance, unlike Minecraft.
        double motionY = this.field_70181_x;
        super.func_191986_a(strafe, vertical, forward);
        if (this.field_71075_bZ.field_75100_b && !this.func_184218_aH()) {
            this.field_70181_x = motionY * 0.6D;
        }
    }

    // Sneaking on the server gets the player off what it rides, as the game's dismount key does.
    @Override
    public void func_70098_U() {
        if (!this.field_70170_p.field_72995_K && this.func_70093_af()) {
            this.func_184210_p();
            this.func_70095_a(false);
        }
        super.func_70098_U();
    }

    @Override
    public boolean func_70097_a(DamageSource source, float amount) {
        // Difficulty scaling of damage, which Minecraft applies to difficulty-scaled sources, is
        // absent.
        if (this.field_71075_bZ.field_75102_a && !source.func_76357_e()) {
            return false;
        }
        return super.func_70097_a(source, amount);
    }

    public void func_71059_n(Entity target) {
        if (MinecraftForge.EVENT_BUS.post(new AttackEntityEvent(this, target))) {
            return;
        }
        if (!target.func_70075_an() || target.func_85031_j(this)) {
            return;
        }
        this.updateEquipmentModifiers();
        // The damage gets no enchantment bonus, cooldown scaling, critical hit or sweep, and the
        // knockback below comes on every hit, where Minecraft adds it only when sprinting or
        // enchanted.
        float damage = (float) this.func_110148_a(SharedMonsterAttributes.field_111264_e).func_111126_e();
        if (damage <= 0.0F) {
            return;
        }
        ItemStack held = this.func_184614_ca();
        if (target.func_70097_a(DamageSource.func_76365_a(this), damage)) {
            if (target instanceof EntityLivingBase) {
                ((EntityLivingBase) target).func_70653_a(this, 0.5F, MathHelper.func_76126_a(this.field_70177_z * 0.017453292F),
                        -MathHelper.func_76134_b(this.field_70177_z * 0.017453292F));
                if (!held.func_190926_b()) {
                    held.func_77961_a((EntityLivingBase) target, this);
                    if (held.func_190926_b()) {
                        this.func_184611_a(EnumHand.MAIN_HAND, ItemStack.field_190927_a);
                    }
                }
            }
            this.func_71020_j(0.1F);
        }
    }

    public EnumActionResult func_190775_a(Entity entity, EnumHand hand) {
        if (this.func_175149_v()) {
            return EnumActionResult.PASS;
        }
        if (MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteract(this, hand, entity))) {
            return EnumActionResult.PASS;
        }
        ItemStack stack = this.func_184586_b(hand);
        ItemStack copy = stack.func_190926_b() ? ItemStack.field_190927_a : stack.func_77946_l();
        if (entity.func_184230_a(this, hand)) {
            if (this.field_71075_bZ.field_75098_d && stack == this.func_184586_b(hand) && stack.func_190916_E() < copy.func_190916_E()) {
                stack.func_190920_e(copy.func_190916_E());
            }
            return EnumActionResult.SUCCESS;
        }
        // In creative mode Minecraft lets a copy interact so the held stack is not used up; here
        // the held stack is used in every mode.
        if (!stack.func_190926_b() && entity instanceof EntityLivingBase) {
            if (stack.func_111282_a(this, (EntityLivingBase) entity, hand)) {
                if (stack.func_190926_b()) {
                    this.func_184611_a(hand, ItemStack.field_190927_a);
                }
                return EnumActionResult.SUCCESS;
            }
        }
        return EnumActionResult.PASS;
    }

    // NBT
    @Override
    public void func_70037_a(NBTTagCompound compound) {
        super.func_70037_a(compound);
        this.field_71071_by.func_70443_b(compound.func_150295_c("Inventory", 10));
        this.field_71071_by.field_70461_c = compound.func_74762_e("SelectedItemSlot");
        this.field_71106_cc = compound.func_74760_g("XpP");
        this.field_71068_ca = compound.func_74762_e("XpLevel");
        this.field_71067_cb = compound.func_74762_e("XpTotal");
        this.field_71100_bB.func_75112_a(compound);
        this.field_71075_bZ.func_75095_b(compound);
    }

    /**
     * Score, XP seed, spawn point and ender chest contents are neither saved nor read, unlike
     * Minecraft.
     */
    @Override
    public void func_70014_b(NBTTagCompound compound) {
        super.func_70014_b(compound);
        compound.func_74782_a("Inventory", this.field_71071_by.func_70442_a(new net.minecraft.nbt.NBTTagList()));
        compound.func_74768_a("SelectedItemSlot", this.field_71071_by.field_70461_c);
        compound.func_74776_a("XpP", this.field_71106_cc);
        compound.func_74768_a("XpLevel", this.field_71068_ca);
        compound.func_74768_a("XpTotal", this.field_71067_cb);
        this.field_71100_bB.func_75117_b(compound);
        this.field_71075_bZ.func_75091_a(compound);
    }
}
