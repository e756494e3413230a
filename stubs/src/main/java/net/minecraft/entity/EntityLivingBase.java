// Stand-in for Minecraft's EntityLivingBase, written from this project's calls: health, attributes
// with modifiers, potion effects that tick down, equipment, damage with Forge's events, death,
// sprinting with its speed boost, and travel by the movement input.
package net.minecraft.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import javax.annotation.Nullable;
import net.minecraft.entity.ai.attributes.AbstractAttributeMap;
import net.minecraft.entity.ai.attributes.AttributeMap;
import net.minecraft.entity.ai.attributes.AttributeModifier;
import net.minecraft.entity.ai.attributes.IAttribute;
import net.minecraft.entity.ai.attributes.IAttributeInstance;
import net.minecraft.entity.item.EntityItem;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.init.MobEffects;
import net.minecraft.inventory.EntityEquipmentSlot;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.nbt.NBTTagList;
import net.minecraft.network.datasync.DataParameter;
import net.minecraft.network.datasync.DataSerializers;
import net.minecraft.network.datasync.EntityDataManager;
import net.minecraft.potion.Potion;
import net.minecraft.potion.PotionEffect;
import net.minecraft.util.DamageSource;
import net.minecraft.util.EnumHand;
import net.minecraft.util.EnumHandSide;
import net.minecraft.util.NonNullList;
import net.minecraft.util.SoundEvent;
import net.minecraft.util.math.MathHelper;
import net.minecraft.util.math.RayTraceResult;
import net.minecraft.util.math.Vec3d;
import net.minecraft.world.World;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.event.entity.living.LivingEntityUseItemEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.living.LivingKnockBackEvent;

public abstract class EntityLivingBase extends Entity {
    private static final DataParameter<Float> HEALTH = EntityDataManager.func_187226_a(EntityLivingBase.class, DataSerializers.field_187193_c);
    private static final UUID SPRINTING_SPEED_BOOST_ID = UUID.fromString("662A6B8D-DA3E-4C1C-8813-96EA6097278D");
    private static final AttributeModifier SPRINTING_SPEED_BOOST = new AttributeModifier(SPRINTING_SPEED_BOOST_ID, "Sprinting speed boost", 0.30000001192092896D, 2);
    private AbstractAttributeMap attributeMap;
    private final Map<Potion, PotionEffect> activePotionsMap = new LinkedHashMap<>();
    private final NonNullList<ItemStack> handInventory = NonNullList.func_191197_a(2, ItemStack.field_190927_a);
    private final NonNullList<ItemStack> armorArray = NonNullList.func_191197_a(4, ItemStack.field_190927_a);
    private final Map<EntityEquipmentSlot, ItemStack> lastEquipment = new HashMap<>();
    private EntityLivingBase revengeTarget;
    private int revengeTimer;
    private float absorption;
    protected ItemStack activeItemStack = ItemStack.field_190927_a;
    protected int activeItemStackUseCount;
    private EnumHand activeHand;
    public boolean field_82175_bq;
    public EnumHand field_184622_au;
    public int field_110158_av;
    public float field_70733_aJ;
    public int field_70737_aN;
    public int field_70738_aO;
    public int field_70725_aQ;
    public int field_70771_an = 20;
    public float field_70761_aq;
    public float field_70760_ar;
    public float field_70759_as;
    public float field_70758_at;
    public float field_191988_bg;
    public float field_70702_br;
    public float field_70701_bs;
    protected boolean field_70729_aU;
    protected float field_110153_bc;
    protected EntityPlayer field_70717_bb;
    protected int field_70718_bc;
    private float aiMoveSpeed;
    public boolean captureDrops;
    public ArrayList<EntityItem> capturedDrops = new ArrayList<>();

    public EntityLivingBase(World worldIn) {
        super(worldIn);
        this.func_110147_ax();
        this.func_70606_j(this.func_110138_aP());
        this.field_70138_W = 0.6F;
    }

    @Override
    protected void func_70088_a() {
        this.field_70180_af.func_187214_a(HEALTH, 1.0F);
    }

