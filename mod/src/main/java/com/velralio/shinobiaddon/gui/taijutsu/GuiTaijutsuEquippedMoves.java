/*
 * Lets the player put unlocked taijutsu moves into three slots. Every frame the layout is rebuilt,
 * the slots, the move list, the back arrow and the tooltips are drawn in that order, and hover
 * areas are tested against the same geometry. selectedSlot is the shared state: it widens the
 * layout, shows the right-hand list and becomes the target of an equip click. scrollOffset picks
 * the first visible row of that list. Equipping writes the slot on the client, sends a packet to
 * the server, then clears the selection. Hit boxes are computed separately in the drawing, tooltip
 * and click code, so a geometry change must be made in all three places.
 */
package com.velralio.shinobiaddon.gui.taijutsu;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiScreen;
import net.minecraft.client.renderer.GlStateManager;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.util.text.TextFormatting;
import net.minecraftforge.fml.relauncher.Side;
import net.minecraftforge.fml.relauncher.SideOnly;

import org.lwjgl.input.Keyboard;
import org.lwjgl.input.Mouse;
import org.lwjgl.opengl.GL11;

/**
 * Equip Moves screen with a two-panel layout.
 *
 * Left panel: 3 equipped move slots (always visible).
 * Right panel: unlocked moves list (shown while a slot is selected).
 *
 * Clicking a slot → selects it (or deselects it if already selected), shows right panel.
 * Clicking a move in the right panel → equips it to the selected slot.
 * Clicking the back arrow → returns to skill tree.
 */
@SideOnly(Side.CLIENT)
public class GuiTaijutsuEquippedMoves extends GuiScreen {

	/**
	 * The player whose slot ids and unlocked moves are read and whose slots are written.
	 */
	private final EntityPlayer player;

	/**
	 * All sizes are screen pixels. Six 28-pixel rows take 168 px from the list top at rightY + 28,
	 * ending at 196, inside the 210-pixel panel.
	 */
	private static final int LEFT_W = 280;
	private static final int RIGHT_W = 240;
	private static final int GAP = 8;
	private static final int PANEL_H = 210;
	private static final int SLOT_H = 40;
	private static final int SLOT_GAP = 8;
	private static final int MOVE_ROW_H = 28;
	private static final int MAX_VISIBLE = 6;

	/**
	 * Panel origins, written only by recalcLayout and read by the click handler as they stood
	 * after the last draw.
	 */
	private int leftX, leftY;
	private int rightX, rightY;

	/**
	 * Slot numbers are 1-based here, while the slot loops index from 0, so code compares against i
	 * + 1.
	 */
	private int selectedSlot = 0; // 0 = none, 1-3 = slot selected
	/**
	 * Index of the first visible row in the unlocked-moves list. It is reset when a slot is
	 * selected and clamped by the mouse-wheel handler.
	 */
	private int scrollOffset = 0;

	private static final net.minecraft.util.ResourceLocation ARROW_LEFT =
			new net.minecraft.util.ResourceLocation("shinobiaddon", "textures/gui/custom_arrow_4_left.png");

	/**
	 * The tag is matched case-insensitively; a null or unknown tag gets the same grey.
	 */
	private static int tagColor(String tag) {
		if (tag == null) return 0xFF888888;
		switch (tag.toLowerCase()) {
			case "single": return 0xFF44AAFF;
			case "aoe":    return 0xFFFF6644;
			case "combo":  return 0xFFFFAA00;
			case "ultimate": return 0xFFFF44FF;
			case "toggle": return 0xFF44DD88;
			case "buff":   return 0xFF88CCFF;
			case "counter": return 0xFFAADDFF;
			case "grapple": return 0xFFDDAA44;
			case "dash":   return 0xFF66FFCC;
			default:       return 0xFF888888;
		}
	}

	public GuiTaijutsuEquippedMoves(EntityPlayer player) {
		this.player = player;
	}

