/*
 * Lets the layout be positioned by xFraction and yFraction, which translate it by that fraction of
 * its own width or height. A TransactionListener hears when a horizontal slide reaches 0 or 1.
 * While the size is still zero, the fraction is stored and a one-shot pre-draw listener applies it
 * again once the layout is measured.
 */
package mappen.android.juxtalab.com.mappen.views;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;

public class SlidingConstraintLayout extends ConstraintLayout {

    private float yFraction = 0;
    /**
     * MIN_VALUE means no x fraction has been set yet, so the first call sets no direction.
     */
    private float xFraction = Integer.MIN_VALUE;

    private ViewTreeObserver.OnPreDrawListener preDrawListener = null;

    private TransactionListener mTransactionListener;

    private boolean hidden = false;
    /**
     * Direction of the last horizontal change; starts as left.
     */
    private boolean mIsSlidingLeft = true;

    public SlidingConstraintLayout(Context context) {
        super(context);
    }

    public SlidingConstraintLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTransactionListener(TransactionListener listener) {
        mTransactionListener = listener;
    }

    public void setYFraction(float fraction) {
        this.yFraction = fraction;

        // With no height yet, a translation would be 0, so the stored value is applied on the next
        // pre-draw.
        if (getHeight() == 0) {
            if (preDrawListener == null) {
                preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        ViewTreeObserver obs = getViewTreeObserver();
                        // Removes itself before applying the value again so it runs only once;
                        // returning true lets the frame draw.
                        obs.removeOnPreDrawListener(preDrawListener);
                        setYFraction(yFraction);
                        return true;
                    }
                };

                getViewTreeObserver().addOnPreDrawListener(preDrawListener);
            }

            return;
        }

        float translationY = getHeight() * fraction;
        setTranslationY(translationY);
    }

    public void setXFraction(float fraction) {
        // Direction changes only for fractions within 0 to 1 after an earlier value; an equal
        // fraction keeps the previous direction.
        if (fraction <= 1.0f && fraction >= 0.0f && xFraction != Integer.MIN_VALUE) {

            if (fraction < xFraction) {
                mIsSlidingLeft = true;
            } else if (fraction > xFraction) {
                mIsSlidingLeft = false;
            }
        }

        this.xFraction = fraction;
        if (getWidth() == 0) {
            if (preDrawListener == null) {
                preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        ViewTreeObserver obs = getViewTreeObserver();
                        obs.removeOnPreDrawListener(preDrawListener);
                        setXFraction(xFraction);
                        return true;
                    }
                };

                getViewTreeObserver().addOnPreDrawListener(preDrawListener);
            }

            return;
        }

        // For example, a width of 400 with fraction 0.25 moves the layout 100 px right.
        float translationX = getWidth() * fraction;
        setTranslationX(translationX);

        // For example, 0.5, then 0.2, then 0.0 is a left slide: at 0 doneSlidingLeft fires and the
        // flag flips, so a repeated 0 does not fire again.
        if (mTransactionListener != null) {
            if (fraction == 0.0f && mIsSlidingLeft){
                mTransactionListener.doneSlidingLeft();
                mIsSlidingLeft = !mIsSlidingLeft;
            } else if (fraction == 1.0f && !mIsSlidingLeft){
                mTransactionListener.doneSlidingRight();
                mIsSlidingLeft = !mIsSlidingLeft;
            }
        }

    }

    public float getXFraction() {
        return this.xFraction;
    }

    public float getYFraction() {
        return this.yFraction;
    }

    public interface TransactionListener {
        void doneSlidingLeft();
        void doneSlidingRight();
    }

}
