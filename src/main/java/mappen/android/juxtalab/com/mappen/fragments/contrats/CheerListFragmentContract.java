/*
 * Declares a View with two methods that take the same ArrayList of CheerLocationEntity, and a
 * Presenter started by init with a needUpdate flag that handles a cheer for a visitorId.
 */
package mappen.android.juxtalab.com.mappen.fragments.contrats;

import java.util.ArrayList;

import mappen.android.juxtalab.com.mappen.db.data.CheerLocationEntity;

public class CheerListFragmentContract {

    public interface View {
        void updateView(ArrayList<CheerLocationEntity> locations);

        void update(ArrayList<CheerLocationEntity> locations);
    }

    public interface Presenter {
        void init(boolean needUpdate);

        void cheerClicked(String visitorId);
    }

}
