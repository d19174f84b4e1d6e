/*
 * Shows suggested contacts one at a time on a draggable top card, with the next contact previewed
 * on a bottom card, and records a yes or no for each. FriendSwiperTouchListener reports drag
 * progress and completion to onSwipeProgress and onSwipeComplete; the add and no buttons reuse the
 * same completion path. Each decision puts the contact's possibleId into mAddUsers or mRemoveUsers
 * and advances mCurrentIndex, and undo steps back and forgets a decision. On exit, or from the
 * no-suggestions screen, both sets go to the presenter as arrays, and data manager flags are
 * updated. setTopUserId must come before setUsers, and both before onActivityCreated, for the
 * cards to reflect them.
 */
package mappen.android.juxtalab.com.mappen.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.CardView;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixsatro.android.commonlibrary.base.JLFragment;
import com.ixsatro.android.commonlibrary.util.ViewUtil;
import com.ixsatro.android.commonlibrary.views.JLTextView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import mappen.android.juxtalab.com.mappen.R;
import mappen.android.juxtalab.com.mappen.controllers.ManagerFactory;
import mappen.android.juxtalab.com.mappen.db.data.PossibleContact;
import mappen.android.juxtalab.com.mappen.fragments.contrats.FriendSwiperFragmentContract;
import mappen.android.juxtalab.com.mappen.fragments.listeners.FragmentInteractionListener;
import mappen.android.juxtalab.com.mappen.fragments.presenters.FriendSwiperFragmentPresenter;
import mappen.android.juxtalab.com.mappen.util.ContactsUtil;
import mappen.android.juxtalab.com.mappen.util.DialogUtil;
import mappen.android.juxtalab.com.mappen.util.FriendSwiperTouchListener;

/**
 * Acts as the presenter's view, as the swipe callback target for the top card, and as the click
 * and touch handler for its own buttons.
 */
public class FriendSwiperFragment extends JLFragment implements FriendSwiperFragmentContract.View, FriendSwiperTouchListener.Listener, View.OnClickListener, View.OnTouchListener {

    private FragmentInteractionListener mListener;
    /**
     * Created only in onAttach, and only when the host activity implements
     * FragmentInteractionListener.
     */
    private FriendSwiperFragmentContract.Presenter mPresenter;
    private Dialog mProgressDialog;

    /**
     * Holds the list handed to setUsers itself, not a copy, so sortUser reorders the caller's list
     * in place.
     */
    private List<PossibleContact> mUsers = new ArrayList<>();
    /**
     * Holds the possibleIds of contacts decided as yes. Each swipe adds the id to one set and
     * removes it from the other, so an id sits in at most one of the two sets.
     */
    private HashSet<String> mAddUsers = new HashSet<>();
    private HashSet<String> mRemoveUsers = new HashSet<>();
    /**
     * Position of the contact on the top card. It reaches mUsers.size() right after the last
     * decision, and outOfSuggetion then pulls it back to size - 1, or to -1 for an empty list.
     */
    private int mCurrentIndex = 0;

    private CardView mCardTop;
    private ImageView mTopUserIcon;
    private TextView mTitle, mBottomName, mBottomSubName, mTopSubName, mTopName, mUndo;
    private ImageView mExitAndSave, mBottomUserIcon;
    private CardView mCardBottom;
    private Button mNoContactBtn, mAddContactBtn, mNoSuggestionButton;
    private JLTextView mActionIndicator;
    private LinearLayout mNoSuggestionsContainer;
    private ImageView mNoSuggestionIcon;
    private JLTextView mNoSuggestionUndo;
    private float mRadius, mMinRadius;
    private int mScreenWidth, mScreenHeight;
    /**
     * When true, leaving with no decisions at all marks the swiper as skipped in the data manager.
     */
    private boolean mMonSkip=false;
    /**
     * These stay empty until initViews reads them from settings, except mUserOnTop, which
     * setTopUserId sets.
     */
    private  String mSwipeYes="", mSwipeNo="", mSwipeYesText="", mSwipeNoText="", mSwipeTitle="", mUserOnTop="";

