/*
 * Runs the client side of a genjutsu escape: the player must press a given sequence of four bound
 * keys before a world-time limit runs out, and may then need to click a button to finish. Each key
 * attempt is sent to the server as a GenjutsuBreakoutPacket carrying the key index, while the
 * screen tracks progress locally, resets it on a mistake and flashes green or red. When the
 * sequence is done, the screen either closes itself after a short delay or switches to a second
 * phase with one button, whose packet ("damage" for Tsukuyomi, "sneak" otherwise) ends the screen.
 * The static open, onSequenceComplete and close methods reach the live screen through a shared
 * static reference that is set when the screen lays itself out and cleared when it closes.
 */
package com.velralio.shinobiaddon.gui;

import com.velralio.shinobiaddon.network.JutsuPacketHandler;
import com.velralio.shinobiaddon.network.packets.GenjutsuBreakoutPacket;

import java.io.IOException;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiButton;
import net.minecraft.client.gui.GuiScreen;
import net.minecraft.client.gui.ScaledResolution;
import net.minecraft.init.SoundEvents;
import net.minecraftforge.fml.relauncher.Side;
import net.minecraftforge.fml.relauncher.SideOnly;

import org.lwjgl.input.Keyboard;

/**
 * GUI shown while caught in a genjutsu.
 * - W/A/S/D sequence to break free
 * 
 * - Once sequence completed (if a secondary action is required):
 * - Button    Break the finger / realize the illusion
 */
@SideOnly(Side.CLIENT)
public class GuiGenjutsuBreakout extends GuiScreen {
    
    /**
     * Holds the last breakout screen that ran its setup; it is cleared on close only if it still
     * points at the closing screen, so a newer one is not lost.
     */
    private static GuiGenjutsuBreakout currentInstance = null;
    
    private int[] sequence;           // 0=W, 1=A, 2=S, 3=D
    private int progress = 0;         // How many correct inputs so far
    private int timeLimit;            // Total ticks to complete
    private long startTime;           // World time when GUI opened
    private String genjutsuName;      // Display name
    private boolean requiresSecondaryAction; // Whether a secondary action is needed after the sequence
    private boolean sequenceComplete = false; // Whether WASD sequence is done
    private boolean[] keyHeld = new boolean[4]; // Track held keys to prevent repeat
    private long lastCorrectTime = 0;
    private long lastWrongTime = 0;
    /**
     * Measured in wall-clock milliseconds, unlike timeLimit, which counts world ticks.
     */
    private static final int FLASH_DURATION = 200;
    
    private static final int KEY_SIZE = 28;
    private static final int KEY_SPACING = 6;
    private static final int BOX_PADDING = 16;
    
    private int getBoxWidth() {
        // With 4 keys the width is 4*28 + 3*6 = 130, plus 32 of padding = 162, which is raised to
        // the 200 minimum; 6 keys give 168+30+32 = 230. An empty sequence gives -6+32 = 26, which
        // also becomes 200.
        int keysWidth = sequence.length * KEY_SIZE + (sequence.length - 1) * KEY_SPACING;
        int minWidth = keysWidth + BOX_PADDING * 2;
        return Math.max(minWidth, 200); // Minimum 200 wide
    }
    
    public GuiGenjutsuBreakout(int[] sequence, int timeLimitTicks, String genjutsuName, boolean requiresSecondaryAction) {
        this.sequence = sequence;
        this.timeLimit = timeLimitTicks;
        this.genjutsuName = genjutsuName;
        this.requiresSecondaryAction = requiresSecondaryAction;
        // The start is the world time at construction, so a world must be loaded; open builds the
        // screen on the client thread.
        this.startTime = Minecraft.func_71410_x().field_71441_e.func_82737_E();
    }
    
    @Override
    public void func_73866_w_() {
        super.func_73866_w_();
        // Registers this screen so that onSequenceComplete can reach it.
        currentInstance = this;
        field_146297_k.func_71364_i();
        field_146291_p = true;
        // Build buttons based on current state
        rebuildButtons();
    }
    
