package com.ixsatro.android.commonlibrary.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.ixsatro.android.commonlibrary.R;
import com.ixsatro.android.commonlibrary.base.JLApplication;

/**
 * TextView that loads its typeface from an asset path, sharing each Typeface through the
 * JLApplication.mTypeFaces cache, like JLButton.
 */
public class JLTextView extends TextView {

    public JLTextView(Context context) {
        super(context);
    }

    /**
     * Inflation path: the regular font first, then the JLfont attribute if the XML sets one.
     */
    public JLTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFont("fonts/ProximaNova-Regular.otf");
        TypedArray styleAttributes = context.obtainStyledAttributes(attrs, R.styleable.JLTextView);
        String font = styleAttributes.getString(R.styleable.JLTextView_JLfont);
        styleAttributes.recycle();
        if (font != null) {
            setFont(font);
        }
    }

    /**
     * @param fontString String font to set.
     */
    public void setFont(String fontString) {
        try {
            if (JLApplication.mTypeFaces.get(fontString) == null) {
                Typeface font = Typeface.createFromAsset(getResources().getAssets(), fontString);
                if (font != null) {
                    JLApplication.mTypeFaces.put(fontString, font);
                    this.setTypeface(font);
                }
            } else {
                this.setTypeface(JLApplication.mTypeFaces.get(fontString));
            }
            this.invalidate();
            this.requestLayout();
        } catch (RuntimeException e) {
            // keep the current typeface if the asset cannot be loaded
        }
    }
}