    /**
     * updateModeUI handles SKIP by doing nothing.
     */
    public enum PICK_MODE {
        YES, NO, SKIP, DEFAULT
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if (activity instanceof FragmentInteractionListener) {
            mListener = (FragmentInteractionListener) activity;
            mPresenter = new FriendSwiperFragmentPresenter(this, mListener, activity);
        }

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.friends_swiper, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mProgressDialog = DialogUtil.getProgressDialog(getActivity());

        initViews();

        // An empty list goes straight to the no-suggestions screen, which also moves the index
        // from 0 to -1.
        if (mUsers != null && mUsers.size() == 0)
            outOfSuggetion();
        else {
            setTopView();
            setBottomView();
        }
    }

    /**
     * Only takes effect if setUsers is called afterwards, because the reorder runs only inside
     * setUsers.
     */
    public void setTopUserId(String id){
        this.mUserOnTop =id;
    }


    public void setUsers(List<PossibleContact> users) {
        mUsers = users;
        sortUser();
    }

    /**
     * Moves the first contact whose possibleId matches mUserOnTop to the front. For example, with
     * ids [a, b, c] and top id c, keepIndex is 2 and the list becomes [c, a, b].
     */
    private void sortUser(){
        Log.d("swiper", "sortUser:"+ mUserOnTop);
        if (TextUtils.isEmpty(mUserOnTop)){
            return;
        }

        PossibleContact topUser = null;
        int keepIndex = - 1;

        for (int i=0;i<mUsers.size();i++){
            if (mUsers.get(i).possibleId.equals(mUserOnTop)){
                keepIndex = i;
                topUser = mUsers.get(i);
                break;
            }
        }

        // A keepIndex of -1 (no match) or 0 (already first) leaves the order unchanged.
        if (keepIndex > 0){
           Log.d("swiper", "sort: remove:"+keepIndex);
            Log.d("swiper", "sort: add 0:"+topUser.name);
           // The contact is removed first and then inserted at 0, so the contacts that were ahead
           // of it each shift down by one.
           mUsers.remove(keepIndex);
           mUsers.add(0,topUser);
        }

    }
    public void setMonSkip(boolean monSkip) {
        mMonSkip = monSkip;
    }

