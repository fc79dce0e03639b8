/*
 * Picks one of twenty colour palettes at random and resolves its colours from Android resources.
 * pickPalette draws a number from 0 to 19 and maps it through the switch to a getter; each getter
 * builds its ColorPalette on first call and keeps it in a static field, so later calls return that
 * same object whatever Context they pass. A palette resolves four colour ids but keeps only the
 * first, in color, which LetterAvatar reads.
 */
package com.android.ex.chips;

import android.content.Context;
import android.os.Build;

public class PaletteProvider {
    public PaletteProvider() {
    }

    /**
     * A fresh random choice on every call; the Context is used only if the chosen palette has not
     * been built yet.
     */
    public static ColorPalette pickPalette(Context context) {
        // Math.random() is below 1.0, so 20 times it truncated to int lies in 0..19, giving each
        // case a chance of one in twenty.
        int i = (int) (20 * Math.random());
        switch(i) {
            // Case numbers do not follow getter numbers (8 maps to getPalette9, 16 to getPalette8,
            // 17 to getPalette11, 18 to getPalette12), yet each of the twenty getters appears
            // exactly once, so no palette is favoured.
            case 0:
                return ColorPalette.getPalette0(context);
            case 1:
                return ColorPalette.getPalette1(context);
            case 2:
                return ColorPalette.getPalette2(context);
            case 3:
                return ColorPalette.getPalette3(context);
            case 4:
                return ColorPalette.getPalette4(context);
            case 5:
                return ColorPalette.getPalette5(context);
            case 6:
                return ColorPalette.getPalette6(context);
            case 7:
                return ColorPalette.getPalette7(context);
            case 8:
                return ColorPalette.getPalette9(context);
            case 9:
                return ColorPalette.getPalette10(context);
            case 10:
                return ColorPalette.getPalette13(context);
            case 11:
                return ColorPalette.getPalette14(context);
            case 12:
                return ColorPalette.getPalette15(context);
            case 13:
                return ColorPalette.getPalette16(context);
            case 14:
                return ColorPalette.getPalette17(context);
            case 15:
                return ColorPalette.getPalette18(context);
            case 16:
                return ColorPalette.getPalette8(context);
            case 17:
                return ColorPalette.getPalette11(context);
            case 18:
                return ColorPalette.getPalette12(context);
            case 19:
                return ColorPalette.getPalette19(context);
        }
        return ColorPalette.getPalette8(context);
    }

    /**
     * Holds one resolved ARGB colour; instances come only from the static getters, since the
     * constructor is private.
     */
    public static class ColorPalette {
        /**
         * Lazily filled caches, one per getter; a field stays null until its getter first runs and
         * is not reassigned afterwards.
         */
        private static ColorPalette palette0;
        private static ColorPalette palette1;
        private static ColorPalette palette2;
        private static ColorPalette palette3;
        private static ColorPalette palette4;
        private static ColorPalette palette5;
        private static ColorPalette palette6;
        private static ColorPalette palette7;
        private static ColorPalette palette8;
        private static ColorPalette palette9;
        private static ColorPalette palette10;
        private static ColorPalette palette11;
        private static ColorPalette palette12;
        private static ColorPalette palette13;
        private static ColorPalette palette14;
        private static ColorPalette palette15;
        private static ColorPalette palette16;
        private static ColorPalette palette17;
        private static ColorPalette palette18;
        private static ColorPalette palette19;
        /**
         * Resolved primary colour, or -1 when resolution failed; public and not final, so a write
         * here changes the shared cached palette for every later caller.
         */
        public int color;

        /**
         * resolveColor catches exceptions, so a missing id yields -1 rather than failing
         * construction.
         */
        private ColorPalette(Context context, int primary, int secondary, int tertiary, int accent) {
            this.color = this.resolveColor(context, primary);
            // Only the first color is kept; the others are resolved but not stored.
            this.resolveColor(context, secondary);
            this.resolveColor(context, tertiary);
            this.resolveColor(context, accent);
        }

