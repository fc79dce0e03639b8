/*
 * OverlayColorHelper tints a surface color toward an overlay color by an amount that depends on an
 * offset given in pixels. The constructor reads the enabled flag, the overlay color and the
 * surface color from the theme and reads the display density. applyOverlay is the entry point: it
 * blends only when the flag is on and the input's RGB equals the surface color. Otherwise it
 * returns the input unchanged.
 */
package app.theme;

import android.content.Context;
import android.graphics.Color;

import androidx.core.graphics.ColorUtils;

import com.google.android.material.R;
import com.google.android.material.color.MaterialColors;
import com.google.android.material.resources.MaterialAttributes;

public class OverlayColorHelper {
    private final int baseColor;
    private final boolean enabled;
    private final float density;
    private final int targetColor;

    public OverlayColorHelper(Context context) {
        // A theme that does not define these attributes gives false and color 0, which turns the
        // overlay off.
        this.enabled = MaterialAttributes.resolveBoolean(context, R.attr.elevationOverlayEnabled, false);
        this.targetColor = MaterialColors.getColor(context, R.attr.elevationOverlayColor, 0);
        this.baseColor = MaterialColors.getColor(context, R.attr.colorSurface, 0);
        this.density = context.getResources().getDisplayMetrics().density;
    }

    /**
     * Alpha is forced to 255 before comparing, so a translucent surface color still matches.
     */
    private boolean isBaseColor(int color) {
        return ColorUtils.setAlphaComponent(color, 255) == this.baseColor;
    }

    // Overlay strength grows logarithmically with the offset in dp, capped at 1
    public float computeAlpha(float offset) {
        // A zero or negative density or offset gives no overlay and avoids dividing by zero.
        if (this.density <= 0.0f || offset <= 0.0f) {
            return 0.0f;
        }
        // Example: density 2 and offset 2 give log1p(1) ≈ 0.693, times 4.5 plus 2 is about 5.12,
        // divided by 100 gives alpha ≈ 0.051.
        return Math.min(((((float) Math.log1p(offset / this.density)) * 4.5f) + 2.0f) / 100.0f, 1.0f);
    }

    public int blendColor(int baseColor, float offset) {
        float computeAlpha = computeAlpha(offset);
        // The overlay is layered onto an opaque copy of the color, then the original alpha is put
        // back.
        int alpha = Color.alpha(baseColor);
        return ColorUtils.setAlphaComponent(MaterialColors.layer(ColorUtils.setAlphaComponent(baseColor, 255), this.targetColor, computeAlpha), alpha);
    }

    public int applyOverlay(int baseColor, float offset) {
        return (!this.enabled || !isBaseColor(baseColor)) ? baseColor : blendColor(baseColor, offset);
    }

    public boolean isEnabled() {
        return this.enabled;
    }
}
