/*
 * Draws a circular avatar that shows either an image from the superclass or a text initial on a
 * filled circle. It can also layer on an optional ring stroke, a corner icon and a spinning
 * two-arc loading indicator. Image setters hide the initial by making the background and text
 * paints transparent, while setInitial restores their colors and flags the text paint for
 * rebuilding. Geometry is built in stages: onSizeChanged sets the loading rectangles, and onLayout
 * sets the centre, radius, corner icon rectangle and any pending text position, all of which
 * onDraw reads. While loading is on, each onDraw advances the arc angles and calls invalidate, so
 * the indicator keeps animating until stopLoading clears the flag.
 */
package mappen.android.juxtalab.com.mappen.views;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.animation.LinearInterpolator;

import com.ixsatro.android.commonlibrary.util.ViewUtil;

import de.hdodenhof.circleimageview.CircleImageView;

import mappen.android.juxtalab.com.mappen.R;

/**
 * <p>A {@link CircleImageView} variation which can display a
 * text initial on a circular background instead of an image. When using it with an Image,
 * the image will be displayed normally.</p>
 * <p>It can also draw a stroke, a "seen" icon and a rotating loading indicator.</p>
 */
public class InitialCircularImageView extends CircleImageView {

    private String mInitial;
    private PointF mPointF;
    private PointF mTextCenter;
    private Paint mTextPaint;

    private int mRadius;
    private Paint mBackgroundPaint;
    private Context mContext;
    private Typeface mTypeFace;
    /**
     * Set by setInitial so that the next onLayout rebuilds the text paint and its position once
     * the centre is known.
     */
    private boolean mCalculate = false;
    private Paint mStrokePaint;
    private float mStrokeWidth;
    private int mStrokeColor;
    private boolean mShowStroke;
    private Bitmap mSeenBitmap;
    private boolean mShowSeenIcon;
    private RectF mSeenRectF;
    private Drawable mSeenDrawable;
    /**
     * Sweep angle in degrees of each loading arc. It is reset to 10 on every size change and moved
     * between 10 and 160 by onDraw.
     */
    private float arc;
    private RectF loadingRectF;
    private int color;
    private RectF shadowRectF= null;
    private int width;
    private int shadowPosition;
    private Paint mPaint;
    private static final int DEFAULT_SPEED_OF_DEGREE = 10;
    private static final int DEFAULT_WIDTH = 3;
    private static final int DEFAULT_SHADOW_POSITION = 0;
    private int speedOfDegree;
    private float speedOfArc;
    /**
     * Start angles of the two loading arcs, kept 180 degrees apart so they spin on opposite sides
     * of the circle.
     */
    private int topDegree = 10;
    private int bottomDegree = 190;
    /**
     * True while the arcs are widening and false while they shrink; onDraw flips it at either
     * bound.
     */
    private boolean changeBigger = true;
    private boolean isStart=false;



    /**
     * This constructor sets up the paints with the default attribute values.
     */
    public InitialCircularImageView(Context context) {
        this(context, null);
    }

    public InitialCircularImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        buildBackGroundPaint(context);
        // If an image was already set while the superclass was built, the filled background is
        // made transparent so it does not show behind it.
        if (getDrawable() != null) {
            mBackgroundPaint.setColor(ContextCompat.getColor(context, R.color.transparent));
        }
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {


        color = Color.WHITE;
        // These defaults apply when no attributes are given, and the attribute reads below fall
        // back to the same values.
        width = dpToPx(context, DEFAULT_WIDTH);
        shadowPosition = dpToPx(getContext(), DEFAULT_SHADOW_POSITION);
        speedOfDegree = DEFAULT_SPEED_OF_DEGREE;
        if (attrs != null) {
            // Indices into the RotateLoading styleable
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.RotateLoading);
            color = ta.getColor(1, Color.WHITE);
            width = ta.getDimensionPixelSize(0, dpToPx(context, DEFAULT_WIDTH));
            // Read as a plain integer and used directly as the pixel offset of the shadow arcs.
            shadowPosition = ta.getInt(2, DEFAULT_SHADOW_POSITION);
            speedOfDegree = ta.getInt(3, DEFAULT_SPEED_OF_DEGREE);
            // Stroke width defaults to 0, and the stroke and seen icon stay off unless enabled
            // here or later through showStroke and showSeenIcon.
            mStrokeWidth = ta.getDimensionPixelSize(4, 0);
            mStrokeColor = ta.getColor(5, Color.WHITE);
            mShowStroke = ta.getBoolean(6, false);
            mShowSeenIcon = ta.getBoolean(7, false);
            mSeenDrawable = ta.getDrawable(8);
            ta.recycle();

        }
        // Integer division happens before the result is widened to float: the default speed 10
        // gives 10 / 4 = 2, so the arc grows 2 degrees per frame.
        speedOfArc = speedOfDegree / 4;
        mPaint = new Paint();
        mPaint.setColor(color);
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(width);
        mPaint.setStrokeCap(Paint.Cap.ROUND);


