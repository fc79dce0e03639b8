/*
 * Chooses the context that a Material view inflates with. wrapContext reads the
 * materialThemeOverlay attribute from the view's attributes and default style and wraps the
 * context in a ContextThemeWrapper with that overlay. It then reapplies any theme set on the view
 * itself, so that theme takes precedence over the overlay. With no overlay, or a context that is
 * already a wrapper for that overlay, the context comes back unchanged.
 */
package ui.theme;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.view.ContextThemeWrapper;

import com.google.android.material.R;

public class ContextThemeHelper {
    private static final int[] themeAttrs = new int[]{android.R.attr.theme, R.attr.theme};
    private static final int[] styleAttrs = new int[]{R.attr.materialThemeOverlay};

    private static int getThemeResourceId(Context context, AttributeSet attributeSet) {
        TypedArray typedArray = context.obtainStyledAttributes(attributeSet, themeAttrs);
        int androidThemeId = typedArray.getResourceId(0, 0);
        int appThemeId = typedArray.getResourceId(1, 0);
        // Recycled once both ids are read, so the array is not used after this.
        typedArray.recycle();
        // android:theme wins when both are set; the app theme attribute is used only when
        // android:theme is absent (0).
        return androidThemeId == 0 ? appThemeId : androidThemeId;
    }

    private static int getStyleResourceId(Context context, AttributeSet attributeSet, int defStyleAttr, int defStyleRes) {
        TypedArray typedArray = context.obtainStyledAttributes(attributeSet, styleAttrs, defStyleAttr, defStyleRes);
        int styleId = typedArray.getResourceId(0, 0);
        typedArray.recycle();
        return styleId;
    }


    // Wraps the context with the overlay theme unless it already carries that theme.
    public static Context wrapContext(Context context, AttributeSet attributeSet, int defStyleAttr, int defStyleRes) {
        int overlayId = ContextThemeHelper.getStyleResourceId(context, attributeSet, defStyleAttr, defStyleRes);
        boolean alreadyWrapped = context instanceof ContextThemeWrapper
                && ((ContextThemeWrapper) context).getThemeResId() == overlayId;
        if (overlayId != 0 && !alreadyWrapped) {
            Context wrapped = new ContextThemeWrapper(context, overlayId);
            int themeId = ContextThemeHelper.getThemeResourceId(context, attributeSet);
            if (themeId != 0) {
                // Passing true forces the view's own theme values over any the overlay already
                // set.
                wrapped.getTheme().applyStyle(themeId, true);
            }
            return wrapped;
        }
        return context;
    }
}
