/*
 * Creates a clone entity of a victim player for a caster. The clone is registered with the mod
 * under network ID 506, and the client draws it with the victim's skin and a reddish tint. The
 * constructor copies the victim's UUID, health, max health, equipment, name and position into the
 * clone. For a server-side victim it also saves the victim's game mode, switches the victim to
 * SPECTATOR and tags the victim's entity data. On each server tick the clone pushes its own health
 * back onto the victim and keeps the victim's func_175399_e target on itself. The clone is removed
 * when the caster is gone, its lifespan ends or its health reaches zero, and func_70106_y then
 * undoes the changes to the victim. The synced VICTIM_* parameters and the "bishamonten_*" keys in
 * entity data are the state these methods share.
 */
package com.velralio.shinobiaddon.entity.dojutsu;

import javax.annotation.Nullable;

import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityCreature;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.SharedMonsterAttributes;
import net.minecraft.entity.ai.EntityAIAttackMelee;
import net.minecraft.entity.ai.EntityAILookIdle;
import net.minecraft.entity.ai.EntityAINearestAttackableTarget;
import net.minecraft.entity.ai.EntityAISwimming;
import net.minecraft.entity.ai.EntityAIWander;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.item.ItemStack;
import net.minecraft.network.datasync.DataParameter;
import net.minecraft.network.datasync.DataSerializers;
import net.minecraft.network.datasync.EntityDataManager;
import net.minecraft.util.ResourceLocation;
import net.minecraft.world.World;
import net.minecraftforge.fml.client.registry.RenderingRegistry;
import net.minecraftforge.fml.common.registry.EntityEntryBuilder;
import net.minecraftforge.fml.relauncher.Side;
import net.minecraftforge.fml.relauncher.SideOnly;
import net.narutomod.ElementsNarutomodMod;
import net.narutomod.entity.EntityClone;
import net.narutomod.entity.EntityRendererRegister;

@ElementsNarutomodMod.ModElement.Tag
public class EntityBishamontenClone extends ElementsNarutomodMod.ModElement {
    /**
     * Network ID passed to the entry builder; it is separate from the element ID 706 given to the
     * superclass constructor.
     */
    public static final int ENTITYID = 506;

    public EntityBishamontenClone(ElementsNarutomodMod instance) {
        super(instance, 706);
    }

    @Override
    public void initElements() {
        // The entry is supplied lazily. Tracker arguments are a tracking range of 64, an update
        // frequency of 3 and velocity updates enabled.
        elements.entities.add(() -> EntityEntryBuilder.create()
                .entity(EntityCustom.class)
                .id(new ResourceLocation("dynamicdojutsu", "bishamonten_clone"), ENTITYID)
                .name("bishamonten_clone")
                .tracker(64, 3, true)
                .build
        ());
    }

    @SideOnly(Side.CLIENT)
    @Override
    public void preInit(net.minecraftforge.fml.common.event.FMLPreInitializationEvent event) {
        // Runs only on the client, so the renderer is registered only where rendering exists.
        new Renderer().register();
    }

    public static class EntityCustom extends EntityClone._Base {
        /**
         * Synced to clients so the renderer can find the victim. An empty UUID string means no
         * victim, and getVictim then returns null.
         */
        private static final DataParameter<String> VICTIM_UUID = EntityDataManager.func_187226_a(EntityCustom.class, DataSerializers.field_187194_d);
        private static final DataParameter<Float> VICTIM_HEALTH = EntityDataManager.func_187226_a(EntityCustom.class, DataSerializers.field_187193_c);
        private static final DataParameter<Float> VICTIM_MAX_HEALTH = EntityDataManager.func_187226_a(EntityCustom.class, DataSerializers.field_187193_c);

        /**
         * Server-side shortcut for getVictim. It is only trusted while the cached player is still
         * alive.
         */
        private EntityPlayer victimCached;
        /**
         * Starts at 0, so the first tick where clone health exceeds 0.5 triggers a sync to the
         * victim.
         */
        private float lastSyncedHealth = 0;
        /**
         * Counts down once per server tick. A sync sets it to 10, so health pushes happen at most
         * once every 10 ticks.
         */
        private int healthSyncCooldown = 0;

