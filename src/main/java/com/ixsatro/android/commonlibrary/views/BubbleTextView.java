package com.ixsatro.android.commonlibrary.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

/**
 * JLTextView that shows a loaded image at its left or right edge, keeping the other compound
 * drawables.
 */
public class BubbleTextView extends JLTextView {

    public BubbleTextView(Context context) {
        super(context);
    }

    public BubbleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLeftBitmap(Bitmap bitmap) {
        Drawable[] drawables = getCompoundDrawables();
        setCompoundDrawablesWithIntrinsicBounds(new BitmapDrawable(getResources(), bitmap), drawables[1], drawables[2], drawables[3]);
    }

    public void setRightBitmap(Bitmap bitmap) {
        Drawable[] drawables = getCompoundDrawables();
        setCompoundDrawablesWithIntrinsicBounds(drawables[0], drawables[1], new BitmapDrawable(getResources(), bitmap), drawables[3]);
    }
}