    private void initViews() {

        mSwipeYes = ManagerFactory.getSharedContext().getDataManager().getSetting("swiperYes");
        mSwipeNo = ManagerFactory.getSharedContext().getDataManager().getSetting("swiperNo");
        mSwipeYesText = ManagerFactory.getSharedContext().getDataManager().getSetting("swiperYesText");
        mSwipeTitle = ManagerFactory.getSharedContext().getDataManager().getSetting("swiperTitle");

        // getView() is available here because onActivityCreated runs after onCreateView has
        // returned the inflated layout.
        mCardTop = (CardView) getView().findViewById(R.id.top_card);
        mCardBottom = (CardView) getView().findViewById(R.id.bottom_card);

        mTitle = (JLTextView) getView().findViewById(R.id.friends_swiper_title);

        mExitAndSave = (ImageView) getView().findViewById(R.id.swiper_exit_button);
        mTopName = (JLTextView) getView().findViewById(R.id.friends_swiper_name_top);
        mTopSubName = (JLTextView) getView().findViewById(R.id.friends_swiper_sub_name_top);
        mTopUserIcon = (ImageView) getView().findViewById(R.id.friend_swiper_icon_top);
        mBottomName = (JLTextView) getView().findViewById(R.id.friends_swiper_name_bottom);
        mBottomSubName = (JLTextView) getView().findViewById(R.id.friends_swiper_sub_name_bottom);
        mUndo = (JLTextView) getView().findViewById(R.id.friends_swiper_undo);

        mBottomUserIcon = (ImageView) getView().findViewById(R.id.friend_swiper_icon_bottom);

        mNoContactBtn = (Button) getView().findViewById(R.id.btn_cancel);
        mAddContactBtn = (Button) getView().findViewById(R.id.btn_add);
        mActionIndicator = (JLTextView) getView().findViewById(R.id.btn_action_indicator);

        mNoSuggestionsContainer = (LinearLayout)getView().findViewById(R.id.no_suggestions_container);
        mNoSuggestionUndo = (JLTextView) getView().findViewById(R.id.no_suggestions_undo);
        mNoSuggestionIcon = (ImageView) getView().findViewById(R.id.no_suggestion_icon);
        mNoSuggestionButton = (Button) getView().findViewById(R.id.no_suggestions_button);

        mRadius = ViewUtil.getDeviceWidth() * 0.3f;
        mMinRadius = ViewUtil.getDeviceWidth() * 0.2f;

        // Only the top card is draggable. The bottom card is a static preview of the next contact.
        mCardTop.setOnTouchListener(new FriendSwiperTouchListener(ViewUtil.getDeviceWidth(), ViewUtil.getDeviceHeight(), this));

        mAddContactBtn.setText(mSwipeYes);
        mNoContactBtn.setText(mSwipeNo);

        // onTouch returns false, so the buttons still get their normal press and click handling.
        mAddContactBtn.setOnTouchListener(this);
        mAddContactBtn.setOnClickListener(this);

        mNoContactBtn.setOnTouchListener(this);
        mNoContactBtn.setOnClickListener(this);
        mExitAndSave.setOnClickListener(this);
        mNoSuggestionButton.setOnClickListener(this);
        mNoSuggestionUndo.setOnClickListener(this);
        mUndo.setOnClickListener(this);

        // The indicator starts hidden and fully transparent, and onSwipeProgress reveals it.
        // Passing null as the transformation method shows the text exactly as set, so the spans
        // built below display unchanged.
        mActionIndicator.setAlpha(0.0f);
        mActionIndicator.setVisibility(View.GONE);
        mActionIndicator.setTransformationMethod(null);

        mScreenWidth = ViewUtil.getDeviceWidth();
        mScreenHeight = ViewUtil.getDeviceHeight();
        mUndo.setVisibility(View.GONE);
    }

    @Override
    public void onSwipeProgress(FriendSwiperTouchListener.SWIPE_STATE state, int dragDistance) {
        mActionIndicator.setVisibility(View.VISIBLE);
        // Any state other than the two horizontal directions hides the indicator and clears the
        // button highlights.
        switch (state) {
            case LEFT_TO_RIGHT:
                // On a 1080 px wide screen, a 50 px drag gives 500/1080, about 0.46. Past 360 px,
                // 3 × drag / width exceeds 1 and the alpha is fixed at 1.
                float fraction = (dragDistance * 3f / mScreenWidth) > 1 ? 1 : (dragDistance * 10f / mScreenWidth);
                mActionIndicator.setAlpha(fraction);
                updateModeUI(PICK_MODE.YES);

                break;
            case RIGHT_TO_LEFT:
                fraction = (dragDistance * 3f / mScreenWidth) > 1 ? 1 : (dragDistance * 10f / mScreenWidth);
                mActionIndicator.setAlpha(fraction);
                updateModeUI(PICK_MODE.NO);
                break;
            default:
                updateModeUI(PICK_MODE.DEFAULT);
                break;
        }
    }
    /**
     * Builds two lines: the yes label at double size in bold, then the explanatory text at normal
     * size. The span covers only the label's characters, 0 to mSwipeYes.length().
     */
    private SpannableString getYesText(){
        SpannableString spanStr = new SpannableString(mSwipeYes+"\n"+mSwipeYesText);
        spanStr.setSpan(new RelativeSizeSpan(2f), 0,mSwipeYes.length(), 0);
        spanStr.setSpan(new StyleSpan(Typeface.BOLD), 0,mSwipeYes.length(), 0);
        return spanStr;
    }
    /**
     * Builds the no label alone, with no second line, at double size in bold.
     */
    private SpannableString getNoText(){
        SpannableString spanStr = new SpannableString(mSwipeNo);
        spanStr.setSpan(new RelativeSizeSpan(2f), 0,mSwipeNo.length(), 0);
        spanStr.setSpan(new StyleSpan(Typeface.BOLD), 0,mSwipeNo.length(), 0);
        return spanStr;
    }
    /**
     * mSwipeTitle is used as a format string for the name. Bold is applied to the first occurrence
     * of the name in the result, so for "Add %s?" and "Ann" the text is "Add Ann?" with characters
     * 4 to 7 in bold.
     */
    private SpannableString getTitleText(String name){
        String staticTxt= String.format(mSwipeTitle,name);
        SpannableString spanStr = new SpannableString(staticTxt);
        spanStr.setSpan(new StyleSpan(Typeface.BOLD), staticTxt.indexOf(name),staticTxt.indexOf(name)+name.length(), 0);
        return spanStr;
    }