    protected void func_110147_ax() {
        this.func_110140_aT().func_111150_b(SharedMonsterAttributes.field_111267_a);
        this.func_110140_aT().func_111150_b(SharedMonsterAttributes.field_111266_c);
        this.func_110140_aT().func_111150_b(SharedMonsterAttributes.field_111263_d);
        this.func_110140_aT().func_111150_b(SharedMonsterAttributes.field_188791_g);
        this.func_110140_aT().func_111150_b(SharedMonsterAttributes.field_189429_h);
    }

    public AbstractAttributeMap func_110140_aT() {
        if (this.attributeMap == null) {
            this.attributeMap = new AttributeMap();
        }
        return this.attributeMap;
    }

    public IAttributeInstance func_110148_a(IAttribute attribute) {
        return this.func_110140_aT().func_111151_a(attribute);
    }

    public Random func_70681_au() {
        return this.field_70146_Z;
    }

    // health
    public final float func_110143_aJ() {
        return this.field_70180_af.func_187225_a(HEALTH);
    }

    public void func_70606_j(float health) {
        this.field_70180_af.func_187227_b(HEALTH, MathHelper.func_76131_a(health, 0.0F, this.func_110138_aP()));
    }

    public final float func_110138_aP() {
        return (float) this.func_110148_a(SharedMonsterAttributes.field_111267_a).func_111126_e();
    }

    /**
     * No Forge heal event is posted here. In the game a handler can cancel the heal or change its
     * amount.
     */
    public void func_70691_i(float amount) {
        float health = this.func_110143_aJ();
        if (health > 0.0F) {
            this.func_70606_j(health + amount);
        }
    }

    public float func_110139_bj() {
        return this.absorption;
    }

    public void func_110149_m(float amount) {
        this.absorption = Math.max(0.0F, amount);
    }

    @Override
    public boolean func_70089_S() {
        return !this.field_70128_L && this.func_110143_aJ() > 0.0F;
    }

    // potions
    public Collection<PotionEffect> func_70651_bq() {
        return this.activePotionsMap.values();
    }

    public boolean func_70644_a(Potion potion) {
        return this.activePotionsMap.containsKey(potion);
    }

    @Nullable
    public PotionEffect func_70660_b(Potion potion) {
        return this.activePotionsMap.get(potion);
    }

    public void func_70690_d(PotionEffect effect) {
        if (!this.func_70687_e(effect)) {
            return;
        }
        PotionEffect current = this.activePotionsMap.get(effect.func_188419_a());
        if (current == null) {
            this.activePotionsMap.put(effect.func_188419_a(), effect);
            if (!this.field_70170_p.field_72995_K) {
                effect.func_188419_a().func_111185_a(this, this.func_110140_aT(), effect.func_76458_c());
            }
        } else {
            if (!this.field_70170_p.field_72995_K) {
                current.func_188419_a().func_111187_a(this, this.func_110140_aT(), current.func_76458_c());
            }
            current.func_76452_a(effect);
            if (!this.field_70170_p.field_72995_K) {
                current.func_188419_a().func_111185_a(this, this.func_110140_aT(), current.func_76458_c());
            }
        }
    }

    /**
     * This is always true in this stub. The game refuses regeneration and poison on undead mobs.
     */
    public boolean func_70687_e(PotionEffect effect) {
        return true;
    }

    @Nullable
    public PotionEffect func_184596_c(@Nullable Potion potion) {
        PotionEffect removed = this.activePotionsMap.remove(potion);
        if (removed != null && !this.field_70170_p.field_72995_K) {
            removed.func_188419_a().func_111187_a(this, this.func_110140_aT(), removed.func_76458_c());
        }
        return removed;
    }

    public void func_184589_d(Potion potion) {
        this.func_184596_c(potion);
    }

    public boolean func_70674_bp() {
        if (this.field_70170_p.field_72995_K || this.activePotionsMap.isEmpty()) {
            return false;
        }
        for (Potion potion : new ArrayList<>(this.activePotionsMap.keySet())) {
            this.func_184596_c(potion);
        }
        return true;
    }

    protected void func_70679_bo() {
        List<PotionEffect> ended = new ArrayList<>();
        for (PotionEffect effect : new ArrayList<>(this.activePotionsMap.values())) {
            if (!effect.func_76455_a(this)) {
                ended.add(effect);
            }
        }
        for (PotionEffect effect : ended) {
            if (this.activePotionsMap.get(effect.func_188419_a()) == effect && !this.field_70170_p.field_72995_K) {
                this.func_184596_c(effect.func_188419_a());
            }
        }
    }

