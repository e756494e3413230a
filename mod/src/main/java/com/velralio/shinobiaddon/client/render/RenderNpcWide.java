/*
 * Draws the mod's humanoid NPCs with a biped renderer that picks a texture, an arm-width model and
 * a size for each entity type. On each render call, isSlimVariant first decides which of the two
 * cached models becomes the renderer's main model, and then the biped renderer takes over, calling
 * back into the texture lookup and the pre-render scaling hook. All three lookups use the same
 * kind of instanceof chain, where the first matching type wins, so a type must come before any
 * broader type it extends. One renderer instance draws every entity of its kind, so its main model
 * and shadow size are shared and are rewritten for each entity.
 */
package com.velralio.shinobiaddon.client.render;

import com.velralio.shinobiaddon.client.layer.LayerCurseMarkNPC;
import com.velralio.shinobiaddon.client.model.ModelUchihaGuardianSlim;
import com.velralio.shinobiaddon.client.model.ModelUchihaGuardianWide;
import com.velralio.shinobiaddon.entity.EntityChinokeNPCBase;
import com.velralio.shinobiaddon.entity.EntityHyugaNPCBase;
import com.velralio.shinobiaddon.entity.EntityUchihaNPCBase;
import com.velralio.shinobiaddon.entity.npc.EntityBaruUchiha;
import com.velralio.shinobiaddon.entity.npc.EntityChinoChinoike;
import com.velralio.shinobiaddon.entity.npc.EntityChunin;
import com.velralio.shinobiaddon.entity.npc.EntityDefaultUchiha;
import com.velralio.shinobiaddon.entity.npc.EntityFugakuUchiha;
import com.velralio.shinobiaddon.entity.npc.EntityGeninNinja;
import com.velralio.shinobiaddon.entity.npc.EntityIndraUchiha;
import com.velralio.shinobiaddon.entity.npc.EntityIzunaUchiha;
import com.velralio.shinobiaddon.entity.npc.EntityJonin;
import com.velralio.shinobiaddon.entity.npc.EntityMadaraUchiha;
import com.velralio.shinobiaddon.entity.npc.EntityMedicalNinjaTrader;
import com.velralio.shinobiaddon.entity.npc.EntityNakaUchiha;
import com.velralio.shinobiaddon.entity.npc.EntityNanashiUchiha;
import com.velralio.shinobiaddon.entity.npc.EntityNaoriUchiha;
import com.velralio.shinobiaddon.entity.npc.EntityNejiHyuga;
import com.velralio.shinobiaddon.entity.npc.EntityNinjaArmorerVendor;
import com.velralio.shinobiaddon.entity.npc.EntityRaiUchiha;
import com.velralio.shinobiaddon.entity.npc.EntitySasukeUchiha;
import com.velralio.shinobiaddon.entity.npc.EntityShisuiUchiha;
import com.velralio.shinobiaddon.entity.npc.EntityTaijutsuScrollVendor;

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
     * Built once per renderer and swapped in as the main model by func_76986_a; after the first
     * render call, the main model is always one of these two.
     */
    private final ModelUchihaGuardianSlim slimModel = new ModelUchihaGuardianSlim();
    private final ModelUchihaGuardianWide wideModel = new ModelUchihaGuardianWide();

    /**
     * Texture locations under the dynamicdojutsu resource domain; func_110775_a maps entity types
     * onto these constants.
     */
    private static final ResourceLocation IZUNA_TEXTURE = new ResourceLocation("dynamicdojutsu:textures/entity/izuna_guardian_wide.png");
    private static final ResourceLocation MADARA_TEXTURE = new ResourceLocation("dynamicdojutsu:textures/entity/madara_guardian_wide.png");
    private static final ResourceLocation NANASHI_TEXTURE = new ResourceLocation("dynamicdojutsu:textures/entity/nanashi_uchiha.png");
    private static final ResourceLocation FUGAKU_TEXTURE = new ResourceLocation("dynamicdojutsu:textures/entity/fugaku_uchiha.png");
    private static final ResourceLocation INDRA_TEXTURE = new ResourceLocation("dynamicdojutsu:textures/entity/indra_uchiha.png");
    private static final ResourceLocation NAORI_TEXTURE = new ResourceLocation("dynamicdojutsu:textures/entity/naori_uchiha.png");
    private static final ResourceLocation SHISUI_TEXTURE = new ResourceLocation("dynamicdojutsu:textures/entity/shisui_uchiha.png");
    private static final ResourceLocation SASUKE_TEXTURE = new ResourceLocation("dynamicdojutsu:textures/entity/sasuke_uchiha.png");
    private static final ResourceLocation UCHIHA_DEFAULT = new ResourceLocation("dynamicdojutsu:textures/entity/uchiha_guardian_slim.png");

    private static final ResourceLocation RAI_TEXTURE = new ResourceLocation("dynamicdojutsu:textures/entity/rai_uchiha.png");
    /**
     * Naka and Baru reuse the same ResourceLocation object as UCHIHA_DEFAULT, so changing that
     * constant changes all three.
     */
    private static final ResourceLocation NAKA_TEXTURE = UCHIHA_DEFAULT;
    private static final ResourceLocation BARU_TEXTURE = UCHIHA_DEFAULT;



    private static final ResourceLocation NEJI_TEXTURE = new ResourceLocation("dynamicdojutsu:textures/entity/neji_hyuga.png");
    private static final ResourceLocation HINATA_TEXTURE = new ResourceLocation("dynamicdojutsu:textures/entity/hinata_hyuga.png");
    private static final ResourceLocation HIASHI_TEXTURE = new ResourceLocation("dynamicdojutsu:textures/entity/hiashi_hyuga.png");
    private static final ResourceLocation HYUGA_DEFAULT = new ResourceLocation("dynamicdojutsu:textures/entity/hyuga_default.png");

    private static final ResourceLocation CHINO_TEXTURE = new ResourceLocation("dynamicdojutsu:textures/entity/chino_chinoike.png");
    private static final ResourceLocation CHINOIKE_DEFAULT = new ResourceLocation("dynamicdojutsu:textures/entity/chinoike_default.png");

    private static final ResourceLocation MEDICAL_NINJA_TEXTURE = new ResourceLocation("dynamicdojutsu:textures/entity/medical_ninja_trader.png");
    private static final ResourceLocation TAIJUTSU_VENDOR_TEXTURE = new ResourceLocation("dynamicdojutsu:textures/entity/taijutsu_scroll_vendor.png");

    // Fallback textures (vanilla)
    private static final ResourceLocation STEVE_TEXTURE = new ResourceLocation("textures/entity/steve.png");
    /**
     * Vanilla player skins; func_110775_a also returns STEVE_TEXTURE for any unmatched type and
     * whenever the lookup throws.
     */
    private static final ResourceLocation ALEX_TEXTURE = new ResourceLocation("textures/entity/alex.png");

    public RenderNpcWide(RenderManager renderManager) {
        // This ModelUchihaGuardianWide is a separate instance from wideModel, so it stays the main
        // model only until the first render call replaces it; 0.5F is the starting shadow size,
        // which func_77041_b later overwrites.
        super(renderManager, new ModelUchihaGuardianWide(), 0.5F);
        // Add armor layer
        this.func_177094_a(new LayerBipedArmor(this));
        // The layers hold this renderer rather than a fixed model, so the vanilla armor and
        // held-item layers follow whichever model the slim/wide swap has installed when they draw.
        this.func_177094_a(new LayerHeldItem(this));
        this.func_177094_a(new LayerCurseMarkNPC<>(this));
    }

    @Override
    protected ResourceLocation func_110775_a(T entity) {
        // Returns the texture of the first matching type. For example, an EntityChunin that
        // matches no earlier check gets ALEX_TEXTURE, and an EntityJonin gets MADARA_TEXTURE. Any
        // exception falls back to STEVE_TEXTURE, so the texture lookup never aborts a render.
        try {
            // Named NPCs use specific textures
            if (entity instanceof EntityIzunaUchiha) return IZUNA_TEXTURE;
            if (entity instanceof EntityMadaraUchiha) return MADARA_TEXTURE;
            if (entity instanceof EntityNanashiUchiha) return NANASHI_TEXTURE;
            if (entity instanceof EntityFugakuUchiha) return FUGAKU_TEXTURE;
            if (entity instanceof EntityIndraUchiha) return INDRA_TEXTURE;
            if (entity instanceof EntityNaoriUchiha) return NAORI_TEXTURE;
            if (entity instanceof EntityShisuiUchiha) return SHISUI_TEXTURE;
            if (entity instanceof EntityRaiUchiha) return RAI_TEXTURE;
            if (entity instanceof EntityNakaUchiha) return NAKA_TEXTURE;
            if (entity instanceof EntityBaruUchiha) return BARU_TEXTURE;
            if (entity instanceof EntityDefaultUchiha) return UCHIHA_DEFAULT;
            if (entity instanceof EntitySasukeUchiha) return SASUKE_TEXTURE;

            // Each named type is checked before its family's base type, because an entity that
            // matches both would otherwise get the family default texture.
            if (entity instanceof EntityNejiHyuga) return NEJI_TEXTURE;
            if (entity instanceof EntityHyugaNPCBase) return HYUGA_DEFAULT;

            if (entity instanceof EntityChinoChinoike) return CHINO_TEXTURE;
            if (entity instanceof EntityChinokeNPCBase) return CHINOIKE_DEFAULT;

            if (entity instanceof EntityMedicalNinjaTrader) return MEDICAL_NINJA_TEXTURE;
            if (entity instanceof EntityTaijutsuScrollVendor) return TAIJUTSU_VENDOR_TEXTURE;
            // The armorer vendor reuses the taijutsu vendor texture rather than having its own.
            if (entity instanceof EntityNinjaArmorerVendor) return TAIJUTSU_VENDOR_TEXTURE;

            // Default fallbacks based on ninja rank
            if (entity instanceof EntityGeninNinja) return STEVE_TEXTURE; // Genin use Steve
            if (entity instanceof EntityChunin) return ALEX_TEXTURE; // Chunin use Alex
            if (entity instanceof EntityJonin) return MADARA_TEXTURE; // Jonin use the Madara texture

            return STEVE_TEXTURE; // Final fallback

        } catch (Exception e) {
            return STEVE_TEXTURE; // Safe fallback
        }
    }

    @Override
    public void func_76986_a(T entity, double x, double y, double z, float entityYaw, float partialTicks) {
        // The model has to be chosen before super.func_76986_a runs, since that call draws with
        // whatever main model is set at that moment; if the choice throws, the model left by the
        // previously drawn entity is used.
        try {
            // Determine which model to use based on variant
            boolean isSlim = isSlimVariant(entity);
            ModelBiped targetModel = isSlim ? slimModel : wideModel;

            // Ensure the correct model version is used for rendering
            if (this.func_177087_b() != targetModel) {
                this.field_77045_g = targetModel;
            }

        } catch (Exception e) {
            // Keep the current model on any error
        }

        // Runs even when the model choice failed, so the entity is still drawn.
        super.func_76986_a(entity, x, y, z, entityYaw, partialTicks);
    }

    /**
     * Order of precedence: an explicit NpcSlimVariant flag in the entity's data beats every type
     * rule, then named types, then the three family bases, then vendors, and finally wide. For
     * example, an EntityNanashiUchiha whose flag is stored as false renders wide; without the flag
     * it renders slim.
     */
    private boolean isSlimVariant(T entity) {
        try {
            // Check for explicit variant in entity data
            if (entity.getEntityData().func_74764_b("NpcSlimVariant")) {
                return entity.getEntityData().func_74767_n("NpcSlimVariant");
            }

            // Default assignments based on NPC type
            if (entity instanceof EntityIzunaUchiha) return false;  // Wide
            if (entity instanceof EntityMadaraUchiha) return false; // Wide
            if (entity instanceof EntityNanashiUchiha) return true;   // Slim
            if (entity instanceof EntityFugakuUchiha) return false;  // Wide
            if (entity instanceof EntityIndraUchiha) return false;   // Wide
            if (entity instanceof EntityNaoriUchiha) return true;   // Slim
            if (entity instanceof EntityShisuiUchiha) return false;   // Wide
            if (entity instanceof EntityRaiUchiha) return false;  // Wide
            if (entity instanceof EntityNakaUchiha) return false; // Wide
            if (entity instanceof EntityBaruUchiha) return false; // Wide
            if (entity instanceof EntityDefaultUchiha) return true;
            if (entity instanceof EntitySasukeUchiha) return true;   // Slim
            if (entity instanceof EntityNejiHyuga) return false;    // Wide
            if (entity instanceof EntityChinoChinoike) return true; // Slim
            // The slim default for EntityChunin matches the Alex skin that func_110775_a gives
            // that type, while an EntityGeninNinja that matches no earlier check falls through to
            // wide, matching its Steve skin.
            if (entity instanceof EntityChunin) return true; // Slim (Alex texture)

            // These family checks come after the named types, so they only decide for family
            // members not listed above.
            if (entity instanceof EntityUchihaNPCBase) return false; // Default wide
            if (entity instanceof EntityHyugaNPCBase) return false;  // Default wide
            if (entity instanceof EntityChinokeNPCBase) return true; // Default slim

            if (entity instanceof EntityMedicalNinjaTrader) return true;  // Slim
            if (entity instanceof EntityTaijutsuScrollVendor) return false; // Wide
            if (entity instanceof EntityNinjaArmorerVendor) return false;  // Wide

            return false; // Default to wide for unknown entities

        } catch (Exception e) {
            return false; // Safe fallback to wide
        }
    }

    /**
     * Set the variant for an NPC entity
     */
    public static void setNPCVariant(EntityLiving entity, boolean isSlim) {
        try {
            entity.getEntityData().func_74757_a("NpcSlimVariant", isSlim);
        } catch (Exception e) {
            // Error setting variant
            System.err.println("[RenderNpcWide] Error setting variant: " + e.getMessage());
        }
    }

    /**
     * Handle entity scaling
     */
    @Override
    protected void func_77041_b(T entity, float partialTickTime) {
        // The parent's pre-render adjustments run first and the scale then multiplies the current
        // matrix, so the two combine rather than one replacing the other.
        super.func_77041_b(entity, partialTickTime);

        try {
            // Apply custom scaling based on entity type
            float scale = getEntityScale(entity);
            // The shadow radius is half the scale: 0.85 gives 0.425, and 1.0 gives 0.5, the same
            // as the constructor value. The field belongs to the shared renderer, so it is
            // rewritten for every entity drawn.
            this.field_76989_e = scale * 0.5F; // Scale shadow as well
            // Scales uniformly on all three axes, so a factor of 0.85 draws the NPC at 85 percent
            // of normal height and width.
            GlStateManager.func_179152_a(scale, scale, scale);

        } catch (Exception e) {
            // Default scale on error
            GlStateManager.func_179152_a(1.0F, 1.0F, 1.0F);
        }
    }

    /**
     * Every branch returns a literal between 0.85 and 1.0. Unlisted types, such as the rank NPCs
     * and family members other than the named ones, get 1.0.
     */
    private float getEntityScale(T entity) {
        // Different scaling for different NPC types
        if (entity instanceof EntityIzunaUchiha) return 0.95F;
        if (entity instanceof EntityMadaraUchiha) return 1.0F;
        if (entity instanceof EntityNanashiUchiha) return 0.85f;
        if (entity instanceof EntityFugakuUchiha) return 1.0F;
        if (entity instanceof EntityIndraUchiha) return 1.0F;
        if (entity instanceof EntityNaoriUchiha) return 0.95f;
        if (entity instanceof EntityShisuiUchiha) return 1.0f;    // Standard
        if (entity instanceof EntityRaiUchiha) return 1.0f;    // Standard
        if (entity instanceof EntityNakaUchiha) return 1.0f;    // Standard
        if (entity instanceof EntityBaruUchiha) return 1.0f;    // Standard
        if (entity instanceof EntityDefaultUchiha) return 0.95F;
        if (entity instanceof EntitySasukeUchiha) return 1.0f;  // Standard
        if (entity instanceof EntityNejiHyuga) return 1.0f;     // Standard

        if (entity instanceof EntityChinoChinoike) return 0.85f;

        if (entity instanceof EntityMedicalNinjaTrader) return 0.95f;
        if (entity instanceof EntityTaijutsuScrollVendor) return 1.0f;
        if (entity instanceof EntityNinjaArmorerVendor) return 1.0f;

        // Default scale for all other entities
        return 1.0f;
    }
}
