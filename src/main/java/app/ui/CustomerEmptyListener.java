package app.ui;

/**
 * Marker passed to CustomerAdapter.setEmptyListener; it has no callback.
 */
public interface CustomerEmptyListener {
}
