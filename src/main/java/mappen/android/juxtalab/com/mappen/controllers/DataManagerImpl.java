/*
 * Keeps the app's local settings and the signed-in user's profile as name/value rows, read and
 * written through a content provider. Each setter turns its value into a string and passes it to
 * insertSetting. Each getter calls readSetting with a fallback and parses the string back. That
 * fallback is returned when no row exists, and a stored value that doesn't parse makes the parse
 * call throw. All provider access goes through mContentResolver, which is only set in
 * onAndroidContextChange, so that call must come before any other method. The blocked-suggestion
 * data is stored as two space-separated strings whose positions pair up one to one.
 */
package mappen.android.juxtalab.com.mappen.controllers;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.location.Location;
import android.text.TextUtils;
import android.util.Log;

import com.ixsatro.android.commonlibrary.util.TimeUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import mappen.android.juxtalab.com.mappen.db.MappenDatabase;
import mappen.android.juxtalab.com.mappen.db.data.LocalSetting;
import mappen.android.juxtalab.com.mappen.db.data.User;
import mappen.android.juxtalab.com.mappen.db.provider.MappenProvider;
import mappen.android.juxtalab.com.mappen.util.ContactsUtil;

public class DataManagerImpl extends MappenContextWrapper implements DataManager {

  /**
   * Each constant's string value is the row name stored through the provider, so changing a value
   * means rows saved under the old name are no longer found.
   */
  private static final String KEY_LAT = "keyLat";
  private static final String KEY_LNG = "keyLng";
  private static final String KEY_HOME_ADDRESS = "keyHomeAddress";
  private static final String KEY_SCHOOL_ADDRESS = "keySchoolAddress";
  private static final String KEY_WORK_ADDRESS = "keyWorkAddress";
  private static final String KEY_GYM_ADDRESS = "keyGymAddress";
  private static final String KEY_INVISIBLE_INTERVAL = "keyInvisibleInterval";
  private static final String KEY_INVISIBLE_OPTION = "keyInvisibleOption";
  private static final String KEY_PLAN = "keyPlan";
  private static final String KEY_SHARE = "keyShare";
  private static final String KEY_PLUT = "keyPlut";
  private static final String KEY_REMIND = "keyRemind";
  private static final String KEY_LOGIN = "keyLoggedIn";
  private static final String KEY_CURRENT_USER_PROFILE = "keyCurrentUserProfile";
  private static final String KEY_CURRENT_USER_USER_NAME = "keyCurrentUserUserName";
  private static final String KEY_CURRENT_USER_NAME = "keyCurrentUserName";
  private static final String KEY_CURRENT_USER_PHONE = "keyCurrentUserPhone";
  private static final String KEY_CURRENT_USER_TOKEN = "keyCurrentUserToken";
  private static final String KEY_CURRENT_USER_ID = "keyCurrentUserId";
  private static final String KEY_CURRENT_USER_SCORE = "keyCurrentUserScore";
  private static final String KEY_CHEER_COUNT = "KeyCheerCount";

  private static final String KEY_CONNECTION_LOSS_SHOW_TIME = "keyConnectionLostShownTime";
  private static final String KEY_COUNTRY_CODE = "keyCountryCode";
  private static final String KEY_HAS_POSSIBLE_CONTACT_ = "keyHasPossibleContact";
  private static final String KEY_POSSIBLE_CONTACT_TIMESTAMP = "keyPossibleContactTimestamp";
  private static final String KEY_MQTT_SERVICE_TIMEOUT = "keyMqttServiceTimeout";
  private static final String KEY_SKIP_SWIPER_COUNT = "keySkipSwiperCount";
  private static final String KEY_FULL_HOME_ADDRESS = "keyFullHomeAddress";
  private static final String KEY_FULL_SCHOOL_ADDRESS = "keyFullSchoolAddress";
  private static final String KEY_FULL_WORK_ADDRESS = "keyFullWorkAddress";
  private static final String KEY_FULL_GYM_ADDRESS = "keyFullGymAddress";
  private static final String KEY_SWIPER_LAUNCH_TIME = "keySwiperLaunchTime";
  private static final String KEY_SUGGEST_BLOCK_LIST = "KeySuggestBlockList";
  private static final String KEY_SUGGEST_BLOCK_NEW_LISt = "KeySuggestBlockNewList";
  private static final String KEY_HOME_PLACE_ID = "keyHomePlaceId";
  private static final String KEY_SCHOOL_PLACE_ID = "keySchoolPlaceId";
  private static final String KEY_GYM_PLACE_ID = "keyGYMPlaceId";
  private static final String KEY_WORK_PLACE_ID = "keyWorkPlaceId";
  /**
   * Stays null until onAndroidContextChange runs; any setting call made before that fails on this
   * field.
   */
  private ContentResolver mContentResolver;