        // Victim's base max health, put back when the clone dies
        private double originalVictimBaseHealth = 20.0;

        /**
         * Compared with the entity's tick age field_70173_aa. The world-only constructor uses a
         * default of 600 ticks.
         */
        private int lifespan;

        public EntityCustom(World world) {
            super(world);
            this.lifespan = 600;
        }

        /**
         * The caster is passed to the superclass constructor, so getSummoner and getCaster resolve
         * to the caster and not to the victim.
         */
        public EntityCustom(EntityPlayer victim, EntityPlayer caster, int durationTicks) {
            super(caster);
            this.lifespan = durationTicks;
            this.victimCached = victim;

            this.func_184212_Q().func_187227_b(VICTIM_UUID, victim.func_110124_au().toString());

            float victimHealth = victim.func_110143_aJ();
            float victimMaxHealth = victim.func_110138_aP();

            // SAVE THE VICTIM'S ACTUAL MAX HEALTH ATTRIBUTE BASE
            this.originalVictimBaseHealth = victim.func_110148_a(SharedMonsterAttributes.field_111267_a).func_111125_b();

            // Victim health and max health are recorded before the victim is changed below.
            // func_70106_y later restores from these values.
            this.func_184212_Q().func_187227_b(VICTIM_HEALTH, victimHealth);
            this.func_184212_Q().func_187227_b(VICTIM_MAX_HEALTH, victimMaxHealth);

            // Iterates every equipment slot so the clone wears what the victim wore at cast time.
            copyVictimEquipment(victim);

            this.func_96094_a(victim.func_70005_c_());
            // The clone takes over the victim's max health and current health
            this.func_110148_a(SharedMonsterAttributes.field_111267_a).func_111128_a(victimMaxHealth);
            // The max-health base is set to the victim's value first, so the health written here
            // can go above the default 20 from func_110147_ax.
            super.func_70606_j(victimHealth);

            // Only server-side players get the game-mode swap and data tags. For any other
            // EntityPlayer only the clone itself is set up.
            if (victim instanceof EntityPlayerMP) {
                EntityPlayerMP victimMP = (EntityPlayerMP) victim;

                // STORE ORIGINAL GAMEMODE
                this.getEntityData().func_74768_a("OriginalGameMode", victimMP.field_71134_c.func_73081_b().func_77148_a());

                // The previous game mode ID was stored just above in the clone's own entity data
                // under "OriginalGameMode", and func_70106_y reads it back.
                victimMP.func_71033_a(net.minecraft.world.GameType.SPECTATOR);
                // The victim's own health is set to its maximum while in spectator. The value
                // tracked for restoring is VICTIM_HEALTH, not this one.
                victimMP.func_70606_j(victimMP.func_110138_aP());
                victimMP.func_70674_bp();
                victimMP.func_70690_d(new net.minecraft.potion.PotionEffect(net.minecraft.init.MobEffects.field_76429_m, 2, 4, false, false));

                // "bishamonten_active" is what the target predicate in func_184651_r accepts.
                // func_70106_y removes both keys.
                victimMP.getEntityData().func_74757_a("bishamonten_active", true);
                victimMP.getEntityData().func_74778_a("bishamonten_caster", caster.func_110124_au().toString());
            }

            // The clone takes the victim's position and rotation, so it stands where the victim
            // was.
            this.func_70012_b(victim.field_70165_t, victim.field_70163_u, victim.field_70161_v,
                    victim.field_70177_z, victim.field_70125_A);
        }

        /**
         * Registers the synced parameters with defaults of "" and 20. The constructor's
         * func_187227_b calls depend on this registration having happened first.
         */
        @Override
        protected void func_70088_a() {
            super.func_70088_a();
            this.func_184212_Q().func_187214_a(VICTIM_UUID, "");
            this.func_184212_Q().func_187214_a(VICTIM_HEALTH, 20.0f);
            this.func_184212_Q().func_187214_a(VICTIM_MAX_HEALTH, 20.0f);
        }

