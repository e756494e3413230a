package com.velralio.shinobiaddon.handler;

import java.util.Locale;

import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLiving;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.SharedMonsterAttributes;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.util.EnumParticleTypes;
import net.minecraft.world.WorldServer;
import net.narutomod.entity.EntitySusanooBase;
import net.narutomod.entity.EntitySusanooClothed;

/**
 * Lets NPCs summon and recall a Susanoo for themselves, without a player.
 *
 * <p>This class wraps {@link EntitySusanooClothed}:</p>
 * <ul>
 *   <li>{@link #summon(EntityLivingBase, String)} — manifest the armour as the NPC's
 *       mount, or refresh its lifespan when the same form is already out.</li>
 *   <li>{@link #dismiss(EntityLivingBase)} — despawn it.</li>
 *   <li>{@link #tick(EntityLivingBase)} — drive it while summoned.</li>
 * </ul>
 *
 * <p>The summoned armour's id, remaining lifespan and form are stored in the NPC's
 * entity data.</p>
 */
public final class NpcSusanoo {
    private static final String ID_KEY = "npc_susanoo_id";
    private static final String LIFESPAN_KEY = "npc_susanoo_lifespan";
    private static final String FORM_KEY = "npc_susanoo_form";
    /**
     * 20 * 60 = 1200 ticks, one minute at the standard 20 ticks per second.
     */
    public static final int DEFAULT_LIFESPAN = 20 * 60;

    private NpcSusanoo() {}

    /**
     * Summons a Susanoo NPC-carried armour.
     *
     * @param form   one of {@code clothed}, {@code skeletal}, {@code ribcage}
     *               (also accepts {@code full}, {@code half}, {@code bones},
     *               {@code humanoid}, {@code torso}, {@code skeleton}, {@code clothed_half});
     *               anything else falls back to {@code clothed}.
     * @param lifeSpan ticks before automatic recall; {@code <= 0} uses {@link #DEFAULT_LIFESPAN}.
     *                 Pass {@code Integer.MAX_VALUE} for "until dismissed".
     * @return {@code true} if the NPC ended up mounting a Susanoo of this form.
     */
    public static boolean summon(EntityLivingBase npc, String form, int lifeSpan) {
        // Only the server side spawns and tracks the armour; client calls and dead NPCs return
        // false.
        if (npc == null || npc.field_70170_p.field_72995_K || !npc.func_70089_S()) return false;
        String normalized = normalizeForm(form);

        EntitySusanooBase current = resolve(npc);
        if (current != null) {
            // Same form already out → just refresh its lifespan.
            if (normalized.equals(npc.getEntityData().func_74779_i(FORM_KEY))) {
                npc.getEntityData().func_74768_a(LIFESPAN_KEY, lifeSpan > 0 ? lifeSpan : DEFAULT_LIFESPAN);
                return true;
            }
            // Different form requested → replace.
            dismiss(npc);
        }

        EntitySusanooBase spawned = build(npc, normalized);
        if (spawned == null) return false;

        // The armour must be in the world before the NPC is forced to ride it.
        npc.field_70170_p.func_72838_d(spawned);
        npc.func_184205_a(spawned, true);

        NBTTagCompound data = npc.getEntityData();
        data.func_74768_a(ID_KEY, spawned.func_145782_y());
        data.func_74768_a(LIFESPAN_KEY, lifeSpan > 0 ? lifeSpan : DEFAULT_LIFESPAN);
        data.func_74778_a(FORM_KEY, normalized);
        AffectedEntityRegistry.mark(npc);

        if (npc.field_70170_p instanceof WorldServer) {
            ((WorldServer) npc.field_70170_p).func_175739_a(EnumParticleTypes.FLAME,
                    npc.field_70165_t, npc.field_70163_u + 1.0D, npc.field_70161_v, 60, 1.2D, 1.6D, 1.2D, 0.05D);
        }
        return true;
    }

    /** Summons at default lifespan. */
    public static boolean summon(EntityLivingBase npc, String form) {
        return summon(npc, form, DEFAULT_LIFESPAN);
    }

    public static void dismiss(EntityLivingBase npc) {
        if (npc == null) return;
        EntitySusanooBase current = resolve(npc);
        if (current != null) {
            // Dismount only when riding this armour, so an unrelated mount is left alone.
            if (npc.func_184187_bx() == current) npc.func_184210_p();
            current.func_70106_y();
        }
        NBTTagCompound data = npc.getEntityData();
        data.func_82580_o(ID_KEY);
        data.func_82580_o(LIFESPAN_KEY);
        data.func_82580_o(FORM_KEY);
    }

