/*
 * Computes geometry and paints for a circular profile image, with initials drawn near its bottom.
 * generatePoints must run first to store the container size and scale. The initials must be set
 * before generateShimmedText, which reads both to size and position the text and to build the
 * background paint and image rectangle.
 */
package com.ixsatro.android.commonlibrary.views;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Typeface;

public class ProfileImageHelper {

    // Points to draw circle.
    private PointF mImageCenter;

    // Area to draw image.
    private RectF  mImageRect;
    private float  mMainCircleImageRadius;

    public float   mContainerWidth;
    public float   mContainerHeight;
    /**
     * Divisor applied to the container size. For example, width 200 at scale 2 gives a center x of
     * 50 and a radius of 50.
     */
    private float  mMainCircleScale;

    private Paint  mTextPaint;

    private PointF mTextCenter;

    private Paint  mBackgroundPaint;

    private String mProfileInitials;

    private int    mOneDpValue;

    private Typeface mTypeface;

    //Static text size
    private boolean mTextSizeStatic = false;

    //Profile initials text size
    private int mProfileInitialsTextSize = -1;

    private void generateShimmedText() {

        mTextPaint = new Paint();
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTextAlign(Paint.Align.LEFT);

        if (mTextSizeStatic) {
            // A static size is also divided by the scale, so 24 at scale 2 gives 12. Otherwise the
            // size is radius/4, so a radius of 50 gives 12.5.
            mTextPaint.setTextSize(mProfileInitialsTextSize / mMainCircleScale);
        } else {
            mTextPaint.setTextSize(mMainCircleImageRadius / 4);
        }

        mTextPaint.setTypeface(mTypeface);

        // x centers the initials horizontally. y sits at seven quarters of center y (87.5 for a
        // center of 50), shifted by half the text height minus the smaller of descent and ascent.
        mTextCenter = new PointF(mImageCenter.x - mTextPaint.measureText(mProfileInitials, 0, mProfileInitials.length()) / 2,
                                 mImageCenter.y * 7 / 4 + (mTextPaint.descent() - mTextPaint.ascent()) / 2 - Math.min(mTextPaint.descent(), -mTextPaint.ascent()));


        mBackgroundPaint = new Paint();
        mBackgroundPaint.setAntiAlias(true);
        mBackgroundPaint.setColor(Color.parseColor("#FFE3ECF7"));
        mBackgroundPaint.setStyle(Paint.Style.FILL);

        // The rectangle runs from the origin to width/scale by height/scale, matching twice the
        // stored center.
        mImageRect = new RectF(0, 0, mImageCenter.x * 2, mImageCenter.y * 2);

    }

    public void generatePoints(float width, float height, float mCircleSize, int oneDpValue) {
        mImageCenter = new PointF(width / 2 / mCircleSize, height / 2 / mCircleSize);
        mMainCircleImageRadius = width / 2 / mCircleSize;

        mOneDpValue = oneDpValue;
        mMainCircleScale = mCircleSize;

        mContainerWidth = width;
        mContainerHeight = height;
    }

    public void setProfileInitialsTextSize(int size) {
        mProfileInitialsTextSize = size;
    }

    public void setProfileInitials(String initialString) {
        mProfileInitials = initialString;
    }


    public String getmProfileInitials() {
        return mProfileInitials;
    }

    public void setTextSizeStatic(boolean isStatic) {
        mTextSizeStatic = isStatic;
    }

    public void setTypeface(Typeface tf)
    {
        mTypeface = tf;
    }


}
