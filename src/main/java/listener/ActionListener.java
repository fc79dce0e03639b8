package listener;

/**
 * The key of the menu item picked (PopupMenus).
 */
public interface ActionListener {
    void onAction(String key);
}
