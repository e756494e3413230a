/*
 * Draws overlay models on top of each rendered player. A Hiruko mark is drawn when a Dark Release
 * item is carried and the cosmetic is on. After that comes a curse-mark overlay tied to the
 * EntityCurseMark whose user id matches the player's entity id. Below stage 2, the texture comes
 * from the curse-mark item: the local player's own item, or one rebuilt from the entity's curse
 * type for anyone else. That texture goes onto wide or slim copies of the player model, whose
 * joints syncPart copies from the live model. Stage 2 instead picks dedicated Sasuke, Kimimaro or
 * Tayuya models by substrings of the curse type. Each draw is wrapped in a matrix push/pop with
 * blending switched on and back off.
 */
package com.velralio.shinobiaddon.client.layer;

import com.velralio.shinobiaddon.client.model.ModelCursemark;
import com.velralio.shinobiaddon.client.model.ModelCursemarkSlim;
import com.velralio.shinobiaddon.client.model.ModelCursemarkStage2;
import com.velralio.shinobiaddon.client.model.ModelCursemarkStage2Kimi;
import com.velralio.shinobiaddon.client.model.ModelCursemarkStage2Tayuya;
import com.velralio.shinobiaddon.client.model.ModelUkonHead;
import com.velralio.shinobiaddon.entity.cursemark.EntityCurseMark;
import com.velralio.shinobiaddon.eyecolor.CosmeticManager;
import com.velralio.shinobiaddon.items.KGs.ItemCurseMarkSakon;
import com.velralio.shinobiaddon.items.KGs.ItemDarkRelease;
import com.velralio.shinobiaddon.jutsu.cursemark.CurseMarkJutsu;

import net.minecraft.client.Minecraft;
import net.minecraft.client.entity.AbstractClientPlayer;
import net.minecraft.client.model.ModelBiped;
import net.minecraft.client.model.ModelRenderer;
import net.minecraft.client.renderer.GlStateManager;
import net.minecraft.client.renderer.entity.RenderPlayer;
import net.minecraft.client.renderer.entity.layers.LayerRenderer;
import net.minecraft.entity.Entity;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.util.ResourceLocation;
import net.minecraftforge.fml.common.registry.ForgeRegistries;
import net.minecraftforge.fml.relauncher.Side;
import net.minecraftforge.fml.relauncher.SideOnly;

@SideOnly(Side.CLIENT)
public class LayerCurseMark implements LayerRenderer<EntityPlayer> {
	/**
	 * Source of the live ModelBiped whose pose every overlay copies; it is fixed at construction.
	 */
	private final RenderPlayer playerRenderer;
	private final ModelCursemark curseMarkModel;
	private final ModelCursemarkSlim curseMarkModelSlim;
	/**
	 * These model instances belong to the layer and are reused for every player drawn, so their
	 * pose and part visibility are rewritten before each draw.
	 */
	private final ModelUkonHead ukonHeadModel = new ModelUkonHead();
	private final ModelCursemarkStage2 stage2ModelSasuke = new ModelCursemarkStage2();
	private final ModelCursemarkStage2Kimi stage2ModelKimimaro = new ModelCursemarkStage2Kimi();
	private final ModelCursemarkStage2Tayuya stage2ModelTayuya = new ModelCursemarkStage2Tayuya();
	private static final ResourceLocation TEXTURE_SASUKE_S2 = new ResourceLocation("shinobiaddon",
			"textures/entity/sasuke_stage_2.png");
	private static final ResourceLocation TEXTURE_KIMIMARO_S2 = new ResourceLocation("shinobiaddon",
			"textures/entity/kimi_stage_2.png");
	private static final ResourceLocation TEXTURE_TAYUYA_S2 = new ResourceLocation("shinobiaddon",
			"textures/entity/tayuya_stage_2.png");
	private static final ResourceLocation TEXTURE_HIRUKO_MARK = new ResourceLocation("shinobiaddon",
			"textures/entity/hiruko_mark.png");

	public LayerCurseMark(RenderPlayer playerRendererIn) {
		this.playerRenderer = playerRendererIn;
		this.curseMarkModel = new ModelCursemark();
		this.curseMarkModelSlim = new ModelCursemarkSlim();
	}

