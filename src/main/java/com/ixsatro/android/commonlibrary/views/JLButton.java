/*
 * Button that draws its text in a typeface loaded from app assets. Each loaded Typeface is cached
 * in the shared JLApplication.mTypeFaces map under its asset path, so other views can reuse it.
 * The attribute constructor first applies the default regular font, then lets a JLfont attribute
 * from the JLTextView styleable replace it. A font that fails to load leaves the previous typeface
 * in place.
 */
package com.ixsatro.android.commonlibrary.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

import com.ixsatro.android.commonlibrary.R;
import com.ixsatro.android.commonlibrary.base.JLApplication;

public class JLButton extends Button {

    /**
     * Buttons created in code get no custom font here; call setFont to apply one.
     */
    public JLButton (Context context) {
        super(context);
    }

    public JLButton (Context context, AttributeSet attrs) {
        super(context, attrs);
        // The default is applied before the attributes are read, so it stays when JLfont is absent
        // and is replaced when JLfont is present.
        setFont("fonts/ProximaNova-Regular.otf");
        TypedArray styleAttributes = context.obtainStyledAttributes(attrs, R.styleable.JLTextView);
        readAttributes(context, styleAttributes);
    }

    /**
     *
     * @param fontString String font to set.
     */
    public void setFont(String fontString) {
        try {
            // On a cache miss the font is loaded from assets and stored under its path; on a hit
            // the stored Typeface is reused without reading assets.
            if (JLApplication.mTypeFaces.get(fontString) == null) {
                Typeface font = Typeface.createFromAsset(getResources().getAssets(), fontString);
                if (font != null) {
                    JLApplication.mTypeFaces.put(fontString, font);
                    this.setTypeface(font);
                }
            } else {
                this.setTypeface(JLApplication.mTypeFaces.get(fontString));
            }
            // Re-measure and redraw, since a different typeface can change the text's width and
            // height.
            this.invalidate();
            this.requestLayout();
        } catch (RuntimeException e) {
            // keep the current typeface if the asset cannot be loaded
        }
    }

    private void readAttributes(Context context, TypedArray styleAttributes) {
        // getIndexCount covers only the attributes actually given, so only a JLfont set in XML or
        // style reaches the load below.
        final int N = styleAttributes.getIndexCount();
        for (int i = 0; i < N; ++i) {
            int attrIndex = styleAttributes.getIndex(i);
            if (attrIndex == R.styleable.JLTextView_JLfont) {
                try {
                    if (JLApplication.mTypeFaces.get(styleAttributes.getString(attrIndex)) == null) {
                        Typeface font = Typeface.createFromAsset(getResources().getAssets(), styleAttributes.getString(attrIndex));
                        if (font != null) {
                            JLApplication.mTypeFaces.put(styleAttributes.getString(attrIndex), font);
                            this.setTypeface(font);
                        }
                    } else {
                        this.setTypeface(JLApplication.mTypeFaces.get(styleAttributes.getString(attrIndex)));
                    }
                } catch (RuntimeException e) {
                    // keep the current typeface if the asset cannot be loaded
                }
            }
        }
    }
}
