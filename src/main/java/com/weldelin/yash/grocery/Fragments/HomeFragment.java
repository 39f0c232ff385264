/*
 * Shows a two-column grid of nearby stores, loaded ten at a time from getNearbyStores using either
 * a pincode or a latitude/longitude pair. On creation it reads the saved location from
 * preferences, preferring saved coordinates over a saved pincode, and starts the first search. The
 * bottom sheet lets the user switch to a fresh device fix or a typed pincode. getSearchValues sets
 * responseVal, adapter and currentPage, which the load-more listener and getMoreItems then share.
 * getSearchValues must therefore succeed before any later page can load. The cart badge counts the
 * Realm cart rows when the view is built.
 */
package com.weldelin.yash.grocery.Fragments;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.weldelin.yash.Activity.MainActivity;
import com.weldelin.yash.Interface.APIinterface;
import com.weldelin.yash.Interface.ApiClient;
import com.weldelin.yash.Interface.OnLoadMoreListener;
import com.weldelin.yash.R;
import com.weldelin.yash.Realm.RealmController;
import com.weldelin.yash.RealmPojo.cartlistRealm;
import com.weldelin.yash.Utils.ItemDecorationAlbumColumns;
import com.weldelin.yash.Utils.PreferenceRequestHelper;
import com.weldelin.yash.Utils.SingleShotLocationProvider;
import com.weldelin.yash.Utils.StringUtils;
import com.weldelin.yash.grocery.Adapter.GroceryListAdapter;
import com.weldelin.yash.grocery.pojo.Grocery;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.snackbar.Snackbar;

import io.realm.Realm;
import io.realm.RealmResults;