        /**
         * Saves the remaining lifespan, not the full one. For example, lifespan 600 at tick age
         * 150 is saved as LifespanLeft 450.
         */
        @Override
        public void func_70014_b(net.minecraft.nbt.NBTTagCompound compound) {
            super.func_70014_b(compound);
            compound.func_74778_a("VictimUUID", this.func_184212_Q().func_187225_a(VICTIM_UUID));
            compound.func_74776_a("VictimHealth", this.func_184212_Q().func_187225_a(VICTIM_HEALTH));
            compound.func_74776_a("VictimMaxHealth", this.func_184212_Q().func_187225_a(VICTIM_MAX_HEALTH));
            compound.func_74768_a("LifespanLeft", this.lifespan - this.field_70173_aa);
            compound.func_74780_a("OriginalVictimBaseHealth", this.originalVictimBaseHealth);
        }

        /**
         * Each key is optional. A missing key leaves the default from func_70088_a or the field
         * initialiser in place, and LifespanLeft becomes the new lifespan.
         */
        @Override
        public void func_70037_a(net.minecraft.nbt.NBTTagCompound compound) {
            super.func_70037_a(compound);
            if (compound.func_74764_b("VictimUUID")) this.func_184212_Q().func_187227_b(VICTIM_UUID, compound.func_74779_i("VictimUUID"));
            if (compound.func_74764_b("VictimHealth")) this.func_184212_Q().func_187227_b(VICTIM_HEALTH, compound.func_74760_g("VictimHealth"));
            if (compound.func_74764_b("VictimMaxHealth")) this.func_184212_Q().func_187227_b(VICTIM_MAX_HEALTH, compound.func_74760_g("VictimMaxHealth"));
            if (compound.func_74764_b("LifespanLeft")) this.lifespan = compound.func_74762_e("LifespanLeft");
            if (compound.func_74764_b("OriginalVictimBaseHealth")) this.originalVictimBaseHealth = compound.func_74769_h("OriginalVictimBaseHealth");
        }

        /**
         * Slots whose stack fails the func_190926_b check are skipped and leave the clone's slot
         * untouched.
         */
        private void copyVictimEquipment(EntityPlayer victim) {
            for (net.minecraft.inventory.EntityEquipmentSlot slot : net.minecraft.inventory.EntityEquipmentSlot.values()) {
                ItemStack stack = victim.func_184582_a(slot);
                if (!stack.func_190926_b()) {
                    this.func_184201_a(slot, stack.func_77946_l());
                }
            }
        }

        /**
         * Base values are 20, 0.3, 4.0 and 32.0. The 20 is replaced in the victim constructor, so
         * only world-loaded clones keep it until NBT restores their attributes.
         */
        @Override
        protected void func_110147_ax() {
            super.func_110147_ax();
            // Default base max health; the constructor replaces it with the victim's
            this.func_110148_a(SharedMonsterAttributes.field_111267_a).func_111128_a(20.0);
            this.func_110148_a(net.minecraft.entity.SharedMonsterAttributes.field_111263_d).func_111128_a(0.3D);
            this.func_110148_a(net.minecraft.entity.SharedMonsterAttributes.field_111264_e).func_111128_a(4.0D);
            this.func_110148_a(net.minecraft.entity.SharedMonsterAttributes.field_111265_b).func_111128_a(32.0D);
        }

        /**
         * Lookup order: the live cache on the server, then parsing the synced UUID and asking the
         * world, then on the client a scan of the world's player list. A bad UUID string or any
         * exception gives null.
         */
        @Nullable
        public EntityPlayer getVictim() {
            if (!this.field_70170_p.field_72995_K && victimCached != null && victimCached.func_70089_S()) {
                return victimCached;
            }

            String uuidStr = this.func_184212_Q().func_187225_a(VICTIM_UUID);
            if (uuidStr == null || uuidStr.isEmpty()) return null;

            try {
                java.util.UUID uuid = java.util.UUID.fromString(uuidStr);
                EntityPlayer player = this.field_70170_p.func_152378_a(uuid);
                if (player != null) {
                    victimCached = player;
                    return player;
                }

                // Second pass, client only, comparing each loaded player's UUID when func_152378_a
                // found nothing.
                if (this.field_70170_p.field_72995_K) {
                    for (EntityPlayer p : this.field_70170_p.field_73010_i) {
                        if (p.func_110124_au().equals(uuid)) {
                            victimCached = p;
                            return p;
                        }
                    }
                }
            } catch (Exception e) {}
            return null;
        }

