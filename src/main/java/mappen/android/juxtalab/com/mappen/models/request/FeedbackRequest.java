/*
 * Feedback payload that inherits device info and carries either free-text feedback with an
 * optional rating, or a school suggestion with a name, a city and a fixed type string.
 */
package mappen.android.juxtalab.com.mappen.models.request;

import android.content.Context;

public class FeedbackRequest extends DeviceInfoRequest {

    public String type;
    public String email;
    public String countryCode;
    public String state;
    public String phone;
    public String city;
    public String text;
    public String name;
    public String country;
    public String schoolType;
    public String searchString;
    public String rating;

    public FeedbackRequest(Context context, String feedback, final int rating) {
        text = feedback;
        // A rating of zero or less leaves the rating null, so it is left unset; a rating of 4 is
        // stored as the string "4".
        if(rating > 0) {
            this.rating = ""+rating;
        }

    }

    public FeedbackRequest(Context context, String name, String city) {
        this.name =  name;
        this.city = city;
        type = "school suggestion";
    }
}
