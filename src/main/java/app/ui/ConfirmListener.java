package app.ui;

public interface ConfirmListener {
    void onConfirm();

    void onCancel();
}