	/**
	 * Called by the player renderer once per player per frame; scale is passed unchanged to every
	 * part render.
	 */
	@Override
	public void func_177141_a(EntityPlayer player, float limbSwing, float limbSwingAmount, float partialTicks,
			float ageInTicks, float netHeadYaw, float headPitch, float scale) {

		// ===== Hiruko skin for Dark Release possessors =====
		boolean hasDarkRelease = false;
		// The main inventory is scanned first, and the offhand is checked only when no Dark
		// Release item was found there; armour slots are never checked.
		for (ItemStack s : player.field_71071_by.field_70462_a) {
			if (!s.func_190926_b() && s.func_77973_b() instanceof ItemDarkRelease) {
				hasDarkRelease = true;
				break;
			}
		}
		if (!hasDarkRelease) {
			ItemStack off = player.func_184592_cb();
			if (!off.func_190926_b() && off.func_77973_b() instanceof ItemDarkRelease) {
				hasDarkRelease = true;
			}
		}
		// The Hiruko mark is drawn before, and apart from, the curse-mark lookup, so it shows even
		// when the player has no curse mark.
		if (hasDarkRelease && CosmeticManager.isShowHiruko(player)) {
			renderHirukoMark(player, scale);
		}

		// Find the CurseMark entity associated with this player
		int playerId = player.func_145782_y();
		EntityCurseMark foundEntity = null;

		// Linear scan of every loaded entity on each frame; the first EntityCurseMark whose user
		// id equals this player's entity id is used, and any later matches are ignored.
		for (Entity entity : player.field_70170_p.field_72996_f) {
			if (!(entity instanceof EntityCurseMark))
				continue;
			EntityCurseMark cm = (EntityCurseMark) entity;
			if (cm.getUserId() == playerId) {
				foundEntity = cm;
				break;
			}
		}

		// Without a linked curse-mark entity nothing more is drawn for this player.
		if (foundEntity == null)
			return;

		int stage = foundEntity.getStage();

		// Stage 2 has its own model and texture
		if (stage == 2) {
			// Stage 2 needs no curse-mark item; its model is picked from the entity's curse type
			// alone.
			renderStage2(player, foundEntity, scale, ageInTicks, limbSwingAmount);
			return;
		}

		int mastery = foundEntity.getSyncedMastery();
		int tier = CurseMarkJutsu.getMasteryTier(mastery);

		// Resolve curse mark item
		ItemStack curseMarkStack = null;
		boolean isLocalPlayer = (player == Minecraft.func_71410_x().field_71439_g);
		// The local player's own inventory, then offhand, supplies the item. For any other player
		// the stack is built from the registry name held in the entity's curse type. An empty type
		// or a null lookup leaves the stack null and stops rendering.
		if (isLocalPlayer) {
			for (ItemStack s : player.field_71071_by.field_70462_a) {
				if (CurseMarkJutsu.isCurseMarkStack(s)) {
					curseMarkStack = s;
					break;
				}
			}
			if (curseMarkStack == null && CurseMarkJutsu.isCurseMarkStack(player.func_184592_cb())) {
				curseMarkStack = player.func_184592_cb();
			}
		} else {
			String curseType = foundEntity.getCurseType();
			if (!curseType.isEmpty()) {
				Item item = ForgeRegistries.ITEMS.getValue(new ResourceLocation(curseType));
				if (item != null)
					curseMarkStack = new ItemStack(item);
			}
		}

		if (curseMarkStack == null)
			return;

		// Resolve texture based on curse type and stage + mastery tier
		ResourceLocation texture = null;
		// A stack whose item is not an ICurseMarkItem leaves texture null, which ends the method
		// below.
		if (curseMarkStack.func_77973_b() instanceof EntityCurseMark.ICurseMarkItem) {
			EntityCurseMark.ICurseMarkItem curseItem = (EntityCurseMark.ICurseMarkItem) curseMarkStack.func_77973_b();

			// Any stage other than 1 that reaches here is treated as stage 0, since stage 2
			// already returned. For example, stage 0 with tier 1 binds the partial texture, and
			// any other tier binds the stage 0 texture.
			if (stage == 1) {
				// Stage 1 always uses its own texture, regardless of tier
				texture = curseItem.getStage1Texture();
			} else {
				// Stage 0: tier 1 uses the partial texture, every other tier the stage 0 texture
				switch (tier) {
					case 1:
						texture = curseItem.getPartialTexture();
						break;
					default:
						texture = curseItem.getStage0Texture();
						break;
				}
			}
		}

		if (texture == null)
			return;
		// Determine model skin type
		boolean isSlim = false;
		// The skin type string "slim" selects the thinner-armed overlay; any other value, or a
		// player that is not an AbstractClientPlayer, uses the wide model.
		if (player instanceof AbstractClientPlayer) {
			isSlim = "slim".equals(((AbstractClientPlayer) player).func_175154_l());
		}

		Minecraft.func_71410_x().func_110434_K().func_110577_a(texture);
		ModelBiped playerModel = this.playerRenderer.func_177087_b();

		// This matrix push is matched by the pop at the end; resetting the colour to white keeps
		// an earlier tint off the overlay.
		GlStateManager.func_179094_E();
		GlStateManager.func_179131_c(1.0F, 1.0F, 1.0F, 1.0F);

		// While the player sneaks, the overlay is shifted 0.2 units along Y before drawing.
		if (player.func_70093_af()) {
			GlStateManager.func_179109_b(0.0F, 0.2F, 0.0F);
		}

		// Alpha blending lets transparent texels of the mark show the skin beneath.
		GlStateManager.func_179147_l();
		GlStateManager.func_187401_a(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA);
		// The Ukon head is drawn only for a Sakon curse-mark item with the cosmetic enabled; the
		// flag is worked out here but used after the body is drawn.
		boolean showSakonHead = curseMarkStack.func_77973_b() instanceof ItemCurseMarkSakon && CosmeticManager.isShowUkon(player);
		// Stage 1: disable lighting for full glow effect
		if (stage == 1) {
			// Lighting is turned back on only after both the body and any Ukon head are drawn, so
			// the head shares the stage 1 glow.
			GlStateManager.func_179140_f();
		}
		if (isSlim) {
			renderSlimModel(playerModel, scale);
		} else {
			renderWideModel(playerModel, scale);
		}
		if (showSakonHead) {
			// 1. Base head with the player's skin
			if (player instanceof AbstractClientPlayer) {
				Minecraft.func_71410_x().func_110434_K()
					.func_110577_a(((AbstractClientPlayer) player).func_110306_p());
			}
			ukonHeadModel.renderHead(scale);

			// 2. Curse mark texture overlay
			Minecraft.func_71410_x().func_110434_K().func_110577_a(texture);
			ukonHeadModel.renderHead(scale);

		}
		if (stage == 1) {
			GlStateManager.func_179145_e();
		}
		// Blending is turned off and the matrix popped, undoing the setup in reverse order.
		GlStateManager.func_179084_k();
		GlStateManager.func_179121_F();
	}

