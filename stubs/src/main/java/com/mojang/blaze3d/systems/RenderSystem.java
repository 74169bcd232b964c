// Stand-in for Minecraft's RenderSystem: keeps the shader colour; nothing is drawn.
package com.mojang.blaze3d.systems;

public final class RenderSystem {

    private static final float[] SHADER_COLOR = {1f, 1f, 1f, 1f};

    public static void enableBlend() {
        // Blending has no effect here: nothing is drawn.
    }

    public static void setShaderColor(float r, float g, float b, float a) {
        SHADER_COLOR[0] = r;
        SHADER_COLOR[1] = g;
        SHADER_COLOR[2] = b;
        SHADER_COLOR[3] = a;
    }

    public static float[] getShaderColor() {
        return SHADER_COLOR.clone();
    }

    private RenderSystem() {
    }
}
