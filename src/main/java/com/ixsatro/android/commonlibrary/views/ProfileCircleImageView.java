/*
 * Image view that only forwards its three constructors to AppCompatImageView and adds no behavior
 * of its own, so it can be built from code, from XML, or from XML with a default style attribute.
 */
package com.ixsatro.android.commonlibrary.views;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

public class ProfileCircleImageView extends AppCompatImageView {


    public ProfileCircleImageView(Context context) {
        super(context);
    }

    public ProfileCircleImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ProfileCircleImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