    // equipment
    public ItemStack func_184582_a(EntityEquipmentSlot slot) {
        return slot.func_188453_a() == EntityEquipmentSlot.Type.HAND
                ? this.handInventory.get(slot.func_188454_b()) : this.armorArray.get(slot.func_188454_b());
    }

    public void func_184201_a(EntityEquipmentSlot slot, ItemStack stack) {
        if (slot.func_188453_a() == EntityEquipmentSlot.Type.HAND) {
            this.handInventory.set(slot.func_188454_b(), stack);
        } else {
            this.armorArray.set(slot.func_188454_b(), stack);
        }
    }

    public Iterable<ItemStack> func_184193_aE() {
        return this.armorArray;
    }

    public Iterable<ItemStack> func_184209_aF() {
        return this.handInventory;
    }

    public Iterable<ItemStack> func_184214_aD() {
        List<ItemStack> all = new ArrayList<>();
        for (ItemStack s : this.func_184209_aF()) {
            all.add(s);
        }
        for (ItemStack s : this.func_184193_aE()) {
            all.add(s);
        }
        return all;
    }

    public ItemStack func_184614_ca() {
        return this.func_184582_a(EntityEquipmentSlot.MAINHAND);
    }

    public ItemStack func_184592_cb() {
        return this.func_184582_a(EntityEquipmentSlot.OFFHAND);
    }

    public ItemStack func_184586_b(EnumHand hand) {
        return hand == EnumHand.MAIN_HAND ? this.func_184614_ca() : this.func_184592_cb();
    }

    public void func_184611_a(EnumHand hand, ItemStack stack) {
        this.func_184201_a(hand == EnumHand.MAIN_HAND ? EntityEquipmentSlot.MAINHAND : EntityEquipmentSlot.OFFHAND, stack);
    }

    /**
     * This is fixed to RIGHT here. In the game a mob's hand side is saved and can be left.
     */
    public EnumHandSide func_184591_cq() {
        return EnumHandSide.RIGHT;
    }

    public int func_70658_aO() {
        return MathHelper.func_76128_c(this.func_110148_a(SharedMonsterAttributes.field_188791_g).func_111126_e());
    }

    // host: brings the attribute modifiers of worn and held items up to date (vanilla does it each tick)
    public void updateEquipmentModifiers() {
        for (EntityEquipmentSlot slot : EntityEquipmentSlot.values()) {
            ItemStack previous = this.lastEquipment.getOrDefault(slot, ItemStack.field_190927_a);
            ItemStack current = this.func_184582_a(slot);
            if (!ItemStack.func_77989_b(current, previous)) {
                if (!previous.func_190926_b()) {
                    this.func_110140_aT().func_111148_a(previous.func_111283_C(slot));
                }
                if (!current.func_190926_b()) {
                    this.func_110140_aT().func_111147_b(current.func_111283_C(slot));
                }
                this.lastEquipment.put(slot, current.func_77946_l());
            }
        }
    }

    // using items
    public void func_184598_c(EnumHand hand) {
        ItemStack stack = this.func_184586_b(hand);
        if (!stack.func_190926_b() && !this.func_184587_cr()) {
            this.activeItemStack = stack;
            this.activeItemStackUseCount = stack.func_77988_m();
            this.activeHand = hand;
        }
    }

    public boolean func_184587_cr() {
        return !this.activeItemStack.func_190926_b();
    }

    public ItemStack func_184607_cu() {
        return this.activeItemStack;
    }

    public EnumHand func_184600_cs() {
        return this.activeHand == null ? EnumHand.MAIN_HAND : this.activeHand;
    }

    /**
     * No Forge use-stop event is posted here, so nothing can cancel the release.
     */
    public void func_184602_cy() {
        if (!this.activeItemStack.func_190926_b()) {
            this.activeItemStack.func_77974_b(this.field_70170_p, this, this.activeItemStackUseCount);
        }
        this.func_184602_cyReset();
    }

    private void func_184602_cyReset() {
        this.activeItemStack = ItemStack.field_190927_a;
        this.activeItemStackUseCount = 0;
    }