    /**
     * Called on every progress event during a drag, so the spans are rebuilt each time. YES and NO
     * also press the matching button so the drag direction is mirrored there.
     */
    private void updateModeUI(PICK_MODE mode) {
        switch (mode) {
            case YES:
                mActionIndicator.setText(getYesText());
                mActionIndicator.setPadding(ViewUtil.getIntFromDp(getActivity(),50),0,ViewUtil.getIntFromDp(getActivity(),50),0);
                mActionIndicator.setBackgroundResource(R.drawable.bg_round_corner_pink);
                setClickYes();
                break;
            case NO:
                mActionIndicator.setText(getNoText());
                mActionIndicator.setPadding(ViewUtil.getIntFromDp(getActivity(),50),0,ViewUtil.getIntFromDp(getActivity(),50),0);
                mActionIndicator.setBackgroundResource(R.drawable.bg_round_corner_gray);
                setClickNo();
                break;
            case SKIP:
                break;
            case DEFAULT:
                mActionIndicator.setVisibility(View.GONE);
                mActionIndicator.setText("");
                mActionIndicator.setBackgroundResource(R.drawable.bg_round_corner_transparent);
                setClickDefault();
                break;
        }
    }

    /**
     * Changes the pressed look only. It does not fire a click.
     */
    private void setClickYes() {
        mNoContactBtn.setPressed(false);
        mAddContactBtn.setPressed(true);

    }

    private void setClickNo() {
        mNoContactBtn.setPressed(true);
        mAddContactBtn.setPressed(false);
    }

    private void setClickDefault() {
        mNoContactBtn.setPressed(false);
        mAddContactBtn.setPressed(false);
    }


    /**
     * Both swipes and button clicks end up here. The index check stops any decision from being
     * recorded once the list is exhausted.
     */
    @Override
    public void onSwipeComplete(FriendSwiperTouchListener.SWIPE_STATE state) {
        switch (state) {
            case LEFT_TO_RIGHT:
                if (mCurrentIndex < mUsers.size()) {
                    mAddUsers.add(mUsers.get(mCurrentIndex).possibleId);
                    // Removing the id from the opposite set means a contact decided again ends up
                    // in just one set; an earlier no becomes a yes here.
                    mRemoveUsers.remove(mUsers.get(mCurrentIndex).possibleId);
                    onActionComplete();
                }
                break;
            case RIGHT_TO_LEFT:
                if (mCurrentIndex < mUsers.size()) {
                    mRemoveUsers.add(mUsers.get(mCurrentIndex).possibleId);
                    mAddUsers.remove(mUsers.get(mCurrentIndex).possibleId);
                    onActionComplete();
                }
                break;
            // A completion in any other direction only resets the indicator and does not advance
            // the index.
            default:
                updateModeUI(PICK_MODE.DEFAULT);
                break;
        }
    }