    /**
     * Called every tick. While the NPC has a living Susanoo, decrement the lifespan and
     * dismiss it when it hits zero; re-mount the NPC if it got off, and pass the NPC's
     * attack target on to the armour. If the armour or the NPC is gone, the stored
     * data is cleared.
     */
    static void tick(EntityLivingBase npc) {
        if (npc == null || npc.field_70170_p.field_72995_K) return;
        NBTTagCompound data = npc.getEntityData();
        if (!data.func_74764_b(ID_KEY)) return;

        EntitySusanooBase susanoo = resolve(npc);
        // A missing or dead armour, or a dead NPC, clears the stored keys without counting down
        // further.
        if (susanoo == null || !susanoo.func_70089_S() || !npc.func_70089_S()) {
            data.func_82580_o(ID_KEY);
            data.func_82580_o(LIFESPAN_KEY);
            data.func_82580_o(FORM_KEY);
            return;
        }

        // The countdown lives in the NPC's data, not the armour's. A missing key reads as 0 and
        // dismisses at once; a lifespan of 1 ends on the first tick.
        int lifespan = data.func_74762_e(LIFESPAN_KEY) - 1;
        if (lifespan <= 0) {
            dismiss(npc);
            return;
        }
        data.func_74768_a(LIFESPAN_KEY, lifespan);

        // Re-carry the rider if they dismounted while the armour was still out.
        if (npc.func_184187_bx() != susanoo) {
            npc.func_184205_a(susanoo, true);
        }

        // Mirror the NPC's hostile target onto the armour so it attacks too.
        if (npc instanceof EntityLiving) {
            EntityLivingBase npcTarget = ((EntityLiving) npc).func_70638_az();
            // A null NPC target is copied too, which clears the armour's target.
            if (susanoo.func_70638_az() != npcTarget) {
                susanoo.func_70624_b(npcTarget);
            }
        }
    }

    public static boolean isActive(EntityLivingBase npc) {
        return npc != null && npc.getEntityData().func_74764_b(ID_KEY) && resolve(npc) != null;
    }

    public static String getForm(EntityLivingBase npc) {
        return npc == null ? "" : npc.getEntityData().func_74779_i(FORM_KEY);
    }

    private static String normalizeForm(String form) {
        // Null input and unknown names both give "clothed"; Locale.ROOT keeps lowercasing
        // independent of the server locale.
        String f = form == null ? "clothed" : form.trim().toLowerCase(Locale.ROOT);
        switch (f) {
            case "clothed":
            case "full":
            case "humanoid":     return "clothed";
            case "skeletal":
            case "bones":
            case "skeleton":     return "skeletal";
            case "ribcage":
            case "half":
            case "torso":
            case "clothed_half": return "ribcage";
            default:             return "clothed";
        }
    }

    private static EntitySusanooBase build(EntityLivingBase npc, String form) {
        try {
            switch (form) {
                case "clothed": {
                    EntitySusanooClothed.EntityCustom armour = new EntitySusanooClothed.EntityCustom(npc, true);
                    // Until dismissed — the lifespan is tracked in the NPC's data instead.
                    armour.setLifeSpan(Integer.MAX_VALUE);
                    return armour;
                }
                case "ribcage": {
                    EntitySusanooClothed.EntityCustom armour = new EntitySusanooClothed.EntityCustom(npc, false);
                    armour.setLifeSpan(Integer.MAX_VALUE);
                    return armour;
                }
                case "skeletal": {
                    EntitySusanooClothed.EntityCustom armour = new EntitySusanooClothed.EntityCustom(npc, false);
                    armour.setLifeSpan(Integer.MAX_VALUE);
                    // Skeletal is the rib form with raised health and attack.
                    boost(armour, 220.0D, 16.0D);
                    return armour;
                }
                default: return null;
            }
        } catch (Exception ex) {
            return null;
        }
    }

    private static void boost(EntitySusanooBase susanoo, double maxHealth, double attack) {
        try {
            susanoo.func_110148_a(SharedMonsterAttributes.field_111267_a).func_111128_a(maxHealth);
            // Raising max health leaves current health unchanged, so it is set to the new maximum
            // here.
            susanoo.func_70606_j(susanoo.func_110138_aP());
            susanoo.func_110148_a(SharedMonsterAttributes.field_111264_e).func_111128_a(attack);
        } catch (Exception ignored) {}
    }

    private static EntitySusanooBase resolve(EntityLivingBase npc) {
        int id = npc.getEntityData().func_74762_e(ID_KEY);
        // A missing key reads as 0, so id 0 means "no armour".
        if (id == 0) return null;
        Entity e = npc.field_70170_p.func_73045_a(id);
        // The stored id may no longer name an entity, or may name a different one; anything that
        // is not a Susanoo counts as none.
        return (e instanceof EntitySusanooBase) ? (EntitySusanooBase) e : null;
    }
}
