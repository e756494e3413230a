// Stand-in for Minecraft's DamageSource, written from this project's calls: a kind of damage (its
// type name and flags) and, for the entity kinds, who dealt it.
package net.minecraft.util;

import javax.annotation.Nullable;
import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.projectile.EntityArrow;
import net.minecraft.world.Explosion;

/**
 * Keeps a subset of Minecraft's damage kinds and flags, with no hunger exhaustion, difficulty
 * scaling or explosion flag, so those checks cannot be made against these sources.
 */
public class DamageSource {

    public static final DamageSource field_180137_b = new DamageSource("lightningBolt");
    public static final DamageSource field_76370_b = new DamageSource("onFire").func_76348_h().func_76361_j();
    public static final DamageSource field_76368_d = new DamageSource("inWall").func_76348_h();
    public static final DamageSource field_76369_e = new DamageSource("drown").func_76348_h();
    public static final DamageSource field_76380_i = new DamageSource("outOfWorld").func_76348_h().func_76359_i();
    public static final DamageSource field_76366_f = new DamageSource("starve").func_76348_h().func_151518_m();
    public static final DamageSource field_76377_j = new DamageSource("generic").func_76348_h();
    public static final DamageSource field_76376_m = new DamageSource("magic").func_76348_h().func_82726_p();
    public static final DamageSource field_82727_n = new DamageSource("wither").func_76348_h();
    private boolean isUnblockable;
    private boolean isDamageAllowedInCreativeMode;
    private boolean damageIsAbsolute;
    private boolean fireDamage;
    private boolean projectile;
    private boolean magicDamage;
    public String field_76373_n;

    public DamageSource(String damageTypeIn) {
        this.field_76373_n = damageTypeIn;
    }

    public static DamageSource func_76358_a(EntityLivingBase mob) {
        return new EntityDamageSource("mob", mob);
    }

    public static DamageSource func_188403_a(Entity source, @Nullable EntityLivingBase indirectEntityIn) {
        return new EntityDamageSourceIndirect("mob", source, indirectEntityIn);
    }

    public static DamageSource func_76365_a(EntityPlayer player) {
        return new EntityDamageSource("player", player);
    }

    public static DamageSource func_76353_a(EntityArrow arrow, @Nullable Entity indirectEntityIn) {
        return new EntityDamageSourceIndirect("arrow", arrow, indirectEntityIn).func_76349_b();
    }

    public static DamageSource func_76356_a(Entity source, @Nullable Entity indirectEntityIn) {
        return new EntityDamageSourceIndirect("thrown", source, indirectEntityIn).func_76349_b();
    }

    public static DamageSource func_76354_b(Entity source, @Nullable Entity indirectEntityIn) {
        return new EntityDamageSourceIndirect("indirectMagic", source, indirectEntityIn).func_76348_h().func_82726_p();
    }

    /**
     * Neither result is marked as an explosion or difficulty-scaled here, unlike Minecraft, where
     * both sources get those flags.
     */
    public static DamageSource func_94539_a(@Nullable Explosion explosionIn) {
        return explosionIn != null && explosionIn.func_94613_c() != null
                ? new EntityDamageSource("explosion.player", explosionIn.func_94613_c()) : new DamageSource("explosion");
    }

    public DamageSource func_76349_b() {
        this.projectile = true;
        return this;
    }

    public boolean func_76363_c() {
        return this.isUnblockable;
    }

    public boolean func_76357_e() {
        return this.isDamageAllowedInCreativeMode;
    }

    public boolean func_151517_h() {
        return this.damageIsAbsolute;
    }

    @Nullable
    public Entity func_76364_f() {
        return this.func_76346_g();
    }

    @Nullable
    public Entity func_76346_g() {
        return null;
    }

    /**
     * Only marks the source unblockable; Minecraft's version also sets its hunger exhaustion to
     * zero.
     */
    public DamageSource func_76348_h() {
        this.isUnblockable = true;
        return this;
    }

    public DamageSource func_76359_i() {
        this.isDamageAllowedInCreativeMode = true;
        return this;
    }

    public DamageSource func_151518_m() {
        this.damageIsAbsolute = true;
        return this;
    }

    public DamageSource func_76361_j() {
        this.fireDamage = true;
        return this;
    }

    public boolean func_76347_k() {
        return this.fireDamage;
    }

    public String func_76355_l() {
        return this.field_76373_n;
    }

    public DamageSource func_82726_p() {
        this.magicDamage = true;
        return this;
    }
}
