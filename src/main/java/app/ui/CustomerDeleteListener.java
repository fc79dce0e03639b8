package app.ui;

import app.model.ValuesRecord;

public interface CustomerDeleteListener {
    void onDelete(ValuesRecord customer);
}
