package base;

import android.app.Application;

import app.sms.DbSupport;

/**
 * The app's Application base: opens the database when the app starts.
 */
public class BaseApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        DbSupport.initDatabase(this);
    }
}
