/*
 * Lists the current user's placed orders ten per page, filtered by a date the user picks and by a
 * type from the fragment arguments. A first load builds a new adapter from page one. When the
 * adapter's load-more listener fires, a null row is added as a loading footer and the next page is
 * fetched, and its orders are appended to the first page's list. Picking a date stores it in
 * selecteddate, updates the label and reloads from page one. currentPage is shared by the first
 * load, every load-more and the failure path, which steps it back so that a failed page is asked
 * for again.
 */
package com.weldelin.yash.grocery.Fragments;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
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
import com.weldelin.yash.Interface.OnLoadMoreListener;
import com.weldelin.yash.R;
import com.weldelin.yash.Utils.PreferenceRequestHelper;
import com.weldelin.yash.grocery.Adapter.OrderListAdapter;
import com.weldelin.yash.grocery.pojo.UserOrderdItems;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OrderListFragment extends Fragment implements View.OnClickListener {
    private RecyclerView rvOrders;
    private OrderListAdapter adapter;
    private APIinterface apiClient;

    private ProgressBar pgProgress;
    private TextView tvDate;
    private LinearLayout llDate;

    private int mYear, mMonth, mDay;
    private String type = "";

    private DatePickerDialog.OnDateSetListener fromdate;
    /**
     * Starts at the current moment and then holds the last picked date.
     */
    Calendar myCalendar = Calendar.getInstance();
    /**
     * Sent as the date filter on every request; only updateLabel changes it.
     */
    private String selecteddate = "";
    /**
     * The first page's response. Later pages are appended to its data list, and the footer null is
     * added and removed there.
     */
    private UserOrderdItems responseVal;
    /**
     * The last page asked for; each fresh load resets it to 1.
     */
    private int currentPage;

    private PreferenceRequestHelper prefsObj;
    private String userId = "";

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_order_grocery, null);
        ((MainActivity) getActivity()).setTabVisibleHide(true);

        if (getArguments() != null) {
            type = getArguments().getString("type");
        }

        Initialize_Components(view);

        fromdate = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                // DatePicker reports months counting from 0, the same as Calendar.MONTH, so the
                // value is stored as given.
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                // updateLabel both reformats the date and starts a fresh load from page one.
                updateLabel();
            }



        };

        getSearchValues();
        return view;
    }

    private void updateLabel() {
        String myFormat = "EEE, MMM d, yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);


        // Three y letters still print the full year, because SimpleDateFormat shortens the year
        // only when exactly two are given. This form is sent to the server, while the label uses
        // the longer US-locale form above.
        String myFormat2 = "yyy-MM-dd";
        SimpleDateFormat sdf2 = new SimpleDateFormat(myFormat2, Locale.US);
        selecteddate = sdf2.format(myCalendar.getTime());

        tvDate.setText(sdf.format(myCalendar.getTime()));
        getSearchValues();
    }


    private void Initialize_Components(View view) {
        rvOrders = (RecyclerView) view.findViewById(R.id.rvOrders);
        rvOrders.setLayoutManager(new LinearLayoutManager(getActivity()));
        llDate = (LinearLayout) view.findViewById(R.id.llDate);
        tvDate = (TextView) view.findViewById(R.id.tvDate);
        llDate.setOnClickListener(this);
        apiClient = ApiClient.getClient().create(APIinterface.class);
        pgProgress = (ProgressBar) view.findViewById(R.id.pgProgress);
        prefsObj = new PreferenceRequestHelper(getActivity());
        // Read once per view creation from the "userid" preference, with an empty default, and
        // sent with every page request.
        userId = prefsObj.getStringValue("userid","");
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.llDate:

                // The dialog opens on myCalendar's fields, so after a pick it reopens on that
                // date.
                new DatePickerDialog(getActivity(), fromdate, myCalendar
                        .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH)).show();
                break;
        }

    }

    private void getSearchValues() {
        if (rvOrders != null)
            rvOrders.setAdapter(null);

        // Any new filter starts again from the first page.
        currentPage = 1;

        pgProgress.setVisibility(View.VISIBLE);
        // The page number and page size go out as strings; the size is fixed at ten here and in
        // getMoreOrders.
        apiClient.viewPlacedOrders(userId, currentPage+"","10",selecteddate,type).enqueue(new Callback<UserOrderdItems>() {
            @Override
            public void onResponse(Call<UserOrderdItems> call, Response<UserOrderdItems> response) {
                pgProgress.setVisibility(View.GONE);

                if (response.isSuccessful()) {
                    if (response.body().getStatus()) {
                        if (getActivity() != null) {
                            responseVal = response.body();
                            adapter = new OrderListAdapter(getActivity(), rvOrders, getFragmentManager(), response.body().getData(),type);
                            rvOrders.setAdapter(adapter);
                            // The listener is attached to each new adapter, so paging restarts
                            // with every fresh search.
                            adapter.setOnLoadMoreListener(new OnLoadMoreListener() {
                                @Override
                                public void onLoadMore() {
                                    // The null check prevents a second footer row when one is
                                    // already shown. In both branches the page count still rises
                                    // by one and the next page is fetched.
                                    if(!responseVal.getData().contains(null)){
                                        //add null , so the adapter will check view_type and show progress bar at bottom
                                        responseVal.getData().add(null);
                                        // The notify is posted to run on a later pass of the main
                                        // thread instead of inside the listener call.
                                        new Handler().post(new Runnable() {
                                            @Override
                                            public void run() {
                                                adapter.notifyDataSetChanged();
                                            }
                                        });
                                        // For example, after the first page currentPage becomes 2
                                        // and page 2 is requested.
                                        currentPage = currentPage + 1;
                                        getMoreOrders(currentPage);

                                    }else{
                                        currentPage = currentPage + 1;
                                        getMoreOrders(currentPage);
                                    }

                                }
                            });
                        }
                    } else {
                        // The list was already cleared at the start of the load, so with status
                        // false it stays empty and only the server's message appears.
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(), response.body().getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<UserOrderdItems> call, Throwable t) {
                pgProgress.setVisibility(View.GONE);
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), "Please check your internet", Toast.LENGTH_LONG).show();
                }
            }
        });
    }


    //GetOrdersAPI

    private void getMoreOrders(int i) {
        // The page number arrives as i, which the caller has already stored in currentPage.
        apiClient.viewPlacedOrders(userId, i+"","10",selecteddate,type).enqueue(new Callback<UserOrderdItems>() {
            @Override
            public void onResponse(Call<UserOrderdItems> call, Response<UserOrderdItems> response) {
                // List.remove(Object) drops only the first match, so the loop repeats until every
                // footer null is gone. This runs for every reply, whatever its status.
                while(responseVal.getData().contains(null)) {
                    responseVal.getData().remove(null);
                    adapter.notifyDataSetChanged();
                }

                if (response.isSuccessful()) {
                    if (response.body().getStatus()) {
                        UserOrderdItems temp = response.body();
                        // The new orders go after the existing ones, in the order the server sent
                        // them.
                        responseVal.getData().addAll(temp.getData());
                        adapter.notifyDataSetChanged();
                        adapter.setLoaded();

                    }
                }
            }

            @Override
            public void onFailure(Call<UserOrderdItems> call, Throwable t) {
                // The footer goes and the page is asked for again on the next scroll.
                responseVal.getData().remove(null);
                adapter.notifyDataSetChanged();
                // For example, a failed page 3 sets currentPage back to 2, so the next load-more
                // raises it to 3 and asks for page 3 again. The remove above drops only the first
                // null.
                currentPage = i - 1;
                adapter.setLoaded();
            }
        });
    }
}
