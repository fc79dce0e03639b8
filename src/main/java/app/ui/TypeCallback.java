package app.ui;

public interface TypeCallback {
    void onTypeSelected(int type);
}
