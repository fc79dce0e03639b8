package com.android.ex.chips;

import android.content.res.Resources;

/**
 * Stand-in for the chips library's recipient editor: only the callback RecipientViewHelper takes.
 */
public class RecipientEditor {
    public interface RecipientEditorCallback {
        CharSequence getTypeLabel(Resources res, int type, String label);
    }
}
