package mappen.android.juxtalab.com.mappen.views;

import android.content.Context;
import android.support.v7.widget.PopupMenu;
import android.view.View;

/**
 * Support PopupMenu whose dismiss listener receives this menu.
 */
public class JLPopupMenu extends PopupMenu {

    public interface OnDismissListener {
        void onDismiss(JLPopupMenu menu);
    }

    public JLPopupMenu(Context context, View anchor, int gravity) {
        super(context, anchor, gravity);
    }

    public void setOnDismissListener(final OnDismissListener listener) {
        super.setOnDismissListener(new PopupMenu.OnDismissListener() {
            @Override
            public void onDismiss(PopupMenu menu) {
                listener.onDismiss(JLPopupMenu.this);
            }
        });
    }
}
