/*
 * Vertical slider holding one handle image inflated from a layout. Dragging moves the handle,
 * centred on the finger, and reports 1 minus its top position over the view height to
 * ScrollListener. updatePercentage moves the handle from an outside value. Any touch sets
 * mBlockFeedback, which stops those outside updates until unBlockFeedBack is called.
 */
package mappen.android.juxtalab.com.mappen.views;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.math.RoundingMode;
import java.text.DecimalFormat;

import mappen.android.juxtalab.com.mappen.R;

public class ZoomScrollView extends LinearLayout {

    /**
     * View height in pixels from onSizeChanged; it is zero until the first layout.
     */
    private int height;
    private ImageView mHandle;
    private ScrollListener mListener;

    // Zoom callback block
    private boolean mBlockFeedback = false;

    public ZoomScrollView(Context context) {
        super(context);
        init(context);
    }

    public ZoomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public void setScrollListener(ScrollListener mListener) {
        this.mListener = mListener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        height = h;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Intercepts every touch, so children never receive events and all of them reach
        // onTouchEvent.
        return true;
    }

    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {

        // Set on every touch, even a down that is then ignored.
        mBlockFeedback = true;
        switch (event.getAction()) {

            case MotionEvent.ACTION_MOVE:
                if (mHandle != null && mHandle.getVisibility() == View.INVISIBLE) {
                    mHandle.setVisibility(View.VISIBLE);
                }
                mHandle.setSelected(true);
                float y = event.getY();
                setBubbleAndHandlePosition(y);
                return true;
            case MotionEvent.ACTION_DOWN:
                // A press left of the handle's start padding returns false, so the gesture is not
                // claimed.
                if (event.getX() < mHandle.getX() - ViewCompat.getPaddingStart(mHandle)) {
                    return false;
                }
                if (mHandle != null && mHandle.getVisibility() == View.INVISIBLE) {
                    mHandle.setVisibility(View.VISIBLE);
                }
                mHandle.setSelected(true);
                setBubbleAndHandlePosition(event.getY());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mHandle.setSelected(false);
                return true;
        }
        return super.onTouchEvent(event);
    }

    private void init(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.view_scroll_view, this, true);
        mHandle = (ImageView) findViewById(R.id.handle);
    }

    private void setBubbleAndHandlePosition(float y) {

        final int handleHeight = mHandle.getHeight();
        DecimalFormat df = new DecimalFormat("#.#");
        df.setRoundingMode(RoundingMode.CEILING);

        // For example, with height 500 and a 40 px handle, y = 100 puts the handle top at 80 and
        // reports 1 - 80/500 = 0.84. At the top, position 0, no update is sent.
        mHandle.setY(getValueInRange(0, height - handleHeight, (int) (y - handleHeight / 2)));
        if (getValueInRange(0, height - handleHeight, (int) (y - handleHeight / 2)) / (float)height > 0 && getValueInRange(0, height - handleHeight, (int) (y - handleHeight / 2)) / (float)height  <= 1) {
            // mListener must be set before the user touches the view.
            mListener.updatePercent(1.0f - getValueInRange(0, height - handleHeight, (int) (y - handleHeight / 2)) / (float) height);
        }
    }

    public void updatePercentage(double percent) {
        if (!mBlockFeedback) {
            // Traced example: percent 11 gives zoom 0.5 and y = 250 in a 500 px view. Percent 2
            // gives y = height, clamped to the bottom slot, and percent 20 gives 0, the top.
            double zoom = (percent-2)/18;
            final int handleHeight = mHandle.getHeight();
            float y = (float)(1-zoom)*height;
            mHandle.setY(getValueInRange(0, height - handleHeight, (int) (y)));
        }
    }

    /**
     * Clamps value into min to max; if max is below min, as when the handle is taller than the
     * view, max is returned.
     */
    private int getValueInRange(int min, int max, int value) {
        final int minimum = Math.max(min, value);
        return Math.min(minimum, max);
    }

    public void unBlockFeedBack() {
        mBlockFeedback = false;
    }

    public interface ScrollListener {
        void updatePercent(double percent);
    }

}
