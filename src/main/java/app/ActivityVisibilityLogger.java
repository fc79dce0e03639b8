/*
 * Counts activity lifecycle events in static counters that every instance shares, and logs on each
 * pause whether the app is still in the foreground and on each stop whether it is still visible.
 * Foreground means more resumes than pauses, and visible means more starts than stops.
 */
package app;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

/**
 * Logs Android application transitions to/from the foreground/background.
 */
public class ActivityVisibilityLogger implements Application.ActivityLifecycleCallbacks 
{
	/**
	 * These counters are never reset, so each check compares totals counted since the class was
	 * loaded.
	 */
	private static int resumedCount = 0;
	private static int pausedCount = 0;
	private static int startedCount = 0;
	private static int stoppedCount = 0;

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) { }

	@Override
	public void onActivityStarted(Activity activity) 
	{
		startedCount++;
	}

	@Override
	public void onActivityResumed(Activity activity) 
	{
		resumedCount++;
	}

	@Override
	public void onActivityPaused(Activity activity) 
	{
		pausedCount++;	
		// Example: after two resumes and one pause, this pause makes the counts 2 and 2, so 2 > 2
		// logs false.
		Log.i("test","application is in foreground: " + (resumedCount > pausedCount));
	}

	@Override
	public void onActivityStopped(Activity activity) 
	{
		stoppedCount++;
		// Android stops an activity after the next one has started, so going from A to B gives 2
		// starts and 1 stop, which logs true.
		Log.i("test", "application is visible: "+ (startedCount > stoppedCount));
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }

	@Override
	public void onActivityDestroyed(Activity activity) { }
}
