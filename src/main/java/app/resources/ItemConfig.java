package app.resources;

import android.graphics.drawable.Drawable;

public class ItemConfig {
    public String label;
    public int textColor;
    public float textSize;
    public int fillColor;
    public int strokeColor;
    public boolean enabled;
    public int maxLength;
    public float minSize;
    public float maxSize;
    public String suffix;
    public float offset;
    public int gravity;
    public Drawable icon;

    public ItemConfig(String label) {
        // Arguments are positional: the first is ignored, then label, colors, text size 14,
        // disabled, size range 14 to 100, multiplication-sign suffix and zero offset.
        initialize(0, label, ColorRes.textColor, 14, ColorRes.accentColor, ColorRes.shadowColor, false, ColorRes.iconColor, 14, 100, "\u00d7", 0, ColorRes.backgroundColor);
    }

    /**
     * reserved is never read; the other parameters are stored in order.
     */
    private void initialize(int reserved, String label, int textColor, float textSize, int fillColor, int strokeColor, boolean enabled, int maxLength, float minSize, float maxSize, String suffix, float offset, int gravity) {
        this.label = label;
        this.textColor = textColor;
        this.textSize = textSize;
        this.fillColor = fillColor;
        this.strokeColor = strokeColor;
        this.enabled = enabled;
        this.maxLength = maxLength;
        this.minSize = minSize;
        this.maxSize = maxSize;
        this.suffix = suffix;
        this.offset = offset;
        this.gravity = gravity;
    }
}