    protected void func_71036_o() {
        if (!this.activeItemStack.func_190926_b() && this.func_184587_cr()) {
            ItemStack used = this.activeItemStack.func_77946_l();
            int duration = this.activeItemStackUseCount;
            ItemStack result = this.activeItemStack.func_77950_b(this.field_70170_p, this);
            LivingEntityUseItemEvent.Finish event = new LivingEntityUseItemEvent.Finish(this, used, duration, result);
            MinecraftForge.EVENT_BUS.post(event);
            this.func_184611_a(this.func_184600_cs(), event.getResultStack());
            this.func_184602_cyReset();
        }
    }

    /**
     * The game posts Forge's use-tick event each tick, and that event may change the remaining
     * count. Here only the item's own tick hook runs.
     */
    private void updateActiveHand() {
        if (this.func_184587_cr()) {
            ItemStack held = this.func_184586_b(this.func_184600_cs());
            if (held != this.activeItemStack) {
                this.func_184602_cyReset();
                return;
            }
            held.func_77973_b().onUsingTick(held, this, this.activeItemStackUseCount);
            if (--this.activeItemStackUseCount <= 0 && !this.field_70170_p.field_72995_K) {
                this.func_71036_o();
            }
        }
    }

    /**
     * This restarts the swing even mid-swing. The game restarts it only once half the swing has
     * passed, and sends the swing to other players from the server.
     */
    public void func_184609_a(EnumHand hand) {
        this.field_82175_bq = true;
        this.field_110158_av = 0;
        this.field_184622_au = hand;
    }

    // combat
    @Override
    public boolean func_70097_a(DamageSource source, float amount) {
        // Forge's attack event is posted after the invulnerability, client, death and fire checks
        // here, whereas the game posts it first. Shield blocking, totem protection, and hurt and
        // death sounds are absent.
        if (this.func_180431_b(source) || this.field_70170_p.field_72995_K || this.func_110143_aJ() <= 0.0F) {
            return false;
        }
        if (source.func_76347_k() && this.func_70644_a(MobEffects.field_76426_n)) {
            return false;
        }
        if (MinecraftForge.EVENT_BUS.post(new LivingAttackEvent(this, source, amount))) {
            return false;
        }
        boolean fullHit = true;
        if (this.field_70172_ad > this.field_70771_an / 2.0F) {
            if (amount <= this.field_110153_bc) {
                return false;
            }
            this.func_70665_d(source, amount - this.field_110153_bc);
            this.field_110153_bc = amount;
            fullHit = false;
        } else {
            this.field_110153_bc = amount;
            this.field_70172_ad = this.field_70771_an;
            this.func_70665_d(source, amount);
            this.field_70737_aN = this.field_70738_aO = 10;
        }
        Entity attacker = source.func_76346_g();
        if (attacker instanceof EntityLivingBase) {
            this.func_70604_c((EntityLivingBase) attacker);
        }
        if (attacker instanceof EntityPlayer) {
            this.field_70718_bc = 100;
            this.field_70717_bb = (EntityPlayer) attacker;
        }
        if (fullHit) {
            this.field_70133_I = true;
            // Knockback is aimed from the direct source, such as an arrow, rather than from the
            // true attacker, which the game uses.
            Entity direct = source.func_76364_f();
            if (direct != null) {
                double dx = direct.field_70165_t - this.field_70165_t;
                double dz = direct.field_70161_v - this.field_70161_v;
                while (dx * dx + dz * dz < 1.0E-4D) {
                    dx = (Math.random() - Math.random()) * 0.01D;
                    dz = (Math.random() - Math.random()) * 0.01D;
                }
                this.func_70653_a(direct, 0.4F, dx, dz);
            }
        }
        if (this.func_110143_aJ() <= 0.0F) {
            this.func_70645_a(source);
        }
        return true;
    }

