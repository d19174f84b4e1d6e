/*
 * Pager adapter that shows one card fragment per GCCData entry and keeps two parallel lists:
 * mGCCData, the caller's own list of card data, and mFragmentTable, the pages actually shown. The
 * constructor builds one page per data entry. updateEvent appends pages for new cards and re-sorts
 * them, and the remove methods drop a page and then its matching data entry. The find methods
 * locate the first page or data entry of a given card type and return -1 when none exists; the has
 * methods and findGCC build on them. Public methods that change pages call notifyDataSetChanged,
 * and getItemPosition makes the pager rebuild each card page when that happens.
 */
package mappen.android.juxtalab.com.mappen.activities.adapters;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.os.Bundle;
import android.support.v13.app.FragmentStatePagerAdapter;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import mappen.android.juxtalab.com.mappen.fragments.EventListItemFragment;
import mappen.android.juxtalab.com.mappen.models.GCCData;

public class EventsSliderAdapter extends FragmentStatePagerAdapter {

    /**
     * Pages in display order; getItem, getCount and getGCC read it directly, so pager positions
     * are indices into this list.
     */
    public List<EventListItemFragment> mFragmentTable = new ArrayList<>();
    private Context mContext;
    /**
     * After construction this is the list passed in, not a copy, so edits made here also change
     * the caller's list and vice versa.
     */
    private List<GCCData> mGCCData = new ArrayList<>();

    public EventsSliderAdapter(FragmentManager fm, Context c, List<GCCData> events) {
        super(fm);
        Log.d("EventsSliderAdapter", "EventsSliderAdapter:" + events.size());
        this.mContext = c;
        this.mGCCData = events;
        // Pages are built once from the initial data; later changes reach the pager only through
        // updateEvent and the remove methods.
        init(mGCCData);

    }

    @Override

    public int getItemPosition(Object object) {
        // refresh all fragments when data set changed
        if (object instanceof EventListItemFragment) {
            // POSITION_NONE makes the pager drop and recreate each card page after
            // notifyDataSetChanged, so reordering and removals become visible; any other object
            // keeps its place.
            return POSITION_NONE;
        } else {
            return POSITION_UNCHANGED;
        }
    }

    /**
     * Adds a page for a card of a handled type, re-sorts the pages by the fragments' natural
     * ordering and refreshes the pager. Only the FRIEND branch also updates mGCCData; for the
     * other types the new data lives only in the page. Null input or an unhandled type changes
     * nothing and only logs.
     */
    public void updateEvent(GCCData gccData) {
        for (int i = 0; i < mFragmentTable.size(); i++) {
            Log.d("EventPager", "" + i + ": " + mFragmentTable.get(i).getGCCData().type.name());
        }

        // A FRIEND card replaces the entry with the same userId in mGCCData and its fragment is
        // rebuilt; a new friend is added to both.
        if (gccData != null && gccData.type == GCCData.GCCType.FRIEND) {
            boolean match = false;
            for (int i = 0; i < mGCCData.size(); i++) {
                if (mGCCData.get(i) != null && mGCCData.get(i).type == GCCData.GCCType.FRIEND) {
                    if (mGCCData.get(i).user != null &&
                            mGCCData.get(i).user.userId.equals(gccData.user.userId)) {
                        mGCCData.remove(i);
                        mGCCData.add(i, gccData);
                        // The old page for this user is dropped so that the page added below
                        // replaces it rather than duplicating it.
                        removeFragment(gccData.user.userId);
                        match = true;
                        break;
                    }
                }
            }

            if(!match){
                mGCCData.add(gccData);
            }
            // The new page is appended at the end and only moved into place by the sort that
            // follows.
            addEvent(gccData);
            Collections.sort(mFragmentTable);
            notifyDataSetChanged();

        } else if (gccData != null && gccData.type == GCCData.GCCType.FRIEND_REQUEST) {
            addEvent(gccData);
            Collections.sort(mFragmentTable);
            notifyDataSetChanged();

        } else if (gccData != null && gccData.type == GCCData.GCCType.HAPPENING_PLAN) {
            Log.d("EventPager", "add Plan Event Card");
            addEvent(gccData);
            Collections.sort(mFragmentTable);
            notifyDataSetChanged();

        } else if (gccData != null && gccData.type == GCCData.GCCType.FRIEND_SWIPER) {
            Log.d("EventPager", "add FRIEND SWIPER");
            addEvent(gccData);
            Collections.sort(mFragmentTable);
            notifyDataSetChanged();

        }
        else if (gccData != null && gccData.type == GCCData.GCCType.FRIEND_ON_MAPPEN) {
            Log.d("EventPager", "add FRIEND ON Mappen");
                addEvent(gccData);
            Collections.sort(mFragmentTable);
            notifyDataSetChanged();

        }
        else if (gccData != null && gccData.type == GCCData.GCCType.LOCATION_ISSUE) {
            Log.d("EventPager", "add Location ISSUE");
            addEvent(gccData);
            Collections.sort(mFragmentTable);
            notifyDataSetChanged();

        }
        else if (gccData != null && gccData.type == GCCData.GCCType.NOTIFICATION_ISSUE) {
            Log.d("EventPager", "add Notification ISSUE");
            addEvent(gccData);
            Collections.sort(mFragmentTable);
            notifyDataSetChanged();

        }



        for (int i = 0; i < mFragmentTable.size(); i++) {
            Log.d("EventPager", "After " + i + ": " + mFragmentTable.get(i).getGCCData().type.name());
        }
    }

