/*
 * Button that paints a bitmap image to the left of its label and keeps image, gap and text centred
 * together as one group. The constructor reads size, gap and drawable from styled attributes.
 * handleDrawable turns the drawable into a bitmap and a source rectangle covering all of it.
 * onDraw shifts the label and places the bitmap beside it, and setCustomDrawable swaps the image
 * at runtime through the same path.
 */
package mappen.android.juxtalab.com.mappen.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.ixsatro.android.commonlibrary.views.JLButton;

import mappen.android.juxtalab.com.mappen.R;

/**
 * Use attribute mDrawableButton to get the resources
 * drawableWidth - 0
 * drawableHeight - 1
 * drawablePadding - 2
 * drawable - 3
 * In order to show you need to define drawablePadding
 *
 */
public class ButtonWithDrawable extends JLButton {

    private Drawable mDrawable;
    /**
     * -1 marks a dimension that was not supplied; onDraw checks only the padding for this marker
     * before drawing the image.
     */
    private long mDrawableWidth = -1;
    private long mDrawableHeight = -1;
    private long mDrawablePadding = -1;

    private Paint mPaint;
    private Rect mSrcRect;
    private Bitmap mBitMap;
    public ButtonWithDrawable(Context context) {
        super(context);
    }

    public ButtonWithDrawable(Context context, AttributeSet attrs) {
        super(context, attrs);
        if(attrs != null) {
            // Indices 0 to 3 follow the attribute order of the mDrawableButton styleable, the -1
            // defaults keep the not-set marker, and recycle hands the array back once read.
            TypedArray theArray = context.obtainStyledAttributes(attrs, R.styleable.mDrawableButton, 0, 0);
            mDrawableWidth = theArray.getDimensionPixelSize(0, -1);
            mDrawableHeight = theArray.getDimensionPixelSize(1, -1);
            mDrawablePadding = theArray.getDimensionPixelSize(2, -1);
            mDrawable = theArray.getDrawable(3);
            theArray.recycle();
        }
        handleDrawable();
    }

    private void handleDrawable() {
        if(mDrawable != null) {
            mBitMap = drawableToBitmap(mDrawable);
            mPaint = new Paint();
            // The source rectangle spans the whole bitmap, so drawBitmap scales the full image
            // into the width and height taken from the attributes.
            mSrcRect = new Rect(0, 0, mBitMap.getWidth(), mBitMap.getHeight());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if(mDrawablePadding != -1 && mDrawable != null) {
            // Moving the canvas right by half of image plus gap centres the whole group. Example:
            // button 200, label 100, image 24, gap 8 gives shift 16 and label 66 to 166; left is
            // 100 - 50 - 24 - 8 = 18, drawn at 34 to 58, leaving an 8 gap and a group 34 to 166
            // centred at 100.
            int shift = (int) (mDrawableWidth + mDrawablePadding)/2;
            canvas.save();
            canvas.translate(shift, 0);
            super.onDraw(canvas);
            float width = getPaint().measureText((String) getText());
            int left = (int) ((getWidth() / 2.0f) - (width / 2.0f) - mDrawableWidth - mDrawablePadding);
            int top = getHeight()/2 - (int) mDrawableHeight/2;
            Rect mDstRect = new Rect(left, top, left + (int) mDrawableWidth, top + (int) mDrawableHeight);
            canvas.drawBitmap(mBitMap, mSrcRect, mDstRect, mPaint);
            canvas.restore();
        } else {
            super.onDraw(canvas);
        }
    }


    /**
     * Returns the drawable's own bitmap when it has one; otherwise renders it once into a new
     * ARGB_8888 bitmap of its intrinsic size, which must be positive for createBitmap to succeed.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        Bitmap bitmap;
        if (drawable instanceof BitmapDrawable) {
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        } else {
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
        }

        return bitmap;
    }

    /**
     * Width, height and gap stay as read from attributes; invalidate makes onDraw run again with
     * the new bitmap.
     */
    public void setCustomDrawable(Drawable drawable) {
        mDrawable = drawable;
        handleDrawable();
        invalidate();
    }
}
