/*
 * Computes a text size that scales a string down in proportion so its measured width fits the
 * TextView's width minus its left and right padding. If the text already fits, the current size is
 * returned unchanged.
 */
package com.melretra.pastpapersalevel.Utils;

import android.graphics.Paint;
import android.graphics.Rect;
import android.widget.TextView;

public class TextSizeUtils {

    public static float getAutoFitTextSize(TextView textView, String text) {
        Paint paint = new Paint();
        Rect bounds = new Rect();
        paint.setTextSize(textView.getTextSize());
        paint.getTextBounds(text, 0, text.length(), bounds);
        float textWidth = bounds.width();

        // getWidth() is 0 before layout, so this should be called after the view has been
        // measured.
        float availableWidth = textView.getWidth() - textView.getPaddingLeft() - textView.getPaddingRight();
        if (textWidth > availableWidth) {
            // For example, 200 px of text in 150 px of space gives a factor of 0.75, so a 40 px
            // size becomes 30 px.
            float scaleFactor = availableWidth / textWidth;
            return textView.getTextSize() * scaleFactor;
        } else {
            return textView.getTextSize();
        }
    }
}
