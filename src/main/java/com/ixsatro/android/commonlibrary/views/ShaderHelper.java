package com.ixsatro.android.commonlibrary.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;

/**
 * Base of the image shaders: subclasses draw the image under matrix and lay out their geometry in
 * calculate; oneDpValue is one dp in pixels, set by init.
 */
public abstract class ShaderHelper {
    protected final Matrix matrix = new Matrix();
    protected int oneDpValue;

    public void init(Context context, AttributeSet attrs, int defStyle) {
        oneDpValue = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, context.getResources().getDisplayMetrics()));
    }

    public abstract void draw(Canvas canvas, Paint imagePaint, Paint borderPaint);

    public abstract void reset();

    public abstract void calculate(int bitmapWidth, int bitmapHeight, float width, float height, float scale, float translateX, float translateY);
}
