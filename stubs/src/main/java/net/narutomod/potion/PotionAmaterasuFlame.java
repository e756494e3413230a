// Stand-in for NarutoMod's PotionAmaterasuFlame, written from this project's calls: the damage-over-time "narutomod:amaterasu_flame" effect.
package net.narutomod.potion;

import net.minecraft.entity.EntityLivingBase;
import net.minecraft.potion.Potion;
import net.narutomod.procedure.ProcedureUtils;

public class PotionAmaterasuFlame {

    // Set when NarutomodMod registers the effect.
    public static Potion potion;

    public static class PotionCustom extends Potion {
        public PotionCustom() {
            super(true, 0x000000);
            this.setRegistryName("narutomod", "amaterasu_flame");
            this.func_76390_b("effect.amaterasu_flame");
        }

        // Hurts once a second, by the amplifier + 1.
        @Override
        public boolean func_76397_a(int duration, int amplifier) {
            return duration % 20 == 0;
        }

        @Override
        public void func_76394_a(EntityLivingBase entity, int amplifier) {
            entity.func_70097_a(ProcedureUtils.AMATERASU, amplifier + 1);
        }
    }
}
