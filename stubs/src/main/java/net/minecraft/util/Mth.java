// Stand-in for Minecraft's Mth: the float math helpers the mod calls (sin/cos, clamp, lerp, approach, atan2).
package net.minecraft.util;

public final class Mth {
    private Mth() {
    }

    // sin
    public static float m_14031_(float a) {
        return (float) Math.sin(a);
    }

    // cos
    public static float m_14089_(float a) {
        return (float) Math.cos(a);
    }

    // clamp
    public static float m_14036_(float v, float min, float max) {
        return v < min ? min : Math.min(v, max);
    }

    // atan2
    public static double m_14136_(double y, double x) {
        return Math.atan2(y, x);
    }

    // lerp(delta, start, end)
    public static float m_14179_(float delta, float start, float end) {
        return start + delta * (end - start);
    }

    // approach: move current toward target by at most step
    public static float m_14121_(float current, float target, float step) {
        step = Math.abs(step);
        return current < target ? Math.min(current + step, target) : Math.max(current - step, target);
    }

    // approachDegrees: like approach, along the shortest way round the circle
    public static float m_14148_(float current, float target, float step) {
        float diff = wrapDegrees(target - current);
        return m_14121_(current, current + diff, step);
    }

    public static float wrapDegrees(float deg) {
        float d = deg % 360.0F;
        if (d >= 180.0F) d -= 360.0F;
        if (d < -180.0F) d += 360.0F;
        return d;
    }
}
