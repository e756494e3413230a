/*
 * Runs a stationary armour merchant for players. A server-side right-click records the player as
 * customer and opens the trade window. The first request for the offer lists builds the list from
 * the two static factory pools, and NBT keeps it across reloads. Each completed trade raises that
 * recipe's use count, which is stored with the recipe.
 */
package com.velralio.shinobiaddon.entity.npc;

import com.velralio.shinobiaddon.items.armor.ItemAkatsukiRobeBlue;
import com.velralio.shinobiaddon.items.armor.ItemAkatsukiRobeDarkGreen;
import com.velralio.shinobiaddon.items.armor.ItemAkatsukiRobeGray;
import com.velralio.shinobiaddon.items.armor.ItemAkatsukiRobeGreen;
import com.velralio.shinobiaddon.items.armor.ItemAkatsukiRobeLightBlue;
import com.velralio.shinobiaddon.items.armor.ItemAkatsukiRobeOrange;
import com.velralio.shinobiaddon.items.armor.ItemAkatsukiRobePink;
import com.velralio.shinobiaddon.items.armor.ItemAkatsukiRobePurple;
import com.velralio.shinobiaddon.items.armor.ItemAkatsukiRobeRedBlack;
import com.velralio.shinobiaddon.items.armor.ItemAkatsukiRobeWhiteRed;
import com.velralio.shinobiaddon.items.armor.ItemAkatsukiRobeYellow;
import com.velralio.shinobiaddon.items.armor.ItemAnbuMaskMenma;
import com.velralio.shinobiaddon.items.armor.ItemAnbuMaskType1;
import com.velralio.shinobiaddon.items.armor.ItemAnbuMaskType2;
import com.velralio.shinobiaddon.items.armor.ItemAnbuMaskType3;
import com.velralio.shinobiaddon.items.armor.ItemAnbuMaskType4;
import com.velralio.shinobiaddon.items.armor.ItemAnbuMaskType5;
import com.velralio.shinobiaddon.items.armor.ItemAnbuMaskType6;
import com.velralio.shinobiaddon.items.armor.ItemAnbuMaskType7;
import com.velralio.shinobiaddon.items.armor.ItemAnbuMaskType8;
import com.velralio.shinobiaddon.items.armor.ItemAnbuRobeBlack;
import com.velralio.shinobiaddon.items.armor.ItemAnbuRobeBlue;
import com.velralio.shinobiaddon.items.armor.ItemAnbuRobeGreen;
import com.velralio.shinobiaddon.items.armor.ItemAnbuRobeLightBlue;
import com.velralio.shinobiaddon.items.armor.ItemAnbuRobeOrange;
import com.velralio.shinobiaddon.items.armor.ItemAnbuRobePink;
import com.velralio.shinobiaddon.items.armor.ItemAnbuRobePurple;
import com.velralio.shinobiaddon.items.armor.ItemAnbuRobeRed;
import com.velralio.shinobiaddon.items.armor.ItemAnbuRobeWhite;
import com.velralio.shinobiaddon.items.armor.ItemAnbuRobeYellow;
import com.velralio.shinobiaddon.items.armor.ItemBlackWarArmor;
import com.velralio.shinobiaddon.items.armor.ItemKonohaPantsType2;
import com.velralio.shinobiaddon.items.armor.ItemKonohaPantsType3;
import com.velralio.shinobiaddon.items.armor.ItemKonohashirtType2;
import com.velralio.shinobiaddon.items.armor.ItemKonohashirtType3;
import com.velralio.shinobiaddon.items.armor.ItemMifuneArmor;

import java.util.ArrayList;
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
import net.minecraft.item.Item;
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

/**
 * Stationary, invulnerable merchant of the ninja armorer village piece, selling the mod's own
 * armour: Konoha shirts and pants, ANBU masks and robes, and as a rare offer an Akatsuki robe or
 * the Mifune and Black War armour. Like the other vendors it rolls a few trades from these pools
 * on first request and keeps them in NBT.
 */
public class EntityNinjaArmorerVendor extends EntityCreature implements IMerchant {

