/*
 * Shows one order's details. On view creation it reads an order id and a type from the fragment
 * arguments, asks the server for that order, and fills a header (shop, phone, formatted order
 * date) and a RecyclerView adapter with the order's lines. The adapter receives a cancel callback
 * that leads back into cancelOrder. cancelOrder posts a cancel request behind a modal progress
 * dialog and, when the server reports success, pops this screen off the back stack. Both requests
 * are asynchronous Retrofit calls whose callbacks touch the views, so the views must be bound
 * before either request is sent.
 */
package com.weldelin.yash.grocery.Fragments;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.weldelin.yash.Activity.MainActivity;
import com.weldelin.yash.Interface.APIinterface;
import com.weldelin.yash.Interface.ApiClient;
import com.weldelin.yash.R;
import com.weldelin.yash.grocery.Adapter.OrderListDetailsAdapter;
import com.weldelin.yash.grocery.pojo.OrderdItems;
import com.weldelin.yash.grocery.pojo.loginPojo;

import java.text.SimpleDateFormat;
import java.util.Date;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OrderListDetailsFragment extends Fragment implements View.OnClickListener {
    private RecyclerView rvOrderdetails;
    private OrderListDetailsAdapter adapter;
    private APIinterface apiClient;
    /**
     * Created on the first cancel and reused for later ones; stays null until a cancel is started.
     */
    private ProgressDialog pDialog;

    private ProgressBar pgProgress;
    private TextView tvDate, tvName, tvPhone, tvAddress;
    private LinearLayout llDate, llContainer;

    private int mYear, mMonth, mDay;
    /**
     * These empty defaults remain only when no arguments bundle is supplied; a bundle that lacks a
     * key sets the field to null instead, because Bundle.getString returns null for a missing key.
     */
    private String orderId = "";
    private String type = "";
    private OrderListDetailsAdapter.delivercancelOrder delivercancelOrderObj;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // With a null parent, the layout_ attributes on the inflated root are not applied.
        View view = inflater.inflate(R.layout.fragment_orderdetails_grocery, null);
        ((MainActivity) getActivity()).setTabVisibleHide(true);

        if (getArguments() != null) {
            orderId = getArguments().getString("orderId");
            type = getArguments().getString("type");
        }

        Initialize_Components(view);
        // This only enqueues the request. Retrofit delivers its callback on the main thread after
        // onCreateView returns, so delivercancelOrderObj, assigned below, is already set when the
        // adapter that receives it is built.
        getSearchValues(type);

        delivercancelOrderObj = new OrderListDetailsAdapter.delivercancelOrder() {
            @Override
            public void onDelivercancel(String orderid) {
               cancelOrder(orderid);
            }
        };

        return view;
    }

    private void cancelOrder(String orderid) {

        // The dialog opens before the request is enqueued, and both callbacks close it first, so
        // it stays up for the life of the request unless the user cancels it.
        showProgressDialog();
        // The request is keyed by the orderId field read from the arguments.
        apiClient.cancelOrder(orderId).enqueue(new Callback<loginPojo>() {
            @Override
            public void onResponse(Call<loginPojo> call, Response<loginPojo> response) {
                dismissProgressDialog();

                // A non-2xx response only closes the dialog, with no message. A 2xx reply with
                // status false shows the server's message and stays on this screen. A reply that
                // comes after the user has left this screen shows nothing.
                if (response.isSuccessful() && getActivity() != null) {
                    if (response.body().getStatus()) {
                       Toast.makeText(getActivity(),"Order cancelled",Toast.LENGTH_LONG).show();
                       // The previous screen is restored at once, while still inside this
                       // callback.
                       getFragmentManager().popBackStackImmediate();
                    } else {
                        Toast.makeText(getActivity(), response.body().getMessage(), Toast.LENGTH_LONG).show();
                    }
                }
            }

            @Override
            public void onFailure(Call<loginPojo> call, Throwable t) {
                // A network or parsing failure only closes the dialog, with no message.
                dismissProgressDialog();
            }
        });
    }



    /**
     * Must run before getSearchValues, which uses rvOrderdetails, pgProgress and apiClient
     * straight away.
     */
    private void Initialize_Components(View view) {
        llContainer = (LinearLayout) view.findViewById(R.id.llContainer);
        rvOrderdetails = (RecyclerView) view.findViewById(R.id.rvOrderdetails);
        rvOrderdetails.setLayoutManager(new LinearLayoutManager(getActivity()));
        llDate = (LinearLayout) view.findViewById(R.id.llDate);
        tvDate = (TextView) view.findViewById(R.id.tvDate);
        tvName = (TextView) view.findViewById(R.id.tvName);
        tvPhone = (TextView) view.findViewById(R.id.tvPhone);
        tvAddress = (TextView) view.findViewById(R.id.tvAddress);
        apiClient = ApiClient.getClient().create(APIinterface.class);
        pgProgress = (ProgressBar) view.findViewById(R.id.pgProgress);
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View view) {
        switch (view.getId()) {

        }

    }

    /**
     * The type parameter carries the same value as the type field, and both are handed to the
     * adapter.
     */
    private void getSearchValues(String type) {
        // Dropping the old adapter empties the list while the new request is in flight.
        if (rvOrderdetails != null)
            rvOrderdetails.setAdapter(null);
        pgProgress.setVisibility(View.VISIBLE);
        apiClient.getOrderPlacedByOrderid(orderId).enqueue(new Callback<OrderdItems>() {
            @Override
            public void onResponse(Call<OrderdItems> call, Response<OrderdItems> response) {
                // The spinner is hidden on every reply, before any checks, so it never stays up
                // after a response.
                pgProgress.setVisibility(View.GONE);

                if (response.isSuccessful()) {
                    if (response.body().getStatus()) {
                        if (getActivity() != null) {
                            // The container becomes visible only here, after a 2xx reply with
                            // status true while the fragment is attached.
                            llContainer.setVisibility(View.VISIBLE);
                            tvName.setText(response.body().getOrderSummary().getShop());
                            tvPhone.setText(response.body().getOrderSummary().getPhone());
                            // The order date, whose hour runs 0-23, is shown in tvAddress as
                            // day-month-year with an AM/PM marker. If parsing
                            // fails, the raw server string is shown instead. A null date leaves
                            // the view untouched.
                            if (response.body().getOrderSummary().getOrderDate() != null){
                                try {
                                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                    SimpleDateFormat formatter2 = new SimpleDateFormat("dd-MM-yyyy hh:mm:ss a");

                                    Date date = formatter.parse(response.body().getOrderSummary().getOrderDate());

                                    // For example, a server time of 14:05:09 prints as 02:05:09
                                    // followed by the PM marker. Both formatters use the default
                                    // locale, so the marker's text follows it, and parse ignores
                                    // any text after the seconds.
                                    String finalMessageDate = formatter2.format(date);
                                    tvAddress.setText(finalMessageDate );
                                } catch (Exception e) {
                                    tvAddress.setText(response.body().getOrderSummary().getOrderDate());
                                }
                            }

                            // A new adapter is built on each successful load, from the order
                            // lines, the shared API client, the summary, the type twice and the
                            // cancel callback.
                            adapter = new OrderListDetailsAdapter(getActivity(), rvOrderdetails,
                                    getFragmentManager(), response.body().getOrderDetails(),
                                    apiClient, response.body().getOrderSummary(),
                                    OrderListDetailsFragment.this.type, type, delivercancelOrderObj);
                            rvOrderdetails.setAdapter(adapter);

                        }
                    } else {
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(), response.body().getMessage(), Toast.LENGTH_LONG).show();
                        }
                        // Status false hides the container even when detached; a non-2xx reply
                        // leaves it as it was.
                        llContainer.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onFailure(Call<OrderdItems> call, Throwable t) {
                pgProgress.setVisibility(View.GONE);
                // A network failure hides the container and shows no message.
                llContainer.setVisibility(View.GONE);
            }
        });
    }


    /**
     * Any exception while creating or showing the dialog is dropped, and cancelOrder still sends
     * its request. Because the dialog is cancelable, Back closes it, but nothing stops the call.
     */
    private void showProgressDialog() {
        try {
            if (pDialog == null) {
                pDialog = new ProgressDialog(getActivity());
                pDialog.setMessage("Loading. Please wait...");
                pDialog.setIndeterminate(false);
                pDialog.setCancelable(true);
            }
            pDialog.show();
        } catch (Exception e) {
        }
    }

    /**
     * The isShowing check leaves alone a dialog that was never created or that the user already
     * cancelled; exceptions here are dropped too.
     */
    private void dismissProgressDialog() {
        try {
            if (pDialog != null && pDialog.isShowing())
                pDialog.dismiss();
        } catch (Exception e) {
        }
    }
}