    private void rebuildButtons() {
        // Clearing first means repeated calls, from every setup and on completion, never add a
        // second escape button.
        field_146292_n.clear();
        
        if (!sequenceComplete) return; // No buttons during sequence
        
        int centerX = field_146294_l / 2;
        int centerY = field_146295_m / 3;
        int boxHeight = getBoxHeight();
        // boxY must match the draw method, a third of the height minus 20. With the completed box
        // height of 173, the button starts at boxY+145 and its bottom edge is 8 px above the box
        // bottom.
        int boxY = centerY - 20;
        
        String nameLower = genjutsuName.toLowerCase();
        // Names are matched with a case-insensitive substring test. The same
        // Tsukuyomi/Kotoamatsukami chain appears in the draw method and in the click handler, and
        // all three must stay in step. Every branch uses id 3, the only id the click handler acts
        // on.
        if (nameLower.contains("tsukuyomi")) {
            // Show "Break Your Finger" button for Tsukuyomi
            field_146292_n.add(new GuiButton(3, centerX - 60, boxY + boxHeight - 28, 120, 20, "§cBreak Your Finger"));
        } else if (nameLower.contains("kotoamatsukami")) {
            // Show "Realize the Illusion" button in sky blue for Kotoamatsukami
            field_146292_n.add(new GuiButton(3, centerX - 60, boxY + boxHeight - 28, 120, 20, "§bRealize the Illusion"));
        } else {
            // Show "Realize the Illusion" button in yellow for other genjutsu
            field_146292_n.add(new GuiButton(3, centerX - 60, boxY + boxHeight - 28, 120, 20, "§eRealize the Illusion"));
        }
    }
    
    private int getBoxHeight() {
        // The box is 125 tall during the key phase and 109+20+28+16 = 173 once the sequence is
        // complete.
        int base = 109; // Base height for text and instructions
        if (sequenceComplete) {
            // Add space for button that comes after sequence completes
            base += 20; // Button height
            base += 28; // Button positioning offset
        }
        return base + 16; // Extra 16px padding
    }
    
    @Override
    public void func_146281_b() {
        super.func_146281_b();
        // The identity check keeps a newer screen, already registered, from being cleared by this
        // one closing.
        if (currentInstance == this) {
            currentInstance = null;
        }
    }
    
    @Override
    public boolean func_73868_f() {
        return false;
    }
    
    @Override
    public void func_73876_c() {
        super.func_73876_c();
        
        // Check timeout
        if (!sequenceComplete) {
            // The timeout applies only before completion. For example, with startTime 1000 and
            // timeLimit 100, the screen closes on the first tick at world time 1101; in the button
            // phase this check no longer closes it.
            long elapsed = field_146297_k.field_71441_e.func_82737_E() - startTime;
            if (elapsed > timeLimit) {
                // Time's up - close GUI
                field_146297_k.func_147108_a(null);
            }
        }
    }
    
    @Override
    public void func_146282_l() throws IOException {
        // A press of one of the four bound keys counts once, because keyHeld stays set until the
        // matching release, so repeat press events while the key is held are ignored. Keys that
        // getWASDIndex does not map are not acted on, since nothing is passed to the superclass.
        if (Keyboard.getEventKeyState()) {
            // Key press
            int keyCode = Keyboard.getEventKey();
            
            // Blocked once the sequence is complete
            if (sequenceComplete) return;
            
            // Check WASD
            int wasdIndex = getWASDIndex(keyCode);
            if (wasdIndex >= 0 && !keyHeld[wasdIndex]) {
                keyHeld[wasdIndex] = true;
                handleKeyPress(wasdIndex);
            }
        } else {
            // Key release
            int keyCode = Keyboard.getEventKey();
            int wasdIndex = getWASDIndex(keyCode);
            if (wasdIndex >= 0) {
                // Releases are still tracked after completion, which keeps keyHeld consistent.
                keyHeld[wasdIndex] = false;
            }
        }
    }
    
    @Override
    public void func_146274_d() throws IOException {
        super.func_146274_d();
    }
    
    @Override
    protected void func_73864_a(int mouseX, int mouseY, int mouseButton) throws IOException {
        super.func_73864_a(mouseX, mouseY, mouseButton);
    }
    
    private int getWASDIndex(int keyCode) {
        // Each check compares against the key currently bound to a game-settings binding rather
        // than a fixed key code. The returned indices match the 0..3 encoding used in sequence and
        // by getKeyName.
        if (keyCode == field_146297_k.field_71474_y.field_74351_w.func_151463_i()) return 0; // W
        if (keyCode == field_146297_k.field_71474_y.field_74370_x.func_151463_i()) return 1; // A
        if (keyCode == field_146297_k.field_71474_y.field_74368_y.func_151463_i()) return 2; // S
        if (keyCode == field_146297_k.field_71474_y.field_74366_z.func_151463_i()) return 3; // D
        return -1;
    }
    
