/*
 * Sets up app-wide state when the application is created. It runs the initializer, turns on
 * StrictMode thread checks when logging allows it, stores itself for static lookup, loads the
 * default settings, builds the SharedSink component and registers the visibility logger. Both
 * static accessors return null until onCreate has run.
 */
package app;

import android.content.Context;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.util.Log;

import base.BaseApplication;
import app.singleton.AppSingletonProvider;
import app.singleton.SharedSink;
import com.startup.lotovip.R;
import setup.AppInitializer;

/**
 * This class extends Application so that we can grab the SharedSink
 * singleton.
 */
public class MessagingApplication extends BaseApplication 
{
	private static MessagingApplication instance;
	public static MessagingApplication getInstance()
	{
		return instance;
	}

	private SharedSink component;

	public static SharedSink getComponent(Context context) 
	{
		// The cast succeeds only when this class is the app's Application, and otherwise throws
		// ClassCastException.
		return ((MessagingApplication) context.getApplicationContext()).component;
	}

	// enables StrictMode when the "Mms:strictmode" tag is loggable at DEBUG level
	@Override
	public void onCreate() 
	{
		super.onCreate();
		AppInitializer.initialize();

		if (Log.isLoggable("Mms:strictmode", Log.DEBUG)) 
		{
			StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
					.detectAll()
					.penaltyLog()
					.build());
		}

		instance = this;
		// With readAgain set to false, defaults are written only on the first call, so values the
		// user has changed are kept.
		PreferenceManager.setDefaultValues(this, R.xml.settings, false);		
		component = AppSingletonProvider.getSingleton(this);

		registerActivityLifecycleCallbacks(new ActivityVisibilityLogger());

	}
}
