/*
 * Radio button drawn in an asset typeface, with the same loading and caching rules as the button
 * variant. The attribute constructor applies the default regular font, then a JLfont attribute
 * from the JLTextView styleable can replace it. Loaded typefaces are kept in
 * JLApplication.mTypeFaces under their asset path, and a load failure keeps the current typeface.
 */
package com.ixsatro.android.commonlibrary.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.RadioButton;

import com.ixsatro.android.commonlibrary.R;
import com.ixsatro.android.commonlibrary.base.JLApplication;

public class JLRadioButton extends RadioButton {

    /**
     * No font is applied to instances created in code.
     */
    public JLRadioButton(Context context) {
        super(context);
    }

    public JLRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The default comes first; readAttributes below overrides it only if JLfont is set.
        setFont("fonts/ProximaNova-Regular.otf");
        TypedArray styleAttributes = context.obtainStyledAttributes(attrs, R.styleable.JLTextView);
        readAttributes(context, styleAttributes);
    }

    /**
     * @param fontString String font to set.
     */
    public void setFont(String fontString) {
        try {
            // Only a cache miss reads the asset; the new Typeface is then shared through the map
            // for later views.
            if (JLApplication.mTypeFaces.get(fontString) == null) {
                Typeface font = Typeface.createFromAsset(getResources().getAssets(), fontString);
                if (font != null) {
                    JLApplication.mTypeFaces.put(fontString, font);
                    this.setTypeface(font);
                }
            } else {
                this.setTypeface(JLApplication.mTypeFaces.get(fontString));
            }
            // Forces a re-measure and redraw for the new glyph metrics.
            this.invalidate();
            this.requestLayout();
        } catch (RuntimeException e) {
            // keep the current typeface if the asset cannot be loaded
        }
    }

    private void readAttributes(Context context, TypedArray styleAttributes) {
        final int N = styleAttributes.getIndexCount();
        for (int i = 0; i < N; ++i) {
            int attrIndex = styleAttributes.getIndex(i);
            // Only JLfont is acted on; other JLTextView attributes such as hintFont are ignored by
            // this view.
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
