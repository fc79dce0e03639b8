/*
 * ItemConfig holds the look and behaviour of one labelled item: label, text color and size, fill
 * and pressed colors, an optional delete sign, corner radius and border. The public constructor
 * fills every field except background from ColorRes defaults through initialize, and callers may
 * then overwrite the public fields.
 */
package app.resources;

import android.graphics.drawable.Drawable;

public class ItemConfig {
    public String label;
    public int textColor;
    public float textSize;
    public int fillColor;
    public int pressedColor;
    public boolean deletable;
    public int deleteIndicatorColor;
    public float deleteIndicatorSize;
    public float radius;
    public String deleteIcon;
    public float borderSize;
    public int borderColor;
    /**
     * The constructor never sets this, so it stays null until a caller assigns it.
     */
    public Drawable background;

    public ItemConfig(String label) {
        // Arguments are positional: the first is ignored, then label, colors, text size 14, not
        // deletable, delete sign size 14, corner radius 100, the multiplication sign as delete
        // sign and no border.
        initialize(0, label, ColorRes.textColor, 14, ColorRes.accentColor, ColorRes.pressedColor, false, ColorRes.iconColor, 14, 100, "\u00d7", 0, ColorRes.borderColor);
    }

    /**
     * Copies each argument into its field in order; reserved is not stored anywhere.
     */
    private void initialize(int reserved, String label, int textColor, float textSize, int fillColor, int pressedColor, boolean deletable, int deleteIndicatorColor, float deleteIndicatorSize, float radius, String deleteIcon, float borderSize, int borderColor) {
        this.label = label;
        this.textColor = textColor;
        this.textSize = textSize;
        this.fillColor = fillColor;
        this.pressedColor = pressedColor;
        this.deletable = deletable;
        this.deleteIndicatorColor = deleteIndicatorColor;
        this.deleteIndicatorSize = deleteIndicatorSize;
        this.radius = radius;
        this.deleteIcon = deleteIcon;
        this.borderSize = borderSize;
        this.borderColor = borderColor;
    }
}