	@Override
	public void func_73866_w_() {
		super.func_73866_w_();
		// When the system is disabled, the player gets a red status message and the screen closes
		// before any layout or key-repeat setup.
		if (!com.velralio.shinobiaddon.config.TaijutsuConfig.enableTaijutsuSystem) {
			player.func_146105_b(
					new net.minecraft.util.text.TextComponentString(
							net.minecraft.util.text.TextFormatting.RED
							+ "Taijutsu system is disabled on this server."), true);
			field_146297_k.func_147108_a(null);
			return;
		}
		// Key repeat stays on while the screen is open and is turned off again in func_146281_b.
		Keyboard.enableRepeatEvents(true);
		recalcLayout();
	}

	/**
	 * The group of panels is centred as one block. On a 640-wide screen with no slot selected,
	 * totalW is 280 and leftX is 180; with a slot selected, totalW is 528, leftX is 56 and rightX
	 * is 344.
	 */
	private void recalcLayout() {
		int totalW = LEFT_W + (selectedSlot > 0 ? (GAP + RIGHT_W) : 0);
		leftX = (this.field_146294_l - totalW) / 2;
		leftY = (this.field_146295_m - PANEL_H) / 2;
		rightX = leftX + LEFT_W + GAP;
		rightY = leftY;
	}

	@Override
	public void func_146281_b() {
		super.func_146281_b();
		Keyboard.enableRepeatEvents(false);
	}

	public boolean func_73868_f() {
		return false;
	}

	@Override
	public void func_73863_a(int mouseX, int mouseY, float partialTicks) {
		// Layout is redone each frame because clicks change selectedSlot without relaying out, so
		// the panels shift on the frame after a click.
		recalcLayout();
		this.func_146276_q_();

		GlStateManager.func_179131_c(1.0F, 1.0F, 1.0F, 1.0F);
		drawLeftPanel(mouseX, mouseY);
		if (selectedSlot > 0) {
			drawRightPanel(mouseX, mouseY);
		}
		drawBackArrow(mouseX, mouseY);
		// Tooltips are drawn after both panels and the arrow so they appear on top.
		drawTooltips(mouseX, mouseY);

		super.func_73863_a(mouseX, mouseY, partialTicks);
	}

	// ── Left panel: equipped slots ──

	private void drawLeftPanel(int mx, int my) {
		drawPanelBg(leftX, leftY, LEFT_W, PANEL_H);

		String title = "Equipped Taijutsu Moves";
		field_146289_q.func_175063_a(title, leftX + (LEFT_W - field_146289_q.func_78256_a(title)) / 2, leftY + 10, 0xFFCC8800);

		// The slots start at leftY + 30, 78 and 126 and are each 40 tall. The last one ends at
		// leftY + 166, above the hint at leftY + 194.
		int slotTop = leftY + 30;
		String[] slotIds = {
				com.velralio.shinobiaddon.taijutsu.TaijutsuMovesetData.getSlot1(player),
				com.velralio.shinobiaddon.taijutsu.TaijutsuMovesetData.getSlot2(player),
				com.velralio.shinobiaddon.taijutsu.TaijutsuMovesetData.getSlot3(player),
		};
		// These letters are only labels drawn in each slot's badge; no key handling happens here.
		String[] keys = {"Z", "X", "B"};

		for (int i = 0; i < 3; i++) {
			int sy = slotTop + (SLOT_H + SLOT_GAP) * i;
			drawSlot(i + 1, leftX + 8, sy, LEFT_W - 16, slotIds[i], keys[i], mx, my);
		}

		String hint = selectedSlot == 0 ? "Select a slot to change its move" : "Select a move to equip";
		field_146289_q.func_78276_b(hint, leftX + (LEFT_W - field_146289_q.func_78256_a(hint)) / 2, leftY + PANEL_H - 16, 0xFF555555);
	}

