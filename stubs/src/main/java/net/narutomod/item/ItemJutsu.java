// Stand-in for NarutoMod's ItemJutsu, written from this project's calls: release items (Base) holding a
// jutsu list, per-stack jutsu index, cooldown and xp NBT, casting through the jutsu callbacks.
package net.narutomod.item;

import java.util.EnumMap;
import java.util.Map;
import java.util.UUID;

import com.google.common.collect.ImmutableList;

import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.EnumAction;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.util.ActionResult;
import net.minecraft.util.DamageSource;
import net.minecraft.util.EntityDamageSourceIndirect;
import net.minecraft.util.EnumActionResult;
import net.minecraft.util.EnumHand;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.world.World;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.narutomod.Chakra;
import net.narutomod.procedure.ProcedureUtils;

/**
 * Release items keep a list of jutsu whose learned state, cooldown and xp live in the stack's NBT,
 * under keys made of a fixed prefix plus the jutsu index. A cooldown below zero means not learned;
 * zero or more means learned, and each server inventory tick lowers positive values by one. On
 * release of the use action, the held ticks become a power (base power plus elapsed ticks over the
 * power-up delay, capped at the maximum). executeJutsu then checks learned state and cooldown,
 * spends chakra scaled by power and an ownership modifier, runs the callback and posts
 * LivingCastJutsuEvent. Base records itself per Type only for types other than OTHER and only for
 * classes in net.narutomod.
 */
public class ItemJutsu {

    private static final String INDEX_KEY = "JutsuIndex";
    private static final String CD_KEY = "JutsuCDMapKey";
    private static final String XP_KEY = "JutsuXpKey";

    public static DamageSource causeJutsuDamage(Entity source, Entity indirectEntityIn) {
        return new EntityDamageSourceIndirect("ninjutsu", source, indirectEntityIn);
    }

    public static boolean canTarget(Entity entity) {
        return entity != null && entity.func_70089_S() && !(entity instanceof EntityPlayer && ((EntityPlayer) entity).func_175149_v());
    }

    public static JutsuEnum getCurrentJutsu(ItemStack stack) {
        return stack.func_77973_b() instanceof Base ? ((Base) stack.func_77973_b()).getCurrentJutsu(stack) : null;
    }

    // The entity's stack of the item that it owns (or that has no owner yet), or null.
    public static ItemStack getOwnerMatchingItemstack(EntityLivingBase entity, Item item) {
        ItemStack stack = ProcedureUtils.getMatchingItemStack(entity, item);
        if (stack == null || !(item instanceof Base)) {
            return stack;
        }
        UUID owner = ProcedureUtils.getOwnerId(stack);
        return owner == null || owner.equals(entity.func_110124_au()) ? stack : null;
    }

    public static boolean hasOwnerMatchingItemstack(EntityLivingBase entity, Item item) {
        return getOwnerMatchingItemstack(entity, item) != null;
    }

    public interface IJutsu {
        JutsuEnum.Type getJutsuType();

        default EntityLivingBase getShooter() {
            return null;
        }
    }

    public interface IJutsuCallback {
        boolean createJutsu(ItemStack stack, EntityLivingBase entity, float power);

        default boolean isActivated(ItemStack stack) {
            return false;
        }

        default boolean isActivated(EntityLivingBase entity) {
            return false;
        }

        default void deactivate(EntityLivingBase entity) {
        }

        default void onUsingTick(ItemStack stack, EntityLivingBase entity, float power) {
        }

        default float getBasePower() {
            return 0.1f;
        }

        default float getPowerupDelay() {
            return 20.0f;
        }

        default float getMaxPower() {
            return 1.0f;
        }

        default boolean canBeCopied() {
            return false;
        }

        class JutsuData {
            public final Entity entity;
            public final ItemStack stack;

            public JutsuData(Entity entityIn, ItemStack stackIn) {
                this.entity = entityIn;
                this.stack = stackIn;
            }
        }
    }

