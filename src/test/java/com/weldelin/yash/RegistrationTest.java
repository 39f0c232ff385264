/*
 * Tests registration by filling the form in a fresh RegistrationActivity and pressing Register,
 * then reading the stored user back through api().userLogin. The position sent comes from the
 * device fix when there is one; otherwise it comes from geocoding the typed address off the main
 * thread. Field validation, a phone number that is already registered and an offline attempt with
 * a snackbar retry are covered too.
 */
package com.weldelin.yash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import com.weldelin.yash.Activity.RegistrationActivity;
import com.weldelin.yash.grocery.pojo.loginPojo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * Job 3: registration.
 */
public class RegistrationTest extends AppTestBase {

    /**
     * Builds a new activity on each call and fills the four fields, then idles the main looper
     * past the delayed location read so the position is already taken when Register is pressed.
     */
    private static RegistrationActivity fill(String name, String phone, String password, String retype) {
        RegistrationActivity activity = Robolectric.buildActivity(RegistrationActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.etUsername)).setText(name);
        ((EditText) activity.findViewById(R.id.etMobile)).setText(phone);
        ((EditText) activity.findViewById(R.id.etPasswd)).setText(password);
        ((EditText) activity.findViewById(R.id.etRepasswd)).setText(retype);
        // onResume reads the device's location 100 ms later
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        return activity;
    }

    @Test
    public void registersWithTheDevicesLocationAndGoesBack() throws Exception {
        // The fix must be set before fill, because the activity reads it while resuming.
        deviceAt(12.9716, 77.5946);
        String phone = newPhone();
        RegistrationActivity activity = fill("Meera", phone, PASSWORD, PASSWORD);
        ((EditText) activity.findViewById(R.id.etLocation)).setText("4 Church Street");

        activity.findViewById(R.id.btnRegister).performClick();
        // The activity finishes only after a successful registration, so finishing is the signal
        // to read the server's record.
        waitFor("the registration", activity::isFinishing);

        assertEquals("Successfully Registered", ShadowToast.getTextOfLatestToast());
        loginPojo user = api().userLogin(phone, PASSWORD).execute().body();
        assertTrue(user.getStatus());
        // The server keeps the device's coordinates as strings and the typed text as the address.
        assertEquals("12.9716", user.getLat());
        assertEquals("77.5946", user.getLng());
        assertEquals("4 Church Street", user.getAddress());
    }

    @Test
    public void withoutADeviceFixTheTypedAddressIsGeocoded() throws Exception {
        String phone = newPhone();
        // Without deviceAt there is no fix, so the shadow geocoder's answer for Brigade Road is
        // used; the double 77.6070 prints as 77.607.
        RegistrationActivity activity = fill("Meera", phone, PASSWORD, PASSWORD);
        ((EditText) activity.findViewById(R.id.etLocation)).setText(ShadowPlacesGeocoder.NEAR_FRESH_MART);

        activity.findViewById(R.id.btnRegister).performClick();
        waitFor("the registration", activity::isFinishing);

        loginPojo user = api().userLogin(phone, PASSWORD).execute().body();
        assertEquals("12.9719", user.getLat());
        assertEquals("77.607", user.getLng());
        // The name lookup must run on some thread other than the main looper's.
        assertNotEquals(Looper.getMainLooper().getThread(), ShadowPlacesGeocoder.nameLookupThread);
    }

    @Test
    public void fieldChecksStopAtTheFirstFault() {
        // With every field empty, the name field is the one marked.
        RegistrationActivity activity = fill("", "", "", "");
        activity.findViewById(R.id.btnRegister).performClick();
        assertEquals("Name", ((EditText) activity.findViewById(R.id.etUsername)).getError().toString());

        // A retype that differs marks the second password field, and the activity stays open.
        activity = fill("Meera", newPhone(), PASSWORD, "other");
        activity.findViewById(R.id.btnRegister).performClick();
        assertEquals("Password Mismatch", ((EditText) activity.findViewById(R.id.etRepasswd)).getError().toString());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aPhoneAlreadyRegisteredShowsTheServersMessage() throws Exception {
        String phone = newPhone();
        // The phone is registered through the API first, so the form's attempt meets the server's
        // duplicate check.
        api().registration("Ravi", PASSWORD, phone, "0.0", "0.0", "").execute();
        RegistrationActivity activity = fill("Meera", phone, PASSWORD, PASSWORD);

        activity.findViewById(R.id.btnRegister).performClick();
        waitFor("the refusal", () -> "Phone number already registered".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void offlineShowsASnackbarWhoseRetryRegisters() {
        // Going offline before fill means the press finds no network; once back online, Retry
        // sends the same registration, which ends with the activity finishing.
        setOnline(false);
        RegistrationActivity activity = fill("Meera", newPhone(), PASSWORD, PASSWORD);
        activity.findViewById(R.id.btnRegister).performClick();

        setOnline(true);
        retrySnackbar(activity.findViewById(R.id.coordinatorlayout), "Please check your internet connection");
        waitFor("the registration", activity::isFinishing);
    }
}
