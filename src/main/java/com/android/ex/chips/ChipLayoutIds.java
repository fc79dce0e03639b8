/*
 * Layout ids held as constants; RecipientViewHelper passes singleLayoutId and defaultLayoutId to
 * LayoutInflater.inflate, while the other two are not read there.
 */
package com.android.ex.chips;

public final class ChipLayoutIds {
    public static final int singleLayoutId;
    public static final int defaultLayoutId;
    public static final int thumbnailLayoutId;
    public static final int chipLayoutId;

    public ChipLayoutIds() {
    }

    static {
        singleLayoutId = 2131492920;
        defaultLayoutId = 2131492921;
        thumbnailLayoutId = 2131492925;
        chipLayoutId = 2131493006;
    }
}
