/*
 * One fixed int constant, assigned once in a static initializer.
 */
package com.android.ex.chips;

public final class ChipIconId {
    public static final int chipIconId;

    public ChipIconId() {
    }

    static {
        chipIconId = 2131361797;
    }
}
