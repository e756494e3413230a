/*
 * Renders the addon's humanoid NPCs with one biped renderer that picks a texture, a slim or wide
 * arm model and a size for each entity on each render call. Texture, model and scale are each
 * chosen by their own ordered instanceof chain, and the first match wins. The model choice can be
 * overridden per entity by a boolean that setNPCVariant stores in the entity's data under
 * "NpcSlimVariant". The render call swaps the renderer's model field before the superclass draws,
 * and the pre-render callback then scales both the model and the shadow. If a lookup throws, the
 * code falls back to the vanilla steve texture, the wide model or unit scale.
 */
package com.velralio.shinobiaddon.client.render;

import com.velralio.shinobiaddon.client.layer.LayerCurseMarkNPC;
import com.velralio.shinobiaddon.client.model.ModelUchihaGuardianSlim;
import com.velralio.shinobiaddon.client.model.ModelUchihaGuardianWide;
import com.velralio.shinobiaddon.entity.EntityChinokeNPCBase;
import com.velralio.shinobiaddon.entity.EntityHyugaNPCBase;
import com.velralio.shinobiaddon.entity.EntityUchihaNPCBase;
import com.velralio.shinobiaddon.entity.npc.EntityChinoChinoike;
import com.velralio.shinobiaddon.entity.npc.EntityDefaultUchiha;
import com.velralio.shinobiaddon.entity.npc.EntityFugakuUchiha;
import com.velralio.shinobiaddon.entity.npc.EntityIndraUchiha;
import com.velralio.shinobiaddon.entity.npc.EntityIzunaUchiha;
import com.velralio.shinobiaddon.entity.npc.EntityMadaraUchiha;
import com.velralio.shinobiaddon.entity.npc.EntityMedicalNinjaTrader;
import com.velralio.shinobiaddon.entity.npc.EntityNanashiUchiha;
import com.velralio.shinobiaddon.entity.npc.EntityNaoriUchiha;
import com.velralio.shinobiaddon.entity.npc.EntityNejiHyuga;
import com.velralio.shinobiaddon.entity.npc.EntitySasukeUchiha;
import com.velralio.shinobiaddon.entity.npc.EntityShisuiUchiha;

import net.minecraft.client.model.ModelBiped;
import net.minecraft.client.renderer.GlStateManager;
import net.minecraft.client.renderer.entity.RenderBiped;
import net.minecraft.client.renderer.entity.RenderManager;
import net.minecraft.client.renderer.entity.layers.LayerBipedArmor;
import net.minecraft.client.renderer.entity.layers.LayerHeldItem;
import net.minecraft.entity.EntityLiving;
import net.minecraft.util.ResourceLocation;
import net.minecraftforge.fml.relauncher.Side;
import net.minecraftforge.fml.relauncher.SideOnly;

@SideOnly(Side.CLIENT)
public class RenderNpcWide<T extends EntityLiving> extends RenderBiped<T> {

    /**
     * These two instances are swapped into the renderer's model field. The constructor passes a
     * separate wide instance, so the identity check in func_76986_a sees a different object and
     * replaces it on the first render.
     */
    private final ModelUchihaGuardianSlim slimModel = new ModelUchihaGuardianSlim();
    private final ModelUchihaGuardianWide wideModel = new ModelUchihaGuardianWide();


    private static final ResourceLocation IZUNA_TEXTURE =
            new ResourceLocation("shinobiaddon:textures/entity/izuna_guardian_wide.png");
    private static final ResourceLocation MADARA_TEXTURE =
            new ResourceLocation("shinobiaddon:textures/entity/madara_guardian_wide.png");
    private static final ResourceLocation NANASHI_TEXTURE =
            new ResourceLocation("shinobiaddon:textures/entity/nanashi_uchiha.png");
    private static final ResourceLocation FUGAKU_TEXTURE =
            new ResourceLocation("shinobiaddon:textures/entity/fugaku_uchiha.png");
    private static final ResourceLocation INDRA_TEXTURE =
            new ResourceLocation("shinobiaddon:textures/entity/indra_uchiha.png");
    private static final ResourceLocation NAORI_TEXTURE =
            new ResourceLocation("shinobiaddon:textures/entity/naori_uchiha.png");
    private static final ResourceLocation SHISUI_TEXTURE =
            new ResourceLocation("shinobiaddon:textures/entity/shisui_uchiha.png");
    private static final ResourceLocation SASUKE_TEXTURE =
            new ResourceLocation("shinobiaddon:textures/entity/sasuke_uchiha.png");
    private static final ResourceLocation UCHIHA_DEFAULT =
            new ResourceLocation("shinobiaddon:textures/entity/uchiha_guardian_slim.png");

