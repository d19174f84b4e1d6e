/*
 * Plain data holder that describes the user behind a comment.
 */
package mappen.android.juxtalab.com.mappen.models;

import com.google.gson.annotations.SerializedName;

public class CommentUser {
    /**
     * Gson fills messageId from the JSON key u, while the other fields use their own names.
     */
    @SerializedName("u")
    public String messageId;

    public String username;
    public String userId;
    public String name;
    public String profile;
    public String pseudoUserId;
}
