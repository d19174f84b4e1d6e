package mappen.android.juxtalab.com.mappen;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import mappen.android.juxtalab.com.mappen.activities.MainActivity;
import mappen.android.juxtalab.com.mappen.application.MappenApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The program's start: the manifest's Application, then the launcher MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void newUserReachesSignInScreen() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MappenApplication);
        MainActivity activity = AppHost.launch(null).get();
        assertNotNull(activity.getFragmentManager().findFragmentByTag("login_fragment"));
        View signIn = activity.findViewById(R.id.sign_in_button);
        assertTrue(signIn.isShown());
    }
}
