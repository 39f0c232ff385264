/*
 * Checks two account screens through MainActivity. The change-password form is walked through its
 * local checks, a server refusal, a success confirmed by a new API login, and a refusal that
 * arrives after Back. The payment screen loads the picked store's three codes and QR image, and
 * copies the gpay code. Each test registers a new phone, so the changed password affects no other
 * test.
 */
package com.weldelin.yash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.weldelin.yash.Activity.MainActivity;
import com.weldelin.yash.grocery.Fragments.ChangepasswFragment;
import com.weldelin.yash.grocery.Fragments.HomeFragment;
import com.weldelin.yash.grocery.Fragments.PaymentFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/**
 * Jobs 13 and 14: changing the password and the store's payment codes.
 */
public class AccountTest extends AppTestBase {

    @Test
    public void changePasswordChecksTheFieldsAndTheCurrentPassword() throws Exception {
        String phone = newPhone();
        MainActivity main = loginAs(phone, FRESH_MART_LAT, FRESH_MART_LNG);
        shown(main, HomeFragment.class);
        main.findViewById(R.id.tvChangePassword).performClick();
        View form = shown(main, ChangepasswFragment.class).getView();
        EditText etOld = form.findViewById(R.id.etOld), etNew = form.findViewById(R.id.etNew), etConfirm = form.findViewById(R.id.etConfirm);
        View submit = form.findViewById(R.id.btnSubmit);

        // The form stops at the first bad field, in the order current, new, confirm, so each step
        // fills one more field to reach the next error.
        submit.performClick();
        assertEquals("Current Password", etOld.getError().toString());
        // Any non-empty text passes the local check, and this wrong value is kept to draw the
        // server's refusal later.
        etOld.setText("wrong");
        submit.performClick();
        assertEquals("New Password", etNew.getError().toString());
        etNew.setText("newsecret");
        etConfirm.setText("other");
        submit.performClick();
        assertEquals("Password Mismatch", etConfirm.getError().toString());

        etConfirm.setText("newsecret");
        submit.performClick();
        // The refusal comes from the server reply, which waitFor delivers by running the main
        // looper.
        waitFor("the refusal", () -> "Current password is incorrect".equals(ShadowToast.getTextOfLatestToast()));

        etOld.setText(PASSWORD);
        submit.performClick();
        shown(main, HomeFragment.class);
        assertEquals("Password Changed", ShadowToast.getTextOfLatestToast());
        // Logging in through the API with the new password shows the server stored it, not only
        // that the screen reported it.
        assertTrue(api().userLogin(phone, "newsecret").execute().body().getStatus());

        // a refusal that comes after the user has gone back shows nothing
        main.findViewById(R.id.tvChangePassword).performClick();
        form = shown(main, ChangepasswFragment.class).getView();
        ((EditText) form.findViewById(R.id.etOld)).setText("wrong");
        ((EditText) form.findViewById(R.id.etNew)).setText("other1");
        ((EditText) form.findViewById(R.id.etConfirm)).setText("other1");
        form.findViewById(R.id.btnSubmit).performClick();
        // The bar is taken before Back pops the form, so it can still be watched afterwards.
        // Reaching GONE shows the late reply was handled.
        View progress = form.findViewById(R.id.pgProgress);
        main.getSupportFragmentManager().popBackStackImmediate();
        waitFor("the refusal", () -> progress.getVisibility() == View.GONE);
    }

    @Test
    public void paymentShowsTheSelectedStoresCodesAndCopiesThem() throws Exception {
        MainActivity main = loginAtFreshMart();
        main.findViewById(R.id.tvPayment).performClick();
        View payment = shown(main, PaymentFragment.class).getView();
        TextView gpay = payment.findViewById(R.id.etgpay);
        // The codes come from a server reply, so the fields stay empty until the looper has
        // delivered it.
        waitFor("the codes", () -> gpay.getText().length() > 0);

        assertEquals("freshmart@paytm", ((TextView) payment.findViewById(R.id.etpaytm)).getText().toString());
        assertEquals("freshmart@okaxis", gpay.getText().toString());
        assertEquals("freshmart@ybl", ((TextView) payment.findViewById(R.id.etphonepay)).getText().toString());
        ImageView qr = payment.findViewById(R.id.image2);
        // A set text does not imply a set drawable, so the image gets its own wait.
        waitFor("the QR image", () -> qr.getDrawable() != null);

        // btnsubmit1 copies the gpay code, so the clip's first item must equal the text in etgpay.
        payment.findViewById(R.id.btnsubmit1).performClick();
        assertEquals("Copied", ShadowToast.getTextOfLatestToast());
        ClipboardManager clipboard = main.getSystemService(ClipboardManager.class);
        assertNotNull(clipboard.getPrimaryClip());
        assertEquals("freshmart@okaxis", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
