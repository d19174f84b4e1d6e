/*
 * Acts as the shared MappenContext. It builds one instance of each manager, passing itself so
 * managers can reach one another through its getters, as DataManagerImpl does with getUserManager.
 * setAndroidContext stores the Android context and then tells every manager in a fixed order,
 * which is when DataManagerImpl obtains its ContentResolver. Until that call, getAndroidContext
 * returns null.
 */
package mappen.android.juxtalab.com.mappen.controllers;

import android.content.Context;

public class DirectorImpl implements MappenContext {

  private Context mContext;
  private final NetworkApiManager mNetworkApiManager;
  private final ImageLoaderManager mImageLoaderManager;
  private final HydraManager mHydraManager;
  private final EventBusManager mEventBusManager;
  private final DataManager mDataManager;
  private final UserManager mUserManager;
  private final PossibleContactManager mPossibleContactManager;
  private final EventPlanManager mEventPlanManager;
  private final PhraseManager mPhraseManager;
  private final CommentManager mCommentManager;
  private final EventUpdateManager mEventUpdateManager;
  private final CheerLocationManager mCheerLocationManager;

  /**
   * `this` is passed while later manager fields are still unassigned. A manager constructed here
   * that calls a peer getter from its constructor could get null for any manager built after it.
   */
  public DirectorImpl() {
    mNetworkApiManager = new NetworkManagerImpl(this);
    mImageLoaderManager = new GlideImageLoader(this);
    mHydraManager = new HydraManagerImpl(this);
    mEventBusManager = new RxEventBusManagerImpl(this);
    mDataManager = new DataManagerImpl(this);
    mUserManager = new UserManagerImpl(this);
    mPossibleContactManager = new PossibleContactManagerImpl(this);
    mEventPlanManager = new EventPlanManagerImpl(this);
    mPhraseManager = new PhraseManagerImpl(this);
    mCommentManager = new CommentManagerImpl(this);
    mEventUpdateManager = new EventUpdateManagerImpl(this);
    mCheerLocationManager = new CheerLocationManagerImpl(this);
  }

  @Override public Context getAndroidContext() {
    return mContext;
  }

  @Override public void setAndroidContext(final Context context) {
    // Assigned before the notifications because managers read getAndroidContext inside
    // onAndroidContextChange. DataManagerImpl, for example, takes its ContentResolver from it.
    mContext = context;
    mNetworkApiManager.onAndroidContextChange();
    mImageLoaderManager.onAndroidContextChange();
    mHydraManager.onAndroidContextChange();
    mEventBusManager.onAndroidContextChange();
    mDataManager.onAndroidContextChange();
    mUserManager.onAndroidContextChange();
    mPossibleContactManager.onAndroidContextChange();
    mEventPlanManager.onAndroidContextChange();
    mPhraseManager.onAndroidContextChange();
    mCommentManager.onAndroidContextChange();
    mEventUpdateManager.onAndroidContextChange();
    mCheerLocationManager.onAndroidContextChange();
  }

  /**
   * Left empty because the director is the one that pushes context changes to the managers.
   */
  @Override public void onAndroidContextChange() {
  }

  @Override public NetworkApiManager getNetworkApiManager() {
    return mNetworkApiManager;
  }

  @Override public ImageLoaderManager getImageLoaderManager() {
    return mImageLoaderManager;
  }

  @Override public HydraManager getHydraManager() {
    return mHydraManager;
  }

  @Override public EventBusManager getEventBusManager() {
    return mEventBusManager;
  }

  @Override public DataManager getDataManager() {
    return mDataManager;
  }

  @Override public UserManager getUserManager() {
    return mUserManager;
  }

  @Override public PossibleContactManager getPossibleContactManager() {
    return mPossibleContactManager;
  }

  @Override public EventPlanManager getEventPlanManager() {
    return mEventPlanManager;
  }

  @Override public PhraseManager getPhraseManager() {
    return mPhraseManager;
  }

  @Override public CommentManager getCommentManager() {
    return mCommentManager;
  }

  @Override public EventUpdateManager getEventUpdateManager() {
    return mEventUpdateManager;
  }

  @Override public CheerLocationManager getCheerLocationManager() {
    return mCheerLocationManager;
  }
}
