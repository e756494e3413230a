// Stand-in for NarutoMod's ItemNinjutsu, written from this project's calls: the release item "ninjutsu" with its jutsu, and the replacement clone.
package net.narutomod.item;

import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.item.Item;
import net.minecraft.util.DamageSource;
import net.minecraft.world.World;
import net.narutomod.entity.EntityClone;

public class ItemNinjutsu {

    // Set when NarutomodMod registers the item.
    public static Item block;

    public static final ItemJutsu.JutsuEnum RASENGAN = new ItemJutsu.JutsuEnum(0, "rasengan", 'C', 50.0,
            new ItemJutsu.PlainJutsu(false));
    public static final ItemJutsu.JutsuEnum LIMBOCLONE = new ItemJutsu.JutsuEnum(1, "limboclone", 'B', 100.0,
            new ItemJutsu.PlainJutsu(false));
    public static final ItemJutsu.JutsuEnum AMENOTEJIKARA = new ItemJutsu.JutsuEnum(2, "amenotejikara", 'A', 150.0,
            new ItemJutsu.PlainJutsu(false));

    public static class RangedItem extends ItemJutsu.Base {
        public RangedItem() {
            super(ItemJutsu.JutsuEnum.Type.NINJUTSU, RASENGAN, LIMBOCLONE, AMENOTEJIKARA);
            this.setRegistryName("narutomod", "ninjutsu");
            this.func_77655_b("ninjutsu");
            // The first jutsu is known; the others are learned (enabled) later.
            for (int i = 1; i < this.defaultCooldownMap.length; i++) {
                this.defaultCooldownMap[i] = -1L;
            }
        }
    }

    // The log-like clone left in the user's place: it takes the hit and is gone.
    public static class EntityReplacementClone extends EntityClone._Base {
        public EntityReplacementClone(World world) {
            super(world);
        }

        public EntityReplacementClone(EntityLivingBase user, Entity attacker) {
            super(user);
        }

        @Override
        public boolean func_70097_a(DamageSource source, float amount) {
            if (!this.field_70170_p.field_72995_K) {
                this.func_70106_y();
            }
            return true;
        }
    }
}