        /**
         * Returns the raw synced string, possibly empty, for the renderer's own fallback lookup.
         */
        public String getVictimUUIDString() {
            return this.func_184212_Q().func_187225_a(VICTIM_UUID);
        }

        /**
         * Null when there is no summoner or the summoner is not a player.
         */
        @Nullable
        public EntityPlayer getCaster() {
            net.minecraft.entity.EntityLivingBase summoner = this.getSummoner();
            return summoner instanceof EntityPlayer ? (EntityPlayer) summoner : null;
        }

        /**
         * Both AI task lists are cleared before the clone's own set is added, so tasks added by
         * the superclass do not stay. Lower priority numbers come first: swimming, melee, wander,
         * then look idle.
         */
        @Override
        protected void func_184651_r() {
            this.field_70714_bg.field_75782_a.clear();
            this.field_70715_bh.field_75782_a.clear();

            this.field_70714_bg.func_75776_a(0, new EntityAISwimming(this));
            this.field_70714_bg.func_75776_a(1, new SafeAIAttackMelee(this, 1.0D, true));
            this.field_70714_bg.func_75776_a(2, new EntityAIWander(this, 0.6D));
            this.field_70714_bg.func_75776_a(3, new EntityAILookIdle(this));

            // The selector only accepts living entities that carry the "bishamonten_active" tag.
            // It excludes the caster, this clone's own victim and anything tagged
            // "bishamonten_protected", and it uses a chance value of 10.
            this.field_70715_bh.func_75776_a(1, new EntityAINearestAttackableTarget<EntityLivingBase>(
                    this, EntityLivingBase.class, 10, false, false, target -> {
                if (target == null || !target.func_70089_S()) return false;
                if (target.equals(getCaster())) return false;
                if (target.equals(getVictim())) return false;
                if (target.getEntityData().func_74767_n("bishamonten_protected")) return false;
                return target.getEntityData().func_74767_n("bishamonten_active");
            }));
        }

        /**
         * All logic below runs on the server only. The client just renders from the synced data.
         */
        @Override
        public void func_70071_h_() {
            super.func_70071_h_();

            if (!this.field_70170_p.field_72995_K) {
                if (healthSyncCooldown > 0) healthSyncCooldown--;

                EntityPlayer victim = getVictim();
                if (victim != null && victim.func_70089_S()) {
                    float cloneHealth = this.func_110143_aJ();
                    // Syncs only when health moved by more than 0.5 and the cooldown is over.
                    // Example: last synced 20, clone now 17, so 3 > 0.5 and the victim is set to
                    // 17 with a cooldown of 10.
                    if (Math.abs(cloneHealth - lastSyncedHealth) > 0.5f && healthSyncCooldown <= 0) {
                        lastSyncedHealth = cloneHealth;
                        healthSyncCooldown = 10;

                        // Floor of 0.5, so a clone at 0 health gives the victim 0.5 instead of 0.
                        float newVictimHealth = Math.max(0.5f, cloneHealth);
                        victim.func_70606_j(newVictimHealth);
                        this.func_184212_Q().func_187227_b(VICTIM_HEALTH, newVictimHealth);

                        if (victim instanceof EntityPlayerMP) {
                            EntityPlayerMP victimMP = (EntityPlayerMP) victim;
                            // An explicit SPacketUpdateHealth carries the new value and the
                            // victim's current food values to that player's client.
                            victimMP.field_71135_a.func_147359_a(
                                    new net.minecraft.network.play.server.SPacketUpdateHealth(
                                            newVictimHealth,
                                            victimMP.func_71024_bL().func_75116_a(),
                                            victimMP.func_71024_bL().func_75115_e()
                                    ));
                        }
                    }

                    // Re-applied every tick whenever the victim's func_175398_C is not this clone,
                    // so the victim's target cannot drift away from it.
                    if (victim instanceof EntityPlayerMP) {
                        EntityPlayerMP victimMP = (EntityPlayerMP) victim;
                        if (victimMP.func_175398_C() != this) {
                            victimMP.func_175399_e(this);
                        }
                    }
                }

                // Up to three conditions can call func_70106_y in one tick. The field_70128_L
                // check there is what gates the restoration steps.
                EntityPlayer caster = getCaster();
                if (caster == null || !caster.func_70089_S()) this.func_70106_y();
                if (this.field_70173_aa > lifespan) this.func_70106_y();
                if (this.func_110143_aJ() <= 0) this.func_70106_y();
            }
        }

