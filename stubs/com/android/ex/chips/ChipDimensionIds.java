package com.android.ex.chips;

/**
 * Stand-in for the chips library's R.dimen ids; its resources are not part of this build (0: no
 * resource).
 */
public final class ChipDimensionIds {
    public static int itemTextPadding;
}
