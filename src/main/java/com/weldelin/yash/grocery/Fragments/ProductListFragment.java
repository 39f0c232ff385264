/*
 * Shows a paged product list for one shop and subcategory, both taken from the fragment's
 * arguments, in a vertical RecyclerView. onCreateView wires the views and API client, then
 * getSearchValues fetches page 1 and installs a new ProductListAdapter with a load-more listener.
 * Each load-more appends a null footer to responseVal's list, raises currentPage and calls
 * getMoreProducts. That call strips the footer and appends the next page, or rolls the counter
 * back on a network failure. currentPage, responseVal and adapter are shared by these callbacks,
 * so getSearchValues must finish before a load-more can do anything.
 */
package com.weldelin.yash.grocery.Fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.weldelin.yash.Activity.MainActivity;
import com.weldelin.yash.Interface.APIinterface;
import com.weldelin.yash.Interface.ApiClient;
import com.weldelin.yash.Interface.OnLoadMoreListener;
import com.weldelin.yash.R;
import com.weldelin.yash.Realm.RealmController;
import com.weldelin.yash.grocery.Adapter.ProductListAdapter;
import com.weldelin.yash.grocery.pojo.CategoryDetails;
import com.weldelin.yash.grocery.pojo.Products;
import com.google.android.material.tabs.TabLayout;

