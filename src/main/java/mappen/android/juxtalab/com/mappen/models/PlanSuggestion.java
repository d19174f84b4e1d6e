/*
 * A suggested plan with a name, an image and a PlaceMark, built from a stored Phrase.
 */
package mappen.android.juxtalab.com.mappen.models;

import mappen.android.juxtalab.com.mappen.controllers.MappenContextWrapper;
import mappen.android.juxtalab.com.mappen.db.data.Phrase;
import mappen.android.juxtalab.com.mappen.models.location.PlaceMark;

public class PlanSuggestion {
    public String name;
    public String img;
    public PlaceMark placemark;

    public PlanSuggestion(Phrase phrase) {
        this.name = phrase.name;
        this.img = phrase.image;
        // The phrase's placeMark string is turned into a PlaceMark by
        // MappenContextWrapper.readValue.
        this.placemark = MappenContextWrapper.readValue(phrase.placeMark, PlaceMark.class);
    }
}