    private void handleKeyPress(int keyIndex) {
        // This guard also ignores presses after the final key, such as during the 300 ms wait
        // before auto-close. Every attempt that passes it is sent to the server before the local
        // check, whether right or wrong.
        if (sequence == null || progress >= sequence.length) return;
        
        // Send input attempt
        JutsuPacketHandler.INSTANCE.sendToServer(
            new com.velralio.shinobiaddon.network.packets.GenjutsuBreakoutPacket(keyIndex)
        );
        
        // Check if correct
        if (keyIndex == sequence[progress]) {
            // The click pitch rises by 0.1 per correct key, for example 1.3 after the third.
            progress++;
            lastCorrectTime = System.currentTimeMillis();
            field_146297_k.field_71439_g.func_184185_a(net.minecraft.init.SoundEvents.field_189107_dL, 0.5F, 1.0F + (progress * 0.1F));
            
            if (progress >= sequence.length) {
                // Sequence complete!
                if (requiresSecondaryAction) {
                    // Secondary action needed - show the escape button
                    sequenceComplete = true;
                    // Only this branch enters the button phase, and rebuildButtons then adds the
                    // escape button.
                    field_146297_k.field_71439_g.func_184185_a(net.minecraft.init.SoundEvents.field_187802_ec, 0.7F, 1.5F);
                    rebuildButtons(); // Show the escape button
                } else {
                    // Auto-close after short delay
                    new Thread(() -> {
                        // Waits 300 ms on a separate thread and then hands the close back through
                        // func_152344_a, as open and close do, instead of closing from this
                        // thread.
                        try {
                            Thread.sleep(300);
                            field_146297_k.func_152344_a(() -> field_146297_k.func_147108_a(null));
                        } catch (InterruptedException e) {}
                    }).start();
                }
            }
        } else {
            // Wrong - reset progress
            progress = 0;
            // A mistake restarts from the first key, however far the player had got, and starts
            // the red flash.
            lastWrongTime = System.currentTimeMillis();
            field_146297_k.field_71439_g.func_184185_a(net.minecraft.init.SoundEvents.field_187679_dF, 0.5F, 0.5F);
        }
    }
    
