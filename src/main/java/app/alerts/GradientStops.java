/*
 * Colors of a gradient and the offsets they sit at, either from a gradient's <item> children or
 * spread evenly from start, optional center and end colors.
 */
package app.alerts;

import kotlin.collections.CollectionsKt;

import java.util.List;

public final class GradientStops {
    public final int[] colors;
    public final float[] offsets;

    public GradientStops(List<Integer> colors, List<Float> offsets) {
        this.colors = CollectionsKt.toIntArray(colors);
        this.offsets = CollectionsKt.toFloatArray(offsets);
    }

    public GradientStops(int startColor, int centerColor, int endColor) {
        this.colors = new int[]{startColor, centerColor, endColor};
        this.offsets = new float[]{0f, 0.5f, 1f};
    }

    public GradientStops(int startColor, int endColor) {
        this.colors = new int[]{startColor, endColor};
        this.offsets = new float[]{0f, 1f};
    }
}
