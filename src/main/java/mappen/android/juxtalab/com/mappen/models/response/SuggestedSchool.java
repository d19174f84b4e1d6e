/*
 * School entry holding network and school ids, a name, city, state, nickname, country code, levels
 * and an integer locked value.
 */
package mappen.android.juxtalab.com.mappen.models.response;

public class SuggestedSchool {

    public String networkId;
    public String schoolId;
    public String name;

    public String city;
    public String state;

    public int d;
    public String m;

    public String nickname;


    public String countryCode;
    public String levels;

    public int locked;
}