    @Override
    public void func_73863_a(int mouseX, int mouseY, float partialTicks) {
        // Dark translucent overlay
        func_73734_a(0, 0, field_146294_l, field_146295_m, 0x80000000);
        
        ScaledResolution res = new ScaledResolution(field_146297_k);
        int centerX = res.func_78326_a() / 2;
        // The box top is a third of the scaled height minus 20, the same formula rebuildButtons
        // uses to place the button.
        int centerY = res.func_78328_b() / 3;
        
        // Background box
        int boxWidth = getBoxWidth();
        int boxHeight = getBoxHeight();
        int boxX = centerX - boxWidth / 2;
        int boxY = centerY - 20;
        
        // Border glow (orange when complete)
        func_73734_a(boxX - 5, boxY - 5, boxX + boxWidth + 5, boxY + boxHeight + 5, 0xDD000000);
        // The border turns orange once the button phase starts and is dark red before that.
        int borderColor = sequenceComplete ? 0xFFFFAA00 : 0xFFAA0000;
        func_73734_a(boxX - 6, boxY - 6, boxX + boxWidth + 6, boxY - 5, borderColor);
        func_73734_a(boxX - 6, boxY + boxHeight + 5, boxX + boxWidth + 6, boxY + boxHeight + 6, borderColor);
        func_73734_a(boxX - 6, boxY - 5, boxX - 5, boxY + boxHeight + 5, borderColor);
        func_73734_a(boxX + boxWidth + 5, boxY - 5, boxX + boxWidth + 6, boxY + boxHeight + 5, borderColor);
        
        // Feedback flash
        long now = System.currentTimeMillis();
        if (now - lastCorrectTime < FLASH_DURATION) {
            // Alpha falls linearly from 1 to 0 over FLASH_DURATION and scales the top byte up to
            // 0x50. For example, 100 ms after a correct key gives 0.5, so 40 (0x28), for a colour
            // of 0x2800FF00.
            float alpha = 1.0f - ((now - lastCorrectTime) / (float) FLASH_DURATION);
            func_73734_a(boxX - 5, boxY - 5, boxX + boxWidth + 5, boxY + boxHeight + 5, 
                (int)(alpha * 0x50) << 24 | 0x00FF00);
        }
        if (now - lastWrongTime < FLASH_DURATION) {
            float alpha = 1.0f - ((now - lastWrongTime) / (float) FLASH_DURATION);
            func_73734_a(boxX - 5, boxY - 5, boxX + boxWidth + 5, boxY + boxHeight + 5, 
                (int)(alpha * 0x50) << 24 | 0xFF0000);
        }
        
        // Content is stacked downward from here, with y advanced after each row.
        int y = boxY + 6;
        
        // Genjutsu name
        String title = "§c§l" + genjutsuName;
        field_146289_q.func_175063_a(title, centerX - field_146289_q.func_78256_a(title) / 2f, y, 0xFFFFFF);
        y += 14;
        
        // Instructions
        String instr = sequenceComplete ? "§a§lSEQUENCE COMPLETE!" : "§6§lBREAK FREE!";
        field_146289_q.func_175063_a(instr, centerX - field_146289_q.func_78256_a(instr) / 2f, y, 0xFFFFFF);
        y += 14;
        
        // Draw sequence keys
        int totalKeysWidth = sequence.length * KEY_SIZE + (sequence.length - 1) * KEY_SPACING;
        int keysStartX = centerX - totalKeysWidth / 2;
        for (int i = 0; i < sequence.length; i++) {
            int keyX = keysStartX + i * (KEY_SIZE + KEY_SPACING);
            // Keys before progress draw as done, and the key at progress pulses only while the
            // sequence is still open.
            boolean completed = i < progress;
            boolean current = i == progress && !sequenceComplete;
            drawKey(keyX, y, KEY_SIZE, sequence[i], completed, current);
        }
        y += KEY_SIZE + 10;
        
        // Time limit bar (only show during typing phase)
        if (!sequenceComplete) {
            long elapsed = field_146297_k.field_71441_e.func_82737_E() - startTime;
            // This is the fraction of time remaining, clamped at 0. With timeLimit 100 and 60
            // ticks elapsed it is 0.4, which draws orange (above 0.25 but not above 0.5), and on a
            // 200-wide box the 168-pixel bar fills 67 pixels.
            float timeRemaining = Math.max(0, 1.0f - (elapsed / (float) timeLimit));
            
            int barWidth = boxWidth - 32;
            int barX = boxX + 16;
            func_73734_a(barX, y, barX + barWidth, y + 8, 0xFF333333);
            
            int timeColor = timeRemaining > 0.5f ? 0xFF00AA00 : 
                            timeRemaining > 0.25f ? 0xFFFFAA00 : 0xFFFF0000;
            func_73734_a(barX, y, barX + (int)(barWidth * timeRemaining), y + 8, timeColor);
            y += 8;
            
            // Progress text
            String prog = progress + " / " + sequence.length;
            field_146289_q.func_175063_a(prog, centerX - field_146289_q.func_78256_a(prog) / 2f, y + 3, 0xFFFFFFFF);
            y += 14;
            
            // Typing instruction
            String typeInstr = requiresSecondaryAction ? 
                "§7Complete sequence, then break the illusion!" :
                "§7Press the keys in order!";
            field_146289_q.func_175063_a(typeInstr, centerX - field_146289_q.func_78256_a(typeInstr) / 2f, y, 0xFFFFFF);
            y += 14;
        } else {
            // After completion - no bar, just instruction
            // Button will be drawn by the super call below
            String nameLower = genjutsuName.toLowerCase();
            String secondaryInstr;
            // These hint texts follow the same name chain as the button labels.
            if (nameLower.contains("tsukuyomi")) {
                secondaryInstr = "§cBreak your finger to shatter the illusion!";
            } else if (nameLower.contains("kotoamatsukami")) {
                secondaryInstr = "§dSneak to realize the illusion!";
            } else {
                secondaryInstr = "§eSneak or take damage to break free!";
            }
            field_146289_q.func_175063_a(secondaryInstr, centerX - field_146289_q.func_78256_a(secondaryInstr) / 2f, y, 0xFFFFFF);
            y += 14;
        }
        
        // Draw buttons
        super.func_73863_a(mouseX, mouseY, partialTicks);
    }
    