    // host: the callback of the stand-in's own jutsu. It makes no effect; a mode jutsu (toggle) switches
    // an activated flag on the stack.
    public static class PlainJutsu implements IJutsuCallback {
        private final boolean toggle;

        public PlainJutsu(boolean toggle) {
            this.toggle = toggle;
        }

        @Override
        public boolean createJutsu(ItemStack stack, EntityLivingBase entity, float power) {
            if (this.toggle && !stack.func_190926_b()) {
                if (!stack.func_77942_o()) {
                    stack.func_77982_d(new NBTTagCompound());
                }
                stack.func_77978_p().func_74757_a("JutsuActivated", !this.isActivated(stack));
            }
            return true;
        }

        @Override
        public boolean isActivated(ItemStack stack) {
            return stack.func_77942_o() && stack.func_77978_p().func_74767_n("JutsuActivated");
        }
    }

    public static class JutsuEnum {
        public final int index;
        public final char rank;
        public final double chakraUsage;
        public final IJutsuCallback jutsu;
        public final String unlocalizedName;
        private Type type = Type.OTHER;

        public JutsuEnum(int index, String name, char rank, double chakraUsage, IJutsuCallback callback) {
            this.index = index;
            this.unlocalizedName = name;
            this.rank = rank;
            this.chakraUsage = chakraUsage;
            this.jutsu = callback;
        }

        public String getName() {
            return this.unlocalizedName;
        }

        public Type getType() {
            return this.type;
        }

        public enum Type {
            NINJUTSU, KATON, SUITON, FUTON, RAITON, DOTON, INTON, YOTON, BAKUTON, HYOTON, JINTON, JITON,
            MOKUTON, RANTON, SHAKUTON, FUTTON, YOOTON, SHOTON, KUCHIYOSE, SENJUTSU, TENSEIGAN, OTHER;

            private static final Map<Type, Item> ITEMS = new EnumMap<>(Type.class);

            public Item getItem() {
                return ITEMS.get(this);
            }
        }
    }

    public static class LivingCastJutsuEvent extends LivingEvent {
        public final JutsuEnum jutsuenum;
        public final ItemStack stack;
        public final float power;

        public LivingCastJutsuEvent(EntityLivingBase entity, ItemStack stack, JutsuEnum jutsu, float power) {
            super(entity);
            this.jutsuenum = jutsu;
            this.stack = stack;
            this.power = power;
        }
    }

    public static class Base extends Item {
        protected ImmutableList<JutsuEnum> jutsuList;
        protected long[] defaultCooldownMap;
        private final JutsuEnum.Type type;

        public Base(JutsuEnum.Type type, JutsuEnum... list) {
            this.type = type;
            this.jutsuList = ImmutableList.copyOf(list);
            this.defaultCooldownMap = new long[list.length];
            for (JutsuEnum jutsu : list) {
                jutsu.type = type;
            }
            if (type != JutsuEnum.Type.OTHER && this.getClass().getName().startsWith("net.narutomod.")) {
                JutsuEnum.Type.ITEMS.put(type, this);
            }
            this.func_77625_d(1);
        }

        public JutsuEnum.Type getJutsuType() {
            return this.type;
        }

        // Chakra cost and cooldown are doubled for one who does not own the stack.
        public float getModifier(ItemStack stack, EntityLivingBase entity) {
            return ProcedureUtils.getOwnerId(stack) == null || this.isOwner(stack, entity) ? 1.0f : 2.0f;
        }

        public void setOwner(ItemStack stack, EntityLivingBase entity) {
            ProcedureUtils.setOriginalOwner(entity, stack);
        }

        public boolean isOwner(ItemStack stack, EntityLivingBase entity) {
            return ProcedureUtils.isOriginalOwner(entity, stack);
        }

