/*
 * Computes and caches the geometry and paints for a round group image with optional overlays: a
 * bottom text band, a count badge at the upper right, a mute icon circle at the lower left and a
 * centered selection mark. Callers first set the flags, drawables, count and sizes through the
 * setters, then call generatePoints with the container size, scale and one-dp pixel value. That
 * call fills every position, path and paint, and a drawing class reads them back through the
 * getters. Badge, band and main-circle values are divided by the scale so they fit a scaled
 * drawing space; selection and mute values stay in container pixels.
 */
package com.ixsatro.android.commonlibrary.views;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.Log;

public class GroupCircleHelper {

    /**
     * Raw group count. Values of zero or less hide the badge.
     */
    private int mCount;
    /**
     * Badge shape, chosen by initRightPaintsBasedOnCount from the digit count. It stays CIRCLE
     * until a positive count is set.
     */
    private Mode mMode = Mode.CIRCLE;
    private Path mRightRectangularPath;
    /**
     * Text shown in place of the number for counts above 99 (see getCount).
     */
    private String mTripleDigitsCount;
    private PointF mCountCenter;
    private RectF mRightRectangularRectF;
    private RectF mRightRectangularCountRectF;
    private Path mRightRectangularCountPath;
    public float mContainerHeight;
    public float mContainerWidth;
    private float mMainCircleImageRadius;
    private float mMainCircleScale;
    private Paint mShimBackgroundPaint;
    private RectF mShimRectF;
    /**
     * Radius of the lower-left mute circle in container pixels; -1 until initLeftCircle runs.
     */
    private float mSubCircleImageRadius = -1;
    /**
     * Badge radius in scaled units; -1 until initRightCircle runs.
     */
    private float mRightCircleRadius = -1;
    /**
     * Eight corner radii (an x and y pair for each of four corners) for the rounded badge paths,
     * filled by initRadii.
     */
    private float mRadii[] = new float[8];
    private PointF mImageCenter;
    private PointF mLeftCircleCenter;
    private Paint mLeftCirclePaint;
    private PointF mRightCircleCenter;
    private Paint mRightCirclePaint;
    private Paint mRightCircleCountPaint;
    private Paint mRightCountTextPaint;
    private Drawable mLeftBottomDrawable;
    private Drawable mSelectedDrawable;
    private Matrix mMatrix;
    private float mSubCircleScale;
    private int mOneDpValue;
    private Typeface mTypeface;
    private boolean mShowShimmedText = false;
    private boolean mShowCounts = false;
    private boolean mShowMute = false;
    private boolean mShowSelected = false;
    private PointF mSelectedPointF;
    private PointF mTextCenter;
    private Paint mTextPaint;
    /**
     * -1 means no stroke; shouldDrawStroke tests for exactly this value.
     */
    private float mStrokeWidth = -1;
    private boolean mShowStroke = false;
    private int mCountTextSize = -1;
    private int mShimTextSize = -1;
    private boolean mTextSizeStatic = false;
    private String mShimmedText;
    /**
     * Badge corner radius in dp before scaling.
     */
    private final static int mRadius = 28;
    /**
     * Badge border thickness in dp, used both for the rectangle padding and for the ring left
     * around the circular badge.
     */
    private final static int mBorderWidth = 2;


    public void setShimmedText(String shimmedText) {
        mShimmedText = shimmedText;
    }

    public void setLeftBottomDrawable(Drawable drawable){
        mLeftBottomDrawable = drawable;
    }

    public void setSelectedDrawable(Drawable drawable){
        mSelectedDrawable = drawable;
    }

    public void setStrokeWidth(float strokeWidth){
        mStrokeWidth = strokeWidth;
    }

    /**
     * True for any width other than the -1 sentinel, including 0.
     */
    public boolean shouldDrawStroke(){
        if(mStrokeWidth == -1){
            return false;
        }else {
            return true;
        }
    }

    public float getStrokeWidth(){
        return mStrokeWidth;
    }

    public enum Mode{
        CIRCLE,
        DOUBLE_DIGITS,
        TRIPLE_DIGITS
    }