    private static final ResourceLocation NEJI_TEXTURE =
            new ResourceLocation("shinobiaddon:textures/entity/neji_hyuga.png");
    private static final ResourceLocation HINATA_TEXTURE =
            new ResourceLocation("shinobiaddon:textures/entity/hinata_hyuga.png");
    private static final ResourceLocation HIASHI_TEXTURE =
            new ResourceLocation("shinobiaddon:textures/entity/hiashi_hyuga.png");
    private static final ResourceLocation HYUGA_DEFAULT =
            new ResourceLocation("shinobiaddon:textures/entity/hyuga_default.png");

    private static final ResourceLocation CHINO_TEXTURE =
            new ResourceLocation("shinobiaddon:textures/entity/chino_chinoike.png");
    private static final ResourceLocation CHINOIKE_DEFAULT =
            new ResourceLocation("shinobiaddon:textures/entity/chinoike_default.png");

    private static final ResourceLocation MEDICAL_NINJA_TEXTURE =
            new ResourceLocation("shinobiaddon:textures/entity/medical_ninja_trader.png");
    /**
     * A path with no namespace resolves to the minecraft domain, so this is the vanilla player
     * skin. It is the texture for unmatched entities and for any exception during lookup.
     */
    private static final ResourceLocation STEVE_TEXTURE =
            new ResourceLocation("textures/entity/steve.png");
    private static final ResourceLocation ALEX_TEXTURE =
            new ResourceLocation("textures/entity/alex.png");

    public RenderNpcWide(RenderManager renderManager) {
        // Starts with a wide model and a 0.5 shadow size; func_76986_a replaces the model before
        // each draw.
        super(renderManager, new ModelUchihaGuardianWide(), 0.5F);

        // Layers draw in the order they are added, so the curse mark layer renders after armor and
        // held items.
        this.func_177094_a(new LayerBipedArmor(this));
        this.func_177094_a(new LayerHeldItem(this));

        this.func_177094_a(new LayerCurseMarkNPC<T>(this));
    }

    /**
     * The first matching test wins, so the named NPC checks sit above the clan base checks. For
     * example, a Hyuga entity that is not EntityNejiHyuga reaches the base check and gets
     * HYUGA_DEFAULT. The chain has no Uchiha base check, so an Uchiha class not listed here gets
     * STEVE_TEXTURE.
     */
    @Override
    protected ResourceLocation func_110775_a(T entity) {
        try {
            if (entity instanceof EntityIzunaUchiha)       return IZUNA_TEXTURE;
            if (entity instanceof EntityMadaraUchiha)      return MADARA_TEXTURE;
            if (entity instanceof EntityNanashiUchiha)     return NANASHI_TEXTURE;
            if (entity instanceof EntityFugakuUchiha)      return FUGAKU_TEXTURE;
            if (entity instanceof EntityIndraUchiha)       return INDRA_TEXTURE;
            if (entity instanceof EntityNaoriUchiha)       return NAORI_TEXTURE;
            if (entity instanceof EntityShisuiUchiha)      return SHISUI_TEXTURE;
            if (entity instanceof EntityDefaultUchiha)     return UCHIHA_DEFAULT;
            if (entity instanceof EntitySasukeUchiha)      return SASUKE_TEXTURE;

            if (entity instanceof EntityNejiHyuga)         return NEJI_TEXTURE;
            if (entity instanceof EntityHyugaNPCBase)      return HYUGA_DEFAULT;

            if (entity instanceof EntityChinoChinoike)     return CHINO_TEXTURE;
            if (entity instanceof EntityChinokeNPCBase)    return CHINOIKE_DEFAULT;

            if (entity instanceof EntityMedicalNinjaTrader) return MEDICAL_NINJA_TEXTURE;

            return STEVE_TEXTURE;
        } catch (Exception e) {
            return STEVE_TEXTURE;
        }
    }

