/*
 * A stationary trader that ignores all damage, opens the villager trading screen for the clicking
 * player, and sells a random subset of medical goods priced in a vanilla item or ryo. The offer
 * list is built lazily on the first trade request and stored in the trades field. That field is
 * written to and read back from entity NBT, so once a list exists it survives reloads. The
 * customer field links the interaction handler to the customer getter used while trading.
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

/**
 * A non-hostile, invulnerable merchant NPC (an EntityCreature implementing IMerchant, with
 * right-click opening the villager trading GUI) selling medical scrolls, the Dojutsu Medical
 * Scroll, Cursemark Syringes, Mind-Awakening Pills and military ration pills. When its
 * trades are first requested it rolls a small random selection from that trade pool rather
 * than having everything always listed.
 */
public class EntityMedicalNinjaTrader extends EntityCreature implements IMerchant {

    /**
     * The player currently trading, set on interaction and read back through the customer getter;
     * null when nobody is trading.
     */
    private EntityPlayer customer;
    /**
     * Null until the first trade request or an NBT load that finds saved trades; that null state
     * is what lets the roll happen just once.
     */
    private MerchantRecipeList trades;

    public EntityMedicalNinjaTrader(World world) {
        super(world);
        // Human-sized hitbox: 0.6 wide and 1.8 tall.
        this.func_70105_a(0.6f, 1.8f);
        this.func_110163_bv();
    }

    @Override
    protected void func_184651_r() {
        // The AI holds only these two look tasks and no movement task, so the trader turns its
        // head but never walks.
        this.field_70714_bg.func_75776_a(1, new EntityAIWatchClosest(this, EntityPlayer.class, 8.0F));
        this.field_70714_bg.func_75776_a(2, new EntityAILookIdle(this));
    }

    @Override
    protected void func_110147_ax() {
        super.func_110147_ax();
        this.func_110148_a(SharedMonsterAttributes.field_111267_a).func_111128_a(20.0);
        // Movement speed 0 backs up the look-only AI so the trader stays where it was placed.
        this.func_110148_a(SharedMonsterAttributes.field_111263_d).func_111128_a(0.0);
    }

    @Override
    public boolean func_70692_ba() {
        // Returning false keeps the world's despawn check from ever removing the trader.
        return false;
    }

    @Override
    public boolean func_70097_a(DamageSource source, float amount) {
        // Invulnerable: all damage is ignored.
        return false;
    }

    // Trading UI, opened on interaction.
    @Override
    public boolean func_184645_a(EntityPlayer player, EnumHand hand) {
        // Runs only on the server and only for a living trader. The customer is recorded before
        // the screen opens so the trading calls that follow can find the player. Client-side
        // clicks fall through to the default handling.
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
        // First request rolls the offers; later requests return the same list object, including
        // one restored from NBT.
        if (this.trades == null) {
            this.trades = new MerchantRecipeList();
            populateTrades();
        }
        return this.trades;
    }

    @Override
    public void func_70930_a(MerchantRecipeList recipeList) {
        this.trades = recipeList;
    }

    @Override
    public void func_70933_a(MerchantRecipe recipe) {
        // Records one use on the chosen recipe and does nothing more, such as restocking or adding
        // new offers.
        recipe.func_77399_f();
    }

    @Override
    public void func_110297_a_(ItemStack stack) {
        // nothing to do
    }

    @Override
    public World func_190670_t_() {
        return this.field_70170_p;
    }

    @Override
    public BlockPos func_190671_u_() {
        return this.func_180425_c();
    }

    // Trade pool, split into a cheaper "basic" tier and a pricier "rare" tier — each call
    // to populateTrades picks a couple of basics plus (half the time) one rare from its pool.
    @FunctionalInterface
    private interface TradeFactory { MerchantRecipe create(); }

    /**
     * Factories rather than fixed recipes, so each trader gets fresh MerchantRecipe objects with
     * their own use counters.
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
     * Pricier offers, all paid in 1000-ryo units; a single one is drawn at random when the coin
     * flip succeeds.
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
                new ItemStack(ItemRyo1000.block, 5),
                new ItemStack(ShinobiAddonItems.CURSEMARK_SYRINGE_RANDOM, 1)),
        () -> new MerchantRecipe(
                new ItemStack(ItemRyo1000.block, 15),
                new ItemStack(ShinobiAddonItems.MIND_AWAKENING_PILLS, 1))
    );

    private void populateTrades() {
    	// Copies keep the shuffle from reordering the static pools, which every trader shares.
    	List<TradeFactory> basicPool = new ArrayList<TradeFactory>(BASIC_TRADES);
    	List<TradeFactory> rarePool = new ArrayList<TradeFactory>(RARE_TRADES);
        Collections.shuffle(basicPool, this.field_70146_Z);

        // 2 to 3 of the always-available basic trades.
        int basicCount = 2 + this.field_70146_Z.nextInt(2);
        // Example: nextInt(2) returning 1 gives basicCount 3, so all three basics are listed;
        // returning 0 lists two of the three, in shuffled order. The size check keeps the index in
        // bounds if the pool ever shrinks.
        for (int i = 0; i < basicCount && i < basicPool.size(); i++)
            this.trades.add(basicPool.get(i).create());

        // Plus a coin-flip on a random rare trade.
        if (this.field_70146_Z.nextFloat() < 0.5F && !rarePool.isEmpty()) {
        	// A uniform draw over 8 entries, so any one rare offer appears with chance 0.5 × 1/8 =
        	// 1/16.
        	TradeFactory factory = rarePool.get(this.field_70146_Z.nextInt(rarePool.size()));
            this.trades.add(factory.create());
        }
    }

    // Persisted so re-opening the GUI after a world reload/rejoin doesn't re-roll a fresh
    // random selection out from under the player.
    @Override
    public void func_70014_b(NBTTagCompound compound) {
        super.func_70014_b(compound);
        // A trader that was never asked for trades saves nothing here, so it still rolls a new
        // list on its first request after loading.
        if (this.trades != null)
            compound.func_74782_a("Trades", this.trades.func_77202_a());
    }

    @Override
    public void func_70037_a(NBTTagCompound compound) {
        super.func_70037_a(compound);
        // With no saved key, trades stays null and the lazy roll in the trade request runs as
        // usual.
        if (compound.func_74764_b("Trades"))
            this.trades = new MerchantRecipeList(compound.func_74775_l("Trades"));
    }
}