	private void drawSlot(int slotNum, int x, int y, int w, String moveId, String keybind, int mx, int my) {
		// Bounds are inclusive on every edge, the same as the slot test in the tooltip and click
		// code.
		boolean hovered = mx >= x && mx <= x + w && my >= y && my <= y + SLOT_H;
		boolean selected = selectedSlot == slotNum;

		// Fills are wrapped in attribute push and pop, and the colour is then reset to white so
		// the text after them is not tinted.
		GL11.glPushAttrib(GL11.GL_ALL_ATTRIB_BITS);
		if (selected) {
			func_73734_a(x, y, x + w, y + SLOT_H, 0xFF2A4A2A);
		} else if (hovered) {
			func_73734_a(x, y, x + w, y + SLOT_H, 0xFF2A2A2A);
		} else {
			func_73734_a(x, y, x + w, y + SLOT_H, 0xFF1E1E1E);
		}
		int border = selected ? 0xFF55AA55 : (hovered ? 0xFF666666 : 0xFF333333);
		// A 3-pixel stripe on the slot's left edge shows its state: green when selected, lighter
		// grey when hovered.
		func_73734_a(x, y, x + 3, y + SLOT_H, border);
		GL11.glPopAttrib();
		GlStateManager.func_179131_c(1.0F, 1.0F, 1.0F, 1.0F);

		// Keybind
		int bx = x + 10;
		int by = y + 12;
		GL11.glPushAttrib(GL11.GL_ALL_ATTRIB_BITS);
		func_73734_a(bx, by, bx + 20, by + 16, 0xFF333333);
		GL11.glPopAttrib();
		GlStateManager.func_179131_c(1.0F, 1.0F, 1.0F, 1.0F);
		int kw = field_146289_q.func_78256_a(keybind);
		field_146289_q.func_175063_a(keybind, bx + 10 - kw / 2, by + 4, 0xFFDDDDDD);

		com.velralio.shinobiaddon.taijutsu.TaijutsuMove move =
				com.velralio.shinobiaddon.taijutsu.TaijutsuMoveRegistry.getMove(moveId);
		// Text starts 38 px in, past the 20-pixel key badge at +10. Only the description is
		// shortened to fit w - 46.
		int nameX = x + 38;
		int maxNameW = w - 38 - 8;
		String name = move.getDisplayName();
		field_146289_q.func_175063_a(name, nameX, y + 8, 0xFFCC8800);
		String desc = move.getDescription();
		String truncDesc = truncate(desc, maxNameW);
		field_146289_q.func_78276_b(truncDesc, nameX, y + 22, 0xFF777777);
	}

	// ── Right panel: unlocked moves list ──

	private void drawRightPanel(int mx, int my) {
		drawPanelBg(rightX, rightY, RIGHT_W, PANEL_H);

		field_146289_q.func_175063_a("Available Moves", rightX + 10, rightY + 10, 0xFFCC8800);

		// The list is fetched again on every frame, tooltip pass, click and scroll. Its order
		// decides which move a row index refers to.
		List<com.velralio.shinobiaddon.taijutsu.TaijutsuMove> moves =
				com.velralio.shinobiaddon.taijutsu.TaijutsuUnlockedMoves.getUnlockedMovesList(player);

		String countStr = moves.size() + " unlocked";
		field_146289_q.func_78276_b(countStr, rightX + RIGHT_W - field_146289_q.func_78256_a(countStr) - 10, rightY + 10, 0xFF666666);

		if (moves.isEmpty()) {
			field_146289_q.func_78276_b("No moves unlocked",
					rightX + (RIGHT_W - field_146289_q.func_78256_a("No moves unlocked")) / 2, rightY + 40, 0xFF666666);
			return;
		}

		int listTop = rightY + 28;
		int listX = rightX + 6;
		int listW = RIGHT_W - 12;

		// With 10 moves and scrollOffset 3, end is 9, so rows 3 to 8 are drawn at row positions 0
		// to 5.
		int end = Math.min(moves.size(), scrollOffset + MAX_VISIBLE);
		for (int i = scrollOffset; i < end; i++) {
			com.velralio.shinobiaddon.taijutsu.TaijutsuMove move = moves.get(i);
			int ry = listTop + (i - scrollOffset) * MOVE_ROW_H;

			// The hover area is 26 px tall, which leaves a 2-pixel gap before the next 28-pixel
			// row.
			boolean hovered = mx >= listX && mx <= listX + listW && my >= ry && my <= ry + MOVE_ROW_H - 2;
			if (hovered) {
				GL11.glPushAttrib(GL11.GL_ALL_ATTRIB_BITS);
				func_73734_a(listX, ry, listX + listW, ry + MOVE_ROW_H - 2, 0xFF2A2A2A);
				GL11.glPopAttrib();
				GlStateManager.func_179131_c(1.0F, 1.0F, 1.0F, 1.0F);
			}

			String tag = move.getTag();
			int tagW = 0;
			// The tag is right-aligned. Its width plus 6 px of padding is taken from the space
			// left for the name.
			if (tag != null && !tag.isEmpty()) {
				String tagStr = "[" + tag + "]";
				tagW = field_146289_q.func_78256_a(tagStr) + 6;
				field_146289_q.func_78276_b(tagStr, listX + listW - tagW + 2, ry + 5, tagColor(tag));
			}

			int nameMaxW = listW - tagW - 8;
			String name = truncate(move.getDisplayName(), nameMaxW);
			field_146289_q.func_78276_b(name, listX + 4, ry + 5, 0xFFCC8800);

			int cd = move.getCooldownSeconds();
			if (cd > 0) {
				field_146289_q.func_78276_b(cd + "s", listX + 4, ry + 16, 0xFF444444);
			}
		}

		// The arrows show that rows are hidden above the window (offset past 0) or below it (end
		// short of the list size).
		if (scrollOffset > 0) {
			field_146289_q.func_78276_b("▲", rightX + RIGHT_W / 2 - 3, listTop - 4, 0xFF666666);
		}
		if (end < moves.size()) {
			int bottomY = listTop + MAX_VISIBLE * MOVE_ROW_H;
			field_146289_q.func_78276_b("▼", rightX + RIGHT_W / 2 - 3, bottomY - 4, 0xFF666666);
		}
	}

