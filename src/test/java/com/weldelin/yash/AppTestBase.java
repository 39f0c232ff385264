package com.weldelin.yash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.PicassoProvider;
import com.weldelin.yash.Activity.LoginActivity;
import com.weldelin.yash.Activity.MainActivity;
import com.weldelin.yash.Interface.APIinterface;
import com.weldelin.yash.Interface.ApiClient;
import com.weldelin.yash.RealmPojo.cartlistRealm;
import com.weldelin.yash.Utils.PreferenceRequestHelper;

import backend.BackendServer;
import io.realm.Realm;
import okhttp3.OkHttpClient;
import okio.Buffer;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Runs the app under Robolectric against the backend stand-in, started once for the whole JVM.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = ShadowPlacesGeocoder.class)
public abstract class AppTestBase {
    public static final String PASSWORD = "secret1";
    public static final String FRESH_MART_LAT = "12.9716", FRESH_MART_LNG = "77.5946";

    @Before
    public void startBackendAndHost() throws Exception {
        // Robolectric loads test classes once per sandbox, so the flag lives in the JVM's properties.
        if (System.getProperty("backend.started") == null) {
            BackendServer.start(Integer.getInteger("backend.port", 8765));
            System.setProperty("backend.started", "true");
        }
        // Robolectric never creates the manifest's providers: play the host's part for Picasso.
        Robolectric.setupContentProvider(PicassoProvider.class);
        // The in-memory Realm outlives a test, as a device's Realm outlives a screen.
        Realm.init(RuntimeEnvironment.getApplication());
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        realm.where(cartlistRealm.class).findAll().deleteAllFromRealm();
        realm.commitTransaction();
    }

    /**
     * Runs the main looper, where Retrofit delivers its replies, until the condition holds.
     */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("Timed out waiting for " + what);
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Until closed, the app's requests for a page after the first fail, as a dropped connection
     * does.
     */
    public static AutoCloseable networkFailsPastPageOne() throws Exception {
        OkHttpClient failing = new OkHttpClient.Builder().addInterceptor(chain -> {
            Buffer form = new Buffer();
            if (chain.request().body() != null) {
                chain.request().body().writeTo(form);
            }
            if (form.readUtf8().matches(".*\\bindex=([2-9]|\\d\\d+)\\b.*")) {
                throw new IOException("connection lost");
            }
            return chain.proceed(chain.request());
        }).build();
        Field retrofit = ApiClient.class.getDeclaredField("retrofit");
        retrofit.setAccessible(true);
        Object live = retrofit.get(null);
        retrofit.set(null, new Retrofit.Builder().baseUrl(ApiClient.BASE_URL).client(failing)
                .addConverterFactory(GsonConverterFactory.create()).build());
        return () -> retrofit.set(null, live);
    }

    public static APIinterface api() {
        return ApiClient.getClient().create(APIinterface.class);
    }

    /**
     * A phone number that no earlier test registered.
     */
    public static String newPhone() {
        return String.valueOf(9000000000L + System.nanoTime() % 1000000000L);
    }

    /**
     * Registers a customer at the given place and logs in on the login screen, as a user does;
     * returns the MainActivity that the login opens.
     */
    public static MainActivity loginAs(String phone, String lat, String lng) throws Exception {
        assertTrue(api().registration("Asha", PASSWORD, phone, lat, lng, "12 MG Road").execute().body().getStatus());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.etMobile)).setText(phone);
        ((EditText) login.findViewById(R.id.etPasswd)).setText(PASSWORD);
        login.findViewById(R.id.btnLogin).performClick();
        return Robolectric.buildActivity(MainActivity.class, started(login, MainActivity.class)).setup().get();
    }

    /**
     * Waits until the activity starts one of the given class, and returns its intent.
     */
    public static Intent started(Activity from, Class<? extends Activity> activityClass) {
        Intent[] found = new Intent[1];
        waitFor(activityClass.getSimpleName(), () -> {
            for (Intent next; (next = shadowOf(from).getNextStartedActivity()) != null; ) {
                if (next.getComponent() != null && next.getComponent().getClassName().equals(activityClass.getName())) {
                    found[0] = next;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /**
     * A customer at the first store of the seed, Fresh Mart, who has picked it.
     */
    public static MainActivity loginAtFreshMart() throws Exception {
        MainActivity main = loginAs(newPhone(), FRESH_MART_LAT, FRESH_MART_LNG);
        new PreferenceRequestHelper(main).setValue("selectshopid", "1");
        return main;
    }

    /**
     * Puts a line in the Realm cart, as ProductListAdapter does.
     */
    public static void putInCart(String productId, String name, String unit, String price, String selectedUnit, double count) {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        cartlistRealm entry = realm.createObject(cartlistRealm.class, productId);
        entry.setName(name);
        entry.setUnit(unit);
        entry.setPrice(price);
        entry.setSelectedunit(selectedUnit);
        entry.setCount(count);
        realm.commitTransaction();
    }

    public static List<cartlistRealm> cart() {
        return Realm.getDefaultInstance().where(cartlistRealm.class).findAll();
    }

    /**
     * Waits until fl_container shows a fragment of the given class.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Fragment> T shown(FragmentActivity activity, Class<T> fragmentClass) {
        waitFor(fragmentClass.getSimpleName(), () -> fragmentClass.isInstance(
                activity.getSupportFragmentManager().findFragmentById(R.id.fl_container)));
        return (T) activity.getSupportFragmentManager().findFragmentById(R.id.fl_container);
    }

    /**
     * Waits until the list holds the given number of rows, laid out, and returns the texts of those
     * on screen.
     */
    public static List<String> rows(RecyclerView list, int count) {
        waitFor(count + " rows", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == count
                && !list.isLayoutRequested() && !list.hasPendingAdapterUpdates());
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(String.join(" | ", texts(list.getChildAt(i))));
        }
        return rows;
    }

    public static void setOnline(boolean online) {
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(online
                ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)
                : null);
    }

    /**
     * Waits for the indefinite snackbar with the given message in the layout, and taps RETRY.
     */
    public static void retrySnackbar(ViewGroup layout, String message) {
        waitFor("the snackbar", () -> texts(layout).contains(message) && layout.findViewById(com.google.android.material.R.id.snackbar_action) != null);
        Button retry = layout.findViewById(com.google.android.material.R.id.snackbar_action);
        assertEquals("RETRY", retry.getText().toString());
        retry.performClick();
    }

    /**
     * Grants the location permissions and puts the device at the given place.
     */
    public static void deviceAt(double lat, double lng) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        ShadowLocationManager locationManager = shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class));
        locationManager.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        locationManager.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location);
    }

    /**
     * The texts (or, when empty, the hints) of the shown TextViews, in layout order.
     */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text.length() == 0) {
                text = ((TextView) view).getHint();
            }
            if (text != null && text.length() > 0) {
                texts.add(text.toString());
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
