package app.ui;

import android.content.Context;
import android.widget.RadioButton;

/**
 * Radio buttons for the pick dialogs' RadioGroups.
 */
public class RadioButtonFactory {
    public static RadioButton create(Context context) {
        return new RadioButton(context);
    }
}
