// Stand-in for Minecraft's ActionResult, written from this project's calls: a result kind with a value.
package net.minecraft.util;

public class ActionResult<T> {

    private final EnumActionResult type;
    private final T result;

    public ActionResult(EnumActionResult type, T result) {
        this.type = type;
        this.result = result;
    }

    public EnumActionResult func_188397_a() {
        return this.type;
    }

    public T func_188398_b() {
        return this.result;
    }
}
