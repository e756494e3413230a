// Stand-in for Minecraft's EnumActionResult, written from this project's calls.
package net.minecraft.util;

public enum EnumActionResult {
    SUCCESS,
    PASS,
    FAIL
}
