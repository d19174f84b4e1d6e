package mappen.android.juxtalab.com.mappen.views;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.View;

/**
 * RecyclerView that tells the context menu which adapter position was long-pressed.
 */
public class ContextMenuRecyclerView extends RecyclerView {

    private RecyclerViewContextMenuInfo mContextMenuInfo;

    public ContextMenuRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ContextMenu.ContextMenuInfo getContextMenuInfo() {
        return mContextMenuInfo;
    }

    @Override
    public boolean showContextMenuForChild(View originalView) {
        ViewHolder holder = findContainingViewHolder(originalView);
        if (holder == null) {
            return false;
        }
        mContextMenuInfo = new RecyclerViewContextMenuInfo(holder.getAdapterPosition());
        return super.showContextMenuForChild(originalView);
    }

    public static class RecyclerViewContextMenuInfo implements ContextMenu.ContextMenuInfo {

        public final int position;

        public RecyclerViewContextMenuInfo(int position) {
            this.position = position;
        }
    }
}
