package app.ui;

import app.model.ValuesRecord;

/**
 * A record picked from a menu or a list.
 */
public interface ContactCallback {
    void onSelected(ValuesRecord record);
}