    public void setCountTextSize(int countTextSize){
        mCountTextSize = countTextSize;
    }

    public void setShimTextSize(int shimTextSize){
        mShimTextSize = shimTextSize;
    }

    public void setTextSizeStatic(boolean textSizeStatic){
        mTextSizeStatic = textSizeStatic;
    }


    /**
     * x is shifted left by half the text width because the paint is left-aligned. y places the
     * baseline so the glyph box is centered: with ascent -12 and descent 4 the baseline is center
     * + 8 - 4 = center + 4, so the text spans center-8 to center+8. This needs mRightCircleCenter
     * and mRightCountTextPaint to be set first.
     */
    private void generateCountTextCenter (){
        mCountCenter = new PointF();
        mCountCenter.set(mRightCircleCenter.x - mRightCountTextPaint.measureText(getCount(), 0, getCount().length()) / 2, mRightCircleCenter.y + (mRightCountTextPaint.descent() - mRightCountTextPaint.ascent()) / 2 - Math.min(mRightCountTextPaint.descent(), -mRightCountTextPaint.ascent()));
    }

    /**
     * Puts the mute circle on the main circle's rim at 45 degrees down-left, using width for both
     * axes. With width 200 and one dp = 2, the radius is (200*0.2929 - 20)/2 ≈ 19.29, and the
     * center is (29.29, 170.71), the rim point of a radius-100 circle centered at (100,100). The
     * 10 dp subtracted leaves the circle 5 dp inside the corner gap on each side.
     */
    private void initLeftCircle(float width){
        mSubCircleImageRadius = (float)((width * (1.0f - (1.0f/Math.sqrt(2)))) - (mOneDpValue * 10)) / 2;
        // Needs mSubCircleImageRadius already computed, since the scale maps the bitmap width to
        // the circle diameter.
        generateMatrix();
        mLeftCircleCenter = new PointF();
        mLeftCircleCenter.set(mSubCircleImageRadius + mOneDpValue * 5, (float)((width * ((1.0f/Math.sqrt(2)) + 1)) / 2));
        mLeftCirclePaint = new Paint();
        mLeftCirclePaint.setAntiAlias(true);
        mLeftCirclePaint.setColor(Color.WHITE);
        mLeftCirclePaint.setStyle(Paint.Style.FILL);

    }

    private void initRightCircle(float width){
        // Same corner-gap formula as the left circle but with 6 dp of margin. The result is
        // divided by the main scale, so the badge lands on the upper-right rim point in the same
        // scaled units as mImageCenter.
        mRightCircleRadius = (float)((width * (1.0f - (1.0f/Math.sqrt(2)))) - (mOneDpValue * 6)) / 2 / mMainCircleScale;
        mRightCircleCenter = new PointF();
        // x is w(1+1/√2)/2 and y is r + 3dp, which reduces to w(1-1/√2)/2. Both are the 45-degree
        // upper-right rim point, divided by the scale.
        mRightCircleCenter.set((float)((width * ((1.0f/Math.sqrt(2)) + 1)) / 2) / mMainCircleScale, mRightCircleRadius + (mOneDpValue * 3) / mMainCircleScale);
        // CIRCLE mode draws circles straight from the center and radius, so only the two
        // rectangular modes need paths.
        switch (mMode) {
            case DOUBLE_DIGITS:
                generateRectangularPaths();
                break;
            case TRIPLE_DIGITS:
                generateRectangularPaths();
                break;
        }
    }

