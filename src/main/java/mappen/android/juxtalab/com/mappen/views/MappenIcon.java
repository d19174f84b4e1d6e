/*
 * Builds a fixed-size map-pin marker drawable with three possible parts: a circular avatar cut
 * from a bitmap (or, without one, a coloured disc with a text initial), a pin frame image over it,
 * and optional overlay badges. Each constructor converts the dp size to pixels, runs handleBitmap
 * or handleInitial, then handleFrame, then the handler for each chosen overlay. Each handler
 * builds a Paint with a BitmapShader, a RectF and usually a Matrix that draw reads later. The
 * handlers read mWidth and mHeigth, so they must run after those are set. draw paints in a fixed
 * order: circle, frame, invisible dimming and badge, check badge, then reload dimming and badge.
 */
package mappen.android.juxtalab.com.mappen.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextPaint;
import android.util.Log;
import android.util.TypedValue;

import com.ixsatro.android.commonlibrary.util.ViewUtil;

import mappen.android.juxtalab.com.mappen.R;

/**
 * Draw positions come from fields computed at construction, not from getBounds, so the layout is
 * fixed once the object is built.
 */
public class MappenIcon extends Drawable {

    private Context mContext;
    private Bitmap mBitmap;
    /**
     * Icon size in pixels, converted from the dp arguments; for example 40 dp at a density of 2
     * gives 80.
     */
    private int mWidth = 0;
    private int mHeigth = 0;
    /**
     * Only set when no bitmap is given, and it must then be non-null, because handleInitial
     * measures its length and draw renders it.
     */
    private String mInitial;
    /**
     * Chooses between the seen and default check badge drawables; only handleCheckIcon reads it.
     */
    private boolean mCheckSeen;

    private Paint mImagePaint;
    private Paint mTextPaint;
    private Paint mInitialBackgroundPaint;
    private Paint mFramePaint;
    private Paint mReloadPaint;
    private Paint mReloadBackgroundPaint;
    private Paint mInvisiblePaint;
    private Paint mInvisibleBackgroundPaint;
    private Paint mCheckIconPaint;

    private PointF mPointF;
    /**
     * Baseline origin for drawText, not the visual centre: x is already moved left by half the
     * text width because the paint aligns LEFT.
     */
    private PointF mTextCenter;

    /**
     * Frame bounds anchored at the origin; draw fills them with the frame shader and the intrinsic
     * size reads them, so handleFrame must have run first.
     */
    private RectF mRectF;
    private RectF mReloadRectF;
    private RectF mCheckIconRectF;
    private RectF mInvisibleRectF;

    private BitmapShader mFrameShader;
    private BitmapShader mBitmapShader;
    private BitmapShader mReloadShader;
    private BitmapShader mInvisibleShader;
    private BitmapShader mCheckIconShader;

    /**
     * Stays null when there is no bitmap; setMatrix(null) then resets the canvas to identity.
     */
    private Matrix mFrameMatrix;
    /**
     * The canvas is shifted by minus these offsets and the circle is drawn at plus them, so the
     * circle lands on the icon centre with the scaled bitmap centred under it.
     */
    private Float mFrameDx = 0f;
    private Float mFrameDy = 0f;
    private Matrix mCheckIconMatrix;
    private Matrix mInvisibleMatrix;
    private Matrix mReloadMatrix;

    /**
     * Each flag is set true only by its own handler, so draw uses only overlay paints that were
     * built.
     */
    private boolean mShowInvisible;
    private boolean mShowCheckIcon;
    private boolean mShowReload;

