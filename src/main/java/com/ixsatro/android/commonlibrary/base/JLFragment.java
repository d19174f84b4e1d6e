/*
 * Base fragment that stores the container id, tag and removable flag JLActivity needs to replay a
 * queued add or replace, and pads its view below the status bar. A container view group can be set
 * so its background switches between opaque white and transparent.
 */
package com.ixsatro.android.commonlibrary.base;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.ViewGroup;

public class JLFragment extends Fragment {

    public String mTag;
    private ViewGroup mContainer;
    private int mPlaceHolderId;
    /**
     * Defaults to true: a queued fragment is replayed as a replace with a back-stack entry unless
     * this is set to false, in which case it is simply added.
     */
    private boolean mIsRemovable =true;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Applies only above API 21; getView is called without a null check, so the fragment needs
        // a view by this point.
        if (Build.VERSION.SDK_INT > 21) {
            getView().setPadding(0, getStatusBarHeight(), 0, 0);
        }
    }

    public int getStatusBarHeight() {
        int result = 0;
        // getIdentifier returns 0 when the platform dimension is absent, which leaves the height
        // at 0 and adds no padding.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    public int getPlaceHolderId(){
        return mPlaceHolderId;
    }

    public void setPlaceHolderId(int id){
        mPlaceHolderId = id;
    }

    public boolean isRemovable(){
        return mIsRemovable;
    }

    public void setRemovable(boolean removable){
        mIsRemovable = removable;
    }

    public void setMyTag(String tag){
        mTag = tag;
    }

    public String getMyTag(){
        return mTag;
    }

    public void setContainer(ViewGroup viewGroup){
        mContainer = viewGroup;
    }

    public void showBackgroundColor(){
        if(mContainer != null) {
            mContainer.setBackgroundColor(Color.parseColor("#FFFFFFFF"));
        }
    }

    public void hideBackgroundColor(){
        if(mContainer != null) {
            mContainer.setBackgroundColor(Color.parseColor("#00000000"));
        }
    }
}
