package mappen.android.juxtalab.com.mappen.controllers;

import android.location.Location;

import java.util.HashMap;

import mappen.android.juxtalab.com.mappen.db.data.User;

/**
 * App and current-user state, kept as name/value settings.
 */
public interface DataManager extends MappenContext {
    User getUserById(String userId);
    void setMqttServiceTimeout(int time);
    int getMqttServiceTimeout();
    void setConnectionLostShowTime();
    long getConnectionLostShowTime();
    void setLaunchSwiperTime();
    boolean canLaunchSwiper();
    void setSkipSwiper();
    void resetSkipSwiper();
    void saveCheerCountTime(long time);
    long getCheerCountTime();
    boolean isLoggedIn();
    void login();
    void logout();
    void setCurrentUserProfile(String profile);
    void setCurrentUserUserName(String userName);
    void setCurrentUserName(String name);
    String getCurrentUserProfile();
    String getCurrentUserUserName();
    String getCurrentUserName();
    void storeCurrentUser(User user);
    void setHomeAddress(String address);
    void setSchoolAddress(String address);
    void setWorkAddress(String address);
    void setGymAddress(String address);
    String getHomeAddress();
    String getSchoolAddress();
    String getWorkAddress();
    String getGymAddress();
    void setLastLocation(Location location);
    Location getLastLocation();
    void setGetPossibleContact();
    boolean IsPossibleContactAllow();
    void setIsPossibleContact(boolean isContacts);
    boolean IsPossibleContact();
    void setInvisibleInterval(long invisibleInterval);
    boolean IsInvisibleState();
    void setInvisibleOption(int option);
    int getInvisibleOption();
    void cleanUpInvisibleInterval();
    void cleanUpInvisibleOption();
    void setFullHomeAddress(String address);
    void setFullSchoolAddress(String address);
    void setFullWorkAddress(String address);
    void setFullGymAddress(String address);
    String getFullHomeAddress();
    String getFullSchoolAddress();
    String getFullWorkAddress();
    String getFullGymAddress();
    void setPlan(String plan);
    String getPlan();
    void setShare(String share);
    String getShare();
    void setPlut(String plut);
    String getPlut();
    void setRemind(String remind);
    String getRemind();
    int getCheered(String eventId);
    void setCheered(String eventId, int cheered);
    void insertBlockedSuggestedList(String eventId, String newEventId);
    HashMap<String, String> getBlockedSuggestedList();
    void updateBlockedSuggestedList(HashMap<String, String> map);
    boolean removeBlockedSuggestionList(String value);
    void setCurrentUserPhone(String phone);
    void setCurrentUserToken(String token);
    void setCurrentUserId(String userId);
    void setCurrentUserScore(String score);
    String getCurrentUserPhone();
    String getCurrentUserToken();
    String getCurrentUserId();
    String getCurrentUserInitials();
    String getCurrentUserScore();
    void setCountryCode(String countryCode);
    String getCountryCode();
    void saveSetting(String key, String value);
    String getSetting(String key);
    void clearSetting(String key);
    void setHomePlaceId(String address);
    void setSchoolPlaceId(String address);
    void setWorkPlaceId(String address);
    void setGymPlaceId(String address);
    String getHomePlaceId();
    String getWorkPlaceId();
    String getSchoolPlaceId();
    String getGymPlaceId();
}
