/*
 * Registers a new user: onClick checks the form fields in order and, when the device is online,
 * _funLogin posts the name, password, phone, coordinates and address to the registration endpoint.
 * The coordinates are kept as strings in user_latitude and user_longitude, which start at "0.0".
 * onResume, or getLocation, fills them from the device location and writes a reverse-geocoded
 * address into the location field. If both still read "0.0" at registration time, the typed
 * address is forward-geocoded instead. A progress dialog covers the request, and a successful
 * response finishes the activity.
 */
package com.weldelin.yash.Activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;

import com.weldelin.yash.Interface.APIinterface;
import com.weldelin.yash.Interface.ApiClient;
import com.weldelin.yash.R;
import com.weldelin.yash.Utils.CheckInternet;
import com.weldelin.yash.Utils.GPSTracker;
import com.weldelin.yash.Utils.SingleShotLocationProvider;
import com.weldelin.yash.Utils.StringUtils;
import com.weldelin.yash.grocery.pojo.loginPojo;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.snackbar.Snackbar;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RegistrationActivity extends AppCompatActivity implements View.OnClickListener {
    private EditText etUsername, etMobile, etPasswd, etRepasswd, etLocation;
    private Button btnRegister;

    private CoordinatorLayout coordinatorlayout;
    private SharedPreferences prefs;
    private Snackbar snackbar;
    private CheckInternet checkInternet;
    private APIinterface apiClient;
    private ProgressDialog pDialog;

    /**
     * Kept as text because they are sent as form fields as they are. The pair "0.0"/"0.0" means no
     * fix has been stored, which _funLogin checks before it falls back to geocoding the typed
     * address.
     */
    private String user_latitude = "0.0", user_longitude = "0.0";
    private LocationManager locationManager;

    @Override
    protected void onResume() { // reads the current location shortly after resuming
        super.onResume();
        // The no-argument Handler is bound to the thread that creates it, here the main thread in
        // onResume. So run executes there 100 ms later and may write to etLocation directly.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                GPSTracker gpsTracker = new GPSTracker(RegistrationActivity.this);
                if (gpsTracker.canGetLocation()) {
                    // Appending "" turns the double into its decimal text, so a latitude of 12.5
                    // is stored as "12.5".
                    user_latitude = gpsTracker.getLatitude() + "";
                    user_longitude = gpsTracker.getLongitude() + "";

                    // getAddress returns "" when nothing is found or the lookup throws
                    // IOException, so the field can be cleared here.
                    String address = getAddress(gpsTracker.getLatitude(), gpsTracker.getLongitude());
                    etLocation.setText(address);

                } else {
                    // With no location available the coordinates keep their previous values, "0.0"
                    // on first use.
                    gpsTracker.showSettingsAlert();
                }
            }
        }, 100);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        // Must run before Setup_Listeners, which uses btnRegister and would otherwise hit a null
        // field.
        Initialize_Components();
        Setup_Listeners();


    }

    private void Setup_Listeners() {
        btnRegister.setOnClickListener(this);
    }

    private void Initialize_Components() {
        // Builds the Retrofit service that _funLogin uses for the registration call.
        apiClient = ApiClient.getClient().create(APIinterface.class);
        etUsername = (EditText) findViewById(R.id.etUsername);
        etMobile = (EditText) findViewById(R.id.etMobile);
        etPasswd = (EditText) findViewById(R.id.etPasswd);
        etRepasswd = (EditText) findViewById(R.id.etRepasswd);
        etLocation = (EditText) findViewById(R.id.etLocation);


        btnRegister = (Button) findViewById(R.id.btnRegister);
        coordinatorlayout = (CoordinatorLayout) findViewById(R.id.coordinatorlayout);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        checkInternet = new CheckInternet(getApplicationContext());


    }

    /**
     * Requests a single location update and, on a non-null result, stores the coordinates and
     * fills etLocation with the reverse-geocoded address, as onResume does.
     */
    private void getLocation() {
        System.out.println("hhhhhhh");
        try {
            locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            Criteria criteria = new Criteria();
            criteria.setAccuracy(Criteria.ACCURACY_COARSE); // LOW ACCURACY

            // Returns without asking for an update when neither fine nor coarse location
            // permission is granted. No permission is requested here.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                System.out.println("my loaction");
                return;
            }

            SingleShotLocationProvider.requestSingleUpdate(RegistrationActivity.this,
                    new SingleShotLocationProvider.LocationCallback() {
                        @Override
                        public void onNewLocationAvailable(SingleShotLocationProvider.GPSCoordinates loc) {
                            System.out.println("my loaction");
                            Log.d("Location", "my location is" + loc);
                            if (loc != null) {

                                user_latitude = String.valueOf(loc.latitude);
                                user_longitude = String.valueOf(loc.longitude);

                                String address = getAddress(loc.latitude,loc.longitude);
                                etLocation.setText(address);
                            }
                            else {
                                // On a null result the method calls itself to ask for another
                                // single update.
                                getLocation();

                            }
                        }
                    });
        } catch (Exception e) {
            // Any failure in setting up the request is only printed, and the stored coordinates
            // stay as they were.
            e.printStackTrace();
        }
    }



    /**
     * Shows the progress dialog first. Both callbacks dismiss it, and onFailure tells the user that
     * the registration did not go through.
     */
    public void _funLogin() {
        showProgressDialog();

        // The geocoder may ask the network, so the lookup and the request run off the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The typed address is forward-geocoded only when both coordinates still equal
                // "0.0", that is, when no device fix was stored. If the lookup finds nothing,
                // "0.0" is sent for both.
                if (user_latitude.equals("0.0") && user_longitude.equals("0.0")){
                    LatLng mlocation = getLocationFromAddress(RegistrationActivity.this,etLocation.getText().toString());
                    if (mlocation != null) {
                        user_latitude =mlocation.latitude+"";
                        user_longitude =mlocation.longitude+"";
                    }

                }

                // Arguments follow APIinterface.registration: name, password, phone, lat, lng,
                // address. enqueue runs the call asynchronously, and Retrofit on Android delivers
                // the callbacks on the main thread, so they can show toasts and dismiss the
                // dialog.
                apiClient.registration(etUsername.getText().toString(), etPasswd.getText().toString(),
                        etMobile.getText().toString(), user_latitude, user_longitude,etLocation.getText().toString()).enqueue(new Callback<loginPojo>() {
                    @Override
                    public void onResponse(Call<loginPojo> call, Response<loginPojo> response) {
                        dismissProgressDialog();
                        if (response.isSuccessful()) {
                            // A 2xx response with status true finishes the activity. With false,
                            // the server's message is shown and the user stays on the form to
                            // correct it.
                            if (response.body().getStatus()) {
                                Toast.makeText(RegistrationActivity.this, "Successfully Registered", Toast.LENGTH_SHORT).show();
                                finish();
                            } else {
                                Toast.makeText(RegistrationActivity.this, response.body().getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            // Non-2xx responses get the same generic message as a network failure.
                            Toast.makeText(RegistrationActivity.this, "There is some problem.Try again", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<loginPojo> call, Throwable t) {
                        dismissProgressDialog();
                        Toast.makeText(RegistrationActivity.this, "There is some problem.Try again", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }).start();
    }


    @Override
    public void onClick(View v) {
        // The checks run in order and stop at the first one that fails, so each tap shows at most
        // one error. For example, an empty mobile number with mismatched passwords shows only the
        // mobile error.
        switch (v.getId()) {
            case R.id.btnRegister:
                if (etUsername.getText().toString().length() == 0) {
                    etUsername.setError("Name");
                } else if (etMobile.getText().toString().length() == 0) {
                    etMobile.setError("Moble");
                } else if (etPasswd.getText().toString().length() == 0) {
                    etPasswd.setError("Password");
                } else if (!etPasswd.getText().toString().equals(etRepasswd.getText().toString())) {
                    etRepasswd.setError("Password Mismatch");
                } else if (!StringUtils.isInternetAvailable(RegistrationActivity.this)) {
                    showSnackBar("Please check your internet connection");
                } else {
                    _funLogin();
                }
                break;
        }
    }


    private void showSnackBar(String message) {
        // An indefinite snackbar stays until its action is tapped. RETRY checks the fields again,
        // as they may have changed while the snackbar was shown. If still offline, a new snackbar
        // replaces this one.
        snackbar = Snackbar.make(coordinatorlayout, message, Snackbar.LENGTH_INDEFINITE)
                .setAction("RETRY", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!StringUtils.isInternetAvailable(RegistrationActivity.this)) {
                            showSnackBar("Please check your internet connection");
                        } else {
                            // Calling onClick with btnRegister runs the whole validation chain
                            // again before registering.
                            RegistrationActivity.this.onClick(btnRegister);
                        }
                    }
                });
        snackbar.show();
    }


    /**
     * The dialog is created once and reused across requests. It is cancelable, so the user can
     * close it while the request is still running. Exceptions from show are ignored.
     */
    private void showProgressDialog() {
        try {
            if (pDialog == null) {
                pDialog = new ProgressDialog(this);
                pDialog.setMessage("Loading. Please wait...");
                pDialog.setIndeterminate(false);
                pDialog.setCancelable(true);
            }

            pDialog.show();
        } catch (Exception e) {
        }
    }

    private void dismissProgressDialog() {
        try {
            // Checks isShowing so that a dialog the user has already cancelled, or one that was
            // never created, is left alone.
            if (pDialog != null && pDialog.isShowing()) {
                pDialog.dismiss();
            }
        } catch (Exception e) {
        }
    }


    /**
     * Reverse-geocodes to at most one result and returns its first address line. Returns "" when
     * no result comes back or the lookup throws IOException.
     */
    public String getAddress(double LATITUDE, double LONGITUDE) {
        //Set Address
        String address="";
        try {
            Geocoder geocoder = new Geocoder(RegistrationActivity.this, Locale.getDefault());
            List<Address> addresses = geocoder.getFromLocation(LATITUDE, LONGITUDE, 1);
            if (addresses != null && addresses.size() > 0) {
                address = addresses.get(0).getAddressLine(0);
                String city = addresses.get(0).getLocality();
                String state = addresses.get(0).getAdminArea();
                String country = addresses.get(0).getCountryName();
                String postalCode = addresses.get(0).getPostalCode();
                String knownName = addresses.get(0).getFeatureName();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return address;
    }

    /**
     * Asks the geocoder for up to 5 matches for the text and returns the first one as a LatLng.
     * Returns null when nothing matches or the lookup throws IOException.
     */
    public LatLng getLocationFromAddress(Context context, String strAddress) {

        Geocoder coder = new Geocoder(context);
        List<Address> address;
        LatLng p1 = null;

        try {
            // May throw an IOException
            address = coder.getFromLocationName(strAddress, 5);
            if (address == null || address.isEmpty()) {
                return null;
            }

            Address location = address.get(0);
            p1 = new LatLng(location.getLatitude(), location.getLongitude() );

        } catch (IOException ex) {

            ex.printStackTrace();
        }

        return p1;
    }

}