        protected NBTTagCompound tag(ItemStack stack) {
            if (!stack.func_77942_o()) {
                stack.func_77982_d(new NBTTagCompound());
            }
            NBTTagCompound tag = stack.func_77978_p();
            for (JutsuEnum jutsu : this.jutsuList) {
                if (!tag.func_74764_b(CD_KEY + jutsu.index)) {
                    long initial = jutsu.index < this.defaultCooldownMap.length ? this.defaultCooldownMap[jutsu.index] : -1L;
                    tag.func_74772_a(CD_KEY + jutsu.index, initial);
                }
            }
            return tag;
        }

        public JutsuEnum getCurrentJutsu(ItemStack stack) {
            int i = this.tag(stack).func_74762_e(INDEX_KEY);
            for (JutsuEnum jutsu : this.jutsuList) {
                if (jutsu.index == i) {
                    return jutsu;
                }
            }
            return this.jutsuList.isEmpty() ? null : this.jutsuList.get(0);
        }

        // host: moves to the next learned jutsu in the list (NarutomodMod's switch-jutsu key).
        public void setNextJutsu(ItemStack stack) {
            JutsuEnum current = this.getCurrentJutsu(stack);
            int at = this.jutsuList.indexOf(current);
            for (int i = 1; i <= this.jutsuList.size(); i++) {
                JutsuEnum next = this.jutsuList.get((at + i) % this.jutsuList.size());
                if (this.isJutsuEnabled(stack, next)) {
                    this.tag(stack).func_74768_a(INDEX_KEY, next.index);
                    return;
                }
            }
        }

        public boolean isJutsuEnabled(ItemStack stack, JutsuEnum jutsu) {
            return this.tag(stack).func_74763_f(CD_KEY + jutsu.index) >= 0L;
        }

        public void enableJutsu(ItemStack stack, JutsuEnum jutsu, boolean enable) {
            this.tag(stack).func_74772_a(CD_KEY + jutsu.index, enable ? 0L : -1L);
        }

        // The stored value is the cooldown ticks left (-1: not learned).
        public long getJutsuCooldown(ItemStack stack, JutsuEnum jutsu) {
            return this.tag(stack).func_74763_f(CD_KEY + jutsu.index);
        }

        public void setJutsuCooldown(ItemStack stack, JutsuEnum jutsu, long ticks) {
            this.tag(stack).func_74772_a(CD_KEY + jutsu.index, ticks);
        }

        public int getCurrentJutsuXp(ItemStack stack) {
            JutsuEnum jutsu = this.getCurrentJutsu(stack);
            return jutsu == null ? 0 : this.tag(stack).func_74762_e(XP_KEY + jutsu.index);
        }

        public int getCurrentJutsuRequiredXp(ItemStack stack) {
            JutsuEnum jutsu = this.getCurrentJutsu(stack);
            return jutsu == null ? 0 : (int) (jutsu.chakraUsage * 10.0) + 100;
        }

        public void addCurrentJutsuXp(ItemStack stack, int xp) {
            JutsuEnum jutsu = this.getCurrentJutsu(stack);
            if (jutsu != null) {
                NBTTagCompound tag = this.tag(stack);
                tag.func_74768_a(XP_KEY + jutsu.index, tag.func_74762_e(XP_KEY + jutsu.index) + xp);
            }
        }

        public float getPower(ItemStack stack, EntityLivingBase entity, int timeLeft) {
            JutsuEnum jutsu = this.getCurrentJutsu(stack);
            if (jutsu == null) {
                return 0.0f;
            }
            float used = (float) (this.func_77626_a(stack) - timeLeft);
            float power = jutsu.jutsu.getBasePower() + used / Math.max(1.0f, jutsu.jutsu.getPowerupDelay());
            return Math.min(power, jutsu.jutsu.getMaxPower());
        }