import java.io.IOException;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HomeFragment extends Fragment implements View.OnClickListener {
    private GroceryListAdapter adapter;
    private APIinterface apiClient;
    private RealmResults<cartlistRealm> cart_items;
    private CoordinatorLayout coordinatorLayout;
    /**
     * The last page requested. getSearchValues resets it to 1, each load-more adds 1, and a failed
     * load-more rolls it back.
     */
    private int currentPage;
    private ImageView ivMenu;
    private ImageView ivSearch;
    /**
     * latitude and longitude are the coordinates sent in coordinate searches. They are filled from
     * saved preferences or from a location fix and stay empty until then.
     */
    private String latitude = "";
    private LinearLayout llCart;
    private LinearLayout llLocation;
    private LocationManager locationManager;
    private String longitude = "";
    private ProgressBar pgProgress;
    private PreferenceRequestHelper prefsObj;
    private Realm realmObj;
    /**
     * The first page's response. Its data list is the list passed to the adapter, and later pages
     * and the footer marker are added to that same list before the adapter is notified.
     */
    private Grocery responseVal;
    private RelativeLayout rlTop;
    private RecyclerView rvGrocerylist;

    private Snackbar snackbar;
    private TextView tvCartCount;
    private TextView tvLocation;
    /**
     * The user* fields hold preference values that Initialize_Components reads once. Nothing shown
     * here writes them back.
     */
    private String userAddress = "";
    private String userId;
    private String userLat = "";
    private String userLng = "";
    private String userPincode;

    /**
     * The host activity is cast to MainActivity, so this fragment can only live in that activity.
     */
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View inflate = layoutInflater.inflate(R.layout.fragment_home_grocery, null);
        ((MainActivity) getActivity()).setTabVisibleHide(false);
        Initialize_Components(inflate);
        Setup_Listeners();
        // Being offline only shows the snackbar. The search below is still attempted.
        if (!StringUtils.isInternetAvailable(getActivity())) {
            showSnackBar("Please check your internet connection", inflate);
        }
        // Saved coordinates win over a saved pincode. If neither branch matches, no request starts
        // and the grid stays empty until the user searches from the sheet.
        if (this.userLat != null && this.userLng != null && this.userLat != "" && this.userLng != "") {
            this.latitude = this.userLat;
            this.longitude = this.userLng;
            this.tvLocation.setText(this.userAddress);
            // An empty pincode makes getSearchValues use the latitude and longitude fields, which
            // is why they are copied just above.
            getSearchValues("");
        } else if (this.userPincode != null && this.userPincode != "") {
            this.tvLocation.setText("Pin : " + this.userPincode);
            getSearchValues(this.userPincode);
        }
        return inflate;
    }

    /**
     * The snackbar is indefinite and stays until RETRY is pressed. RETRY checks connectivity
     * again; if still offline it shows a fresh snackbar, otherwise it repeats the
     * coordinates-then-pincode choice made in onCreateView.
     */
    private void showSnackBar(String message, final View view) {
        this.snackbar = Snackbar.make(this.coordinatorLayout, message, Snackbar.LENGTH_INDEFINITE).setAction("RETRY", new View.OnClickListener() {
            public void onClick(View view) {
                if (!StringUtils.isInternetAvailable(HomeFragment.this.getActivity())) {
                    HomeFragment.this.showSnackBar("Please check your internet connection", view);
                    return;
                }
                // Same choice as in onCreateView: the pincode search runs only when saved
                // coordinates are missing.
                if (HomeFragment.this.userLat == null || HomeFragment.this.userLng == null || HomeFragment.this.userLat == "" || HomeFragment.this.userLng == "") {
                    if (HomeFragment.this.userPincode != null && HomeFragment.this.userPincode != "") {
                        HomeFragment.this.tvLocation.setText("Pin : " + HomeFragment.this.userPincode);
                        HomeFragment.this.getSearchValues(HomeFragment.this.userPincode);
                    }
                } else {
                    HomeFragment.this.latitude = HomeFragment.this.userLat;
                    HomeFragment.this.longitude = HomeFragment.this.userLng;
                    HomeFragment.this.tvLocation.setText(HomeFragment.this.userAddress);
                    HomeFragment.this.getSearchValues("");
                }
            }
        });
        this.snackbar.show();
    }

    private void Setup_Listeners() {
        this.llLocation.setOnClickListener(this);
        this.ivSearch.setOnClickListener(this);
        this.llCart.setOnClickListener(this);
        this.ivMenu.setOnClickListener(this);
    }

    /**
     * Views are looked up before Setup_Listeners attaches handlers to them, which is why
     * onCreateView calls this first.
     */
    private void Initialize_Components(View view) {
        this.coordinatorLayout = view.findViewById(R.id.coordinatorLayout);
        this.rvGrocerylist = view.findViewById(R.id.rvGrocerylist);
        this.rvGrocerylist.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        // The spacing of 20 is set for the same two columns the grid layout uses.
        this.rvGrocerylist.addItemDecoration(new ItemDecorationAlbumColumns(20, 2));
        this.ivSearch = view.findViewById(R.id.ivSearch);
        this.apiClient = ApiClient.getClient().create(APIinterface.class);
        this.pgProgress = view.findViewById(R.id.pgProgress);
        this.llLocation = view.findViewById(R.id.llLocation);
        this.rlTop = view.findViewById(R.id.rlTop);
        this.ivMenu = view.findViewById(R.id.ivMenu);
        this.tvLocation = view.findViewById(R.id.tvLocation);
        this.prefsObj = new PreferenceRequestHelper(getActivity());
        this.userId = this.prefsObj.getStringValue("userid", "");
        this.userPincode = this.prefsObj.getStringValue("pincode", "");
        this.userLat = this.prefsObj.getStringValue("lat", "");
        this.userLng = this.prefsObj.getStringValue("lng", "");
        this.userAddress = this.prefsObj.getStringValue("address", "");
        this.llCart = view.findViewById(R.id.llCart);
        this.tvCartCount = view.findViewById(R.id.tvCartCount);
        this.realmObj = RealmController.with(this).getRealm();
        // findAll returns every saved cart row. The badge is set once from its size and is not
        // refreshed here when the cart changes.
        this.cart_items = this.realmObj.where(cartlistRealm.class).findAll();
        this.tvCartCount.setText(this.cart_items.size() + "");
    }

    /**
     * Requests a single device fix, stores it, shows its geocoded address and searches by
     * coordinates. Without either location permission it returns silently and asks for nothing.
     * Any exception is swallowed, so a failure leaves the current list unchanged.
     */
    private void getLocation() {
        try {
            this.locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
            Criteria criteria = new Criteria();
            criteria.setAccuracy(Criteria.ACCURACY_COARSE);
            if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            SingleShotLocationProvider.requestSingleUpdate(getActivity(), new SingleShotLocationProvider.LocationCallback() {
                public void onNewLocationAvailable(SingleShotLocationProvider.GPSCoordinates coordinates) {
                    Log.d("Location", "my location is" + coordinates);
                    if (coordinates != null) {
                        HomeFragment.this.latitude = String.valueOf(coordinates.latitude);
                        HomeFragment.this.longitude = String.valueOf(coordinates.longitude);
                        // Coordinates are stored even when the fragment is hidden, but the label
                        // and search update only while it is attached and visible.
                        if (HomeFragment.this.getActivity() != null && HomeFragment.this.isVisible()) {
                            String address = HomeFragment.this.getAddress(coordinates.latitude, coordinates.longitude);
                            HomeFragment.this.tvLocation.setText(address);
                            HomeFragment.this.getSearchValues("");
                        }
                    } else {
                        try {
                            LocationManager locationManager = (LocationManager) HomeFragment.this.getActivity().getSystemService(Context.LOCATION_SERVICE);
                            if (locationManager != null) {
                                // When the single-shot provider gives no fix, the last known GPS
                                // location is used instead.
                                Location lastKnownLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                                if (lastKnownLocation != null) {
                                    double longitude = lastKnownLocation.getLongitude();
                                    double latitude = lastKnownLocation.getLatitude();
                                    HomeFragment.this.latitude = String.valueOf(latitude);
                                    HomeFragment.this.longitude = String.valueOf(longitude);
                                    String address2 = HomeFragment.this.getAddress(latitude, longitude);
                                    HomeFragment.this.tvLocation.setText(address2);
                                    HomeFragment.this.getSearchValues("");
                                    return;
                                }
                                // With no last known fix, a new single request is started, and
                                // this repeats until a fix arrives or an exception stops it.
                                HomeFragment.this.getLocation();
                                return;
                            }
                            HomeFragment.this.getLocation();
                        } catch (Exception e) {
                        }
                    }
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Returns the first address line of the top geocoder match, or an empty string when there is no
     * match or on IOException. The other getters' results are discarded.
     */
    public String getAddress(double latitude, double longitude) {
        String address = "";
        try {
            // Only one result is requested, matching the single entry read below.
            List<Address> fromLocation = new Geocoder(getActivity()).getFromLocation(latitude, longitude, 1);
            if (fromLocation == null || fromLocation.isEmpty()) {
                return address;
            }
            address = fromLocation.get(0).getAddressLine(0);
            fromLocation.get(0).getLocality();
            fromLocation.get(0).getAdminArea();
            fromLocation.get(0).getCountryName();
            fromLocation.get(0).getPostalCode();
            fromLocation.get(0).getFeatureName();
            return address;
        } catch (IOException e) {
            e.printStackTrace();
            return address;
        }
    }

    /**
     * The search icon and the location row open the same sheet. The cart replaces fl_container and
     * is added to the back stack as "cart", so Back returns here.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivMenu:
                ((MainActivity) getActivity()).opencloseDrawer();
                return;
            case R.id.ivSearch:
                showLocationSheet();
                return;
            case R.id.llCart:
                getFragmentManager().beginTransaction().replace(R.id.fl_container, new CartlistFragment()).addToBackStack("cart").commit();
                return;
            case R.id.llLocation:
                showLocationSheet();
                return;
            default:
                return;
        }
    }

    /**
     * Starts a fresh page-1 search. The adapter is removed first so the old stores disappear while
     * loading. A non-empty pincode selects the pincode request; otherwise the latitude and
     * longitude fields are used. The pincode is captured by the load-more listener, so every later
     * page uses the same mode.
     */
    private void getSearchValues(final String pincode) {
        if (this.rvGrocerylist != null) {
            this.rvGrocerylist.setAdapter(null);
        }
        this.currentPage = 1;
        this.pgProgress.setVisibility(View.VISIBLE);
        Call<Grocery> request;
        if (pincode != null && pincode != "" && pincode.length() > 0) {
            request = this.apiClient.getNearbyStores(this.userId, pincode, this.currentPage + "", "10");
        } else {
            request = this.apiClient.getNearbyStores(this.userId, this.latitude, this.longitude, this.currentPage + "", "10");
        }
        request.enqueue(new Callback<Grocery>() {
            public void onResponse(Call<Grocery> call, Response<Grocery> response) {
                HomeFragment.this.pgProgress.setVisibility(View.GONE);
                if (response.isSuccessful()) {
                    if (response.body().getStatus()) {
                        if (HomeFragment.this.getActivity() != null) {
                            HomeFragment.this.responseVal = response.body();
                            // A new adapter is built for each search, and a listener registered on
                            // an earlier adapter is dropped with it.
                            HomeFragment.this.adapter = new GroceryListAdapter(HomeFragment.this.getActivity(), HomeFragment.this.rvGrocerylist, HomeFragment.this.getFragmentManager(), response.body().getData(), HomeFragment.this.apiClient, HomeFragment.this.realmObj, HomeFragment.this.prefsObj);
                            HomeFragment.this.rvGrocerylist.setAdapter(HomeFragment.this.adapter);
                            HomeFragment.this.adapter.setOnLoadMoreListener(new OnLoadMoreListener() {
                                public void onLoadMore() {
                                    // A null entry marks the loading footer row
                                    if (!HomeFragment.this.responseVal.getData().contains(null)) {
                                        HomeFragment.this.responseVal.getData().add(null);
                                        // Posting through a Handler runs the notify on a later
                                        // main-loop pass rather than inside the adapter's
                                        // load-more callback.
                                        new Handler().post(new Runnable() {
                                            public void run() {
                                                HomeFragment.this.adapter.notifyDataSetChanged();
                                            }
                                        });
                                    }
                                    // The page is advanced even when a footer marker was already
                                    // present.
                                    HomeFragment.this.currentPage = HomeFragment.this.currentPage + 1;
                                    HomeFragment.this.getMoreItems(HomeFragment.this.currentPage, pincode);
                                }
                            });
                        }
                    } else if (HomeFragment.this.getActivity() != null) {
                        // A false status shows the server's message. A non-2xx response only hides
                        // the progress bar.
                        Toast.makeText(HomeFragment.this.getActivity(), response.body().getMessage(), Toast.LENGTH_LONG).show();
                    }
                }
            }

            public void onFailure(Call<Grocery> call, Throwable th) {
                HomeFragment.this.pgProgress.setVisibility(View.GONE);
                if (HomeFragment.this.getActivity() != null) {
                    Toast.makeText(HomeFragment.this.getActivity(), "Please check your internet", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Loads one later page in the same mode as the first search, then appends it to responseVal's
     * list. For example, after page 1 the first load-more sets currentPage to 2 and requests page
     * "2" with size "10". The two branches differ only in the request arguments.
     */
    private void getMoreItems(int page, String pincode) {
        if (pincode == null || pincode == "" || pincode.length() <= 0) {
            this.apiClient.getNearbyStores(this.userId, this.latitude, this.longitude, page + "", "10").enqueue(new Callback<Grocery>() {
                public void onResponse(Call<Grocery> call, Response<Grocery> response) {
                    // Removes every footer marker and notifies after each removal, so the footer
                    // is gone before new rows are appended.
                    while (HomeFragment.this.responseVal.getData().contains(null)) {
                        HomeFragment.this.responseVal.getData().remove(null);
                        HomeFragment.this.adapter.notifyDataSetChanged();
                    }
                    // setLoaded is reached when the page arrives. onFailure drops the footer row
                    // and calls setLoaded, so the next scroll asks for the same page again.
                    if (response.isSuccessful() && response.body().getStatus()) {
                        Grocery body = response.body();
                        HomeFragment.this.responseVal.getData().addAll(body.getData());
                        HomeFragment.this.adapter.notifyDataSetChanged();
                        HomeFragment.this.adapter.setLoaded();
                    }
                }

                public void onFailure(Call<Grocery> call, Throwable th) {
                    // List.remove(null) drops only the first marker. For example, a failed page 3
                    // sets currentPage back to 2.
                    HomeFragment.this.responseVal.getData().remove(null);
                    HomeFragment.this.adapter.notifyDataSetChanged();
                    HomeFragment.this.currentPage = page - 1;
                    HomeFragment.this.adapter.setLoaded();
                }
            });
        } else {
            this.apiClient.getNearbyStores(this.userId, pincode, page + "", "10").enqueue(new Callback<Grocery>() {
                public void onResponse(Call<Grocery> call, Response<Grocery> response) {
                    while (HomeFragment.this.responseVal.getData().contains(null)) {
                        HomeFragment.this.responseVal.getData().remove(null);
                        HomeFragment.this.adapter.notifyDataSetChanged();
                    }
                    if (response.isSuccessful() && response.body().getStatus()) {
                        Grocery body = response.body();
                        HomeFragment.this.responseVal.getData().addAll(body.getData());
                        HomeFragment.this.adapter.notifyDataSetChanged();
                        HomeFragment.this.adapter.setLoaded();
                    }
                }

                public void onFailure(Call<Grocery> call, Throwable th) {
                    HomeFragment.this.responseVal.getData().remove(null);
                    HomeFragment.this.adapter.notifyDataSetChanged();
                    HomeFragment.this.currentPage = page - 1;
                    HomeFragment.this.adapter.setLoaded();
                }
            });
        }
    }

    /**
     * Builds a new bottom sheet on each call. Pressing search with "current location" checked runs
     * getLocation and ignores any typed pincode. Otherwise a non-empty pincode runs a pincode
     * search and labels the header "Pin : <code>". The sheet is dismissed on every press, even
     * when neither option applies. Nothing here saves the chosen pincode to preferences.
     */
    public void showLocationSheet() {
        final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(getActivity());
        View sheetView = getActivity().getLayoutInflater().inflate(R.layout.bottom_search, null);
        bottomSheetDialog.setContentView(sheetView);
        Button btnSearch = sheetView.findViewById(R.id.btnSearch);
        final EditText etPincode = sheetView.findViewById(R.id.etPincode);
        final RadioButton rbCurrntloc = sheetView.findViewById(R.id.rbCurrntloc);
        // Current location is selected whenever the pincode field is empty
        etPincode.addTextChangedListener(new TextWatcher() {
            // For example, typing "5" unchecks current location, and clearing the field checks it
            // again.
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                if (etPincode.getText().toString().length() == 0) {
                    rbCurrntloc.setChecked(true);
                } else {
                    rbCurrntloc.setChecked(false);
                }
            }

            public void afterTextChanged(Editable editable) {
            }

            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }
        });
        btnSearch.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (rbCurrntloc.isChecked() || etPincode.getText().toString().length() != 0) {
                    if (rbCurrntloc.isChecked()) {
                        HomeFragment.this.getLocation();
                    } else if (etPincode.getText().toString() != "" && etPincode.getText().toString().length() > 0) {
                        HomeFragment.this.tvLocation.setText("Pin : " + etPincode.getText().toString());
                        HomeFragment.this.getSearchValues(etPincode.getText().toString());
                    }
                }
                bottomSheetDialog.dismiss();
            }
        });
        bottomSheetDialog.show();
    }
}
