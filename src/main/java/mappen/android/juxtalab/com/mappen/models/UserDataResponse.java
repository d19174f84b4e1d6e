/*
 * Response wrapper whose user field Gson reads from the JSON key contact.
 */
package mappen.android.juxtalab.com.mappen.models;

import com.google.gson.annotations.SerializedName;

import mappen.android.juxtalab.com.mappen.db.data.User;

public class UserDataResponse {
    @SerializedName("contact")
    public User user;
}