  public DataManagerImpl(final MappenContext manager) {
    super(manager);
  }

  @Override public void setAndroidContext(Context context) {
    super.setAndroidContext(context);
  }

  @Override public void onAndroidContextChange() {
    super.onAndroidContextChange();
    // Refreshed whenever the owning context changes, so every later query, insert and delete uses
    // the current Android context.
    mContentResolver = getAndroidContext().getContentResolver();
  }

  @Override public User getUserById(final String userId) {
    User user = null;
    // The user id is passed as the only selection argument to the item URI with no selection
    // string; the provider decides how it is matched.
    Cursor cursor =
        mContentResolver.query(MappenProvider.URI_USER_ITEM, null, null, new String[] { userId },
            null);
    // Returns null when the cursor is null or empty. The cursor is closed before returning.
    if (cursor != null && cursor.getCount() != 0) {
      cursor.moveToFirst();
      user = User.fromCursor(cursor);
    }
    if (cursor != null) {
      cursor.close();
    }
    return user;
  }

  @Override public void setMqttServiceTimeout(final int time) {
    insertSetting(KEY_MQTT_SERVICE_TIMEOUT, Integer.toString(time));
  }

  @Override public int getMqttServiceTimeout() {
    // Falls back to 30 when no row exists; Integer.parseInt throws if the stored text isn't a
    // whole number.
    return Integer.parseInt(readSetting(KEY_MQTT_SERVICE_TIMEOUT, "30"));
  }

  @Override public void setConnectionLostShowTime() {
    insertSetting(KEY_CONNECTION_LOSS_SHOW_TIME,
        Long.toString(TimeUtil.getCurrentGMTTime()));
  }

  @Override public long getConnectionLostShowTime() {
    return Long.parseLong(readSetting(KEY_CONNECTION_LOSS_SHOW_TIME, "0"));
  }

  @Override public void setLaunchSwiperTime() {
    insertSetting(KEY_SWIPER_LAUNCH_TIME, Long.toString(TimeUtil.getCurrentGMTTime()));
  }

  /**
   * Allows the launch only when the user has fewer than 15 friends, more than 86,400,000 ms (24 h)
   * have passed since the stored launch time, and fewer than 2 skips are recorded. With 14
   * friends, a launch 25 h ago and 1 skip, the result is true; with 2 skips it is false. With no
   * stored launch time, the "0" fallback makes the elapsed time equal to the current time, so that
   * check passes.
   */
  @Override public boolean canLaunchSwiper() {
    boolean canLaunch;
    if (getUserManager().getFriends().size() < 15) {
      long swiperTime = TimeUtil.getCurrentGMTTime();
      if (swiperTime
          - Long.parseLong(readSetting(KEY_SWIPER_LAUNCH_TIME, "0")) > 24 * 60 * 60 * 1000) {
        if (Integer.parseInt(readSetting(KEY_SKIP_SWIPER_COUNT, "0")) >= 2) {
          canLaunch = false;
        } else {
          canLaunch = true;
        }
      } else {
        canLaunch = false;
      }
    } else {
      canLaunch = false;
    }
    return canLaunch;
  }

  @Override public void setSkipSwiper() {
    // Reads the count, which is 0 when absent, and stores one more. After two calls
    // canLaunchSwiper refuses until resetSkipSwiper writes "0" again.
    insertSetting(KEY_SKIP_SWIPER_COUNT, Integer.toString(
        Integer.parseInt(readSetting(KEY_SKIP_SWIPER_COUNT, "0")) + 1));
  }

  @Override public void resetSkipSwiper() {
    insertSetting(KEY_SKIP_SWIPER_COUNT, "0");
  }

  @Override public void saveCheerCountTime(long time) {
    insertSetting(KEY_CHEER_COUNT, String.valueOf(time));
  }

  @Override public long getCheerCountTime() {
    return Long.parseLong(readSetting(KEY_CHEER_COUNT, "0"));
  }

  @Override public boolean isLoggedIn() {
    return Boolean.parseBoolean(readSetting(KEY_LOGIN, "false"));
  }

