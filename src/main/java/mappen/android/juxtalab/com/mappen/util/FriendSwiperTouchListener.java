package mappen.android.juxtalab.com.mappen.util;

import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

/**
 * Drags a view with the finger, tilts it by horizontal travel and on release either throws it off
 * by the screen size or snaps it back, reporting each stage to the Listener.
 */
public class FriendSwiperTouchListener implements View.OnTouchListener {


    public enum SWIPE_STATE {
        UNKNOW,
        LEFT_TO_RIGHT,
        RIGHT_TO_LEFT,
        TOP_TO_BOTTOM,
        BOTTOM_TO_TOP
    }

    public enum TouchMode {
        TOP_LEFT,
        TOP_RIGHT,
        TOP_MIDDLE,
        BOTTOM_RIGHT,
        BOTTOM_LEFT
    }

    public interface Listener {
        public void onSwipeProgress(SWIPE_STATE state,  int distance);
        public void onSwipeComplete(SWIPE_STATE state);
        public void onSwipeCancelled();
    }

    private PointF mDownPT = new PointF(); // Record Mouse Position When Pressed Down
    private PointF mDownRawPT = new PointF();
    private PointF mStartPT = new PointF(); // Record Start Position of the view
    private boolean mSwipeLetfToRight = false;
    private float mRotation = 0;
    private TouchMode mTouchMode;
    private SWIPE_STATE mState;
    private int mScreenWidth;
    private int mScreenHeight;
    private Listener mListener;


    public FriendSwiperTouchListener(int screenWidth, int screenHeight, Listener listener) {
        mScreenWidth = screenWidth;
        mScreenHeight = screenHeight;
        mListener = listener;
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {

        v.bringToFront();

        // getAction() is compared whole, so a pointer index in the upper bits makes multi-touch
        // events match no case and be ignored.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownPT = new PointF(event.getX(), event.getY());
                // Raw coordinates are kept because event.getX() is relative to the view, which
                // moves under the finger during the drag.
                mDownRawPT = new PointF(event.getRawX(), event.getRawY());
                mStartPT = new PointF(v.getX(), v.getY());
                mTouchMode = getMode(v, event);
                mState = SWIPE_STATE.UNKNOW;
                break;
            case MotionEvent.ACTION_MOVE:
                PointF mv = new PointF(event.getX() - mDownPT.x, event.getY()
                        - mDownPT.y);
                v.setX((int) (mStartPT.x + mv.x));
                v.setY((int) (mStartPT.y + mv.y));
                // The start point is re-read after each move, so the next delta is added to the
                // view's new position rather than its position at touch-down.
                mStartPT = new PointF(v.getX(), v.getY());
                setRotation(v, event);
                break;
            case MotionEvent.ACTION_UP:
                int widthSegment = v.getWidth() / 2;
                int heightSegment = v.getHeight() / 2;

                // Both axes are measured against half the view's width; with a 200px-wide view, a
                // 101px drag in either direction completes the swipe.
                if (Math.abs(mDownRawPT.x - event.getRawX()) > widthSegment || Math.abs((mDownRawPT.y - event.getRawY())) > widthSegment) {
                    v.setTranslationX(mScreenWidth);
                    v.setTranslationY(mScreenHeight);
                    // mState stays UNKNOW when no move arrived between down and up.
                    mListener.onSwipeComplete(mState);
                } else {
                    mRotation = 0;
                    v.setTranslationX(0);
                    v.setTranslationY(0);
                    v.setRotation(mRotation);
                    mListener.onSwipeCancelled();
                }
                break;
        }

        return true;
    }


    /**
     * Splits the view at its half width and half height; a touch exactly on either dividing line
     * falls through to TOP_MIDDLE.
     */
    private TouchMode getMode(View v, MotionEvent event) {
        TouchMode mode;

        int widthSegment = v.getWidth() / 2;
        int heightSegment = v.getHeight() / 2;

        float x = event.getX();
        float y = event.getY();

        if (y < heightSegment && x < widthSegment) {
            mode = TouchMode.TOP_LEFT;
        } else if (y < heightSegment && x > widthSegment) {
            mode = TouchMode.TOP_RIGHT;
        } else if (y > heightSegment && x > widthSegment) {
            mode = TouchMode.BOTTOM_RIGHT;
        } else if (y > heightSegment && x < widthSegment) {
            mode = TouchMode.BOTTOM_LEFT;
        } else {
            mode = TouchMode.TOP_MIDDLE;
        }

        return mode;
    }

    private void setRotation(View v, MotionEvent event) {

        mSwipeLetfToRight = mDownRawPT.x - event.getRawX() < 0;

        // One degree of tilt per 50px of horizontal travel: 150px gives 3 degrees, or 357 when
        // moving right to left.
        float angleX = Math.abs(mDownRawPT.x - event.getRawX()) / 50;
        float angleY = Math.abs(mDownRawPT.y - event.getRawY()) / 50;

        // Every mode takes the same branch, so the corner recorded on touch-down does not change
        // the tilt.
        switch (mTouchMode) {
            case TOP_LEFT:
            case TOP_RIGHT:
            case TOP_MIDDLE:
            case BOTTOM_RIGHT:
            case BOTTOM_LEFT:
                if (mSwipeLetfToRight) {
                    v.setRotation(angleX);
                    mState = SWIPE_STATE.LEFT_TO_RIGHT;
                } else {
                    v.setRotation(360 - angleX);
                    mState = SWIPE_STATE.RIGHT_TO_LEFT;
                }
                // The reported distance is the absolute horizontal travel in raw pixels since
                // touch-down.
                mListener.onSwipeProgress(mState, (int) Math.abs(mDownRawPT.x - event.getRawX()));
                break;
        }
    }
}