	/**
	 * Renders the Hiruko skin-mark overlay for Dark Release possessors.
	 * Uses the same slim/wide model detection and rendering as the cursemark layer.
	 */
	private void renderHirukoMark(EntityPlayer player, float scale) {
		// Same state sequence as the curse-mark path, except that lighting is always disabled and
		// re-enabled here instead of only for stage 1.
		Minecraft.func_71410_x().func_110434_K().func_110577_a(TEXTURE_HIRUKO_MARK);
		ModelBiped playerModel = this.playerRenderer.func_177087_b();

		boolean isSlim = false;
		if (player instanceof AbstractClientPlayer) {
			isSlim = "slim".equals(((AbstractClientPlayer) player).func_175154_l());
		}

		GlStateManager.func_179094_E();
		GlStateManager.func_179131_c(1.0F, 1.0F, 1.0F, 1.0F);

		if (player.func_70093_af()) {
			GlStateManager.func_179109_b(0.0F, 0.2F, 0.0F);
		}

		GlStateManager.func_179147_l();
		GlStateManager.func_187401_a(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA);
		GlStateManager.func_179140_f();
		if (isSlim) {
			renderSlimModel(playerModel, scale);
		} else {
			renderWideModel(playerModel, scale);
		}
		GlStateManager.func_179145_e();
		GlStateManager.func_179084_k();
		GlStateManager.func_179121_F();
	}

