package app.listener;

/**
 * Told whether any row is checked after a check box changes.
 */
public interface OnSelectionChangeListener {
    void onSelectionChanged(boolean anyChecked);
}
