// Stand-in for Minecraft's DefaultVertexFormats, written from this project's calls: vertex formats (drawing does
// nothing).
package net.minecraft.client.renderer.vertex;

public class DefaultVertexFormats {
    public static final VertexFormat field_176599_b = new VertexFormat();
    public static final VertexFormat field_181706_f = new VertexFormat();
    public static final VertexFormat field_181707_g = new VertexFormat();
    public static final VertexFormat field_181708_h = new VertexFormat();
    public static final VertexFormat field_181709_i = new VertexFormat();
    public static final VertexFormat field_181710_j = new VertexFormat();
    public static final VertexFormat field_181712_l = new VertexFormat();
}
