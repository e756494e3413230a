// Stand-in for Minecraft's PotionEffect, written from this project's calls: an effect on an entity
// with its duration (ticks left) and amplifier; each update applies the effect when it is due and
// counts down.
package net.minecraft.potion;

import javax.annotation.Nullable;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.nbt.NBTTagCompound;

public class PotionEffect implements Comparable<PotionEffect> {

    private final Potion potion;
    private int duration;
    private int amplifier;
    private boolean isAmbient;
    private boolean showParticles;

    public PotionEffect(Potion potionIn, int durationIn) {
        this(potionIn, durationIn, 0);
    }

    public PotionEffect(Potion potionIn, int durationIn, int amplifierIn) {
        this(potionIn, durationIn, amplifierIn, false, true);
    }

    public PotionEffect(Potion potionIn, int durationIn, int amplifierIn, boolean ambientIn, boolean showParticlesIn) {
        this.potion = potionIn;
        this.duration = durationIn;
        this.amplifier = amplifierIn;
        this.isAmbient = ambientIn;
        this.showParticles = showParticlesIn;
    }

    public PotionEffect(PotionEffect other) {
        this(other.potion, other.duration, other.amplifier, other.isAmbient, other.showParticles);
    }

    // A stronger effect replaces this one; an equal one keeps the longer duration.
    public void func_76452_a(PotionEffect other) {
        if (other.amplifier > this.amplifier) {
            this.amplifier = other.amplifier;
            this.duration = other.duration;
        } else if (other.amplifier == this.amplifier && this.duration < other.duration) {
            this.duration = other.duration;
        } else if (!other.isAmbient && this.isAmbient) {
            this.isAmbient = other.isAmbient;
        }
        this.showParticles = other.showParticles;
    }

    public Potion func_188419_a() {
        return this.potion;
    }

    public int func_76459_b() {
        return this.duration;
    }

    public int func_76458_c() {
        return this.amplifier;
    }

    public boolean func_76455_a(EntityLivingBase entityIn) {
        if (this.duration > 0) {
            if (this.potion.func_76397_a(this.duration, this.amplifier)) this.potion.func_76394_a(entityIn, this.amplifier);
            --this.duration;
        }
        return this.duration > 0;
    }

    public NBTTagCompound func_82719_a(NBTTagCompound nbt) {
        nbt.func_74774_a("Id", (byte) Potion.func_188409_a(this.potion));
        nbt.func_74774_a("Amplifier", (byte) this.amplifier);
        nbt.func_74768_a("Duration", this.duration);
        nbt.func_74757_a("Ambient", this.isAmbient);
        nbt.func_74757_a("ShowParticles", this.showParticles);
        return nbt;
    }

    @Nullable
    public static PotionEffect func_82722_b(NBTTagCompound nbt) {
        Potion potion = Potion.func_188412_a(nbt.func_74771_c("Id") & 0xFF);
        if (potion == null) return null;
        boolean showParticles = !nbt.func_150297_b("ShowParticles", 1) || nbt.func_74767_n("ShowParticles");
        return new PotionEffect(potion, nbt.func_74762_e("Duration"), nbt.func_74771_c("Amplifier") < 0 ? 0 : nbt.func_74771_c("Amplifier"),
                nbt.func_74767_n("Ambient"), showParticles);
    }

    @Override
    public String toString() {
        // Prints the potion's registry name where vanilla prints its translation name, and leaves
        // out vanilla's particles note.
        return this.potion + (this.amplifier > 0 ? " x " + (this.amplifier + 1) : "") + ", Duration: " + this.duration;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof PotionEffect)) return false;
        PotionEffect e = (PotionEffect) o;
        return this.duration == e.duration && this.amplifier == e.amplifier && this.isAmbient == e.isAmbient
                && this.potion == e.potion;
    }

    @Override
    public int hashCode() {
        return ((this.potion.hashCode() * 31 + this.duration) * 31 + this.amplifier) * 31 + (this.isAmbient ? 1 : 0);
    }

    @Override
    public int compareTo(PotionEffect o) {
        // Orders by duration alone; vanilla's order also weighs the ambient flag and the potion's
        // colour.
        return Integer.compare(this.duration, o.duration);
    }
}
