// Stand-in for Minecraft's FoodStats, written from this project's calls: a player's food level,
// saturation and exhaustion; exhaustion uses up saturation then food, a well-fed hurt player heals
// and a starving one takes damage, every 80 ticks.
package net.minecraft.util;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.nbt.NBTTagCompound;

public class FoodStats {

    private int foodLevel = 20;
    private float foodSaturationLevel = 5.0F;
    private float foodExhaustionLevel;
    private int foodTimer;

    public void func_75122_a(int foodLevelIn, float foodSaturationModifier) {
        this.foodLevel = Math.min(foodLevelIn + this.foodLevel, 20);
        this.foodSaturationLevel = Math.min(this.foodSaturationLevel + foodLevelIn * foodSaturationModifier * 2.0F, this.foodLevel);
    }

    public void func_75118_a(EntityPlayer player) {
        // No difficulty is read here; Minecraft never takes food on Peaceful.
        if (this.foodExhaustionLevel > 4.0F) {
            this.foodExhaustionLevel -= 4.0F;
            if (this.foodSaturationLevel > 0.0F) {
                this.foodSaturationLevel = Math.max(this.foodSaturationLevel - 1.0F, 0.0F);
            } else {
                this.foodLevel = Math.max(this.foodLevel - 1, 0);
            }
        }
        boolean hurt = player.func_110143_aJ() < player.func_110138_aP();
        // Minecraft also needs the naturalRegeneration rule and has a faster 10-tick heal at full
        // food with saturation, which is missing here.
        if (this.foodLevel >= 18 && hurt) {
            if (++this.foodTimer >= 80) {
                player.func_70691_i(1.0F);
                this.func_75113_a(6.0F);
                this.foodTimer = 0;
            }
        } else if (this.foodLevel <= 0) {
            if (++this.foodTimer >= 80) {
                // Always stops at 1 health, as Minecraft does only on Normal (Easy stops at 10,
                // Hard never).
                if (player.func_110143_aJ() > 1.0F) player.func_70097_a(DamageSource.field_76366_f, 1.0F);
                this.foodTimer = 0;
            }
        } else {
            this.foodTimer = 0;
        }
    }

    public void func_75112_a(NBTTagCompound compound) {
        if (compound.func_150297_b("foodLevel", 99)) {
            this.foodLevel = compound.func_74762_e("foodLevel");
            this.foodTimer = compound.func_74762_e("foodTickTimer");
            this.foodSaturationLevel = compound.func_74760_g("foodSaturationLevel");
            this.foodExhaustionLevel = compound.func_74760_g("foodExhaustionLevel");
        }
    }

    public void func_75117_b(NBTTagCompound compound) {
        compound.func_74768_a("foodLevel", this.foodLevel);
        compound.func_74768_a("foodTickTimer", this.foodTimer);
        compound.func_74776_a("foodSaturationLevel", this.foodSaturationLevel);
        compound.func_74776_a("foodExhaustionLevel", this.foodExhaustionLevel);
    }

    public int func_75116_a() {
        return this.foodLevel;
    }

    public boolean func_75121_c() {
        return this.foodLevel < 20;
    }

    public void func_75113_a(float exhaustion) {
        this.foodExhaustionLevel = Math.min(this.foodExhaustionLevel + exhaustion, 40.0F);
    }

    public float func_75115_e() {
        return this.foodSaturationLevel;
    }

    public void func_75114_a(int foodLevelIn) {
        this.foodLevel = foodLevelIn;
    }
}