  @Override public void login() {
    insertSetting(KEY_LOGIN, Boolean.toString(true));
  }

  /**
   * Clears the login flag and the user fields through the provider first. It then obtains the
   * database instance with the current context before the static clean call runs.
   */
  @Override public void logout() {
    insertSetting(KEY_LOGIN, Boolean.toString(false));
    cleanUpCurrentUser();
    MappenDatabase.getInstance(getAndroidContext());
    MappenDatabase.clean();
  }

  @Override public void setCurrentUserProfile(final String profile) {
    insertSetting(KEY_CURRENT_USER_PROFILE, profile);
  }

  @Override public void setCurrentUserUserName(final String userName) {
    insertSetting(KEY_CURRENT_USER_USER_NAME, userName);
  }

  @Override public void setCurrentUserName(final String name) {
    insertSetting(KEY_CURRENT_USER_NAME, name);
  }

  @Override public String getCurrentUserProfile() {
    return readSetting(KEY_CURRENT_USER_PROFILE, null);
  }

  @Override public String getCurrentUserUserName() {
    return readSetting(KEY_CURRENT_USER_USER_NAME, null);
  }

  @Override public String getCurrentUserName() {
    return readSetting(KEY_CURRENT_USER_NAME, null);
  }

  /**
   * Only non-empty fields are written, so a User with an empty or null field leaves the previously
   * stored value in place. The profile check looks at getProfileImageUrl but stores
   * getUserProfileMedium.
   */
  @Override public void storeCurrentUser(User user) {
    if (!TextUtils.isEmpty(user.userId)) {
      setCurrentUserId(user.userId);
    }
    if (!TextUtils.isEmpty(user.userName)) {
      setCurrentUserUserName(user.userName);
    }
    if (!TextUtils.isEmpty(user.pushToken)) {
      setCurrentUserToken(user.pushToken);
    }
    if (!TextUtils.isEmpty(user.name)) {
      setCurrentUserName(user.name);
    }
    if (!TextUtils.isEmpty(user.getProfileImageUrl())) {
      setCurrentUserProfile(user.getUserProfileMedium());
    }
    if (!TextUtils.isEmpty(user.phone)) {
      setCurrentUserPhone(user.phone);
    }
    if (!TextUtils.isEmpty(user.score)) {
      setCurrentUserScore(user.score);
    }
  }

  @Override public void setHomeAddress(final String address) {
    insertSetting(KEY_HOME_ADDRESS, address);
  }

  @Override public void setSchoolAddress(final String address) {
    insertSetting(KEY_SCHOOL_ADDRESS, address);
  }

  @Override public void setWorkAddress(final String address) {
    insertSetting(KEY_WORK_ADDRESS, address);
  }

  @Override public void setGymAddress(final String address) {
    insertSetting(KEY_GYM_ADDRESS, address);
  }

  @Override public String getHomeAddress() {
    return readSetting(KEY_HOME_ADDRESS, "");
  }

  @Override public String getSchoolAddress() {
    return readSetting(KEY_SCHOOL_ADDRESS, "");
  }

  @Override public String getWorkAddress() {
    return readSetting(KEY_WORK_ADDRESS, "");
  }

  @Override public String getGymAddress() {
    return readSetting(KEY_GYM_ADDRESS, "");
  }

  @Override public void setLastLocation(final Location location) {
    insertSetting(KEY_LAT, String.valueOf(location.getLatitude()));
    insertSetting(KEY_LNG, String.valueOf(location.getLongitude()));
  }

  /**
   * Builds a new Location with an empty provider name. Each coordinate falls back to a fixed value
   * when nothing has been stored.
   */
  @Override public Location getLastLocation() {
    final Location locations = new Location("");
    locations.setLatitude(Double.parseDouble(readSetting(KEY_LAT, "39.8097343")));
    locations.setLongitude(Double.parseDouble(readSetting(KEY_LNG, "-98.5556199")));
    return locations;
  }

  @Override public void setGetPossibleContact() {
    insertSetting(KEY_POSSIBLE_CONTACT_TIMESTAMP,
        Long.toString(TimeUtil.getCurrentGMTTime()));
  }