    public boolean hasFriendRequest() {
        int i = findFriendRequestPageIndex();
        if (i >= 0) {
            return true;
        } else {
            return false;
        }
    }
    public boolean hasFriendOnMappen() {
        int i = findReverseContactPageIndex();
        if (i >= 0) {
            return true;
        } else {
            return false;
        }
    }
    public boolean hasFriendSwiper() {
        int i = findFriendSwiperPageIndex();
        if (i >= 0) {
            return true;
        } else {
            return false;
        }
    }
    public boolean hasImminentPlan(){
        int i = findImminentPlanPageIndex();
        if (i >= 0) {
            return true;
        }
        else {
            return false;
        }
    }
    public  boolean hasLocationIssue(){
        int i = findLocationIssuePageIndex();
        if (i >= 0) {
            return true;
        }else {
            return false;
        }
    }
    public boolean hasNotificationIssue(){
        int i = findNotificationIssuePageIndex();
        if(i>=0){
            return true;
        }else {
            return false;
        }
    }

    /**
     * Returns the page of the highest-priority card shown, checking imminent plan, friend request,
     * friend on mappen, friend swiper, location issue, then notification issue. For example, with
     * a friend request at page 3 and a location issue at page 0, it returns 3. Returns -1 when
     * none of these cards is shown.
     */
    public int findGCC(){
        int index ;

            index = findImminentPlanPageIndex();
            if (index >= 0) {
                return index;
            }

            index = findFriendRequestPageIndex();
            if (index >= 0) {
                return index;
            }

            index = findReverseContactPageIndex();
            if (index >= 0) {
                return index;
            }

            index = findFriendSwiperPageIndex();
            if (index >= 0) {
                return index;
            }

            index = findLocationIssuePageIndex();
            if(index >= 0){
                return index;
            }

            index = findNotificationIssuePageIndex();
            if(index >= 0){
                return  index;
            }

            return  -1;
        }



    /**
     * The GD finders search mGCCData, while the page finders search mFragmentTable; the two
     * indices can differ.
     */
    private int findFriendRequestGDIndex() {
        int gdIndex = -1;
        for (int i = 0; i < mGCCData.size(); i++) {
            if (mGCCData.get(i) != null && mGCCData.get(i).type == GCCData.GCCType.FRIEND_REQUEST) {
                    gdIndex = i;
                break;
            }
        }
        return gdIndex;
    }
    private int findFriendSwiperGDIndex(){
        int gdIndex = -1;
        for (int i = 0; i < mGCCData.size(); i++) {
            if (mGCCData.get(i) != null && mGCCData.get(i).type == GCCData.GCCType.FRIEND_SWIPER) {
                gdIndex = i;
                break;
            }
        }
        return gdIndex;
    }
    private int findEventGDIndex() {
        int gdIndex = -1;
        for (int i = 0; i < mGCCData.size(); i++) {
            if (mGCCData.get(i) != null && mGCCData.get(i).type == GCCData.GCCType.HAPPENING_PLAN) {
                gdIndex = i;
                break;
            }
        }
        return  gdIndex;
    }