	/**
	 * Renders the Stage 2 curse mark models, using polygon offset
	 * to avoid z-fighting.
	 */
	private void renderStage2(EntityPlayer player, EntityCurseMark curseEntity, float scale,
	                           float ageInTicks, float limbSwingAmount) {
		String curseType = curseEntity.getCurseType();
		// A null or empty curse type draws nothing.
		if (curseType == null || curseType.isEmpty()) return;

		// The three flags are separate substring tests on the lower-cased type, so a type
		// containing more than one of the names draws each matching model in turn.
		String lower = curseType.toLowerCase();
		boolean isSasuke = lower.contains("sasuke");
		boolean isKimimaro = lower.contains("kimi");
		boolean isTayuya = lower.contains("tayuya");

		if (!isSasuke && !isKimimaro && !isTayuya) return;

		// Each stage 2 model copies its pose from this live player model through its own
		// syncToPlayerModel just before it is drawn.
		ModelBiped playerModel = this.playerRenderer.func_177087_b();

		// Render Sasuke Stage 2
		if (isSasuke) {
			GlStateManager.func_179094_E();

			GlStateManager.func_179131_c(1.0F, 1.0F, 1.0F, 1.0F);

			if (player.func_70093_af()) {
				GlStateManager.func_179109_b(0.0F, 0.2F, 0.0F);
			}

			GlStateManager.func_179147_l();
			GlStateManager.func_187401_a(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA);

			// Enable polygon offset to prevent z-fighting
			GlStateManager.func_179088_q();
			// The negative factor and units pull the overlay toward the camera in depth, so it
			// wins the depth test against the skin surface it lies on.
			GlStateManager.func_179136_a(-1.0F, -10.0F);
			GlStateManager.func_179141_d();

			// Alpha test: keep only texels with alpha above 0.1
			GlStateManager.func_179092_a(516, 0.1F);

			stage2ModelSasuke.syncToPlayerModel(playerModel);
			// The wing animation gets the tick age and whether the player is off the ground.
			stage2ModelSasuke.animateWings(ageInTicks, !player.field_70122_E);
			Minecraft.func_71410_x().func_110434_K().func_110577_a(TEXTURE_SASUKE_S2);
			// Only Body is rendered here; ModelRenderer draws its child parts along with it.
			stage2ModelSasuke.Body.func_78785_a(scale);

			// Restore polygon offset and alpha test
			GlStateManager.func_179136_a(0.0F, 0.0F);
			GlStateManager.func_179113_r();
			GlStateManager.func_179092_a(516, 0.1F);

			GlStateManager.func_179084_k();
			GlStateManager.func_179121_F();
		}

		// Render Kimimaro Stage 2
		if (isKimimaro) {
			// If Shikotsumyaku is NOT active, hide the bone shields (roots and bone cubes)
			boolean hasShikotsumyaku = curseEntity.hasShikotsumyaku();
			// Visibility is written on the shared model instance before every draw, so each
			// player's own Shikotsumyaku state decides whether the bone parts show.
			stage2ModelKimimaro.bone_root_left.field_78807_k = !hasShikotsumyaku;
			stage2ModelKimimaro.bone_root_right.field_78807_k = !hasShikotsumyaku;
			stage2ModelKimimaro.cube_r1.field_78807_k = !hasShikotsumyaku;
			stage2ModelKimimaro.cube_r2.field_78807_k = !hasShikotsumyaku;
			stage2ModelKimimaro.cube_r4.field_78807_k = !hasShikotsumyaku;
			stage2ModelKimimaro.cube_r5.field_78807_k = !hasShikotsumyaku;
			stage2ModelKimimaro.cube_r7.field_78807_k = !hasShikotsumyaku;
			stage2ModelKimimaro.cube_r8.field_78807_k = !hasShikotsumyaku;
			stage2ModelKimimaro.cube_r10.field_78807_k = !hasShikotsumyaku;
			stage2ModelKimimaro.cube_r11.field_78807_k = !hasShikotsumyaku;

			GlStateManager.func_179094_E();

			// Reset color to white
			GlStateManager.func_179131_c(1.0F, 1.0F, 1.0F, 1.0F);

			if (player.func_70093_af()) {
				GlStateManager.func_179109_b(0.0F, 0.2F, 0.0F);
			}

			GlStateManager.func_179147_l();
			GlStateManager.func_187401_a(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA);

			// Enable polygon offset to prevent z-fighting
			GlStateManager.func_179088_q();
			GlStateManager.func_179136_a(-1.0F, -10.0F);
			GlStateManager.func_179141_d();

			// Alpha test: keep only texels with alpha above 0.1
			GlStateManager.func_179092_a(516, 0.1F);

			stage2ModelKimimaro.syncToPlayerModel(playerModel);
			// Animate tail; second argument tells whether the player is moving
			stage2ModelKimimaro.animateTail(ageInTicks, limbSwingAmount > 0.05F);
			Minecraft.func_71410_x().func_110434_K().func_110577_a(TEXTURE_KIMIMARO_S2);
			stage2ModelKimimaro.Body.func_78785_a(scale);

			// Restore visibility after rendering
			stage2ModelKimimaro.bone_root_left.field_78807_k = false;
			stage2ModelKimimaro.bone_root_right.field_78807_k = false;
			stage2ModelKimimaro.cube_r1.field_78807_k = false;
			stage2ModelKimimaro.cube_r2.field_78807_k = false;
			stage2ModelKimimaro.cube_r4.field_78807_k = false;
			stage2ModelKimimaro.cube_r5.field_78807_k = false;
			stage2ModelKimimaro.cube_r7.field_78807_k = false;
			stage2ModelKimimaro.cube_r8.field_78807_k = false;
			stage2ModelKimimaro.cube_r10.field_78807_k = false;
			stage2ModelKimimaro.cube_r11.field_78807_k = false;

			// Restore polygon offset and alpha test
			GlStateManager.func_179136_a(0.0F, 0.0F);
			GlStateManager.func_179113_r();
			GlStateManager.func_179092_a(516, 0.1F);

			GlStateManager.func_179084_k();
			GlStateManager.func_179121_F();
		}

		// Render Tayuya Stage 2 (head model)
		if (isTayuya) {
			GlStateManager.func_179094_E();

			GlStateManager.func_179131_c(1.0F, 1.0F, 1.0F, 1.0F);

			if (player.func_70093_af()) {
				GlStateManager.func_179109_b(0.0F, 0.2F, 0.0F);
			}

			GlStateManager.func_179147_l();
			GlStateManager.func_187401_a(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA);

			// Enable polygon offset to prevent z-fighting
			GlStateManager.func_179088_q();
			GlStateManager.func_179136_a(-1.0F, -10.0F);
			GlStateManager.func_179141_d();

			// Alpha test: keep only texels with alpha above 0.1
			GlStateManager.func_179092_a(516, 0.1F);

			stage2ModelTayuya.syncToPlayerModel(playerModel);
			Minecraft.func_71410_x().func_110434_K().func_110577_a(TEXTURE_TAYUYA_S2);
			// Tayuya's stage 2 is a head model, so only its Head part is rendered.
			stage2ModelTayuya.Head.func_78785_a(scale);

			// Restore polygon offset and alpha test
			GlStateManager.func_179136_a(0.0F, 0.0F);
			GlStateManager.func_179113_r();
			GlStateManager.func_179092_a(516, 0.1F);

			GlStateManager.func_179084_k();
			GlStateManager.func_179121_F();
		}
	}