    private void drawKey(int x, int y, int size, int keyIndex, boolean completed, boolean current) {
        // Key background
        int bgColor;
        if (completed) {
            bgColor = 0xFF006600; // Green when correct
        } else if (current) {
            // Pulsing effect for current key
            float pulse = (float) Math.sin(System.currentTimeMillis() / 150.0) * 0.3f + 0.7f;
            // pulse swings between 0.4 and 1.0, giving a green channel of 40 to 100 on black.
            bgColor = 0xFF000000 | ((int)(pulse * 100) << 8);
        } else {
            bgColor = 0xFF222222; // Dark gray for future keys
        }
        
        func_73734_a(x, y, x + size, y + size, bgColor);
        
        // Border
        int borderColor = current ? 0xFFFFFF00 : (completed ? 0xFF00FF00 : 0xFF555555);
        func_73734_a(x, y, x + size, y + 2, borderColor);
        func_73734_a(x, y + size - 2, x + size, y + size, borderColor);
        func_73734_a(x, y, x + 2, y + size, borderColor);
        func_73734_a(x + size - 2, y, x + size, y + size, borderColor);
        
        // Key letter
        String keyName = getKeyName(keyIndex);
        int textColor = completed ? 0xFF00FF00 : (current ? 0xFFFFFF00 : 0xFFAAAAAA);
        // The letter is centred inside the key using its rendered width and the font height.
        int textX = x + (size - field_146289_q.func_78256_a(keyName)) / 2;
        int textY = y + (size - field_146289_q.field_78288_b) / 2;
        field_146289_q.func_175063_a(keyName, textX, textY, textColor);
        
        // Checkmark for completed
        if (completed) {
            field_146289_q.func_175063_a("✓", x + size - 10, y + 2, 0xFF00FF00);
        }
    }
    
    private String getKeyName(int keyIndex) {
        switch (keyIndex) {
            case 0: return "W";
            case 1: return "A";
            case 2: return "S";
            case 3: return "D";
            // Any index outside 0..3 is drawn as "?".
            default: return "?";
        }
    }
    
    /**
     * Marks the sequence as complete and shows the escape button.
     */
    public void markSequenceComplete() {
        sequenceComplete = true;
        // Setting progress to the full length draws every key as completed, even if the local
        // count was behind.
        progress = sequence.length;
        rebuildButtons(); // Show the button
    }
    
    @Override
    protected void func_146284_a(GuiButton button) throws IOException {
        // Tsukuyomi sends "damage", while every other name, Kotoamatsukami included, sends
        // "sneak"; the screen closes after either.
        if (button.field_146127_k == 3) {
            // Handle different escape methods based on genjutsu
            String nameLower = genjutsuName.toLowerCase();
            if (nameLower.contains("tsukuyomi")) {
                // Tsukuyomi - "Break Your Finger" button
                JutsuPacketHandler.INSTANCE.sendToServer(
                    new com.velralio.shinobiaddon.network.packets.GenjutsuBreakoutPacket("damage")
                );
            } else {
                // Other genjutsu - "Realize the Illusion" button
                JutsuPacketHandler.INSTANCE.sendToServer(
                    new com.velralio.shinobiaddon.network.packets.GenjutsuBreakoutPacket("sneak")
                );
            }
            field_146297_k.func_147108_a(null);
        }
    }
    
    /**
     * Open the breakout GUI.
     */
    public static void open(int[] sequence, int timeLimitTicks, String genjutsuName, boolean requiresSecondaryAction) {
        // Construction and display are scheduled through func_152344_a, so the constructor's
        // world-time read happens when that task runs rather than at this call.
        net.minecraft.client.Minecraft.func_71410_x().func_152344_a(() -> 
            net.minecraft.client.Minecraft.func_71410_x().func_147108_a(
                new GuiGenjutsuBreakout(sequence, timeLimitTicks, genjutsuName, requiresSecondaryAction)
            )
        );
    }
    
    /**
     * Mark sequence as complete on the open instance, if any.
     */
    public static void onSequenceComplete() {
        // Does nothing when no screen has registered itself.
        if (currentInstance != null) {
            currentInstance.markSequenceComplete();
        }
    }
    
    /**
     * Close the GUI if it is open.
     */
    public static void close() {
        Minecraft mc = Minecraft.func_71410_x();
        // The screen is closed only when a breakout screen is the current one, so any other screen
        // is left open. The static reference is cleared immediately either way, while the close
        // itself is scheduled to run later.
        if (mc.field_71462_r instanceof GuiGenjutsuBreakout) {
            mc.func_152344_a(() -> mc.func_147108_a(null));
        }
        currentInstance = null;
    }
}