    /**
     * Drops the first friend-request page, refreshes the pager, then drops the first
     * friend-request data entry. If no such page exists, mGCCData is left untouched even if it
     * holds one.
     */
    public void removeFriendRequest() {
        int index = findFriendRequestPageIndex();
        int gdIndex;
        if (index >= 0) {
            mFragmentTable.remove(index);
            notifyDataSetChanged();
            gdIndex = findFriendRequestGDIndex();
            if (gdIndex >= 0) {
                mGCCData.remove(gdIndex);
            }
        }
    }
    /**
     * Same steps as removeFriendRequest, applied to the friend-swiper card.
     */
    public void removeFriendSwiper(){
        int index = findFriendSwiperPageIndex();
        int gdIndex;
        if(index>= 0){
            mFragmentTable.remove(index);
            notifyDataSetChanged();
            gdIndex = findFriendSwiperGDIndex();
            if(gdIndex>=0){
                mGCCData.remove(gdIndex);
            }
        }
    }

    /**
     * Only the first plan page is checked: if its event id differs from eventId nothing is
     * removed, even when a later plan page matches.
     */
    public void removeEvent(String eventId) {
        int index = findImminentPlanPageIndex();
        int gdIndex;
        if (index >= 0) {
            EventListItemFragment fr = mFragmentTable.get(index);
            if (fr != null && fr.getGCCData() != null && fr.getGCCData().event != null) {
                // The fragment and the first plan data entry are removed only when the id matches.
                if (fr.getGCCData().event.eventId.equals(eventId)) {

                    mFragmentTable.remove(index);
                    notifyDataSetChanged();
                    // Removes the first plan entry in mGCCData, found by type rather than by event
                    // id.
                    gdIndex = findEventGDIndex();
                    if (gdIndex >= 0) {
                        mGCCData.remove(gdIndex);
                    }
                }
            }
        }
    }

    /**
     * Each page finder returns the index of the first page of its type, or -1; a null fragment is
     * skipped, but every non-null fragment is expected to carry GCCData.
     */
    public int findNotificationIssuePageIndex(){
        int index = -1;
        for (int i = 0; i < mFragmentTable.size(); i++) {
            EventListItemFragment fr = mFragmentTable.get(i);
            if (fr != null && fr.getGCCData().type == GCCData.GCCType.NOTIFICATION_ISSUE) {
                index = i;
                break;
            }
        }
        return index;
    }
    public int findLocationIssuePageIndex(){
        int index = -1;
        for (int i = 0; i < mFragmentTable.size(); i++) {
            EventListItemFragment fr = mFragmentTable.get(i);
            if (fr != null && fr.getGCCData().type == GCCData.GCCType.LOCATION_ISSUE) {
                index = i;
                break;
            }
        }
        return index;
    }

    public int findReverseContactPageIndex(){
        int index = -1;
        for (int i = 0; i < mFragmentTable.size(); i++) {
            EventListItemFragment fr = mFragmentTable.get(i);
            if (fr != null && fr.getGCCData().type == GCCData.GCCType.FRIEND_ON_MAPPEN) {
                index = i;
                break;
            }
        }
        return index;
    }
    public int findFriendSwiperPageIndex() {
        int index = -1;
        for (int i = 0; i < mFragmentTable.size(); i++) {
            EventListItemFragment fr = mFragmentTable.get(i);
            if (fr != null && fr.getGCCData().type == GCCData.GCCType.FRIEND_SWIPER) {
                index = i;
                break;
            }
        }
        return index;
    }
    public int findImminentPlanPageIndex() {
        int index = -1;
        for (int i = 0; i < mFragmentTable.size(); i++) {
            EventListItemFragment fr = mFragmentTable.get(i);
            if (fr != null && fr.getGCCData().type == GCCData.GCCType.HAPPENING_PLAN) {
                index = i;
                break;
            }
        }
        return index;
    }

