package app.util;

import android.content.res.Resources;

/**
 * Lớp tiện ích để chuyển đổi những đơn vị đo lường hiển thị.
 */
public class DisplayMetricsUtil {

    /**
     * Chuyển đổi đơn vị DP (density-independent pixels) sang PX (pixels).
     *
     * @param resources Đối tượng Resources để lấy thông tin về màn hình.
     * @param dp        Giá trị theo đơn vị DP cần chuyển đổi.
     * @return Giá trị đã chuyển đổi theo đơn vị PX.
     */
    public static float dpToPx(Resources resources, float dp) {
        final float scale = resources.getDisplayMetrics().density;
        // Adds 0.5 so that truncating the result to int rounds to the nearest pixel: 10 dp at
        // density 2.75 gives 27.5 + 0.5 = 28.0.
        return (dp * scale + 0.5f);
    }

    /**
     * Chuyển đổi đơn vị SP (scale-independent pixels) sang PX (pixels).
     *
     * @param resources Đối tượng Resources để lấy thông tin về màn hình.
     * @param sp        Giá trị theo đơn vị SP cần chuyển đổi.
     * @return Giá trị đã chuyển đổi theo đơn vị PX.
     */
    public static float spToPx(Resources resources, float sp) {
        final float scale = resources.getDisplayMetrics().scaledDensity;
        // scaledDensity includes the user's font size setting, and no rounding offset is added
        // here: 14 sp at 3.0 gives 42.0.
        return sp * scale;
    }
}
