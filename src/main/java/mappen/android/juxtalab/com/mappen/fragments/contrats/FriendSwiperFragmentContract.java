/*
 * Declares an empty View and a Presenter whose two actions both take the checked and unchecked
 * user id arrays.
 */
package mappen.android.juxtalab.com.mappen.fragments.contrats;

public class FriendSwiperFragmentContract {

    public interface View {

    }

    public interface Presenter {
        void exitAndSave(String[] checkedUserIds, String[] unCheckedUserIds);

        void checkOutMap(String[] checkedUserIds, String[] unCheckedUserIds);
    }

}