    public int findFriendRequestPageIndex() {
        int index = -1;
        for (int i = 0; i < mFragmentTable.size(); i++) {
            EventListItemFragment fr = mFragmentTable.get(i);
            if (fr != null && fr.getGCCData().type == GCCData.GCCType.FRIEND_REQUEST) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Unlike removeUser this does not refresh the pager; updateEvent refreshes after adding the
     * replacement page.
     */
    private void removeFragment(String userId) {

        int findIndex = -1;
        for (int i = 0; i < mFragmentTable.size(); i++) {
            EventListItemFragment listItemFragment = mFragmentTable.get(i);
            if (listItemFragment.isUser(userId)) {
                findIndex = i;
                break;
            }
        }

        if (findIndex >= 0) {

            mFragmentTable.remove(findIndex);
        }

    }

    /**
     * Removes only the first page for the user and leaves mGCCData unchanged; the pager is
     * refreshed even when no page matched.
     */
    public void removeUser(String userId) {

        Log.d("EventsSliderAdapter", "removeUser:" + userId);
        int findIndex = -1;
        for (int i = 0; i < mFragmentTable.size(); i++) {
            EventListItemFragment listItemFragment = mFragmentTable.get(i);
            if (listItemFragment.isUser(userId)) {
                findIndex = i;
                break;
            }
        }

        if (findIndex >= 0) {
            Log.d("EventsSliderAdapter", "remove:" + findIndex);
            mFragmentTable.remove(findIndex);
        }
        notifyDataSetChanged();
    }

    /**
     * Position of the first page for userId, or -1 when the id is null or no page matches.
     */
    public int getUserIndex(String userId) {

        int findIndex = -1;

        if (userId != null) {
            for (int i = 0; i < mFragmentTable.size(); i++) {
                EventListItemFragment fr = mFragmentTable.get(i);
                if (fr.isUser(userId)) {
                    findIndex = i;
                    break;
                }
            }
        }

        return findIndex;
    }

    /**
     * Walks from the user's page back toward page 0, including that page, and returns the first
     * user id with a location. For pages A (no location), B (location) and C (no location), asking
     * for C returns B's id. If the user has no page, or no page up to it has a location, userId
     * itself is returned.
     */
    public String getPrevUserWithLocation(String userId) {

        int i = getUserIndex(userId);
        for (int j = i; j >= 0; j--) {
            EventListItemFragment fr = mFragmentTable.get(j);
            if (fr.hasLocation()) {
                return fr.getUserId();
            }
        }
        return userId;

    }

    /**
     * Return the Fragment associated with a specified position.
     *
     * @param position the position which this fragment lies
     */
    @Override
    public Fragment getItem(int position) {
        return mFragmentTable.get(position);
    }

    /**
     * Return the number of views available.
     */
    @Override
    public int getCount() {
        Log.d("EventPager", "count:" + mFragmentTable.size());
        return mFragmentTable.size();
    }

    /**
     * Reads the data from the page rather than from mGCCData, since the two lists can differ in
     * order and content.
     */
    public GCCData getGCC(int position) {
        return mFragmentTable.get(position).getGCCData();
    }

    /**
     * Returns the live list, so callers see, and can change, the adapter's data.
     */
    public List<GCCData> getGCCData() {
        return mGCCData;
    }

	/**
	 * Rebuilds mFragmentTable from scratch with one page per entry, in list order; each entry goes
	 * both into the "gccData" argument and directly onto its fragment.
	 */
	private void init(List<GCCData> mGccData) {
        Log.d("EventsSliderAdapter", "EventsSliderAdapter event size:" + mFragmentTable.size());

        mFragmentTable.clear();
        for (int i = 0; i < mGccData.size(); i++) {

            GCCData data = mGccData.get(i);
            EventListItemFragment f = new EventListItemFragment();

            Bundle bundle = new Bundle();
            Log.d("EventsSliderAdapter", "add fragment : " + data);
            bundle.putSerializable("gccData", data);
            f.setArguments(bundle);

            f.setGCCData(data);
            mFragmentTable.add(f);
        }

    }

    /**
     * Builds a page the same way as init and appends it at the end; mGCCData is not touched here.
     */
    private void addEvent(GCCData gcc) {
        Log.d("EventsSliderAdapter", "addEvent : " + gcc);
        EventListItemFragment f = new EventListItemFragment();

        Bundle bundle = new Bundle();
        bundle.putSerializable("gccData", gcc);
        f.setArguments(bundle);

        f.setGCCData(gcc);
        mFragmentTable.add(f);

        
    }

}