	// ── Tooltips ──

	private void drawTooltips(int mx, int my) {
		// Move list tooltip
		if (selectedSlot > 0) {
			List<com.velralio.shinobiaddon.taijutsu.TaijutsuMove> moves =
					com.velralio.shinobiaddon.taijutsu.TaijutsuUnlockedMoves.getUnlockedMovesList(player);
			int listTop = rightY + 28;
			int listX = rightX + 6;
			int listW = RIGHT_W - 12;
			int end = Math.min(moves.size(), scrollOffset + MAX_VISIBLE);
			for (int i = scrollOffset; i < end; i++) {
				int ry = listTop + (i - scrollOffset) * MOVE_ROW_H;
				if (mx >= listX && mx <= listX + listW && my >= ry && my <= ry + MOVE_ROW_H - 2) {
					drawMoveTooltip(moves.get(i), mx, my);
					return;
				}
			}
		}
		// Slot tooltip
		int slotTop = leftY + 30;
		String[] slotIds = {
				com.velralio.shinobiaddon.taijutsu.TaijutsuMovesetData.getSlot1(player),
				com.velralio.shinobiaddon.taijutsu.TaijutsuMovesetData.getSlot2(player),
				com.velralio.shinobiaddon.taijutsu.TaijutsuMovesetData.getSlot3(player),
		};
		for (int i = 0; i < 3; i++) {
			int sy = slotTop + (SLOT_H + SLOT_GAP) * i;
			int sx = leftX + 8;
			int sw = LEFT_W - 16;
			if (mx >= sx && mx <= sx + sw && my >= sy && my <= sy + SLOT_H) {
				com.velralio.shinobiaddon.taijutsu.TaijutsuMove move =
						com.velralio.shinobiaddon.taijutsu.TaijutsuMoveRegistry.getMove(slotIds[i]);
				List<String> tip = new ArrayList<>();
				tip.add(TextFormatting.GOLD + move.getDisplayName());
				tip.add(TextFormatting.GRAY + move.getDescription());
				tip.add("");
				// The hint depends on whether this hovered slot is the selected one, matching the
				// toggle in the click handler.
				tip.add(TextFormatting.DARK_GRAY + "Click to " + (selectedSlot == i + 1 ? "deselect" : "change"));
				func_146283_a(tip, mx, my);
				return;
			}
		}
	}