    protected void func_70665_d(DamageSource source, float amount) {
        if (this.func_180431_b(source)) {
            return;
        }
        LivingHurtEvent hurt = new LivingHurtEvent(this, source, amount);
        if (MinecraftForge.EVENT_BUS.post(hurt)) {
            return;
        }
        amount = hurt.getAmount();
        if (amount <= 0.0F) {
            return;
        }
        amount = this.func_70655_b(source, amount);
        amount = this.func_70672_c(source, amount);
        float beforeAbsorption = amount;
        amount = Math.max(amount - this.func_110139_bj(), 0.0F);
        this.func_110149_m(this.func_110139_bj() - (beforeAbsorption - amount));
        LivingDamageEvent damage = new LivingDamageEvent(this, source, amount);
        if (MinecraftForge.EVENT_BUS.post(damage)) {
            return;
        }
        amount = damage.getAmount();
        if (amount != 0.0F) {
            this.func_70606_j(this.func_110143_aJ() - amount);
        }
    }

    protected float func_70655_b(DamageSource source, float damage) {
        // Armor is not worn down by the hit here, unlike the game, which damages worn armor before
        // reducing the amount.
        if (source.func_76363_c()) {
            return damage;
        }
        this.updateEquipmentModifiers();
        float armor = (float) this.func_70658_aO();
        float toughness = (float) this.func_110148_a(SharedMonsterAttributes.field_189429_h).func_111126_e();
        float f = 2.0F + toughness / 4.0F;
        float f1 = MathHelper.func_76131_a(armor - damage / f, armor * 0.2F, 20.0F);
        return damage * (1.0F - f1 / 25.0F);
    }

    protected float func_70672_c(DamageSource source, float damage) {
        // Protection enchantments on armor are not applied here. The game reduces the damage by
        // them after resistance.
        if (source.func_151517_h()) {
            return damage;
        }
        PotionEffect resistance = this.func_70660_b(MobEffects.field_76429_m);
        if (resistance != null && source != DamageSource.field_76380_i) {
            int level = (resistance.func_76458_c() + 1) * 5;
            damage = Math.max(damage * (25 - level) / 25.0F, 0.0F);
        }
        return damage;
    }

    public void func_70653_a(Entity attacker, float strength, double xRatio, double zRatio) {
        LivingKnockBackEvent event = new LivingKnockBackEvent(this, attacker, strength, xRatio, zRatio);
        if (MinecraftForge.EVENT_BUS.post(event)) {
            return;
        }
        strength = event.getStrength();
        xRatio = event.getRatioX();
        zRatio = event.getRatioZ();
        if (this.field_70146_Z.nextDouble() >= this.func_110148_a(SharedMonsterAttributes.field_111266_c).func_111126_e()) {
            this.field_70160_al = true;
            float f = MathHelper.func_76133_a(xRatio * xRatio + zRatio * zRatio);
            this.field_70159_w /= 2.0D;
            this.field_70179_y /= 2.0D;
            this.field_70159_w -= xRatio / f * strength;
            this.field_70179_y -= zRatio / f * strength;
            if (this.field_70122_E) {
                this.field_70181_x /= 2.0D;
                this.field_70181_x += strength;
                if (this.field_70181_x > 0.4D) {
                    this.field_70181_x = 0.4D;
                }
            }
        }
    }

    public boolean func_70652_k(Entity target) {
        return false;
    }

    public void func_70604_c(@Nullable EntityLivingBase target) {
        this.revengeTarget = target;
        this.revengeTimer = this.field_70173_aa;
    }

    @Nullable
    public EntityLivingBase func_70643_av() {
        return this.revengeTarget;
    }

    public int func_142015_aE() {
        return this.revengeTimer;
    }

    public boolean func_70685_l(Entity other) {
        RayTraceResult hit = this.field_70170_p.func_147447_a(
                new Vec3d(this.field_70165_t, this.field_70163_u + this.func_70047_e(), this.field_70161_v),
                new Vec3d(other.field_70165_t, other.field_70163_u + other.func_70047_e(), other.field_70161_v), false, true, false);
        return hit == null;
    }

    @Override
    public boolean func_70067_L() {
        return !this.field_70128_L;
    }

    @Override
    public boolean func_70104_M() {
        return this.func_70089_S();
    }

    public boolean func_70631_g_() {
        return false;
    }

    public boolean func_70662_br() {
        return false;
    }

    public boolean func_70648_aU() {
        return false;
    }

    protected float func_70599_aP() {
        return 1.0F;
    }

    @Nullable
    protected SoundEvent func_184601_bQ(DamageSource source) {
        return null;
    }