  /**
   * Returns true when at least 86,400,000 ms (24 h) have passed since the last stored fetch. A
   * fetch 10 h ago gives a diff of 36,000,000 and returns false. The "0" fallback makes a
   * never-fetched state pass, and the empty check only applies when an empty string was stored.
   */
  @Override public boolean IsPossibleContactAllow() {
    String lastFetch = readSetting(KEY_POSSIBLE_CONTACT_TIMESTAMP, "0");
    boolean allow;
    if (TextUtils.isEmpty(lastFetch)) {
      allow = true;
    } else {
      long current = TimeUtil.getCurrentGMTTime();
      long lastFetchTime = Long.parseLong(lastFetch);
      long diff = current - lastFetchTime;
      Log.d("IsPossibleContactAllow", "diff:" + diff);
      if (diff < 24 * 60 * 60 * 1000) {
        allow = false;
      } else {
        allow = true;
      }
    }
    return allow;
  }

  @Override public void setIsPossibleContact(boolean isContacts) {
    insertSetting(KEY_HAS_POSSIBLE_CONTACT_, Boolean.toString(isContacts));
  }

  @Override public boolean IsPossibleContact() {
    return Boolean.parseBoolean(readSetting(KEY_HAS_POSSIBLE_CONTACT_, "false"));
  }

  /**
   * The interval (ms) runs from now; its end time is what is stored.
   */
  @Override public void setInvisibleInterval(final long invisibleInterval) {
    // Stores an absolute end time, not the interval. At time T with an interval of 3,600,000 the
    // stored value is T + 3,600,000.
    insertSetting(KEY_INVISIBLE_INTERVAL, Long.toString(TimeUtil.getCurrentGMTTime() + invisibleInterval));
  }

  /**
   * True only if a stored end time exists and it is later than now.
   */
  @Override public boolean IsInvisibleState() {
    String endTime = readSetting(KEY_INVISIBLE_INTERVAL, "");
    boolean invisible;
    Log.d("handleInvisibleState", "IsInvisibleState:" + endTime);
    if (TextUtils.isEmpty(endTime)) {
      invisible = false;
    } else {
      long current = TimeUtil.getCurrentGMTTime();
      long end = Long.parseLong(endTime);
      // A negative diff means the end time is still ahead. At T + 1,000 against an end of T +
      // 3,600,000 the diff is -3,599,000, so the result is invisible.
      long diff = current - end;
      if (diff < 0) {
        invisible = true;
      } else {
        invisible = false;
      }
    }
    return invisible;
  }

  @Override public void setInvisibleOption(final int option) {
    insertSetting(KEY_INVISIBLE_OPTION, Integer.toString(option));
  }

  @Override public int getInvisibleOption() {
    String optionStr = readSetting(KEY_INVISIBLE_OPTION, "0");
    // Covers a stored empty string, which would otherwise make parseInt throw.
    if (TextUtils.isEmpty(optionStr)) {
      optionStr = "0";
    }
    return Integer.parseInt(optionStr);
  }

  @Override public void cleanUpInvisibleInterval() {
    removeSetting(KEY_INVISIBLE_INTERVAL);
  }

  @Override public void cleanUpInvisibleOption() {
    removeSetting(KEY_INVISIBLE_OPTION);
  }

  @Override public void setFullHomeAddress(String address) {
    insertSetting(KEY_FULL_HOME_ADDRESS, address);
  }

  @Override public void setFullSchoolAddress(String address) {
    insertSetting(KEY_FULL_SCHOOL_ADDRESS, address);
  }

  @Override public void setFullWorkAddress(String address) {
    insertSetting(KEY_FULL_WORK_ADDRESS, address);
  }

  @Override public void setFullGymAddress(String address) {
    insertSetting(KEY_FULL_GYM_ADDRESS, address);
  }

  @Override public String getFullHomeAddress() {
    return readSetting(KEY_FULL_HOME_ADDRESS, "");
  }

  @Override public String getFullSchoolAddress() {
    return readSetting(KEY_FULL_SCHOOL_ADDRESS, "");
  }

  @Override public String getFullWorkAddress() {
    return readSetting(KEY_FULL_WORK_ADDRESS, "");
  }

  @Override public String getFullGymAddress() {
    return readSetting(KEY_FULL_GYM_ADDRESS, "");
  }

  @Override public void setPlan(String plan) {
    insertSetting(KEY_PLAN, plan);
  }

  @Override public String getPlan() {
    return readSetting(KEY_PLAN, "");
  }

  @Override public void setShare(String share) {
    insertSetting(KEY_SHARE, share);
  }

  @Override public String getShare() {
    return readSetting(KEY_SHARE, "");
  }