	private void drawMoveTooltip(com.velralio.shinobiaddon.taijutsu.TaijutsuMove move, int mx, int my) {
		List<String> tip = new ArrayList<>();
		tip.add(TextFormatting.GOLD + move.getDisplayName());
		String tag = move.getTag();
		if (tag != null && !tag.isEmpty()) {
			tip.add(TextFormatting.DARK_GRAY + "[" + tag + "]");
		}
		tip.add("");
		tip.add(TextFormatting.GRAY + move.getDescription());
		tip.add("");
		if (move.getDamage() > 0)
			tip.add(TextFormatting.RED + "Damage: " + TextFormatting.WHITE + String.format("%.0f", move.getDamage()));
		tip.add(TextFormatting.AQUA + "Cooldown: " + TextFormatting.WHITE + move.getCooldownSeconds() + "s");
		if (move.getChakraCost() > 0)
			tip.add(TextFormatting.BLUE + "Chakra: " + TextFormatting.WHITE + String.format("%.0f", move.getChakraCost()));
		tip.add("");
		tip.add(TextFormatting.YELLOW + "Click to equip");
		func_146283_a(tip, mx, my);
	}

	// ── Back arrow button ──

	private void drawBackArrow(int mx, int my) {
		// A 40-pixel square placed 60 px above the bottom edge. The click handler repeats these
		// bounds as 20..60 and height-60..height-20.
		int ax = 20;
		int ay = this.field_146295_m - 60;
		int as = 40;

		boolean hovered = mx >= ax && mx <= ax + as && my >= ay && my <= ay + as;
		field_146297_k.func_110434_K().func_110577_a(ARROW_LEFT);
		// Blending is enabled so the 0.7 alpha of the idle tint dims the arrow. It is disabled
		// again and the colour reset right after the draw.
		GlStateManager.func_179147_l();
		GlStateManager.func_179112_b(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
		if (hovered) {
			GlStateManager.func_179131_c(1.0F, 0.85F, 0.4F, 1.0F);
		} else {
			GlStateManager.func_179131_c(0.8F, 0.8F, 0.8F, 0.7F);
		}
		func_146110_a(ax, ay, 0.0F, 0.0F, as, as, as, as);
		GlStateManager.func_179084_k();
		GlStateManager.func_179131_c(1.0F, 1.0F, 1.0F, 1.0F);

		if (hovered) {
			GlStateManager.func_179094_E();
			// The label is pushed 300 units toward the viewer so it draws above the other
			// elements, then the matrix is popped.
			GlStateManager.func_179109_b(0.0F, 0.0F, 300.0F);
			field_146289_q.func_175063_a("Skill Tree", ax + as + 4, ay + as / 2 - 4, 0xFFAA00);
			GlStateManager.func_179121_F();
		}
	}

	// ── Helpers ──

	private void drawPanelBg(int x, int y, int w, int h) {
		// The outer fill forms a 1-pixel border around the inner fill, and a 2-pixel gold stripe
		// is drawn along the inner top edge.
		GL11.glPushAttrib(GL11.GL_ALL_ATTRIB_BITS);
		func_73734_a(x, y, x + w, y + h, 0xEE111111);
		func_73734_a(x + 1, y + 1, x + w - 1, y + h - 1, 0xFF1A1A1A);
		func_73734_a(x + 1, y + 1, x + w - 1, y + 3, 0xFF8B6914);
		GL11.glPopAttrib();
		GlStateManager.func_179131_c(1.0F, 1.0F, 1.0F, 1.0F);
	}

	@Override
	protected void func_73864_a(int mouseX, int mouseY, int mouseButton) throws IOException {
		// Only the left button is handled here; other buttons go straight to the parent.
		if (mouseButton != 0) {
			super.func_73864_a(mouseX, mouseY, mouseButton);
			return;
		}

		// Back arrow
		if (mouseX >= 20 && mouseX <= 60 && mouseY >= this.field_146295_m - 60 && mouseY <= this.field_146295_m - 20) {
			// Replaces this screen with the moveset screen; selection state is not kept.
			field_146297_k.func_147108_a(new GuiTaijutsuMoveset(player));
			return;
		}

		// Slot clicks
		int slotTop = leftY + 30;
		int sx = leftX + 8;
		int sw = LEFT_W - 16;
		for (int i = 0; i < 3; i++) {
			int sy = slotTop + (SLOT_H + SLOT_GAP) * i;
			if (mouseX >= sx && mouseX <= sx + sw && mouseY >= sy && mouseY <= sy + SLOT_H) {
				// Clicking the selected slot deselects it. Choosing a different slot also rewinds
				// the list to its top.
				if (selectedSlot == i + 1) {
					selectedSlot = 0;
				} else {
					selectedSlot = i + 1;
					scrollOffset = 0;
				}
				return;
			}
		}

		// Move list clicks
		if (selectedSlot > 0) {
			List<com.velralio.shinobiaddon.taijutsu.TaijutsuMove> moves =
					com.velralio.shinobiaddon.taijutsu.TaijutsuUnlockedMoves.getUnlockedMovesList(player);
			int listTop = rightY + 28;
			int listX = rightX + 6;
			int listW = RIGHT_W - 12;
			int end = Math.min(moves.size(), scrollOffset + MAX_VISIBLE);
			for (int i = scrollOffset; i < end; i++) {
				int ry = listTop + (i - scrollOffset) * MOVE_ROW_H;
				if (mouseX >= listX && mouseX <= listX + listW && mouseY >= ry && mouseY <= ry + MOVE_ROW_H - 2) {
					equipMoveToSlot(moves.get(i).getId(), selectedSlot);
					// Clearing the selection hides the right panel and narrows the layout on the
					// next frame.
					selectedSlot = 0;
					return;
				}
			}
		}

		// Clicks that hit nothing here go on to the parent handler.
		super.func_73864_a(mouseX, mouseY, mouseButton);
	}

	@Override
	public void func_146274_d() throws IOException {
		super.func_146274_d();
		if (selectedSlot > 0) {
			int scroll = Mouse.getEventDWheel();
			if (scroll != 0) {
				List<com.velralio.shinobiaddon.taijutsu.TaijutsuMove> moves =
						com.velralio.shinobiaddon.taijutsu.TaijutsuUnlockedMoves.getUnlockedMovesList(player);
				int maxScroll = Math.max(0, moves.size() - MAX_VISIBLE);
				// Wheel up moves one row toward the top and wheel down one row toward the end.
				// With 10 moves, maxScroll is 4, so offsets stay within 0 to 4.
				scrollOffset = scroll > 0 ? Math.max(0, scrollOffset - 1) : Math.min(maxScroll, scrollOffset + 1);
			}
		}
	}

	/**
	 * The slot is set locally first so the screen shows the new move at once; the packet then asks
	 * the server to apply the same slot and id.
	 */
	private void equipMoveToSlot(String moveId, int slot) {
		com.velralio.shinobiaddon.taijutsu.TaijutsuMovesetData.setSlot(player, slot, moveId);
		com.velralio.shinobiaddon.network.JutsuPacketHandler.INSTANCE.sendToServer(
				new com.velralio.shinobiaddon.network.packets.TaijutsuMovesetPacket(slot, moveId));
		com.velralio.shinobiaddon.taijutsu.TaijutsuMove move =
				com.velralio.shinobiaddon.taijutsu.TaijutsuMoveRegistry.getMove(moveId);
		player.func_146105_b(
				new net.minecraft.util.text.TextComponentString(
						TextFormatting.GREEN + "Equipped " + TextFormatting.GOLD + move.getDisplayName()
						+ TextFormatting.GREEN + " to slot " + slot), true);
	}

	/**
	 * Returns the text unchanged if it fits. Otherwise it adds characters while the prefix fits in
	 * maxWidth minus the ellipsis width, then appends "...". If the ellipsis alone fills maxWidth,
	 * only "..." is returned. For example, with a 9-pixel ellipsis and maxWidth 50, characters are
	 * kept while the prefix measures at most 41 px.
	 */
	private String truncate(String text, int maxWidth) {
		if (field_146289_q.func_78256_a(text) <= maxWidth) return text;
		String ellipsis = "...";
		int ellipsisW = field_146289_q.func_78256_a(ellipsis);
		int available = maxWidth - ellipsisW;
		if (available <= 0) return ellipsis;
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < text.length(); i++) {
			if (field_146289_q.func_78256_a(sb.toString() + text.charAt(i)) > available) break;
			sb.append(text.charAt(i));
		}
		return sb.toString() + ellipsis;
	}
}