        /**
         * Built on first call with the Context given then; a later call with a different Context
         * still returns the colour resolved from the first. pickPalette reaches it through case
         * 10.
         */
        public static ColorPalette getPalette13(Context context) {
            if(palette13 == null) {
                palette13 = new ColorPalette(context, ChipResourceIds.palette13Primary, ChipResourceIds.palette13Secondary, ChipResourceIds.palette13Tertiary, ChipResourceIds.palette13Accent);
            }

            return palette13;
        }

        /**
         * pickPalette reaches this getter through case 5.
         */
        public static ColorPalette getPalette5(Context context) {
            if(palette5 == null) {
                palette5 = new ColorPalette(context, ChipResourceIds.palette5Primary, ChipResourceIds.palette5Secondary, ChipResourceIds.palette5Tertiary, ChipResourceIds.palette5Accent);
            }

            return palette5;
        }

        /**
         * pickPalette reaches this getter through case 15; palette12 also borrows its accent id.
         */
        public static ColorPalette getPalette18(Context context) {
            if(palette18 == null) {
                palette18 = new ColorPalette(context, ChipResourceIds.palette18Primary, ChipResourceIds.palette18Secondary, ChipResourceIds.palette18Tertiary, ChipResourceIds.palette18Accent);
            }

            return palette18;
        }

        /**
         * Uses the shared defaultAccent id instead of a palette-specific accent; since only the
         * primary is stored, the accent does not affect color.
         */
        public static ColorPalette getPalette16(Context context) {
            if(palette16 == null) {
                palette16 = new ColorPalette(context, ChipResourceIds.palette16Primary, ChipResourceIds.palette16Secondary, ChipResourceIds.palette16Tertiary, ChipResourceIds.defaultAccent);
            }

            return palette16;
        }

        /**
         * pickPalette reaches this getter through case 7.
         */
        public static ColorPalette getPalette7(Context context) {
            if(palette7 == null) {
                palette7 = new ColorPalette(context, ChipResourceIds.palette7Primary, ChipResourceIds.palette7Secondary, ChipResourceIds.palette7Tertiary, ChipResourceIds.palette7Accent);
            }

            return palette7;
        }

        public static ColorPalette getPalette15(Context context) {
            if(palette15 == null) {
                palette15 = new ColorPalette(context, ChipResourceIds.palette15Primary, ChipResourceIds.palette15Secondary, ChipResourceIds.palette15Tertiary, ChipResourceIds.palette15Accent);
            }

            return palette15;
        }

        public static ColorPalette getPalette3(Context context) {
            if(palette3 == null) {
                palette3 = new ColorPalette(context, ChipResourceIds.palette3Primary, ChipResourceIds.palette3Secondary, ChipResourceIds.palette3Tertiary, ChipResourceIds.palette3Accent);
            }

            return palette3;
        }

        /**
         * pickPalette reaches this getter through case 8, not case 9.
         */
        public static ColorPalette getPalette9(Context context) {
            if(palette9 == null) {
                palette9 = new ColorPalette(context, ChipResourceIds.palette9Primary, ChipResourceIds.palette9Secondary, ChipResourceIds.palette9Tertiary, ChipResourceIds.palette9Accent);
            }

            return palette9;
        }

        /**
         * pickPalette reaches this getter through case 14.
         */
        public static ColorPalette getPalette17(Context context) {
            if(palette17 == null) {
                palette17 = new ColorPalette(context, ChipResourceIds.palette17Primary, ChipResourceIds.palette17Secondary, ChipResourceIds.palette17Tertiary, ChipResourceIds.palette17Accent);
            }

            return palette17;
        }

        public static ColorPalette getPalette4(Context context) {
            if(palette4 == null) {
                palette4 = new ColorPalette(context, ChipResourceIds.palette4Primary, ChipResourceIds.palette4Secondary, ChipResourceIds.palette4Tertiary, ChipResourceIds.palette4Accent);
            }

            return palette4;
        }

        public static ColorPalette getPalette6(Context context) {
            if(palette6 == null) {
                palette6 = new ColorPalette(context, ChipResourceIds.palette6Primary, ChipResourceIds.palette6Secondary, ChipResourceIds.palette6Tertiary, ChipResourceIds.palette6Accent);
            }

            return palette6;
        }