    /**
     * Picks the arm model first because the superclass draw reads whatever model the field holds
     * at that moment.
     */
    @Override
    public void func_76986_a(T entity, double x, double y, double z, float entityYaw, float partialTicks) {
        try {
            boolean isSlim = isSlimVariant(entity);
            ModelBiped targetModel = isSlim ? slimModel : wideModel;
            // The field is written only when the needed model differs, so consecutive entities of
            // the same build leave it untouched.
            if (func_177087_b() != targetModel) {
                this.field_77045_g = targetModel;
            }
        } catch (Exception ignored) {}

        // Runs even if model selection threw, in which case the previous model is drawn.
        super.func_76986_a(entity, x, y, z, entityYaw, partialTicks);
    }

    /**
     * The stored key wins over the class defaults. For example, a Madara entity whose data holds
     * NpcSlimVariant=true renders slim even though its class default is false.
     */
    private boolean isSlimVariant(T entity) {
        try {
            if (entity.getEntityData().func_74764_b("NpcSlimVariant"))
                return entity.getEntityData().func_74767_n("NpcSlimVariant");


            // Named NPCs are tested before the three base classes so their own choice is not
            // masked by a clan default.
            if (entity instanceof EntityIzunaUchiha)        return false;
            if (entity instanceof EntityMadaraUchiha)       return false;
            if (entity instanceof EntityNanashiUchiha)      return true;
            if (entity instanceof EntityFugakuUchiha)       return false;
            if (entity instanceof EntityIndraUchiha)        return false;
            if (entity instanceof EntityNaoriUchiha)        return true;
            if (entity instanceof EntityShisuiUchiha)       return false;
            if (entity instanceof EntityDefaultUchiha)      return true;
            if (entity instanceof EntitySasukeUchiha)       return true;
            if (entity instanceof EntityNejiHyuga)          return false;
            if (entity instanceof EntityChinoChinoike)      return true;
            if (entity instanceof EntityUchihaNPCBase)      return false;
            if (entity instanceof EntityHyugaNPCBase)       return false;
            if (entity instanceof EntityChinokeNPCBase)     return true;     // slim base
            if (entity instanceof EntityMedicalNinjaTrader) return true;

            return false; // Default to wide for unknown types
        } catch (Exception e) {
            return false;
        }
    }


    /**
     * Writes the boolean that isSlimVariant reads on every render, so the new build applies from
     * the next draw. Failures are only printed to stderr.
     */
    public static void setNPCVariant(net.minecraft.entity.EntityLiving entity, boolean isSlim) {
        try {
            entity.getEntityData().func_74757_a("NpcSlimVariant", isSlim);
        } catch (Exception e) {
            System.err.println("[RenderNpcWide] Error setting variant: " + e.getMessage());
        }
    }

    /**
     * Scaling happens after the superclass callback and before the model draws, so it multiplies
     * whatever transform is already on the GL matrix.
     */
    @Override
    protected void func_77041_b(T entity, float partialTickTime) {
        super.func_77041_b(entity, partialTickTime);

        try {
            float scale = getEntityScale(entity);
            // Shadow size is rewritten on every call, so each entity gets its own. For example,
            // Nanashi at 0.85 gets 0.5 × 0.85 = 0.425.
            this.field_76989_e = 0.5F * scale;
            GlStateManager.func_179152_a(scale, scale, scale);
        } catch (Exception ignored) {
            // If the scale lookup throws, unit scale leaves the model at its normal size.
            GlStateManager.func_179152_a(1.0F, 1.0F, 1.0F);
        }
    }

    /**
     * Any class not listed, including the clan base classes, renders at full size 1.0.
     */
    private float getEntityScale(T entity) {
        if (entity instanceof EntityIzunaUchiha)        return 0.95F;
        if (entity instanceof EntityMadaraUchiha)       return 1.0F;
        if (entity instanceof EntityNanashiUchiha)      return 0.85F;
        if (entity instanceof EntityFugakuUchiha)       return 1.0F;
        if (entity instanceof EntityIndraUchiha)        return 1.0F;
        if (entity instanceof EntityNaoriUchiha)        return 0.95F;
        if (entity instanceof EntityShisuiUchiha)        return 1.0F;
        if (entity instanceof EntityDefaultUchiha)       return 0.95F;
        if (entity instanceof EntitySasukeUchiha)        return 1.0F;
        if (entity instanceof EntityNejiHyuga)          return 1.0F;
        if (entity instanceof EntityChinoChinoike)      return 0.85F;
        if (entity instanceof EntityMedicalNinjaTrader) return 0.95F;

        return 1.0F;
    }
}
