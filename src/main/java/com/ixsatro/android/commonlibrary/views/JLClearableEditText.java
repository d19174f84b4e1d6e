/*
 * Edit text that uses one asset font while it holds text and a separate hint font while it is
 * empty. Both fonts default to the regular font and can be overridden by the JLfont and hintFont
 * attributes. Construction picks the first font from the current or XML text. A text watcher then
 * swaps fonts only when the field moves between empty and non-empty, taking typefaces from and
 * storing them in the shared JLApplication.mTypeFaces cache.
 */
package com.ixsatro.android.commonlibrary.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

import com.ixsatro.android.commonlibrary.R;
import com.ixsatro.android.commonlibrary.base.JLApplication;

public class JLClearableEditText extends EditText {

    /**
     * These asset paths are read by setFont, and readAttributes may replace them, so attributes
     * must be read before any font is chosen.
     */
    private String font = "fonts/ProximaNova-Regular.otf";
    private String hintFont = "fonts/ProximaNova-Regular.otf";

    public JLClearableEditText (Context context) {
        super(context);
        // Same empty/non-empty choice as the XML constructor, but here both fields still hold
        // their defaults because no attributes are read.
        if(getText() != null && getText().length() > 0)
        {
            setFont(font);
        }
        else
        {
            setFont(hintFont);
        }

        addTextWatcher();
    }

    public JLClearableEditText (Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray styleAttributes = context.obtainStyledAttributes(attrs, R.styleable.JLTextView);
        readAttributes(context, styleAttributes);

        int[] attrsArray = new int[] {
                android.R.attr.text,  // 0
        };
        TypedArray ta = context.obtainStyledAttributes(attrs, attrsArray);
        // android:text from XML decides the first font; a missing attribute gives null and selects
        // the hint font.
        CharSequence text = ta.getText(0);
        if(text != null && text.length() > 0)
        {
            setFont(font);
        }
        else
        {
            setFont(hintFont);
        }
        addTextWatcher();
    }

    private void addTextWatcher()
    {
        addTextChangedListener(new TextWatcher() {
            // Updated by beforeTextChanged on every edit so that afterTextChanged can tell whether
            // the edit crossed the empty boundary.
            boolean wasEmpty = true;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if(s.length() < 1)
                {
                    wasEmpty = true;
                }
                else
                {
                    wasEmpty = false;
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Fonts change only on transitions. Typing 'a' into an empty field (length 0
                // before, 1 after) sets font. Typing 'b' next (length 1 before) changes nothing.
                // Deleting the last character (1 before, 0 after) restores hintFont.
                if(s.length() == 0 && !wasEmpty)
                {
                    setFont(hintFont);
                }
                else if(s.length() > 0 && wasEmpty)
                {
                    setFont(font);
                }
            }
        });
    }

    /**
     *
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

    private void readAttributes(Context context, TypedArray styleAttributes) {
        final int N = styleAttributes.getIndexCount();


        for (int i = 0; i < N; ++i) {
            int attrIndex = styleAttributes.getIndex(i);
            // The null checks keep the defaults when an attribute resolves to no string.
            if (attrIndex == R.styleable.JLTextView_JLfont && styleAttributes.getString(attrIndex) != null) {

                font = styleAttributes.getString(attrIndex);
            }
            else if(attrIndex == R.styleable.JLTextView_hintFont && styleAttributes.getString(attrIndex) != null)
            {
                hintFont = styleAttributes.getString(attrIndex);
            }
        }
    }
}
