// Stand-in for Minecraft's EntityDamageSourceIndirect, written from this project's calls: damage dealt
// through another entity (a projectile); the immediate source is the projectile, the true source its owner.
package net.minecraft.util;

import javax.annotation.Nullable;
import net.minecraft.entity.Entity;

public class EntityDamageSourceIndirect extends EntityDamageSource {

    private final Entity field_76387_p;

    public EntityDamageSourceIndirect(String damageTypeIn, Entity source, @Nullable Entity indirectEntityIn) {
        super(damageTypeIn, source);
        this.field_76387_p = indirectEntityIn;
    }

    @Nullable
    @Override
    public Entity func_76364_f() {
        return this.field_76386_o;
    }

    @Nullable
    @Override
    public Entity func_76346_g() {
        return this.field_76387_p;
    }
}