  @Override public void setPlut(String plut) {
    insertSetting(KEY_PLUT, plut);
  }

  @Override public String getPlut() {
    return readSetting(KEY_PLUT, "");
  }

  @Override public void setRemind(String remind) {
    insertSetting(KEY_REMIND, remind);
  }

  @Override public String getRemind() {
    return readSetting(KEY_REMIND, "");
  }

  /**
   * The event id itself is the setting name, so these counts share one namespace with the key
   * constants above.
   */
  @Override public int getCheered(String eventId) {
    return Integer.parseInt(readSetting(eventId, "0"));
  }

  @Override public void setCheered(String eventId, int cheered) {
    insertSetting(eventId, String.valueOf(cheered));
  }

  /**
   * Appends a space and the id to each string, so both strings grow by one entry per call and
   * entry i of one pairs with entry i of the other. From empty, inserting ("a", "x") stores " a"
   * and " x".
   */
  @Override
  public void insertBlockedSuggestedList(String eventId, String newEventId) {
    String temp = readSetting(KEY_SUGGEST_BLOCK_LIST, "");
    String tempNew = readSetting(KEY_SUGGEST_BLOCK_NEW_LISt, "");
    insertSetting(KEY_SUGGEST_BLOCK_LIST, temp + " " + eventId);
    insertSetting(KEY_SUGGEST_BLOCK_NEW_LISt, tempNew + " " + newEventId);
  }

  /**
   * Splitting on spaces maps each new event id to its event id. " a b" and " x y" split into ["",
   * "a", "b"] and ["", "x", "y"], which gives {""→"", x→a, y→b}. If the two arrays differ in
   * length, an empty map is returned.
   */
  @Override public HashMap<String, String> getBlockedSuggestedList() {
    String[] array = readSetting(KEY_SUGGEST_BLOCK_LIST, "").split(" ");
    String[] arrayNew = readSetting(KEY_SUGGEST_BLOCK_NEW_LISt, "").split(" ");
    final HashMap<String, String> result = new HashMap<>();
    if (array.length == arrayNew.length) {
      for (int i = 0; i < array.length; i++) {
        result.put(arrayNew[i], array[i]);
      }
    }
    return result;
  }

  /**
   * Rebuilds both strings from the map. Each key and its value are appended in the same loop step,
   * so positions stay paired whatever order the HashMap yields. An empty map stores "" in both.
   */
  @Override public void updateBlockedSuggestedList(HashMap<String, String> map) {
    StringBuilder sbNew = new StringBuilder();
    StringBuilder sb = new StringBuilder();
    Iterator<String> iterator = map.keySet().iterator();
    while (iterator.hasNext()) {
      String newEventId = iterator.next();
      sbNew.append(" ").append(newEventId);
      sb.append(" ").append(map.get(newEventId));
    }
    insertSetting(KEY_SUGGEST_BLOCK_LIST, sb.toString());
    insertSetting(KEY_SUGGEST_BLOCK_NEW_LISt, sbNew.toString());
  }

  /**
   * Drops every position whose new id equals the value and rewrites both strings. It returns false
   * and writes nothing when the value is absent or the arrays differ in length.
   */
  @Override public boolean removeBlockedSuggestionList(String value) {
    String[] array = readSetting(KEY_SUGGEST_BLOCK_LIST, "").split(" ");
    String[] arrayNew = readSetting(KEY_SUGGEST_BLOCK_NEW_LISt, "").split(" ");
    Set<String> set = new HashSet<>(Arrays.asList(arrayNew));
    boolean result = false;
    if (set.contains(value) && array.length == arrayNew.length) {
      StringBuilder sbNew = new StringBuilder();
      StringBuilder sb = new StringBuilder();
      for (int i = 0; i < arrayNew.length; i++) {
        if (arrayNew[i] != null && !arrayNew[i].equals(value)) {
          sb.append(" ").append(array[i]);
          sbNew.append(" ").append(arrayNew[i]);
        }
      }
      insertSetting(KEY_SUGGEST_BLOCK_LIST, sb.toString());
      insertSetting(KEY_SUGGEST_BLOCK_NEW_LISt, sbNew.toString());
      result = true;
    }
    return result;
  }

