/*
 * Defines a stationary, unkillable merchant creature that sells taijutsu scrolls. A right-click on
 * the server records the player as the customer and opens the trading screen. The offer list is
 * built lazily on the first request: three offers from a shuffled basic pool, plus a 50% chance of
 * one rare offer. The list is written to NBT under "Trades" and read back on load, so a reloaded
 * vendor keeps its offers instead of rolling new ones.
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
import net.narutomod.item.ItemRyo100;
import net.narutomod.item.ItemRyo1000;

public class EntityTaijutsuScrollVendor extends EntityCreature implements IMerchant {

    /**
     * The player currently trading, or null; set on interaction and read back through
     * func_70931_l_.
     */
    private EntityPlayer customer;
    /**
     * Stays null until the first trade request or an NBT load; once it is set, populateTrades
     * never runs again for this vendor.
     */
    private MerchantRecipeList trades;

    /**
     * Six basic offers, each scroll at two prices. Each factory builds a new MerchantRecipe per
     * call, so vendors never share recipe objects or their use counts.
     */
    private static final List<TradeFactory> BASIC_TRADES = Arrays.asList(
            () -> new MerchantRecipe(
                    new ItemStack(Items.field_151166_bC, 20), 
                    new ItemStack(ShinobiAddonItems.STRONG_FIST_SCROLL, 1)
            ),
            () -> new MerchantRecipe(
                    new ItemStack(ItemRyo100.block, 2), 
                    new ItemStack(ShinobiAddonItems.STRONG_FIST_SCROLL, 1)
            ),
            () -> new MerchantRecipe(
                    new ItemStack(Items.field_151166_bC, 20), 
                    new ItemStack(ShinobiAddonItems.DRUNKEN_FIST_SCROLL, 1)
            ),
            () -> new MerchantRecipe(
                    new ItemStack(ItemRyo100.block, 2), 
                    new ItemStack(ShinobiAddonItems.DRUNKEN_FIST_SCROLL, 1)
            ),
            () -> new MerchantRecipe(
                    new ItemStack(Items.field_151166_bC, 20), 
                    new ItemStack(ShinobiAddonItems.SILENT_FIST_SCROLL, 1)
            ),
            () -> new MerchantRecipe(
                    new ItemStack(ItemRyo100.block, 2), 
                    new ItemStack(ShinobiAddonItems.SILENT_FIST_SCROLL, 1)
            )
    );

    /**
     * Pool for the optional rare slot; at most one of these three offers is added per vendor.
     */
    private static final List<TradeFactory> RARE_TRADES = Arrays.asList(
            () -> new MerchantRecipe(
                    new ItemStack(ItemRyo1000.block, 4), 
                    new ItemStack(ShinobiAddonItems.ARHAT_FIST_SCROLL, 1)
            ),
            () -> new MerchantRecipe(
                    new ItemStack(ItemRyo1000.block, 4), 
                    new ItemStack(ShinobiAddonItems.GENTLE_FIST_SCROLL, 1)
            ),
            () -> new MerchantRecipe(
                    new ItemStack(ItemRyo1000.block, 5), 
                    new ItemStack(ShinobiAddonItems.DISTURBANCE_SCROLL, 1)
            )
    );

    /**
     * Defers recipe construction until a vendor actually rolls its offers.
     */
    @FunctionalInterface
    private interface TradeFactory {
        MerchantRecipe create();
    }

    public EntityTaijutsuScrollVendor(World world) {
        super(world);
        // Hitbox of 0.6 wide by 1.8 tall.
        this.func_70105_a(0.6F, 1.8F);
        this.func_110163_bv();
    }

    @Override
    protected void func_184651_r() {
        // Only looking tasks are registered: watch the nearest player within 8 blocks first,
        // otherwise look around idly.
        this.field_70714_bg.func_75776_a(1, new EntityAIWatchClosest(this, EntityPlayer.class, 8.0F));
        this.field_70714_bg.func_75776_a(2, new EntityAILookIdle(this));
    }

    @Override
    protected void func_110147_ax() {
        super.func_110147_ax();
        // Max health 20 and movement speed 0, so the vendor stays where it was placed.
        this.func_110148_a(SharedMonsterAttributes.field_111267_a).func_111128_a(20.0D);
        this.func_110148_a(SharedMonsterAttributes.field_111263_d).func_111128_a(0.0D); // Vendor doesn't move
    }

    @Override
    public boolean func_70692_ba() {
        // Returning false keeps the vendor from despawning.
        return false;
    }

    @Override
    public boolean func_70097_a(DamageSource source, float amount) {
        // Every damage source is refused, so nothing can hurt or kill the vendor through this
        // path.
        return false; 
    }

    @Override
    public boolean func_184645_a(EntityPlayer player, EnumHand hand) {
        // Only the server opens trading, and only while the vendor is alive; the client and dead
        // vendors fall through to the default handling.
        if (!this.field_70170_p.field_72995_K && this.func_70089_S()) {
            // The customer is recorded before the screen opens, so func_70931_l_ already reports
            // this player during the trade.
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
        // The first call fills the list; later calls return the same object, so a vendor's offers
        // stay fixed.
        if (this.trades == null) {
            this.trades = new MerchantRecipeList();
            this.populateTrades();
        }
        return this.trades;
    }

    @Override
    public void func_70930_a(MerchantRecipeList recipeList) {
        // Replaces the list wholesale, and a non-null list here also stops populateTrades from
        // running.
        this.trades = recipeList;
    }

    @Override
    public void func_70933_a(MerchantRecipe recipe) {
        // Records one use on the recipe itself, and that use count is saved with the list.
        recipe.func_77399_f(); // Increase trade count when player uses a trade
    }

    @Override
    public void func_110297_a_(ItemStack stack) {
        // Not used for vendors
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
        // Works on copies, because shuffling the shared static lists in place would reorder them
        // for every vendor.
        List<TradeFactory> basicPool = new ArrayList<>(BASIC_TRADES);
        List<TradeFactory> rarePool = new ArrayList<>(RARE_TRADES);
        Collections.shuffle(basicPool, this.field_70146_Z);

        // Takes the first three entries of the shuffled copy. Each scroll appears twice, so the
        // picks can include the same scroll at both prices, e.g. STRONG for 20, STRONG for Ryo,
        // SILENT for 20.
        int basicCount = Math.min(3, basicPool.size());
        for (int i = 0; i < basicCount; i++) {
            this.trades.add(basicPool.get(i).create());
        }

        // 50% chance for one rare trade
        if (this.field_70146_Z.nextFloat() < 0.5F && !rarePool.isEmpty()) {
            // A uniform pick among the three rare offers, so a vendor ends up with either three or
            // four offers.
            this.trades.add(rarePool.get(this.field_70146_Z.nextInt(rarePool.size())).create());
        }
    }

    @Override
    public void func_70014_b(NBTTagCompound compound) {
        super.func_70014_b(compound);
        // A vendor that no player has traded with saves no list and rolls its offers on the first
        // request after loading.
        if (this.trades != null) {
            compound.func_74782_a("Trades", this.trades.func_77202_a());
        }
    }

    @Override
    public void func_70037_a(NBTTagCompound compound) {
        super.func_70037_a(compound);
        // When the key is missing, trades stays null and the lazy roll happens on the first
        // request.
        if (compound.func_74764_b("Trades")) {
            this.trades = new MerchantRecipeList(compound.func_74775_l("Trades"));
        }
    }
}