        /**
         * Always false for this entity.
         */
        @Override
        public boolean func_70692_ba() {
            return false;
        }

        /**
         * Server only, and skipped once field_70128_L is set. The base max health is restored
         * before the saved health is clamped against it, so the clamp uses the victim's real
         * maximum.
         */
        @Override
        public void func_70106_y() {
            if (!this.field_70170_p.field_72995_K && !this.field_70128_L) {
                EntityPlayer victim = getVictim();

                if (victim instanceof EntityPlayerMP) {
                    EntityPlayerMP victimMP = (EntityPlayerMP) victim;

                    float restoredHealth = this.func_184212_Q().func_187225_a(VICTIM_HEALTH);
                    float originalMaxHealth = this.func_184212_Q().func_187225_a(VICTIM_MAX_HEALTH);

                    net.minecraft.entity.ai.attributes.IAttributeInstance maxHealthAttr =
                            victimMP.func_110148_a(SharedMonsterAttributes.field_111267_a);

                    // Put back the victim's original base max health
                    maxHealthAttr.func_111128_a(this.originalVictimBaseHealth);

                    float actualMax = (float) maxHealthAttr.func_111126_e();
                    // Clamped to the range 0.1 up to the restored maximum. Example: saved health
                    // 25 with a restored maximum of 20 gives 20, and a saved 0 gives 0.1.
                    restoredHealth = Math.max(0.1f, Math.min(restoredHealth, actualMax));

                    victimMP.func_70606_j(restoredHealth);

                    // Effect for 100 ticks at amplifier 1, applied only when the victim comes back
                    // below full health.
                    if (restoredHealth < actualMax) {
                        victimMP.func_70690_d(new net.minecraft.potion.PotionEffect(net.minecraft.init.MobEffects.field_76428_l, 100, 1, false, false));
                    }

                    int originalGameMode = this.getEntityData().func_74762_e("OriginalGameMode");
                    // If "OriginalGameMode" was never written, for example because the victim was
                    // not an EntityPlayerMP at cast time, the read returns 0.
                    victimMP.func_71033_a(net.minecraft.world.GameType.func_77146_a(originalGameMode));
                    // Points the victim's func_175399_e target back at the victim, reversing what
                    // each tick set.
                    victimMP.func_175399_e(victimMP);

                    // The victim reappears where the clone was removed, not where the cast
                    // happened.
                    victimMP.func_70634_a(this.field_70165_t, this.field_70163_u, this.field_70161_v);
                    victimMP.func_70690_d(new net.minecraft.potion.PotionEffect(net.minecraft.init.MobEffects.field_76441_p, 20, 0, false, false));
                    victimMP.func_70690_d(new net.minecraft.potion.PotionEffect(net.minecraft.init.MobEffects.field_76444_x, 100, 1, false, false));

                    // Removes the two keys set here plus three more keys that this class never
                    // writes.
                    victimMP.getEntityData().func_82580_o("bishamonten_active");
                    victimMP.getEntityData().func_82580_o("bishamonten_caster");
                    victimMP.getEntityData().func_82580_o("bishamonten_casterMost");
                    victimMP.getEntityData().func_82580_o("bishamonten_casterLeast");
                    victimMP.getEntityData().func_82580_o("bishamonten_duration");

                    // Sends the victim's health as read after the changes above, with current food
                    // values, to the client.
                    victimMP.field_71135_a.func_147359_a(new net.minecraft.network.play.server.SPacketUpdateHealth(victimMP.func_110143_aJ(), victimMP.func_71024_bL().func_75116_a(), victimMP.func_71024_bL().func_75115_e()));

                    // Shown in hearts, two health points each
                    String healthMessage = String.format("%.1f", restoredHealth / 2.0f);
                    // Health is halved for display. Example: restored 13 gives "6.5 Hearts".
                    victimMP.func_146105_b(new net.minecraft.util.text.TextComponentString(
                            net.minecraft.util.text.TextFormatting.GREEN + "You've broken free from Bishamonten! " +
                                    "(" + net.minecraft.util.text.TextFormatting.YELLOW + healthMessage + " Hearts" +
                                    net.minecraft.util.text.TextFormatting.GREEN + ")"), true);
                }
            }
            // Always called, including on the client and on repeat calls, so the entity is still
            // removed there.
            super.func_70106_y();
        }

