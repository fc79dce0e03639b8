/*
 * Draws round avatar bitmaps. createLetterBitmap fills a square with one colour and writes the
 * first letter of a name on it in a contrasting colour, then toCircle clips the square to a circle
 * and recycles it; toCircle also rounds decoded photos on its own. getLetterColor gives each name
 * a randomly picked palette colour and keeps it in a static map.
 */
package com.android.ex.chips;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import app.util.DisplayMetricsUtil;

import java.util.HashMap;
import java.util.Map;

public class LetterAvatar {
    /**
     * Lives for the whole process: once a name has a colour, every later call for that name
     * returns it, and entries are never removed.
     */
    private static Map<String, Integer> letterColorCache = new HashMap();

    public LetterAvatar() {
    }

    static Bitmap toCircle(Bitmap bitmap) {
        if(bitmap == null) {
            return null;
        } else {
            int w = bitmap.getWidth();
            int h = bitmap.getHeight();
            Bitmap circle = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Path path = new Path();
            path.addCircle((float)(w / 2), (float)(h / 2), (float)Math.min(w, h / 2), Path.Direction.CCW);
            Canvas canvas = new Canvas(circle);
            canvas.clipPath(path);
            canvas.drawBitmap(bitmap, 0.0F, 0.0F, null);
            // The source is recycled, so callers must not draw or reuse the bitmap they passed in.
            bitmap.recycle();
            return circle;
        }
    }

    public static int getLetterColor(Context context, String name) {
        if(name == null) {
            // All null names share this key and therefore one cached colour.
            name = "a";
        }

        if(letterColorCache.containsKey(name)) {
            return letterColorCache.get(name);
        } else {
            PaletteProvider.ColorPalette palette = PaletteProvider.pickPalette(context);
            int color = palette.color;
            letterColorCache.put(name, Integer.valueOf(color));
            return color;
        }
    }

    private static String firstLetter(String name) {
        char first = 97;
        return name != null && name.length() > 0?name.substring(0, 1):String.valueOf(first);
    }

    public static Bitmap createAvatar(Context context, RecipientEntry entry) {
        return createLetterBitmap(context, entry.getDisplayName(), entry.getAvatarColor(context));
    }

    public static Bitmap createLetterBitmap(Context context, String letter, int color) {
        int size = (int) DisplayMetricsUtil.dpToPx(context.getResources(), 72);

        Bitmap bitmap;
        try {
            bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        }catch(OutOfMemoryError e) {
            // One retry at half size; a second OutOfMemoryError is not caught and reaches the
            // caller.
            size /= 2;
            bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(color);
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        boolean isLightColor = isLightColor(color);
        paint.setColor(context.getResources().getColor(isLightColor? android.R.color.white: ChipResourceIds.letterTextColor));
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setAntiAlias(true);
        // Truncated to whole pixels: a 144 px bitmap gets 144 / 1.5 = 96 px text.
        float textSize = (float)((int)((float)size / 1.5F));
        paint.setTextSize(textSize);

        try {
            // Ascent is negative, so subtracting the mean of descent and ascent moves the baseline
            // down and centres the glyph vertically; a drawing failure is only logged, leaving a
            // plain coloured circle.
            canvas.drawText(firstLetter(letter).toUpperCase(), (float)(canvas.getWidth() / 2), (float)((int)((float)(canvas.getHeight() / 2) - (paint.descent() + paint.ascent()) / 2.0F)), paint);
        }catch (Throwable e) {
            e.printStackTrace();
        }

        return toCircle(bitmap);
    }

    // True when the background is dark enough to take white text.
    private static boolean isLightColor(int color) {
        // Weighted luma over 255: true when luma is at most 178.5, e.g. mid grey (128,128,128)
        // gives 1 - 128/255 ≈ 0.498, so true.
        return 1.0D - (0.299D * (double)Color.red(color) + 0.587D * (double)Color.green(color) + 0.114D * (double)Color.blue(color)) / 255.0D >= 0.3D;
    }
}
