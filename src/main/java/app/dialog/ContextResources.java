package app.dialog;

import android.content.Context;
import android.content.res.Resources;

import com.google.android.gms.common.GooglePlayServicesUtilLight;

/**
 * Exposes GooglePlayServicesUtilLight's resource lookup through this final class.
 */
public final class ContextResources
{
    public static Resources getResources(Context context)
    {
        return GooglePlayServicesUtilLight.getRemoteResource(context);
    }
}
