/*
 * Checks the start and the login: a stored user id skips the login screen, and a real login stores
 * the user's id, position and address and then opens home. Empty fields are marked one at a time,
 * a wrong password leaves the server's message in a toast with the screen still open, and the
 * register link starts registration.
 */
package com.weldelin.yash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.weldelin.yash.Activity.LoginActivity;
import com.weldelin.yash.Activity.MainActivity;
import com.weldelin.yash.Activity.RegistrationActivity;
import com.weldelin.yash.Utils.PreferenceRequestHelper;
import com.weldelin.yash.grocery.Fragments.HomeFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Jobs 1 and 2: the start and the login.
 */
public class LoginTest extends AppTestBase {

    @Test
    public void aUserWhoLoggedInBeforeGoesStraightToHome() {
        // A non-empty stored user id is enough for LoginActivity to finish as soon as it is set
        // up.
        new PreferenceRequestHelper(RuntimeEnvironment.getApplication()).setValue("userid", "1");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();

        assertTrue(login.isFinishing());
        // started returns the intent LoginActivity launched for MainActivity; building
        // MainActivity from it follows the same path the app takes.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, started(login, MainActivity.class)).setup().get();
        shown(main, HomeFragment.class);
    }

    @Test
    public void loginStoresTheUsersRecordAndOpensHome() throws Exception {
        MainActivity main = loginAs(newPhone(), FRESH_MART_LAT, FRESH_MART_LNG);

        PreferenceRequestHelper prefs = new PreferenceRequestHelper(main);
        assertFalse(prefs.getStringValue("userid", "").isEmpty());
        // loginAs registered the user at Fresh Mart's coordinates, and the login copies those and
        // the server's address into the preferences.
        assertEquals(FRESH_MART_LAT, prefs.getStringValue("lat", ""));
        assertEquals(FRESH_MART_LNG, prefs.getStringValue("lng", ""));
        assertEquals("12 MG Road", prefs.getStringValue("address", ""));
        shown(main, HomeFragment.class);
    }

    @Test
    public void emptyFieldsAreMarkedAndAWrongPasswordShowsTheServersMessage() throws Exception {
        String phone = newPhone();
        api().registration("Ravi", PASSWORD, phone, "0.0", "0.0", "").execute();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText etMobile = login.findViewById(R.id.etMobile), etPasswd = login.findViewById(R.id.etPasswd);

        // With both fields empty only the mobile field's error is checked; the password error
        // shows once a mobile is typed.
        login.findViewById(R.id.btnLogin).performClick();
        assertEquals("Mobile", etMobile.getError().toString());
        etMobile.setText(phone);
        login.findViewById(R.id.btnLogin).performClick();
        assertEquals("Password", etPasswd.getError().toString());

        etPasswd.setText("wrong");
        login.findViewById(R.id.btnLogin).performClick();
        // The server's refusal arrives asynchronously, so the test waits for its toast, and the
        // activity must stay open afterwards.
        waitFor("the refusal", () -> "Invalid phone number or password".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
    }

    @Test
    public void theRegisterLinkOpensRegistration() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tvRegister).performClick();
        started(login, RegistrationActivity.class);
    }
}