	/**
	 * Copies the pose of the six vanilla body parts onto the wide overlay, then draws them. The
	 * copy must come first, or the overlay would keep the pose of the previous player drawn.
	 */
	private void renderWideModel(ModelBiped playerModel, float scale) {
		syncPart(curseMarkModel.Head, playerModel.field_78116_c);
		syncPart(curseMarkModel.Body, playerModel.field_78115_e);
		syncPart(curseMarkModel.RightArm, playerModel.field_178723_h);
		syncPart(curseMarkModel.LeftArm, playerModel.field_178724_i);
		syncPart(curseMarkModel.RightLeg, playerModel.field_178721_j);
		syncPart(curseMarkModel.LeftLeg, playerModel.field_178722_k);

		curseMarkModel.Head.func_78785_a(scale);
		curseMarkModel.Body.func_78785_a(scale);
		curseMarkModel.RightArm.func_78785_a(scale);
		curseMarkModel.LeftArm.func_78785_a(scale);
		curseMarkModel.RightLeg.func_78785_a(scale);
		curseMarkModel.LeftLeg.func_78785_a(scale);
	}

	/**
	 * Same steps as renderWideModel, but on the slim-armed overlay model.
	 */
	private void renderSlimModel(ModelBiped playerModel, float scale) {
		syncPart(curseMarkModelSlim.Head, playerModel.field_78116_c);
		syncPart(curseMarkModelSlim.Body, playerModel.field_78115_e);
		syncPart(curseMarkModelSlim.RightArm, playerModel.field_178723_h);
		syncPart(curseMarkModelSlim.LeftArm, playerModel.field_178724_i);
		syncPart(curseMarkModelSlim.RightLeg, playerModel.field_178721_j);
		syncPart(curseMarkModelSlim.LeftLeg, playerModel.field_178722_k);

		curseMarkModelSlim.Head.func_78785_a(scale);
		curseMarkModelSlim.Body.func_78785_a(scale);
		curseMarkModelSlim.RightArm.func_78785_a(scale);
		curseMarkModelSlim.LeftArm.func_78785_a(scale);
		curseMarkModelSlim.RightLeg.func_78785_a(scale);
		curseMarkModelSlim.LeftLeg.func_78785_a(scale);
	}

	/**
	 * Copies only the three rotation angles and the rotation point; any offsets and the visibility
	 * of dest are left as they were.
	 */
	private void syncPart(ModelRenderer dest, ModelRenderer source) {
		dest.field_78795_f = source.field_78795_f;
		dest.field_78796_g = source.field_78796_g;
		dest.field_78808_h = source.field_78808_h;
		dest.field_78800_c = source.field_78800_c;
		dest.field_78797_d = source.field_78797_d;
		dest.field_78798_e = source.field_78798_e;
	}

	/**
	 * Returning false keeps the renderer's hurt tint from being applied while this layer draws.
	 */
	@Override
	public boolean func_177142_b() {
		return false;
	}
}