        /**
         * The caster and any entity tagged "bishamonten_protected" count as true here before the
         * superclass rule is asked.
         */
        @Override
        public boolean func_184191_r(Entity entityIn) {
            if (entityIn.getEntityData().func_74767_n("bishamonten_protected")) return true;
            if (entityIn.equals(getCaster())) return true;
            return super.func_184191_r(entityIn);
        }

        /**
         * Never attacks the caster or a protected entity, even if the AI selected one.
         */
        @Override
        public boolean func_70652_k(Entity entityIn) {
            if (entityIn.equals(getCaster())) return false;
            if (entityIn.getEntityData().func_74767_n("bishamonten_protected")) return false;
            return super.func_70652_k(entityIn);
        }

        /**
         * Damage whose func_76346_g is the caster is refused with false. All other damage goes to
         * the superclass.
         */
        @Override
        public boolean func_70097_a(net.minecraft.util.DamageSource source, float amount) {
            if (source.func_76346_g() != null && source.func_76346_g().equals(getCaster())) return false;
            return super.func_70097_a(source, amount);
        }

        /**
         * Health to hand back to the victim, updated by each sync in func_70071_h_.
         */
        public float getVictimRestoreHealth() {
            return this.func_184212_Q().func_187225_a(VICTIM_HEALTH);
        }

        public float getVictimRestoreMaxHealth() {
            return this.func_184212_Q().func_187225_a(VICTIM_MAX_HEALTH);
        }

        /**
         * Melee task that treats a dead or missing target as "do not run" and turns exceptions
         * from the superclass into false. It uses its own 20-tick attack cooldown.
         */
        public static class SafeAIAttackMelee extends EntityAIAttackMelee {
            private final EntityCreature attackerCreature;
            private int attackCooldown;

            public SafeAIAttackMelee(EntityCreature creature, double speedIn, boolean useLongMemory) {
                super(creature, speedIn, useLongMemory);
                this.attackerCreature = creature;
            }

            @Override
            public boolean func_75250_a() {
                net.minecraft.entity.EntityLivingBase target = this.attackerCreature.func_70638_az();
                if (target == null || !target.func_70089_S()) return false;
                try { return super.func_75250_a(); } catch (Exception e) { return false; }
            }

            @Override
            public boolean func_75253_b() {
                net.minecraft.entity.EntityLivingBase target = this.attackerCreature.func_70638_az();
                if (target == null || !target.func_70089_S()) return false;
                try { return super.func_75253_b(); } catch (Exception e) { return false; }
            }

            /**
             * After the superclass reset, the attack target is cleared with null so the task does
             * not resume on a stale target.
             */
            @Override
            public void func_75251_c() {
                try { super.func_75251_c(); } catch (Exception ignored) {}
                this.attackerCreature.func_70624_b(null);
            }