    @Nullable
    protected SoundEvent func_184615_bR() {
        return null;
    }

    // death
    public void func_70645_a(DamageSource cause) {
        // Unlike the game, looting is fixed at 0 here, and neither the doMobLoot game rule nor the
        // killer's kill hook is consulted.
        if (MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(this, cause))) {
            return;
        }
        if (this.field_70729_aU) {
            return;
        }
        this.field_70729_aU = true;
        if (!this.field_70170_p.field_72995_K) {
            this.captureDrops = true;
            this.capturedDrops.clear();
            boolean recentlyHit = this.field_70718_bc > 0;
            this.func_70628_a(recentlyHit, 0);
            this.func_82160_b(recentlyHit, 0);
            this.captureDrops = false;
            if (!MinecraftForge.EVENT_BUS.post(new LivingDropsEvent(this, cause, this.capturedDrops, 0, recentlyHit))) {
                for (EntityItem item : this.capturedDrops) {
                    this.field_70170_p.func_72838_d(item);
                }
            }
        }
        this.field_70170_p.func_72960_a(this, (byte) 3);
    }

    protected void func_70628_a(boolean wasRecentlyHit, int lootingModifier) {
    }

    protected void func_82160_b(boolean wasRecentlyHit, int lootingModifier) {
    }

    @Override
    @Nullable
    public EntityItem func_70099_a(ItemStack stack, float offsetY) {
        if (this.captureDrops && !stack.func_190926_b()) {
            EntityItem item = new EntityItem(this.field_70170_p, this.field_70165_t, this.field_70163_u + offsetY, this.field_70161_v, stack);
            this.capturedDrops.add(item);
            return item;
        }
        return super.func_70099_a(stack, offsetY);
    }

    protected void func_70609_aI() {
        // Removal after 20 ticks drops no experience orbs here. The game drops them when the mob
        // was recently hit by a player.
        ++this.field_70725_aQ;
        if (this.field_70725_aQ == 20) {
            this.func_70106_y();
        }
    }

    // update
    @Override
    public void func_70071_h_() {
        if (MinecraftForge.EVENT_BUS.post(new LivingEvent.LivingUpdateEvent(this))) {
            return;
        }
        super.func_70071_h_();
        this.updateActiveHand();
        if (!this.field_70170_p.field_72995_K) {
            this.updateEquipmentModifiers();
        }
        this.func_70636_d();
        this.field_70760_ar = this.field_70761_aq;
        this.field_70758_at = this.field_70759_as;
    }

    @Override
    public void func_70030_z() {
        // Unlike the game, this tick never clears the revenge target and applies no suffocation,
        // drowning or fire damage. The game drops the revenge target once it dies or 100 ticks
        // pass.
        super.func_70030_z();
        if (this.field_70737_aN > 0) {
            --this.field_70737_aN;
        }
        if (this.field_70172_ad > 0) {
            --this.field_70172_ad;
        }
        if (this.field_70718_bc > 0) {
            --this.field_70718_bc;
        } else {
            this.field_70717_bb = null;
        }
        if (this.func_110143_aJ() <= 0.0F) {
            this.func_70609_aI();
        }
        this.func_70679_bo();
    }

    protected void func_70626_be() {
    }

    public void func_70636_d() {
        if (!this.field_70170_p.field_72995_K && this.func_110143_aJ() > 0.0F) {
            this.func_70626_be();
        }
        if (this.field_82175_bq) {
            // The swing always lasts 6 ticks here. In the game, haste and mining fatigue change
            // its length.
            if (++this.field_110158_av >= 6) {
                this.field_110158_av = 0;
                this.field_82175_bq = false;
            }
        } else {
            this.field_110158_av = 0;
        }
        this.field_70733_aJ = this.field_110158_av / 6.0F;
        if (Math.abs(this.field_70159_w) < 0.003D) {
            this.field_70159_w = 0.0D;
        }
        if (Math.abs(this.field_70181_x) < 0.003D) {
            this.field_70181_x = 0.0D;
        }
        if (Math.abs(this.field_70179_y) < 0.003D) {
            this.field_70179_y = 0.0D;
        }
        // No jumping or position interpolation runs here, unlike the game.
        this.field_70702_br *= 0.98F;
        this.field_191988_bg *= 0.98F;
        this.func_191986_a(this.field_70702_br, this.field_70701_bs, this.field_191988_bg);
        this.func_85033_bc();
    }

    // Pushes the motion by the forward/strafe input, turned by the yaw (on the ground by the movement speed, in the air
    // a little), then applies the motion, with gravity and friction (on the ground, the ground's: a plain block's 0.6).
    public void func_191986_a(float strafe, float vertical, float forward) {
        // In water the game pulls down by 0.02 a tick and damps vertical motion by its water
        // factor. This stub keeps the 0.08 gravity and 0.98 damping, and does not treat lava or
        // ladders.
        float friction = this.func_70090_H() ? this.func_189749_co() : this.field_70122_E ? 0.6F * 0.91F : 0.91F;
        float input = MathHelper.func_76129_c(strafe * strafe + forward * forward);
        if (input >= 0.01F) {
            // On the ground the game pushes by the speed set through func_70659_e, scaled by the
            // block's slipperiness, not by the raw movement-speed attribute used here.
            float push = (this.field_70122_E ? (float) this.func_110148_a(SharedMonsterAttributes.field_111263_d).func_111126_e() : 0.02F) / Math.max(input, 1.0F);
            float sin = MathHelper.func_76126_a(this.field_70177_z * 0.017453292F);
            float cos = MathHelper.func_76134_b(this.field_70177_z * 0.017453292F);
            this.field_70159_w += (strafe * cos - forward * sin) * push;
            this.field_70179_y += (forward * cos + strafe * sin) * push;
        }
        this.func_70091_d(MoverType.SELF, this.field_70159_w, this.field_70181_x, this.field_70179_y);
        if (!this.func_189652_ae()) {
            this.field_70181_x -= 0.08D;
        }
        this.field_70159_w *= friction;
        this.field_70181_x *= 0.98D;
        this.field_70179_y *= friction;
    }

    protected float func_189749_co() {
        return 0.8F;
    }

    protected void func_85033_bc() {
    }

    protected void func_82167_n(Entity entity) {
        entity.func_70108_f(this);
    }

    @Override
    public void func_70031_b(boolean sprinting) {
        super.func_70031_b(sprinting);
        IAttributeInstance speed = this.func_110148_a(SharedMonsterAttributes.field_111263_d);
        speed.func_188479_b(SPRINTING_SPEED_BOOST_ID);
        if (sprinting) {
            speed.func_111121_a(SPRINTING_SPEED_BOOST);
        }
    }

    public void func_70659_e(float speed) {
        this.aiMoveSpeed = speed;
    }

    public void func_70034_d(float offset) {
        this.field_70761_aq = offset;
    }

    // NBT
    @Override
    public void func_70014_b(NBTTagCompound compound) {
        // Attribute base values and modifiers are not saved here, unlike the game's Attributes
        // list.
        compound.func_74776_a("Health", this.func_110143_aJ());
        compound.func_74777_a("HurtTime", (short) this.field_70737_aN);
        compound.func_74777_a("DeathTime", (short) this.field_70725_aQ);
        compound.func_74776_a("AbsorptionAmount", this.func_110139_bj());
        NBTTagList effects = new NBTTagList();
        for (PotionEffect effect : this.activePotionsMap.values()) {
            effects.func_74742_a(effect.func_82719_a(new NBTTagCompound()));
        }
        compound.func_74782_a("ActiveEffects", effects);
    }

    @Override
    public void func_70037_a(NBTTagCompound compound) {
        this.func_110149_m(compound.func_74760_g("AbsorptionAmount"));
        if (compound.func_150297_b("ActiveEffects", 9)) {
            NBTTagList effects = compound.func_150295_c("ActiveEffects", 10);
            for (int i = 0; i < effects.func_74745_c(); ++i) {
                PotionEffect effect = PotionEffect.func_82722_b(effects.func_150305_b(i));
                if (effect != null) {
                    this.activePotionsMap.put(effect.func_188419_a(), effect);
                }
            }
        }
        if (compound.func_150297_b("Health", 99)) {
            this.func_70606_j(compound.func_74760_g("Health"));
        }
        this.field_70737_aN = compound.func_74765_d("HurtTime");
        this.field_70725_aQ = compound.func_74765_d("DeathTime");
    }
}
