/*
 * Holds base and iris texture paths together with a packed 0xRRGGBB tint, and returns each channel
 * as a float from 0 to 1.
 */
package com.velralio.shinobiaddon.eyecolor;

public class EyeRenderInfo {

    public final String basePath;
    public final String irisPath;
    public final int tintColor;

    public EyeRenderInfo(String basePath, String irisPath, int tintColor) {
        this.basePath = basePath;
        this.irisPath = irisPath;
        this.tintColor = tintColor;
    }

    /**
     * For 0x4A90D9, red is 0x4A = 74, giving 74/255 ≈ 0.29.
     */
    public float getRed() {
        return ((tintColor >> 16) & 0xFF) / 255.0f;
    }

    public float getGreen() {
        return ((tintColor >> 8) & 0xFF) / 255.0f;
    }

    public float getBlue() {
        return (tintColor & 0xFF) / 255.0f;
    }
}