            /**
             * Each tick: stop navigation if the target is gone, face the target, then either
             * strike within reach or path toward it.
             */
            @Override
            public void func_75246_d() {
                net.minecraft.entity.EntityLivingBase target = this.attackerCreature.func_70638_az();
                if (target == null || !target.func_70089_S()) {
                    try { this.attackerCreature.func_70661_as().func_75499_g(); } catch (Exception ignored) {}
                    return;
                }

                if (this.attackerCreature.func_70671_ap() != null) {
                    try { this.attackerCreature.func_70671_ap().func_75651_a(target, 30.0F, 30.0F);
                    } catch (Throwable t) {}
                }

                double distanceSq, reachSq;
                try {
                    distanceSq = this.attackerCreature.func_70092_e(target.field_70165_t,
                            target.func_174813_aQ().field_72338_b, target.field_70161_v);
                } catch (Exception e) { return; }

                // Reach is the attacker's width times two, plus the target's width, plus 1, then
                // squared. Example: widths 0.6 and 0.6 give 2.8, squared 7.84.
                reachSq = this.attackerCreature.field_70130_N * 2.0F + target.field_70130_N + 1.0F;
                reachSq *= reachSq;

                // The cooldown ticks down every tick, even while out of reach, so a clone that
                // just closed in may strike at once.
                if (this.attackCooldown > 0) this.attackCooldown--;
                if (distanceSq <= reachSq) {
                    if (this.attackCooldown > 0) return;
                    this.attackCooldown = 20;
                    try {
                        this.attackerCreature.func_184609_a(net.minecraft.util.EnumHand.MAIN_HAND);
                        this.attackerCreature.func_70652_k(target);
                    } catch (Exception ignored) {}
                } else {
                    // Out of reach: path toward the target at speed 1.0. A path failure is ignored
                    // and retried next tick.
                    try {
                        this.attackerCreature.func_70661_as().func_75497_a(target, 1.0D);
                    } catch (Exception ignored) {}
                }
            }
        }
    }

    /**
     * Links EntityCustom to RenderBishamontenClone. It is called from the client-only preInit
     * above.
     */
    public static class Renderer extends EntityRendererRegister {
        @SideOnly(Side.CLIENT)
        @Override
        public void register() {
            RenderingRegistry.registerEntityRenderingHandler(EntityCustom.class,
                    RenderBishamontenClone::new);
        }

        @SideOnly(Side.CLIENT)
        public static class RenderBishamontenClone extends EntityClone.ClientRLM.RenderClone<EntityCustom> {
            private final java.util.Map<String, net.minecraft.util.ResourceLocation> skinCache = new java.util.HashMap<>();

            public RenderBishamontenClone(net.minecraft.client.renderer.entity.RenderManager renderManager) {
                EntityClone.ClientRLM.getInstance().super(renderManager);
                this.field_76989_e = 0.5F;
            }

            /**
             * The colour is set to 1, 0.85, 0.85 around the superclass render, then reset to white
             * and the matrix popped, so later draws are not tinted.
             */
            @Override
            public void func_76986_a(EntityCustom entity, double x, double y, double z,
                                 float entityYaw, float partialTicks) {
                net.minecraft.client.renderer.GlStateManager.func_179094_E();
                net.minecraft.client.renderer.GlStateManager.func_179131_c(1.0F, 0.85F, 0.85F, 1.0F);

                super.func_76986_a(entity, x, y, z, entityYaw, partialTicks);

                net.minecraft.client.renderer.GlStateManager.func_179131_c(1.0F, 1.0F, 1.0F, 1.0F);
                net.minecraft.client.renderer.GlStateManager.func_179121_F();
            }

            /**
             * Skin order: the victim from getVictim, then any loaded player whose UUID string
             * matches the synced one, then the superclass texture.
             */
            @Override
            public net.minecraft.util.ResourceLocation func_110775_a(EntityCustom entity) {
                EntityPlayer victim = entity.getVictim();
                if (victim instanceof net.minecraft.client.entity.AbstractClientPlayer) {
                    net.minecraft.util.ResourceLocation skin =
                            ((net.minecraft.client.entity.AbstractClientPlayer) victim).func_110306_p();
                    if (skin != null) return skin;
                }

                String victimUUID = entity.getVictimUUIDString();
                if (victimUUID != null && !victimUUID.isEmpty()) {
                    net.minecraft.client.multiplayer.WorldClient world =
                            net.minecraft.client.Minecraft.func_71410_x().field_71441_e;

                    for (EntityPlayer player : world.field_73010_i) {
                        if (player.func_110124_au().toString().equals(victimUUID) &&
                                player instanceof net.minecraft.client.entity.AbstractClientPlayer) {
                            net.minecraft.util.ResourceLocation skin =
                                    ((net.minecraft.client.entity.AbstractClientPlayer) player).func_110306_p();
                            if (skin != null) return skin;
                        }
                    }
                }
                return super.func_110775_a(entity);
            }

            /**
             * Always true for this entity.
             */
            @Override
            protected boolean func_177070_b(EntityCustom entity) {
                return true;
            }
        }
    }
}
