/*
 * Robolectric tests of AuthActivity's code entry. A six-digit code is saved under two preference
 * keys and leads on to MainActivity. A five-digit code raises a toast, starts nothing and saves
 * nothing. Each test builds a fresh activity through submit, which types the code and presses
 * connect. Preferences are cleared first so that a code stored by one test cannot prefill the
 * field in the next.
 */
package cn.renridex.videochat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.blankj.utilcode.util.ClipboardUtils;
import com.blankj.utilcode.util.SPStaticUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AuthActivityTest {

    @Before
    public void clearPreferences() {
        // SPStaticUtils keeps its preferences object across tests in one sandbox.
        SPStaticUtils.clear();
    }

    /**
     * Builds the activity through its full setup, then setText replaces whatever the field was
     * prefilled with before connect is pressed.
     */
    private AuthActivity submit(String code) {
        AuthActivity activity = Robolectric.buildActivity(AuthActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.auth_code)).setText(code);
        activity.findViewById(R.id.btn_connect).performClick();
        return activity;
    }

    @Test
    public void sixDigitsAreStoredAndOpenMainActivity() {
        AuthActivity activity = submit("654321");
        assertEquals("654321", SPStaticUtils.getString("auth_code"));
        assertEquals("654321", SPStaticUtils.getString("last_input_auth_code"));
        // This only checks the start intent that was recorded, since Robolectric does not really
        // launch MainActivity.
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // The next visit prefills the field with the last accepted code.
        AuthActivity again = Robolectric.buildActivity(AuthActivity.class).setup().get();
        assertEquals("654321", ((EditText) again.findViewById(R.id.auth_code)).getText().toString());
    }

    @Test
    public void otherInputIsRejectedWithToast() {
        AuthActivity activity = submit("12345");
        assertEquals("授权码不合法", ShadowToast.getTextOfLatestToast());
        // Robolectric returns null here when the activity started nothing.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        // An absent key reads back as the empty string, so this shows the rejected code was never
        // stored.
        assertEquals("", SPStaticUtils.getString("auth_code"));

        // The paste button puts the clipboard's text into the field.
        ClipboardUtils.copyText("112233");
        activity.findViewById(R.id.btn_paste).performClick();
        assertEquals("112233", ((EditText) activity.findViewById(R.id.auth_code)).getText().toString());
    }
}
