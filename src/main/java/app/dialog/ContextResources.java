package app.dialog;

import android.content.Context;
import android.content.res.Resources;

/**
 * Exposes ResourceHelper's resource lookup through this final class.
 */
public final class ContextResources extends ResourceHelper
{
    public static Resources getResources(Context context)
    {
        return ResourceHelper.getResources(context);
    }
}