        private EnumActionResult canActivateJutsu(ItemStack stack, JutsuEnum jutsu, EntityPlayer player) {
            if (!this.isJutsuEnabled(stack, jutsu)) {
                return EnumActionResult.FAIL;
            }
            return player.func_184812_l_() || this.getJutsuCooldown(stack, jutsu) <= 0L ? EnumActionResult.SUCCESS : EnumActionResult.PASS;
        }

        // Casts the stack's current jutsu: checks it is learned and off cooldown, spends its chakra,
        // runs the callback and, on success, posts LivingCastJutsuEvent.
        protected boolean executeJutsu(ItemStack stack, EntityLivingBase entity, float power) {
            JutsuEnum jutsu = this.getCurrentJutsu(stack);
            if (jutsu == null) {
                return false;
            }
            if (jutsu.type == JutsuEnum.Type.OTHER) {
                jutsu.type = this.type;
            }
            if (entity instanceof EntityPlayer) {
                EnumActionResult result = this.canActivateJutsu(stack, jutsu, (EntityPlayer) entity);
                if (result != EnumActionResult.SUCCESS) {
                    ((EntityPlayer) entity).func_146105_b(new TextComponentString(result == EnumActionResult.FAIL ? jutsu.getName() + " is not learned"
                            : jutsu.getName() + " is on cooldown (" + this.getJutsuCooldown(stack, jutsu) / 20 + "s)"), true);
                    return false;
                }
            } else if (!this.isJutsuEnabled(stack, jutsu)) {
                return false;
            }
            Chakra.Pathway<? extends EntityLivingBase> chakra = Chakra.pathway(entity);
            float modifier = this.getModifier(stack, entity);
            double cost = jutsu.chakraUsage * power * modifier;
            if (chakra.getAmount() < cost) {
                chakra.warningDisplay();
                return false;
            }
            if (!jutsu.jutsu.createJutsu(stack, entity, power)) {
                return false;
            }
            chakra.consume(cost);
            this.setJutsuCooldown(stack, jutsu, (long) (jutsu.chakraUsage * power * 0.5 * modifier));
            MinecraftForge.EVENT_BUS.post(new LivingCastJutsuEvent(entity, stack, jutsu, power));
            return true;
        }

        @Override
        public ActionResult<ItemStack> func_77659_a(World world, EntityPlayer player, EnumHand hand) {
            player.func_184598_c(hand);
            return new ActionResult<>(EnumActionResult.SUCCESS, player.func_184586_b(hand));
        }

        @Override
        public EnumAction func_77661_b(ItemStack stack) {
            return EnumAction.BOW;
        }

        @Override
        public int func_77626_a(ItemStack stack) {
            return 72000;
        }

        @Override
        public void onUsingTick(ItemStack stack, EntityLivingBase player, int timeLeft) {
            JutsuEnum jutsu = this.getCurrentJutsu(stack);
            if (jutsu != null && !player.field_70170_p.field_72995_K) {
                jutsu.jutsu.onUsingTick(stack, player, this.getPower(stack, player, timeLeft));
            }
        }

        @Override
        public void func_77615_a(ItemStack stack, World world, EntityLivingBase entity, int timeLeft) {
            if (!world.field_72995_K) {
                this.executeJutsu(stack, entity, this.getPower(stack, entity, timeLeft));
            }
        }

        // Cooldowns count down while the stack is in an inventory; the first living holder owns it.
        @Override
        public void func_77663_a(ItemStack stack, World world, Entity entity, int slot, boolean selected) {
            if (world.field_72995_K) {
                return;
            }
            if (entity instanceof EntityLivingBase && ProcedureUtils.getOwnerId(stack) == null) {
                this.setOwner(stack, (EntityLivingBase) entity);
            }
            NBTTagCompound tag = this.tag(stack);
            for (JutsuEnum jutsu : this.jutsuList) {
                long cd = tag.func_74763_f(CD_KEY + jutsu.index);
                if (cd > 0L) {
                    tag.func_74772_a(CD_KEY + jutsu.index, cd - 1L);
                }
            }
        }
    }
}