    /**
     * Builds two rounded rectangles. The inner count path is the badge circle's bounding box
     * widened by one border on the left and right. The outer path grows that box by a further
     * border on every side. With radius 20, border 2 and scale 1, the inner box is 44x40 and the
     * outer one 48x44. The outer is filled first and the inner drawn over it, which leaves a
     * border-wide rim.
     */
    private void generateRectangularPaths (){
        initRadii();

        float border = (mOneDpValue * mBorderWidth) / mMainCircleScale;
        mRightRectangularCountRectF = new RectF(mRightCircleCenter.x - mRightCircleRadius - (mOneDpValue * mBorderWidth) / mMainCircleScale, mRightCircleCenter.y - mRightCircleRadius, mRightCircleCenter.x + mRightCircleRadius + (mOneDpValue * mBorderWidth) / mMainCircleScale, mRightCircleCenter.y + mRightCircleRadius);
        mRightRectangularCountPath = new Path();
        mRightRectangularCountPath.addRoundRect(mRightRectangularCountRectF, mRadii, Path.Direction.CW);
        mRightRectangularRectF = new RectF(mRightRectangularCountRectF.left - border, mRightRectangularCountRectF.top - border, mRightRectangularCountRectF.right + border, mRightRectangularCountRectF.bottom + border);
        mRightRectangularPath = new Path();
        mRightRectangularPath.addRoundRect(mRightRectangularRectF, mRadii, Path.Direction.CW);
    }

    private void initRadii() {
        for (int i = 0; i < mRadii.length; i++) {
            // Every corner gets the same 28 dp radius, converted to scaled units.
            mRadii[i] = (mRadius * mOneDpValue) / mMainCircleScale;
        }
    }

    private void generateMatrix(){
        mMatrix = new Matrix();
        // Renders the drawable to a bitmap only to read its width. With a 48-pixel bitmap and a
        // radius of 19.29 the scale is about 0.80, so the bitmap is drawn at the circle's
        // diameter.
        mSubCircleScale = mSubCircleImageRadius * 2 / getBitmap().getWidth();
        mMatrix.setScale(mSubCircleScale, mSubCircleScale);
    }

    /**
     * Renders mLeftBottomDrawable to a new ARGB bitmap at its intrinsic size on every call, and
     * returns null when no drawable is set.
     */
    public Bitmap getBitmap(){
        Bitmap bitmap = null;
        if(mLeftBottomDrawable != null){
            // Drawables with no intrinsic size, such as plain color drawables, are rendered into a
            // 1x1 bitmap.
            if (mLeftBottomDrawable.getIntrinsicWidth() <= 0 || mLeftBottomDrawable.getIntrinsicHeight() <= 0) {
                bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888); // Single color bitmap will be created of 1x1 pixel
            } else {
                bitmap = Bitmap.createBitmap(mLeftBottomDrawable.getIntrinsicWidth(), mLeftBottomDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            }
            Canvas canvas = new Canvas(bitmap);
            mLeftBottomDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            mLeftBottomDrawable.draw(canvas);
        }
        return bitmap;
    }

