package com.calnotia.aylelrpgpets.client.hud;

/**
 * Shared layout anchor for the pet HUD column.
 *
 * The slot panel (pets HUD) reports the column bottom it reached through the registered
 * sink. Geometry (top, left, width, scale) comes from replaceable sources; without
 * registered sources the panels fall back to the top-left standalone metrics.
 */
public final class PetHudAnchor {
    private static final int STANDALONE_LEFT  = 4;
    private static final int STANDALONE_TOP   = 4;
    /** Fallback panel width (px). */
    private static final int STANDALONE_WIDTH = 162;

    /** Gap between consecutive panels (px). */
    public static final int GAP = 2;

    @FunctionalInterface public interface IntSource {
        int get();
    }

    @FunctionalInterface public interface FloatSource {
        float get();
    }

    @FunctionalInterface public interface BottomSink {
        void report(int bottomY);
    }

    // Geometry / scale sources. Defaults = standalone metrics; replaceable via
    // setGeometrySources.
    private static volatile IntSource topSource = () -> STANDALONE_TOP;
    /**
     * The sources are volatile, so a source set from another thread is seen by the next read on
     * the render thread.
     */
    private static volatile IntSource leftSource = () -> STANDALONE_LEFT;
    private static volatile IntSource widthSource = () -> STANDALONE_WIDTH;
    private static volatile FloatSource scaleSource = () -> 1.0F;
    // Receives the column bottom reported by the slot panel. Default = no-op.
    private static volatile BottomSink bottomSink = b -> { };

    /** Registers the sink that receives the column bottom; null is ignored. */
    public static void setBottomSink(BottomSink sink) {
        // Null is dropped, so bottomSink is never null and reportColumnBottom can call it without
        // a check.
        if (sink != null) bottomSink = sink;
    }

    /** Reports the column bottom reached by the slot panel to the registered sink. */
    public static void reportColumnBottom(int bottomY) {
        bottomSink.report(bottomY);
    }

    private PetHudAnchor() {
    }

    /** Replaces the geometry sources; null arguments keep the current source. */
    public static void setGeometrySources(IntSource top, IntSource left, IntSource width, FloatSource scale) {
        if (top != null)   topSource = top;
        if (left != null)  leftSource = left;
        if (width != null) widthSource = width;
        if (scale != null) scaleSource = scale;
    }

    public static int getLeft() {
        return leftSource.get();
    }

    public static int getWidth() {
        int w = widthSource.get();
        // A zero or negative width from the source falls back to 162.
        return w > 0 ? w : STANDALONE_WIDTH;
    }

    public static float getScale() {
        float s = scaleSource.get();
        // A zero, negative or NaN scale falls back to 1, because NaN > 0f is false.
        return s > 0f ? s : 1f;
    }

    /**
     * First anchor of the column: the top source (standalone top if negative) + GAP.
     */
    public static int getFirstPanelTop() {
        int t = topSource.get();
        // A negative top falls back to 4. A top of 10 gives a first anchor of 12, and -1 gives 6.
        if (t < 0) t = STANDALONE_TOP;
        return t + GAP;
    }

    /** Next anchor of the column after the panel that ended at <code>previousPanelBottom</code>. */
    public static int getNextPanelTop(int previousPanelBottom) {
        return previousPanelBottom + GAP;
    }
}
