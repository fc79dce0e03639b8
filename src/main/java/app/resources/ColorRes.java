package app.resources;

import android.graphics.Color;

public class ColorRes {

    public static final int borderColor = Color.parseColor("#ffffff");
    public static final int accentColor = Color.parseColor("#AED374");

    public static final int iconColor = Color.parseColor("#ffffff");
    public static final int textColor = Color.parseColor("#ffffff");
    /**
     * Eight-digit form is #AARRGGBB, so the pressed color carries alpha 0x88, 136 of 255.
     */
    public static final int pressedColor = Color.parseColor("#88363636");
}
