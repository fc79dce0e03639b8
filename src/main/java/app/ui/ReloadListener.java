package app.ui;

public interface ReloadListener {
    void onReload();
}
