/*
 * A fixed-size trader creature that opens a trade screen when a player interacts with it on the
 * server while it is alive. Its damage handler always returns false. Its trade list is empty until
 * first requested or loaded. It is then built once from two preset pools and saved to NBT under
 * "Trades", so offers stay the same across reloads.
 */
package com.velralio.shinobiaddon.entity.npc;

import com.velralio.shinobiaddon.items.ShinobiAddonItems;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.entity.EntityCreature;
import net.minecraft.entity.IMerchant;
import net.minecraft.entity.SharedMonsterAttributes;
import net.minecraft.entity.ai.EntityAILookIdle;
import net.minecraft.entity.ai.EntityAIWatchClosest;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.init.Items;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.util.DamageSource;
import net.minecraft.util.EnumHand;
import net.minecraft.util.math.BlockPos;
import net.minecraft.village.MerchantRecipe;
import net.minecraft.village.MerchantRecipeList;
import net.minecraft.world.World;
import net.narutomod.item.ItemMilitaryRationsPill;
import net.narutomod.item.ItemRyo100;
import net.narutomod.item.ItemRyo1000;

public class EntityMedicalNinjaTrader extends EntityCreature implements IMerchant {
    private EntityPlayer customer;
    /**
     * A null value means trades have not been generated or loaded yet. func_70934_b fills it on
     * first request.
     */
    private MerchantRecipeList trades;

    /**
     * Factories build a new MerchantRecipe and new stacks for each trader, so instances never
     * share the mutable recipe objects that record uses.
     */
    @FunctionalInterface
    private interface TradeFactory {
        MerchantRecipe create();
    }

    /**
     * Three basic offers. populateTrades shuffles them and takes two or three.
     */
    private static final List<TradeFactory> BASIC_TRADES = Arrays.asList(
            () -> new MerchantRecipe(
                    new ItemStack(Items.field_151166_bC, 45),
                    new ItemStack(ShinobiAddonItems.MEDICAL_SCROLL, 1)),
            () -> new MerchantRecipe(
                    new ItemStack(ItemRyo100.block, 4),
                    new ItemStack(ShinobiAddonItems.MEDICAL_SCROLL, 1)),
            () -> new MerchantRecipe(
                    new ItemStack(ItemRyo100.block, 3),
                    new ItemStack(ItemMilitaryRationsPill.block, 16))
    );

    /**
     * Seven rare offers, all priced in ItemRyo1000. At most one is added per trader.
     */
    private static final List<TradeFactory> RARE_TRADES = Arrays.asList(
            () -> new MerchantRecipe(
                    new ItemStack(ItemRyo1000.block, 5),
                    new ItemStack(ShinobiAddonItems.DOJUTSU_MEDICAL_SCROLL, 1)),
            () -> new MerchantRecipe(
                    new ItemStack(ItemRyo1000.block, 2),
                    new ItemStack(ItemMilitaryRationsPill.block, 12)),
            () -> new MerchantRecipe(
                    new ItemStack(ItemRyo1000.block, 10),
                    new ItemStack(ShinobiAddonItems.CURSEMARK_SYRINGE_SASUKE, 1)),
            () -> new MerchantRecipe(
                    new ItemStack(ItemRyo1000.block, 10),
                    new ItemStack(ShinobiAddonItems.CURSEMARK_SYRINGE_KIMIMARO, 1)),
            () -> new MerchantRecipe(
                    new ItemStack(ItemRyo1000.block, 8),
                    new ItemStack(ShinobiAddonItems.CURSEMARK_SYRINGE_TAYUYA, 1)),
            () -> new MerchantRecipe(
                    new ItemStack(ItemRyo1000.block, 8),
                    new ItemStack(ShinobiAddonItems.CURSEMARK_SYRINGE_SAKON, 1)),
            () -> new MerchantRecipe(
                    new ItemStack(ItemRyo1000.block, 7),
                    new ItemStack(ShinobiAddonItems.CURSEMARK_SYRINGE_RANDOM, 1))
    );

