/*
 * Serializable holder for an add-plan entry: a name, an image reference, divider text and a
 * drawable resource number. It can be built directly or from a PlanSuggestion.
 */
package mappen.android.juxtalab.com.mappen.models;

import java.io.Serializable;

public class AddPlanData implements Serializable {
    public String name;
    public String img;
    public int drawableAddress;
    public String dividerText;

    public AddPlanData(String name, String img, String dividerText ,int drawableAddress) {
        this.name = name;
        this.img = img;
        this.dividerText = dividerText;
        this.drawableAddress = drawableAddress;
    }

    /**
     * Copies only the name and image; divider text becomes empty and drawableAddress stays 0.
     */
    public AddPlanData(PlanSuggestion planSuggestion) {
        this.name = planSuggestion.name;
        this.img = planSuggestion.img;
        this.dividerText = "";
    }
}
