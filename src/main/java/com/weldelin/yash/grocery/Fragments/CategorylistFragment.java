/*
 * Lists the selected shop's categories and loads further pages as the user scrolls. Each onResume
 * resets to page 1, clears the list and requests up to 1000 categories. On success the same
 * response object is stored in responseVal and passed to the adapter, together with a load-more
 * listener. Loading more adds a null marker and requests the next page in getMoreItems, which
 * removes the marker, appends the new categories and calls setLoaded. responseVal, adapter and
 * currentPage are shared by these calls, so getMoreItems relies on the first load having set them.
 */
package com.weldelin.yash.grocery.Fragments;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.weldelin.yash.Activity.MainActivity;
import com.weldelin.yash.Interface.APIinterface;
import com.weldelin.yash.Interface.ApiClient;
import com.weldelin.yash.Interface.OnLoadMoreListener;
import com.weldelin.yash.R;
import com.weldelin.yash.Utils.PreferenceRequestHelper;
import com.weldelin.yash.Utils.StringUtils;
import com.weldelin.yash.grocery.Adapter.CategoryListAdapter;
import com.weldelin.yash.grocery.pojo.Category;
import com.google.android.material.snackbar.Snackbar;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CategorylistFragment extends Fragment
{
    private RecyclerView rvCategorylist;
    private APIinterface apiClient;
    private ProgressBar pgProgress;
    private Category responseVal;
    private CoordinatorLayout coordinatorLayout;
    private Snackbar snackbar;
    private CategoryListAdapter adapter;
    private PreferenceRequestHelper prefsObj;
    private String shopId="";
    /**
     * Last page requested. It resets to 1 on each full load and rolls back by one when a later
     * page fails.
     */
    private int currentPage;

    /**
     * Reloads from page 1 every time the fragment resumes, including the first time, so
     * onCreateView starts no load of its own.
     */
    @Override
    public void onResume()
    {
        super.onResume();

        getSearchValues();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view=inflater.inflate(R.layout.fragment_category_grocery,null);

        ((MainActivity)getActivity()).setTabVisibleHide(true);

        ((MainActivity)getActivity()).updateCartcount();

        Initialize_Components(view);

        // Without a connection the snackbar is shown. The onResume load still runs, and its
        // failure only hides the progress bar.
        if(!StringUtils.isInternetAvailable(getActivity()))
        {
            showSnackBar("Please check your internet connection",view);
        }

        return view;
    }

    /**
     * The snackbar stays until acted on. RETRY reloads when a connection exists, and otherwise
     * shows a new snackbar.
     */
    private void showSnackBar(String message, View view)
    {
        snackbar = Snackbar.make(coordinatorLayout,message, Snackbar.LENGTH_INDEFINITE).setAction("RETRY",
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v)
                    {
                        if (!StringUtils.isInternetAvailable(getActivity()))
                        {
                            showSnackBar("Please check your internet connection", v);
                        }
                        else
                        {
                            getSearchValues();
                        }
                    }
                });

        snackbar.show();
    }

    private void Initialize_Components(View view)
    {
        rvCategorylist=(RecyclerView)view.findViewById(R.id.rvCategorylist);
        rvCategorylist.setLayoutManager(new LinearLayoutManager(getActivity()));
        coordinatorLayout=(CoordinatorLayout)view.findViewById(R.id.coordinatorLayout);
        apiClient= ApiClient.getClient().create(APIinterface.class);
        pgProgress=(ProgressBar)view.findViewById(R.id.pgProgress);
        prefsObj=new PreferenceRequestHelper(getActivity());
        // Empty string when no shop has been selected.
        shopId=prefsObj.getStringValue("selectshopid","");
    }

    private void getSearchValues()
    {
        // The old list is removed so it is not shown while page 1 reloads.
        if(rvCategorylist!=null)
        {
            rvCategorylist.setAdapter(null);
        }

        currentPage=1;

        pgProgress.setVisibility(View.VISIBLE);

        apiClient.getCategoriesByShop(shopId, "" + currentPage, "1000").enqueue(new Callback<Category>() {
            @Override
            public void onResponse(Call<Category> call, final Response<Category> response)
            {
                pgProgress.setVisibility(View.GONE);

                if (response.isSuccessful())
                {
                    if (response.body().getStatus())
                    {
                        if (getActivity() != null)
                        {
                            responseVal=response.body();

                            adapter=new CategoryListAdapter(getActivity(),rvCategorylist,getFragmentManager(),response.body(),apiClient,shopId);
                            rvCategorylist.setAdapter(adapter);

                            adapter.setOnLoadMoreListener(new OnLoadMoreListener()
                            {
                                @Override
                                public void onLoadMore()
                                {
                                    // A null entry marks a page load in progress and is added only
                                    // if none is present. The next page is requested in both
                                    // branches.
                                    if(!responseVal.getData().contains(null))
                                    {
                                        responseVal.getData().add(null);

                                        // The notify is posted to the current thread's looper, so
                                        // it runs after this listener has returned.
                                        new Handler().post(new Runnable()
                                        {

                                            @Override
                                            public void run()
                                            {
                                                adapter.notifyDataSetChanged();
                                            }
                                        });

                                        currentPage=currentPage+1;

                                        getMoreItems(currentPage);
                                    }
                                    else
                                    {
                                        currentPage=currentPage+1;

                                        getMoreItems(currentPage);
                                    }
                                }


                            });
                        }
                    }
                    else
                    {
                        // A false status shows the server's message. An HTTP error shows nothing
                        // and only hides the progress bar.
                        if (getActivity() != null)
                        {
                           Toast.makeText(getActivity(), response.body().getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<Category> call, Throwable throwable)
            {
                    pgProgress.setVisibility(View.GONE);
            }
        });
    }

    /**
     * The parameter shadows the field of the same name, so the page number used here is the one
     * passed in.
     */
    private void getMoreItems(int currentPage)
    {
        apiClient.getCategoriesByShop(shopId, "" + currentPage, "1000").enqueue(new Callback<Category>() {
            @Override
            public void onResponse(Call<Category> call, Response<Category> response) {

                // Every null marker is removed before the response is checked, so the marker goes
                // whether or not the page arrived.
                while (responseVal.getData().contains(null))
                {
                    responseVal.getData().remove(null);
                    adapter.notifyDataSetChanged();
                }

                if (response.isSuccessful())
                {
                    if (response.body().getStatus()) {

                        Category home = response.body();

                        // New categories are appended to the list held by the first response. An
                        // empty page appends nothing but still calls setLoaded.
                        responseVal.getData().addAll(home.getData());

                        adapter.notifyDataSetChanged();

                        adapter.setLoaded();
                    }

                }


            }

            @Override
            public void onFailure(Call<Category> call, Throwable t) {
                // The footer goes and the page is asked for again on the next scroll.
                responseVal.getData().remove(null);
                adapter.notifyDataSetChanged();
                // The field is reached through CategorylistFragment.this because of the shadowing
                // parameter. If page 3 fails, the field goes back to 2 and the next load-more asks
                // for page 3 again.
                CategorylistFragment.this.currentPage = currentPage - 1;
                adapter.setLoaded();
            }
        });
    }
}
