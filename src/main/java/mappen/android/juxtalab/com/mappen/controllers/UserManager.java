/*
 * Declares local user storage: reading users, one by user and event id, inserts with and without
 * update, updates, and friend lists.
 */
package mappen.android.juxtalab.com.mappen.controllers;

import java.util.ArrayList;
import java.util.List;

import mappen.android.juxtalab.com.mappen.db.data.User;

public interface UserManager extends MappenContext {
    List<User> getUser();
    User getUser(String userId, String eventId);
    void insertUser(User user);
    int insertUsers(User[] users);
    int insertUsersNoUpdate(User[] users);
    void insertOrUpdateUser(User user);
    int updateUser(User user);
    List<User> getFriends();
    ArrayList<User> getAllMappenUser();
}
