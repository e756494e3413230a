// Stand-in for NarutoMod's PotionCorrosion, written from this project's calls: the damage-over-time "narutomod:corrosion" effect.
package net.narutomod.potion;

import net.minecraft.entity.EntityLivingBase;
import net.minecraft.potion.Potion;
import net.minecraft.util.DamageSource;

public class PotionCorrosion {

    // Set when NarutomodMod registers the effect.
    public static Potion potion;

    public static class PotionCustom extends Potion {
        public PotionCustom() {
            super(true, 0x6E7D2C);
            this.setRegistryName("narutomod", "corrosion");
            this.func_76390_b("effect.corrosion");
        }

        // Hurts once a second, by the amplifier + 1.
        @Override
        public boolean func_76397_a(int duration, int amplifier) {
            return duration % 20 == 0;
        }

        @Override
        public void func_76394_a(EntityLivingBase entity, int amplifier) {
            entity.func_70097_a(DamageSource.field_76376_m, amplifier + 1);
        }
    }
}
