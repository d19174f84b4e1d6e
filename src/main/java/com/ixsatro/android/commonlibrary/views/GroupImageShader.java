/*
 * Draws a round group image with the overlays that GroupCircleHelper lays out. init reads styled
 * attributes and string resources into the helper, calculate has the helper compute its geometry
 * for the current surface and scale, and draw paints the result. Drawing is done in two passes.
 * The main circle, stroke, text band and count badge are drawn under the inherited matrix. After a
 * restore, the selection mark and mute icon are drawn in container pixels.
 */
package com.ixsatro.android.commonlibrary.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;

import com.ixsatro.android.commonlibrary.R;

public class GroupImageShader extends ShaderHelper {

    private GroupCircleHelper mGroupCircleHelper = new GroupCircleHelper();

    @Override
    public void init(Context context, AttributeSet attrs, int defStyle) {
        // The parent init runs first so that inherited state is ready before the helper is
        // configured.
        super.init(context, attrs, defStyle);
        mGroupCircleHelper.setTripleDigitsCount(context.getString(R.string.triple_digits_count));
        mGroupCircleHelper.setShimmedText(context.getString(R.string.admin));
        mGroupCircleHelper.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/ProximaNova-LightIt.otf"));
        // Without attributes, the helper keeps its defaults: no stroke, no drawables, and text
        // sizes that follow the geometry.
        if (attrs != null) {
            final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.GroupCirCleImageView, defStyle, 0);
            // A default of -1 keeps the helper's unset markers, so a missing stroke width turns
            // the stroke off.
            mGroupCircleHelper.setCountTextSize(a.getDimensionPixelSize(R.styleable.GroupCirCleImageView_countTextSize, -1));
            mGroupCircleHelper.setShimTextSize(a.getDimensionPixelSize(R.styleable.GroupCirCleImageView_shimmedTextSize, -1));
            mGroupCircleHelper.setTextSizeStatic(a.getBoolean(R.styleable.GroupCirCleImageView_textSizeStatic, false));
            mGroupCircleHelper.setLeftBottomDrawable(a.getDrawable(R.styleable.GroupCirCleImageView_leftDrawable));
            mGroupCircleHelper.setSelectedDrawable(a.getDrawable(R.styleable.GroupCirCleImageView_selectedDrawable));
            mGroupCircleHelper.setStrokeWidth(a.getDimensionPixelSize(R.styleable.GroupCirCleImageView_mStrokeWidth, -1));
            a.recycle();
        }
    }

    @Override
    public void draw(Canvas canvas, Paint paint, Paint borderPaint) {
        // First pass: everything drawn inside this save shares the inherited matrix, which is why
        // the helper divides these coordinates by the scale.
        canvas.save();
        canvas.concat(matrix);
        canvas.drawCircle(mGroupCircleHelper.getImageCenter().x, mGroupCircleHelper.getImageCenter().y, mGroupCircleHelper.getMainCircleImageRadius(), paint);
        drawStroke(canvas);
        if(mGroupCircleHelper.shouldShowShimmedText()) {
            // With a fill paint and useCenter false, the 30-to-150 degree arc fills the chord
            // segment across the bottom of the circle, and the admin text is drawn over it.
            canvas.drawArc(mGroupCircleHelper.getShimRectF(), 30, 120, false, mGroupCircleHelper.getShimBackgroundPaint());
            canvas.drawText(getGroupCircleHelper().getShimmedText(), mGroupCircleHelper.getTextCenter().x, mGroupCircleHelper.getTextCenter().y, mGroupCircleHelper.getShimmedTextPaint());
        }
        if(mGroupCircleHelper.shouldShowCounts())
            drawRightCount(canvas);
        canvas.restore();
        // Second pass: no matrix here, so the selection mark and mute icon use container-pixel
        // coordinates.
        canvas.save();
        if(mGroupCircleHelper.shouldShowSelected())
            drawCenterSelectedMark(canvas);
        if(mGroupCircleHelper.shouldShowMute())
            drawLeftMute(canvas);
        canvas.restore();
    }

    @Override
    public void reset() {

    }

    @Override
    public void calculate(int tempBitmapWidth, int tempBitmapHeight, float surfaceWidth, float surfaceHeight, float currentScale, float originX, float originY) {
        // Only the surface size and scale are passed on, together with the inherited one-dp value.
        mGroupCircleHelper.generatePoints(surfaceWidth, surfaceHeight, currentScale, oneDpValue);
    }

    public GroupCircleHelper getGroupCircleHelper(){
        return mGroupCircleHelper;
    }

    private void drawRightCount(Canvas canvas){
        // The white shape is drawn first and the colored one over it, so a border-wide white rim
        // shows. The count text goes on top of both.
        switch (mGroupCircleHelper.getMode()){
            case CIRCLE:
                canvas.drawCircle(mGroupCircleHelper.getRightCircleCenter().x, mGroupCircleHelper.getRightCircleCenter().y, mGroupCircleHelper.getRightCircleRadius(), mGroupCircleHelper.getRightCirclePaint());
                canvas.drawCircle(mGroupCircleHelper.getRightCircleCenter().x, mGroupCircleHelper.getRightCircleCenter().y, mGroupCircleHelper.getRightCirclePaintRadius(), mGroupCircleHelper.getRightCircleCountPaint());
                break;
            case TRIPLE_DIGITS:
                canvas.drawPath(mGroupCircleHelper.getRightRectangularPath(), mGroupCircleHelper.getRightCirclePaint());
                canvas.drawPath(mGroupCircleHelper.getRightRectangularCountPath(), mGroupCircleHelper.getRightCircleCountPaint());
                break;
            case DOUBLE_DIGITS:
                canvas.drawPath(mGroupCircleHelper.getRightRectangularPath(), mGroupCircleHelper.getRightCirclePaint());
                canvas.drawPath(mGroupCircleHelper.getRightRectangularCountPath(), mGroupCircleHelper.getRightCircleCountPaint());
                break;
        }
        canvas.drawText(mGroupCircleHelper.getCount(), mGroupCircleHelper.getCountCenter().x, mGroupCircleHelper.getCountCenter().y, mGroupCircleHelper.getRightCountTextPaint());
    }

    private void drawLeftMute(Canvas canvas){
            // Scales by the sub-circle factor, so every coordinate below is divided by it and
            // lands back in container pixels. The restore at the end of draw undoes this.
            canvas.concat(mGroupCircleHelper.getMatrix());
            if(mGroupCircleHelper.getLeftCircleCenter() != null){
                // The white backing circle is 2 dp larger than the icon radius, which leaves a rim
                // around the bitmap.
                canvas.drawCircle(mGroupCircleHelper.getLeftCircleCenter().x / mGroupCircleHelper.getSubCircleScale(),
                        mGroupCircleHelper.getLeftCircleCenter().y / mGroupCircleHelper.getSubCircleScale(),
                        (mGroupCircleHelper.getSubCircleRadius() + oneDpValue * 2) / mGroupCircleHelper.getSubCircleScale(),
                        mGroupCircleHelper.getLeftCirclePaint());
                // The bitmap's top-left sits at (5dp, center.y - r), which is the circle's
                // bounding-box corner because the center x is r + 5dp.
                canvas.drawBitmap(mGroupCircleHelper.getBitmap(),
                        (oneDpValue * 5) / mGroupCircleHelper.getSubCircleScale(),
                        (mGroupCircleHelper.getLeftCircleCenter().y - mGroupCircleHelper.getSubCircleRadius()) / mGroupCircleHelper.getSubCircleScale(), null);
            }
    }

    private void drawCenterSelectedMark(Canvas canvas){
        // The helper values are multiplied back by the scale, since this pass runs without the
        // matrix.
        canvas.drawCircle(mGroupCircleHelper.getImageCenter().x * mGroupCircleHelper.getMainCircleScale(),
                mGroupCircleHelper.getImageCenter().y * mGroupCircleHelper.getMainCircleScale(),
                mGroupCircleHelper.getMainCircleImageRadius() * mGroupCircleHelper.getMainCircleScale(),
                mGroupCircleHelper.getSelectedPaint());
        // The point is null when no selection drawable was set at the last calculate.
        if(mGroupCircleHelper.getSelectedPointF() != null){
            canvas.drawBitmap(mGroupCircleHelper.getSelectedBitmap(), mGroupCircleHelper.getSelectedPointF().x, mGroupCircleHelper.getSelectedPointF().y, null);
        }
    }

    private void drawStroke(Canvas canvas) {
        if(mGroupCircleHelper.shouldDrawStroke()){
            Paint paint = new Paint();
            // The width is divided by the scale because the stroke is drawn under the matrix.
            float strokeWidth = mGroupCircleHelper.getStrokeWidth() / mGroupCircleHelper.getMainCircleScale();
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(Color.WHITE);
            paint.setStrokeWidth(strokeWidth);
            // The rectangle is inset by half the stroke, so the stroke stays inside the circle's
            // bounds rather than being clipped at the edge.
            RectF rectF = new RectF(strokeWidth / 2, strokeWidth / 2, mGroupCircleHelper.getImageCenter().x * 2 - strokeWidth / 2, mGroupCircleHelper.getImageCenter().y * 2 - strokeWidth / 2);
            canvas.drawArc(rectF, -90, 360, false, paint);
        }
    }
}
