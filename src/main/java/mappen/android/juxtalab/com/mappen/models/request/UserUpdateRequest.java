/*
 * Profile update payload. Its getData builds a JSON object that holds only the fields that are
 * non-empty, so unset fields are left out instead of being sent blank.
 */
package mappen.android.juxtalab.com.mappen.models.request;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class UserUpdateRequest {

    public String username;
    public String name;
    public String status;
    public String schoolId;

    public String password;
    public String oldPassword;
    public String birthday;
    public String socialId;
    public String updateValue;

    public JSONObject getData() {
        JSONObject json = new JSONObject();
        try {

            if (!TextUtils.isEmpty(name)) json.put("name", name);
            if (!TextUtils.isEmpty(username)) json.put("username", username);
            if (!TextUtils.isEmpty(status)) json.put("status", status);
            if (!TextUtils.isEmpty(schoolId)) json.put("schoolId", schoolId);

            if (!TextUtils.isEmpty(oldPassword)) json.put("oldPassword", oldPassword);
            if (!TextUtils.isEmpty(password)) json.put("password", password);

            if (!TextUtils.isEmpty(birthday)) json.put("birthday", birthday);

            // Unlike the fixed keys above, socialId itself becomes the key and updateValue the
            // value. For example, socialId "x" with updateValue "y" adds {"x":"y"}.
            if (!TextUtils.isEmpty(socialId)) json.put(socialId, updateValue);

        } catch (JSONException e) {
            // A JSON error is only printed, and the object built up to that point is still
            // returned.
            e.printStackTrace();
        }
        return json;
    }
}
