/*
 * Contract for creating, removing and updating items built on ActionFactory.
 */
package app.sync;

import action.ActionFactory;

public interface ItemCallback {
    ActionFactory createItem(ActionFactory.Action callback);

    void removeItem(ActionFactory action);

    void updateItem(ActionFactory action);
}