        /**
         * Like palette16 and palette8, takes defaultAccent as its fourth id; reached through case
         * 9.
         */
        public static ColorPalette getPalette10(Context context) {
            if(palette10 == null) {
                palette10 = new ColorPalette(context, ChipResourceIds.palette10Primary, ChipResourceIds.palette10Secondary, ChipResourceIds.palette10Tertiary, ChipResourceIds.defaultAccent);
            }

            return palette10;
        }

        /**
         * pickPalette reaches this getter through case 17.
         */
        public static ColorPalette getPalette11(Context context) {
            if(palette11 == null) {
                palette11 = new ColorPalette(context, ChipResourceIds.palette11Primary, ChipResourceIds.palette11Secondary, ChipResourceIds.palette11Tertiary, ChipResourceIds.palette11Accent);
            }

            return palette11;
        }

        public static ColorPalette getPalette14(Context context) {
            if(palette14 == null) {
                palette14 = new ColorPalette(context, ChipResourceIds.palette14Primary, ChipResourceIds.palette14Secondary, ChipResourceIds.palette14Tertiary, ChipResourceIds.palette14Accent);
            }

            return palette14;
        }

        public static ColorPalette getPalette1(Context context) {
            if(palette1 == null) {
                palette1 = new ColorPalette(context, ChipResourceIds.palette1Primary, ChipResourceIds.palette1Secondary, ChipResourceIds.palette1Tertiary, ChipResourceIds.palette1Accent);
            }

            return palette1;
        }

        public static ColorPalette getPalette2(Context context) {
            if(palette2 == null) {
                palette2 = new ColorPalette(context, ChipResourceIds.palette2Primary, ChipResourceIds.palette2Secondary, ChipResourceIds.palette2Tertiary, ChipResourceIds.palette2Accent);
            }

            return palette2;
        }

        /**
         * pickPalette reaches this getter through case 0.
         */
        public static ColorPalette getPalette0(Context context) {
            if(palette0 == null) {
                palette0 = new ColorPalette(context, ChipResourceIds.palette0Primary, ChipResourceIds.palette0Secondary, ChipResourceIds.palette0Tertiary, ChipResourceIds.palette0Accent);
            }

            return palette0;
        }

        /**
         * Reached through pickPalette case 16 and also by its trailing return; its fourth id is
         * defaultAccent.
         */
        public static ColorPalette getPalette8(Context context) {
            if(palette8 == null) {
                palette8 = new ColorPalette(context, ChipResourceIds.palette8Primary, ChipResourceIds.palette8Secondary, ChipResourceIds.palette8Tertiary, ChipResourceIds.defaultAccent);
            }

            return palette8;
        }

        /**
         * Primary and tertiary are the platform white resource, so this palette's color is that
         * resource's value rather than a ChipResourceIds colour.
         */
        public static ColorPalette getPalette19(Context context) {
            if(palette19 == null) {
                palette19 = new ColorPalette(context, android.R.color.white, ChipResourceIds.palette19Secondary, android.R.color.white, ChipResourceIds.defaultAccent);
            }

            return palette19;
        }

        /**
         * Borrows palette18Accent as its fourth id; color still comes only from palette12Primary.
         */
        public static ColorPalette getPalette12(Context context) {
            if(palette12 == null) {
                palette12 = new ColorPalette(context, ChipResourceIds.palette12Primary, ChipResourceIds.palette12Secondary, ChipResourceIds.palette12Tertiary, ChipResourceIds.palette18Accent);
            }

            return palette12;
        }

        /**
         * Returns -1 for a null Context or any exception, such as an unknown id; as an ARGB int -1
         * is 0xFFFFFFFF, opaque white, so failures show as white instead of throwing.
         */
        private int resolveColor(Context context, int colorId) {
            // A getter called with a null Context caches a palette whose color is -1 for the rest
            // of the process.
            if(context == null) {
                return -1;
            } else {
                try {
                    // Context.getColor exists from API 23 (M); older releases fall back to
                    // Resources.getColor, which takes no theme.
                    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M?context.getColor(colorId):context.getResources().getColor(colorId);
                } catch (Exception e) {
                    return -1;
                }
            }
        }
    }
}
