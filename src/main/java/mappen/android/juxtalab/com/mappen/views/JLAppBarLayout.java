/*
 * Inflates the toolbar layout into this app bar and keeps references to its toolbar, left icon,
 * left title text and search field. The setters switch these parts between a title mode and a
 * search mode by toggling visibility. Each setter skips its work when the matching view was not
 * found in the layout.
 */
package mappen.android.juxtalab.com.mappen.views;

import android.content.Context;
import android.os.Handler;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.Toolbar;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.ixsatro.android.commonlibrary.util.ViewUtil;
import com.ixsatro.android.commonlibrary.views.JLEditText;
import com.ixsatro.android.commonlibrary.views.JLTextView;

import mappen.android.juxtalab.com.mappen.R;

public class JLAppBarLayout extends AppBarLayout {

    private Context mContext;
    private Toolbar mToolbar;
    private ImageView mLeftImageView;
    private JLTextView mLeftTextView;
    private JLEditText mSearchEditText;

    public JLAppBarLayout(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    public JLAppBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }


    private void initView()
    {
        // Attaching to this view makes the returned root this layout itself, so the lookups search
        // its newly added children.
        View appBarLayout = LayoutInflater.from(mContext).inflate(R.layout.appbarlayout,this,true);
        mToolbar = (Toolbar)appBarLayout.findViewById(R.id.toolbar);
        mLeftImageView = (ImageView) appBarLayout.findViewById(R.id.toolbarLeftImage);
        mLeftTextView = (JLTextView) appBarLayout.findViewById(R.id.toolbarLeftText);
        mSearchEditText = (JLEditText) appBarLayout.findViewById(R.id.toolbarSearchView);


    }

    public Toolbar getToolbar() {
        return mToolbar;
    }

    public void setLeftText(String text)
    {
        if(mLeftTextView!=null)
        {
            mLeftTextView.setVisibility(VISIBLE);
            mLeftTextView.setText(text);
        }
    }

    /**
     * Unlike the String overload, this one also hides the search field to return to title mode.
     */
    public void setLeftText(int title)
    {
        if(mLeftTextView!=null)
        {
            mLeftTextView.setVisibility(VISIBLE);
            mLeftTextView.setText(title);
        }

        if(mSearchEditText!=null)
            mSearchEditText.setVisibility(GONE);
    }
    public void enableSearch()
    {
        if(mLeftTextView!=null)
            mLeftTextView.setVisibility(GONE);

        if(mSearchEditText!=null) {
            mSearchEditText.setVisibility(VISIBLE);
            // Focus is requested at once, while the keyboard is shown 300 ms later on the looper
            // of the calling thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ViewUtil.showKeyboard(mSearchEditText);
                }
            },300);

            mSearchEditText.requestFocus();
        }

    }
    public void disableSearch()
    {
        if(mSearchEditText!=null)
            mSearchEditText.setVisibility(GONE);
    }

    public void setLeftImageView(int resource)
    {
        if(mLeftImageView!=null)
        {
            mLeftImageView.setVisibility(VISIBLE);
            mLeftImageView.setImageResource(resource);
        }
    }

    /**
     * Makes the icon visible even if no image was set through setLeftImageView.
     */
    public void setLeftIconListener(OnClickListener listener)
    {
        if(mLeftImageView!=null) {
            mLeftImageView.setVisibility(VISIBLE);
            mLeftImageView.setOnClickListener(listener);
        }
    }

    /**
     * Adds rather than replaces, so each call registers one more watcher on the search field.
     */
    public void setTextWatcher(TextWatcher watcher)
    {
        if(mSearchEditText!=null) {
            mSearchEditText.addTextChangedListener(watcher);
        }
    }


}