    /**
     * Set by func_70932_a_, which the interaction calls before opening the window, and returned by
     * func_70931_l_. It is not saved to NBT.
     */
    private EntityPlayer customer;
    /**
     * Null until trades are first requested or loaded from NBT.
     */
    private MerchantRecipeList trades;

    /**
     * The pools hold factories rather than recipes, so each roll gets fresh MerchantRecipe objects
     * whose use counts are its own.
     */
    @FunctionalInterface
    private interface TradeFactory { MerchantRecipe create(); }

    /**
     * Four Konoha pieces, nine masks and ten robes, so 23 entries.
     */
    private static final List<TradeFactory> BASIC_TRADES = new ArrayList<>();
    /**
     * Eleven Akatsuki robes plus the two war armours, so 13 entries.
     */
    private static final List<TradeFactory> RARE_TRADES = new ArrayList<>();

    static {
        // Konoha gear, the cheapest pieces.
        BASIC_TRADES.add(sale(ItemRyo100.block, 2, ItemKonohashirtType2.body));
        BASIC_TRADES.add(sale(ItemRyo100.block, 2, ItemKonohashirtType3.body));
        BASIC_TRADES.add(sale(ItemRyo100.block, 2, ItemKonohaPantsType2.legs));
        BASIC_TRADES.add(sale(ItemRyo100.block, 2, ItemKonohaPantsType3.legs));
        // ANBU masks, for emeralds.
        for (Item mask : new Item[] {ItemAnbuMaskMenma.helmet, ItemAnbuMaskType1.helmet, ItemAnbuMaskType2.helmet,
                ItemAnbuMaskType3.helmet, ItemAnbuMaskType4.helmet, ItemAnbuMaskType5.helmet,
                ItemAnbuMaskType6.helmet, ItemAnbuMaskType7.helmet, ItemAnbuMaskType8.helmet}) {
            // Twelve emeralds for one mask.
            BASIC_TRADES.add(sale(Items.field_151166_bC, 12, mask));
        }
        // ANBU robes.
        for (Item robe : new Item[] {ItemAnbuRobeBlack.body, ItemAnbuRobeWhite.body, ItemAnbuRobeBlue.body,
                ItemAnbuRobeOrange.body, ItemAnbuRobePink.body, ItemAnbuRobeRed.body, ItemAnbuRobeGreen.body,
                ItemAnbuRobeYellow.body, ItemAnbuRobeLightBlue.body, ItemAnbuRobePurple.body}) {
            // Four Ryo100 blocks per ANBU robe.
            BASIC_TRADES.add(sale(ItemRyo100.block, 4, robe));
        }

        // Akatsuki robes.
        for (Item robe : new Item[] {ItemAkatsukiRobeBlue.body, ItemAkatsukiRobeDarkGreen.body,
                ItemAkatsukiRobeGray.body, ItemAkatsukiRobeGreen.body, ItemAkatsukiRobeLightBlue.body,
                ItemAkatsukiRobeOrange.body, ItemAkatsukiRobePink.body, ItemAkatsukiRobePurple.body,
                ItemAkatsukiRobeYellow.body, ItemAkatsukiRobeRedBlack.body, ItemAkatsukiRobeWhiteRed.body}) {
            // Three Ryo1000 blocks per Akatsuki robe.
            RARE_TRADES.add(sale(ItemRyo1000.block, 3, robe));
        }
        // The two full war armours, the priciest pieces.
        RARE_TRADES.add(sale(ItemRyo1000.block, 12, ItemMifuneArmor.body));
        RARE_TRADES.add(sale(ItemRyo1000.block, 15, ItemBlackWarArmor.body));
    }

    /**
     * Each call of the factory builds a new recipe, so vendors never share use counts.
     */
    private static TradeFactory sale(Item currency, int price, Item item) {
        // The price becomes the stack size of the buying item, and one piece is sold. The Item
        // references are captured when the static block runs, so they must already be set by the
        // time this class loads.
        return () -> new MerchantRecipe(new ItemStack(currency, price), new ItemStack(item, 1));
    }