    /**
     * Variant with only the reload overlay; the invisible and check overlays stay off.
     */
    public MappenIcon(Context context, Bitmap bitmap, int width, int heigth, String initial, boolean showReload) {
        this.mContext = context;
        this.mBitmap = bitmap;
        this.mWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, width, context.getResources().getDisplayMetrics()); // convert dp to px depending on device screen
        this.mHeigth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, heigth, context.getResources().getDisplayMetrics());

        if (mBitmap != null) {
            handleBitmap();
        } else {
            this.mInitial = initial;
            handleInitial();
        }

        // Runs for every icon, because draw and the intrinsic size need mRectF.
        handleFrame();

        if (showReload) {
            handleReload();
        }
    }

    /**
     * Variant with the invisible and check overlays but no reload overlay; check_seen is stored
     * only when the check icon is shown.
     */
    public MappenIcon(Context context, Bitmap bitmap, int width, int heigth, boolean showInvisible, boolean showCheckIcon, boolean check_seen, String initial) {
        this.mContext = context;
        this.mBitmap = bitmap;
        this.mWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, width, context.getResources().getDisplayMetrics()); // convert dp to px depending on device screen
        this.mHeigth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, heigth, context.getResources().getDisplayMetrics());

        if (mBitmap != null) {
            handleBitmap();
        } else {
            this.mInitial = initial;
            handleInitial();
        }

        handleFrame();

        if (showInvisible) {
            handleInvisible();
        }

        if (showCheckIcon) {
            this.mCheckSeen = check_seen;
            handleCheckIcon();
        }
    }

    @Override
    public int getIntrinsicWidth() {
        return Math.max(mWidth, (int) (mRectF.right - mRectF.left));
    }

    @Override
    public int getIntrinsicHeight() {
        return Math.max(mWidth, (int) (mRectF.bottom - mRectF.top));
    }

    private void handleInitial() {

        Log.d("MappenIcon", "handleInitial");


        mPointF = new PointF((mWidth / 2), (mHeigth / 2));

        mInitialBackgroundPaint = new Paint();
        mInitialBackgroundPaint.setAntiAlias(true);
        mInitialBackgroundPaint.setStyle(Paint.Style.FILL);
        mInitialBackgroundPaint.setColor(ContextCompat.getColor(mContext, R.color.icon_initial_background));

        mTextPaint = new TextPaint();
        mTextPaint.setColor(ContextCompat.getColor(mContext, R.color.midnight_dark));
        mTextPaint.setAntiAlias(true);
        mTextPaint.setTextAlign(Paint.Align.LEFT);
        mTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, mContext.getResources().getDisplayMetrics()));
        mTextPaint.setTypeface(Typeface.createFromAsset(mContext.getAssets(), "fonts/Roboto-Regular.ttf"));

        // Baseline y centres the glyph box on the icon; for example, with ascent -15 and descent 4
        // it is cy + 19/2 - min(4, 15) = cy + 5.5.
        mTextCenter = new PointF(
                mPointF.x - (mTextPaint.measureText(mInitial, 0, mInitial.length()) / 2),
                mPointF.y + ((mTextPaint.descent() - mTextPaint.ascent()) / 2) - Math.min(mTextPaint.descent(), -mTextPaint.ascent())
        );
    }

    public void draw(@NonNull Canvas canvas) {

        canvas.save();
        // setMatrix replaces the whole canvas matrix instead of concatenating; the restore in each
        // branch brings back the previous matrix before the frame is drawn.
        canvas.setMatrix(mFrameMatrix);

        int cx = mWidth / 2;
        int cy = mHeigth / 2;
        // For example, a 100 by 100 px icon gives cx = cy = 50 and circles of radius 47.
        int r = Math.min(mWidth, mHeigth) / 2;

        if (mBitmap != null) {
            Log.d("MappenIcon", "draw image");
            canvas.drawCircle(cx + mFrameDx, cy + mFrameDy, r - 3, mImagePaint);
            canvas.restore();
        } else {
            Log.d("MappenIcon", "draw image background");
            canvas.drawCircle(cx + mFrameDx, cy + mFrameDy, r-3, mInitialBackgroundPaint);
            canvas.restore();
            // Drawn after restore, so the text uses the canvas's previous matrix with the baseline
            // from mTextCenter.
            canvas.drawText(mInitial, mTextCenter.x, mTextCenter.y, mTextPaint);
        }


        // The frame goes over the circle, in the canvas's previous coordinates.
        canvas.drawRect(mRectF, mFramePaint);

        if (mShowInvisible) {
            // Dimming disc in black at alpha 80 of 255, centred without the avatar offsets.
            canvas.drawCircle(cx, cy, r-3, mInvisibleBackgroundPaint);
            canvas.save();
            canvas.setMatrix(mInvisibleMatrix);
            canvas.drawRect(mInvisibleRectF, mInvisiblePaint);
            canvas.restore();
        }

        if (mShowCheckIcon) {
            canvas.save();
            canvas.setMatrix(mCheckIconMatrix);
            canvas.drawRect(mCheckIconRectF, mCheckIconPaint);
            canvas.restore();
        }

        if (mShowReload) {
            canvas.drawCircle(cx, cy, r - 3, mReloadBackgroundPaint);
            canvas.save();
            canvas.setMatrix(mReloadMatrix);
            canvas.drawRect(mReloadRectF, mReloadPaint);
            canvas.restore();
        }
    }

    @Override
    public void setAlpha(@IntRange(from = 0, to = 255) int alpha) {
        // Alpha and colour filter only reach the avatar paint; frame, text and badges are
        // unaffected, and with no bitmap these calls do nothing.
        if (mImagePaint != null) {
            mImagePaint.setAlpha(alpha);
        }
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {
        if (mImagePaint != null) {
            mImagePaint.setColorFilter(colorFilter);
        }
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    private void handleBitmap() {

        Log.d("MappenIcon", "Handle image");

        mImagePaint = new Paint();
        mImagePaint.setAntiAlias(true);

        float widthRatio = (float) mWidth / mBitmap.getWidth();
        float heightRatio = (float) mHeigth / mBitmap.getHeight();
        float bitmapRatio = (float) mBitmap.getWidth() / mBitmap.getHeight();

        mFrameDx = 0f;
        mFrameDy = 0f;
        Bitmap bitmap;
        mFrameMatrix = new Matrix();

        Log.d("MappenIcon", "Before bitmap size:" + mBitmap.getByteCount() + "//bitmap width:" + mBitmap.getWidth() + "//bitmap height:" + mBitmap.getHeight());
        // Scales the bitmap to cover the icon rather than fit inside it. For example, with a 100
        // by 100 px icon and a 200 by 100 bitmap, widthRatio 0.5 is below heightRatio 1, so the
        // bitmap becomes 200 by 100 and mFrameDx = 100 * (2 - 1) / 2 = 50, which puts the middle
        // 100 px under the circle.
        if (widthRatio < heightRatio) {
            bitmap = Bitmap.createScaledBitmap(mBitmap, (int) (mWidth*bitmapRatio), mHeigth, false);
            mFrameDx = mWidth * (bitmapRatio - 1f) / 2;
        } else {
            bitmap = Bitmap.createScaledBitmap(mBitmap, mWidth, (int) (mHeigth/bitmapRatio), false);
            mFrameDy = mWidth * (1f/bitmapRatio - 1f) / 2;
        }

        Log.d("MappenIcon", "bitmap size:" + bitmap.getByteCount() + "//bitmap width:" + bitmap.getWidth() + "//bitmap height:" + bitmap.getHeight());

        mFrameMatrix.postTranslate(-mFrameDx, -mFrameDy);

        // CLAMP repeats edge pixels wherever the circle reaches past the scaled bitmap.
        mBitmapShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        mImagePaint.setShader(mBitmapShader);
    }

    private void handleInvisible() {

        mShowInvisible = true;

        float heightDp = 30.0f;
        float heightPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, heightDp, mContext.getResources().getDisplayMetrics()); // convert dp to px depending on device screen

        Bitmap bitmap = ViewUtil.drawableToBitmap(ContextCompat.getDrawable(mContext, R.drawable.ic_badge_invisisble));

        mInvisiblePaint = new Paint();
        mInvisiblePaint.setAntiAlias(true);

        mInvisibleBackgroundPaint = new Paint();
        mInvisibleBackgroundPaint.setAntiAlias(true);
        mInvisibleBackgroundPaint.setStyle(Paint.Style.FILL);
        mInvisibleBackgroundPaint.setColor(ContextCompat.getColor(mContext, R.color.black));
        mInvisibleBackgroundPaint.setAlpha(80);

        // Fit image to frame
        float bitmapRatio = (float) bitmap.getWidth() / bitmap.getHeight();
        // Scaled to 30 dp tall, keeping the source aspect ratio.
        bitmap = Bitmap.createScaledBitmap(bitmap, (int) (heightPx * bitmapRatio), (int) heightPx, false);

        mInvisibleShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        mInvisiblePaint.setShader(mInvisibleShader);

        mInvisibleRectF = new RectF();
        // The subtraction is divided as integers before widening to float; for example, a 101 px
        // icon and a 60 px badge give dx 20. The matrix moves the origin-anchored rect to the
        // centre.
        float dx = (mWidth - bitmap.getWidth()) / 2;
        float dy = (mHeigth - bitmap.getHeight()) / 2;
        mInvisibleRectF.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
        mInvisibleMatrix = new Matrix();
        mInvisibleMatrix.postTranslate(dx, dy);
    }

    private void handleReload() {

        mShowReload = true;

        float heightDp = 30.0f;
        float heightPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, heightDp, mContext.getResources().getDisplayMetrics()); // convert dp to px depending on device screen

        Bitmap bitmap = ViewUtil.drawableToBitmap(ContextCompat.getDrawable(mContext, R.drawable.reload));

        mReloadPaint = new Paint();
        mReloadPaint.setAntiAlias(true);

        mReloadBackgroundPaint = new Paint();
        mReloadBackgroundPaint.setAntiAlias(true);
        mReloadBackgroundPaint.setStyle(Paint.Style.FILL);
        mReloadBackgroundPaint.setColor(ContextCompat.getColor(mContext, R.color.black));
        mReloadBackgroundPaint.setAlpha(80);

        // Fit image to frame
        float bitmapRatio = (float) bitmap.getWidth() / bitmap.getHeight();
        bitmap = Bitmap.createScaledBitmap(bitmap, (int) (heightPx * bitmapRatio), (int) heightPx, false);

        mReloadShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        mReloadPaint.setShader(mReloadShader);

        mReloadRectF = new RectF();
        // Same centring as the invisible badge: the rect stays at the origin and the matrix moves
        // it by half the free space.
        float dx = (mWidth - bitmap.getWidth()) / 2;
        float dy = (mHeigth - bitmap.getHeight()) / 2;
        mReloadRectF.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
        mReloadMatrix = new Matrix();
        mReloadMatrix.postTranslate(dx, dy);
    }

    private void handleCheckIcon() {

        mShowCheckIcon = true;

        Bitmap bitmap = ViewUtil.drawableToBitmap(ContextCompat.getDrawable(mContext, mCheckSeen? R.drawable.icon_badge_seen : R.drawable.icon_badge_default));
        float iconSizePx = 24;
        iconSizePx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, iconSizePx, mContext.getResources().getDisplayMetrics()); // convert dp to px depending on device screen

        mCheckIconPaint = new Paint();
        mCheckIconPaint.setAntiAlias(true);

        //Rescale Bitmap
        float widthRatio = iconSizePx / bitmap.getWidth();
        float heightRatio = iconSizePx / bitmap.getHeight();
        float bitmapRatio = (float) bitmap.getWidth() / bitmap.getHeight();

        // Scales the badge to cover the square. For example, at density 1 a 200 by 100 badge gives
        // 0.12 < 0.24, so it becomes 48 by 24 and the 24 by 24 rect shows only its left 24 px.
        if (widthRatio < heightRatio) {
            bitmap = Bitmap.createScaledBitmap(bitmap, (int)(iconSizePx*bitmapRatio), (int)iconSizePx, false);
        } else {
            bitmap = Bitmap.createScaledBitmap(bitmap, (int)iconSizePx, (int)(iconSizePx/bitmapRatio), false);
        }

        mCheckIconShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        mCheckIconPaint.setShader(mCheckIconShader);

        mCheckIconRectF = new RectF();
        mCheckIconRectF.set(0, 0, iconSizePx, iconSizePx);
        mCheckIconMatrix = new Matrix();
        // Places the badge in the top-right corner: x = mWidth minus the icon size, y = 0.
        mCheckIconMatrix.postTranslate(mWidth - iconSizePx, 0);
    }

    private void handleFrame() {

        mFramePaint = new Paint();
        mFramePaint.setAntiAlias(true);

        Drawable d = mContext.getResources().getDrawable(R.drawable.icon_pin_map_generic);
        // The pin resource must be a BitmapDrawable, otherwise this cast throws.
        Bitmap bitmap = ((BitmapDrawable) d).getBitmap();

        float bitmapRatio = (float) bitmap.getWidth() / bitmap.getHeight();
        // For example, an 80 by 100 pin (ratio 0.8) on a 100 px icon becomes 100 by 125, so the
        // frame reaches 25 px below the circle area.
        bitmap = Bitmap.createScaledBitmap(bitmap, mWidth, (int) (mHeigth/bitmapRatio), false);

        mRectF = new RectF();
        mRectF.set(0, 0, mWidth, (int) (mHeigth/bitmapRatio));

        mFrameShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        mFramePaint.setShader(mFrameShader);
    }

}
