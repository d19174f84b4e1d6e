package mappen.android.juxtalab.com.mappen.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Badge on the map screen shown while the user is invisible; MainActivity toggles its visibility
 * and the layout gives its look.
 */
public class InvisibleIndicator extends View {

    public InvisibleIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
