/*
 * Shows the cart stored in Realm and places the order with the server. onCreateView reads the
 * device position through GPSTracker and reverse-geocodes it into addressVal. getSettings then
 * fetches the shop settings, and only on success builds the CartAdapter, handing it the senValues
 * callback. When the adapter reports a payment type and address, the callback geocodes that
 * address if needed and builds the cart string and total from the Realm rows, and sendValues adds
 * any delivery charge and posts the order. latitude, longitude, addressVal and settingsVal are
 * fields shared across these steps, so the settings must arrive before an order can be sent.
 */
package com.weldelin.yash.grocery.Fragments;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.weldelin.yash.Activity.MainActivity;
import com.weldelin.yash.Interface.APIinterface;
import com.weldelin.yash.Interface.ApiClient;
import com.weldelin.yash.R;
import com.weldelin.yash.Realm.RealmController;
import com.weldelin.yash.RealmPojo.cartlistRealm;
import com.weldelin.yash.Utils.GPSTracker;
import com.weldelin.yash.Utils.PreferenceRequestHelper;
import com.weldelin.yash.Utils.SingleShotLocationProvider;
import com.weldelin.yash.grocery.Adapter.CartAdapter;
import com.weldelin.yash.grocery.pojo.loginPojo;
import com.weldelin.yash.grocery.pojo.settings;
import com.google.android.gms.maps.model.LatLng;

