/*
 * Drives the home screen through Robolectric against the backend reached through api(). Most tests
 * log a new user in at a chosen position, wait for HomeFragment and check the store list's rows,
 * the status label backgrounds and the cart count. Other tests cover the search sheet with a
 * pincode and with a simulated location fix, the drawer and the cart and home navigation, and an
 * offline start whose snackbar retry reloads the list. The expected rows run from nearest to
 * farthest, so the store at the login position comes first at 0 Km.
 */
package com.weldelin.yash;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.location.Location;
import android.location.LocationManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.weldelin.yash.Activity.MainActivity;
import com.weldelin.yash.Utils.PreferenceRequestHelper;
import com.weldelin.yash.grocery.Fragments.CartlistFragment;
import com.weldelin.yash.grocery.Fragments.HomeFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

/**
 * Job 4: the home screen's nearby stores.
 */
public class HomeTest extends AppTestBase {

    @Test
    public void listsTheStoresWithinReachNearestFirst() throws Exception {
        // Logging in at Fresh Mart's own coordinates puts it at 0 Km, so the order Fresh Mart,
        // Green Basket, Daily Needs follows distance from there.
        MainActivity main = loginAs(newPhone(), FRESH_MART_LAT, FRESH_MART_LNG);
        HomeFragment home = shown(main, HomeFragment.class);

        // Each expected row is a store's texts joined by " | ": name, open or closed, then
        // distance; rows is given the count of three.
        assertEquals(Arrays.asList("Fresh Mart | open | 0 Km Away", "Green Basket | closed | 5 Km Away",
                "Daily Needs | open | 7 Km Away"), rows(home.getView().findViewById(R.id.rvGrocerylist), 3));
        RecyclerView list = home.getView().findViewById(R.id.rvGrocerylist);
        // The status label is checked by the drawable resource its background was created from:
        // the open store uses the success drawable and the closed Green Basket uses the closed
        // one.
        assertEquals(R.drawable.successbutton_background, shadowOf(((TextView) list.getChildAt(0).findViewById(R.id.tvStatus)).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.closedbutton_background, shadowOf(((TextView) list.getChildAt(1).findViewById(R.id.tvStatus)).getBackground()).getCreatedFromResId());
        // A freshly registered user has an empty cart, so the count reads 0.
        assertEquals("0", ((TextView) home.getView().findViewById(R.id.tvCartCount)).getText().toString());
    }

    @Test
    public void aPageLostToTheNetworkLeavesNoLoadingRow() throws Exception {
        // While this is open, pages after the first fail; the list must still come to the three
        // store rows, with no loading row left behind.
        try (AutoCloseable lost = networkFailsPastPageOne()) {
            MainActivity main = loginAs(newPhone(), FRESH_MART_LAT, FRESH_MART_LNG);
            rows(shown(main, HomeFragment.class).getView().findViewById(R.id.rvGrocerylist), 3);
        }
    }

    @Test
    public void theBottomSheetSearchesByPincodeOrByTheCurrentLocation() throws Exception {
        // Logging in at 0.0, 0.0 means the login position does not pick the stores, so the rows
        // below come from the sheet's searches.
        MainActivity main = loginAs(newPhone(), "0.0", "0.0");
        HomeFragment home = shown(main, HomeFragment.class);
        RecyclerView list = home.getView().findViewById(R.id.rvGrocerylist);

        home.getView().findViewById(R.id.ivSearch).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        ((EditText) sheet.findViewById(R.id.etPincode)).setText("560001");
        sheet.findViewById(R.id.btnSearch).performClick();
        // The pincode search finds two stores, and its rows carry no distance part.
        assertEquals(Arrays.asList("Fresh Mart | open", "Daily Needs | open"), rows(list, 2));

        // The device is placed at Green Basket's position before the location sheet opens; a fix
        // at the same point is fed in after Search is pressed.
        deviceAt(12.9352, 77.6245);
        home.getView().findViewById(R.id.llLocation).performClick();
        sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(R.id.btnSearch).performClick();
        // The network-provider fix goes to the shadow LocationManager only after Search, so the
        // location search gets its answer at that point.
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(12.9352);
        fix.setLongitude(77.6245);
        shadowOf(main.getSystemService(LocationManager.class)).simulateLocation(fix);
        // Green Basket moving to the top shows that the location results have replaced the pincode
        // ones.
        waitFor("the stores near Green Basket", () -> texts(list).indexOf("Green Basket") == 0);
        // Distances are now measured from Green Basket: 0, 5 and 11 Km.
        assertEquals(Arrays.asList("Green Basket | closed | 0 Km Away", "Fresh Mart | open | 5 Km Away",
                "Daily Needs | open | 11 Km Away"), rows(list, 3));
    }

    @Test
    public void theMenuOpensTheDrawerTheCartIconTheCartAndHomeComesBack() throws Exception {
        MainActivity main = loginAs(newPhone(), FRESH_MART_LAT, FRESH_MART_LNG);
        HomeFragment home = shown(main, HomeFragment.class);

        home.getView().findViewById(R.id.ivMenu).performClick();
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        // computeScroll steps the drawer's slide on each poll so that it can reach the open state
        // that isDrawerOpen checks.
        waitFor("the drawer", () -> {
            drawer.computeScroll();
            return drawer.isDrawerOpen(GravityCompat.START);
        });

        home.getView().findViewById(R.id.llCart).performClick();
        shown(main, CartlistFragment.class);
        main.findViewById(R.id.tvHome).performClick();
        shown(main, HomeFragment.class);
        // Going Cart then Home must land on HomeFragment with an empty back stack, so Home leaves
        // no entries behind.
        assertEquals(0, main.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void offlineShowsASnackbarWhoseRetryLoadsTheStores() throws Exception {
        String phone = newPhone();
        // The user is set up by hand instead of with loginAs so that MainActivity starts from the
        // stored id and position while the device is offline.
        api().registration("Asha", PASSWORD, phone, FRESH_MART_LAT, FRESH_MART_LNG, "").execute();
        PreferenceRequestHelper prefs = new PreferenceRequestHelper(RuntimeEnvironment.getApplication());
        prefs.setValue("userid", api().userLogin(phone, PASSWORD).execute().body().getId());
        prefs.setValue("lat", FRESH_MART_LAT);
        prefs.setValue("lng", FRESH_MART_LNG);
        setOnline(false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        HomeFragment home = shown(main, HomeFragment.class);
        RecyclerView list = home.getView().findViewById(R.id.rvGrocerylist);
        // Even offline the list comes to three rows here; clearing the adapter afterwards means
        // the count after the retry can only come from a new load.
        rows(list, 3);
        list.setAdapter(null);

        setOnline(true);
        // Back online, retrySnackbar presses Retry on the snackbar with this message in the
        // coordinator layout.
        retrySnackbar(home.getView().findViewById(R.id.coordinatorLayout), "Please check your internet connection");
        assertEquals(3, rows(list, 3).size());
    }
}
