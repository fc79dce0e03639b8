package com.android.ex.chips;

/**
 * Stand-in for the chips library's R.color ids. Its colour resources are not part of this build, so
 * every id is 0 (no resource): PaletteProvider's lookups then give -1.
 */
public final class ChipResourceIds {
    public static int letterTextColor, defaultAccent,
            palette0Primary, palette0Secondary, palette0Tertiary, palette0Accent,
            palette1Primary, palette1Secondary, palette1Tertiary, palette1Accent,
            palette2Primary, palette2Secondary, palette2Tertiary, palette2Accent,
            palette3Primary, palette3Secondary, palette3Tertiary, palette3Accent,
            palette4Primary, palette4Secondary, palette4Tertiary, palette4Accent,
            palette5Primary, palette5Secondary, palette5Tertiary, palette5Accent,
            palette6Primary, palette6Secondary, palette6Tertiary, palette6Accent,
            palette7Primary, palette7Secondary, palette7Tertiary, palette7Accent,
            palette8Primary, palette8Secondary, palette8Tertiary,
            palette9Primary, palette9Secondary, palette9Tertiary, palette9Accent,
            palette10Primary, palette10Secondary, palette10Tertiary,
            palette11Primary, palette11Secondary, palette11Tertiary, palette11Accent,
            palette12Primary, palette12Secondary, palette12Tertiary,
            palette13Primary, palette13Secondary, palette13Tertiary, palette13Accent,
            palette14Primary, palette14Secondary, palette14Tertiary, palette14Accent,
            palette15Primary, palette15Secondary, palette15Tertiary, palette15Accent,
            palette16Primary, palette16Secondary, palette16Tertiary,
            palette17Primary, palette17Secondary, palette17Tertiary, palette17Accent,
            palette18Primary, palette18Secondary, palette18Tertiary, palette18Accent,
            palette19Secondary;
}
