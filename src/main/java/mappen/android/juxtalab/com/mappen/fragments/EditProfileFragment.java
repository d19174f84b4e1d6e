/*
 * Lets the signed-in user edit their full name and username, and shows their profile image, all
 * filled from the shared data manager. Once the activity exists, initView binds the fields, makes
 * a tap on the image open its context menu and adds editor-action listeners to both fields.
 * Pressing Enter or Done in a field sends only the value that differs from the stored one, through
 * the network API manager. A successful reply is stored as the current user; a RefreshProfileEvent
 * from the event bus stops the image's loading state and reloads everything; on detach the
 * presenter refreshes the drawer.
 */
package mappen.android.juxtalab.com.mappen.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.ixsatro.android.commonlibrary.networks.listeners.JLResponseManagerListener;
import com.ixsatro.android.commonlibrary.views.JLEditText;

import mappen.android.juxtalab.com.mappen.R;
import mappen.android.juxtalab.com.mappen.controllers.ManagerFactory;
import mappen.android.juxtalab.com.mappen.controllers.MappenContextWrapper;
import mappen.android.juxtalab.com.mappen.fragments.contrats.EditProfileFragmentContract;
import mappen.android.juxtalab.com.mappen.fragments.listeners.FragmentInteractionListener;
import mappen.android.juxtalab.com.mappen.fragments.presenters.EditProfileFragmentPresenter;
import mappen.android.juxtalab.com.mappen.models.RefreshProfileEvent;
import mappen.android.juxtalab.com.mappen.models.request.UserUpdateRequest;
import mappen.android.juxtalab.com.mappen.models.response.LoginResponse;
import mappen.android.juxtalab.com.mappen.views.InitialCircularImageView;

public class EditProfileFragment extends JottEventSubscriberFragment implements View.OnClickListener, EditProfileFragmentContract.View {