        // Both build their resources only when the matching flag is already on; otherwise the show
        // methods build them lazily.
        handleStroke();
        handleSeenIcon();


    }


    private void handleSeenIcon() {
        if (mShowSeenIcon) {
            // Falls back to the bundled seen icon when no drawable attribute was given, and
            // converts it to a bitmap once for drawing.
            mSeenBitmap = ViewUtil.drawableToBitmap(mSeenDrawable != null ? mSeenDrawable :
                    mContext.getResources().getDrawable(R.drawable.icon_plan_details_seen));
        }
    }

    private void handleStroke() {
        if (mShowStroke) {
            mStrokePaint = new Paint();
            mStrokePaint.setAntiAlias(true);
            mStrokePaint.setColor(mStrokeColor);
            mStrokePaint.setStyle(Paint.Style.STROKE);
            mStrokePaint.setStrokeWidth(mStrokeWidth);
        }
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Resets the sweep to its minimum, the value the grow phase starts from.
        arc = 10;
        // Insets the loading rectangle by twice the arc stroke width on every side; for example, w
        // = 180 with width 6 gives 12 to 168. The shadow rectangle is the same rectangle shifted
        // right and down by shadowPosition.
        loadingRectF = new RectF(width * 2, width * 2, w - width * 2, h - width * 2);
        shadowRectF = new RectF(width * 2 + shadowPosition, width * 2 + shadowPosition, w - width * 2 + shadowPosition, h - width * 2 + shadowPosition);
    }

    public void setLoadingColor(int color) {
        this.color = color;
    }



    public int getLoadingColor() {
        return color;
    }

    public void startLoading() {
        // Starts the pop-in scale animation, then sets the flag that onDraw checks and requests a
        // frame to begin the spin.
        startAnimator();
        isStart=true;
        invalidate();
    }

    public void stopLoading() {
        // Only the flag is cleared: onDraw stops drawing and advancing the arcs, and the angles
        // and sweep resume from where they stopped on the next start.
        isStart=false;
        invalidate();

    }
    public boolean isStart() {

        return isStart;
    }


    /**
     * Scales the whole view from nothing to full size on both axes together over 300 ms at
     * constant speed.
     */
    private void startAnimator() {
        ObjectAnimator objectAnimatorXScale = ObjectAnimator.ofFloat(this, "scaleX", 0.0f, 1.0f);
        ObjectAnimator objectAnimatorYScale = ObjectAnimator.ofFloat(this, "scaleY", 0.0f, 1.0f);

        objectAnimatorXScale.setDuration(300);
        objectAnimatorXScale.setInterpolator(new LinearInterpolator());

        objectAnimatorYScale.setDuration(300);
        objectAnimatorYScale.setInterpolator(new LinearInterpolator());

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(objectAnimatorXScale,objectAnimatorYScale);
        animatorSet.start();
    }

    private void buildBackGroundPaint(Context context) {
        mBackgroundPaint = new Paint();
        mBackgroundPaint.setAntiAlias(true);
        mBackgroundPaint.setStyle(Paint.Style.FILL);
        mBackgroundPaint.setColor(ContextCompat.getColor(context, R.color.circle_bg));
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The fill circle needs the centre from onLayout. It is invisible when an image is shown,
        // because its color is then transparent.
        if (mBackgroundPaint != null && mPointF != null)
            canvas.drawCircle(mPointF.x, mPointF.y, mRadius, mBackgroundPaint);

        // The text paint is null until generateTextPaint runs and again after removeInitial, and
        // in both cases the initial is not drawn.
        if (mTextPaint != null && mTextCenter != null)
            canvas.drawText(mInitial, mTextCenter.x, mTextCenter.y, mTextPaint);

        // Inset by half the stroke width so the ring stays inside the view edge; for example,
        // radius 30 and width 4 draw at 28, covering 26 to 30.
        if (mShowStroke)
            canvas.drawCircle(mPointF.x, mPointF.y, mRadius - mStrokeWidth / 2, mStrokePaint);


        // Only onLayout sets mSeenRectF, so the icon appears once a layout has run with the flag
        // on.
        if (mShowSeenIcon && mSeenBitmap != null && mSeenRectF != null) {
            canvas.drawBitmap(mSeenBitmap, null, mSeenRectF, null);
        }


            if(isStart)
            {



                // Shadow arcs are drawn first in a fixed translucent color. The paint is then
                // switched back to the loading color for the main arcs on top.
                mPaint.setColor(Color.parseColor("#1a000000"));
                canvas.drawArc(shadowRectF, topDegree, arc, false, mPaint);
                canvas.drawArc(shadowRectF, bottomDegree, arc, false, mPaint);
                mPaint.setColor(color);
                canvas.drawArc(loadingRectF, topDegree, arc, false, mPaint);
                canvas.drawArc(loadingRectF, bottomDegree, arc, false, mPaint);

                // Both start angles advance by speedOfDegree per frame and wrap once past 360; for
                // example, bottomDegree 360 plus 10 gives 370, which is stored as 10.
                topDegree += speedOfDegree;
                bottomDegree += speedOfDegree;
                if (topDegree > 360) {
                    topDegree = topDegree - 360;
                }
                if (bottomDegree > 360) {
                    bottomDegree = bottomDegree - 360;
                }

                // Widens by speedOfArc up to 160 and narrows at twice that speed down to 10. Each
                // branch and the flip below call invalidate, so every frame drawn while loading
                // schedules the next one.
                if (changeBigger) {
                    if (arc < 160) {
                        arc = arc + speedOfArc;
                        invalidate();
                    }
                } else {
                    if (arc > 10) {
                        arc = arc - speedOfArc * 2;
                        invalidate();
                    }
                }
                if (arc >= 160 || arc <= 10) {
                    changeBigger = !changeBigger;
                    invalidate();
                }

            }
    }


    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Radius is half the width and the centre is in local coordinates; onDraw and the text and
        // icon positions all use both.
        mRadius = (right - left) / 2;
        mPointF = new PointF((right - left) / 2, (bottom - top) / 2);

        // Deferred from setInitial, because the text position needs mPointF, which exists only
        // from here on.
        if (mCalculate) {
            generateTextPaint();
            mCalculate = false;
        }
        if (mShowSeenIcon) {
            // Places the icon at its natural bitmap size in the bottom-right corner of the square
            // that bounds the circle.
            mSeenRectF = new RectF();
            mSeenRectF.set(mPointF.x + mRadius - mSeenBitmap.getWidth(), mPointF.y + mRadius - mSeenBitmap.getHeight(), mPointF.x + mRadius, mPointF.y + mRadius);
        }
    }

    /**
     * @see ImageView#onMeasure(int, int)
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Preferred size is 60dp square, for example 120 px at density 2. EXACTLY takes the given
        // size, AT_MOST takes the smaller of the two (120 against a 100 px limit gives 100), and
        // UNSPECIFIED takes the preferred size.
        int desiredWidth = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 60, mContext.getResources().getDisplayMetrics());
        int desiredHeight = desiredWidth;
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int width;
        int height;

        //Measure Width
        if (widthMode == MeasureSpec.EXACTLY) {
            //Must be this size
            width = widthSize;
        } else if (widthMode == MeasureSpec.AT_MOST) {
            //Can't be bigger than...
            width = Math.min(desiredWidth, widthSize);
        } else {
            //Be whatever you want
            width = desiredWidth;
        }

        //Measure Height
        if (heightMode == MeasureSpec.EXACTLY) {
            //Must be this size
            height = heightSize;
        } else if (heightMode == MeasureSpec.AT_MOST) {
            //Can't be bigger than...
            height = Math.min(desiredHeight, heightSize);
        } else {
            //Be whatever you want
            height = desiredHeight;
        }
        setMeasuredDimension(width, height);
    }

    /**
     * Sets the initial text to be displayed.
     * The whole string is drawn as given.
     *
     * @param initial to be displayed.
     */
    public void setInitial(String initial) {
        // Runs first because it turns the background and text transparent; the colors are restored
        // right after it.
        setImageResource(0); // Remove any existing image.
        mInitial = initial;
        if (mTextPaint != null) {
            mTextPaint.setColor(ContextCompat.getColor(mContext, R.color.initial_black));
            if(mPointF!=null) {
                // Recomputed here only if a text paint and centre already exist; otherwise
                // mCalculate lets onLayout build both.
                mTextCenter = new PointF(mPointF.x - mTextPaint.measureText(mInitial, 0, mInitial.length()) / 2,
                        mPointF.y + (mTextPaint.descent() - mTextPaint.ascent()) / 2 - Math.min(mTextPaint.descent(), -mTextPaint.ascent()));
            }
        }
        mCalculate = true;
        mBackgroundPaint.setColor(ContextCompat.getColor(mContext, R.color.circle_bg));
        invalidate();
    }


    /**
     * Only stores the typeface, which is applied the next time generateTextPaint rebuilds the text
     * paint.
     */
    public void setFont(String typeFace) {
        mTypeFace = Typeface.createFromAsset(mContext.getAssets(),typeFace);
        invalidate();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        // Clears the initial text and drops the text paint, so onDraw draws no text over the new
        // drawable.
        removeInitial();
        setImageResource(0);
        super.setImageDrawable(drawable);
    }

    @Override
    public void setImageURI(Uri uri) {
        setImageResource(0);
        super.setImageURI(uri);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        setImageResource(0);
        super.setImageBitmap(bm);
    }

    @Override
    public void setImageResource(int resId) {
        // The null checks cover calls made while the superclass constructor runs, before this
        // class has built its paints.
        if (mBackgroundPaint != null) {
            //Make the background circle transparent so it is not drawn behind the image.
            mBackgroundPaint.setColor(ContextCompat.getColor(mContext, R.color.transparent));
        }
        if (mTextPaint != null) {
            //Set the text to transparent so that the initial will not be rendered.
            mTextPaint.setColor(ContextCompat.getColor(mContext, R.color.transparent));
        }
        invalidate();
        super.setImageResource(resId);
    }

    /**
     * Removes the initial text from this view.
     */
    private void removeInitial() {
        mTextCenter = null;
        mTextPaint = null;
        mInitial = "";
        // mContext is assigned only after the superclass constructor returns, so the paint update
        // is skipped if this runs during construction.
        if (mContext != null)
            mBackgroundPaint.setColor(ContextCompat.getColor(mContext, R.color.transparent));
        invalidate();
    }

    /**
     * Builds the text paint with the bundled Roboto font unless setFont supplied one, then derives
     * the baseline point. For ascent -15 and descent 4, the baseline is the centre plus 9.5 minus
     * 4, which is 5.5 px below it.
     */
    private void generateTextPaint() {
        if (mPointF != null) {
            mTextPaint = new TextPaint();
            mTextPaint.setColor(ContextCompat.getColor(mContext, R.color.initial_black));
            mTextPaint.setTextAlign(Paint.Align.LEFT);//Allows calculations for positioning to be predictable
            // Text size is 16sp, converted to pixels with the display metrics.
            mTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                    16, mContext.getResources().getDisplayMetrics()));
            mTextPaint.setTypeface(mTypeFace == null ? Typeface.createFromAsset(mContext.getAssets(), "fonts/Roboto-Regular.ttf") : mTypeFace);

            // Horizontally: centre of the view minus half the measured text width (text is left aligned).
            mTextCenter = new PointF(mPointF.x - mTextPaint.measureText(mInitial, 0, mInitial.length()) / 2,
                    // Vertically: drawText positions by baseline, so start from the centre of the view,
                    // add half the text height and subtract the smaller of descent and -ascent.
                    mPointF.y
                            + (mTextPaint.descent() - mTextPaint.ascent()) / 2
                            - Math.min(mTextPaint.descent(), -mTextPaint.ascent())
            );
        }
    }

    /**
     * Converts density-independent pixels to pixels and truncates the result; for example, 3dp at
     * density 2.625 is 7.875, returned as 7.
     */
    public int dpToPx(Context context, float dpVal) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpVal, context.getResources().getDisplayMetrics());
    }

    public void showStroke() {
        mShowStroke = true;
        // The paint is built once and kept by hideStroke for reuse. With no stroke width attribute
        // the width is 0, which Android draws as a one-pixel hairline.
        if (mStrokePaint == null) {
            handleStroke();
        }
        invalidate();
    }

    public void hideStroke() {
        mShowStroke = false;
        invalidate();
    }


    public void showSeenIcon() {
        mShowSeenIcon = true;
        // Builds the bitmap on first use; the corner rectangle comes from the next onLayout.
        if (mSeenBitmap == null) {
            handleSeenIcon();
        }
        invalidate();
    }

    public void hideSeenIcon() {
        mShowSeenIcon = false;
        invalidate();
    }

}
