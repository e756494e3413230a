// Stand-in for Minecraft's EntityDamageSource, written from this project's calls: damage dealt
// directly by an entity.
package net.minecraft.util;

import javax.annotation.Nullable;
import net.minecraft.entity.Entity;

public class EntityDamageSource extends DamageSource {

    @Nullable
    protected Entity field_76386_o;

    public EntityDamageSource(String damageTypeIn, @Nullable Entity damageSourceEntityIn) {
        super(damageTypeIn);
        this.field_76386_o = damageSourceEntityIn;
    }

    @Nullable
    @Override
    public Entity func_76346_g() {
        return this.field_76386_o;
    }
}
