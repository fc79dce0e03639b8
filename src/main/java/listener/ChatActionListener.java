package listener;

import app.model.ValuesRecord;

/**
 * Row tap and menu choices of a chat list (ChatBoxAdapter, ChatAdapter).
 */
public interface ChatActionListener {
    void onOpen(ValuesRecord item);

    void onAdd(ValuesRecord item);

    void onDelete(ValuesRecord item);

    void onUpdateContact(ValuesRecord item);
}