    /**
     * Host activity, set only when it implements FragmentInteractionListener. The presenter is
     * created at the same point, so both stay null for any other host.
     */
    private FragmentInteractionListener mListener;
    private EditProfileFragmentPresenter mPresenter;
    private JLEditText mName;
    private JLEditText mUserName;
    private InitialCircularImageView mProfileImage;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof FragmentInteractionListener) {
            mListener = (FragmentInteractionListener) activity;
            mPresenter = new EditProfileFragmentPresenter(this, mListener);
        }

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_edit_profile, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
    }

    /**
     * Puts the profile image into its loading state; stopUpload ends it, and a RefreshProfileEvent
     * does too before reloading the data.
     */
    public void startUpload() {
        mProfileImage.startLoading();
    }

    public void stopUpload() {
        mProfileImage.stopLoading();
    }

    /**
     * Runs from onActivityCreated because it finds views through getView(), which returns the
     * layout inflated in onCreateView. Registering the image for a context menu is what lets
     * onClick open that menu.
     */
    private void initView() {

        mName = (JLEditText) getView().findViewById(R.id.nameEdtxt);
        mUserName = (JLEditText) getView().findViewById(R.id.usernameEdtxt);
        mProfileImage = (InitialCircularImageView) getView().findViewById(R.id.profile_image);
        mProfileImage.setOnClickListener(this);
        registerForContextMenu(mProfileImage);
        setUserInfoListeners(false);
        initData();
    }

    /**
     * Reads every value from the data manager rather than from the fields, so calling it again
     * after a store or a refresh overwrites any edits that were not sent.
     */
    private void initData() {

        Log.d("EditProfileFragment", "initData:" + ManagerFactory.getSharedContext().getDataManager().getCurrentUserProfile());
        mName.setText(ManagerFactory.getSharedContext().getDataManager().getCurrentUserName());
        mUserName.setText(ManagerFactory.getSharedContext().getDataManager().getCurrentUserUserName());
        ManagerFactory.getSharedContext().getImageLoaderManager().loadInitialAndImage(getActivity(), ManagerFactory.getSharedContext().getDataManager().getCurrentUserProfile(), ManagerFactory.getSharedContext().getDataManager().getCurrentUserInitials(), mProfileImage);

    }


    private void processUserNameChanged(String userName) {
        processUserInfoChanged(userName, null);
    }

    private void processUserFullNameChanged(String userFullName) {
        processUserInfoChanged(null, userFullName);
    }

    @Override
    protected void onEvent(Object event) {

        if (event instanceof RefreshProfileEvent) {
            stopUpload();
            initData();
        }

    }

    /**
     * With remove true the fields become unfocusable and lose their listeners, so they can't be
     * edited. With false they get listeners that submit on the Enter key or the Done action.
     */
    private void setUserInfoListeners(final boolean remove) {

        if (mName != null) {
            mName.setFocusable(!remove);
            if (remove) {
                mName.setOnEditorActionListener(null);
            } else {
                mName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        // A hardware Enter arrives with a KeyEvent, but the Done action can arrive
                        // with a null event, hence the null check before the key code is read.
                        if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || actionId == EditorInfo.IME_ACTION_DONE) {
                            processUserFullNameChanged(mName.getText().toString());
                        }
                        // Returning false leaves the action unconsumed, so the framework's default
                        // handling of it still runs.
                        return false;
                    }
                });
            }

        }

        if (mUserName != null) {
            mUserName.setFocusable(!remove);
            if (remove) {
                mUserName.setOnEditorActionListener(null);
            } else {
                mUserName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || actionId == EditorInfo.IME_ACTION_DONE) {
                            processUserNameChanged(mUserName.getText().toString());
                        }
                        return false;
                    }
                });
            }
        }

    }

    /**
     * Builds a request from only the values that are non-empty and differ from the stored ones,
     * and sends nothing if neither qualifies. Example: stored username "ana", typed "ana" gives no
     * request; typed "anna" gives request.username = "anna" with name left unset. Callers pass
     * exactly one value and null for the other, so a request changes a single field.
     */
    private void processUserInfoChanged(String userName, String userFullName) {
        boolean processRequired = false;
        UserUpdateRequest request = new UserUpdateRequest();
        if (!TextUtils.isEmpty(userName) && !userName.equals(ManagerFactory.getSharedContext().getDataManager().getCurrentUserUserName())) {
            processRequired = true;
            request.username = userName;
        }

        if (!TextUtils.isEmpty(userFullName) && !userFullName.equals(ManagerFactory.getSharedContext().getDataManager().getCurrentUserName())) {
            processRequired = true;
            request.name = userFullName;
        }

        if (processRequired) {
            updateUserInfo(null, request);
        }
    }


    /**
     * The raw reply string is turned into a LoginResponse by parseResponse before onResponse
     * receives it. processUserInfoChanged calls this with a null progress dialog.
     */
    public void updateUserInfo(final Dialog progressDialog, UserUpdateRequest userUpdateRequest) {
        ManagerFactory.getSharedContext().getNetworkApiManager().userUpdate(progressDialog, userUpdateRequest, new JLResponseManagerListener<LoginResponse>() {
            @Override
            public void onResponse(LoginResponse response) {
                // Only a response carrying a user updates local storage; on an error the fields
                // are set back to the stored values.
                if (response.user != null) {
                    Log.d("updateUserInfo", " userId:" + response.user.userId);
                    Log.d("updateUserInfo", " name:" + response.user.name);
                    Log.d("updateUserInfo", " username:" + response.user.userName);
                    Log.d("updateUserInfo", " profile:" + response.user.getProfileImageUrl());
                    Log.d("updateUserInfo", " phone:" + response.user.phone);
                    ManagerFactory.getSharedContext().getDataManager().storeCurrentUser(response.user);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("updateUserInfo", "update failed:" + error);
                mName.setText(ManagerFactory.getSharedContext().getDataManager().getCurrentUserName());
                mUserName.setText(ManagerFactory.getSharedContext().getDataManager().getCurrentUserUserName());
            }

            @Override
            public LoginResponse parseResponse(String response) {
                return MappenContextWrapper.readValue(response, LoginResponse.class);
            }
        });

    }

    @Override
    public void onClick(View v) {
        Log.d("onClick", "onClick");
        if (v == mProfileImage) {
            Log.d("onClick", "changePhoto");
            mProfileImage.showContextMenu();
        }
    }

    /**
     * Asks the presenter to refresh the drawer on every detach, so the drawer picks up any name or
     * image change made here.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        mPresenter.refreshDrawer();
    }

}
