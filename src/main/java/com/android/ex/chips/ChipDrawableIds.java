/*
 * Four fixed int constants, each assigned once in a static initializer; the class keeps no other
 * state and needs no instance.
 */
package com.android.ex.chips;

public final class ChipDrawableIds {
    public static final int firstDrawableId;
    public static final int secondDrawableId;
    public static final int thirdDrawableId;
    public static final int fourthDrawableId;

    public ChipDrawableIds() {
    }

    static {
        firstDrawableId = 2131230856;
        secondDrawableId = 2131230857;
        thirdDrawableId = 2131230858;
        fourthDrawableId = 2131230859;
    }
}