    public EntityNinjaArmorerVendor(World world) {
        super(world);
        // Player-sized 0.6 by 1.8 hitbox.
        this.func_70105_a(0.6f, 1.8f);
        // Marks the entity persistent, which together with func_70692_ba returning false keeps it
        // in the world.
        this.func_110163_bv();
    }

    @Override
    protected void func_184651_r() {
        // Only look tasks are added: it turns toward players within 8 blocks and otherwise looks
        // around idly. No task moves it.
        this.field_70714_bg.func_75776_a(1, new EntityAIWatchClosest(this, EntityPlayer.class, 8.0F));
        this.field_70714_bg.func_75776_a(2, new EntityAILookIdle(this));
    }

    @Override
    protected void func_110147_ax() {
        super.func_110147_ax();
        // 20 health, and 0 movement speed keeps it standing in place.
        this.func_110148_a(SharedMonsterAttributes.field_111267_a).func_111128_a(20.0);
        this.func_110148_a(SharedMonsterAttributes.field_111263_d).func_111128_a(0.0);
    }

    @Override
    public boolean func_70692_ba() {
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
        // Only the server opens trading, and only while the vendor is alive. Returning true ends
        // the interaction there.
        if (!this.field_70170_p.field_72995_K && this.func_70089_S()) {
            this.func_70932_a_(player);
            player.func_180472_a(this);
            return true;
        }
        // The client, or a dead vendor, falls back to the default interaction.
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
        // The list must exist before populateTrades runs, because that method adds straight into
        // this.trades.
        if (this.trades == null) {
            this.trades = new MerchantRecipeList();
            populateTrades();
        }
        return this.trades;
    }

    @Override
    public void func_70930_a(MerchantRecipeList recipeList) {
        // Replaces the list wholesale. If it is set to null, the next request rolls a fresh offer.
        this.trades = recipeList;
    }

    @Override
    public void func_70933_a(MerchantRecipe recipe) {
        // Counts the trade on the recipe used. This vendor adds no extra uses back to its recipes.
        recipe.func_77399_f();
    }

    /**
     * No reaction to the item placed in the selling slot.
     */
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
        // Trades are reported at the vendor's own block position.
        return this.func_180425_c();
    }

    /**
     * Yields two to four trades. For example, if nextInt(2) returns 1 and nextFloat returns 0.3,
     * three basic pieces are taken and one rare piece is added, four in all. The i < size check
     * stops early if the pool is smaller than the count.
     */
    private void populateTrades() {
        // A shuffled copy, so the shared static pool keeps its order.
        List<TradeFactory> basicPool = new ArrayList<TradeFactory>(BASIC_TRADES);
        // The shuffle uses the entity's own random source, so each vendor rolls differently.
        Collections.shuffle(basicPool, this.field_70146_Z);

        // 2 to 3 basic pieces.
        int basicCount = 2 + this.field_70146_Z.nextInt(2);
        for (int i = 0; i < basicCount && i < basicPool.size(); i++)
            this.trades.add(basicPool.get(i).create());

        // Plus a coin-flip on one rare piece.
        if (this.field_70146_Z.nextFloat() < 0.5F) {
            // A single rare piece is picked uniformly from the 13. nextInt throws if RARE_TRADES
            // is empty, so the pool must stay non-empty.
            this.trades.add(RARE_TRADES.get(this.field_70146_Z.nextInt(RARE_TRADES.size())).create());
        }
    }

    // Persisted so the offer does not re-roll after a reload.
    @Override
    public void func_70014_b(NBTTagCompound compound) {
        super.func_70014_b(compound);
        // A vendor whose offer was never opened saves no trades, so it rolls its first offer after
        // the reload.
        if (this.trades != null)
            compound.func_74782_a("Trades", this.trades.func_77202_a());
    }

    @Override
    public void func_70037_a(NBTTagCompound compound) {
        super.func_70037_a(compound);
        // Without the key, trades stays null and is rolled on the next request.
        if (compound.func_74764_b("Trades"))
            this.trades = new MerchantRecipeList(compound.func_74775_l("Trades"));
    }
}
