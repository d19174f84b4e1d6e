/*
 * Display texts for plan cards, the swiper and sharing, grouped by field prefix for each screen
 * element, plus a popular array of PlanSuggestions.
 */
package mappen.android.juxtalab.com.mappen.models;

public class PlanPhrases {
    public String frCardHeader, frCardYesBtn, frCardNoBtn;
    public String locCardHeader, locCardBtn;
    public String rcCardHeader, rcCardViewBtn;
    public String swiperTitle, swiperYes, swiperNo;
    public String swiperYesText, swiperNoText;
    public String pushCardHeader, pushCardBtn;
    public String swiperAddFriendsHeader, swiperAddFriendsBtn;

    public String share, plan, remind;
    public String plut, suggested, sponsored;
    public String shareEvent;

    public PlanSuggestion[] popular;
}
