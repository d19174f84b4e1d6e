/*
 * Draws a map marker for an event as a Drawable: a nine-patch background, a title taken from the
 * event name, else its address, else a default string, and above zoom level 9 a start-time hint
 * under it, plus an optional badge at the top and a category icon at the bottom. The constructor
 * does all layout up front in a fixed order: paints and text positions first, because width comes
 * from measured text, then width with truncation, then the badge, the height, the icon, which
 * needs both width and height, and the background bounds. draw only paints this precomputed state,
 * and the intrinsic sizes report the computed width and height.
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
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;

import com.ixsatro.android.commonlibrary.util.ViewUtil;

import java.util.HashMap;

import mappen.android.juxtalab.com.mappen.R;
import mappen.android.juxtalab.com.mappen.db.data.EventEntity;

public class EventIcon extends Drawable {
    private String mText;
    private String mHint;
    private String[] mProfileUrls;
    private Context mContext;
    private Paint mPaint = new Paint();
    private float mWidth;
    private float mHeight;
    private Paint mTextPaint;
    private Paint mHintPaint;
    /**
     * Pixels per dp on this display, used to scale the dp constants throughout layout.
     */
    private float mOneDpValue;
    /**
     * Widest text area in dp before text is cut; it is multiplied by mOneDpValue wherever it is
     * used.
     */
    private int mMaxWidth;
    private int mMaxHeight;
    private PointF mTextCenter;
    private PointF mHintCenter;
    private Rect mTextBounds;
    private Rect mHintBounds;
    private EventEntity mEventEntity;
    private NinePatchDrawable bg;
    private Icon mIcon;
    private float mImageWidth;
    /**
     * Cache of avatar bitmaps keyed by user id; an id not yet present gets the generic avatar
     * stored under it.
     */
    private HashMap<String, Bitmap> mUsersMap;
    private Bitmap[] mBitmaps;
    private Paint[] mUserPaints;
    private PointF[] mUserPointFs;
    private boolean mShowBadge;
    private Paint mIndicatorPaint;
    private int mZoomLevel;
    private Matrix mIndicatorMatrix;
    private Matrix mIconMatrix;
    private Paint mIconPaint;
    private PointF mPlusCenter;
    private Paint mPlusPaint;
    private String mPlusText;
    private RectF mBackgroundRectF;

    public enum Icon {FOOD, HANGOUT, HOME, LANDMARK, MEETHERE, OTHER, NONE}

    public EventIcon(Context context, EventEntity eventEntity, int zoomLevel, Icon icon, boolean showBadge, boolean isUserSuggested) {
        mMaxHeight = 115;
        mMaxWidth = 150;
        mEventEntity = eventEntity;
        mContext = context;
        mZoomLevel = zoomLevel;
        mIcon = icon;
        mOneDpValue = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, mContext.getResources().getDisplayMetrics());
        if (eventEntity != null && !TextUtils.isEmpty(eventEntity.name)) {
            mText = eventEntity.name;
        } else if (!TextUtils.isEmpty(eventEntity.getAddress())) {
            mText = eventEntity.getAddress();
        } else {
            mText = context.getString(R.string.default_name);
        }
        mShowBadge = showBadge;
        // Order matters: assignWidth measures with mTextPaint and the mHint set here, assignHeight
        // reads the text and hint bounds, and generateImageIcon and generateBackground need both
        // mWidth and mHeight.
        generateTextPaint(isUserSuggested);
        assignWidth();
        generateBadgeIcons();
        assignHeight();
        generateImageIcon();
        generateBackground(isUserSuggested);
    }

    @Override
    public int getIntrinsicWidth() {
        // The float width is truncated toward zero.
        return (int) mWidth;
    }

    @Override
    public int getIntrinsicHeight() {
        return (int) mHeight;
    }

    /**
     * Width is the wider of title and hint, capped at mMaxWidth dp, plus 56 dp around the text.
     * Example at 2 px per dp: title 400 and hint 100 give min(400, 300) + 112 = 412, and since 300
     * < 400 the title is then cut to fit 300.
     */
    private void assignWidth() {
        float textPaintWidth = mTextPaint.measureText(mText, 0, mText.length());
        // mHint is only set when the zoom level is above 9, so at lower zoom levels the hint width
        // is 0.
        float hintPaintWidth = (mHint != null) ? mHintPaint.measureText(mHint, 0, mHint.length()) : 0.0f;
        mWidth = Math.min(Math.max(textPaintWidth, hintPaintWidth), mMaxWidth * mOneDpValue) + 56.0f * mOneDpValue;
        if (mMaxWidth * mOneDpValue < textPaintWidth) {
            truncateText();
        }
        if (hintPaintWidth > mWidth - 56.0f * mOneDpValue) {
            truncateHint();
        }
    }

    /**
     * Tries the title with 0, 1, 2 and more characters dropped from the end and keeps the first
     * prefix whose width plus the dots fits strictly inside the text area; if no prefix fits,
     * mText stays uncut.
     */
    private void truncateText() {
        float dotWidth = getDotsWidth();
        float expectedWidth = mWidth - 56.0f * mOneDpValue;
        for (int i = 0; i < mText.length(); i++) {
            // With an end index, measureText measures only the prefix of that length.
            float partialTextWidth = mTextPaint.measureText(mText, 0, mText.substring(0, mText.length() - i).length());
            if (partialTextWidth + dotWidth < expectedWidth) {
                mText = mText.substring(0, mText.length() - i) + mContext.getString(R.string.dots);
                break;
            }
        }
    }

    private void truncateHint() {
        float dotWidth = getDotsWidth();
        float expectedWidth = mWidth - 56.0f * mOneDpValue;
        // Same search as truncateText, for the hint with the hint paint, against the same
        // text-area width.
        for (int i = 0; i < mHint.length(); i++) {
            float partialTextWidth = mHintPaint.measureText(mHint, 0, mHint.substring(0, mHint.length() - i).length());
            if (partialTextWidth + dotWidth < expectedWidth) {
                mHint = mHint.substring(0, mHint.length() - i) + mContext.getString(R.string.dots);
                break;
            }
        }
    }

    /**
     * The dots are measured with the title paint, also when cutting the hint.
     */
    private float getDotsWidth() {
        String dotsText = mContext.getString(R.string.dots);
        return mTextPaint.measureText(dotsText, 0, dotsText.length());
    }

    private void generateTextPaint(boolean isSugestedEvent) {
        mTextPaint = new TextPaint();
        mTextPaint.setColor(isSugestedEvent ? ContextCompat.getColor(mContext, R.color.white) : ContextCompat.getColor(mContext, R.color.event_black_color));
        mTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15, mContext.getResources().getDisplayMetrics()));
        mTextPaint.setTextAlign(Paint.Align.LEFT);
        mTextPaint.setTypeface(Typeface.createFromAsset(mContext.getAssets(), "fonts/Roboto-Medium.ttf"));
        mTextCenter = new PointF();
        mTextBounds = new Rect();
        mTextPaint.getTextBounds(mText, 0, mText.length(), mTextBounds);
        // The title baseline sits 40 dp from the left and one text height below a 16 dp top
        // margin; the bounds come from the title before any cutting.
        mTextCenter.set(40.0f * mOneDpValue, 16.0f * mOneDpValue + mTextBounds.height());
        if (mZoomLevel > 9) {
            generateHintPaint(isSugestedEvent);
        }
    }

    private void generateHintPaint(boolean isSugestedEvent) {
        mHintPaint = new TextPaint();
        mHintPaint.setColor(isSugestedEvent ? ContextCompat.getColor(mContext, R.color.white_70) : ContextCompat.getColor(mContext, R.color.icon_hint_gray));
        mHintPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10, mContext.getResources().getDisplayMetrics()));
        mHintPaint.setTypeface(Typeface.createFromAsset(mContext.getAssets(), "fonts/Roboto-Medium.ttf"));
        mHintPaint.setTextAlign(Paint.Align.LEFT);
        mHintCenter = new PointF();
        // An empty start time falls back to the default time string.
        if (!TextUtils.isEmpty(EventEntity.getStartTime(mEventEntity.startTime))) {
            mHint = EventEntity.getStartTime(mEventEntity.startTime);
        } else {
            mHint = mContext.getString(R.string.default_time);
        }
        mHintBounds = new Rect();
        mHintPaint.getTextBounds(mHint, 0, mHint.length(), mHintBounds);
        // The hint baseline goes under the title baseline by half of each text's bound height plus
        // 3 dp; the halves use integer division.
        mHintCenter.set(40.0f * mOneDpValue, mTextCenter.y + (mTextBounds.height() / 2) + (mHintBounds.height() / 2) + 3 * mOneDpValue);
    }

    private void generateBitmapPaints() {
        // Builds one shader paint for every user id but at most six avatar positions; with zero
        // ids one position is still made.
        if (mEventEntity != null && mEventEntity.getUserIds() != null) {
            mImageWidth = mOneDpValue * 16.0f;
            mUserPaints = new Paint[mEventEntity.getUserIds().length];
            Log.d("IconTest", "mEventEntity.getUserIds().length >= 6:" + (mEventEntity.getUserIds().length >= 6));
            if (mEventEntity.getUserIds().length >= 6) {
                mUserPointFs = new PointF[6];
            } else {
                mUserPointFs = new PointF[Math.max(mEventEntity.getUserIds().length, 1)];
            }

            for (int j = 0; j < mUserPointFs.length; j++) {
                mUserPointFs[j] = new PointF();
            }

            for (int i = 0; i < mUserPaints.length; i++) {
                mUserPaints[i] = new Paint();
                mUserPaints[i].setStyle(Paint.Style.FILL);
                mUserPaints[i].setAntiAlias(true);
                Bitmap bitmap;
                // Ids seen before reuse their cached bitmap; new ones get the generic avatar,
                // which is then cached under that id.
                if (mUsersMap.containsKey(mEventEntity.getUserIds()[i])) {
                    bitmap = mUsersMap.get(mEventEntity.getUserIds()[i]);
                } else {
                    bitmap = ViewUtil.drawableToBitmap(mContext.getResources().getDrawable(R.drawable.icon_map_avatar_generic));
                    mUsersMap.put(mEventEntity.getUserIds()[i], bitmap);
                }

                float widthRatio = (float) mImageWidth / (float) bitmap.getWidth();
                float heightRatio = (float) mImageWidth / (float) bitmap.getHeight();
                float w2h = (float) bitmap.getWidth() / (float) bitmap.getHeight();
                Bitmap scaledBitmap;
                // Scales so the shorter side fills the square while keeping the aspect ratio, so
                // the longer side runs past it. Example: a 64 x 32 bitmap with a 32 px square
                // gives widthRatio 0.5 < heightRatio 1 and w2h 2, so it becomes 64 x 32.
                if (widthRatio < heightRatio) {
                    scaledBitmap = Bitmap.createScaledBitmap(bitmap, (int) (mImageWidth * w2h), (int) (mImageWidth), false);
                } else {
                    scaledBitmap = Bitmap.createScaledBitmap(bitmap, (int) (mImageWidth), (int) (mImageWidth / w2h), false);
                }
                BitmapShader shader = new BitmapShader(scaledBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
                mUserPaints[i].setShader(shader);
            }
            generateImageCenter();
        }
    }

    private void generateImageCenter() {
        // The first avatar centre is 24 dp from the left, below the hint; the 10 is raw pixels
        // while the extra 1 is dp, and each next centre steps 12 raw pixels right on the same row.
        mUserPointFs[0].set(24.0f * mOneDpValue, mHintCenter.y + (mHintBounds.height() / 2) + 10.0f + 1 * mOneDpValue);
        for (int i = 1; i < mUserPointFs.length; i++) {
            mUserPointFs[i].set(mUserPointFs[i - 1].x + 12.0f, mUserPointFs[i - 1].y);
        }
        // With six or more users the sixth slot shows a count of the rest: 8 users give "+3" at
        // index 5, since five avatars remain shown.
        if (mEventEntity.getUserIds().length >= 6) {
            generatePlusText(mEventEntity.getUserIds().length - 5);
        }
    }

    private void generatePlusText(int leftOverImages) {
        mPlusPaint = new TextPaint();
        mPlusPaint.setTextAlign(Paint.Align.LEFT);
        mPlusPaint.setColor(ContextCompat.getColor(mContext, R.color.event_black_color));
        mPlusPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 13, mContext.getResources().getDisplayMetrics()));
        mPlusCenter = new PointF();
        mPlusCenter.set(mUserPointFs[5].x, mUserPointFs[5].y);
        mPlusText = "+" + leftOverImages;
    }

    private void generateBadgeIcons() {
        mIndicatorPaint = new Paint();
        mIndicatorMatrix = new Matrix();
        // The badge is a 24 dp square placed 24 dp from the left at the top edge.
        mIndicatorMatrix.postTranslate(24.0f * mOneDpValue, 0.0f);
        float RECT_SIZE = 24.0f * mOneDpValue;
        Bitmap bitmap = ViewUtil.drawableToBitmap(mContext.getResources().getDrawable(R.drawable.icon_badge_plan_pin));

        float widthRatio = RECT_SIZE / (float) bitmap.getWidth();
        float heightRatio = (float) RECT_SIZE / (float) bitmap.getHeight();
        float w2h = (float) bitmap.getWidth() / (float) bitmap.getHeight();
        Bitmap scaledBitmap;
        // Same aspect-keeping scaling as the avatars, into a 24 dp square.
        if (widthRatio < heightRatio) {
            scaledBitmap = Bitmap.createScaledBitmap(bitmap, (int) (RECT_SIZE * w2h), (int) (RECT_SIZE), false);
        } else {
            scaledBitmap = Bitmap.createScaledBitmap(bitmap, (int) (RECT_SIZE), (int) (RECT_SIZE / w2h), false);
        }
        BitmapShader shader = new BitmapShader(scaledBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        mIndicatorPaint.setShader(shader);
    }

    private void generateImageIcon() {
        if (mIcon != Icon.NONE) {
            mIconPaint = new Paint();
            mIconMatrix = new Matrix();
            // The icon square is centred horizontally and sits in the bottom 24 dp, so mWidth and
            // mHeight must already be set.
            mIconMatrix.postTranslate((mWidth / 2.0f) - 12.0f * mOneDpValue, (mHeight - 24.0f * mOneDpValue));
            float RECT_SIZE = 24.0f * mOneDpValue;
            Bitmap bitmap;
            switch (mIcon) {
                case FOOD:
                    bitmap = ViewUtil.drawableToBitmap(mContext.getResources().getDrawable(R.drawable.icon_map_food));
                    break;
                case HANGOUT:
                    bitmap = ViewUtil.drawableToBitmap(mContext.getResources().getDrawable(R.drawable.icon_map_hangout));
                    break;
                case HOME:
                    bitmap = ViewUtil.drawableToBitmap(mContext.getResources().getDrawable(R.drawable.icon_map_home));
                    break;
                case LANDMARK:
                    bitmap = ViewUtil.drawableToBitmap(mContext.getResources().getDrawable(R.drawable.icon_map_landmark));
                    break;
                case MEETHERE:
                    bitmap = ViewUtil.drawableToBitmap(mContext.getResources().getDrawable(R.drawable.icon_map_meet_here));
                    break;
                case OTHER:
                    bitmap = ViewUtil.drawableToBitmap(mContext.getResources().getDrawable(R.drawable.icon_pin_avatar_other));
                    break;
                default:
                    bitmap = ViewUtil.drawableToBitmap(mContext.getResources().getDrawable(R.drawable.icon_map_meet_here));
                    break;
            }
            float widthRatio = RECT_SIZE / (float) bitmap.getWidth();
            float heightRatio = (float) RECT_SIZE / (float) bitmap.getHeight();
            float w2h = (float) bitmap.getWidth() / (float) bitmap.getHeight();
            Bitmap scaledBitmap;
            if (widthRatio < heightRatio) {
                scaledBitmap = Bitmap.createScaledBitmap(bitmap, (int) (RECT_SIZE * w2h), (int) (RECT_SIZE), false);
            } else {
                scaledBitmap = Bitmap.createScaledBitmap(bitmap, (int) (RECT_SIZE), (int) (RECT_SIZE / w2h), false);
            }
            BitmapShader shader = new BitmapShader(scaledBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            mIconPaint.setShader(shader);
        } else {
            // A null icon paint makes draw skip the icon.
            mIconPaint = null;
        }
    }

    private void generateBackground(boolean isSugestedEvent) {
        bg = (NinePatchDrawable) mContext.getResources().getDrawable(isSugestedEvent ? R.drawable.icon_plan_middle_blue : R.drawable.icon_plan_middle);
        // The background is inset 32 dp left, 8 dp top and 8 dp right and ends 24 dp above the
        // bottom, leaving that strip for the category icon.
        Rect rect = new Rect((int) (32.0f * mOneDpValue), (int) (8.0f * mOneDpValue), (int) (mWidth - 8.0f * mOneDpValue), (int) (mHeight - 24.0f * mOneDpValue));
        bg.setBounds(rect);
    }

    private void assignHeight() {
        int textBounds = mTextBounds.height();
        int hintBounds = ((mHintBounds != null) ? mHintBounds.height() : 0);
        int textHeightHintHeight = textBounds + hintBounds;
        // Height is the title plus hint bound heights, plus 16 dp when avatar positions exist,
        // plus 70 dp. Example at 2 px per dp: 30 + 20 with no avatar positions gives 50 + 140 =
        // 190.
        mHeight = textHeightHintHeight + (int) ((mUserPointFs != null) ? 16.0f * mOneDpValue : 0.0f);
        mHeight += (int) (70.0f * mOneDpValue);
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        // Paint order is background, title, hint, badge, icon, so later items cover earlier ones.
        if (bg != null) {
            bg.draw(canvas);
        }
        if (mTextPaint != null) {
            canvas.drawText(mText, mTextCenter.x, mTextCenter.y, mTextPaint);
        }
        if (mHint != null) {
            canvas.drawText(mHint, mHintCenter.x, mHintCenter.y, mHintPaint);
        }
        if (mShowBadge) {
            canvas.save();
            // setMatrix replaces the canvas matrix instead of adding to it, so the square lands at
            // the stored offset from the canvas origin; restore brings back the previous matrix.
            canvas.setMatrix(mIndicatorMatrix);
            canvas.drawRect(0, 0, 24.0f * mOneDpValue, 24.0f * mOneDpValue, mIndicatorPaint);
            canvas.restore();
        }

        if (mIconPaint != null) {
            canvas.save();
            canvas.setMatrix(mIconMatrix);
            // The shader draws the scaled bitmap from the square's top-left corner, and any area
            // past the bitmap's edge repeats its edge pixels because of CLAMP.
            canvas.drawRect(0, 0, 24.0f * mOneDpValue, 24.0f * mOneDpValue, mIconPaint);
            canvas.restore();
        }

    }

    @Override
    public void setAlpha(@IntRange(from = 0, to = 255) int i) {
        // mPaint is not used by draw, so these calls do not change what is drawn.
        mPaint.setAlpha(i);
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {
        mPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Reports that the drawable may contain transparent pixels, so it is blended over what
        // lies beneath.
        return PixelFormat.TRANSLUCENT;
    }
}