import io.realm.Realm;
import io.realm.RealmResults;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CartlistFragment extends Fragment
{
    private RecyclerView rvCartlist;
    private APIinterface apiClient;
    private CartAdapter cartadapterObj;
    private ProgressBar pgProgress;
    private Realm realmObj;
    /**
     * Live Realm query over every cart row. It is read to build the order and emptied after the
     * server accepts one.
     */
    private RealmResults<cartlistRealm> cart_items;
    private PreferenceRequestHelper prefsObj;
    /**
     * userId and shopId come from preferences with a null default, and they are passed unchanged
     * to the API calls.
     */
    private String userId="";
    private String shopId;
    /**
     * Coordinates are kept as strings. "0.0" for both means no position is known yet, which the
     * order callback checks before sending.
     */
    private String paymentMode="",latitude="0.0",longitude="0.0";
    private CartAdapter.senValues senValuesObj;
    private LocationManager locationManager;
    /**
     * Assigned from the settings response just before the adapter is built. sendValues reads the
     * delivery charge, the value limit and the customer care number from it.
     */
    private settings settingsVal;
    /**
     * Address reverse-geocoded from the GPS position. It is given to the adapter and compared with
     * the address the user submits.
     */
    private String addressVal="";
    /**
     * Created lazily by showProgressDialog and reused for every order attempt.
     */
    private ProgressDialog pDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {


        View view=inflater.inflate(R.layout.fragment_cart_grocery, null);

        ((MainActivity)getActivity()).setTabVisibleHide(true);

        // Has to run before getSettings, which uses the progress bar, API client and shop id set
        // here.
        Initialize_Components(view);

        GPSTracker gps = new GPSTracker(getActivity());

        // With a position, the coordinates are stored as strings and reverse-geocoded. Without one
        // they stay "0.0" and the location settings prompt is shown.
        if(gps.canGetLocation())
        {
            latitude = (gps.getLatitude()) + "";
            longitude = (gps.getLongitude()) + "";
            addressVal = getAddress(gps.getLatitude(), gps.getLongitude());
        }
        else
        {
            gps.showSettingsAlert();
        }

        // Adapter Values
        senValuesObj=new CartAdapter.senValues()
        {

            // Runs when the adapter submits the order. It fixes the coordinates, totals the cart
            // and calls sendValues, whose callbacks dismiss the dialog shown here.
            @Override
            public void onSendvalues(String paytype, String address)
            {
                showProgressDialog();

                LatLng latVal;

                // The typed address is geocoded when no position is known or when it differs from
                // the GPS address, so the order carries the coordinates of the chosen delivery
                // place. If geocoding yields null, the earlier coordinates are kept.
                if((latitude.equals("0.0") && longitude.equals("0.0") || !address.equals(addressVal)))
                {
                    latVal=getLocationFromAddress(getActivity(),address);

                    if(latVal!=null)
                    {
                        latitude = latVal.latitude +"";
                        longitude = latVal.longitude +"";
                    }
                }
                else if(latitude.equals("0.0") && longitude.equals("0.0"))
                {
                    latVal=getLocationFromAddress(getActivity(),address);

                    if(latVal!=null)
                    {
                        latitude = latVal.latitude +"";
                        longitude = latVal.longitude +"";
                    }
                }

                System.out.println("latitude"+latitude);
                System.out.println("longitude"+longitude);

                // Stored for sendValues, which sends it as the payment mode.
                paymentMode=paytype;

                // One entry per row in the form id~quantity~price~unit, joined by commas. For
                // example, two rows give "a1~2.0~40~kg,b7~1.0~15~pcs," before the trailing comma
                // is cut.
                String unique_details="";
                Double total_price=0.0;

                if(cart_items!=null && cart_items.size()>0)
                {
                    for(int loop=0;loop<cart_items.size();loop++)
                    {
                        String uniqueId=cart_items.get(loop).getUniqueD();
                        double selected_qty=cart_items.get(loop).getCount();
                        // Thousands separators are stripped, so "1,200" is sent as "1200",
                        // matching the number parsed below. A price that is still not numeric
                        // makes Double.valueOf throw.
                        String prod_price=cart_items.get(loop).getPrice().trim().replace(",","");
                        String enteredUnit=cart_items.get(loop).getSelectedunit();

                        unique_details=unique_details+uniqueId+"~"+selected_qty+"~"+prod_price+"~"+enteredUnit+",";
                        Double price;

                        if(cart_items.get(loop).getPrice().contains(","))
                        {
                            String strPrice=cart_items.get(loop).getPrice().replace(",","");

                            price=Double.valueOf(strPrice);
                        }
                        else
                        {
                            price=Double.valueOf(cart_items.get(loop).getPrice());
                        }

                        Double punitPrice=0.0;

                        // The line total depends on the pair of selected unit and the product's
                        // stored unit. For example, selected kg with unit kg, count 2 and price 40
                        // gives 80. A stored unit not listed under the matched selected unit adds
                        // nothing to the total.
                        if(cart_items.get(loop).getSelectedunit().equalsIgnoreCase("kg"))
                        {
                            if (cart_items.get(loop).getUnit().equalsIgnoreCase("gms"))
                            {
                                Double dd = cart_items.get(loop).getCount() * 10.0;

                                punitPrice = dd * price;

                                total_price = total_price + punitPrice;
                            }
                            else if(cart_items.get(loop).getUnit().equalsIgnoreCase("kg"))
                            {
                                punitPrice = cart_items.get(loop).getCount() * price;

                                total_price = total_price + punitPrice;
                            }
                            else if(cart_items.get(loop).getUnit().equalsIgnoreCase("kgs"))
                            {
                                punitPrice = cart_items.get(loop).getCount() * price;

                                total_price = total_price + punitPrice;
                            }
                        }
                        else if(cart_items.get(loop).getSelectedunit().equalsIgnoreCase("gms"))
                        {
                            // With both units gms, the count is taken in hundreds. A count of 250
                            // at price 40 gives 250/100*40 = 100.
                            if(cart_items.get(loop).getUnit().equalsIgnoreCase("gms"))
                            {
                                punitPrice=(cart_items.get(loop).getCount()/100.0)*price;

                                total_price = total_price + punitPrice;
                            }
                            else if(cart_items.get(loop).getUnit().equalsIgnoreCase("kg"))
                            {
                                // Grams against a per-kg price are divided by 1000. So 500 gms at
                                // 120 gives 0.5*120 = 60.
                                Double dd = (cart_items.get(loop).getCount()/1000.0);

                                punitPrice=dd*price;

                                total_price = total_price + punitPrice;
                            }
                            else if(cart_items.get(loop).getUnit().equalsIgnoreCase("kgs"))
                            {
                                Double dd = (cart_items.get(loop).getCount()/1000.0);

                                punitPrice=dd*price;

                                total_price = total_price + punitPrice;
                            }
                        }
                        else if(cart_items.get(loop).getSelectedunit().equalsIgnoreCase("l"))
                        {
                            if (cart_items.get(loop).getUnit().equalsIgnoreCase("ml"))
                            {
                                Double dd = cart_items.get(loop).getCount() * 10.0;

                                punitPrice = dd * price;

                                total_price = total_price + punitPrice;
                            }
                            else if(cart_items.get(loop).getUnit().equalsIgnoreCase("l"))
                            {
                                punitPrice = cart_items.get(loop).getCount() * price;

                                total_price = total_price + punitPrice;
                            }
                        }
                        else if(cart_items.get(loop).getSelectedunit().equalsIgnoreCase("ml"))
                        {
                            if (cart_items.get(loop).getUnit().equalsIgnoreCase("ml"))
                            {
                                punitPrice = (cart_items.get(loop).getCount()/100.0) * price;

                                total_price = total_price + punitPrice;
                            }
                            else if(cart_items.get(loop).getUnit().equalsIgnoreCase("l"))
                            {
                                // Millilitres against a per-litre price are divided by 1000. So
                                // 250 ml at 80 gives 20.
                                Double dd = (cart_items.get(loop).getCount()/1000.0);

                                punitPrice = dd * price;

                                total_price = total_price + punitPrice;
                            }
                        }
                        else
                        {
                            // Any other selected unit, such as a piece count, is priced as count
                            // times price.
                            punitPrice=cart_items.get(loop).getCount()*price;

                            total_price=total_price+punitPrice;
                        }
                    }
                }

                // Drops the trailing comma. With an empty cart the string stays empty and is sent
                // that way.
                if(unique_details!="" && unique_details.length()>0)
                {
                    unique_details = unique_details.substring(0, unique_details.length() - 1);
                }

                System.out.println("cartData"+unique_details);
                System.out.println("totalprice"+total_price);

                sendValues(total_price,unique_details);
            }
        };

        // Settings are requested only while attached, because their callback builds the adapter
        // from the activity.
        if(getActivity()!=null)
        {
            getSettings();
        }

        return view;
    }

    private void Initialize_Components(View view)
    {
        rvCartlist=(RecyclerView)view.findViewById(R.id.rvCartlist);
        rvCartlist.setLayoutManager(new LinearLayoutManager(getActivity()));
        pgProgress=(ProgressBar)view.findViewById(R.id.pgProgress);
        realmObj= RealmController.with(CartlistFragment.this).getRealm();
        // Being a live query, rows deleted after an order disappear from these results without
        // another query.
        cart_items=realmObj.where(cartlistRealm.class).findAll();
        apiClient= ApiClient.getClient().create(APIinterface.class);
        pgProgress=(ProgressBar)view.findViewById(R.id.pgProgress);
        prefsObj=new PreferenceRequestHelper(getActivity());
        userId=prefsObj.getStringValue("userid",null);
        shopId=prefsObj.getStringValue("selectshopid",null);
    }

    /**
     * Only a successful response with a true status stores settingsVal and attaches the adapter,
     * so until then the list stays empty and no order can be submitted. A false status shows
     * nothing to the user.
     */
    private void getSettings()
    {
        pgProgress.setVisibility(View.VISIBLE);

        apiClient.getAppSettings(shopId).enqueue(new Callback<settings>() {
            @Override
            public void onResponse(Call<settings> call, final Response<settings> response) {

                pgProgress.setVisibility(View.GONE);

                if(response.isSuccessful())
                {
                    if(response.body().getStatus())
                    {
                        // The fragment may have been detached while the call was in flight; in
                        // that case nothing is built.
                        if(getActivity()!=null)
                        {
                            settingsVal=response.body();

                            cartadapterObj=new CartAdapter(getActivity(),getFragmentManager(),cart_items,realmObj,senValuesObj,response.body().getData(),addressVal);
                            rvCartlist.setAdapter(cartadapterObj);
                        }
                    }
                }
                else
                {
                    // Non-2xx responses get a generic toast. Network failures get the connection
                    // message in onFailure.
                    if(getActivity()!=null)
                    {
                        Toast.makeText(getActivity(),"There is some problem",Toast.LENGTH_LONG).show();
                    }
                }
            }

            @Override
            public void onFailure(Call<settings> call, Throwable throwable) {

                pgProgress.setVisibility(View.GONE);

                if(getActivity()!=null)
                {
                    Toast.makeText(getActivity(),"Please check your internet",Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * settingsVal is set by the time this runs, because the callback that calls it is handed to
     * the adapter only after getSettings stores the settings.
     */
    private void sendValues(Double tPrice,String cartData)
    {
        double deliveryPrice=0.0;

        // An empty charge means none. An empty limit means the charge applies to every order.
        if(settingsVal.getData().getDelivery_charge()!=null && !settingsVal.getData().getDelivery_charge().isEmpty())
        {
            // With charge "30" and limit "500", a total of 450 gets a delivery price of 30 and a
            // total of 600 gets 0.
            double price_limit=settingsVal.getData().getDelivery_value_limit().isEmpty() ? Double.MAX_VALUE : Double.parseDouble(settingsVal.getData().getDelivery_value_limit());

            if(tPrice<=price_limit)
            {
                deliveryPrice=Double.parseDouble(settingsVal.getData().getDelivery_charge());
            }
        }

        // Both amounts are sent as Double strings, such as "100.0" and "30.0". Each callback
        // dismisses the dialog opened in onSendvalues.
        apiClient.addToCart(shopId,userId,cartData,tPrice+"",paymentMode,deliveryPrice+"",latitude,longitude).enqueue(new Callback<loginPojo>() {
            @Override
            public void onResponse(Call<loginPojo> call, Response<loginPojo> response) {

                dismissProgressDialog();

                if(response.isSuccessful())
                {
                    if(response.body().getStatus())
                    {
                        if(getActivity()!=null)
                        {
                            // The cart is emptied only after the server accepts the order. The
                            // success screen then replaces the container, receiving the customer
                            // care number under "number". Any exception here is swallowed, which
                            // leaves the user on the cart.
                            try
                            {
                                realmObj.beginTransaction();
                                cart_items.deleteAllFromRealm();
                                realmObj.commitTransaction();

                                SuccessFragment successDial=new SuccessFragment();

                                Bundle arg=new Bundle();
                                arg.putString("number",settingsVal.getData().getCustomer_care());
                                successDial.setArguments(arg);

                                getFragmentManager().beginTransaction().replace(R.id.fl_container,successDial).addToBackStack("").commit();
                            }
                            catch (Exception e)
                            {

                            }
                        }
                    }
                    else if(getActivity()!=null)
                    {
                        String msg=response.body().getMessage();

                        // Server messages that mention Delivery are replaced with an out-of-area
                        // notice. Other messages are shown unchanged in a dialog that cannot be
                        // cancelled by touching outside.
                        if(msg.contains("Delivery"))
                        {
                            msg="Sorry, we don't deliver in this location.Please change your delivery address";
                        }

                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setMessage(msg)
                                .setCancelable(false)
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(final DialogInterface dialog, final int id) {

                                        dialog.dismiss();
                                    }
                                });
                        final AlertDialog alert = builder.create();
                        alert.setTitle("Message");
                        alert.show();
                    }
                }
                else
                {
                    // An HTTP error keeps the cart intact and asks the user to retry.
                    if(getActivity()!=null)
                    {
                        Toast.makeText(getActivity(),"There is some problem.Try again",Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(Call<loginPojo> call, Throwable throwable)
            {
                dismissProgressDialog();

                if(getActivity()!=null)
                {
                    Toast.makeText(getActivity(),"Please check your internet",Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Asks SingleShotLocationProvider for one position when a location permission is granted, and
     * returns early when neither is. Its callback updates the coordinates and addressVal the same
     * way the GPS path in onCreateView does.
     */
    @SuppressWarnings("MissingPermission")
    private void getLocation()
    {
        System.out.println("hhhhhhh");

        try
        {
            locationManager =(LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);

            Criteria crit = new Criteria();
            crit.setAccuracy(Criteria.ACCURACY_COARSE);
            if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                System.out.println("my loaction");
                return;
            }


            SingleShotLocationProvider.requestSingleUpdate(getActivity(),
                    new SingleShotLocationProvider.LocationCallback() {
                        @Override
                        public void onNewLocationAvailable(SingleShotLocationProvider.GPSCoordinates location) {
                            System.out.println("my loaction");

                            Log.d("Location", "my location is" + location.toString());

                            if (location != null)
                            {
                                latitude = String.valueOf(location.latitude);
                                longitude = String.valueOf(location.longitude);
                                addressVal=getAddress(location.latitude,location.longitude);
                            }
                            else
                            {
                                getLocation();
                            }
                        }
                    });
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Returns the first address line of the single best match. It returns an empty string when the
     * geocoder finds nothing or throws IOException.
     */
    public String getAddress(double latval,double longval)
    {
        Geocoder geocoder;
        List<android.location.Address> addresses;
        geocoder = new Geocoder(getActivity(), Locale.getDefault());

        String address="";

        try
        {
            addresses = geocoder.getFromLocation(latval, longval, 1); // Here 1 represent max location result to returned, by documents it recommended 1 to 5

            // The geocoder may find no address for the position
            if (addresses != null && addresses.size() > 0)
            {
                address=addresses.get(0).getAddressLine(0);

                String knownName = addresses.get(0).getLocality();
                String state = addresses.get(0).getAdminArea();
                String country = addresses.get(0).getCountryName();
                String postalCode = addresses.get(0).getPostalCode();
                String featurename = addresses.get(0).getFeatureName(); // Only if available else return NULL
            }
        } catch (IOException e)
        {
            e.printStackTrace();
        }

        return address;
    }

    /**
     * Returns the position of the first of up to five matches. It returns null when the geocoder
     * gives no list, no match, or throws IOException, and the order callback then keeps its old
     * coordinates.
     */
    public LatLng getLocationFromAddress(Context context, String strAddress)
    {
        Geocoder coder = new Geocoder(context);
        List<Address> address;
        LatLng p1 = null;

        try
        {
            address = coder.getFromLocationName(strAddress, 5);

            if (address == null)
            {
                return null;
            }

            if(address.size()>0)
            {
                Address location = address.get(0);

                p1 = new LatLng(location.getLatitude(), location.getLongitude() );
            }
        } catch (IOException ex)
        {

            ex.printStackTrace();
        }

        return p1;
    }

    /**
     * The dialog is built once and shown again on each order. Any exception while building or
     * showing it is ignored.
     */
    private void showProgressDialog()
    {
        try
        {
            if (pDialog == null)
            {
                pDialog = new ProgressDialog(getActivity());
                pDialog.setMessage("Loading. Please wait...");
                pDialog.setIndeterminate(false);
                pDialog.setCancelable(true);
            }
            pDialog.show();
        }
        catch (Exception e)
        {

        }
    }

    /**
     * Only an existing dialog that is showing is dismissed, so a second call, or a call before any
     * show, does nothing.
     */
    private void dismissProgressDialog()
    {
        try
        {
            if (pDialog != null && pDialog.isShowing())
            {
                pDialog.dismiss();
            }
        }
        catch (Exception e)
        {

        }
    }
}