    public EntityMedicalNinjaTrader(World world) {
        super(world);
        this.func_70105_a(0.6F, 1.8F);
        this.func_110163_bv();
    }

    @Override
    protected void func_184651_r() {
        this.field_70714_bg.func_75776_a(1, new EntityAIWatchClosest(this, EntityPlayer.class, 8.0F));
        this.field_70714_bg.func_75776_a(2, new EntityAILookIdle(this));
    }

    @Override
    protected void func_110147_ax() {
        super.func_110147_ax();
        this.func_110148_a(SharedMonsterAttributes.field_111267_a).func_111128_a(20.0D);
        this.func_110148_a(SharedMonsterAttributes.field_111263_d).func_111128_a(0.0D);
    }

    @Override
    public boolean func_70692_ba() {
        return false;
    }

    @Override
    public boolean func_70097_a(DamageSource source, float amount) {
        // This is the same call the melee code uses to deal damage. Here it returns false without
        // acting, so hits never hurt the trader.
        return false;
    }

    @Override
    public boolean func_184645_a(EntityPlayer player, EnumHand hand) {
        // Opening happens on the server only, for a living trader. Returning true there skips the
        // superclass handling.
        if (!this.field_70170_p.field_72995_K && this.func_70089_S()) {
            this.func_70932_a_(player);
            player.func_180472_a(this);
            return true;
        }
        return super.func_184645_a(player, hand);
    }

    @Override
    public void func_70932_a_(@Nullable EntityPlayer player) {
        this.customer = player;
    }

    @Nullable
    @Override
    public EntityPlayer func_70931_l_() {
        return this.customer;
    }

    @Override
    public MerchantRecipeList func_70934_b(EntityPlayer player) {
        if (this.trades == null) {
            this.trades = new MerchantRecipeList();
            this.populateTrades();
        }
        return this.trades;
    }

    @Override
    public void func_70930_a(MerchantRecipeList recipeList) {
        this.trades = recipeList;
    }

    @Override
    public void func_70933_a(MerchantRecipe recipe) {
        // Each completed trade only records a use on the recipe. Nothing else changes on the
        // trader.
        recipe.func_77399_f();
    }

    @Override
    public void func_110297_a_(ItemStack stack) {
    }

    @Override
    public World func_190670_t_() {
        return this.field_70170_p;
    }

    @Override
    public BlockPos func_190671_u_() {
        return this.func_180425_c();
    }

    private void populateTrades() {
        List<TradeFactory> basicPool = new ArrayList<>(BASIC_TRADES);
        List<TradeFactory> rarePool = new ArrayList<>(RARE_TRADES);

        Collections.shuffle(basicPool, this.field_70146_Z);

        // nextInt(2) gives 0 or 1, so two or three of the shuffled basic trades are added. With a
        // rare trade at 50% odds, a trader ends up with two to four offers.
        int basicCount = 2 + this.field_70146_Z.nextInt(2); // 2-3
        for (int i = 0; i < basicCount && i < basicPool.size(); i++) {
            this.trades.add(basicPool.get(i).create());
        }

        // 50% chance for a rare trade
        if (this.field_70146_Z.nextFloat() < 0.5f && !rarePool.isEmpty()) {
            this.trades.add(rarePool.get(this.field_70146_Z.nextInt(rarePool.size())).create());
        }
    }

    @Override
    public void func_70014_b(NBTTagCompound compound) {
        super.func_70014_b(compound);
        // An ungenerated list is not saved, so a reload leaves it null and a fresh list is rolled
        // on first request.
        if (this.trades != null) {
            compound.func_74782_a("Trades", this.trades.func_77202_a());
        }
    }

    @Override
    public void func_70037_a(NBTTagCompound compound) {
        super.func_70037_a(compound);
        if (compound.func_74764_b("Trades")) {
            // Loading replaces any existing list, so saved trades take priority over generation.
            this.trades = new MerchantRecipeList(compound.func_74775_l("Trades"));
        }
    }
}