  /**
   * Writes empty strings rather than removing rows, so the id, user name, token, name and profile
   * getters then return "" instead of their null fallback. Passing an empty map blanks both
   * block-list strings.
   */
  private void cleanUpCurrentUser() {
    setCurrentUserId("");
    setCurrentUserUserName("");
    setCurrentUserToken("");
    setCurrentUserName("");
    setCurrentUserProfile("");
    updateBlockedSuggestedList(new HashMap<String, String>());
  }

  @Override public void setCurrentUserPhone(String phone) {
    insertSetting(KEY_CURRENT_USER_PHONE, phone);
  }

  @Override public void setCurrentUserToken(String token) {
    insertSetting(KEY_CURRENT_USER_TOKEN, token);
  }

  @Override public void setCurrentUserId(String userId) {
    insertSetting(KEY_CURRENT_USER_ID, userId);
  }

  @Override public void setCurrentUserScore(String score) {
    insertSetting(KEY_CURRENT_USER_SCORE, score);
  }

  @Override public String getCurrentUserPhone() {
    return readSetting(KEY_CURRENT_USER_PHONE, null);
  }

  @Override public String getCurrentUserToken() {
    return readSetting(KEY_CURRENT_USER_TOKEN, null);
  }

  @Override public String getCurrentUserId() {
    return readSetting(KEY_CURRENT_USER_ID, null);
  }

  @Override public String getCurrentUserInitials() {
    return ContactsUtil.getInitials(getCurrentUserName());
  }

  @Override public String getCurrentUserScore() {
    int score = 0;
    // Integer.valueOf throws if the stored score isn't a whole number.
    score = score + Integer.valueOf(readSetting(KEY_CURRENT_USER_SCORE, "0"));
    // Caps the value at 999999 and zero-pads it to six digits: "1234" becomes "001234" and
    // 2,000,000 becomes "999999".
    return String.format("%06d", Math.min(score, 999999));
  }

  @Override public void setCountryCode(String countryCode) {
    insertSetting(KEY_COUNTRY_CODE, countryCode);
  }

  @Override public String getCountryCode() {
    return readSetting(KEY_COUNTRY_CODE, null);
  }

  private void insertSetting(final String name, final String value) {
    // Every setter funnels through here, sending one name/value pair built by LocalSetting to the
    // settings URI.
    mContentResolver.insert(MappenProvider.URI_LOCAL_SETTING,
        LocalSetting.getContentValues(name, value));
  }

  private void removeSetting(final String name) {
    // Sends "name" as the selection with the setting name as its argument to the item URI.
    mContentResolver.delete(MappenProvider.URI_LOCAL_SETTING_ITEM,
        "name", new String[] { name });
  }

  /**
   * Reads only the first matching row's "value" column and returns the fallback when the cursor is
   * null or empty. The cursor is closed on every path.
   */
  private String readSetting(final String name, final String defaultValue) {
    Cursor cursor =
        mContentResolver.query(MappenProvider.URI_LOCAL_SETTING_ITEM, null, null,
            new String[] { name }, null);
    String value = defaultValue;
    if (cursor != null && cursor.getCount() != 0) {
      cursor.moveToFirst();
      value = cursor.getString(cursor.getColumnIndex("value"));
    }
    if (cursor != null) {
      cursor.close();
    }
    return value;
  }

  @Override public void saveSetting(String key, String value) {
    insertSetting(key, value);
  }

  /**
   * Unlike the null-fallback getters, a missing key here yields "".
   */
  @Override public String getSetting(String key) {
    return readSetting(key, "");
  }

  @Override public void clearSetting(String key) {
    removeSetting(key);
  }

  @Override public void setHomePlaceId(String address) {
    insertSetting(KEY_HOME_PLACE_ID, address);
  }

  @Override public void setSchoolPlaceId(String address) {
    insertSetting(KEY_SCHOOL_PLACE_ID, address);
  }

  @Override public void setWorkPlaceId(String address) {
    insertSetting(KEY_WORK_PLACE_ID, address);
  }

  @Override public void setGymPlaceId(String address) {
    insertSetting(KEY_GYM_PLACE_ID, address);
  }

  @Override public String getHomePlaceId() {
    return readSetting(KEY_HOME_PLACE_ID, null);
  }

  @Override public String getWorkPlaceId() {
    return readSetting(KEY_WORK_PLACE_ID, null);
  }

  @Override public String getSchoolPlaceId() {
    return readSetting(KEY_SCHOOL_PLACE_ID, null);
  }

  @Override public String getGymPlaceId() {
    return readSetting(KEY_GYM_PLACE_ID, null);
  }
}
