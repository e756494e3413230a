// Stand-in for Minecraft's Explosion, written from this project's calls: entities within twice
// the strength are hurt (closer, more) and pushed away; blocks are not broken.
package net.minecraft.world;

import java.util.List;
import javax.annotation.Nullable;
import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.util.DamageSource;
import net.minecraft.util.math.AxisAlignedBB;
import net.minecraft.util.math.MathHelper;

public class Explosion {
    private final World world;
    private final Entity exploder;
    private final double x;
    private final double y;
    private final double z;
    private final float size;

    public Explosion(World worldIn, @Nullable Entity entityIn, double x, double y, double z, float size, boolean causesFire, boolean damagesTerrain) {
        this.world = worldIn;
        this.exploder = entityIn;
        this.x = x;
        this.y = y;
        this.z = z;
        this.size = size;
    }

    public void func_77278_a() {
        float f = this.size * 2.0F;
        AxisAlignedBB box = new AxisAlignedBB(MathHelper.func_76128_c(this.x - f - 1.0D), MathHelper.func_76128_c(this.y - f - 1.0D),
                MathHelper.func_76128_c(this.z - f - 1.0D), MathHelper.func_76128_c(this.x + f + 1.0D), MathHelper.func_76128_c(this.y + f + 1.0D),
                MathHelper.func_76128_c(this.z + f + 1.0D));
        List<Entity> list = this.world.func_72839_b(this.exploder, box);
        for (Entity entity : list) {
            if (entity.func_180427_aV()) {
                continue;
            }
            double d12 = entity.func_70011_f(this.x, this.y, this.z) / f;
            if (d12 > 1.0D) {
                continue;
            }
            double dx = entity.field_70165_t - this.x;
            double dy = entity.field_70163_u + entity.func_70047_e() - this.y;
            double dz = entity.field_70161_v - this.z;
            double len = MathHelper.func_76133_a(dx * dx + dy * dy + dz * dz);
            if (len == 0.0D) {
                continue;
            }
            double impact = 1.0D - d12;
            // Damage counts the full blast, whereas Minecraft first scales the impact by how much
            // of the entity is exposed past blocks and lowers knockback with blast protection.
            entity.func_70097_a(DamageSource.func_94539_a(this), (float) ((int) ((impact * impact + impact) / 2.0D * 7.0D * f + 1.0D)));
            entity.field_70159_w += dx / len * impact;
            entity.field_70181_x += dy / len * impact;
            entity.field_70179_y += dz / len * impact;
        }
    }

    /**
     * Empty here; Minecraft's second phase plays the sound, shows particles and, as asked, breaks
     * blocks and sets fire.
     */
    public void func_77279_a(boolean spawnParticles) {
    }

    @Nullable
    public EntityLivingBase func_94613_c() {
        return this.exploder instanceof EntityLivingBase ? (EntityLivingBase) this.exploder : null;
    }
}
