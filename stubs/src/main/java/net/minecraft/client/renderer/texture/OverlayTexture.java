// Stand-in for Minecraft's OverlayTexture: the packed "no overlay" coordinate.
package net.minecraft.client.renderer.texture;

public final class OverlayTexture {

    /** u = 0 (no white flash), v = 10 (no red hurt tint), packed as v << 16 | u. */
    public static final int f_118083_ = 10 << 16;

    private OverlayTexture() {
    }
}
