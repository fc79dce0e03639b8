package com.cunoraz.tagview;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import app.resources.ItemConfig;

/**
 * Stand-in for the TagView widget of com.github.Cutta:TagView (JitPack, not served): shows each
 * ItemConfig tag (the library's Tag) as a rounded label, with its delete sign when deletable, and
 * reports taps on the label and on the delete sign.
 */
public class TagView extends LinearLayout {
    public interface OnTagClickListener {
        void onTagClick(ItemConfig tag, int position);
    }

    public interface OnTagDeleteListener {
        void onTagDeleted(TagView view, ItemConfig tag, int position);
    }

    private final List<ItemConfig> tags = new ArrayList<>();
    private OnTagClickListener clickListener;
    private OnTagDeleteListener deleteListener;

    public TagView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void addTag(ItemConfig tag) {
        tags.add(tag);
        drawTags();
    }

    public void remove(int position) {
        tags.remove(position);
        drawTags();
    }

    public List<ItemConfig> getTags() {
        return tags;
    }

    public void setOnTagClickListener(OnTagClickListener listener) {
        clickListener = listener;
    }

    public void setOnTagDeleteListener(OnTagDeleteListener listener) {
        deleteListener = listener;
    }

    private void drawTags() {
        removeAllViews();
        for (int i = 0; i < tags.size(); i++) {
            final ItemConfig tag = tags.get(i);
            final int position = i;
            LinearLayout row = new LinearLayout(getContext());
            GradientDrawable background = new GradientDrawable();
            background.setColor(tag.fillColor);
            background.setCornerRadius(dp(tag.radius));
            row.setBackground(background);
            row.setPadding(dp(8), dp(4), dp(8), dp(4));
            TextView label = new TextView(getContext());
            label.setText(tag.label);
            label.setTextColor(tag.textColor);
            label.setTextSize(tag.textSize);
            label.setOnClickListener(v -> {
                if (clickListener != null) clickListener.onTagClick(tag, position);
            });
            row.addView(label);
            if (tag.deletable) {
                TextView delete = new TextView(getContext());
                delete.setText("  " + tag.deleteIcon);
                delete.setTextColor(tag.deleteIndicatorColor);
                delete.setTextSize(tag.deleteIndicatorSize);
                delete.setOnClickListener(v -> {
                    if (deleteListener != null) deleteListener.onTagDeleted(this, tag, position);
                });
                row.addView(delete);
            }
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.setMargins(0, dp(2), 0, dp(2));
            addView(row, params);
        }
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
