package mappen.android.juxtalab.com.mappen.views;

import android.support.annotation.NonNull;
import android.support.design.widget.BaseTransientBottomBar;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import mappen.android.juxtalab.com.mappen.R;
import mappen.android.juxtalab.com.mappen.controllers.ManagerFactory;
import mappen.android.juxtalab.com.mappen.db.data.User;

/**
 * A bottom bar with its own layout: message text, a single action icon and an optional profile
 * initial or image.
 */
public class JLSnackBar extends BaseTransientBottomBar<JLSnackBar> {

    protected JLSnackBar(@NonNull ViewGroup parent, @NonNull View content, @NonNull ContentViewCallback contentViewCallback) {
        super(parent, content, contentViewCallback);
    }



    /**
     * These values match the durations used by the design library snackbar.
     */
    public final static int LENGTH_SHORT = -1;

    public final static int LENGTH_LONG = 0;

    public final static int LENGTH_INDEFINITE = -2;


    /**
     * Walks up from the given view. It stops at the first CoordinatorLayout or the content frame,
     * otherwise it returns the outermost FrameLayout it passed, or null.
     */
    private static ViewGroup findSuitableParent(View view) {
        ViewGroup viewGroup = null;
        do {
            if (view instanceof CoordinatorLayout) {
                // We've found a CoordinatorLayout, use it
                viewGroup = (ViewGroup) view;
                break;
            } else if (view instanceof FrameLayout) {
                if (view.getId() == android.R.id.content) {
                    // If we've hit the decor content view, then we didn't find a CoL in the
                    // hierarchy, so use it.
                    viewGroup = (ViewGroup) view;
                    break;
                } else {
                    // It's not the content view but we'll use it as our fallback
                    viewGroup = (ViewGroup) view;
                }
            }

            if (view != null) {
                // Else, we will loop and crawl up the view hierarchy and try to find a parent
                final ViewParent parent = view.getParent();
                view = parent instanceof View ? (View) parent : null;
            }
        } while (view != null);

        return viewGroup;
    }


    /**
     * Make a Snackbar to display a message
     *
     * <p>Snackbar will try and find a parent view to hold Snackbar's view from the value given
     * to {@code view}. Snackbar will walk up the view tree trying to find a suitable parent,
     * which is defined as a {@link CoordinatorLayout} or the decor's content view,
     * whichever comes first.
     *
     * @param view       The view to find a parent from.
     * @param text       The text to show. Can be formatted text.
     * @param duration   How long to display the message: {@link #LENGTH_SHORT}, {@link
     *                   #LENGTH_LONG} or {@link #LENGTH_INDEFINITE}
     * @param isPositive Whether to use the positive style or the error style.
     */
    public static JLSnackBar make(View view, CharSequence text,
                                  int duration,boolean isPositive) {
        return initSnackBar(view,text,duration,isPositive,null);
    }

    public static JLSnackBar make(View view, CharSequence text,
                                  int duration,User user) {
        return initSnackBar(view,text,duration,true,user);
    }

    /**
     * Throws if no CoordinatorLayout or FrameLayout sits above the view.
     */
    public static JLSnackBar initSnackBar(View view, CharSequence text,
                                          int duration,boolean isPositive,User user) {
        final ViewGroup parent = findSuitableParent(view);
        if (parent == null) {
            throw new IllegalArgumentException("No suitable parent found from the given view. "
                    + "Please provide a valid view.");
        }

        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        final View content = inflater.inflate(R.layout.snackbar_layout, parent, false);

        final TextView messageView = (TextView) content.findViewById(R.id.jlsnack_text);
        messageView.setText(text);
        // The positive style keeps the layout's colours. The error style uses a white background,
        // red text and a close icon.
        if(isPositive){
            content.findViewById(R.id.snackbar_container).setBackgroundResource(R.drawable.snackbar_positive_background);
        }else{
            content.findViewById(R.id.snackbar_container).setBackgroundColor(parent.getResources().getColor(R.color.white));
            ((TextView)content.findViewById(R.id.jlsnack_text)).setTextColor(parent.getContext().getResources().getColor(R.color.red));
            ((ImageView)content.findViewById(R.id.jlsnack_action)).setImageResource(R.drawable.icon_close);
        }

        // When a user is given, the profile view gets that user's initials and image; otherwise it
        // is removed from the layout.
        if(user!=null){
            ((InitialCircularImageView)content.findViewById(R.id.profile_image)).setVisibility(View.VISIBLE);
            ManagerFactory.getSharedContext().getImageLoaderManager().loadInitialAndImage(parent.getContext(),user.getUserProfileMedium(),user.getInitials(),(InitialCircularImageView)content.findViewById(R.id.profile_image));
        }else{
            ((InitialCircularImageView)content.findViewById(R.id.profile_image)).setVisibility(View.GONE);
        }



        final ContentViewCallback callback = new ContentViewCallback(content);
        final JLSnackBar snackbar = new JLSnackBar(parent, content, callback);
        snackbar.setDuration(duration);
        // The bar's own background is made transparent so only the inflated container's background
        // shows.
        snackbar.getView().setBackgroundColor(ContextCompat.getColor(parent.getContext(), R.color.transparent));
        return snackbar;
    }


    /**
     * Update the text in this {@link JLSnackBar}.
     *
     * @param message The new text for this {@link BaseTransientBottomBar}.
     * @return This {@link BaseTransientBottomBar} instance.
     */
    public JLSnackBar setText(CharSequence message) {
        final TextView tv = (TextView) getView().findViewById(R.id.jlsnack_text);
        tv.setText(message);
        return this;
    }


    /**
     * The text is ignored, because the action is an icon. Tapping it runs the listener and then
     * dismisses the bar.
     */
    public JLSnackBar setAction(CharSequence text, final View.OnClickListener listener) {
        final ImageView action = (ImageView) getView().findViewById(R.id.jlsnack_action);
        action.setVisibility(View.VISIBLE);
        action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onClick(view);
                // Now dismiss the Snackbar
                dismiss();
            }
        });
        return this;
    }

    public JLSnackBar setAction(final View.OnClickListener listener) {
        final ImageView action = (ImageView) getView().findViewById(R.id.jlsnack_action);
        action.setVisibility(View.VISIBLE);
        action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onClick(view);
                // Now dismiss the Snackbar
                dismiss();
            }
        });
        return this;
    }


    private static class ContentViewCallback
            implements BaseTransientBottomBar.ContentViewCallback {
        private View content;

        public ContentViewCallback(View content) {
            this.content = content;
        }

        /**
         * The content grows vertically from 0 to full height over the time the bar gives, and
         * animateContentOut reverses it.
         */
        @Override
        public void animateContentIn(int delay, int duration) {
            ViewCompat.setScaleY(content, 0f);
            ViewCompat.animate(content).scaleY(1f).setDuration(duration)
                    .setStartDelay(delay);
        }

        @Override
        public void animateContentOut(int delay, int duration) {
            ViewCompat.setScaleY(content, 1f);
            ViewCompat.animate(content).scaleY(0f).setDuration(duration)
                    .setStartDelay(delay);
        }
    }

}