import io.realm.Realm;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ProductListFragment extends Fragment{

    /**
     * Start as empty strings; onCreateView overwrites shopId and subcategoryId from the arguments,
     * and Bundle.getString gives null for a missing key.
     */
    private String categoryId="",shopId="";
    private RecyclerView        rvProductlist;
    private List<CategoryDetails> subCategoryData;
    private APIinterface        apiClient;
    private ProductListAdapter         adapter;
    /**
     * Body of the first page; its data list grows in place as later pages are appended, and
     * load-more edits it before notifying adapter.
     */
    private Products                   responseVal;
    private Realm                    realmObj;
    /**
     * 1-based page number of the newest request; reset to 1 on every fresh load and raised by one
     * for each load-more.
     */
    private int currentPage;
    private TabLayout            category;
    private ProgressBar          pgProgress;
    private int selectedTabposition=0;
    private String subcategoryId="";
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The cast on the next line means this fragment can only be hosted by MainActivity.
        View view=inflater.inflate(R.layout.fragment_product_grocery,null);
        ((MainActivity)getActivity()).setTabVisibleHide(true);
        // Must come before getSearchValues, which uses pgProgress, rvProductlist and apiClient set
        // here.
        Initialize_Components(view);
        // Without arguments nothing is requested and the list stays empty.
        if (getArguments()!=null) {
            categoryId=getArguments().getString("categoryId");
            shopId=getArguments().getString("shopId");
            subcategoryId=getArguments().getString("subcategoryId");
            getSearchValues(subcategoryId);
        }
        return view;
    }

    private void Initialize_Components(View view) {
        category=(TabLayout)view.findViewById(R.id.category);
        rvProductlist=(RecyclerView)view.findViewById(R.id.rvProductlist);
        rvProductlist.setLayoutManager(new LinearLayoutManager(getActivity()));
        apiClient= ApiClient.getClient().create(APIinterface.class);
        realmObj= RealmController.with(this).getRealm();
        pgProgress=(ProgressBar)view.findViewById(R.id.pgProgress);

    }


    private void setTabItems(int index, CategoryDetails categoryDetails){
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View tab = inflater.inflate(R.layout.custom_tab_grocery, null, false);
        ImageView image = (ImageView) tab.findViewById(R.id.ivImage);
        TextView name=(TextView)tab.findViewById(R.id.title);
        LinearLayout llTabitem=(LinearLayout)tab.findViewById(R.id.llTabitem);


        if(categoryDetails.getName()!=null) {
            name.setText(categoryDetails.getName());
        }

        category.addTab(category.newTab(),index);
        category.getTabAt(index).setCustomView(llTabitem);
    }

    /**
     * Starts over from page 1 for the given subcategory by clearing the current adapter and
     * showing the spinner. adapter and responseVal are replaced only when the reply is successful,
     * has status true and the fragment is still attached; any other outcome just hides the spinner
     * and leaves the list empty.
     */
    private void getSearchValues(String subCatid) {
        if(rvProductlist!=null) {
            rvProductlist.setAdapter(null);
        }
        currentPage=1;
         pgProgress.setVisibility(View.VISIBLE);
         // The page number and the fixed "10" both go to the API as strings, so the first request
         // sends page "1".
         apiClient.getProductsByShopCategory(shopId,subCatid,currentPage+"","10").enqueue(new Callback<Products>() {
             @Override
             public void onResponse(Call<Products> call, Response<Products> response) {
                 pgProgress.setVisibility(View.GONE);
               if(response.isSuccessful()){
                   if(response.body().getStatus()) {
                       // getActivity() is null once the fragment is detached, and the adapter is
                       // built with it, so a late reply is dropped.
                       if(getActivity()!=null) {
                           responseVal=response.body();
                           adapter = new ProductListAdapter(getActivity(), rvProductlist, getFragmentManager(), response.body().getData(), apiClient, realmObj);
                           rvProductlist.setAdapter(adapter);
                           // Example: after page 1, the first load-more adds a null footer, sets
                           // currentPage to 2 and requests page 2. If a footer is already in the
                           // list, none is added, but the counter still advances and the next page
                           // is still requested.
                           adapter.setOnLoadMoreListener(new OnLoadMoreListener() {
                               @Override
                               public void onLoadMore() {
                                   //check product list already contain null or not
                                   if (!responseVal.getData().contains(null)) {
                                       //add null value
                                       responseVal.getData().add(null);
                                       //Update recyclerview for product load and show ----progress
                                       ( new Handler()).post(new Runnable() {
                                           // Posting defers the notify until the current call
                                           // returns, instead of reporting the change from inside
                                           // the adapter code that invoked onLoadMore.
                                           public void run() {
                                               adapter.notifyDataSetChanged();
                                           }
                                       });
                                       //update counter
                                       currentPage++;
                                       //calling get product api
                                       getMoreProducts(currentPage, subCatid);
                                   } else {
                                       // if item contain null value then increse counter and call get service
                                       //update counter
                                       currentPage++;
                                       //calling get product api
                                       getMoreProducts(currentPage, subCatid);
                                   }
                               }
                           });

                       }
                   }


               }
             }

             @Override
             public void onFailure(Call<Products> call, Throwable t) {
                 pgProgress.setVisibility(View.GONE);
             }
         });






    }

    /**
     * The parameter shadows the field, so the field is reached as
     * ProductListFragment.this.currentPage where it has to be changed.
     */
    private void getMoreProducts(int currentPage,String subCatid) {
        apiClient.getProductsByShopCategory(shopId,subCatid,currentPage+"","10").enqueue(new Callback<Products>() {
                @Override
                public void onResponse(Call<Products> call, Response<Products> response) {
                    //remove null value from list
                    while (responseVal.getData().contains(null)){
                        // List.remove(Object) drops only the first null, so the loop repeats until
                        // every footer placeholder is gone.
                        responseVal.getData().remove(null);
                        adapter.notifyDataSetChanged();
                    }

                    // The footer is removed before this check, so even a failed or false-status
                    // reply clears it, but only a good page appends items and calls setLoaded.
                    if (response.isSuccessful()) {
                        if (response.body().getStatus()) {
                            responseVal.getData().addAll(response.body().getData());
                            adapter.notifyDataSetChanged();
                            adapter.setLoaded();

                        }
                    }
                }

                @Override
                public void onFailure(Call<Products> call, Throwable t) {
                    // The footer goes and the page is asked for again on the next scroll.
                    responseVal.getData().remove(null);
                    adapter.notifyDataSetChanged();
                    // Example: a failed request for page 3 sets the field back to 2, so the next
                    // load-more raises it to 3 and asks for page 3 again.
                    ProductListFragment.this.currentPage = currentPage - 1;
                    adapter.setLoaded();
                }
            });
    }

}
