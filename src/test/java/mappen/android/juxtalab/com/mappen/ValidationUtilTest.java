package mappen.android.juxtalab.com.mappen;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import mappen.android.juxtalab.com.mappen.util.ValidationUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The contact-import rules that decide which phone numbers and e-mails are uploaded when the phone's contacts are synced. */
@RunWith(RobolectricTestRunner.class)
public class ValidationUtilTest {

    @Test
    public void contactRulesRefuseShortTollFreeAndSpamEntries() {
        assertTrue(ValidationUtil.isValid(ValidationUtil.Type.PHONE, "(555) 123-4567"));
        assertFalse(ValidationUtil.isValid(ValidationUtil.Type.PHONE, "555-1234"));
        assertFalse(ValidationUtil.isAcceptedPhone("18005551234"));
        assertFalse(ValidationUtil.isAcceptedName("Spam Caller"));
        assertFalse(ValidationUtil.isValid(ValidationUtil.Type.ACCEPT_EMAIL, "someone@facebook.com"));
        assertTrue(ValidationUtil.isValid(ValidationUtil.Type.ACCEPT_EMAIL, "ann@mail.example"));
    }
}