    /**
     * Same rendering as getBitmap but for the selection drawable; a new bitmap is made on every
     * call.
     */
    public Bitmap getSelectedBitmap(){
        Bitmap bitmap = null;
        if(mSelectedDrawable != null){
            if(mSelectedDrawable.getIntrinsicWidth() <= 0 || mSelectedDrawable.getIntrinsicHeight() <= 0){
                bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
            }else {
                bitmap = Bitmap.createBitmap(mSelectedDrawable.getIntrinsicWidth(), mSelectedDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            }
            Canvas canvas = new Canvas(bitmap);
            mSelectedDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            mSelectedDrawable.draw(canvas);
        }
        return bitmap;
    }

    public Paint getLeftCirclePaint (){
        return mLeftCirclePaint;
    }

    public float getSubCircleRadius(){
        return mSubCircleImageRadius;
    }

    /**
     * Only called with positive counts. 1 to 9 gives CIRCLE, 10 to 99 gives DOUBLE_DIGITS and 100
     * or more gives TRIPLE_DIGITS.
     */
    private void initRightPaintsBasedOnCount(int count){
        if(count < 10){
            mMode = GroupCircleHelper.Mode.CIRCLE;
        } else if(10 <= count && count <= 99){
            mMode = GroupCircleHelper.Mode.DOUBLE_DIGITS;
        } else if(count > 99){
            mMode =GroupCircleHelper.Mode.TRIPLE_DIGITS;
        }

        mRightCircleCountPaint = new Paint();
        mRightCircleCountPaint.setAntiAlias(true);
        mRightCircleCountPaint.setColor(Color.parseColor("#FF8D17B2"));
        mRightCircleCountPaint.setStyle(Paint.Style.FILL);

        // Reuses the left circle's paint object if a previous generatePoints already created it.
        // Otherwise an equivalent white fill is made.
        if(mLeftCirclePaint != null){
            mRightCirclePaint = mLeftCirclePaint;
        }else {
            mRightCirclePaint = new Paint();
            mRightCirclePaint.setAntiAlias(true);
            mRightCirclePaint.setColor(Color.WHITE);
            mRightCirclePaint.setStyle(Paint.Style.FILL);
        }
    }

    public void setCount(int count){
        mCount = count;
        // A non-positive count hides the badge but leaves mMode and the paints as they were.
        if(count <= 0 ){
            mShowCounts = false;
        }else {
            mShowCounts = true;
            initRightPaintsBasedOnCount(count);
        }
    }

    private void generateSelectedPointF(){
        mSelectedPointF = new PointF();
        // Centers the selection bitmap in unscaled container pixels: with a 200-pixel container
        // and a 48-pixel bitmap it sits at 76.
        mSelectedPointF.set((mContainerWidth - getSelectedBitmap().getWidth()) / 2,(mContainerHeight - getSelectedBitmap().getHeight()) / 2);
    }

    public PointF getSelectedPointF(){
        return mSelectedPointF;
    }

    /**
     * Must run after the setters, because it only builds the parts whose flags and drawables are
     * set at that moment. Scale and one dp are stored before the init calls because those calls
     * read them.
     */
    public void generatePoints(float containerWidth, float containerHeight, float scale, int oneDpValue){
        mImageCenter = new PointF();
        mImageCenter.set(containerWidth/2 / scale, containerHeight/2 / scale);
        mMainCircleImageRadius = containerWidth/2 / scale;

        mOneDpValue = oneDpValue;
        mMainCircleScale = scale;
        mContainerWidth = containerWidth;
        mContainerHeight = containerHeight;
        if(mSelectedDrawable != null){
            generateSelectedPointF();
        }

        // The mute circle needs both the drawable and the flag. If either is missing,
        // mLeftCircleCenter and mMatrix keep their previous values, which may be null.
        if(mLeftBottomDrawable != null && mShowMute){
            initLeftCircle(containerWidth);
        }

        if(mShowShimmedText){
            generateShimmedText();
        }

        // initRightCircle must come before generateCountText, since the text size and its center
        // read the badge radius and center.
        if(mShowCounts){
            initRightCircle(containerWidth);
            generateCountText();
        }
    }

    private void generateCountText(){
        Log.d("zzzz", "generateCountText()  + mMainCircleScale:" + mMainCircleScale);
        mRightCountTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mRightCountTextPaint.setColor(Color.WHITE);
        mRightCountTextPaint.setTextAlign(Paint.Align.LEFT);
        // A static size is given in container pixels and divided by the scale to match the scaled
        // drawing space. Otherwise the text height follows the badge radius.
        if(mTextSizeStatic){
            mRightCountTextPaint.setTextSize(mCountTextSize / mMainCircleScale);
        }else {
            mRightCountTextPaint.setTextSize(mRightCircleRadius);
        }
        generateCountTextCenter();
    }

    /**
     * Needs mShimmedText to be set, because its width is measured. The text is horizontally
     * centered and vertically centered on 7/4 of the center y, which is 7/8 of the image height.
     * The band rectangle is the main circle's full bounding box.
     */
    private void generateShimmedText(){
        mTextPaint = new Paint();
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTextAlign(Paint.Align.LEFT);
        if(mTextSizeStatic){
            mTextPaint.setTextSize(mShimTextSize / mMainCircleScale);
        }else {
            mTextPaint.setTextSize(mMainCircleImageRadius/4);
        }
        mTextPaint.setTypeface(mTypeface);
        mTextCenter = new PointF();
        mTextCenter.set(mImageCenter.x - mTextPaint.measureText(mShimmedText, 0, mShimmedText.length()) / 2, (mImageCenter.y * 7 / 4) + (mTextPaint.descent() - mTextPaint.ascent()) / 2 - Math.min(mTextPaint.descent(), -mTextPaint.ascent()));
        mShimBackgroundPaint = new Paint();
        mShimBackgroundPaint.setAntiAlias(true);
        mShimBackgroundPaint.setColor(Color.parseColor("#32000000"));
        mShimBackgroundPaint.setStyle(Paint.Style.FILL);
        mShimRectF = new RectF(0, 0, mImageCenter.x * 2 , mImageCenter.y * 2 );
    }

    public Paint getShimBackgroundPaint(){
        return mShimBackgroundPaint;
    }

    public void showShimmedText(boolean showShimmedText){
        mShowShimmedText = showShimmedText;
    }

    public Paint getShimmedTextPaint(){
        return mTextPaint;
    }

    public RectF getShimRectF(){
        return mShimRectF;
    }

    public boolean shouldShowShimmedText(){
       return mShowShimmedText;
    }

    public PointF getTextCenter (){
        return mTextCenter;
    }

    public PointF getImageCenter() {
        return mImageCenter;
    }

    public PointF getLeftCircleCenter() {
        return mLeftCircleCenter;
    }

    public float getMainCircleScale() {
        return mMainCircleScale;
    }

    public float getMainCircleImageRadius() {
        return mMainCircleImageRadius;
    }

    public Matrix getMatrix() {
        return mMatrix;
    }

    public float getSubCircleScale() {
        return mSubCircleScale;
    }

    public boolean shouldShowCounts() {
        return mShowCounts;
    }

    public PointF getRightCircleCenter() {
        return mRightCircleCenter;
    }

    public Path getRightRectangularPath(){
        return mRightRectangularPath;
    }

    public Path getRightRectangularCountPath (){
        return mRightRectangularCountPath;
    }

    /**
     * For counts above 99 the badge shows the preset string rather than the number.
     */
    public String getCount(){
        if(mMode == Mode.TRIPLE_DIGITS)
            return mTripleDigitsCount;
        else
            return Integer.toString(mCount);
    }

    public Paint getRightCountTextPaint() {
        return mRightCountTextPaint;
    }

    public float getRightCircleRadius() {
        return mRightCircleRadius;
    }

    public Paint getRightCircleCountPaint() {
        return mRightCircleCountPaint;
    }

    public PointF getCountCenter() {
        return mCountCenter;
    }

    public Mode getMode (){
        return mMode;
    }

    public Paint getRightCirclePaint (){
        return mRightCirclePaint;
    }

    /**
     * The inner fill radius of the circular badge. It is smaller than the outer white circle by
     * the border width, which leaves the ring.
     */
    public float getRightCirclePaintRadius(){
        return mRightCircleRadius - (mOneDpValue * mBorderWidth) / mMainCircleScale;
    }


    public void setTripleDigitsCount(String count){
        mTripleDigitsCount = count;
    }

    public boolean shouldShowMute() {
        return mShowMute;
    }

    public void showMute(boolean showMute){
        if(showMute){
            mShowMute = true;
        }else {
            mShowMute = false;
        }
    }

    public void showSelected (boolean showSelected){
        if(showSelected){
            mShowSelected = true;
        }else {
            mShowSelected = false;
        }
    }

    /**
     * A new paint is built on every call.
     */
    public Paint getSelectedPaint(){
        Paint selectedPaint;
        selectedPaint = new Paint();
        selectedPaint.setStyle(Paint.Style.FILL);
        selectedPaint.setAntiAlias(true);
        selectedPaint.setColor(Color.parseColor("#32000000"));
        return selectedPaint;
    }

    public boolean shouldShowSelected(){
        return mShowSelected;
    }

    public String getShimmedText() {
        return mShimmedText;
    }

    public void setTypeface(Typeface typeface) {
        mTypeface = typeface;
    }
}
