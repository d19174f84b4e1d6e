/*
 * Base activity that fixes a start-up order for subclasses and wraps the platform FragmentManager,
 * so fragment adds, replaces and pops can be requested at any point in the lifecycle.
 * onSaveInstanceState raises freezeFragmentOperation. While the flag is up, the add and replace
 * methods store the container id and tag on each JLFragment and put it in a FIFO queue instead of
 * committing. onResume lowers the flag, and rewindFragment replays that queue in arrival order.
 * Each back-stack entry is named with the same tag as its fragment, so the query methods can map
 * the top or second entry back to a fragment by tag.
 */
package com.ixsatro.android.commonlibrary.base;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import java.util.LinkedList;
import java.util.Queue;

public abstract class JLActivity extends AppCompatActivity {

    /**
     * Set to true after the state is saved and back to false on resume; it is public and mutable,
     * so any class can read or change it.
     */
    public boolean freezeFragmentOperation = false;
    /**
     * Taken from getFragmentManager in initObjects; it is null until then, so every helper relies
     * on onCreate having already run.
     */
    private FragmentManager mFragmentManager;
    /**
     * FIFO of fragments whose add or replace arrived while frozen; each carries its own container
     * id and tag, so rewindFragment needs nothing else to replay it.
     */
    private Queue<JLFragment> mUncommittedFragment;

    public abstract void initView();

    public abstract void initData();

    public abstract void cleanUp();

    public abstract void extractIntentData();

    public abstract void registerReceiver();

    public abstract void unRegisterReceiver();

