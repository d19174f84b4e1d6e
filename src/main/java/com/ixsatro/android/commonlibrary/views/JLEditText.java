/*
 * Edit text with separate asset fonts for its filled and empty states, plus a hook that reports
 * back-key presses before the input method handles them. The attribute constructor reads the
 * JLfont and hintFont overrides, chooses the first font from the XML text, and installs a watcher
 * that swaps fonts when the field becomes empty or non-empty. Back-key handling goes through
 * onKeyPreIme to a KeyPressListener registered with setOnKeyListener.
 */
package com.ixsatro.android.commonlibrary.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.EditText;

import com.ixsatro.android.commonlibrary.R;
import com.ixsatro.android.commonlibrary.base.JLApplication;

public class JLEditText extends EditText {

    private String font = "fonts/ProximaNova-Regular.otf";
    private String hintFont = "fonts/ProximaNova-Regular.otf";

    /**
     * Instances created in code get no font and no text watcher; only the attribute constructor
     * sets these up.
     */
    public JLEditText (Context context) {
        super(context);
    }

    /**
     * Null until setOnKeyListener is called; while it is null, back presses are not intercepted.
     */
    private KeyPressListener mKeyPressListener;

    public JLEditText (Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray styleAttributes = context.obtainStyledAttributes(attrs, R.styleable.JLTextView);
        // This must run before the font choice below so that XML overrides of font and hintFont
        // are the ones applied.
        readAttributes(context, styleAttributes);

        int[] attrsArray = new int[] {
                android.R.attr.text,  // 0
        };

        TypedArray ta = context.obtainStyledAttributes(attrs, attrsArray);
        CharSequence text = ta.getText(0);
        if (text != null && text.length() > 0) {
            setFont(font);
        } else {
            Log.d("zzz", "JLEditText(Context context, AttributeSet attrs) setFOnt called");
            setFont(hintFont);
        }
        addTextChangedListener(new TextWatcher() {
            boolean wasEmpty = true;


            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (s.length() < 1) {
                    wasEmpty = true;
                } else {
                    wasEmpty = false;
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Example: the first character typed into an empty field (length 0 before, 1
                // after) sets font, and removing the last one (1 before, 0 after) restores
                // hintFont. Any other edit leaves the typeface unchanged.
                if (s.length() == 0 && !wasEmpty) {
                    Log.d("zzzz", "afterTextChanged setFont");
                    setFont(hintFont);
                } else if (s.length() > 0 && wasEmpty) {
                    setFont(font);
                }
            }
        });
    }


    /**
     * This overloads, rather than overrides, View.setOnKeyListener because the parameter type
     * differs, so the standard OnKeyListener is unaffected.
     */
    public void setOnKeyListener(KeyPressListener listener) {
        mKeyPressListener = listener;
    }


    /**
     * @param fontString String font to set.
     */
    public void setFont(String fontString) {
        // Cache lookup, then asset load on a miss, as in the other views. A failed load is printed
        // and the old typeface kept, and redraw is left to setTypeface itself.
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
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    private void readAttributes(Context context, TypedArray styleAttributes) {
        final int N = styleAttributes.getIndexCount();

        for (int i = 0; i < N; ++i) {
            int attrIndex = styleAttributes.getIndex(i);
            if (attrIndex == R.styleable.JLTextView_JLfont && styleAttributes.getString(attrIndex) != null) {

                font = styleAttributes.getString(attrIndex);
            } else if (attrIndex == R.styleable.JLTextView_hintFont && styleAttributes.getString(attrIndex) != null) {
                hintFont = styleAttributes.getString(attrIndex);
            }
        }
    }

    /**
     * Interface that defines the callbacks to be invoked when certain keys are pressed.
     */
    public interface KeyPressListener {
        /**
         * Called when the back button is pressed.
         *
         * @return true to consume the event
         */
        boolean onJLEditBackKeyPressed();
    }


    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {

        Log.d("JLEditText", "keyCode:" + keyCode);
        // check if the right key was pressed
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && mKeyPressListener != null) {
            // Reached only on the release of back with a listener set, so the listener fires once
            // per press; its return value decides whether the event is consumed.
            return mKeyPressListener.onJLEditBackKeyPressed();
        }
        // Returning false lets the input method and default key handling proceed.
        return false;
    }
}