    @Override
    public void onSwipeCancelled() {
        updateModeUI(PICK_MODE.DEFAULT);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

    /**
     * The checks are independent ifs, so each view is matched against every branch. Exit and the
     * no-suggestions button are handled as alternatives.
     */
    @Override
    public void onClick(View v) {
        if (v == mAddContactBtn) {
            onSwipeComplete(FriendSwiperTouchListener.SWIPE_STATE.LEFT_TO_RIGHT);
        }

        if (v == mNoContactBtn) {
            onSwipeComplete(FriendSwiperTouchListener.SWIPE_STATE.RIGHT_TO_LEFT);
        }

        if (v == mUndo || v == mNoSuggestionUndo) {
            reverseActionComplete();
        }

        if (v == mExitAndSave) {

            // toArray with an array of exactly the set's size always yields a non-null array of
            // that length.
            String[] addUsers = mAddUsers.toArray(new String[mAddUsers.size()]);
            String[] removedUsers = mRemoveUsers.toArray(new String[mRemoveUsers.size()]);
            // The skip flag is set only when mMonSkip is on and nothing was added or removed. Any
            // decision, or mMonSkip being off, clears the flag instead.
            if (mMonSkip && addUsers != null && removedUsers != null && addUsers.length==0 && removedUsers.length==0) {
                ManagerFactory.getSharedContext().getDataManager().setSkipSwiper();
            } else {
                ManagerFactory.getSharedContext().getDataManager().resetSkipSwiper();
            }
            if (mCurrentIndex>=mUsers.size()){
                ManagerFactory.getSharedContext().getDataManager().setIsPossibleContact(false);
            }

            mPresenter.exitAndSave(addUsers, removedUsers);

        } else if (v == mNoSuggestionButton) {
            String[] addUsers = mAddUsers.toArray(new String[mAddUsers.size()]);
            String[] removedUsers = mRemoveUsers.toArray(new String[mRemoveUsers.size()]);
            ManagerFactory.getSharedContext().getDataManager().resetSkipSwiper();
            ManagerFactory.getSharedContext().getDataManager().setIsPossibleContact(false);
            mPresenter.checkOutMap(addUsers, removedUsers);
        }
    }

    /**
     * Steps back one card (never below 0, and not from the no-suggestions screen, where the index
     * already rests on the last card) and forgets the decision stored for the card that is
     * then on top. It reads mUsers.get(mCurrentIndex), so it needs a non-empty list and an index
     * of 0 or more.
     */
    private void reverseActionComplete() {
        Log.d("reverseActionComplete", "currentIndex:" + mCurrentIndex);
        if (mCurrentIndex > 0 && mNoSuggestionsContainer.getVisibility() != View.VISIBLE) {
            mCurrentIndex--;
        }
        mAddUsers.remove(mUsers.get(mCurrentIndex).possibleId);
        mRemoveUsers.remove(mUsers.get(mCurrentIndex).possibleId);
        // These visibility settings stand only if no card remains. When the index is still inside
        // the list, setTopView below hides the no-suggestions container and shows the buttons
        // again. For example, with three contacts all decided, the index rests at 2, so undo
        // clears contact 2's decision and shows it again.
        mCardTop.setVisibility(View.VISIBLE);
        mCardBottom.setVisibility(View.VISIBLE);
        mTitle.setVisibility(View.VISIBLE);
        mAddContactBtn.setVisibility(View.GONE);
        mNoContactBtn.setVisibility(View.GONE);
        mNoSuggestionsContainer.setVisibility(View.VISIBLE);
        // There is nothing before the first card, so undo is hidden there.
        if (mCurrentIndex == 0) {
            mUndo.setVisibility(View.GONE);
        } else {
            mUndo.setVisibility(View.VISIBLE);
        }
        setTopView();
        setBottomView();
    }

    /**
     * Shows mUsers[mCurrentIndex], or switches to the no-suggestions screen once the index is past
     * the end.
     */
    private void setTopView() {
        if (mCurrentIndex < mUsers.size()) {
            mNoSuggestionsContainer.setVisibility(View.GONE);
            mCardTop.setVisibility(View.VISIBLE);
            mCardBottom.setVisibility(View.VISIBLE);
            mTitle.setVisibility(View.VISIBLE);
            mAddContactBtn.setVisibility(View.VISIBLE);
            mNoContactBtn.setVisibility(View.VISIBLE);


            // Clears any translation or rotation left on the card, so the next contact appears
            // upright in place.
            mCardTop.setTranslationX(0);
            mCardTop.setTranslationY(0);
            mCardTop.setRotation(0);
            mActionIndicator.setVisibility(View.GONE);
            setClickDefault();

            // Loads the contact's small profile image into the top icon and passes the name's
            // initials along with it.
            ManagerFactory.getSharedContext().getImageLoaderManager()
                    .loadMapppenIconFromUrl(
                            getActivity(),
                            mUsers.get(mCurrentIndex).getUserProfileSmall(),
                            60,
                            ContactsUtil.getInitials(mUsers.get(mCurrentIndex).name),
                            mTopUserIcon, false);

            // The sub-line shows "@" plus the username when isJottUser() is true, and the phone
            // number otherwise.
            if (mUsers.get(mCurrentIndex).isJottUser()){
                mTopSubName.setText("@" + mUsers.get(mCurrentIndex).username);
            }else{
                mTopSubName.setText(mUsers.get(mCurrentIndex).phone);
            }
            mTopName.setText(mUsers.get(mCurrentIndex).name);
            mTitle.setText(getTitleText(mUsers.get(mCurrentIndex).name));
        } else {
            outOfSuggetion();
        }

    }

    /**
     * Previews mUsers[mCurrentIndex + 1]. With three contacts and the index at 2, 2 < 2 is false,
     * so the bottom card is hidden. The same is true for an index of -1 on an empty list.
     */
    private void setBottomView() {
        if (mCurrentIndex < mUsers.size() - 1) {
            mCardBottom.setVisibility(View.VISIBLE);
            ManagerFactory.getSharedContext().getImageLoaderManager()
                    .loadMapppenIconFromUrl(
                            getActivity(),
                            mUsers.get(mCurrentIndex + 1).getUserProfileSmall(),
                            60,
                            ContactsUtil.getInitials(mUsers.get(mCurrentIndex + 1).name),
                            mBottomUserIcon, false);

            if (mUsers.get(mCurrentIndex + 1).isJottUser()){
                mBottomSubName.setText("@" + mUsers.get(mCurrentIndex + 1).username);
            }else{
                mBottomSubName.setText(mUsers.get(mCurrentIndex+1).phone);
            }

            mBottomName.setText(mUsers.get(mCurrentIndex + 1).name);
        } else {
            mCardBottom.setVisibility(View.GONE);
        }
    }

    /**
     * The decrement leaves the index on the last card, which is why undo from this screen clears
     * that card without stepping back. An empty list leaves the index at -1.
     */
    private void outOfSuggetion() {
        mCurrentIndex--;
        mCardTop.setVisibility(View.GONE);
        mCardBottom.setVisibility(View.GONE);
        mTitle.setVisibility(View.GONE);
        mUndo.setVisibility(View.GONE);
        mAddContactBtn.setVisibility(View.GONE);
        mNoContactBtn.setVisibility(View.GONE);
        mNoSuggestionsContainer.setVisibility(View.VISIBLE);

        // The no-suggestions undo is hidden only for an empty list, since there would be no card
        // to restore.
        if (mUsers.size() == 0) {
            mNoSuggestionUndo.setVisibility(View.GONE);
        }

        // Shows the current user's profile image on the no-suggestions screen, passing "YOU" along
        // with it.
        ManagerFactory.getSharedContext().getImageLoaderManager().loadMapppenIconFromUrl(getActivity(), ManagerFactory.getSharedContext().getDataManager().getCurrentUserProfile(), 60, "YOU", mNoSuggestionIcon, false);
    }

    private void onActionComplete() {
        // After the fragment is detached nothing is advanced, so a late swipe callback neither
        // moves the index nor touches the views.
        if (getActivity() == null)
            return;

        mCurrentIndex += 1;
        // Undo appears once a card has been decided. If this was the last card, setTopView then
        // goes to outOfSuggetion, which hides it again.
        if (mCurrentIndex > 0) {
            mUndo.setVisibility(View.VISIBLE);
        }

        setTopView();
        setBottomView();
    }

	
}
