// Stand-in for NarutoMod's PotionFlight, written from this project's calls: the "narutomod:flight" effect.
package net.narutomod.potion;

import net.minecraft.potion.Potion;

public class PotionFlight {

    // Set when NarutomodMod registers the effect.
    public static Potion potion;

    public static class PotionCustom extends Potion {
        public PotionCustom() {
            super(false, 0xFFFFFF);
            this.setRegistryName("narutomod", "flight");
            this.func_76390_b("effect.flight");
        }
    }
}
