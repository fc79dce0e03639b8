/*
 * Three fixed int constants, each assigned once in a static initializer; no instance state exists.
 */
package com.android.ex.chips;

public final class ChipStringIds {
    public static final int firstStringId;
    public static final int secondStringId;
    public static final int thirdStringId;

    public ChipStringIds() {
    }

    static {
        firstStringId = 2131689541;
        secondStringId = 2131689543;
        thirdStringId = 2131689561;
    }
}