    public abstract void hideContainerViews();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before the subclass hooks below, which may already call fragment helpers that
        // need the manager and the queue.
        initObjects();
        // Subclass hooks run in this order: read the intent, build views, load data, then register
        // receivers, so each step can rely on the ones before it.
        extractIntentData();
        initView();
        initData();
        registerReceiver();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared before the replay so the queued commits go straight through instead
        // of being queued again.
        freezeFragmentOperation = false;
        // Queued operations are replayed only here, so a fragment requested after
        // onSaveInstanceState appears on the next resume.
        rewindFragment();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Receivers are unregistered before cleanUp, so no broadcast reaches a subclass whose
        // resources are already released.
        unRegisterReceiver();
        cleanUp();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Log.d("JLActivity", "---- onSaveInstanceState -----");
        super.onSaveInstanceState(outState);
        // Set after the superclass saves state; a plain FragmentTransaction.commit from this point
        // would throw IllegalStateException, so the add and replace helpers queue instead.
        freezeFragmentOperation = true;
    }

    public Fragment getFragment(String tag) {
        // Returns null when no attached fragment has that tag.
        return this.mFragmentManager.findFragmentByTag(tag);
    }

    public boolean hasFragment(JLFragment fragment, String tag) {
        Fragment foundFragment = this.mFragmentManager.findFragmentByTag(tag);
        // Matches only the same instance: a different fragment registered under the same tag gives
        // false.
        return foundFragment != null && foundFragment == fragment;
    }

    public boolean hasFragment(String tag) {
        Fragment foundFragment = this.mFragmentManager.findFragmentByTag(tag);
        return foundFragment != null;
    }

    public int noBackStackFragments() {
        // Counts back-stack entries, not attached fragments; fragments added through addFragment
        // or replaceFragment leave no entry.
        return mFragmentManager.getBackStackEntryCount();
    }

    public void popFragment() {
        Log.d("backStackTracing", "popFragment:" + freezeFragmentOperation);
        // While frozen the pop is dropped, not queued, so a back request between
        // onSaveInstanceState and onResume has no effect.
        if (!freezeFragmentOperation) {
            Log.d("popFragment", "before pop backstack:" + mFragmentManager.getBackStackEntryCount());
            if (mFragmentManager.getBackStackEntryCount() > 0) {
                // Pops synchronously, so the counts and the top entry read below already reflect
                // the pop.
                mFragmentManager.popBackStackImmediate();
            }
            Log.d("popFragment", "after pop backstack:" + mFragmentManager.getBackStackEntryCount());
            if (mFragmentManager.getBackStackEntryCount() > 0) {
                // The entry now on top; its name is the tag of the fragment it added, because
                // back-stack entries here are named after that tag.
                FragmentManager.BackStackEntry backEntry = mFragmentManager.getBackStackEntryAt(mFragmentManager.getBackStackEntryCount() - 1);
                String prevTag = backEntry.getName();
                if (mFragmentManager.findFragmentByTag(prevTag) != null) {
                    // The newly exposed fragment gets a direct onResume call here, in addition to
                    // whatever the manager itself does.
                    mFragmentManager.findFragmentByTag(prevTag).onResume();
                }
            }
        }
    }

    public boolean isFragmentOnTop(String tag) {

        if (mFragmentManager.getBackStackEntryCount() > 0) {
            FragmentManager.BackStackEntry backEntry = mFragmentManager.getBackStackEntryAt(mFragmentManager.getBackStackEntryCount() - 1);
            String prevTag = backEntry.getName();
            // Case-insensitive match against the top entry's name; tag must be non-null, and an
            // empty back stack gives false.
            if (tag.equalsIgnoreCase(prevTag)) {
                return true;
            }
        }

        return false;
    }

    public boolean isFragmentUnderneath(String tag) {

        if (mFragmentManager.getBackStackEntryCount() > 1) {
            // Index count minus 2 is the entry below the top, so at least two entries are needed;
            // with one entry the answer is false.
            FragmentManager.BackStackEntry backEntry = mFragmentManager.getBackStackEntryAt(mFragmentManager.getBackStackEntryCount() - 2);
            String prevTag = backEntry.getName();
            if (tag.equalsIgnoreCase(prevTag)) {
                return true;
            }
        }

        return false;
    }

    public String getFragmentUnderneath() {
        // Returned unchanged when there are fewer than two entries, so callers get an empty string
        // rather than null.
        String name = "";

        if (mFragmentManager.getBackStackEntryCount() > 1) {
            FragmentManager.BackStackEntry backEntry = mFragmentManager.getBackStackEntryAt(mFragmentManager.getBackStackEntryCount() - 2);

            name = backEntry.getName();
        }

        return name;
    }

    public boolean isFragmentExist(int id, Object fragment) {
        Fragment foundFragment = mFragmentManager.findFragmentById(id);
        // Compares by identity with the fragment found for that container id; a null argument and
        // an empty container also count as a match.
        return foundFragment == fragment;
    }

    /**
     * Shared body of the two back-stack add methods. It returns false without changing anything
     * for a null fragment, or when tag matches the top entry's name ignoring case, for example
     * adding "chat" while "CHAT" is on top. It returns true once the fragment is committed or
     * queued. The hide flag decides whether the fragment currently in the container is hidden in
     * the same transaction.
     */
    private boolean addFragmentBasedOnHidden(int container, Fragment fragment, String tag, int[] animations, boolean executePending, boolean hide) {
        boolean result = false;
        if (fragment != null) {

                boolean hideContainerView = false;
                if (mFragmentManager.getBackStackEntryCount() > 0) {
                    FragmentManager.BackStackEntry backEntry = mFragmentManager.getBackStackEntryAt(mFragmentManager.getBackStackEntryCount() - 1);
                    String prevTag = backEntry.getName();
                    if (tag.equalsIgnoreCase(prevTag)) {
                        return false;
                    }
                } else {
                    // An empty back stack means this is the first stacked fragment, so the
                    // subclass hides its container views after the commit.
                    hideContainerView = true;
                }

                // Started before the removal below, which commits in its own separate transaction
                // with state loss allowed.
                FragmentTransaction transaction = mFragmentManager.beginTransaction();

                if (fragment.isAdded()) {
                    // Detaches an already added instance so it can be added again under the new
                    // container and tag.
                    mFragmentManager.beginTransaction().remove(fragment).commitAllowingStateLoss();
                }

                // The container id is stored on the fragment so the add below and any later replay
                // target the same view.
                if(fragment instanceof  JLFragment){
                    ((JLFragment) fragment).setPlaceHolderId(container);
                }


            if (!freezeFragmentOperation) {

                if(hide) {
                    // The fragment the manager currently finds for that container is the one
                    // hidden.
                    Fragment previousFragment = mFragmentManager.findFragmentById(container);

                    if (previousFragment != null) {
                        transaction.hide(previousFragment);
                    }
                }

                if (animations != null) {
                    // Two ids set the enter and exit animations, four also set pop enter and pop
                    // exit, and any other length adds without animations.
                    if (animations.length == 2) {
                        transaction.setCustomAnimations(animations[0], animations[1]).add(container, fragment, tag).addToBackStack(tag).commit();
                    } else if (animations.length == 4) {
                        transaction.setCustomAnimations(animations[0], animations[1], animations[2], animations[3]).add(container, fragment, tag).addToBackStack(tag).commit();
                    } else {
                        if(fragment instanceof  JLFragment){
                            // Same id as container, since setPlaceHolderId ran just above.
                            transaction.add(((JLFragment) fragment).getPlaceHolderId(), fragment, tag).addToBackStack(tag).commit();
                        } else {
                            transaction.add(container, fragment, tag).addToBackStack(tag).commit();
                        }

                    }
                } else {
                    Log.d("JLActivity", "---- addFragmentBackStack -----");

                    if(fragment instanceof  JLFragment){
                        transaction.add(((JLFragment) fragment).getPlaceHolderId(), fragment, tag).addToBackStack(tag).commit();
                    } else {
                        transaction.add(container, fragment, tag).addToBackStack(tag).commit();
                    }
                }

                // Runs the just-committed add at once, so the fragment is attached when the method
                // returns.
                if (executePending)
                    mFragmentManager.executePendingTransactions();

                if (hideContainerView) {
                    // Done after the commit and only on the committed path; a queued add does not
                    // hide the container views.
                    hideContainerViews();
                }
            } else {
                // queued until onResume commits it
                if(fragment instanceof JLFragment){
                    ((JLFragment)fragment).setMyTag(tag);
                    // Only JLFragment instances are queued, since the replay needs the stored id
                    // and tag; the method still returns true for other fragments.
                    mUncommittedFragment.add((JLFragment)fragment);
                }
            }
            result = true;
        }
        return result;
    }

    //Add fragment into FragmentManager back stack without hiding the previous one
    public boolean addFragmentBackStackNoHidden(int container, Fragment fragment, String tag, int[] animations, boolean executePending) {

        // Same as addFragmentBackStack, but the fragment already in the container stays visible
        // beneath the new one.
        return addFragmentBasedOnHidden(container, fragment, tag, animations, executePending, false);
    }

    //Add fragment into FragmentManager back stack, hiding the previous one
    public boolean addFragmentBackStack(int container, Fragment fragment, String tag, int[] animations, boolean executePending) {

        return addFragmentBasedOnHidden(container, fragment, tag, animations, executePending, true);
    }

    /**
     * Adds without a back-stack entry, so popFragment cannot remove it; no duplicate-tag check is
     * made and nothing is returned.
     */
    public void addFragment(int container, Fragment fragment, String tag, boolean executePending, int[] animations){

        if(fragment != null) {
            if (fragment.isAdded()) {
                mFragmentManager.beginTransaction().remove(fragment).commitAllowingStateLoss();

            }

            if(!freezeFragmentOperation) {
                // Pending transactions run before the new add is committed, so the add itself
                // still completes asynchronously.
                if (executePending)
                    mFragmentManager.executePendingTransactions();

                if(fragment instanceof JLFragment){
                    ((JLFragment)fragment).setPlaceHolderId(container);
                }

                if (animations != null) {
                    if (animations.length == 2) {
                        mFragmentManager.beginTransaction().setCustomAnimations(animations[0], animations[1]).add(container, fragment, tag).commit();
                    } else if (animations.length == 4) {
                        mFragmentManager.beginTransaction().setCustomAnimations(animations[0], animations[1], animations[2], animations[3]).add(container, fragment, tag).commit();
                    } else {
                        mFragmentManager.beginTransaction().add(container, fragment, tag).commit();
                    }
                } else {
                    mFragmentManager.beginTransaction().add(container, fragment, tag).commit();
                }
            } else {
                // When queued, rewindFragment replays it as a replace with a back-stack entry
                // unless setRemovable(false) was called, in which case it is added.
                if(fragment instanceof JLFragment){
                    ((JLFragment)fragment).setPlaceHolderId(container);
                    ((JLFragment)fragment).setMyTag(tag);
                    mUncommittedFragment.add((JLFragment)fragment);
                }
            }
        }
    }

    /**
     * Replaces whatever occupies the container and records a back-stack entry named by tag, so
     * popFragment restores the previous content.
     */
    public void replaceFragmentBackStack(int container, JLFragment fragment, String tag, boolean executePending, int[] animations) {
        if (fragment != null) {
            if (fragment.isAdded()) {
                mFragmentManager.beginTransaction().remove(fragment).commitAllowingStateLoss();
            }
            if(!freezeFragmentOperation) {
                fragment.setPlaceHolderId(container);
                if (executePending)
                    mFragmentManager.executePendingTransactions();

                if (animations != null) {
                    if (animations.length == 2) {
                        mFragmentManager.beginTransaction().setCustomAnimations(animations[0], animations[1]).replace(container, fragment, tag).addToBackStack(tag).commit();
                    } else if (animations.length == 4) {
                        mFragmentManager.beginTransaction().setCustomAnimations(animations[0], animations[1], animations[2], animations[3]).replace(container, fragment, tag).addToBackStack(tag).commit();
                    } else {
                        // Uses the stored id, which equals container after setPlaceHolderId above.
                        mFragmentManager.beginTransaction().replace(fragment.getPlaceHolderId(), fragment, tag).addToBackStack(tag).commit();
                    }
                } else {
                    mFragmentManager.beginTransaction().replace(fragment.getPlaceHolderId(), fragment, tag).addToBackStack(tag).commit();
                }
            } else {
                fragment.setPlaceHolderId(container);
                fragment.setMyTag(tag);
                // Replayed later by rewindFragment, where isRemovable chooses between replace and
                // add.
                mUncommittedFragment.add(fragment);
            }
        }


    }

    /**
     * Like replaceFragmentBackStack but with no back-stack entry, so popFragment cannot restore
     * the replaced content.
     */
    public void replaceFragment(int container, JLFragment fragment, String tag, int[] animations, boolean executePending) {
        if (fragment != null) {
            if (fragment.isAdded()) {
                mFragmentManager.beginTransaction().remove(fragment).commitAllowingStateLoss();
            }
            if(!freezeFragmentOperation) {
                fragment.setPlaceHolderId(container);
                if (executePending)
                    mFragmentManager.executePendingTransactions();

                if (animations != null) {
                    if (animations.length == 2) {
                        mFragmentManager.beginTransaction().setCustomAnimations(animations[0], animations[1]).replace(container, fragment, tag).commit();
                    } else if (animations.length == 4) {
                        mFragmentManager.beginTransaction().setCustomAnimations(animations[0], animations[1], animations[2], animations[3]).replace(container, fragment, tag).commit();
                    } else {
                        mFragmentManager.beginTransaction().replace(fragment.getPlaceHolderId(), fragment, tag).commit();
                    }
                } else {
                    mFragmentManager.beginTransaction().replace(fragment.getPlaceHolderId(), fragment, tag).commit();
                }
            } else {
                fragment.setPlaceHolderId(container);
                fragment.setMyTag(tag);
                // A queued fragment follows rewindFragment's own rule, which adds a back-stack
                // entry whenever the fragment is removable.
                mUncommittedFragment.add(fragment);
            }
        }


    }

    public void removeFragment(JLFragment fragment){
        // Not guarded by freezeFragmentOperation, unlike the add and replace methods.
        mFragmentManager.beginTransaction().remove(fragment).commit();
    }

    private void initObjects() {
        // LinkedList provides the FIFO order in which rewindFragment replays.
        mUncommittedFragment = new LinkedList<JLFragment>();
        mFragmentManager = getFragmentManager();

    }

    // commits fragment operations that were queued while the state was saved
    private void rewindFragment(){
        // Drains the whole queue, committing each fragment in its own transaction in queued order;
        // for example, two fragments queued while frozen, the first removable and the second not,
        // give a replace with a back-stack entry followed by a plain add.
        while(!mUncommittedFragment.isEmpty()){
            JLFragment fragment = mUncommittedFragment.remove();
            if(fragment.isRemovable()) {
                FragmentTransaction transaction = mFragmentManager.beginTransaction();
                transaction.addToBackStack(fragment.getMyTag());
                transaction.replace(fragment.getPlaceHolderId(), fragment, fragment.getMyTag());
                transaction.commit();
            } else {
                FragmentTransaction transaction = mFragmentManager.beginTransaction();
                transaction.add(fragment.getPlaceHolderId(), fragment, fragment.getMyTag()).commit();
            }
        }
    }

}
